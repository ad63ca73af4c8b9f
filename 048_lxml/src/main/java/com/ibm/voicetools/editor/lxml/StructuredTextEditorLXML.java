/*
 * Extends the structured text editor with pronunciation actions and a layered preference lookup.
 * During setup, initializeEditor swaps in a chained preference store, and createActions registers
 * three pronunciation actions under string ids. Each time the context menu opens, those same ids
 * are placed into a dedicated pronunciation group. The ids passed to setAction and addAction must
 * match, because addAction looks the actions up by id.
 */
package com.ibm.voicetools.editor.lxml;

import com.ibm.voicetools.editor.lxml.ui.internal.actions.ImportPronunciationFileAction;
import com.ibm.voicetools.editor.lxml.ui.internal.actions.LXMLPronunciationAction;
import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;

/**
 * The editor part for a LXML file.
 */
public class StructuredTextEditorLXML extends StructuredTextEditor
{
  public static final String GROUP_LXML_PRONUNCIATION =
    "GROUP_LXML_PRONUNCIATION"; //$NON-NLS-1$


	protected void createActions() {
		super.createActions();
		// Registering here makes the actions available by id to addPronunciationActions whenever
		// the context menu is built.
		createPronunciationActions();
	}

	protected void initializeEditor() {
		super.initializeEditor();
		// Replaces the store the superclass set, so this editor reads every preference through the
		// chain built below.
		setPreferenceStore(createCombinedPreferenceStore());
	}

	private IPreferenceStore createCombinedPreferenceStore() {
		IPreferenceStore store1 = 
		  LXMLEditorPlugin.getInstance().getPreferenceStore();  // editor         
		IPreferenceStore store2 = 
		  SSEUIPlugin.getDefault().getPreferenceStore();  // base editor
		IPreferenceStore generalTextStore = 
		  EditorsUI.getPreferenceStore();  // core

		// Order matters: a key is read from the first store that holds it, so LXML settings
		// override SSE settings, which override general text editor settings.
		return new ChainedPreferenceStore(
		    new IPreferenceStore[] { store1, store2, generalTextStore });
	}

	/**
	 * Overrides the method from AbstractTextEditor to add actions to the menu.
	 * 
	 * @param menu
	 *            the editor context menu manager
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// Runs after the superclass has filled the menu, so the pronunciation group is added to
		// the already populated "group.rest" section.
		addPronunciationActions(menu);

	}

	public void createPronunciationActions() {

		setAction(
			"ImportPronunciationFile", //$NON-NLS-1$ 
			new ImportPronunciationFileAction(
				LXMLResourceHandler.getResourceBundle(),
				"ImportPronunciationFile.",  //$NON-NLS-1$ 
				this));

		// Both pronunciation actions share one class and differ only in their resource prefix and
		// integer argument.
		setAction(
			"LXMLCreatePronunciationAction", //$NON-NLS-1$ 
			new LXMLPronunciationAction(
				LXMLResourceHandler.getResourceBundle(), 
				"LXMLCreatePronunciationAction.", //$NON-NLS-1$  
				this,
				2));

		setAction(
			"LXMLPlayPronunciationAction", //$NON-NLS-1$ 
			new LXMLPronunciationAction(
				LXMLResourceHandler.getResourceBundle(), 
				"LXMLPlayPronunciationAction.", //$NON-NLS-1$  
				this,
				5));
	}

	public void addPronunciationActions(IMenuManager menu) {
		addGroup(menu,"group.rest",GROUP_LXML_PRONUNCIATION); //$NON-NLS-1$ 
		// Menu items appear in the order added here (import, play, create), not the order the
		// actions were created.
		addAction(menu, GROUP_LXML_PRONUNCIATION, "ImportPronunciationFile"); //$NON-NLS-1$ 
		addAction(menu, GROUP_LXML_PRONUNCIATION, "LXMLPlayPronunciationAction"); //$NON-NLS-1$ 
		addAction(menu, GROUP_LXML_PRONUNCIATION, "LXMLCreatePronunciationAction"); //$NON-NLS-1$ 
	}

}
