/*
 * Specializes the inherited XML multi-page editor so its text page is an LXML structured text
 * editor, while preferences are read from the XML editor plug-in's store.
 */
package com.ibm.voicetools.editor.multipage.lxml.internal;

import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.voicetools.editor.lxml.StructuredTextEditorLXML;
import com.ibm.xmleditor.internal.XMLMultiPageEditorPart;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LXMLMultiPageEditorPart extends XMLMultiPageEditorPart implements IPropertyListener {

 	private final String EDITOR_PLUGIN_ID = "com.ibm.sse.editor.xml";

	/**
	 * Overridden factory hook that supplies the text editor page.
	 */
	protected StructuredTextEditor createTextEditor() {
		return new StructuredTextEditorLXML();
	}
	protected IPreferenceStore getPreferenceStore() {
		// Casts the looked-up plug-in to AbstractUIPlugin to reach its preference store.
		return ((AbstractUIPlugin) Platform.getPlugin(EDITOR_PLUGIN_ID)).getPreferenceStore();
	}
}
