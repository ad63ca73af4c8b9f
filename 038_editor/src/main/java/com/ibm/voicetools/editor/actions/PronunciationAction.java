package com.ibm.voicetools.editor.actions;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsContent;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsPageProvider;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;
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
 * Base for editor-specific pronunciation actions. opCode picks the operation, and the
 * editorUnique, build and SpecialCase hooks default to empty or no-op behaviour that subclasses
 * replace.
 */
public class PronunciationAction extends ResourceAction
{
  // Pronunciation Actions
  public static final int NOOP = 0;
  /**
   * Codes dispatched by pronunciationAction. VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION also
   * silences missing-engine messages in verifyPronunciation.
   */
  public static final int VERIFY_PRONUNCIATION = 1;
  public static final int CREATE_PRONUNCIATION = 2;
  public static final int VERIFY_PRONUNCIATION_USER_ACTION = 3;
  public static final int VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION = 4;
  public static final int PLAY_PRONUNCIATION = 5;
  public static final int GENERATE_POOL_PRONUNCIATION = 6;

  protected int opCode = NOOP;

  protected StructuredTextEditor textEditor;
  protected StructuredTextViewer textViewer;
  
  private boolean automatedAction = false;
  private boolean doVerifyAfterCreate = false;
  protected boolean notRunOnce = true;
  
  // TODO: Need to determine all the grammar language special delimeters.
  private static final String GRAMMAR_SPECIAL_DELIMETERS = "[]()|*+\";";
  // TODO: Need to determine all the grammar language delimeters.
  private static final String GRAMMAR_DELIMETERS = " \t\n\r\f"+GRAMMAR_SPECIAL_DELIMETERS;
  private static final String THE_EMPTY_STRING = "";
  
  protected LexiconManager pronunciationManager = null;

  /** 
   * Constructor.
   * @param bundle The resource bundle.
   * @param prefix The resource prefix.
   * @param editor The editor.
   * @param opCode The pronunciation operation to perform.
   */
  public PronunciationAction(ResourceBundle bundle,
                            String prefix,
                            ITextEditor editor,
                            int opCode)
  {
    super(bundle, prefix);
    setEditor(editor);
    this.opCode = opCode;
    setPronunciationManager();
  }
  
  /**
   * Resets the engine vocabulary, then adds the subclass word list. With the base
   * buildIBMLexiconWordList this returns null and adds nothing.
   */
  public ArrayList addKnownWordsToEngine()
  {
	// Add *all words* to the engine word list
	// to help the engine guess correct pronunciations for unknown words (spelling).
    DocumentImpl document = (DocumentImpl) ((IDOMModel) getModel()).getDocument();
    pronunciationResetVocabulary();
    ArrayList wordList = buildIBMLexiconWordList(document);

    // Add these words to the current vocabulary.
	// Make sure the wordList isn't empty; otherwise just try to create pronunciations using
	// spelling only.
    if (wordList != null && !wordList.isEmpty())
    {
	  for (int i = 0; i < wordList.size(); i++)
      {
        final String word = (String)wordList.get(i);
        pronunciationAddWordToVocabulary(word);
      }	  
    }
    
    return wordList;
  }
  
  /**
   * Only direct text children of elements named elementName are scanned. Each word enters
   * unknownWordsList once, in first-seen order, while textNodes maps it to every Text node holding
   * it. A node is added again for each repeat of the word in it.
   */
  public void buildUnknownWordList(DocumentImpl document, ArrayList unknownWordsList, HashMap textNodes, String elementName)
  {
    // Build a unknown words list and map a String to all the TextNodes
    // that *could* use that String
    
    NodeList nList = document.getElementsByTagName(elementName);
    Node node;
    
    if (nList != null)
    {
       for(int i = 0; i < nList.getLength(); i++)
       {
         NodeList children = nList.item(i).getChildNodes();
         if (children != null)
         {
           for(int j=0; j < children.getLength(); j++)
           {
             node = children.item(j);
             if (node.getNodeType() == Node.TEXT_NODE)
             {
               Text text = (Text)node;
               ArrayList list = removeGrammarTokens(text.getData());
               
               if (list != null && !list.isEmpty())
               {                
                 // For each word, record the text node it occurs in.
                 for (int k=0; k < list.size(); k++)
                 {
                   String word = (String) list.get(k);
                   
                   // A word seen for the first time is added to the unknown words list;
                   // otherwise the text node is added to its existing list.
                   Vector textList = (Vector) textNodes.get(word);
                   if (textList == null)
                   {
                     textList = new Vector();
                     textList.add(text);
                     textNodes.put(word, textList);
                     unknownWordsList.add(word);
                   }
                   else
                   {
                     textList.add(text);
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
   * Verification runs if composing returned a Lexicon or the flag was already set. The flag is
   * then cleared, so it never carries into the next call.
   */
  public void callComposePronunciation(Lexicon word)
  {
    // Used to create pronunciation for vocabulary in engine and for user defined VXML AST nodes.
    
    // Call the engine interface.
    setLexiconListener();
    IProject currentProject = ((IFileEditorInput)textEditor.getEditorInput()).getFile().getProject();
    word = pronunciationComposePronunciation(currentProject, word);
    if (word != null)
    {
      setDoVerifyAfterCreate(true);
    }

    // If pronunciation was created; check the vocabulary after added to the lexicon.
    if (doVerifyAfterCreate)
    {
      verifyPronunciation(false);
    }
    setDoVerifyAfterCreate(false);
  }

  public void callPlayPronunciation(Lexicon word)
  {
	// Used to playback pronunciation for vocabulary in engine and for user defined VXML AST nodes.
    
	// Add listener and then play pronunciation.
    setLexiconListener();

    // An empty spelling reports an error and returns before the engine is called.
    if (word.getSpelledWord().compareTo(THE_EMPTY_STRING) == 0)
    {
      // If there is nothing in the word Spelling, then it's the empty string.
      editorUniqueDisplayErrorNoSelection();
      return;
    }
    else
    {
      // playPronunciation using current selected engine.
      IEditorInput input = textEditor.getEditorInput();
      try
      {
        // User defined grammar or sub grammar will be associated with this project.
        // Pure AST nodes do not have a project.
        if (input instanceof IFileEditorInput)
        {
          IProject currentProject = ((IFileEditorInput) input).getFile().getProject();
          // Make sure it's exists before playing.
          if (currentProject != null)
          {
            // User defined grammar or sub grammar is being played back.
            pronunciationPlayPronunciation(currentProject, word);
          }
        }
        else
        {
          // AST String is being played back.
          pronunciationPlayPronunciation(word);
        }
      }
      catch (EngineNotFoundException e)
      {
        // A missing engine is reported and logged, not rethrown.
        editorUniqueDisplayPlayTitleException(e);
        Log.log(this, e);
      }
    }
  }
  
  public void clearKnownWordsToEngine()
  {
    // Clear *all words* from the engine word list.
    pronunciationResetVocabulary();
  }

  /**
   * Returns an empty Lexicon for a whitespace-only node. Returns null after reporting an error
   * when the selection is longer than the node text or holds more than one word. Otherwise returns
   * the subclass lookup of the single selected word.
   */
  public Lexicon composeBodyTextPronunciation(
    IDOMNode xmlNode,
    DocumentImpl document,
    int textEditorsSelectedRange,
    int startSelectedRange,
    int endSelectedRange)
  {
    Lexicon word = null;
    String sourceString = new String(xmlNode.getSource());

    if (sourceString.trim().length() == 0)
    {
      return new Lexicon(THE_EMPTY_STRING);
    }

    // If the connected node text does not go "through" the current
    // cursor then skip this operation.
    // Ex:<assign/><foo> some text </foo> or  <foo><bar> <baz> text o text </baz></bar> outside text </foo> 
    if (sourceString.length() < endSelectedRange - xmlNode.getStartOffset())
    {
      editorUniqueDisplayErrorMultipleSelection();
      return null;
    }
    String finalString;
    // Selection offsets are document-wide; subtracting the node start makes them node-relative.
    // For example, a node at 100 with selection 105..110 gives substring(5, 10).
    int start = xmlNode.getStartOffset();
    // Selected text, without leading and trailing spaces.
    String s = sourceString.substring(
                                      startSelectedRange - start,
                                      endSelectedRange - start).trim();

    int index = s.indexOf(" ");
    boolean isError = false;

    // Check for grammar delimeters and if present return a user display
    // error.
    char[] delimeters = GRAMMAR_DELIMETERS.toCharArray();

    // Replace grammar special characters with spaces and trim, then check
    // what remains for delimeters.
    finalString = trimBeggingGrammarDelimeters(s);

    // After special characters are blanked and the text trimmed, any delimiter left means more
    // than one word. "(hello);" passes as "hello", but "hello world" fails.
    for (int i = 0; i < delimeters.length && !isError; i++)
    {
      if (finalString.indexOf(delimeters[i]) != -1)
      {
        isError = true;
      }
    }
    // Account for end of braces {} in string that should be printed as
    // literal Strings.
    if (s.indexOf('{') != -1)
    {
      isError = true;
    }
    if (s.indexOf('}') != -1)
    {
      isError = true;
    }

    if (isError)
    {
      editorUniqueDisplayErrorMultipleSelection();
      return null;
    }

    word = findLastIBMLexiconWord(finalString, document);
    return word;
  }

  public void createPronunciation()
  {
	// Create a pronunciation for a selected word node - either user defined grammar - body text node
	// or AST node.
    Point regionTuple = textViewer.getSelectedRange();
    int sVal = regionTuple.x;
    int len = regionTuple.y;
    Lexicon word = null;
    setDoVerifyAfterCreate(false);

    // With no selection, the double-click strategy selects the word at the caret. The range is
    // read again because the strategy only changes the viewer selection.
    if (len == 0)
    {
      DefaultTextDoubleClickStrategy doubleClickStrategy =
        new DefaultTextDoubleClickStrategy();
      doubleClickStrategy.doubleClicked(textViewer);
      // Get the current double clicked region tuple and set startScan and
      // endScan.
      regionTuple = textViewer.getSelectedRange();
      sVal = regionTuple.x;
      len = regionTuple.y;
    }
    int startScan = sVal;
    int endScan = startScan + len;
    IDOMNode xmlNode;
    DocumentImpl document = (DocumentImpl) ((IDOMModel) getModel()).getDocument();

    if (len > 0)
    {
      xmlNode = (IDOMNode) ContentAssistUtils.getNodeAt(textViewer, startScan);

      if (xmlNode.getNodeType() == Node.TEXT_NODE)
      {
        String selectedText = "";
        word = composeBodyTextPronunciation(xmlNode, document, len, startScan, endScan);
        // A null word means an error was already shown, so no dialog opens.
        if (word != null)
        {
          // Call the engine interface.
          callComposePronunciation(word);                        
        }
      }
      else if (xmlNode.getNodeType() == Node.ELEMENT_NODE)
      {
		// Element nodes are handled by composeSpecialCaseWordNode.
        boolean isSuccessful = composeSpecialCaseWordNode(xmlNode);
        if (!isSuccessful)
        {
          editorUnqiueDisplayErrorInvalidTag();
        } 
        // Element nodes return here, so a failed special case never falls through to the
        // empty-text dialog.
        return;
      }
      else
      {
        // Any other node: open the create pronunciation dialog with no text.
        callComposePronunciation(new Lexicon(THE_EMPTY_STRING));
      }
    }
    else
    {
	// If we were trying to find the appropriate word node where the cursor was and we could not find it,
	// we still want to open the create new pronunciation dialog and let them input text.
      callComposePronunciation(new Lexicon(THE_EMPTY_STRING));                        
    }
  }
  
  public void generatePoolPronunciation()
  {
    DocumentImpl document = (DocumentImpl) ((IDOMModel) getModel()).getDocument();
    ArrayList unknownWordsList = new ArrayList();
    HashMap textNodes = new HashMap();
    int result = -1;
    
    // Retrieve all unknown words list from the document model.
    editorUniqueBuildUnknownWordLists(document, unknownWordsList, textNodes);
    
    // Call the engine to generate pronunciation for the word pool and then put the results in the element list
    // and send to listener to display results for user.
    if (!unknownWordsList.isEmpty())
    {
      IProject currentProject = ((IFileEditorInput)textEditor.getEditorInput()).getFile().getProject();
      result = pronunciationGeneratePool(currentProject, unknownWordsList);
      // Only a result of 0 counts as success.
      if (result == 0)
      {
        editorUniqueDisplayGenerateSucess();
      }
      else
      {
        editorUniqueDisplayGenerateUnSucess();
      } 
    }
    else
    {
      // Display dialog stating there are no unknown words found to create a pronunciation for.
      editorUniqueDisplayGenerateNoWords();
    }
  }

  private int getElementOffset(ElementImpl element)
  {
    return element.getStartOffset() +
      ((IDOMNode) element).getFirstStructuredDocumentRegion().getText().length();
  }

  /**
   * Returns the structured model of the current editor.
   */
  protected IStructuredModel getModel()
  {
    return textEditor.getModel();
  }

  /**
   * Returns true if this action has been run once.
   */
  public boolean hasRunOnce()
  {
    // The first call returns false and flips the flag, so every later call returns true.
    if (notRunOnce)
    {
      notRunOnce = false;
      return false;
    }
    return true;
  }

  /**
   * Inserts a string into the structured document at the given offset.
   */
  private void insertStringIntoFlatModel(String assignString, int offset)
  {
    // Insert a String into a flat model.
    getModel().beginRecording(this);
    getModel().getStructuredDocument().replaceText(this, offset, 0, assignString);
    getModel().endRecording(this);
  }

  /**
   * Create pronunciation is only allowed when the cursor is in a text node.
   * 
   * @return true if the node at the cursor is a text node
   */
  public static boolean isCreatePronunciationAllowed(StructuredTextEditor textEditor)
  {
    int startScan = textEditor.getTextViewer().getSelectedRange().x;
    IDOMNode xmlNode =
      (IDOMNode)
        ContentAssistUtils.getNodeAt(
          textEditor.getTextViewer(),
          startScan);
    // Only the selection start is checked, so a selection beginning in a text node is allowed
    // wherever it ends.
    if (xmlNode == null)
      return false;
    if (xmlNode.getNodeType() == Node.TEXT_NODE)
    {
      return true;
    }
    return false;
  }

  public void playPronunciation()
  {
    Point regionTuple = textViewer.getSelectedRange();
    int sVal = regionTuple.x;
    int len = regionTuple.y;
    Lexicon word = null;
    setDoVerifyAfterCreate(false);

    if (len == 0)
    {
      DefaultTextDoubleClickStrategy doubleClickStrategy =
        new DefaultTextDoubleClickStrategy();
      doubleClickStrategy.doubleClicked(textViewer);
      // Get the current double clicked region tuple and set startScan and
      // endScan.
      regionTuple = textViewer.getSelectedRange();
      sVal = regionTuple.x;
      len = regionTuple.y;
    }
    int startScan = sVal;
    int endScan = startScan + len;
    IDOMNode xmlNode;
    DocumentImpl document = (DocumentImpl) ((IDOMModel) getModel()).getDocument();

    if (len > 0)
    {
      xmlNode = (IDOMNode) ContentAssistUtils.getNodeAt(textViewer, startScan);

      if (xmlNode.getNodeType() == Node.TEXT_NODE)
      {
        word = composeBodyTextPronunciation(xmlNode, document, len, startScan, endScan);
        if (word != null)
        {
          // call the engine interface
          callPlayPronunciation(word);
        }
      }
      else if ( xmlNode.getNodeType() == Node.DOCUMENT_TYPE_NODE ||
                xmlNode.getNodeType() == Node.ELEMENT_NODE ||
                xmlNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE )
      {
        // Document type, element and processing instruction nodes go to the subclass hook. Other
        // node types, such as comments, do nothing.
        boolean isSuccessful = playSpecialCaseWordNode(xmlNode);
        if (!isSuccessful)
        {
          editorUnqiueDisplayErrorInvalidTag();
		  return;
		}
      }
    } else {         
	  // The selected text is outside the word node.
      // If the selctedRange length is 0, create a lexicon new with no text (I.E. "")
      // and let's just playback some pronunciation.
      callPlayPronunciation(new Lexicon(THE_EMPTY_STRING));
      return;
    }
  }

  public void pronunciationAction()
  {
    // Get the active workbench part.
    IWorkbenchPart part =
      PlatformUI
        .getWorkbench()
        .getActiveWorkbenchWindow()
        .getActivePage()
        .getActivePart();

    // The editor the action was made for stays in use (the active part may be another editor, such
    // as the one that opened this file); only an action made without one takes the active part
    // when it is a StructuredTextEditor.
    if (textEditor == null && part instanceof IEditorPart)
    {
      IEditorPart sourcePage = (IEditorPart) part;
      if (sourcePage instanceof StructuredTextEditor)
      {
        textEditor = (StructuredTextEditor) sourcePage;
        // Get EditorPart's textViewer as well.
        if (textEditor != null)
        {
          textViewer = textEditor.getTextViewer();
        }
      }
    }

    // Perform operation based on action opCode.
    if (opCode == VERIFY_PRONUNCIATION)
    {
      // NOOP and unknown codes match no branch and do nothing. VERIFY_PRONUNCIATION and the system
      // editor action both pass false; they differ only in whether verifyPronunciation reports a
      // missing engine.
      verifyPronunciation(false);
    } 
    else if (opCode == VERIFY_PRONUNCIATION_USER_ACTION)
    {    
	  verifyPronunciation(true);
    }
	else if (opCode == VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION)
	{
      verifyPronunciation(false);
	}
	else if (opCode == CREATE_PRONUNCIATION)
    {
      createPronunciation();
    } 
    else if (opCode == PLAY_PRONUNCIATION)
    {
      playPronunciation();
    } 
    else if (opCode == GENERATE_POOL_PRONUNCIATION)
    {
      generatePoolPronunciation();
    }
  }

  /**
   * Splits grammar text into words on whitespace and the special characters. Returns null for null
   * input, for no tokens, or when only brace tokens remain.
   */
  public ArrayList removeGrammarTokens(String sourceString)
  {
    ArrayList list = new ArrayList();
    int braceStack = 0;
    boolean firstTime = true;

    if (sourceString == null) {
      return null;
    }
    StringTokenizer tokenList = new StringTokenizer(sourceString, GRAMMAR_DELIMETERS);

    if (!tokenList.hasMoreElements()) {
      return null;
    }
    // For "#JSGF V1.0; grammar g; <r> = hello world;" the header is skipped up to "=", leaving
    // [hello, world].
    String itemString = tokenList.nextToken();
    // The token right after the header tag is always consumed. If no "=" follows, the loop reads
    // to the end and only the last token is kept as a word.
    if ((itemString.startsWith("#JSGF") && tokenList.hasMoreElements()) ||
        (itemString.startsWith("#ABNF") && tokenList.hasMoreElements()))
    {
      // Skip the grammar header up to the first rule definition.
      itemString = tokenList.nextToken();
      while (tokenList.hasMoreElements())
      {
        itemString = tokenList.nextToken();
        // Check for a header ruleref type declaration.
        if (itemString.startsWith("<") && itemString.endsWith(">"))
        {
          // A "<rule>" token makes the next token be read, so "<r> =" is matched as the rule
          // definition.
          if (tokenList.hasMoreElements()) {
            itemString = tokenList.nextToken();
          }
        }
        if (itemString.equals("=") && tokenList.hasMoreElements()) {
          itemString = tokenList.nextToken();
          break;
        }
      }
    }
    // firstTime makes the token already held in itemString count before any further token is read.
    while (tokenList.hasMoreElements() || firstTime)
    {
      if (firstTime)
      {
        firstTime = false;
      }
      else
      {
        itemString = tokenList.nextToken();
      }

      // Take any braces out of Vector.
      if (itemString.startsWith("{")) {
        braceStack = 1;
      }
      else
      {
        list.add(itemString); // One of words.
      }
    }

    // After the rules are removed from the grammar.
    if (list.isEmpty()) {
      return null;
    }
    else
    {
      return list;
    }
  }

  /*
   * (non-Javadoc)
   * @see  
   *      org.eclipse.jface.action.IAction#run()
   */
  public void run()
  {
    // textViewer must already be set, which happens only when the constructor or setEditor
    // received a StructuredTextEditor.
    BusyIndicator.showWhile(textViewer.getControl().getDisplay(), new Runnable()
    {
      public void run() {
        pronunciationAction();
      }
    });
  }

  public void setEditor(ITextEditor editor)
  {
    // Other editor types are ignored, keeping any earlier editor and viewer.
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
   * Replaces grammar special characters with spaces and trims the result.
   * @param word the selected text
   * @return the text without grammar special characters
   */
  private String trimBeggingGrammarDelimeters(String word)
  {
    // Only special characters become spaces; whitespace stays, and the result is trimmed. For
    // example, "[hello]" gives "hello" and "(a|b)" gives "a b".
    char[] delimeters = GRAMMAR_SPECIAL_DELIMETERS.toCharArray();
    char[] chars = word.toCharArray();

    // Change special characters to spaces.
    for (int i = 0; i < delimeters.length; i++) {
      for (int k = 0; k < chars.length; k++) {
        if (chars[k] == delimeters[i]) {
          chars[k] = ' ';
        }
      }
    }
    return new String(chars).trim();
  }

  public void verifyPronunciation(boolean userInitiatedAsAction)
  {
	// Set the unknownWordListModelObject and tell user.
	IDOMModel contentModel = (IDOMModel) getModel();
	DocumentImpl document = (DocumentImpl) contentModel.getDocument();
	ArrayList unknownWordsList = new ArrayList();
	HashMap textNodes = new HashMap();

	// Build the known words vocabulary from the document model.
	pronunciationResetVocabulary();
	// addKnownWordsToEngine resets again before adding, so the engine holds only this document's
	// known words during the check.
	addKnownWordsToEngine();

	// Enclose the verification in a recording on the model so any
	// changes are treated as one change.
	getModel().beginRecording(this);
    
	// Build the unknown words list from the document model
	editorUniqueBuildUnknownWordLists(document, unknownWordsList, textNodes);
	
	// Get the currently registered unknown words page from the current editor.
	VoiceEditorUnknownWordsPage unknownWordsPage = (VoiceEditorUnknownWordsPage)
	  ((UnknownWordsPageProvider)textEditor).getUnknownWordsPage();	
	// Every return after beginRecording must call endRecording, as this early exit does.
	if (unknownWordsPage == null)
	{
      // The unknown words view is not initialized.    
      editorUniqueDisplayUnknownWordViewNotInitialized();
      getModel().endRecording(this);
      return;	  
    }
	
	if (!unknownWordsList.isEmpty())
	{
      // Check unknown words list with engine vocabulary.
	  try
	  {
        IProject currentProject = ((IFileEditorInput)textEditor.getEditorInput()).getFile().getProject();
        // A null result leaves the page unchanged, while an empty result clears it.
        ArrayList unknownList = pronunciationCheckVocabulary(currentProject, unknownWordsList);
        
        if (unknownList != null)
        {
          if (!unknownList.isEmpty())
          {      
	        // Create a local array transient list of xmlnodes and words.
	        // This is only to show at the dialog level; it's not displayed
	        // in the tree.
	        ArrayList localXMLNodesList = new ArrayList();
	        ArrayList unknownWordsNodesList = new ArrayList();

            // The two lists stay parallel: entry i pairs a word with one node holding it, so a
            // word found in three nodes appears three times.
            for (int i = 0; i < unknownList.size(); i++) 
            {
              String word = (String) unknownList.get(i);
              Vector textList = (Vector) textNodes.get(word);
            
              // Assign xmlNodes and words into two separate array lists.
              if (textList != null) {
                for (int t = 0; t < textList.size(); t++) 
                {
                  IDOMNode xmlNode = (IDOMNode) textList.get(t);

                  localXMLNodesList.add(xmlNode);
                  unknownWordsNodesList.add(word);
                }
              }
            }
	
		    unknownWordsPage.setContentModel(new UnknownWordsContent(contentModel, unknownWordsNodesList, localXMLNodesList), userInitiatedAsAction);
          }
          else
          {
		    // Set unknown words list to model to an empty list.
			unknownWordsPage.setContentModel(new UnknownWordsContent(contentModel, new ArrayList(), new ArrayList()), userInitiatedAsAction);
          }
        }
      }
      catch (EngineNotFoundException e)
      {
        // We will not remove the unknown words list; this will 
	    // make the user aware that the words have not had an update.
	    boolean app = true;
	    // The message is suppressed only when the CONFIRM_UNKNOWN preference is false. With no
	    // plugin or store it is shown.
	    if ( editorUniquePluginGetDefault() != null )
	    {
	    	IPreferenceStore pStore = editorUniqueGetPreferenceStore();
		    if (pStore != null)
		    {
		    	app = pStore.getBoolean("CONFIRM_UNKNOWN");
		    }
	    }
        
        if (userInitiatedAsAction && app)
        {
          editorUniqueDisplayTitleException(e);
        }
        // Verifications started by the system editor action do not display the message.
        else if (opCode != VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION && app)
        {    
	      // Display the lexicon exception message.
		  editorUniqueDisplayTitleException(e);
        }
      }
	}
	else
	{
      unknownWordsPage.setContentModel(new UnknownWordsContent(contentModel, new ArrayList(), new ArrayList()), userInitiatedAsAction);
    }

    // Remove the known words to the engine list.
  	clearKnownWordsToEngine();

	// End the recording - cause all changes to be made to considered as one change.
	getModel().endRecording(this);
  }

  // **********************************************************
  // Subclasses must override
  // - these methods will make calls dependent on the editor being used.
  // **********************************************************

  public void setLexiconListener(){}
  public boolean playSpecialCaseWordNode(IDOMNode xmlNode) {return true;}
  public boolean composeSpecialCaseWordNode(IDOMNode xmlNode) {return true;}
  public Lexicon composeSpellingAndPronunciation(IDOMNode xmlNode){return null;}
  public ArrayList buildIBMLexiconWordList(DocumentImpl document){return null;}
  public Lexicon findLastIBMLexiconWord(String finalString, DocumentImpl document)
  {
    // By default the trimmed selection is wrapped unchanged.
    return new Lexicon(finalString);
  }

  public void setDoVerifyAfterCreate(boolean doVerify){doVerifyAfterCreate = doVerify;}
  
  // **********************************************************
  // Subclasses must override
  // - these methods will make calls specific to where the document 
  // - resides and the model being populated. Report the unknown words list.
  // **********************************************************

  public void editorUniqueBuildUnknownWordLists(DocumentImpl document, ArrayList unknownWordsList, HashMap textNodes)
  {
	// Build the unknown words list from the document model
    String[] wordLists = editorUniqueGetWords();
	// The base editorUniqueGetWords returns no names, so both lists stay empty unless a subclass
	// supplies element names.
	for (int i=0; i<wordLists.length; i++) {
	  buildUnknownWordList(document, unknownWordsList, textNodes, wordLists[i]);
	}  
  }
  
  protected String[] editorUniqueGetWords()
  {
  	return new String[0];
  }
  
  protected IPreferenceStore editorUniqueGetPreferenceStore() {return null;}
  protected Object editorUniquePluginGetDefault() {return null;}
  
  // Error Message Titles
  protected String editorUniqueGetPlayTitle(){return "VoiceXMLPronunciationErrorPlayTitle";}
  protected String editorUniqueGetGenerateTitle(){return "VoiceXMLPronunciationGenerateTitle";}
  protected String editorUniqueGetTitle(){return "VoiceXMLPronunciationErrorTitle";}
  
  protected void editorUniqueDisplayErrorNoSelection()
  {
    // TODO: Put error message that no selection error is occurring.
  }
  
  protected void editorUniqueDisplayPlayTitleException(Exception e)
  {
    // TODO: Put an error dialog for Play Pronunciation Error
  }
  
  protected void editorUniqueDisplayTitleException(Exception e)
  {
	// TODO: Put an error dialog for Verify or Play Pronunciation exceptions
  }
  
  protected void editorUniqueDisplayErrorMultipleSelection()  
  {
    // TODO: Put an error message.
  }
  
  protected void editorUniqueDisplayErrorRootTagMissing()  
  {
    // TODO: Put an error message.     
  }
  
  protected void editorUniqueDisplayWordAlreadyExists()
  {
    // TODO: Put an error message.  		
  }

  protected void editorUnqiueDisplayErrorInvalidTag()
  {
    // TODO: Put an error message.
  }
  
  protected void editorUniqueDisplayGenerateSucess()
  {
    // TODO: Put an error message.  	
  }
  
  protected void editorUniqueDisplayGenerateUnSucess()
  {
    // TODO: Put an error message.  	
  }
  
  protected void editorUniqueDisplayGenerateNoWords()
  {
    // TODO: Put an error message.
  }
  
  protected void editorUniqueDisplayUnknownWordViewNotInitialized()
  {
    // TODO: Put an error message for view not initialized
  }
  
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
  
  /**
   * These helpers read the field directly and rely on the constructor having created the manager.
   */
  protected void pronunciationResetVocabulary()
  {
	pronunciationManager.resetVocabulary();
  }
  
  protected void pronunciationAddWordToVocabulary(String word)
  {
	pronunciationManager.addWordToVocabulary(word);
  }
  
  protected Lexicon pronunciationComposePronunciation(
  	IProject currentProject,
	Lexicon word)
  {
	return pronunciationManager.composePronunciation(currentProject, word, editorUniqueGetComposePhonology());  
  }

  protected int editorUniqueGetComposePhonology()
  {
	return 4096;
  }
	
  protected void pronunciationPlayPronunciation(final IProject currentProject, 
    final Lexicon word )
    throws EngineNotFoundException
  {
	pronunciationManager.playPronunciation(currentProject, word); 
  }
  
  protected void pronunciationPlayPronunciation(final Lexicon word)
    throws EngineNotFoundException
  {
	pronunciationManager.playPronunciation(word);
  }
  
  protected int pronunciationGeneratePool(IProject currentProject, ArrayList unknownWordsList)
  {
	return pronunciationManager.generatePool(currentProject, null, unknownWordsList);  
  }
	
  protected ArrayList pronunciationCheckVocabulary(IProject currentProject, ArrayList unknownWordsList)
  	throws EngineNotFoundException
  {
	return pronunciationManager.checkVocabulary(currentProject, unknownWordsList);  
  }

}
