/*
 * Fits the shared voice tools structured editor to CCXML through its editorUnique hooks: it
 * creates and registers an edit-referenced-file action, offers it in its own context menu group,
 * and supplies a help context, the plugin preference store and no unknown-words page.
 */
package com.ibm.voicetools.editor.ccxml;

import com.ibm.voicetools.editor.StructuredVoicetoolsEditor;
import com.ibm.voicetools.editor.actions.EditFileAction;
import com.ibm.voicetools.editor.ccxml.actions.EditReferencedFileAction;
import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;

public class StructuredTextEditorCCXML extends StructuredVoicetoolsEditor {
	
	public static final String GROUP_CCXML_EDIT          = "GROUP_CCXML_EDIT";
	
	private EditFileAction editReferencedFileAction;

	protected void editorUniqueCreateLocalActions()
	{
		// The action takes the CCXML bundle and the "EditReferencedFile." key prefix.
		editReferencedFileAction    = new EditReferencedFileAction(CCXMLResourceHandler.getResourceBundle(), "EditReferencedFile.", this);

		setAction("EditReferencedFile",           editReferencedFileAction);
	}		

	protected void editorUniqueContextMenuAboutToShow(IMenuManager menu)
	{

		addGroup(menu, "group.rest", GROUP_CCXML_EDIT);
		// This reads the field set in editorUniqueCreateLocalActions, so that hook must run before
		// the menu is shown; the group is added even when the action is hidden.
		if (editReferencedFileAction.isVisible()){
			addAction(menu, GROUP_CCXML_EDIT, "EditReferencedFile");
		}		
	}
	
	protected String editorUniqueGetHelpContextId() {
		return "com.ibm.voicetools.editor.ccxml.doc.ccxml_editor";
	}
	
	protected IPreferenceStore editorUniqueGetLocalPreferences() {
		return CCXMLEditorPlugin.getInstance().getPreferenceStore();
	}		
	
	protected VoiceEditorUnknownWordsPage editorUniqueCreateUnknownWords() {
		return null;
	}			
}
