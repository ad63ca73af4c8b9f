/*
 * Configures the inherited new-file wizard for VoiceXML. It returns the help extension and help
 * plugin ids, the VoiceXML content type, the plugin bundle looked up by id, and the icon path.
 */
package com.ibm.voicetools.editor.vxml.wizard;

import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.wizard.NewFileWizard;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Wizard for creating a new VoiceXML file.
 */
public class NewVoiceXMLFileWizard extends NewFileWizard {

	protected String editorUniqueGetHelpExtensions() { return ".vxml_create"; }
	protected String editorUniqueGetHelpPlugin()  { return "com.ibm.voicetools.sed.editor.doc"; }
	
	protected String getContentTypeID(){ return VoiceXMLResourceHandler.ContentTypeID_VXML; }

	/**
	 * Platform.getBundle returns null if no bundle with this symbolic name is installed.
	 */
	protected Bundle getBundle(){ return Platform.getBundle("com.ibm.voicetools.editor.vxml") ; }

	protected String getIcon(){ return "icons/VoiceXMLNewFile.gif"; }



	
	
}
