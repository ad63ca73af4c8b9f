/*
 * Adapts the shared pronunciation action to SRGXML grammars by answering the base class's
 * editorUnique hooks with element names, a preference store, a phonology constant and SRGXML
 * message dialogs. Word elements are handled here for play and compose: a Lexicon built from the
 * node goes to the base playback or compose call. Dialog titles and texts are bundle keys, so an
 * unknown key shows as the key between exclamation marks.
 */
package com.ibm.voicetools.editor.srgxml.actions;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.srgxml.SRGXMLEditorPlugin;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.lexicon.Lexicon;

import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;

public class SRGXMLPronunciationAction extends PronunciationAction {
	/*
	 * Words that contain a default lexicon grammar name
	 */
	private static final String[] WORDLIST =  new String[] {"grammar", "choice", "link","rule", "item", "token", "option"};	
	
	/**
	 * constructor for SRGXMLPronunciationAction.
	 * @param bundle
	 * @param prefix
	 * @param editor
	 * @param actionDefinition
	 */
	public SRGXMLPronunciationAction(
		ResourceBundle bundle,
		String prefix,
		ITextEditor editor,
		int actionDefinition) {
		// All state lives in the base action; actionDefinition is the code chosen by each delegate
		// (2, 3, 5 or 6).
		super(bundle, prefix, editor, actionDefinition);
	}
	
	/**
	 * Play the specific word
	 * @param node
	 * @return
	 */
	public boolean playSpecialCaseWordNode(IDOMNode node) {

		// The element name is matched case-insensitively, so WORD or Word also count; a false
		// return leaves the node to the default handling.
		if ("word".compareToIgnoreCase(node.getNodeName()) == 0) {
			String spelling = "";
			String phonology = "";		
			
			// Compose the special cases and get out of here
			Lexicon lex = composeSpellingAndPronunciation(node);
			// A null Lexicon plays nothing, yet the method still reports true, so default
			// processing is skipped for any word element.
			if (lex != null) {
				callPlayPronunciation(lex);
			}
			return true;		
		} else {
			// Do nothing. If we return false then default processing continues.
			return false;
		}
	}	
	
	/**
	 * Edit the specific word
	 * @param node
	 * @return
	 */
	public boolean composeSpecialCaseWordNode(IDOMNode node) {

		if ("word".compareToIgnoreCase(node.getNodeName()) == 0) {
			String spelling = "";
			String phonology = "";		
			
			// Compose the special cases and get out of here
			Lexicon lex = composeSpellingAndPronunciation(node);
			if (lex != null) {
				callComposePronunciation(lex);
			}
			// As on the play path, word nodes in any case are claimed here, and true is returned
			// even when no Lexicon was built, so default compose never runs for them.
			return true;		
		} else {
			// Do nothing. If we return false then default processing continues.
			return false;
		}
	}	
	
	protected String[] editorUniqueGetWords(){
		return WORDLIST;
	}
	
	protected IPreferenceStore editorUniqueGetPreferenceStore(){
		// Preferences come from the SRGXML editor plugin's store, not from the SSE store used by
		// SRGXMLResourceHandler.doGetPreferenceStore.
		return SRGXMLEditorPlugin.getInstance().getPreferenceStore();
	}
	
	protected int editorUniqueGetComposePhonology(){
		return 0x00001000;		
	}
	
	protected String editorUniqueGetPlayTitle() {
		// Returns a resource key, not display text; the dialog helpers look it up.
		return "SRGXMLPronunciationErrorPlayTitle";
	}
	
	protected String editorUniqueGetGenerateTitle() {
		return "SRGXMLPronunciationGenerateTitle";
	}
	
	protected String editorUniqueGetTitle() {
		return "SRGXMLPronunciationErrorTitle";
	}	
	
	protected void editorUniqueDisplayErrorNoSelection(){
		SRGXMLResourceHandler.displayErrorDialog(
			editorUniqueGetPlayTitle(),
			"SRGXMLPronunciationErrorNoSelection");
	}


	protected void editorUniqueDisplayPlayTitleException(Exception e){
		// The exception message is shown as is, without a bundle lookup; only the title key is
		// resolved.
		SRGXMLResourceHandler.displayErrorDialogKnownMessage(
			editorUniqueGetPlayTitle(),
			e.getMessage());			
	}

	
	protected void editorUniqueDisplayTitleException(Exception e){
		SRGXMLResourceHandler.displayErrorDialogKnownMessage(
			editorUniqueGetTitle(),
			e.getMessage());			
	}

	protected void editorUniqueDisplayErrorMultipleSelection(){
		SRGXMLResourceHandler.displayErrorDialog(
			editorUniqueGetTitle(),
			"SRGXMLPronunciationErrorMultipleSelection");
	}

	protected void editorUniqueDisplayErrorRootTagMissing(){
		SRGXMLResourceHandler.displayErrorDialog(
			editorUniqueGetTitle(),
			"SRGXMLPronunciationErrorSRGXMLTagMissing");
	}

	protected void editorUniqueDisplayWordAlreadyExists(){
		SRGXMLResourceHandler.displayErrorDialog(
			editorUniqueGetTitle(),
			"SRGXMLPronunciationErrorWordAlreadyExists");
	}

	protected void editorUnqiueDisplayErrorInvalidTag(){
		SRGXMLResourceHandler.displayErrorDialog(
			editorUniqueGetTitle(),
			"SRGXMLPronunciationErrorInvalidTag");
	}
	
	protected void editorUniqueDisplayGenerateSucess(){
		// Success uses an information dialog, while the unsuccessful case below uses an error
		// dialog, both under the generate title.
		SRGXMLResourceHandler.displayInformationDialog(
			editorUniqueGetGenerateTitle(),
			"SRGXMLPronunciationGenerateSuccess");		
	}
	
	protected void editorUniqueDisplayGenerateUnSucess(){
		SRGXMLResourceHandler.displayErrorDialog(
			editorUniqueGetGenerateTitle(),
			"SRGXMLPronunciationGenerateUnsuccess");		
	}
	
	protected void editorUniqueDisplayGenerateNoWords(){
		SRGXMLResourceHandler.displayInformationDialog(
			editorUniqueGetGenerateTitle(),
			"SRGXMLPronunciationGenerateNoWords");		
	
	}
	
	protected void editorUniqueDisplayUnknownWordViewNotInitialized(){
		SRGXMLResourceHandler.displayErrorDialog(
			editorUniqueGetTitle(),
			"SRGXMLPronunciationUnknownWordViewNotInitialized");		
	}

}
