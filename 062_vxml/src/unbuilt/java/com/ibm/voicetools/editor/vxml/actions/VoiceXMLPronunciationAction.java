/*
 * Adapts the shared pronunciation action to VoiceXML documents by filling in the hooks the
 * PronunciationAction base class calls. Elements named "word", in any letter case, are handled
 * specially: a Lexicon is built from the node and passed on to play or compose. The other hooks
 * return the word list, the VoiceXML plugin preference store, a fixed phonology value and resource
 * keys for dialog titles. Each error or information hook opens a modal dialog through
 * VoiceXMLResourceHandler, which resolves those keys against the VoiceXML resource bundle.
 */
package com.ibm.voicetools.editor.vxml.actions;

import com.ibm.sse.model.xml.document.XMLNode;
import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.vxml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.lexicon.Lexicon;

import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;

public class VoiceXMLPronunciationAction extends
		PronunciationAction {

	/**
	 * Element names returned by editorUniqueGetWords; every call hands out this same array
	 * instance, so a change made by one caller is seen by all later callers.
	 */
	private static final String[] WORDLIST = {
           "grammar",
            "choice",
            "link",
            "rule",
            "item",
            "token",
            "option"};

	/**
	 * Constructor for VoiceXMLPronunciationAction.
	 * @param bundle
	 * @param prefix
	 * @param editor
	 * @param launcher
	 */
	public VoiceXMLPronunciationAction(ResourceBundle bundle, String prefix,
			ITextEditor editor, int launcher) {
		super(bundle, prefix, editor, launcher);
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#playSpecialCaseWordNode(com.ibm.sse.model.xml.document.XMLNode)
	 */
	public boolean playSpecialCaseWordNode(XMLNode word) {
		// compareToIgnoreCase returns 0 for a case-insensitive match, so "word", "WORD" and "Word"
		// all qualify.
		if ( "word".compareToIgnoreCase(word.getNodeName()) == 0 )	{
			String spelling = "";
			String pronunciation = "";
			Lexicon lexicon = composeSpellingAndPronunciation(word);
			// When composeSpellingAndPronunciation yields null, playback is skipped silently, with
			// no dialog.
			if ( lexicon != null) {
				callPlayPronunciation(lexicon);
			}
			// True is returned for every word element, even when nothing was played, so the node
			// counts as handled either way.
			return true;
		}
		// False signals that the node is not a word element and that nothing was done with it.
		return false;
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#composeSpecialCaseWordNode(com.ibm.sse.model.xml.document.XMLNode)
	 */
	public boolean composeSpecialCaseWordNode(XMLNode word) {
		// Same word-element test as playSpecialCaseWordNode; the two methods differ only in
		// passing the Lexicon to callComposePronunciation instead of callPlayPronunciation.
		if ( "word".compareToIgnoreCase(word.getNodeName()) == 0 )	{
			String spelling = "";
			String pronunciation = "";
			Lexicon lexicon = composeSpellingAndPronunciation(word);
			if ( lexicon != null ) {
				callComposePronunciation( lexicon);
			}
			// As with play, a word element returns true even when the Lexicon is null and nothing
			// was composed.
			return true;
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueGetWords()
	 */
	protected String[] editorUniqueGetWords() {
		return WORDLIST;
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueGetPreferenceStore()
	 */
	protected IPreferenceStore editorUniqueGetPreferenceStore() {
		// Preferences come from the VoiceXML editor plugin singleton, so every instance of this
		// action shares the same settings.
		return VoiceXMLEditorPlugin.getInstance().getPreferenceStore();
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueGetComposePhonology()
	 */
	protected int editorUniqueGetComposePhonology() {
		// A fixed value returned to the base class; it does not vary with the document or the
		// preferences.
		return 4096;
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueGetPlayTitle()
	 */
	protected String editorUniqueGetPlayTitle() {
		// A resource key, not display text: the display methods below pass it to
		// VoiceXMLResourceHandler.getString, and a key missing from the bundle shows up wrapped in
		// exclamation marks.
		return "VoiceXMLPronunciationErrorPlayTitle";		//$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueGetGenerateTitle()
	 */
	protected String editorUniqueGetGenerateTitle() {
		return "VoiceXMLPronunciationGenerateTitle";		//$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueGetTitle()
	 */
	protected String editorUniqueGetTitle() {
		return "VoiceXMLPronunciationErrorTitle";	//$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayErrorNoSelection()
	 */
	protected void editorUniqueDisplayErrorNoSelection() {
		// This dialog and the play-exception dialog are the only ones titled with the play key.
		VoiceXMLResourceHandler.displayErrorDialog(this.editorUniqueGetPlayTitle(),
			"VoiceXMLPronunciationErrorNoSelection");	//$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayPlayTitleException(java.lang.Exception)
	 */
	protected void editorUniqueDisplayPlayTitleException(Exception e) {
		// The exception's own message is shown as given, with no bundle lookup; only the title is
		// resolved as a key.
		VoiceXMLResourceHandler.displayErrorDialogKnownMessage(this.editorUniqueGetPlayTitle(),
			e.getMessage() );
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayTitleException(java.lang.Exception)
	 */
	protected void editorUniqueDisplayTitleException(Exception e) {
		VoiceXMLResourceHandler.displayErrorDialogKnownMessage(this.editorUniqueGetTitle(),
			e.getMessage() );
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayErrorMultipleSelection()
	 */
	protected void editorUniqueDisplayErrorMultipleSelection() {
		// Each of these error hooks pairs the general title key with one fixed message key that is
		// looked up in the bundle.
		VoiceXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(),
			"VoiceXMLPronunciationErrorMultipleSelection"); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayErrorRootTagMissing()
	 */
	protected void editorUniqueDisplayErrorRootTagMissing() {
		VoiceXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(),
			"VoiceXMLPronunciationErrorVXMLTagMissing"); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayWordAlreadyExists()
	 */
	protected void editorUniqueDisplayWordAlreadyExists() {
		VoiceXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(),
			"VoiceXMLPronunciationErrorWordAlreadyExists"); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUnqiueDisplayErrorInvalidTag()
	 */
	protected void editorUnqiueDisplayErrorInvalidTag() {
		// The method name must match the base class hook exactly, spelling included, for this
		// override to take effect.
		VoiceXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(),
			"VoiceXMLPronunciationErrorInvalidTag"); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayGenerateSucess()
	 */
	protected void editorUniqueDisplayGenerateSucess() {
		// Success and no-words results open information dialogs, while the unsuccessful case opens
		// an error dialog; all three use the generate title.
		VoiceXMLResourceHandler.displayInformationDialog(this.editorUniqueGetGenerateTitle(),
			"VoiceXMLPronunciationGenerateSuccess"); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayGenerateUnSucess()
	 */
	protected void editorUniqueDisplayGenerateUnSucess() {
		VoiceXMLResourceHandler.displayErrorDialog(this.editorUniqueGetGenerateTitle(),
			"VoiceXMLPronunciationGenerateUnsuccess"); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayGenerateNoWords()
	 */
	protected void editorUniqueDisplayGenerateNoWords() {
		VoiceXMLResourceHandler.displayInformationDialog(this.editorUniqueGetGenerateTitle(),
			"VoiceXMLPronunciationGenerateNoWords"); //$NON-NLS-1$
	}


	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.actions.PronunciationAction#editorUniqueDisplayUnknownWordViewNotInitialized()
	 */
	protected void editorUniqueDisplayUnknownWordViewNotInitialized() {
		VoiceXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(),
			"VoiceXMLPronunciationUnknownWordViewNotInitialized"); //$NON-NLS-1$
	}
	
}
