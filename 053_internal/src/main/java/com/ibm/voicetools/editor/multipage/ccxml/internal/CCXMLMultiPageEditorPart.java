package com.ibm.voicetools.editor.multipage.ccxml.internal;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import com.ibm.voicetools.editor.ccxml.CCXMLEditorPlugin;
import com.ibm.voicetools.editor.ccxml.StructuredTextEditorCCXML;
import com.ibm.voicetools.editor.srgxml.ui.internal.tabletree.XMLMultiPageEditorPart;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IPropertyListener;

/**
 * Multipage XML editor part whose source page is the CCXML structured text editor and whose
 * preferences come from the CCXML editor plugin rather than the XML editor plugin.
 */
public class CCXMLMultiPageEditorPart
	extends XMLMultiPageEditorPart
	implements IPropertyListener
{
	private final String EDITOR_PLUGIN_ID = "com.ibm.sse.editor.xml"; //$NON-NLS-1$

	public CCXMLMultiPageEditorPart()
	{
		super();
	}
	/**
	 * Create a new instance of the CCXML structured text editor.
	 */
	protected StructuredTextEditor createTextEditor()
	{
		StructuredTextEditor editor = new StructuredTextEditorCCXML();
		return editor;
	}
	/**
	 * Return the preference store of the CCXML editor plugin
	 */
	protected IPreferenceStore getPreferenceStore()
	{
		/* Only the CCXMLEditor plugin is used as the preference store for the multipage editor part. */
		return CCXMLEditorPlugin.getInstance().getPreferenceStore();
	}
}
