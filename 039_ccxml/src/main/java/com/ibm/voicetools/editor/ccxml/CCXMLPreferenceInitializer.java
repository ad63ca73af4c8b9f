/*
 * Supplies the CCXML plugin's preference store and the CCXML content type ID to the shared voice
 * tools preference initializer, which does the default-setting work.
 */
package com.ibm.voicetools.editor.ccxml;

import com.ibm.voicetools.editor.VoicetoolsPreferenceInitializer;
import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;

import org.eclipse.jface.preference.IPreferenceStore;

public class CCXMLPreferenceInitializer extends VoicetoolsPreferenceInitializer {

	protected IPreferenceStore getPreferenceStore() {
		return CCXMLEditorPlugin.getDefault().getPreferenceStore();
	}	
	
	protected String getContentTypeId() {
		return CCXMLResourceHandler.ContentTypeID_CCXML;
	}	

}
