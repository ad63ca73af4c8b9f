package com.ibm.voicetools.manager.eci;

import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineLocaleListener;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsTextEditor;
import com.ibm.voicetools.ide.utilities.ToolsToggleLineNumberAction;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconListener;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;

/**
 * Text editor for dictionary files. Each line holds a word, then a part-of-speech tag when the
 * locale is AP, then a pronunciation that runs to the end of the line.
 */
public class ECIEditor extends ToolsTextEditor implements
		LexiconListener, EngineLocaleListener {
	
	private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";

	private static final String PREFIX = PLUGIN_ID + ".";

	private static final String EXCEPTION_DICTIONARY = PREFIX + "Exception_Dictionary";
	
	private static final String GROUP_PRONUNCIATION = "Pronunciation";

	private static final String GROUP_EDITOR = "Text Editor";
	
	/**
	 * Static, so the line-number setting is shared by every open editor.
	 */
	private static boolean fEnableLineNumbers = false;

	private IDocument document;

	private ITextViewer viewer;

	private IFile file=null;

	private IProject project=null;

	private LexiconManager lexiconManager=null;

	private ECIWriter writer=null;

	private Locale locale;

	private Pronunciation outputLexicon;

	private int currentLineStart;

	private int currentLineLength;

	/**
	 * -1 means no line has been captured. processLexicon then falls back to the last line.
	 */
	private int currentLine=-1;

	/**
	 * Offset where the next entry is written when no word was under the caret. It persists across
	 * applies within one session.
	 */
	private int newLineStart = 0;

	private String currentWord=null;

	private String currentPron="";

	private String currentPos="";

	private boolean langAP=false;

	private String separator1 = "";

	private String separator2 = "";

	/**
	 * Reset to 0 before each composePronunciation call. 0 marks the first apply of a session,
	 * which decides where the entry goes and whether an unused word-only line is removed.
	 */
	private int applyCount;

	/**
	 * Constructor for ECIEditor.
	 */
	public ECIEditor() {
		super();
		ECISEFEditorEnvironment.connect(this);
		setSourceViewerConfiguration(new ECISourceViewerConfiguration(this));
	}
	
	/**
	 * self-defined method to apply lexicon
	 */
	public boolean applyLexicon(Pronunciation p, int promptLevel) {
		// Clearing the captured line state after applying means any further apply in the same
		// session takes the path that writes at newLineStart. Always returns true.
		outputLexicon = p;
		processLexicon(promptLevel);
		currentWord = null;
		currentPron = "";
		currentPos = "";
		currentLine = -1;
		applyCount++;
		return true;
	}

	protected void createActions() {
		super.createActions();
		String title = ECIManagerPlugin.getResourceString("ECIEditor.ECICreatePronunciationAction");
		setAction("ECICreatePronunciationAction",
				new ECICreatePronunciationAction(this, title, getSourceViewer()));
		title = ECIManagerPlugin.getResourceString("ECIEditor.ECIPlayPronunciationAction");
		setAction("ECIPlayPronunciationAction",
				new ECIPlayPronunciationAction(this, title, getSourceViewer()));
		title = ECIManagerPlugin.getResourceString("ECIEditor.ECISortAction");
		setAction("ECISortAction",
				new ECISortAction(this, title, getSourceViewer()));
		setAction("ToggleLineNumbersAction", new ToolsToggleLineNumberAction(this));
	}

	public void dispose() {
		// lexiconManager is set only for file inputs, so there may be no listener to remove.
		if (lexiconManager != null) {
			lexiconManager.removeLocaleListener(this);
		}
		super.dispose();
	}

	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// add the pronunciation and editor groups
		addGroup(menu, "group.rest", GROUP_PRONUNCIATION);
		addAction(menu, GROUP_PRONUNCIATION, "ECICreatePronunciationAction");
		addAction(menu, GROUP_PRONUNCIATION, "ECIPlayPronunciationAction");
		addGroup(menu, GROUP_PRONUNCIATION, GROUP_EDITOR);
		addAction(menu, GROUP_EDITOR, "ECISortAction");
		addAction(menu, GROUP_EDITOR, "ToggleLineNumbersAction");
	}

	public void enableLineNumbers(boolean enableNumbers) {
		fEnableLineNumbers = enableNumbers;
	}

	/**
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#getPreferenceStore()
	 */
	protected IPreferenceStore getToolsPreferenceStore() {
		// Each call installs a new PreferenceStore, replacing the previous one.
		Plugin plugin = ECIManagerPlugin.getInstance();
		this.setPreferenceStore(
				new PreferenceStore(
						plugin.getStateLocation() + "/" + "PrefStore.file"));
		return getPreferenceStore();
	}

	public boolean hasLineNumbers() {
		return fEnableLineNumbers;
	}

	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException {
		super.init(site, input);
		// For any other input kind, file, project, lexiconManager and writer stay null.
		if (input instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) input;
			file = fileInput.getFile();
			project = file.getProject();
			lexiconManager = new LexiconManager(project);
			writer = new ECIWriter(lexiconManager);
			locale = lexiconManager.getLocale();
			lexiconManager.addLocaleListener(this);
			if (EngineInterface.isLocaleAP(locale)) {
				langAP = true;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.ide.utilities.ToolsTextEditor#initializeEditor()
	 */
	protected void initializeEditor() {
		super.initializeEditor();
		setHelpContextId(EXCEPTION_DICTIONARY);
	}

	public boolean isLangAP() {
		return langAP;
	}

	/**
	 * @see com.ibm.voicetools.engines.EngineLocaleListener#localeChanged(Locale)
	 */
	public void localeChanged(Locale locale) {
		// This is here to ensure that the JP/Non-JP check is correct.		
		this.locale = locale;
		if (EngineInterface.isLocaleAP(locale)) {
			langAP = true;
		} else {
			langAP = false;
		}
		// langAP must be updated first, because reconciling and parsing depend on whether the pos
		// column is expected. Re-setting the text of a dirty editor keeps unsaved edits, while a
		// clean editor is reloaded from its input.
		ITextViewer viewer = getSourceViewer();
		StyledText textWidget = null;
		if (viewer != null) {
			textWidget = viewer.getTextWidget();
		}
		if (textWidget != null && isDirty()) {
			//Change something to trigger the re-reconcile
			textWidget.setText(textWidget.getText());
		} else {
			setInput(getEditorInput());
		}
	}

	/*
	 * Convert word to pronunciation or replace pronunciaiton with new word
	 */
	public void processAction(ITextViewer textViewer) {
		viewer = textViewer;
		document = viewer.getDocument();
		currentWord = null;
		currentPron = "";
		currentPos = "";
		int phonologyType = 0;
		String finalPron = null;
		try {
			// Find the line containing the current cursor position
			int selectionOffset = viewer.getSelectedRange().x;
			// Retrieve current word and pronunciation (if it exists)
			if (selectionOffset < 0) {
				return;
			} else {
				// get the line number and length based on offset
				currentLine = document.getLineOfOffset(selectionOffset);
				currentLineStart = document.getLineOffset(currentLine);
				currentLineLength = document.getLineLength(currentLine);
				int docLength = document.getLength();
				int pos = currentLineStart;
				int wordStart = currentLineStart;
				int wordLength = 0;
				// skip the space before the word
				while (pos < docLength && document.getChar(pos) == ' ') {
					pos++;
					wordStart++;
				}
				while (pos < docLength && !Character.isWhitespace(document.getChar(pos))) {
					pos++;
					wordLength++;
				}
				if (wordLength > 0) {
					// current word has been defined
					currentWord = document.get(wordStart, wordLength).trim();
				}
				
				// collect the separator between word and pronunciation later
				separator1 = "";
				int separator1Length = 0;
				while ( pos < docLength && (document.getChar(pos) == ' ' || document.getChar(pos) == '\t') ) {
					separator1 += document.getChar(pos);
					pos++;
					separator1Length++;
				}
				// Extract part-of-speech only when current language is AP
				int posLength = 0;
				int separator2Length = 0;
				separator2 = "";
				if (langAP) {
					int posStart = pos;
					while (pos < docLength && !Character.isWhitespace(document.getChar(pos))) {
						pos++;
						posLength++;
					}
					if (posLength > 0) {
						// Lowercased so the tag comparisons below match regardless of case.
						currentPos = document.get(posStart, posLength).trim().toLowerCase();
					}
					
					// collect the separator between pos and pronunciation
					while ( pos < docLength && (document.getChar(pos) == ' ' || document.getChar(pos) == '\t') ) {
						separator2 += document.getChar(pos);
						pos++;
						separator2Length++;
					}
				}
				
				// collect the pronunciation
				int pronStart = pos;
				int pronLength = 0;
				// The pronunciation runs to the line end and may contain spaces.
				while (pos < docLength && document.getChar(pos) != '\r' && document.getChar(pos) != '\n') {
					pos++;
					pronLength++;
				}
				currentPron = document.get(pronStart, pronLength).trim();

				if (langAP) {
					viewer.setSelectedRange(wordStart, wordLength + separator1Length + posLength + separator2Length 
											   + currentPron.length());
					viewer.revealRange(wordStart, wordLength + separator1Length + posLength + separator2Length 
											   + currentPron.length());
				} else {
					// posLength is always 0 here. For example, "hello\tHH EH L OW" selects 5 + 1 +
					// 10 = 16 characters from wordStart.
					viewer.setSelectedRange(wordStart, wordLength + separator1Length + posLength + currentPron.length());
					viewer.revealRange(wordStart, wordLength + separator1Length + posLength + currentPron.length());
				}
			}
		} catch (BadLocationException e) {
			// After a logged exception, processing continues with whatever fields were captured
			// before it.
			Log.log(ECIEditor.class, "BadLocationException is caught");
		} catch (StringIndexOutOfBoundsException e) {
			// Format is bad, so give user a chance to fix it
			Log.log(ECIEditor.class, "StringIndexOutOfBoundsException");
		}

		// Strip delimiters and set the phonologyType
		finalPron = currentPron;
		// A delimited pronunciation is stripped and gets type 32. A non-empty one without ', [ or
		// ] gets 8. A non-empty one containing any of those shows an error and stops. An empty one
		// keeps type 0.
		if (writer.hasDelimiters(currentPron)) {
			finalPron = writer.removeDelimiters(currentPron);
			phonologyType = 32;
		} else if (currentPron.length() > 0
			&& currentPron.indexOf("'") == -1
			&& currentPron.indexOf("[") == -1
			&& currentPron.indexOf("]") == -1) {
			phonologyType = 8;
		} else if (currentPron.length() > 0) {
			// Throw error that pron wasn't valid SPR or SAMPA
			final Shell shell = getSite().getShell();
			final String title =
				ECIManagerPlugin.getResourceString(
					"ECIEditor.dialogTitle");
			MessageBox mb = new MessageBox(shell, SWT.OK);
			mb.setText(title);
			mb.setMessage(
				ECIManagerPlugin.getResourceString(
					"ECIEditor.invalidCurrentPronSPR"));
			mb.open();
			return;
		}

		// Set part of speech
		int partOfSpeech = 0;
		// The locale sets a default value, and the two pos tags below override it.
		if (EngineInterface.isLocaleJapanese(locale)) {
			partOfSpeech = 1;
		} else if (EngineInterface.isLocaleChinese(locale)) {
			partOfSpeech = 4;
		}
		if (currentPos.equals("koyuumeishi")) {
			partOfSpeech = 2;
		} else if (currentPos.equals("sahenmeishi")) {
			partOfSpeech = 3;
		}

		Lexicon enteredLexicon = null;
		// With no pronunciation only the word is sent. currentWord may be null for a line with no
		// word.
		if (currentPron.length() == 0) {
			enteredLexicon = new Lexicon(currentWord);
		} else {
			enteredLexicon =
				new Lexicon(
					currentWord,
					finalPron,
					phonologyType,
					partOfSpeech);
		}

		lexiconManager.setLexiconListener(this);

		// Reset so the first apply of this session sees 0.
		applyCount = 0;
		// 8224: prompt flags passed to the lexicon manager
		outputLexicon =
			lexiconManager.composePronunciation(
				project,
				enteredLexicon,
				8224);
		// A null result leaves the document unchanged. The reset below then covers that path too.
		if (outputLexicon != null) applyLexicon(outputLexicon, 0);
		//Reset variable and get ready for another Mtl/Ltm operation
		currentWord = null;
		currentPron = "";
		currentPos = "";
		currentLine = -1;

	}

	/**
	 * Applies the word/pronunciation pair into the editor.
	 */
	public void processLexicon(int promptLevel) {
		if (outputLexicon != null) {

			// Make sure a viewer and its document are available
			if (viewer == null) {
				viewer = getSourceViewer();
			}
			document = viewer.getDocument();
			int numLines = document.getNumberOfLines();
			// A currentLine of -1 (nothing captured) or one past the end falls back to the last
			// line.
			if ((currentLine < 0) || (currentLine >= numLines)) {
				currentLine = numLines - 1;
			}
			try {
				currentLineStart = document.getLineOffset(currentLine);
			} catch (BadLocationException e) {
				Log.log(this, e.getMessage());
			}

			// Initialize exceptions list
			ECIEntry[] entries = new ECIEntry[numLines];
			int selectPos[] = {0};
			ECIEntry tempEntry = null;

			try {
				for (int i = 0; i < numLines; i++) {
					// Get next line from editor and store it in temp word.
					int offset = document.getLineOffset(i);
					int length = document.getLineLength(i);
					String text = document.get(offset, length);

					if (text.length() > 0) {
						String spelledWord = text.trim();
						String pronunciation = "";
						String pos = ""; // asian part of speech
						// Here any whitespace is skipped before the word, while processAction
						// skips only spaces.
						int off1 = 0, off2 = 0;
						int count = 0;
						int wordLength = text.length();
						// First, find the word
						while ( count < wordLength
							&& Character.isWhitespace(text.charAt(count))) {
							count++;
							off1++;
						}
						off2 = off1;
						while ( count < wordLength
							&& (!Character.isWhitespace(text.charAt(count)))) {
							count++;
							off2++;
						}
						if (off2-off1 > 0) {
							spelledWord = text.substring(off1, off2).trim();
						}
						// Now find the pronunciation
						// skip tabs and spaces
						while ( count < wordLength
							&& Character.isWhitespace(text.charAt(count))) {
							count++;
						}
						if (langAP) {
							off1 = count;
							off2 = count;
							while ( count < wordLength
								&& (!Character.isWhitespace(text.charAt(count)))) {
								count++;
								off2++;
							}
							if (off2-off1 > 0) {
								pos = text.substring(off1, off2).trim();
							}
							if (off2 < wordLength) {
								pronunciation = text.substring(off2).trim();
							}
						} else if (off2 < wordLength) {
							pronunciation = text.substring(off2).trim();
						}
						tempEntry = new ECIEntry(spelledWord, pronunciation, pos);
						entries[i] = tempEntry; // storing the entry back to the array
					}
				}
			} catch (BadLocationException e) {
				Log.log(this, e.getMessage());
			}

			// retrieve information from outputLexicon:
			// spelledWord, pronunciatin and phonologyType
			String spelledWord = outputLexicon.getSpelledWord();
			String pronunciation = outputLexicon.getPronunciationString();
			int phonologyType = outputLexicon.getPhonologyType();
			int partOfSpeech = outputLexicon.getPartOfSpeech();
			String pos = writer.posToString(partOfSpeech);

			final Shell shell = getSite().getShell();
			final String title =
				ECIManagerPlugin.getResourceString(
					"ECIEditor.dialogTitle");
			// Separators captured from the edited line are reused so a rewritten line keeps its
			// spacing. When the line had none, a single space is used.
			if (separator1.equals("")) separator1 = " ";
			if (phonologyType == 32) {
				pronunciation = writer.addDelimiters(pronunciation);
			}
			// For example, spelledWord "abc", separator1 "\t" and pronunciation "x y" give "abc\tx
			// y". With pos "P" and an empty separator2 the result is "abc\tP x y".
			String finalWord = spelledWord + separator1 + pronunciation;
			if (!pos.equals("")) {
				if (separator2.equals("")) separator2 = " ";
				finalWord = spelledWord + separator1 + pos + separator2 + pronunciation;
			}
			// Compare and contrast outputLexicon with editor's information 
			try {
				// If the result matches the parsed line ignoring case, the document is left
				// unchanged and the caret moves to the start of the next line.
				if (spelledWord.equalsIgnoreCase(currentWord)
					&& pronunciation.equalsIgnoreCase(currentPron)
					&& pos.equalsIgnoreCase(currentPos)) {
					// Simply move the cursor to the next line
					selectPos[0] = currentLineStart + currentLineLength;
					viewer.setSelectedRange(selectPos[0], 0);
					viewer.revealRange(selectPos[0], 0);
					return;
				}
				// First check to make sure it isn't a duplicate word/pronunciation
				boolean duplicateExists = false;
				boolean wordExists = false;
				int dupLineStart = 0;
				int dupLineLength = 0;
				// The current line is never counted. An exact case-insensitive match of word,
				// pronunciation and pos stops the scan. A match on word and pos with a different,
				// non-empty pronunciation only sets wordExists and the scan goes on, so the last
				// such line is the one used.
				for (int i=0; i < numLines; i++) {
					if (entries[i] != null 
						&& entries[i].word != null) {
						if ( i != currentLine
							&& entries[i].word.equalsIgnoreCase(spelledWord)
							&& entries[i].pronunciation.equalsIgnoreCase(pronunciation)
							&& entries[i].pos.equalsIgnoreCase(pos) ){
							duplicateExists = true;
							dupLineStart = document.getLineOffset(i);
							dupLineLength = document.getLineLength(i);
							break;
						} else if ( i != currentLine
							&& entries[i].word.equalsIgnoreCase(spelledWord)
							&& entries[i].pos.equalsIgnoreCase(pos)
							&& !entries[i].pronunciation.equalsIgnoreCase(pronunciation)
							&& (!entries[i].pronunciation.equals("")) ) {
							wordExists = true;
							dupLineStart = document.getLineOffset(i);
							dupLineLength = document.getLineLength(i);
						}
					}
				}
				// Based on the nature of the lexiconManager's return val decide what to do
				if (!duplicateExists
					&& !wordExists
					&& spelledWord.equals(currentWord)
					&& pos.equals(currentPos)) {
					// This case occurs if the word already exists in the editor,
					// but there is no pronunciation, so simply replace the current
					// line with the information from lexicon manager.
					// Or if the pronunciation is a substitution for the pron
					// that already exists within the editor.
					if (!currentPron.equals("") && !pronunciation.equalsIgnoreCase(currentPron)) {
						// Present message telling user the pronunciation was different
						int result = 0;
						if (promptLevel == 3) {
							result = 2;
						} else if (promptLevel == 2) {
							result = 1;
						}
						if (promptLevel == 0) {
							String message = ECIManagerPlugin.getResourceString(
									"ECIEditor.diffPronMessage")
									+ "\n" + ECIManagerPlugin.getResourceString(
									"ECIEditor.replaceMessage");
							String replaceLabel = ECIManagerPlugin.getResourceString(
																	   "ECIEditor.replaceButtonLabel");
							String buttons[] = {replaceLabel, IDialogConstants.CANCEL_LABEL};
							MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION, buttons, 0);
							dialog.open();
							result = dialog.getReturnCode();
						}
						if (result == 0) {
							document.replace(currentLineStart, currentLineLength, finalWord + '\n');
							// The + 1 accounts for the '\n' appended to finalWord.
							selectPos[0] = currentLineStart + finalWord.length() + 1;
						} else if (result == 1) {
							selectPos[0] = currentLineStart + currentLineLength;
						}
					} else {
						document.replace(
							currentLineStart,
							currentLineLength,
							finalWord + '\n');
						selectPos[0] = currentLineStart + finalWord.length() + 1;
						newLineStart = selectPos[0];
					}

				} else if (duplicateExists) {
					// Present an error message, then select the position
					// where the duplicate exists.
					if (promptLevel == 0) {
						MessageBox mb = new MessageBox(shell, SWT.OK);
						mb.setText(title);
						mb.setMessage(
								ECIManagerPlugin.getResourceString(
								"ECIEditor.duplicateExistsMessage1")
								 + "\n" + ECIManagerPlugin.getResourceString(
								"ECIEditor.duplicateExistsMessage2"));
						mb.open();
					}
					selectPos[0] = dupLineStart + dupLineLength;
					viewer.setSelectedRange(selectPos[0], 0);
					viewer.revealRange(selectPos[0], 0);
					// -1 means the caret is already placed, so the selection at the end is
					// skipped.
					selectPos[0] = -1;

					// Delete the word from the editor if it was not used.
					if (currentWord != null 
						&& currentPron.equals("") 
						&& applyCount == 0 ) {
							document.replace(
								currentLineStart,
								currentLineLength,
								"");
					}

				} else if (wordExists) {
					// Replace the most recent entry with the same word and
					// position the cursor after it.
					int result = 0;
					if (promptLevel == 3) {
						result = 2;
					} else if (promptLevel == 2) {
						result = 1;
					}
					if (promptLevel == 0) {
						String message = ECIManagerPlugin.getResourceString(
								   "ECIEditor.wordExistsMessage")
								   + "\n" + ECIManagerPlugin.getResourceString(
								   "ECIEditor.replaceMessage");
						String replaceLabel = ECIManagerPlugin.getResourceString(
								"ECIEditor.replaceButtonLabel");
						String buttons[] = {replaceLabel, IDialogConstants.CANCEL_LABEL};
						MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.QUESTION, buttons, 0);
						dialog.open();
						result = dialog.getReturnCode();
					}
					if (result == 0) {
						// Keep the line index rather than the offset, because replacing the
						// duplicate line shifts every later offset. newLineStart is recomputed
						// from this index afterwards.
						int saveLine = document.getLineOfOffset(Math.min(newLineStart, document.getLength()));
						document.replace(
							dupLineStart,
							dupLineLength,
							finalWord + '\n');
						dupLineStart += finalWord.length() + 1;
						viewer.setSelectedRange(dupLineStart, 0);
						viewer.revealRange(dupLineStart, 0);
						selectPos[0] = -1;

						// Delete the word from the editor if it was not used.
						if (spelledWord.equalsIgnoreCase(currentWord) 
							&& currentPron.equals("") 
							&& applyCount == 0) {
								// Offsets are re-read because the replace above may have moved the
								// current line.
								currentLineStart = document.getLineOffset(currentLine);
								currentLineLength = document.getLineLength(currentLine);
								document.replace(
									currentLineStart,
									currentLineLength,
									"");
						}
						newLineStart = document.getLineOffset(saveLine);
					} else if (result == 1) {
						selectPos[0] = currentLineStart + currentLineLength;
					}
				} else if (currentWord == null) { 
					// something else will be replaced or added at the cursor position
					// if the editor is not empty, add new line, then add new word
					if (applyCount == 0) {
						newLineStart = currentLineStart;
					} else if ( newLineStart == 0 ) {
						// get the start of the last line
						newLineStart = document.getLineOffset(document.getNumberOfLines()-1);
					}
					// If the length of the current line is one, only replace
					// that one character since the line is probably empty.
					int replaceLength = 0;
					// A line of length 1 holds only its delimiter, so that character is replaced
					// and no blank line is left behind. For example, with "\n" at newLineStart and
					// finalWord "abc", the text becomes "abc\n".
					if (document.getLineLength(document.getLineOfOffset(newLineStart)) == 1) {
						replaceLength = 1;
					}
					document.replace(newLineStart, replaceLength, 
									 finalWord + '\n');
					selectPos[0] = newLineStart + finalWord.length() + 1;
					newLineStart = selectPos[0];
				} else {
					// Insert the new entry after the current line and
					// leave the cursor after it
					if (currentLine == (document.getNumberOfLines() - 1)) {
						finalWord = "\n" + finalWord;
					}
					int offset = currentLineStart + currentLineLength;
					document.replace(offset, 0, finalWord + '\n');
					selectPos[0] = offset + finalWord.length() + 1;
					newLineStart = selectPos[0];
				}
				if (selectPos[0] != -1) {
					viewer.setSelectedRange(selectPos[0], 0);
					viewer.revealRange(selectPos[0], 0);
				}
				return;
			} catch (StringIndexOutOfBoundsException e) {
				Log.log(this, e.getMessage());
			} catch (BadLocationException e) {
				Log.log(this, e.getMessage());
			}
		}
	}

	/**
	 * Parses the caret line exactly as processAction does, but plays the pronunciation instead of
	 * composing it. The document is not changed.
	 */
	public void processPlayPronunciationAction(ITextViewer textViewer) {
		viewer = textViewer;
		document = viewer.getDocument();
		currentWord = null;
		currentPron = "";
		currentPos = "";
		int phonologyType = 0;
		String finalPron = null;
		try {
			// Find the line containing the current cursor position
			int selectionOffset = viewer.getSelectedRange().x;
			// Retrieve current word and pronunciation (if it exists)
			if (selectionOffset < 0) {
				return;
			} else {
				// get the line number and length based on offset
				currentLine = document.getLineOfOffset(selectionOffset);
				currentLineStart = document.getLineOffset(currentLine);
				currentLineLength = document.getLineLength(currentLine);
				int docLength = document.getLength();
				int pos = currentLineStart;
				int wordStart = currentLineStart;
				int wordLength = 0;
				// skip the space before the word
				while (pos < docLength && document.getChar(pos) == ' ') {
					pos++;
					wordStart++;
				}
				while (pos < docLength && !Character.isWhitespace(document.getChar(pos))) {
					pos++;
					wordLength++;
				}
				if (wordLength > 0) {
					// current word has been defined
					currentWord = document.get(wordStart, wordLength).trim();
				}
				
				// collect the separator between word and pronunciation later
				separator1 = "";
				int separator1Length = 0;
				while ( pos < docLength && (document.getChar(pos) == ' ' || document.getChar(pos) == '\t') ) {
					separator1 += document.getChar(pos);
					pos++;
					separator1Length++;
				}
				// Extract part-of-speech only when current language is AP
				int posLength = 0;
				int separator2Length = 0;
				separator2 = "";
				if (langAP) {
					int posStart = pos;
					while (pos < docLength && !Character.isWhitespace(document.getChar(pos))) {
						pos++;
						posLength++;
					}
					if (posLength > 0) {
						currentPos = document.get(posStart, posLength).trim().toLowerCase();
					}
					
					// collect the separator between pos and pronunciation
					while ( pos < docLength 
						&& (document.getChar(pos) == ' ' || document.getChar(pos) == '\t') ) {
						separator2 += document.getChar(pos);
						pos++;
						separator2Length++;
					}
				}
				
				// collect the pronunciation
				int pronStart = pos;
				int pronLength = 0;
				while (pos < docLength && document.getChar(pos) != '\r' && document.getChar(pos) != '\n') {
					pos++;
					pronLength++;
				}
				currentPron = document.get(pronStart, pronLength).trim();

				if (langAP) {
					viewer.setSelectedRange(wordStart, wordLength + separator1Length + posLength + separator2Length 
											   + currentPron.length());
					viewer.revealRange(wordStart, wordLength + separator1Length + posLength + separator2Length 
											   + currentPron.length());
				} else {
					viewer.setSelectedRange(wordStart, wordLength + separator1Length + posLength + currentPron.length());
					viewer.revealRange(wordStart, wordLength + separator1Length + posLength + currentPron.length());
				}
			}
		} catch (BadLocationException e) {
			Log.log(ECIEditor.class, "BadLocationException is caught");
		} catch (StringIndexOutOfBoundsException e) {
			// Format is bad, so give user a chance to fix it
			Log.log(ECIEditor.class, "StringIndexOutOfBoundsException");
		}

		// Strip delimiters and set the phonologyType
		finalPron = currentPron;
		if (writer.hasDelimiters(currentPron)) {
			finalPron = writer.removeDelimiters(currentPron);
			phonologyType = 32;
		} else if (currentPron.length() > 0
			&& currentPron.indexOf("'") == -1
			&& currentPron.indexOf("[") == -1
			&& currentPron.indexOf("]") == -1) {
			phonologyType = 8;
		} else if (currentPron.length() > 0) {
			// Throw error that pron wasn't valid SPR or SAMPA
			final Shell shell = getSite().getShell();
			final String title =
				ECIManagerPlugin.getResourceString(
					"ECIEditor.dialogTitle");
			MessageBox mb = new MessageBox(shell, SWT.OK);
			mb.setText(title);
			mb.setMessage(
				ECIManagerPlugin.getResourceString(
					"ECIEditor.invalidCurrentPronSPR"));
			mb.open();
			return;
		}

		// Set part of speech
		int partOfSpeech = 0;
		if (EngineInterface.isLocaleJapanese(locale)) {
			partOfSpeech = 1;
		} else if (EngineInterface.isLocaleChinese(locale)) {
			partOfSpeech = 4;
		}
		if (currentPos.equals("koyuumeishi")) {
			partOfSpeech = 2;
		} else if (currentPos.equals("sahenmeishi")) {
			partOfSpeech = 3;
		}

		Lexicon enteredLexicon = null;
		if (currentPron.length() == 0) {
			enteredLexicon = new Lexicon(currentWord);
		} else {
			enteredLexicon =
				new Lexicon(
					currentWord,
					finalPron,
					phonologyType,
					partOfSpeech);
		}

		try{
			lexiconManager.playPronunciation(project, enteredLexicon);
		}catch(EngineNotFoundException e1){
			MessageBox mb =
				new MessageBox(
					getSite().getShell(),
					SWT.OK);
			mb.setText(
				ECIManagerPlugin.getResourceString(
					"ECIEditor.dialogTitle"));
			mb.setMessage(e1.getMessage());
			mb.open();
		}catch(Exception e2){
			// other playback failures are logged
			Log.log(this, e2.getMessage());
		}

		//Reset variable and get ready for another Mtl/Ltm operation
		currentWord = null;
		currentPron = "";
		currentPos = "";
		currentLine = -1;
	}
	
	/**
	 * Insertion sort of the trimmed lines by String.compareTo, which is case-sensitive. Blank
	 * lines are dropped and every kept line ends with '\n'. A document of one line is left
	 * untouched, and a BadLocationException leaves the document unchanged.
	 */
	public void processSortAction(ITextViewer textViewer) {
		viewer = textViewer;
		document = viewer.getDocument();
		int numLines = document.getNumberOfLines();
		ArrayList lines = new ArrayList();

		if (numLines > 1) {
			try {
				// Get the first item from the textbox
				int offset = document.getLineOffset(0);
				int length = document.getLineLength(0);
				String text = document.get(offset, length);
				String temp = text.trim();
				String last = temp;
				lines.add(temp);
				for (int i = 1; i < numLines; i++) {
					// Get the next item from the textbox
					offset = document.getLineOffset(i);
					length = document.getLineLength(i);
					text = document.get(offset, length);
					temp = text.trim();

					// A line not less than the last appended one goes at the end, and `last` then
					// tracks the new end.
					if (temp.compareTo(last) < 0) {
						// For the first few lines the insert point is found by a linear scan, then
						// by a binary search over the sorted prefix.
						if (i < 4) {
							// Just use linear search
							boolean replaced = false;

							for (int k = 0; k < i; k++) {
								if (temp.compareTo((String) lines.get(k)) <= 0) {
									lines.add(k, temp);
									replaced = true;
									break;
								}
							}

							if (replaced == false) {
								lines.add(temp);
								last = temp;
							}

						} else {
							// Use binary search to find the best place to add item
							int start = 0;
							int end = i - 1;
							int current_pos = (end - start +1)/2;
							boolean done = false;

							while (!done) {
								// Once the range is under two elements, the line is placed before
								// or after lines[start].
								if (end - start < 2) {
									if (temp.compareTo((String) lines.get(start)) <= 0) {
										lines.add(start, temp);
									} else {
										lines.add(start + 1, temp);
									}
									done = true;
								} else {
									int s =
										temp.compareTo(
											(String) lines.get(
												current_pos));
									if (s == 0) {
										lines.add(current_pos, temp);
										done = true;
									} else {
										if (s < 0) {
											end = current_pos;
											current_pos = (start + end) / 2;

										} else {
											start = current_pos + 1;
											current_pos = (start + end) / 2;
										}
									}
								}

							}
						}

					} else {
						lines.add(temp);
						last = temp;
					}
				}

				// Save the sorted data to the textbox
				String text_data = "";
				// lines holds exactly numLines entries, one per document line.
				for (int i = 0; i < numLines; i++) {
					temp = (String) lines.get(i);
					if (temp.length() > 0) {
						text_data += temp + '\n';
					}
				}

				// The whole document is replaced in a single set call.
				document.set(text_data);

			} catch (BadLocationException e) {
			}
		}
	}
}
