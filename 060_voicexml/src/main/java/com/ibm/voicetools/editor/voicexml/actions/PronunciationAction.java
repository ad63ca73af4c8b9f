package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.ElementImpl;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.structured.text.impl.FlatNode;
import com.ibm.voicetools.editor.voicexml.editor.VoiceEditorUnknownWordsPage;
import com.ibm.voicetools.editor.voicexml.editor.VoiceXMLTextEditor;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordsContent;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ResourceAction;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * One action class serves every pronunciation operation, chosen by opCode. The editorUnique* and
 * special-case methods are hooks whose base versions do nothing or accept everything.
 */
public class PronunciationAction extends ResourceAction {

	// Pronunciation operation codes 

	public final static int NOOP = 0;
	public final static int VERIFY_PRONUNCIATION = 1;
	public final static int CREATE_PRONUNCIATION = 2;
	public final static int VERIFY_PRONUNCIATION_USER_ACTION = 3; // e.g., user menu selection or dialog return
	public final static int VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION = 4; // e.g., editor make it go now
	public final static int PLAY_PRONUNCIATION = 5;
	public final static int GENERATE_POOL_PRONUNCIATION = 6;

	// Private constants to assist with grammar parsing
	
	private final static String GRAMMAR_SPECIAL_DELIMETERS = "[]()|*+\";";  
	private final static String GRAMMAR_DELIMETERS = " \t\n\r\f" + GRAMMAR_SPECIAL_DELIMETERS;
	private static final String THE_EMPTY_STRING = "";
		
	protected int opCode = NOOP;
	protected StructuredTextEditor textEditor;
	protected StructuredTextViewer textViewer;
	private boolean automatedAction = false;
	/**
	 * Static, so it is shared by every instance of this action.
	 */
	public static boolean doVerifyAfterCreate = false;
	
protected boolean notRunOnce = true;

public PronunciationAction(ResourceBundle bundle, String prefix, ITextEditor editor, int opCode)
{
	super(bundle, prefix);
	setEditor(editor);
	this.opCode = opCode;
        // The pronunciation* helpers use the field directly, so the manager must be created here.
        setPronunciationManager();	
}

/**
 * This resets the vocabulary first. It returns the list from buildIBMLexiconWordList, which is
 * null in this class.
 */
public ArrayList addKnownWordsToEngine() {

	DocumentImpl doc = (DocumentImpl) ((XMLModel) getModel()).getDocument();
	pronunciationResetVocabulary();
	ArrayList wordList = buildIBMLexiconWordList(doc);
	if (wordList != null && !wordList.isEmpty())
	{
		for (int i=0; i < wordList.size(); i++)
		{
			pronunciationAddWordToVocabulary((String) wordList.get(i));
		}
		return wordList;
	}
	return wordList;		
}
/**
 * Fills a word list and a hashmap of document text nodes from an XML document
 * 
 * @param doc document we walking, at least for now just parsing document (not DTD aware)
 * @param wordList list of words found parsing
 * @param nodemap hashmap that maps words to an array of nodes from the document
 * @param xmlTagname is the xml tags that will be hunted for text to parse
 * 
 * @return none arraylist and hashmap are passed in
 */
public void buildUnknownWordList(DocumentImpl doc, ArrayList wordList, HashMap nodeMap, String xmlTagname)
{
	NodeList rootElementList = doc.getElementsByTagName(xmlTagname);
	if (rootElementList != null)
	{
		for (int i=0; i < rootElementList.getLength(); i++)
		{
			// Only direct text children of the matching elements are scanned, not text nested in
			// child elements.
			Node rootNode = rootElementList.item(i);
                        // List of text nodes
			NodeList nodeList = rootNode.getChildNodes(); 
			if (nodeList != null)
			{
				// Walk node list. If found some text node ...
				for (int j=0; j < nodeList.getLength(); j++)
				{
					Node node = nodeList.item(j);
					if (node.getNodeType() == Node.TEXT_NODE)
					{
						Text textNode = (Text) node;
						String string = textNode.getData();
						// returns list of pronunciation words from node remove the grammar parts
						ArrayList tokens = removeGrammarTokens(string); 
						if (tokens != null && ! tokens.isEmpty()) {
							for (int k=0; k < tokens.size(); k++) {
								String word = (String) tokens.get(k);
								// Each word enters wordList once, in first-seen order, while
								// nodeMap collects every text node holding it. A word repeated
								// within one node adds that node once per occurrence.
								Vector mapNodes = (Vector) nodeMap.get(word);
								if (mapNodes == null) {
									Vector newMapNodes = new Vector();
									newMapNodes.add(textNode);
									nodeMap.put(word,newMapNodes);
									wordList.add(word);
								} else {
									mapNodes.add(textNode);
								}
							}
						}
					}
				}
			}
		}
	}
}
public void callComposePronunciation(Lexicon pron)
{
	// This method assumes that the spelling and tag type has been stripped off and 
	// we simply have a spelling to display and given a pronunciation string if it
	// already exists.

	setLexiconListener();	
	// doVerifyAfterCreate is set when the dialog returns a pronunciation and is reset afterwards,
	// so every call starts and ends with it false.
	Lexicon retPron = pronunciationComposePronunciation((( IFileEditorInput)(((EditorPart)textEditor).getEditorInput())).getFile().getProject(), pron);
	if (retPron != null) {
		setDoVerifyAfterCreate(true); // verify word callback
	}
	// Checked separately from retPron because the flag is public and static and can also be set
	// outside this method.
	if (doVerifyAfterCreate) {
		verifyPronunciation(false);
	}
	setDoVerifyAfterCreate(false);
	return;
}
public void callPlayPronunciation(Lexicon pron)
{
	// The method assumed that the spelling and tag type have been stripped off 
	// and we simply have a spelling to play.

	setLexiconListener();	
	// pron must be a Pronunciation here. An empty spelling shows an error instead of playing.
	if (((Pronunciation)pron).getSpelledWord().compareTo(THE_EMPTY_STRING) == 0) {
		editorUniqueDisplayErrorNoSelection();  // Display error to user
		return;
	}
	
	IEditorInput input = ((EditorPart)textEditor).getEditorInput();
		try {
			// Plays through the project when the input is a file, and without a project
			// otherwise.
			if (input instanceof IFileEditorInput) {
				IProject proj = ((IFileEditorInput) input).getFile().getProject();
				if (proj != null) {
					pronunciationPlayPronunciation(proj, pron); 	
				}
			} else {
				pronunciationPlayPronunciation(pron); 	
			}
	    } catch (EngineNotFoundException e) {
			editorUniqueDisplayPlayTitleException(e);
			Log.log(this, e);
	    } 
	return;
}
public void clearKnownWordsToEngine()
{
	pronunciationResetVocabulary();
}

public Lexicon composeBodyTextPronunciation(XMLNode winning_node, DocumentImpl doc, int offsetsize, int begoffset, int endoffset) {

	// Takes the selected part of the text node as the spelling. The selection is
	// rejected if it spans more than one grammar word or contains braces.
		
	String string = new String(winning_node.getSource());
	int nodeOffset = ((IndexedNode) winning_node).getStartOffset();
	// A node with only whitespace gives an empty spelling, not an error.
	if (string.trim().length() == 0)
	{
		return new Lexicon(THE_EMPTY_STRING);
	} else if(string.length() < endoffset - nodeOffset)
	{
		editorUniqueDisplayErrorMultipleSelection();
		return null;
	} else
	{
		// Selection offsets are document-relative. For a node starting at 100 and a selection of
		// 104..109, the node text used is substring(4, 9).
		string = (string.substring(begoffset-nodeOffset,endoffset-nodeOffset)).trim();
		
		// Grammar punctuation is blanked out first; any delimiter still
		// left inside the word means the selection is not a single word
			
		char [] tokens = GRAMMAR_DELIMETERS.toCharArray();  // create array of grammar tokens	
		// Special grammar characters become blanks and are trimmed, so "(yes)" gives "yes".
		// "yes|no" becomes "yes no", and the blank left inside is caught by the loop below as a
		// multi-word selection.
		String tempBegTokens = trimBeggingGrammarDelimeters(string); 
		boolean partialError = false;
		for (int i=0; i < tokens.length && !partialError; i++)
		{
			if (tempBegTokens.indexOf(tokens[i]) != -1)
			{
					partialError = true;
			}
		}
		// Braces anywhere in the selection make it invalid
		if (string.indexOf('{') != -1)
		{
				partialError = true;
		}
		if (string.indexOf('}') != -1)
		{
			partialError = true;
		}
		if (partialError) // WORD mangled in selection
		{
			editorUniqueDisplayErrorMultipleSelection();
			return null;		
		} else {
 			return findLastIBMLexiconWord(tempBegTokens, doc);
		}
	}
}
public void createPronunciation()
{
	Lexicon pron = null;
	Point selection = ((TextViewer) textViewer).getSelectedRange();
	int startoffset = selection.x;  // offset from beginning of document in characters
	int sizeoffset = selection.y;  // offset size of selection in characters

	// Without a selection, let the double click detection code find where
	// the word at the cursor starts and ends

	setDoVerifyAfterCreate(false);  // verify word callback (only create standalone path)
	// The double-click strategy selects the word at the caret and changes the viewer's selection,
	// so the range is read again.
	if(sizeoffset == 0)
	{
		DefaultTextDoubleClickStrategy dc = new DefaultTextDoubleClickStrategy();
		dc.doubleClicked(textViewer);
		selection = ((TextViewer) textViewer).getSelectedRange();
		startoffset = selection.x;  
		sizeoffset = selection.y; 
	}

	// End offset is exclusive: start 10 with size 4 gives 14.
	int endoffset = startoffset + sizeoffset;  	
	// Get body text/attributes of selected word and fully qualified spelling

	DocumentImpl doc = (DocumentImpl) ((XMLModel) getModel()).getDocument();

	// Still nothing selected: the dialog is opened with an empty spelling.
	if (sizeoffset > 0)
	{
		XMLNode winning_node = (XMLNode) getModel().getNode(startoffset);
		if(winning_node.getNodeType() == Node.TEXT_NODE)
		{
			String nodeValue = "";
			pron = composeBodyTextPronunciation(winning_node, doc, sizeoffset, startoffset, endoffset);
			if (pron != null)
			{
				callComposePronunciation(pron);  // Call Create after NULL check
			}
		} else if(winning_node.getNodeType() == Node.ELEMENT_NODE)
		{
			if (!composeSpecialCaseWordNode(winning_node)) {
				// An invalid tag is highlighted
				editorUnqiueDisplayErrorInvalidTag();
			} 
			return;
		}
	} else {
		// No selection, even after the double click detection
		callComposePronunciation(new Lexicon(THE_EMPTY_STRING));
		return;
	}
}
public void generatePoolPronunciation()
{
	DocumentImpl doc = (DocumentImpl) ((XMLModel) getModel()).getDocument();
        ArrayList wordList = new ArrayList(); 
	
	// The node map is not needed for pool generation and is discarded.
	editorUniqueBuildUnknownWordLists(doc, wordList, new HashMap());
	if (wordList.isEmpty() == false)
	{
		int retVal = pronunciationGeneratePool((( IFileEditorInput)(((EditorPart)textEditor).getEditorInput())).getFile().getProject(), wordList);
		// A return value of 0 counts as success. Any other value is reported as a failure.
		if (retVal == 0) {
			editorUniqueDisplayGenerateSucess();
		} else {
			editorUniqueDisplayGenerateUnSucess();
		}
	} else {
		editorUniqueDisplayGenerateNoWords();
	}
}

private int getElementOffset(ElementImpl element) {
	int offset = element.getStartOffset() + ((FlatNode)((XMLNode)element).getFirstFlatNode()).getText().length();
	return offset;
}
private StructuredModel getModel() {
	return textEditor.getModel();
}
/**
 * Returns false on the first call only and true on every call after it.
 */
public boolean hasRunOnce()
{
	if (notRunOnce)
	{
		notRunOnce = false;
		return false;
	}
	return true;

}

private void insertStringIntoFlatModel(String s, int offset) {
    getModel().beginRecording(this);
     getModel().getFlatModel().replaceText(this, offset, 0, s);
   getModel().endRecording(this);
}

/**
 * Allowed only when the start of the selection lies inside a text node.
 */
public static boolean isCreatePronunciationAllowed(StructuredTextEditor textEditor) {
	int insertOffset = ((TextViewer) textEditor.getTextViewer()).getSelectedRange().x;
	XMLNode winNode = (XMLNode) textEditor.getModel().getNode(insertOffset);
	if (winNode == null) {
		return false;
	}
        else if (winNode.getNodeType() == Node.TEXT_NODE) {
		return true;
	}
	return false;
}
public void playPronunciation()
{
	Lexicon pron = null;
	Point selection = ((TextViewer) textViewer).getSelectedRange();
	int startoffset = selection.x;  // offset from beginning of document in characters
	int sizeoffset = selection.y;  // offset size of selection in characters

	// Without a selection, let the double click detection code find where
	// the word at the cursor starts and ends

	setDoVerifyAfterCreate(false); 
	// Same word detection as in createPronunciation.
	if(sizeoffset == 0)
	{
		DefaultTextDoubleClickStrategy dc = new DefaultTextDoubleClickStrategy();
		dc.doubleClicked(textViewer);
		selection = ((TextViewer) textViewer).getSelectedRange();
		startoffset = selection.x;  
		sizeoffset = selection.y; 
	}

	int endoffset = startoffset + sizeoffset;  	
	// Get body text/attributes of selected word and fully qualified spelling

	DocumentImpl doc = (DocumentImpl) ((XMLModel) getModel()).getDocument();

	if (sizeoffset > 0)
	{
		XMLNode winning_node = (XMLNode) getModel().getNode(startoffset);
		if(winning_node.getNodeType() == Node.TEXT_NODE)
		{
			String nodeValue = "";
			pron = composeBodyTextPronunciation(winning_node, doc, sizeoffset, startoffset, endoffset);
			if (pron != null)
			{
				callPlayPronunciation(pron);  // Call Play after NULL check
			}
		} else if(winning_node.getNodeType() == Node.ELEMENT_NODE)
		{
			if (!playSpecialCaseWordNode(winning_node)) {
				// An invalid tag is highlighted
				editorUnqiueDisplayErrorInvalidTag();
			} 
			return;
		}
	} else {
		// No selection, even after the double click detection
		callPlayPronunciation(new Lexicon(THE_EMPTY_STRING));
		return;
	}
}
public void pronunciationAction()
{
	// When the active part is a multi-page structured editor, the action retargets to its text
	// editor before dispatching.
	IWorkbenchPart activePart = (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()).getActivePart();			
	
	if(activePart instanceof IEditorPart) {

		IEditorPart editorPart = (IEditorPart) activePart;
		if (editorPart instanceof StructuredTextMultiPageEditorPart) {
			StructuredTextMultiPageEditorPart sourcepage = (StructuredTextMultiPageEditorPart)editorPart;
			setEditor(sourcepage.getTextEditor());
		}
	}

	// VERIFY_PRONUNCIATION and the system editor action both verify silently and differ only in
	// how engine errors are shown. NOOP and unknown codes do nothing.
	if (opCode == VERIFY_PRONUNCIATION) {
		verifyPronunciation(false);			
	} else if (opCode == VERIFY_PRONUNCIATION_USER_ACTION) {
		verifyPronunciation(true);			
	} else if (opCode == VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION) {
		verifyPronunciation(false);			
	} else if (opCode == CREATE_PRONUNCIATION) {
		createPronunciation();
	} else if (opCode == PLAY_PRONUNCIATION) {
		playPronunciation();
	} else if (opCode == GENERATE_POOL_PRONUNCIATION) {
		generatePoolPronunciation();
	}
}
/**
 * Walks a grammar string and builds a list of its words, skipping a JSGF/ABNF
 * header up to the first rule assignment and any token starting with a brace
 * 
 * @param grammatical string
 * @return ArrayList of tokens
 */
public ArrayList removeGrammarTokens(String startSequence)
{
	ArrayList tokens = new ArrayList();
	boolean firstTime = true;
	String token = null;

	// Null input, input with only delimiters, and input whose tokens are all skipped all yield
	// null.
	if (startSequence == null)
	{
		return null;
	}
	StringTokenizer st = new StringTokenizer(startSequence, GRAMMAR_DELIMETERS);
	if(!st.hasMoreElements())
	{
		return null;
	}
	token = st.nextToken();  // Calling this first time with first token should return top grammar ID
	// A header starting with #JSGF or #ABNF is skipped up to the first "=" token. For "#JSGF V1.0;
	// grammar g; public <cmd> = yes | no;" the tokens are #JSGF V1.0 grammar g public <cmd> = yes
	// no, and only yes and no are kept.
	if ((token.startsWith("#JSGF") && st.hasMoreElements())
		|| (token.startsWith("#ABNF") && st.hasMoreElements()))
	{
	    // Drops the token right after the header keyword, e.g. the version, before scanning for
	    // the rule assignment.
	    token = st.nextToken();
		while (st.hasMoreElements()) {
			token = st.nextToken();  // Locate <name> construct	
			if (token.startsWith("<") && (token.endsWith(">")) && st.hasMoreElements()) {
				token = st.nextToken();  // Locate assignment (=) token			
			}
			// "=" is not a delimiter, so it is only found when it stands as its own
			// whitespace-separated token. If no "=" is found, the last token read is the only one
			// returned.
			if (token.equals("=") && st.hasMoreElements()) {
				token = st.nextToken();  // Locate first token in sequence
				break;
			}
		}
    }
	// The first pass reuses the token already read (the first token, or the one after "="). Every
	// later pass reads a new one.
	while (st.hasMoreElements() || firstTime)
	{
		if (firstTime)
		{
			firstTime = false;
		} else {
			token = st.nextToken();
		} 
	// Braces are not delimiters, so a tag with no whitespace inside stays one token and is skipped
	// here.
	if (token.startsWith("{"))
		{
			continue;
		} else {
			tokens.add(token);
			continue;
		} 
	} 
	// Returns null rather than an empty list when every token was a tag.
	if (tokens.isEmpty())
	{
		return null;
	} else {
		return tokens;		
	}
}
public void run() 
{
	// Runs the operation synchronously on the UI thread under a busy cursor.
	BusyIndicator.showWhile (((SourceViewer) textViewer).getControl().getDisplay(), new Runnable () {	
            public void run () {
            	pronunciationAction();	
            }
	});  
}
/**
 * Editors that are not structured text editors are ignored, so the previous editor and viewer stay
 * in use.
 */
public void setEditor(ITextEditor editor)
{
	if (editor instanceof StructuredTextEditor)
	{
		textEditor = (StructuredTextEditor) editor;
		if (textEditor != null)
		{
			textViewer = textEditor.getTextViewer();
		}
	}
}
/**
 * Replaces every grammar punctuation char with a blank and trims the result,
 * for purposes of lookup in the defined tokens table.
 * 
 * @param string
 */
private String trimBeggingGrammarDelimeters(String string)
{
	char[] tokens = GRAMMAR_SPECIAL_DELIMETERS.toCharArray();  // create array of grammar tokens	
	char[] beginStr = string.toCharArray();

	for (int i=0; i < tokens.length; i++)
	{
		for (int j=0; j < beginStr.length; j++)
		{
			if (beginStr[j] == tokens[i])
			{
				beginStr[j] = ' ';  // Will remove double quote too
			}
		}		
	}
	return new String(beginStr).trim();
}
public void verifyPronunciation(boolean doUserAction)
{
	Lexicon pron = null;
	XMLModel model = (XMLModel) getModel();
	DocumentImpl doc = (DocumentImpl) model.getDocument();
	
	// Reset the vocabulary
	pronunciationResetVocabulary();

	// Extract the IBMLexicon element words to the vocabulary
	addKnownWordsToEngine();
        
	// Every exit below must reach endRecording, including the early return when the page is
	// missing.
	getModel().beginRecording(this);

	ArrayList wordList = new ArrayList();
	HashMap nodeMap = new HashMap();
	editorUniqueBuildUnknownWordLists(doc, wordList, nodeMap);
	ArrayList listing = null;

	// Updating the unknown word view directly
	VoiceEditorUnknownWordsPage wordsPage = (VoiceEditorUnknownWordsPage) ((VoiceXMLTextEditor) textEditor).getUnknownWordsPage();
	if (wordsPage != null)
	{
		if (!wordList.isEmpty())
		{
			try {
				listing = pronunciationCheckVocabulary((( IFileEditorInput)(((EditorPart)textEditor).getEditorInput())).getFile().getProject(), wordList);
				// A null result leaves the unknown-words page as it was. An empty result clears
				// it.
				if (listing != null) 
				{
					if (!listing.isEmpty())
					{
						ArrayList stateNodes = new ArrayList();
						ArrayList stateWords = new ArrayList();
						// Each unknown word is expanded to every node it occurs in, so stateWords
						// and stateNodes stay parallel with one entry per occurrence.
						for (int i=0; i < listing.size(); i++)
						{
							// reconstruct the word found on the hash nodemap
		  	  		String word = (String) listing.get(i);
							Vector mapNodes = (Vector) nodeMap.get(word);
							if (mapNodes != null) {
								for (int j=0; j < mapNodes.size(); j++) {
									stateNodes.add((XMLNode)mapNodes.get(j));
									stateWords.add(word);
								}
							}
						}
						wordsPage.setContentModel(new UnknownWordsContent(model, stateWords, stateNodes), doUserAction);
					} else {
						wordsPage.setContentModel(new UnknownWordsContent(model, new ArrayList(), new ArrayList()), doUserAction);
					}
				}
				} catch (EngineNotFoundException e) {
					boolean showMsg = true;
					if (editorUniquePluginGetDefault() != null){

						IPreferenceStore store = editorUniqueGetPreferenceStore();
						if (store != null) {
							// The message is shown by default when there is no plugin or
							// preference store.
							showMsg = store.getBoolean("CONFIRM_UNKNOWN");
						}
					}
					// A user action shows the error whenever the preference allows. Otherwise the
					// error is shown for every operation except the system editor action.
					if (doUserAction && showMsg)
					{ //should just display the message and return
				 		editorUniqueDisplayTitleException(e);
					} else if (opCode != VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION 
							   && showMsg) {
						editorUniqueDisplayTitleException(e);
					} 
				}

		} else {
			wordsPage.setContentModel(new UnknownWordsContent(model, new ArrayList(), new ArrayList()), doUserAction);
		}			
	} else {
		editorUniqueDisplayUnknownWordViewNotInitialized();
		getModel().endRecording(this);
		return;
	}
	// Reset the vocabulary
	clearKnownWordsToEngine();

	// Mention to model done messing with it
	getModel().endRecording(this);
}
public void setLexiconListener()
{
	// Hook for subclasses
	return;
}

public boolean playSpecialCaseWordNode(XMLNode node) {
	return true;
}
 public boolean composeSpecialCaseWordNode(XMLNode node)
{
	return true;
}

public Lexicon composeSpellingAndPronunciation(XMLNode node)
{
	return null;
}
public ArrayList buildIBMLexiconWordList(DocumentImpl doc)
{
	return null;
}
/**
 * By default the selected text itself becomes the spelling.
 */
public Lexicon findLastIBMLexiconWord(String str, DocumentImpl doc)
{
  return new Lexicon(str); 	
}

public void setDoVerifyAfterCreate(boolean doVerify)
{
		doVerifyAfterCreate = doVerify;
	}

public void editorUniqueBuildUnknownWordLists(DocumentImpl doc, ArrayList wordList, HashMap nodeMap)
{
}

protected IPreferenceStore editorUniqueGetPreferenceStore() {
		return null;
	}

	protected Object editorUniquePluginGetDefault(){
		return null;
	}

	protected String editorUniqueGetPlayTitle() {
		return "VoiceXMLPronunciationErrorPlayTitle"; //$NON-NLS-1$
	}

	protected String editorUniqueGetGenerateTitle() {
		return "VoiceXMLPronunciationGenerateTitle"; //$NON-NLS-1$
	}

	protected String editorUniqueGetTitle() {
		return "VoiceXMLPronunciationErrorTitle"; //$NON-NLS-1$
	}

	protected void editorUniqueDisplayErrorNoSelection()  {
	}

	protected void editorUniqueDisplayPlayTitleException(Exception e)  {
	}

	protected void editorUniqueDisplayTitleException(Exception e)  {
	}
	
	protected void editorUniqueDisplayErrorMultipleSelection()  {
	}

	protected void editorUniqueDisplayErrorRootTagMissing()  {
	}

	protected void editorUniqueDisplayWordAlreadyExists()  {
	}

	protected void editorUnqiueDisplayErrorInvalidTag()  {
	}

	protected void editorUniqueDisplayGenerateSucess()  {
	}

	protected void editorUniqueDisplayGenerateUnSucess()  {
	}

	protected void editorUniqueDisplayGenerateNoWords()  {
	}

	protected void editorUniqueDisplayUnknownWordViewNotInitialized()  {
	}

	protected LexiconManager pronunciationManager = null;

	protected void setPronunciationManager()
	{
		if (pronunciationManager == null) {
			pronunciationManager = new LexiconManager();
		}
	}

	protected LexiconManager getPronunciationManager()
	{
		if (pronunciationManager == null) {
			setPronunciationManager();
		}
		return pronunciationManager;
	}

	protected void pronunciationResetVocabulary()
	{
		pronunciationManager.resetVocabulary();
	}

	protected void pronunciationAddWordToVocabulary(String str)
	{
		pronunciationManager.addWordToVocabulary(str);
	}

	protected Lexicon pronunciationComposePronunciation(IProject proj, Lexicon pron)
	{
		return pronunciationManager.composePronunciation(proj, pron, 4096);
	}

	protected void pronunciationPlayPronunciation(IProject proj, Lexicon pron) throws EngineNotFoundException
	{
		pronunciationManager.playPronunciation(proj, pron);
	}

	protected void pronunciationPlayPronunciation(Lexicon pron) throws EngineNotFoundException
	{
		pronunciationManager.playPronunciation(pron);
	}
 
	protected int pronunciationGeneratePool(IProject proj, ArrayList pron)
 	{
		return pronunciationManager.generatePool(proj, null, pron);
 	}

	protected ArrayList pronunciationCheckVocabulary(IProject proj, ArrayList wordlist) throws EngineNotFoundException
	{
		return (pronunciationManager.checkVocabulary(proj, wordlist));
	}
}
