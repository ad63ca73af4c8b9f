/*
 * Specializes the shared voice-tools structured editor for VoiceXML by filling in its editorUnique
 * hooks: local actions, preference store, help context, context-menu contents, and the
 * unknown-words page and selection manager. When local actions are created, pronunciation,
 * file-edit and breakpoint actions are registered by id through setAction, and the context-menu
 * hook later places them by those ids into two menu groups. The menu code reads the edit-action
 * fields, so local actions must be created before the menu is first shown. When the unknown-words
 * page initializes, a one-time pronunciation check runs.
 */
package com.ibm.voicetools.editor.vxml;

import com.ibm.voicetools.editor.StructuredVoicetoolsEditor;
import com.ibm.voicetools.editor.actions.ActionSupport;
import com.ibm.voicetools.editor.actions.EditFileAction;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsPageProvider;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;
import com.ibm.voicetools.editor.vxml.actions.VoiceXMLEditBreakpointAction;
import com.ibm.voicetools.editor.vxml.actions.VoiceXMLPronunciationAction;
import com.ibm.voicetools.editor.vxml.actions.VoiceXMLToggleBreakpointAction;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.vxml.unknownwords.VoiceXMLEditorUnknownWordsPage;
import com.ibm.voicetools.editor.vxml.unknownwords.VoiceXMLUnknownWordsSelectionManagerImpl;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.TextEditorAction;

public class StructuredTextEditorVXML extends StructuredVoicetoolsEditor implements UnknownWordsPageProvider {

	/**
	 * Stays null until the first verifyPronunciationFirstTime call, then keeps that action so
	 * later calls skip the check.
	 */
	VoiceXMLPronunciationAction verifyPronunciationFirstTimeAction = null;
	private EditFileAction editGrammarFileAction;
	private TextEditorAction editAudioFileAction;
	public static final String GROUP_VOICEXML_PRONUNCIATION = "GROUP_VOICEXML_PRONUNCIATION";
	public static final String GROUP_VOICEXML_EDIT = "GROUP_VOICEXML_EDIT";
	
	protected void editorUniqueCreateLocalActions() {
		createPronunciationActions();
		createEditActions();
		overrideBreakpointActions();
	}
	
// override breakpoint actions
	private void overrideBreakpointActions() {
		// Registers VoiceXML actions under the SSE breakpoint ids, so lookups of those ids resolve
		// to these classes; both are built with this editor's vertical ruler.
		setAction("org.eclipse.wst.sse.ui.breakpoints.toggle", new VoiceXMLToggleBreakpointAction(this, getVerticalRuler()));
		setAction("org.eclipse.wst.sse.ui.breakpoints.edit", new VoiceXMLEditBreakpointAction(this, getVerticalRuler()));
	}
	
	protected IPreferenceStore editorUniqueGetLocalPreferences() {
		// The same VoiceXML plugin store that VoiceXMLPronunciationAction reads.
		return VoiceXMLEditorPlugin.getInstance().getPreferenceStore();
	}

	protected String editorUniqueGetHelpContextId() {
		return "com.ibm.voicetools.sed.editor.doc.vxml_editor";
	}

	/**
	 * The pronunciation group is added first because addEditActions anchors its edit group on it.
	 */
	protected void editorUniqueContextMenuAboutToShow(IMenuManager manager) {
		addPronunciationActions(manager);
		addEditActions(manager);
	}

	protected VoiceEditorUnknownWordsPage editorUniqueCreateUnknownWords() {
		return new VoiceXMLEditorUnknownWordsPage(this);
	}

	protected UnknownWordsSelectionManagerImpl editorUniqueCreateUnknownWordsSelectionManager() {
		return new VoiceXMLUnknownWordsSelectionManagerImpl(getTextViewer());
	}
	
	protected  void editorUniqueInitializeUnknownWordsPage()
	{
		verifyPronunciationFirstTime();
	}

	
	/**
	 * Runs the type-4 pronunciation action at most once per editor instance: the first call
	 * creates it, stores it in the field and runs it, and every later call finds the field set and
	 * does nothing.
	 */
	public void verifyPronunciationFirstTime() {
		
		if ( verifyPronunciationFirstTimeAction == null ){
			verifyPronunciationFirstTimeAction =
				new VoiceXMLPronunciationAction(
				VoiceXMLResourceHandler.getResourceBundle(),
				"VoiceXMLVerifyPronunciationAction.",
				this,
				4);
			verifyPronunciationFirstTimeAction.run();
			}
	}

	/**
	 * Unlike verifyPronunciationFirstTime, this builds a fresh type-1 action on every call, calls
	 * pronunciationAction rather than run, and keeps no reference.
	 */
	public void verifyPronunciation() {
		
		VoiceXMLPronunciationAction action = null;
		
		if ( action == null ){
			action =
				new VoiceXMLPronunciationAction(
				VoiceXMLResourceHandler.getResourceBundle(),
				"VoiceXMLVerifyPronunciationAction.",
				this,
				1);
		}
			
		action.pronunciationAction();
	}


	/**
	 * Both actions are EditFileAction and differ only in resource prefix; the fields are kept so
	 * addEditActions can query and toggle them.
	 */
	public void createEditActions() {

		editGrammarFileAction = new EditFileAction(
			VoiceXMLResourceHandler.getResourceBundle(),
			"EditGrammarFile.",
			this);
		
		setAction("EditGrammarFile", editGrammarFileAction); 

		editAudioFileAction = new EditFileAction(
			VoiceXMLResourceHandler.getResourceBundle(),
			"EditAudioFile.",
			this);

		setAction("EditAudioFile", editAudioFileAction); 

	}

	/**
	 * Each id matches its resource-bundle prefix without the trailing dot; the last argument is
	 * the type passed through to PronunciationAction.
	 */
	public void createPronunciationActions() {
		setAction("VoiceXMLVerifyPronunciationAction",
			new VoiceXMLPronunciationAction(
			VoiceXMLResourceHandler.getResourceBundle(),
			"VoiceXMLVerifyPronunciationAction.",
			this,
			1));

		setAction("VoiceXMLVerifyPronunciationActionUserAction",
			new VoiceXMLPronunciationAction(
			VoiceXMLResourceHandler.getResourceBundle(),
			"VoiceXMLVerifyPronunciationActionUserAction.",
			this,
			3));

		setAction("VoiceXMLCreatePronunciationAction",
			new VoiceXMLPronunciationAction(
			VoiceXMLResourceHandler.getResourceBundle(),
			"VoiceXMLCreatePronunciationAction.",
			this,
			2));

		setAction("VoiceXMLPlayPronunciationAction",
			new VoiceXMLPronunciationAction(
			VoiceXMLResourceHandler.getResourceBundle(),
			"VoiceXMLPlayPronunciationAction.",
			this,
			5));

		setAction("VoiceXMLGeneratePoolPronunciationAction",
			new VoiceXMLPronunciationAction(
			VoiceXMLResourceHandler.getResourceBundle(),
			"VoiceXMLGeneratePoolPronunciationAction.",
			this,
			6));


	}

	/**
	 * The edit group is placed relative to the pronunciation group, so addPronunciationActions
	 * must already have added that group to this menu.
	 */
	public void addEditActions(IMenuManager menu) {

		addGroup(menu, GROUP_VOICEXML_PRONUNCIATION, GROUP_VOICEXML_EDIT);
		// The grammar item appears only when its action reports itself visible; the audio item is
		// always added.
		if (editGrammarFileAction.isVisible()) {
			addAction(menu, GROUP_VOICEXML_EDIT, "EditGrammarFile");
		}
		
		addAction(menu, GROUP_VOICEXML_EDIT, "EditAudioFile");
		// Enablement is recomputed each time the menu opens and is on only when isElementWithSrc
		// returns true for "audio" in this viewer.
		if (ActionSupport.isElementWithSrc(getTextViewer(),"audio")) {

			editAudioFileAction.setEnabled(true);
		}
		else {

			editAudioFileAction.setEnabled(false);
		}

	}
	
	public void addPronunciationActions(IMenuManager menu) {

		addGroup(menu, "group.rest", GROUP_VOICEXML_PRONUNCIATION);

		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLVerifyPronunciationActionUserAction");

		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLPlayPronunciationAction");

		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLCreatePronunciationAction");

		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLGeneratePoolPronunciationAction");

	}

}
