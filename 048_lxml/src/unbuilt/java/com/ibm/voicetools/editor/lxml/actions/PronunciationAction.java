package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.sse.editor.StructuredTextEditor;
import com.ibm.sse.editor.StructuredTextViewer;
import com.ibm.sse.editor.internal.contentassist.ContentAssistUtils;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.sse.model.xml.document.XMLNode;
import com.ibm.sse.model.xml.internal.document.DocumentImpl;
import com.ibm.sse.model.xml.internal.document.ElementImpl;
import com.ibm.voicetools.editor.lxml.StructuredTextEditorLXML;
import com.ibm.voicetools.editor.vxml.unknownwords.UnknownWordsContent;
import com.ibm.voicetools.editor.vxml.unknownwords.UnknownWordsPageProvider;
import com.ibm.voicetools.editor.vxml.unknownwords.VoiceEditorUnknownWordsPage;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ResourceAction;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Base class for the pronunciation actions of the editor.<br>
 * Depending on the operation code it verifies, creates or plays pronunciations,
 * or generates a pronunciation pool.<br><br>
 * "verifyPronunciation" collects the words of the document and passes the ones
 * unknown to the engine to the unknown words page.<br><br>
 * "buildUnknownWordList" collects the words in the text children of all elements
 * with a given tag name.
 */
public class PronunciationAction extends ResourceAction {
	// Operation codes.
	public static final int NOOP = 0;
	public static final int VERIFY_PRONUNCIATION = 1;
	public static final int CREATE_PRONUNCIATION = 2;
	public static final int VERIFY_PRONUNCIATION_USER_ACTION = 3;
	// The system requested the verify rather than the user.
	public static final int VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION = 4;
	// This is set when the user clicks "Play Pronunciation".
	public static final int PLAY_PRONUNCIATION = 5;
	public static final int GENERATE_POOL_PRONUNCIATION = 6;	
	// NOTE: be sure to also modify the pronunciationAction() routine when you add a new operation code!
	


	protected int opCode = NOOP;
	protected StructuredTextEditor textEditor;
	protected StructuredTextViewer textViewer;
	private boolean automatedAction = false;
	// should verify pronunciation be called after create
	public static boolean doVerifyAfterCreate = false;

	protected boolean notRunOnce = true;
	
	
	// Special grammar symbol delimiters.
	private static final String GRAMMAR_SPECIAL_DELIMETERS = "[]()|*+\";";
	// All of the grammar delimiters.
	private static final String GRAMMAR_DELIMETERS = " \t\n\r\f" + GRAMMAR_SPECIAL_DELIMETERS;
	private static final String THE_EMPTY_STRING = "";
	
	public PronunciationAction(ResourceBundle bundle, String prefix, ITextEditor editor, int oppCode) {
		super(bundle, prefix);
		this.setEditor(editor);
		this.opCode = oppCode;
		// The wrapper methods below use pronunciationManager directly, so it must be created here
		// before any of them run.
		setPronunciationManager();
	}

	
	/**
	 * Add all of the known words (IBM Lexicon words) to an Engine instance.
	 */
	public ArrayList addKnownWordsToEngine() {
		ArrayList validWords = null;
		// Get the Document root node.
		DocumentImpl xmlModelRoot = ((DocumentImpl) ((XMLModel) this.getModel()).getDocument());		// Get all of the known words (words already in the Lexicon).
		// Reset first, so the vocabulary holds only this document's lexicon words.
		pronunciationResetVocabulary();
		validWords = buildIBMLexiconWordList(xmlModelRoot);
		// Null from buildIBMLexiconWordList is returned as is, and nothing is added to the
		// vocabulary.
		if ((validWords != null) && (!validWords.isEmpty())) {
			for (int i = 0; i < validWords.size(); i++) {
				pronunciationAddWordToVocabulary(((String)(validWords.get(i))));
			}
			
			return (validWords);
		}
		else {
			return (validWords);
		}
	}
	
	/** Searches the text children of all elements with the given tag name for words.
	 * Each new word is added once to the word list; every text node it occurs in is
	 * recorded in the map under that word.
	 */
	public void buildUnknownWordList(DocumentImpl root, ArrayList unknownWords, HashMap unknownWordNodes, String tagName) {
		// Get the ordered list of elements from the model's accessor.
		NodeList elements = root.getElementsByTagName(tagName);
		// Iterate through all of the elements.
		if (elements != null) {
			for (int i = 0; i < elements.getLength(); i++) {
				// Get the next Element.
				Node thisNode = (Node)(elements.item(i));
				// Only direct text children are searched; text inside nested elements belongs to
				// those elements' own entries.
				NodeList children = thisNode.getChildNodes();
				if (children != null) {
					for (int j = 0; j < children.getLength(); j++) {
						// Get the node and text data.
						Node child = (children.item(j));
						if (child.getNodeType() == Node.TEXT_NODE) {
							// Get the Text node.
							Text textNode = (Text)child;
							// Explode string by tokenizing using default delimiters,
							// and cropping all grammar tokens.
							ArrayList tokens = removeGrammarTokens(textNode.getData());
							// If valid words found...
							if ((tokens != null) && (!tokens.isEmpty())) {
								// Add all words to the list if they are not already added	
								for (int k = 0; k < tokens.size(); k++) {
									String key = (String) tokens.get(k);
									// The list keeps the first-seen order with no duplicates. The
									// map's Vector gets the node again for every repeat, so "yes
									// yes" in one node stores that node twice. Keys are compared
									// case-sensitively.
									Vector nodes = (Vector) unknownWordNodes.get(key);
									if (nodes == null) {
										Vector v = new Vector();
										v.add(textNode);
										unknownWordNodes.put(key, v);
										unknownWords.add(key);
									} else {
										nodes.add(textNode);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gets the rendered pronunciation for a single word defined by a cursor selection.<br>
	 * 
	 * This assumes that the Lexicon object is properly initialized with the word to generate
	 * the pronunication for.
	 * @param lexicon This has the word to generate the pronunciation for.
	 */
	public void callComposePronunciation(Lexicon lexicon) {
		setLexiconListener();
		Lexicon lexiconResult = null;
		IProject eclipseProject = ((IFileEditorInput) textEditor.getEditorInput()).getFile().getProject();
		lexiconResult = pronunciationComposePronunciation(eclipseProject, lexicon);
		if (lexiconResult != null) {
			// doVerifyAfterCreate is static, so the flag is shared by all instances. It is cleared
			// at the end so one create does not trigger a verify for another.
			setDoVerifyAfterCreate(true);
		}
		if (doVerifyAfterCreate) {
			// Verify pronunciations in document.
			verifyPronunciation(false);
		}
		setDoVerifyAfterCreate(false);
	}

	/**
	 * Plays the rendered pronunciation for a single word defined by a cursor selection.<br>
	 * 
	 * This assumes that the Lexicon object is properly initialized with the word to generate
	 * the pronunication for.
	 * @param lexicon This has the word to speak the pronunciation for.
	 */
	public void callPlayPronunciation(Lexicon lexicon) {
		setLexiconListener();
		IProject eclipseProject;
		// An empty spelled word, as given by a caret-only selection or a blank node, shows the
		// no-selection error before any project lookup.
		if (lexicon.getSpelledWord().compareTo("") == 0) {
			editorUniqueDisplayErrorNoSelection();
			return;
		}
		try {
			IEditorInput input = textEditor.getEditorInput();
			if (input instanceof IFileEditorInput) {
				eclipseProject = ((IFileEditorInput) input).getFile().getProject();
				if (eclipseProject != null) {
					pronunciationPlayPronunciation(eclipseProject, lexicon);
				}
			} else {
				pronunciationPlayPronunciation(lexicon);
			}
		} catch (EngineNotFoundException enfe) {
			editorUniqueDisplayPlayTitleException(enfe);
			Log.log(this, enfe);
		}
	}			

	
	/**
	 * Clears all of the known words of the Engine instance.
	 */
	public void clearKnownWordsToEngine() {

		// Get rid of all of the known words (words already in the Lexicon).
		pronunciationResetVocabulary();

	}
	
	/**
	 * Returns a composed Lexicon object using a valid body text node and the current selection.
	 */
	public Lexicon composeBodyTextPronunciation(XMLNode textNode, DocumentImpl xmlModelRoot, int length, int selectionStart, int selectionEnd) {
		Lexicon lexicon = null;
		String currentNodeSource = new String(textNode.getSource());
		// A whitespace-only node returns an empty Lexicon rather than null, so callers still go on
		// to compose or play with an empty word.
		if (currentNodeSource.trim().length() == 0) {
			lexicon = new Lexicon("");
			return (lexicon);
		}
		// If the selection ends past the current node,
		// no (valid) word selected.
		if (currentNodeSource.length() < selectionEnd - textNode.getStartOffset()) {
			// Only one word valid at a time.
			editorUniqueDisplayErrorMultipleSelection();
			// Null here means an error was already shown, and callers skip the compose or play
			// call.
			return (lexicon);
		}
		else {
			int currentNodeStartOffset = textNode.getStartOffset();
			// Get just the word selected.
			String selectedSpelledWord = currentNodeSource.substring( 
					(selectionStart - currentNodeStartOffset), (selectionEnd - currentNodeStartOffset) );
			selectedSpelledWord = selectedSpelledWord.trim();
			// Check for spaces.
			selectedSpelledWord.indexOf(" ");
			// Check for all other delimeters (tabs, carriage returns, etc.)
			char[] delimChecker = (GRAMMAR_DELIMETERS.toCharArray());
			// Strip off special symbols.
			String strippedSpelledWord = trimBeggingGrammarDelimeters(selectedSpelledWord);
			
			boolean hasInvalidCharacter = false;
			// Runs on the stripped word, so only characters that stay inside it count. Any inner
			// whitespace left after trimming means more than one word.
			for (int i = 0; (i < delimChecker.length) && (!hasInvalidCharacter); i++) {
				char currentChar = delimChecker[i];
				int validChecker = strippedSpelledWord.indexOf(currentChar);
				if (validChecker != -1) {
					hasInvalidCharacter = true;
					break;
				}
			}
			// Verify that there are no "{" or "}"
			int invalidChecker = selectedSpelledWord.indexOf('{');
			if (invalidChecker != -1) {
				hasInvalidCharacter = true;
			}
			invalidChecker =selectedSpelledWord.indexOf('}');
			if (invalidChecker != -1) {
				hasInvalidCharacter = true;
			}
			if (hasInvalidCharacter) {
				// Only one word valid at a time.
				editorUniqueDisplayErrorMultipleSelection();
				return (lexicon);
			}
					
			// Get existing selected word, if it exists in the IBM Lexicon, if any.
			Lexicon IbmLexicon = findLastIBMLexiconWord(strippedSpelledWord, xmlModelRoot);
			lexicon = IbmLexicon;
		}
		return (lexicon);		
	}
	
	/** Composes a pronunciation for the selected word, selecting the word under
	 * the caret first if nothing is selected.
	 * Defers to the Lexicon Manager and this class' verifyPronunciation method for all the heavy lifting.
	 */
	public void createPronunciation() {
		Point selectedRange = textViewer.getSelectedRange();
		int selectionStart = selectedRange.x;
		int selectionLength = selectedRange.y;
		Lexicon lexicon = null;
		setDoVerifyAfterCreate(false);
		// An empty selection is widened to the word under the caret. If it is still empty, the
		// caret-only branch composes an empty word.
		if (selectionLength == 0) {
			DefaultTextDoubleClickStrategy strategy = new DefaultTextDoubleClickStrategy();
			strategy.doubleClicked(textViewer);
			selectedRange = textViewer.getSelectedRange();
			selectionStart = selectedRange.x;
			selectionLength = selectedRange.y;
		}
		int selectionEnd = selectionStart + selectionLength;
		// Get the Document root node.
		DocumentImpl xmlModelRoot = ((DocumentImpl) ((XMLModel) this.getModel()).getDocument());
		if (selectionLength > 0) {
			// The node at the selection start decides how the whole selection is handled.
			XMLNode currentNode = (XMLNode) ContentAssistUtils.getNodeAt(textViewer, selectionStart);
			if (currentNode.getNodeType() == Node.TEXT_NODE) {
				String displayError = "";
				lexicon = composeBodyTextPronunciation(currentNode, xmlModelRoot, 
						selectionLength, selectionStart, selectionEnd);
				if (lexicon != null) {
					// Note that if the user selected multiple words, the
					// system pops up an error dialog and
					// returns null.
					callComposePronunciation(lexicon);
				}
			}
			else {
				// Element nodes go to the special-case hook, and false from it shows the
				// invalid-tag error. Other non-text nodes compose an empty word.
				if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
					boolean addNodeToContent = composeSpecialCaseWordNode(currentNode);
					if (!addNodeToContent) {
						editorUnqiueDisplayErrorInvalidTag();
						return;
					}
				} else {
					lexicon = new Lexicon("");
					callComposePronunciation(lexicon);
				}
			}
		}
		else {
			// The client has selected the caret only (no word selected)
			lexicon = new Lexicon("");
			callComposePronunciation(lexicon);
		}
	}
	
	
	/**
	 * Generates a pronunciation pool for this file from the words collected
	 * by editorUniqueBuildUnknownWordLists.
	 */
	public void generatePoolPronunciation() {
		// Get the Document root node.
		DocumentImpl xmlModelRoot = ((DocumentImpl) ((XMLModel) this.getModel()).getDocument());
		ArrayList wordList = new ArrayList();
		HashMap unknownWordNodes = new HashMap();
		// Generate the pronunciations for the unknown words.			
		editorUniqueBuildUnknownWordLists(xmlModelRoot, wordList, unknownWordNodes);

		// Check to make sure we have some words to pass to the lexical code!	
		if (!wordList.isEmpty()) {						
			IProject eclipseProject = ((IFileEditorInput) textEditor.getEditorInput()).getFile().getProject();
			// Generate pool for the words.
			int result = pronunciationGeneratePool(eclipseProject, wordList);
			// Zero from generatePool means success; any other value is reported as unsuccessful.
			if (result ==0) {
				editorUniqueDisplayGenerateSucess();
			}
			else {
				editorUniqueDisplayGenerateUnSucess();
			}
		}
		else {
			// There are no words.
			editorUniqueDisplayGenerateNoWords();
	     }
	}	
	
	private int getElementOffset(ElementImpl element) {
		// Offset just past the start tag: the start offset plus the length of the first structured
		// region. Example: "<item>" at 40 gives 46.
		return element.getStartOffset() + ((XMLNode) element).getFirstStructuredDocumentRegion().getText().length();
	}
		

	private IStructuredModel getModel() {
		return textEditor.getModel();
	}

	/**
	 * @return true if this is the second or later time the method has been run.
	 */
	public boolean hasRunOnce() {
		// Every call flips the flag, so only the first call ever returns false. Do not call it
		// just to read the state.
		if (notRunOnce) {
			notRunOnce = false;
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Inserts a string into the structured document at the given location.
	 */
	private void insertStringIntoFlatModel(String aString, int location) {
		// The begin/end pair brings the replace into the model's recording, so it is recorded as
		// one change.
		getModel().beginRecording(this);
		getModel().getStructuredDocument().replaceText(this, location, 0, aString);
		getModel().endRecording(this);
	}
	
	/**
	 * Create pronunciation is only allowed when the caret is in a text node.
	 * @return true if it's legal to call create pronunciation on the given editor.
	 */
	public static boolean isCreatePronunciationAllowed(StructuredTextEditorLXML editor) {
		boolean playAllowed = true;
		StructuredTextViewer textViewer = editor.getTextViewer();
		Point selectedRange = textViewer.getSelectedRange();
		int clickStart = selectedRange.x;
		// No node at the caret means create is not allowed.
		XMLNode currentNode = (XMLNode) ContentAssistUtils.getNodeAt(textViewer, clickStart);
		if (currentNode == null)
			return false;
		if (currentNode.getNodeType() == Node.TEXT_NODE) {
			playAllowed = true;
		}
		else {
			playAllowed = false;
		}
		return playAllowed;
	}
	
	
	/**
	 * Plays the rendered pronunciation for a single word defined by a cursor selection.
	 */
	public void playPronunciation() {
		Point selectedRange = textViewer.getSelectedRange();
		int selectionStart = selectedRange.x;
		int selectionLength = selectedRange.y;
		Lexicon lexicon = null;
		setDoVerifyAfterCreate(false);
		if (selectionLength == 0) {
			DefaultTextDoubleClickStrategy strategy = new DefaultTextDoubleClickStrategy();
			strategy.doubleClicked(textViewer);
			selectedRange = textViewer.getSelectedRange();
			selectionStart = selectedRange.x;
			selectionLength = selectedRange.y;
		}
		int selectionEnd = selectionStart + selectionLength;
		// Get the Document root node.
		DocumentImpl xmlModelRoot = ((DocumentImpl) ((XMLModel) this.getModel()).getDocument());
		if (selectionLength > 0) {
			XMLNode currentNode = (XMLNode) ContentAssistUtils.getNodeAt(textViewer, selectionStart);
			if (currentNode.getNodeType() == Node.TEXT_NODE) {
				String displayError = "";
				lexicon = composeBodyTextPronunciation(currentNode, xmlModelRoot, 
						selectionLength, selectionStart, selectionEnd);
				if (lexicon != null) {
					// Note that if the user selected multiple words, the
					// system pops up an error dialog and
					// returns null.
					callPlayPronunciation(lexicon);
				}
			}
			else if (currentNode.getNodeType() == Node.DOCUMENT_TYPE_NODE ||
					currentNode.getNodeType() == Node.ELEMENT_NODE ||
					currentNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE){
				boolean addNodeToContent = playSpecialCaseWordNode(currentNode);
				if (!addNodeToContent) {
					editorUnqiueDisplayErrorInvalidTag();
					return;
				}
			}			
		}
		else {
			// The client has selected the caret only (no word selected)
			lexicon = new Lexicon("");
			callPlayPronunciation(lexicon);
		}
		
	}
	
	/**
	 * Gets the active editor, if it is a StructuredTextEditorLXML, and its
	 * text viewer, then performs the operation given by the operation code:<br>
	 * VERIFY_PRONUNCIATION and VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION -- verify without the user flag.<br>
	 * VERIFY_PRONUNCIATION_USER_ACTION -- verify with the user flag.<br>
	 * CREATE_PRONUNCIATION -- create the pronunciation of the selected word.<br>
	 * PLAY_PRONUNCIATION -- play the pronunciation of the selected word.<br>
	 * GENERATE_POOL_PRONUNCIATION -- generate the pronunciation pool.
	 */
	public void pronunciationAction() {
		// The fields are rebound from the active part on every run. If it is not a
		// StructuredTextEditorLXML, the previously bound editor stays in use.
		IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (activePart instanceof IEditorPart) {
			IEditorPart editorPart = (IEditorPart) activePart;
			// Check for StructuredTextEditorLXML editor, other wise ignore.
			if (editorPart instanceof StructuredTextEditorLXML) {
				textEditor = (StructuredTextEditorLXML)editorPart;
				if (textEditor != null) {
					textViewer = textEditor.getTextViewer();
				}
			}
		}
		if (opCode == VERIFY_PRONUNCIATION) {
			verifyPronunciation(false);
			return;
		}
		if (opCode == VERIFY_PRONUNCIATION_USER_ACTION) {
			verifyPronunciation(true);
			return;

		}
		
		if (opCode == VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION) {
			verifyPronunciation(false);
			return;
		}
		if (opCode == CREATE_PRONUNCIATION) {
			createPronunciation();
			return;
		}
		if (opCode == PLAY_PRONUNCIATION) {
			playPronunciation();
			return;
		}
		if (opCode == GENERATE_POOL_PRONUNCIATION) {
			generatePoolPronunciation();
			return;
		}
	}

	
	/** 
	 * Removes all grammar symbols from the given string and returns a
	 * list whose elements are the remaining tokens. Tokens starting with "{" are skipped.
	 */
	public ArrayList removeGrammarTokens(String aString) {
		// Returns null, never an empty list, for null input, input with no tokens, or input where
		// every token was dropped, so callers must test both null and empty.
		ArrayList filteredTokens = new ArrayList();
		if (aString == null) {
			return (null);
		}
		StringTokenizer strings = new StringTokenizer(aString,
				GRAMMAR_DELIMETERS);
		if (!strings.hasMoreElements())
			return (null);
		String currentToken = strings.nextToken();
		// This handles the case of the JSGF/ABNF grammar header tokens in the file.
		if ((currentToken.startsWith("#JSGF") && strings.hasMoreElements())
				|| (currentToken.startsWith("#ABNF") && strings.hasMoreElements())) {
			currentToken = strings.nextToken();
			// Look for the grammar separator "="
			while (true) {
				if (!strings.hasMoreElements()) {
					break;
				}
				currentToken = strings.nextToken();
				if (currentToken.startsWith("<") && (currentToken.endsWith(">")) && (strings.hasMoreElements()))
					currentToken = strings.nextToken();
				if ((currentToken.equals("=")) && (strings.hasMoreElements())) {
					currentToken = strings.nextToken();
					break;
				}
			}
		}
		
		boolean associationDone = false;
		// The token already held in currentToken is always taken once, even when the tokenizer is
		// exhausted, so the first pass consumes the token left by the header skip. Example: "#JSGF
		// V1.0; grammar g; public <city> = Boston | {x} New York;" skips up to "=" and returns
		// [Boston, New, York]. Without a header, "<city>" and "=" themselves are kept.
		while (strings.hasMoreElements() || (!associationDone)) {
			if (associationDone) {
				// Get the next string.
				currentToken = strings.nextToken();
			} else {
				associationDone = true;
			}
			// Skip semantic tokens.
			if (currentToken.startsWith("{")) {
				continue;
			}
			// Construct the cropped string array.
			filteredTokens.add(currentToken);
		}
		if (filteredTokens.isEmpty()) {
			return (null);
		}
		return (filteredTokens);
	}

	/**
	 * Runs pronunciationAction while showing the busy indicator.
	 */
	public void run() {
		// Uses textViewer before pronunciationAction rebinds it, so the action relies on setEditor
		// having been given a StructuredTextEditorLXML.
		Display display = textViewer.getControl().getDisplay();
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				pronunciationAction();
			};
		});
	}
	
	public void setEditor(ITextEditor targetEditor) {
		// Any other editor type leaves textEditor and textViewer unchanged.
		if (targetEditor instanceof StructuredTextEditorLXML) {
			textEditor = (StructuredTextEditorLXML)targetEditor;
			if (textEditor != null) {
				textViewer = textEditor.getTextViewer();
			}			
		}
	}
	
	private String trimBeggingGrammarDelimeters(String aString) {
		String returnedString = aString;
		char[] delimChecker = (GRAMMAR_SPECIAL_DELIMETERS.toCharArray());
		// Strip off special symbols.
		char[] charArray = returnedString.toCharArray();
		for (int i = 0; i < delimChecker.length; i++) {
			char currentChar = delimChecker[i];
			for (int j = 0; j < charArray.length; j++) {
				 if (charArray[j] == currentChar) {
						charArray[j] = ' ';
				 }
			}
		}
		returnedString = new String(charArray);
		returnedString = returnedString.trim();
		return (returnedString);
	}

	/** Finds all words in the document and passes the ones whose pronunciations are
	 * unknown to the engine to the unknown words page.
	 * @param broadcastDialog passed on to the unknown words page; also decides whether
	 * an engine error is reported.<br>
	 */
	public void verifyPronunciation(boolean broadcastDialog) {
		
		XMLModel xmlModel = (XMLModel) getModel();
		// Get the Document root node.
		DocumentImpl xmlModelRoot = ((DocumentImpl) ((XMLModel) this.getModel()).getDocument());
		// Get all of the known words (words already in the
		// Lexicon. They must be added to the engine before checking vocabulary.

		pronunciationResetVocabulary();
		this.addKnownWordsToEngine();

		// Each exit after beginRecording must reach endRecording. The early return below closes it
		// itself.
		getModel().beginRecording(this);
		// Rebuild the unknown word list.
		ArrayList unknownWords = new ArrayList();
		HashMap unknownWordNodes = new HashMap();
	
		editorUniqueBuildUnknownWordLists(xmlModelRoot, unknownWords, unknownWordNodes);
		ArrayList returnedWordList = null;
		Object BundleForTheWin = null;
		VoiceEditorUnknownWordsPage unknownWordScreen = (VoiceEditorUnknownWordsPage) ((UnknownWordsPageProvider) textEditor)
				.getUnknownWordsPage();
		// Checked before the engine call, so no vocabulary check runs when there is no page to
		// receive the result.
		if (unknownWordScreen == null) {
			editorUniqueDisplayUnknownWordViewNotInitialized();
			getModel().endRecording(this);
			return;
		}
		
		// Check to make sure we have some words to pass to the lexical code!
		if (!unknownWords.isEmpty()) {
			try {
				IProject eclipseProject = ((IFileEditorInput) textEditor.getEditorInput()).getFile().getProject();
				
				returnedWordList = pronunciationCheckVocabulary(eclipseProject, unknownWords);
				// Broadcast the unknown word list.
				if (returnedWordList != null) {
					if (!returnedWordList.isEmpty()) {
						ArrayList unknownXMLNodes = new ArrayList();
						ArrayList unknownWordsToBroadcast = new ArrayList();
						// Locate all of the word instances in the document.
						for (int i = 0; i < returnedWordList.size(); i++) {
							String currentKey = (String) returnedWordList.get(i);
							Vector aVector = (Vector) unknownWordNodes.get(currentKey);
							if (aVector != null) {
								for (int j = 0; j < aVector.size(); j++) {
									XMLNode aXMLNode = (XMLNode) aVector.get(j);
									unknownXMLNodes.add(aXMLNode);
									unknownWordsToBroadcast.add(currentKey);
								}
							}
						}
						UnknownWordsContent umc = new UnknownWordsContent((XMLModel) xmlModel,
								unknownWordsToBroadcast, unknownXMLNodes);
						unknownWordScreen.setContentModel(umc, broadcastDialog);
					} else {
						// All words are known, set the unknown word page model to empty.
						UnknownWordsContent umc = new UnknownWordsContent(
								(XMLModel) xmlModel, new ArrayList(), new ArrayList());
						unknownWordScreen.setContentModel(umc, broadcastDialog);
					}
				}
			} catch (EngineNotFoundException enfe) {
				// The engine is gone. Warn the user unless disabled by preference.
				// Do not add words to the unknown word view.
				boolean displayUnknownWordErrorMessages = true;
				// Get the Eclipse plugin.				
					Object plugin =  editorUniquePluginGetDefault();
					if (plugin != null) {
						IPreferenceStore store =  editorUniqueGetPreferenceStore();					
						if (store != null) {
				   			displayUnknownWordErrorMessages = store.getBoolean("CONFIRM_UNKNOWN");							
						}						
					}
				// With broadcastDialog set, the error is shown when the preference allows it.
				// Otherwise it is shown unless the verify came from the system. A missing plugin
				// or store leaves the preference at true.
				if (broadcastDialog && displayUnknownWordErrorMessages) {
					// Warn the user.
					editorUniqueDisplayTitleException(enfe);
				}
				else {
					// Don't report when the system requested the verify.
					if (this.opCode != VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION) {
						if (displayUnknownWordErrorMessages) {
							editorUniqueDisplayTitleException(enfe);
						}
					}
				}
			}
		}
		else {
			// No words, set the unknown word page model to empty.
			UnknownWordsContent umc = new UnknownWordsContent((XMLModel) xmlModel, new ArrayList(),
					new ArrayList());
			unknownWordScreen.setContentModel(umc, broadcastDialog);
		}
		// Clear the known words again.
		clearKnownWordsToEngine();
		getModel().endRecording(this);		
	}

	/**
	 * Subclass unique code invoked on IBM Lexicon initialization.
	 * This code should obtain any listeners and set them into the Lexicon instance.
	 */
	public void setLexiconListener() {
	}

	/**
	 * Plays the rendered pronunciation for a single word defined as a special case of the EU word concept.<br>
	 * Examples of special case words are:<br>
	 * URI attributes &lt;audio src='foo'&gt;&lt;/audio&gt;.
	 * 
	 * This assumes that the Lexicon object is properly initialized with the word to generate
	 * the pronunication for.
	 */
	public boolean playSpecialCaseWordNode(XMLNode aNode) {
		return(true);
	}

	/**
	 * Composes the rendered pronunciation for a single word defined as a special case of the EU word concept.<br>
	 * Examples of special case words are:<br>
	 * URI attributes &lt;audio src='foo'&gt;&lt;/audio&gt;.
	 * 
	 * This assumes that the Lexicon object is properly initialized with the word to compose
	 * the pronunication for.
	 */
	public boolean composeSpecialCaseWordNode(XMLNode aNode) {
		return(true);
	}

	
	/**
	 * Composes the spelling and pronunciation value of text nodes in the document.
	 * @param xmlNode the node to retrieve the spelling and pronunciation for.
	 * @return the Lexicon that contains the spelling and pronunciation.
	 */
	public Lexicon composeSpellingAndPronunciation(XMLNode xmlNode) {
		return (null);
	}

	/**
	 * Builds the list of words that have IBMLexicon entries.
	 */
	public ArrayList buildIBMLexiconWordList(DocumentImpl xmlModelRoot) {
		// With this base version nothing is known, so verify sends every collected word to the
		// engine.
		return(null);
	}

	/**
	 * Returns the Lexicon for the selected word.
	 * @param selectedSpelledWord the word to construct the Lexicon for.
	 * @param xmlModelRoot the document to work against.
	 */
	public Lexicon findLastIBMLexiconWord(String selectedSpelledWord, DocumentImpl xmlModelRoot) {
		// The base version wraps the word without a lookup.
		Lexicon lexicon = new Lexicon(selectedSpelledWord);
		return (lexicon);
	}

	/**
	 * The mechanism for building the lists of unknown word nodes and
	 * words varies between projects - this method should be replaced by sub-classes.
	 */
	public void editorUniqueBuildUnknownWordLists(DocumentImpl xmlModelRoot, ArrayList unknownWords, HashMap unknownWordNodes) {
		
	}
	

	/**
	 * Static state: setting it here affects every PronunciationAction.
	 */
	public void setDoVerifyAfterCreate(boolean flag) {
		doVerifyAfterCreate = flag;
	}



	/**
	 * @return the preference store to read the error message setting from.
	 */
	 protected IPreferenceStore editorUniqueGetPreferenceStore() {
		 return null;
	 }

	
	/**
	 *  The Lexicon.plugin abstraction.
	 * @return the form of the Lexicon.plugin.
	 */
	protected Object editorUniquePluginGetDefault() {
		return null;
	}

	protected String editorUniqueGetPlayTitle() {
		return ("VoiceXMLPronunciationErrorPlayTitle");
	}
	
	protected String editorUniqueGetGenerateTitle() {
		return ("VoiceXMLPronunciationGenerateTitle");		
	}
	
	protected String editorUniqueGetTitle() {
		return ("VoiceXMLPronunciationErrorTitle");	
	}
	
	/**
	 * An EU-only dialog routine used in play pronunciation.
	 */
	protected void editorUniqueDisplayErrorNoSelection() {
		return;
	}

	/**
	 *  Play was unsuccessful.
	 */
	protected void editorUniqueDisplayPlayTitleException(Exception e) {
	}

	
	/**
	 * Common error display.
	 */
	protected void editorUniqueDisplayTitleException(Exception e) {
	}

	protected void editorUniqueDisplayErrorMultipleSelection() {
	}

	protected void editorUniqueDisplayErrorRootTagMissing() {
	}

	protected void editorUniqueDisplayWordAlreadyExists() {
	}

	protected void editorUnqiueDisplayErrorInvalidTag() {
	}

	protected void editorUniqueDisplayGenerateSucess() {
	}

	protected void editorUniqueDisplayGenerateUnSucess() {
	}

	protected void editorUniqueDisplayGenerateNoWords() {
	}

	protected void editorUniqueDisplayUnknownWordViewNotInitialized() {
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Start of local Lexicon wrapper methods
	//////////////////////////////////////////////////////////////////////////////////////

	protected LexiconManager pronunciationManager = null;

	protected void setPronunciationManager() {
		if (pronunciationManager == null) {
			pronunciationManager = new LexiconManager();
		}
	}
	
	protected LexiconManager getPronunciationManager() {
		if (pronunciationManager == null) {
			setPronunciationManager();
		}
		return pronunciationManager;
	}
	
	protected void pronunciationResetVocabulary() {
		pronunciationManager.resetVocabulary();
	}
	
	protected void pronunciationAddWordToVocabulary(String word) {
		pronunciationManager.addWordToVocabulary(word);
	}
	
	protected Lexicon pronunciationComposePronunciation(IProject eclipseProject, Lexicon lexicon) {
		return pronunciationManager.composePronunciation(eclipseProject, lexicon, 0x1000);
	}
	
	protected void pronunciationPlayPronunciation(IProject eclipseProject, Lexicon lexicon) throws EngineNotFoundException {
		pronunciationManager.playPronunciation(eclipseProject,lexicon);
	}
	
	protected void pronunciationPlayPronunciation(Lexicon lexicon) throws EngineNotFoundException {
		pronunciationManager.playPronunciation(lexicon);
	}
	
	protected int pronunciationGeneratePool(IProject eclipseProject, ArrayList wordList) {
		return pronunciationManager.generatePool(eclipseProject, null, wordList);
	}
	
	protected ArrayList pronunciationCheckVocabulary(IProject eclipseProject, ArrayList unknownWords) throws EngineNotFoundException {
		return pronunciationManager.checkVocabulary(eclipseProject, unknownWords);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// End of local Lexicon wrapper methods
	//////////////////////////////////////////////////////////////////////////////////////
	
}
