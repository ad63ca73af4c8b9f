package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.Lexicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * VoiceXML-specific hooks for PronunciationAction: which tags are scanned for unknown words, which
 * plugin and preference store are used, and which dialog titles and message keys are shown.
 */
public class VoiceXMLPronunciationAction extends PronunciationAction {

	/**
	 * Static, so setDoVerifyAfterCreate on any instance changes the setting for every instance.
	 */
	public static boolean doVerifyAfterCreate = false;

	protected boolean notRunOnce = true;

	private static final String THE_EMPTY_STRING = "";

	public VoiceXMLPronunciationAction(ResourceBundle bundle, String prefix, ITextEditor editor, int whichKindOfAction) {
		super(bundle, prefix, editor, whichKindOfAction);
	}

	/**
	 * The first call on an instance returns false and every later call returns true; the call
	 * itself flips the state.
	 */
	public boolean hasRunOnce() {
		if (notRunOnce) {
			notRunOnce = false;
			return false;
		}
		return true;
	}

	/**
	 * This method is to be implemented by the supporting class to allow the
	 * PronunciationAction to decide when the lexicon is updated
	 * 
	 */
	public void setLexiconListener() {
	}

	/**
	 * Per word, pronounce only one word may have been selected so if the tag is
	 * a 'word' tag, extract the text and tpl to be used to call play
	 * pronunciation
	 * 
	 * @param currNode
	 *            XMLNode of the selected object
	 */
	public boolean playSpecialCaseWordNode(XMLNode currNode) {
		// The name match ignores case, so "WORD" also counts. Non-word nodes return false, leaving
		// them to the general algorithm. Word nodes always return true, even when nothing is
		// played.
		String nodeName = currNode.getNodeName();

		/*
		 * If it is not a word Then let the general algorithm deal with it.
		 */
		if ("word".compareToIgnoreCase(nodeName) != 0) {
			return false;
		}

		String name = THE_EMPTY_STRING;
		String pronunciation = THE_EMPTY_STRING;
		// composeSpellingAndPronunciation in this class always returns null, so playback happens
		// only when a subclass overrides it.
		Lexicon word = composeSpellingAndPronunciation(currNode);
		if (word != null) {
			callPlayPronunciation(word);
			return true;
		}
		return true;
	}

	/**
	 * Per object, pronounce only one object may have been selected so if the
	 * tag is a 'word' tag, extract the text and tpl to be used to call
	 * compose pronunciation
	 * 
	 * @param currNode
	 *            XMLNode of a selected object
	 */
	public boolean composeSpecialCaseWordNode(XMLNode currNode) {
		// Same contract as playSpecialCaseWordNode: false only for non-word nodes, and true for
		// word nodes whether or not anything is composed.
		String nodeName = currNode.getNodeName();

		/*
		 * If it is not a word Then let the general algorithm deal with it.
		 */
		if ("word".compareToIgnoreCase(nodeName) != 0) {
			return false;
		}

		String name = THE_EMPTY_STRING;
		String pronunciation = THE_EMPTY_STRING;
		// The null return from this class's composeSpellingAndPronunciation skips the compose
		// call.
		Lexicon word = composeSpellingAndPronunciation(currNode);
		if (word != null) {
			callComposePronunciation(word);
			return true;
		}
		return true;
	}

	public Lexicon composeSpellingAndPronunciation(XMLNode currNode) {
		// Always null here; the callers above treat null as nothing to play or compose.
		return null;
	}

	/**
	 * This method deals with unique aspects of the dual - but - related lexicon
	 * support
	 * 
	 */
	public ArrayList buildIBMLexiconWordList(DocumentImpl xmlDocument) {
		// Returns null here rather than an empty list.
		return null;
	}

	/*
	 * This method deals with finding the initial spelling entry
	 */
	public Lexicon findLastIBMLexiconWord(String aliasWord, DocumentImpl xmlDocument) {
		// Wraps the alias itself in a new Lexicon; the document is not consulted.
		return new Lexicon(aliasWord);
	}

	/**
	 * This method is used to establish the behavior of verify pronunciation vs.
	 * creating a pronunciation if that function is built on top of this one
	 * 
	 * @param doVerifyAfterCreate
	 */
	public void setDoVerifyAfterCreate(boolean doVerifyAfterCreate) {
		VoiceXMLPronunciationAction.doVerifyAfterCreate = doVerifyAfterCreate;
	}

	/**
	 * These are the tags which designate the words we will spell check
	 */
	public void editorUniqueBuildUnknownWordLists(DocumentImpl xmlDocument, ArrayList ibmLexiconWords,
			HashMap possibleAliases) {
		// Each call appends to the same list and map, so tags are scanned in the order listed.
		buildUnknownWordList(xmlDocument, ibmLexiconWords, possibleAliases,
				"grammar");
		buildUnknownWordList(xmlDocument, ibmLexiconWords, possibleAliases,
				"choice");
		buildUnknownWordList(xmlDocument, ibmLexiconWords, possibleAliases,
				"link");
		buildUnknownWordList(xmlDocument, ibmLexiconWords, possibleAliases,
				"rule");
		buildUnknownWordList(xmlDocument, ibmLexiconWords, possibleAliases,
				"item");
		buildUnknownWordList(xmlDocument, ibmLexiconWords, possibleAliases,
				"token");
		buildUnknownWordList(xmlDocument, ibmLexiconWords, possibleAliases,
				"option");
	}

	/**
	 * This is the preference store which pronunciation uses
	 * 
	 * @return IPreferenceStore store
	 */
	protected IPreferenceStore editorUniqueGetPreferenceStore() {
		return VoiceToolkitPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * This is how pronunciation gets at the default plug in
	 * 
	 * @return Object plugin default
	 */
	protected Object editorUniquePluginGetDefault() {
		return VoiceToolkitPlugin.getDefault();
	}

	/**
	 * 
	 * This is the flag which says to use the prompt synthesis phonology
	 * in a VoiceXML document
	 * 
	 * @return int phonology flag
	 * 
	 */
	protected int editorUniqueGetComposePhonology() {
		return 4096;
	}

	/**
	 * The titles and messages below are resource keys resolved by VoiceXMLResourceHandler.
	 */
	protected String editorUniqueGetPlayTitle() {
		return "VoiceXMLPronunciationErrorPlayTitle";
	}

	protected String editorUniqueGetGenerateTitle() {
		return "VoiceXMLPronunciationGenerateTitle";
	}

	protected String editorUniqueGetTitle() {
		return "VoiceXMLPronunciationErrorTitle";
	}

	protected void editorUniqueDisplayErrorNoSelection() {
		VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetPlayTitle(),
				"VoiceXMLPronunciationErrorNoSelection");
	}

	protected void editorUniqueDisplayPlayTitleException(Exception e) {
		// The exception message is passed as the text itself, not as a resource key.
		VoiceXMLResourceHandler.displayErrorDialogKnownMessage(editorUniqueGetPlayTitle(), e.getMessage());
	}

	protected void editorUniqueDisplayTitleException(Exception e) {
		VoiceXMLResourceHandler.displayErrorDialogKnownMessage(editorUniqueGetTitle(), e.getMessage());
	}

	protected void editorUniqueDisplayErrorMultipleSelection() {
		VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetTitle(),
				"VoiceXMLPronunciationErrorMultipleSelection");
	}

	protected void editorUniqueDisplayErrorRootTagMissing() {
		VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetTitle(),
				"VoiceXMLPronunciationErrorVXMLTagMissing");
	}

	protected void editorUniqueDisplayWordAlreadyExists() {
		VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetTitle(),
				"VoiceXMLPronunciationErrorWordAlreadyExists");
	}

	protected void editorUnqiueDisplayErrorInvalidTag() {
		VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetTitle(),
				"VoiceXMLPronunciationErrorInvalidTag");
	}

	protected void editorUniqueDisplayGenerateSucess() {
		// Success and "no words" use information dialogs; the unsuccessful case uses an error
		// dialog.
		VoiceXMLResourceHandler.displayInformationDialog(editorUniqueGetGenerateTitle(),
				"VoiceXMLPronunciationGenerateSuccess");
	}

	protected void editorUniqueDisplayGenerateUnSucess() {
		VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetGenerateTitle(),
				"VoiceXMLPronunciationGenerateUnsuccess");
	}

	protected void editorUniqueDisplayGenerateNoWords() {
		VoiceXMLResourceHandler.displayInformationDialog(editorUniqueGetGenerateTitle(),
				"VoiceXMLPronunciationGenerateNoWords");
	}

	protected void editorUniqueDisplayUnknownWordViewNotInitialized() {
		VoiceXMLResourceHandler.displayErrorDialog(editorUniqueGetTitle(),
				"VoiceXMLPronunciationUnknownWordViewNotInitialized");
	}

}
