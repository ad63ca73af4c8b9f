/*
 * Adapts the XML multi-page editor so its text page is an LXML structured text editor and its
 * preferences are read from the LXML editor plugin's store.
 */
package com.ibm.voicetools.editor.multipage.lxml.internal;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import com.ibm.voicetools.editor.lxml.LXMLEditorPlugin;
import com.ibm.voicetools.editor.lxml.StructuredTextEditorLXML;
import com.ibm.voicetools.editor.srgxml.ui.internal.tabletree.XMLMultiPageEditorPart;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IPropertyListener;

public class LXMLMultiPageEditorPart extends XMLMultiPageEditorPart implements
		IPropertyListener {
    
    private final String EDITOR_PLUGIN_ID = "com.ibm.sse.editor.xml"; //$NON-NLS-1$

    public LXMLMultiPageEditorPart() {
        super();
    }

	/**
	 * Overrides the inherited factory so the text page is the LXML variant.
	 */
	protected StructuredTextEditor createTextEditor(){
	    return new StructuredTextEditorLXML();
	}

	/**
	 * Preferences come from the LXML plugin's shared instance.
	 */
	protected IPreferenceStore getPreferenceStore() {
		return LXMLEditorPlugin.getInstance()
				.getPreferenceStore();
	}

}
