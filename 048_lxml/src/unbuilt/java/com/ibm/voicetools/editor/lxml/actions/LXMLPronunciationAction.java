/*
 * Creates or plays a pronunciation for the word at the selection in a lexicon XML document.
 * pronunciationAction rebinds textEditor and textViewer to the active LXML editor, then dispatches
 * on opCode to createPronunciation or playPronunciation. Both widen an empty selection to a word,
 * find the DOM node at the caret and build a Lexicon with composeBodyTextPronunciation. Created
 * entries pass through the LexiconManager's compose step and are written back by addToDocument,
 * using a TTS or ASR writer chosen from the lexicon element's alphabet attribute. The fields
 * document, wordText, pronunciationText and newPronunciation are scratch state overwritten by each
 * run, so document must be set before addToDocument or applyLexicon runs.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.sse.editor.StructuredTextViewer;
import com.ibm.sse.editor.internal.contentassist.ContentAssistUtils;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.sse.model.xml.document.XMLNode;
import com.ibm.sse.model.xml.internal.document.DocumentImpl;
import com.ibm.voicetools.editor.lxml.StructuredTextEditorLXML;
import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.editor.lxml.writer.ASRLexiconWriter;
import com.ibm.voicetools.editor.lxml.writer.TTSLexiconWriter;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconListener;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LXMLPronunciationAction extends PronunciationAction implements LexiconListener {
	// operations
	static public final int NOOP = 0;
	/**
	 * pronunciationAction acts only on CREATE_PRONUNCIATION and PLAY_PRONUNCIATION; any other code
	 * makes a run do nothing.
	 */
	static public final int VERIFY_PRONUNCIATION = 1;
	static public final int CREATE_PRONUNCIATION = 2;
	static public final int VERIFY_PRONUNCIATION_USER_ACTION = 3;
	static public final int VERIFY_PRONUNCIATION_SYSTEM_EDITOR_ACTION = 4;
	static public final int PLAY_PRONUNCIATION = 5;
	static public final int GENERATE_POOL_PRONUNCIATION = 6;
	
	private static final String GRAMMAR_SPECIAL_DELIMETERS = "[]()|*+\";";

	private static final String  GRAMMAR_DELIMETERS = " \t\n\r\f"+GRAMMAR_SPECIAL_DELIMETERS;
	
	private static final String THE_EMPTY_STRING = "";

    /**
     * Plugin ID used by editorUniqueGetPreferenceStore to find this editor's preference store.
     */
    private final String EDITOR_PLUGIN_ID = "com.ibm.voicetools.editor.lxml";
    
	private boolean automatedAction = false;

	/**
	 * Static, so a change is seen by every instance of the action.
	 */
	public static boolean  doVerifyAfterCreate = false;
	
	String pronunciationText= null;

	// provide defaults (which should be overriden later)
	String wordText = null;
	int wordPhonologyType = 0;
	int filePhonologyType = 0;
    /**
     * One-element array that addToDocument reuses to hand the single new entry to a lexicon writer
     * along with a count of 1.
     */
    Lexicon[] morePronunciations = new Lexicon[1];
	Lexicon newPronunciation = null;

	/**
	 * Document of the current editor, set when an action runs.
	 */
	DocumentImpl document = null;
	

	/**
	 * Creates the action and its lexicon manager for the given editor.
	 */
	public LXMLPronunciationAction(ResourceBundle bundle, String prefix, ITextEditor editor, int opCode) {
		// setEditor must run before setPronunciationManager, because the manager is built from the
		// project of textEditor's file input. The editor passed in must therefore be a
		// StructuredTextEditorLXML whose input is a file.
		super(bundle, prefix, editor, opCode);
		setEditor(editor);
		this.opCode = opCode;
		setPronunciationManager();	
	}

	
	/**
	 * Set by setEditor and refreshed from the active workbench part on each pronunciationAction
	 * call.
	 */
	protected StructuredTextEditorLXML textEditor;
	protected StructuredTextViewer textViewer;
	public void run(){
		// show a busy cursor while the action runs
		BusyIndicator.showWhile(textViewer.getControl().getDisplay(), new Runnable() {
			public void run() {
				pronunciationAction();
			}
		});
	}
	
	
	public void setEditor(ITextEditor editor) {
		// Editors of any other type are ignored, leaving the previous textEditor and textViewer in
		// place.
		if (editor instanceof StructuredTextEditorLXML) {
			textEditor = (StructuredTextEditorLXML) editor;
			if(textEditor!=null)
				textViewer = textEditor.getTextViewer();
		}
	}

	/**
		 * pronunciation doit method
		 */
	public void pronunciationAction() {
		// Follows whichever LXML editor has focus. If the active part is not one, the editor given
		// at construction is kept.
		IWorkbenchPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (editor instanceof IEditorPart) {
			IEditorPart iEditor = (IEditorPart) editor;
			if (iEditor instanceof StructuredTextEditorLXML) {
				textEditor = (StructuredTextEditorLXML) iEditor;
				if(textEditor!=null)
					textViewer = textEditor.getTextViewer();
			}
		}

		if (opCode == CREATE_PRONUNCIATION) {
		    createPronunciation(); 
		}else if(opCode == PLAY_PRONUNCIATION){
		    playPronunciation();
		}
	}
	/**
	 * Operation to display the Create/Set Pronunciation window.
	 */
	public void createPronunciation() {
		
      Point selectedRange = textViewer.getSelectedRange();
      int cursorOffset = selectedRange.x;
      int cursorLength = selectedRange.y;
      
      // An empty selection is widened by the default double-click strategy, which selects the word
      // around the caret. If the length is still 0, the empty-Lexicon branch at the end runs.
      if (cursorLength == 0) {
          new DefaultTextDoubleClickStrategy().doubleClicked(textViewer);
          selectedRange = textViewer.getSelectedRange();
          cursorOffset = selectedRange.x;
          cursorLength = selectedRange.y;
      }
      
      // Assigned here because addToDocument later writes the composed entry into this same
      // document.
      document = (DocumentImpl) ((XMLModel) getModel()).getDocument();
      // Stops after an error dialog when there is no lexicon element with an alphabet attribute,
      // since getPhonologyType would dereference it.
      if (isRootTagMissing(document)) {
          return;
      }
      // The chosen value is passed to composePronunciation by pronunciationComposePronunciation.
      if (getPhonologyType(document).equalsIgnoreCase("PPL")) {
          filePhonologyType = 4112;
      } else {
          filePhonologyType = 8224;
      }
      if (cursorLength > 0) {
        // When the node at the offset has children, its first child is used, so a selection on an
        // element moves to its content.
        XMLNode node = (XMLNode) ContentAssistUtils.getNodeAt(textViewer, cursorOffset);
        if (node.getFirstChild() != null) {
            node = (XMLNode) node.getFirstChild();
        }
        
        // handle grammar piece
        if ((node.getParentNode().getLocalName() == null)) {
            newPronunciation = new Lexicon(THE_EMPTY_STRING);
            callComposePronunciation(newPronunciation);
            return;
        }
        // Inside a lexeme element, the first child of the next sibling is used instead, when both
        // exist.
        if ((node.getParentNode().getLocalName().equalsIgnoreCase("lexeme"))
            && (node.getNextSibling() != null) && (node.getNextSibling().getFirstChild() != null)) {
            node = (XMLNode) node.getNextSibling().getFirstChild();
        }
        
        if (node.getNodeType() != Node.TEXT_NODE) {
            newPronunciation = new Lexicon(THE_EMPTY_STRING);
            callComposePronunciation(newPronunciation);
            return;
        }
        // A null result means the root-tag error has already been shown, so nothing is composed.
        newPronunciation = composeBodyTextPronunciation(node, document);
        if (newPronunciation != null) {
            callComposePronunciation(newPronunciation);
        }
      } else {
          newPronunciation = new Lexicon(THE_EMPTY_STRING);
          callComposePronunciation(newPronunciation);
      }
    }

    public void playPronunciation() {
		
        Point selectedRange = textViewer.getSelectedRange();
        int cursorOffset = selectedRange.x;
        int cursorLength = selectedRange.y;
        
        // Cleared so that a path which plays nothing leaves no entry from an earlier run.
        newPronunciation = null;
        
        if (cursorLength == 0) {
            new DefaultTextDoubleClickStrategy().doubleClicked(textViewer);
            selectedRange = textViewer.getSelectedRange();
            cursorOffset = selectedRange.x;
            cursorLength = selectedRange.y;

            
        }
        document = (DocumentImpl) ((XMLModel) getModel()).getDocument();
        if (cursorLength > 0) {

            XMLNode node = (XMLNode) ContentAssistUtils.getNodeAt(textViewer, cursorOffset);
          
            
            // Text nodes are played. Doctype, element and processing-instruction nodes show the
            // invalid-tag error. Any other node type does nothing.
            if (node.getNodeType() == Node.TEXT_NODE) {
                newPronunciation = composeBodyTextPronunciation(node, document);
                if (newPronunciation != null)
                	callPlayPronunciation(newPronunciation);
            }else if ((node.getNodeType() == Node.DOCUMENT_TYPE_NODE) || (node.getNodeType() == Node.ELEMENT_NODE) || (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) ) {
                editorUnqiueDisplayErrorInvalidTag();
                return;
            } 
        } else {
                newPronunciation = new Lexicon(THE_EMPTY_STRING);
                callPlayPronunciation(newPronunciation);
        }
    }
    /**
     * Checks only the caret offset, not the selection length. Returns true only when a text node
     * sits there, and false for null or any other node.
     */
    public static boolean isCreatePronunciationAllowed(StructuredTextEditorLXML textEditor) {
      Point selectedRange = textEditor.getTextViewer().getSelectedRange();
      int cursorOffset = selectedRange.x;
      
      
      XMLNode node = (XMLNode) ContentAssistUtils.getNodeAt(textEditor.getTextViewer(), cursorOffset);
      
      if(node==null)
          return false;
      else if (node.getNodeType()==Node.TEXT_NODE)
          return true;
      else
          return false;
  }

	/*
	 * handles plain body text as well as text inside
	 * <phoneme> and <sounds-like>, whose spelling is taken
	 * from the sibling <spelling> element
	 */
	public Lexicon composeBodyTextPronunciation(XMLNode node, DocumentImpl document) {
		// Resets the three shared fields on each call. Example: plain text "hello" yields
		// Lexicon("hello"). Text "toe may toe" inside sounds-like, with a sibling spelling element
		// holding "tomato", yields Lexicon("tomato", "toe may toe", 8).
		wordText = new String(node.getSource().trim());
		pronunciationText = null;
		wordPhonologyType=0;
		// if the parent is phoneme we have an existing phoneme 
		// so the spelling is looked up with hasSpellingNode
		if(node.getParentNode().getLocalName().equalsIgnoreCase("phoneme")||
		   node.getParentNode().getLocalName().equalsIgnoreCase("sounds-like")) {		    
		    // spelled word is not in node
			pronunciationText = wordText;
			wordText = null;
			// The spelling comes from a sibling of the node's parent, not from the node itself. A
			// missing spelling element, or one with no child, gives an empty Lexicon.
			Node spellingNode = hasSpellingNode(node);
			if(spellingNode == null || spellingNode.getFirstChild() == null)
			    return new Lexicon(THE_EMPTY_STRING);
			else 
			    wordText = spellingNode.getFirstChild().getNodeValue().trim();
			if(node.getParentNode().getLocalName().equalsIgnoreCase("sounds-like"))
			  wordPhonologyType = 8; 
			else {
	            // Returns null rather than an empty Lexicon after the error dialog, so callers
	            // stop without composing or playing.
	            if (isRootTagMissing(document))
	            	return null;
	            boolean GRID = getPhonologyType(document).equalsIgnoreCase("PPL");
	            if (GRID)
	            	 wordPhonologyType = 16;
	            else
	            	 wordPhonologyType = 32;
	            // For phoneme content, the pronunciation is converted with the manager's locale
	            // and the PPL flag before it is stored.
	            if(pronunciationText != null)
	               pronunciationText =  PronunciationFileReader.convertPhonology(pronunciationText, getPronunciationManager().getLocale(), GRID, false);
			}

		}
		// Whitespace-only words give an empty Lexicon.
		if(wordText.trim().length() == 0)
			return new Lexicon(THE_EMPTY_STRING);
		if(pronunciationText!=null)
			return new Lexicon(wordText, pronunciationText, wordPhonologyType);
		else
			return new Lexicon(wordText);
	}

	/**
	 * Returns "PPL" if the lexicon alphabet starts with x-ibmasr, otherwise "ECI".
	 * 
	 * @param xdocument
	 * @return
	 */
	private String getPhonologyType(DocumentImpl xdocument) {
		String phonologyType = null;
		// Precondition: the first lexicon element must have an alphabet attribute.
		// isRootTagMissing is what checks this.
		if (xdocument.getElementsByTagName("lexicon").item(0).getAttributes().getNamedItem("alphabet").getNodeValue()
				.startsWith("x-ibmasr"))
			phonologyType = "PPL";
		else
			phonologyType = "ECI";
		return phonologyType;
	}

	/**
	 * Besides returning true, a missing lexicon element or alphabet attribute opens the
	 * root-tag-missing error dialog.
	 */
	private boolean isRootTagMissing(DocumentImpl xdocument) {
		Node lexicon = xdocument.getElementsByTagName("lexicon").item(0);
		if (lexicon != null && lexicon.getAttributes() != null
				&& lexicon.getAttributes().getNamedItem("alphabet") != null)
			return false;
		editorUniqueDisplayErrorRootTagMissing();
		return true;
	}
	
	/*
	 * inside <spelling> will have the word spelling
	 */
	protected Node hasSpellingNode(XMLNode node )  {
	    Node ret = null;
	    XMLNode parentNode = ((XMLNode) node.getParentNode().getParentNode());
	    NodeList nodes = parentNode.getChildNodes();
	    // Scans the children of the grandparent in order and returns the first whose local name
	    // equals "spelling", ignoring case. Returns null if none matches.
	    for (int i = 0; i < nodes.getLength(); i++) {
	        Node childNode = nodes.item(i);
	        if(childNode.getLocalName()!=null && childNode.getLocalName().equalsIgnoreCase("spelling"))
	            return childNode;
	        else continue;
	    }
	    return ret;
	}
	

	private IStructuredModel getModel()  {
	    return  textEditor.getModel();
	}

	public void callPlayPronunciation(Lexicon lexicon){
		
		// An empty spelled word is treated as no selection and reported instead of played.
		if (lexicon.getSpelledWord().compareTo("") == 0) {
			editorUniqueDisplayErrorNoSelection();
			return;
		}
		IProject project = ((IFileEditorInput) textEditor.getEditorInput()).getFile().getProject();
		// A missing speech engine is shown in a dialog under the play title and logged, not
		// rethrown.
		try {
			if (project != null) {
				if (textEditor.getEditorInput() instanceof IFileEditorInput) {	
				    pronunciationPlayPronunciation(project, lexicon);
				} else {
					pronunciationPlayPronunciation(lexicon);					
				}
			}
		} catch (EngineNotFoundException e) {
			editorUniqueDisplayPlayTitleException(e);
		    Log.log(this,e);
		} 	
	}

	public void callComposePronunciation(Lexicon lexicon) {
		// The manager's compose step returns the entry to write. A null result leaves the document
		// unchanged.
		Lexicon newPronunciation = pronunciationComposePronunciation(((IFileEditorInput) textEditor.getEditorInput()).getFile().getProject(), lexicon);
		if (newPronunciation != null) {
				if(addToDocument(newPronunciation)){
				}
		}
	}
	
	/**
	 * Needs document to have been set by createPronunciation or playPronunciation. A PPL alphabet
	 * selects the ASR writer, and any other alphabet the TTS writer. Any writer exception prints a
	 * message to standard error and yields false.
	 */
	public boolean addToDocument(Lexicon pronun){
		if(pronun == null) return false;
		morePronunciations[0] = pronun; 
		String phonologyType = getPhonologyType(document);
		try{
			if(!phonologyType.equalsIgnoreCase("PPL")){
				new TTSLexiconWriter(getPronunciationManager()).updateDocument(document,morePronunciations,1);
			}else{
				new ASRLexiconWriter(getPronunciationManager()).updateDocument(document,morePronunciations,1);
			}
		}catch(Exception ASRE){
			System.err.println("Lexicon Writer Error");
			return false;
		}
		return true;
	}
	
	/* 
	 * used for listener interface
	 * used to update the document
	 * @see com.ibm.voicetools.lexicon.LexiconListener#applyLexicon(com.ibm.voicetools.lexicon.util.Pronunciation, int)
	 */
	public boolean applyLexicon(Pronunciation lexicon, int mode){
        // The mode is not used, and the cast requires the incoming Pronunciation to be a Lexicon.
        // The result mirrors addToDocument, and is false for null.
        if(lexicon != null){
            if(addToDocument((Lexicon) lexicon)!=false) {
                return true;
            }
            else return false;
        }  else {
            return false;
        }
	}
	protected LexiconManager pronunciationManager = null;

	protected void setPronunciationManager() {
		// Created only once per action, from the project of the editor's file input.
		if (pronunciationManager == null) {
			IProject project = ((IFileEditorInput) textEditor.getEditorInput()).getFile().getProject();
			pronunciationManager = new LexiconManager(project);
		}
	}

	protected LexiconManager getPronunciationManager() {
		if (pronunciationManager == null) {
			setPronunciationManager();
		}
		return pronunciationManager;
	}

	protected Lexicon pronunciationComposePronunciation(IProject project, Lexicon lexicon) {
		// Uses filePhonologyType, which createPronunciation sets before any compose call.
		return pronunciationManager.composePronunciation(project, lexicon, filePhonologyType);
	}

	/**
	 * The project overload is used for file inputs, the other for any other input.
	 */
	protected void pronunciationPlayPronunciation(IProject project, Lexicon lexicon) throws EngineNotFoundException {
		pronunciationManager.playPronunciation(project, lexicon);
	}

	protected void pronunciationPlayPronunciation(Lexicon lexicon) throws EngineNotFoundException {
		pronunciationManager.playPronunciation(lexicon);
	}
	
	protected IPreferenceStore editorUniqueGetPreferenceStore() {
		// Looks the plugin up in the platform registry and casts it to AbstractUIPlugin to reach
		// its preference store.
		return ((AbstractUIPlugin) Platform.getPlugin(EDITOR_PLUGIN_ID)).getPreferenceStore();
	}

	/**
	 * These strings are passed as dialog titles to LXMLResourceHandler.
	 */
	protected String editorUniqueGetPlayTitle() {
		return "LXMLPronunciationErrorPlayTitle";
	}
    protected String editorUniqueGetGenerateTitle() {
        return "LXMLPronunciationGenerateTitle";
    }
	protected String editorUniqueGetTitle() {
		return "LXMLPronunciationErrorTitle";
	}
	
	
	/**
	 * Each display helper opens an error dialog. Play-related ones use the play title, and the
	 * rest use the general title.
	 */
	protected void editorUniqueDisplayErrorNoSelection() {
		LXMLResourceHandler.displayErrorDialog(this.editorUniqueGetPlayTitle(), "LXMLPronunciationErrorNoSelection");
	}

	protected void editorUniqueDisplayPlayTitleException(Exception e) {
		LXMLResourceHandler.displayErrorDialogKnownMessage(this.editorUniqueGetPlayTitle(), e.getMessage());
	}
	protected void editorUniqueDisplayTitleException(Exception e) {
		LXMLResourceHandler.displayErrorDialogKnownMessage(this.editorUniqueGetTitle(), e.getMessage());
	}
	protected void editorUniqueDisplayErrorRootTagMissing() {
		LXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(), "LXMLPronunciationErrorLexiconTagMissing");
	}
	protected void editorUniqueDisplayWordAlreadyExists() {
		LXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(), "LXMLPronunciationErrorWordAlreadyExists");
	}
	protected void editorUnqiueDisplayErrorInvalidTag() {
        LXMLResourceHandler.displayErrorDialog(this.editorUniqueGetTitle(), "LXMLPronunciationErrorInvalidTag");
	}
}
