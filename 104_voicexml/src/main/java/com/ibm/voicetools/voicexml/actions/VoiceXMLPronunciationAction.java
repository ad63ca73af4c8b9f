/*
 * Supplies the VoiceXML-specific answers that PronunciationAction asks for through its
 * editorUnique methods. These cover the tag names scanned for unknown words, the plug-in and
 * preference store to use, and the strings used for dialog titles and messages. Every dialog goes
 * through VoiceXMLResourceHandler with one of the fixed title strings. Several lexicon callbacks
 * return fixed values (true, null, or a new Lexicon) without looking at the document.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.editor.voicexml.actions.PronunciationAction;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;

public class VoiceXMLPronunciationAction extends PronunciationAction
{
	/**
	 * Static, so one setting is shared by every instance; setDoVerifyAfterCreate writes this same
	 * field.
	 */
	public static boolean doVerifyAfterCreate = false;

	/**
	 * Starts true and is cleared by the first hasRunOnce call on the instance.
	 */
	protected boolean notRunOnce = true;

	public VoiceXMLPronunciationAction(
		java.util.ResourceBundle bundle,
		String prefix,
		org.eclipse.ui.texteditor.ITextEditor editor,
		int awType)
	{
		super(bundle, prefix, editor, awType);
	}
	
	/**
	 * Reports and consumes the first-run state: the first call on an instance returns false and
	 * flips notRunOnce, and every later call returns true. Example: three calls return false,
	 * true, true.
	 */
	public boolean hasRunOnce()
	{
		if (notRunOnce)
		{
			notRunOnce = false;
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setLexiconListener()
	{
	}

	public boolean playSpecialCaseWordNode(XMLNode node)
	{
		return true;
	}

	public boolean composeSpecialCaseWordNode(XMLNode node)
	{
		return true;
	}

	public com.ibm.voicetools.lexicon.Lexicon composeSpellingAndPronunciation(XMLNode node)
	{
		return null;
	}

	public ArrayList buildIBMLexiconWordList(DocumentImpl xmlDoc)
	{
		return null;
	}

	/**
	 * Ignores xmlDoc and wraps the phoneme in a new Lexicon, so each call yields a fresh object
	 * even for the same phoneme.
	 */
	public com.ibm.voicetools.lexicon.Lexicon findLastIBMLexiconWord(
		String phoneme,
		DocumentImpl xmlDoc)
	{
		Lexicon w = new Lexicon(phoneme);
		return w;
	}

	public void setDoVerifyAfterCreate(boolean b)
	{
		doVerifyAfterCreate = b;
	}

	/**
	 * Calls buildUnknownWordList once per tag name, in the order grammar, choice, link, rule,
	 * item, token, option. The same wordList and wordMap are passed each time, so the results of
	 * all seven passes collect in them.
	 */
	public void editorUniqueBuildUnknownWordLists(
		DocumentImpl xmlDoc,
		ArrayList wordList,
		HashMap wordMap)
	{
		buildUnknownWordList(xmlDoc, wordList, wordMap, "grammar");
		buildUnknownWordList(xmlDoc, wordList, wordMap, "choice");
		buildUnknownWordList(xmlDoc, wordList, wordMap, "link");
		buildUnknownWordList(xmlDoc, wordList, wordMap, "rule");
		buildUnknownWordList(xmlDoc, wordList, wordMap, "item");
		buildUnknownWordList(xmlDoc, wordList, wordMap, "token");
		buildUnknownWordList(xmlDoc, wordList, wordMap, "option");
	}
	
	/**
	 * The preference store here and the plug-in object in the next method both come from
	 * VoiceToolkitPlugin's default instance.
	 */
	protected IPreferenceStore editorUniqueGetPreferenceStore()
	{
		return VoiceToolkitPlugin.getDefault().getPreferenceStore();
	}
	
	protected Object editorUniquePluginGetDefault()
	{
		return VoiceToolkitPlugin.getDefault();
	}
	
	protected int editorUniqueGetComposePhonology()
	{
		return 4096;
	}

	/**
	 * The three title methods each return a fixed string that the display methods below hand to
	 * VoiceXMLResourceHandler as the dialog title argument.
	 */
	protected String editorUniqueGetPlayTitle()
	{
		return "VoiceXMLPronunciationErrorPlayTitle";
	}
	
	protected String editorUniqueGetGenerateTitle()
	{
		return "VoiceXMLPronunciationGenerateTitle";
	}
	
	protected String editorUniqueGetTitle()
	{
		return "VoiceXMLPronunciationErrorTitle";
	}

	protected void editorUniqueDisplayErrorNoSelection()
	{
		VoiceXMLResourceHandler.displayErrorDialog(
					editorUniqueGetPlayTitle(), 
					"VoiceXMLPronunciationErrorNoSelection");	
	}
	
	/**
	 * Unlike the fixed-string dialogs, this method and the next pass the exception's own message
	 * through displayErrorDialogKnownMessage. Here it goes under the play title, and in the next
	 * method under the general title.
	 */
	protected void editorUniqueDisplayPlayTitleException(Exception ex)
	{
		VoiceXMLResourceHandler.displayErrorDialogKnownMessage(
					editorUniqueGetPlayTitle(), ex.getMessage());
	}
	
	protected void editorUniqueDisplayTitleException(Exception ex)
	{
		VoiceXMLResourceHandler.displayErrorDialogKnownMessage(
					editorUniqueGetTitle(), ex.getMessage());
	}
	
	protected void editorUniqueDisplayErrorMultipleSelection()
	{
		VoiceXMLResourceHandler.displayErrorDialog(
					editorUniqueGetTitle(),
					"VoiceXMLPronunciationErrorMultipleSelection");
	}
	
	protected void editorUniqueDisplayErrorRootTagMissing()
	{
		VoiceXMLResourceHandler.displayErrorDialog(
					editorUniqueGetTitle(),
					"VoiceXMLPronunciationErrorVXMLTagMissing");
	}
	
	protected void editorUniqueDisplayWordAlreadyExists()
	{
		VoiceXMLResourceHandler.displayErrorDialog(
					editorUniqueGetTitle(),
					"VoiceXMLPronunciationErrorWordAlreadyExists");
	}
	
	protected void editorUnqiueDisplayErrorInvalidTag()
	{
		VoiceXMLResourceHandler.displayErrorDialog(
					editorUniqueGetTitle(),
					"VoiceXMLPronunciationErrorInvalidTag");
	}
	
	/**
	 * Success and no-words outcomes use information dialogs, while the unsuccessful outcome uses
	 * an error dialog, all under the generate title.
	 */
	protected void editorUniqueDisplayGenerateSucess()
	{
		VoiceXMLResourceHandler.displayInformationDialog(
					editorUniqueGetGenerateTitle(),
					"VoiceXMLPronunciationGenerateSuccess");

	}

	protected void editorUniqueDisplayGenerateUnSucess()
	{
		VoiceXMLResourceHandler.displayErrorDialog(
					editorUniqueGetGenerateTitle(),
					"VoiceXMLPronunciationGenerateUnsuccess");

	}

	protected void editorUniqueDisplayGenerateNoWords()
	{
		VoiceXMLResourceHandler.displayInformationDialog(
					editorUniqueGetGenerateTitle(),
					"VoiceXMLPronunciationGenerateNoWords");

	}


	protected void editorUniqueDisplayUnknownWordViewNotInitialized()
	{
		VoiceXMLResourceHandler.displayErrorDialog(
					editorUniqueGetTitle(),
					"VoiceXMLPronunciationUnknownWordViewNotInitialized");
	}
	

}
