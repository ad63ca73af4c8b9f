/*
 * Provides the SRGXML grammar source page of a multi-page voice editor, filling the base editor's
 * editorUnique hooks with SRGXML preferences, a help id, an unknown-words page and pronunciation
 * actions. Changes flow out through a propagation manager: firePropagationMessage sends messages
 * while propagation is on, and every document change asks the message manager for a
 * force-regenerate message. Incoming messages arrive at changeOccurred, and only GrammarMessage
 * instances reach the message manager. Focus handling sets the regenerate flag and can reformat
 * the model once on request. The propagation manager, tree reporter and editor descriptor are
 * created lazily on first access.
 */
package com.ibm.voicetools.editor.srgxml;

import com.ibm.voicetools.editor.StructuredVoicetoolsEditor;
import com.ibm.voicetools.editor.multipage.DynamicEditorDescriptor;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.editor.multipage.synchronizer.manager.ChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.misc.MessageSafeRunnable;
import com.ibm.voicetools.editor.srgxml.actions.SRGXMLPronunciationAction;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.editor.srgxml.unknownwords.SRGXMLEditorUnknownWordsPage;
import com.ibm.voicetools.editor.srgxml.unknownwords.SRGXMLUnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.editor.srgxml.util.TreeReporter;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsPageProvider;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;
import com.ibm.voicetools.grammar.synchronizer.IGrammarSubEditor;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;
import com.ibm.voicetools.model.srgxml.format.FormatProcessorSRGXML;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;

/**
 * Structured text editor for SRGXML grammars.
 *
 */
public class StructuredTextEditorSRGXML extends StructuredVoicetoolsEditor 
          implements IPropagationSource, IPropagationListener,
                     IGrammarSubEditor, UnknownWordsPageProvider {

    private static final String copyright = "(c) Copyright IBM Corporation 2001-2004."; 

    public static final String GROUP_GRAMMAR_TEST_TOOL = "SRGXMLGROUP_GRAMMAR_TEST_TOOL";
    public static final String GRAMMAR_TEST_TOOL_ACTION = "SRGXMLGrammarTestToolAction";

    /**
     * A one-shot request honored by setFocus, and it is cleared only when a reformat actually
     * runs.
     */
    protected boolean reFormatOnNextFocus = false;
    /**
     * Master switch for focus reformatting: when it is false, a pending reFormatOnNextFocus
     * request stays set but is never acted on.
     */
    protected boolean reFormatOnFocusDefault = true;
    /**
     * Set true on every setFocus call, while other code reads and resets it through
     * shouldSendForceRegenerate and its setter.
     */
    protected boolean shouldSendForceRegenerate = false;

    /**
     * Created lazily by getPropagationManager unless one is injected first with
     * setPropagationManager.
     */
    protected IChangePropagationManager propagationManager;
    protected MultiPageEditorPart cParentMultiPageEditor = null;
   
    protected TreeReporter reporter; // initialized lazily
    protected SRGXMLMessageManager messageManager;
    protected IEditorDescriptor editorDescriptor = null;
    
  public StructuredTextEditorSRGXML() {
    
    super();
     
    // Until this assignment the field is null, which documentChanged and sendMessageTo test for
    // before using it.
    messageManager = new SRGXMLMessageManager(this);
  }

  /**
   * Registers the five pronunciation actions by id through createPronunciationActions.
   */
  protected void editorUniqueCreateLocalActions() {
	  	  createPronunciationActions();
  }

  protected IPreferenceStore editorUniqueGetLocalPreferences() {
        return  SRGXMLEditorPlugin.getInstance().getPreferenceStore();
  }
  protected String editorUniqueGetHelpContextId(){
    return "com.ibm.voicetools.grammar.doc.grammar_srgf_editor";
  }

  
  /**
   * Each call builds a new unknown-words page bound to this editor.
   */
  protected VoiceEditorUnknownWordsPage editorUniqueCreateUnknownWords() {
	  VoiceEditorUnknownWordsPage page = new SRGXMLEditorUnknownWordsPage(this);
    return page;
  }
  protected UnknownWordsSelectionManagerImpl editorUniqueCreateUnknownWordsSelectionManager() {
   return new SRGXMLUnknownWordsSelectionManagerImpl(getTextViewer());
 }


  
  public void notifyGrammarTestTool(){
    }

    protected void editorUniqueInitializeUnknownWordsPage() {
        // Initializing the unknown-words page triggers the one-time verification below.
        verifyPronunciationFirstTime();
    }

    SRGXMLPronunciationAction verifyPronunciationFirstTimeAction = null;
    
    public static final String GROUP_VOICEXML_PRONUNCIATION= "GROUP_VOICEXML_PRONUNCIATION";
    public static final String GROUP_VOICEXML_EDIT = "GROUP_VOICEXML_EDIT";

	public void verifyPronunciationFirstTime() { 
        // The field guards the run: the first call creates the action with value 4 and runs it,
        // and later calls on this editor do nothing because the field stays set.
        if (verifyPronunciationFirstTimeAction == null) {
            verifyPronunciationFirstTimeAction = new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle(),
                                                       "SRGXMLVerifyPronunciationAction.",
                                                       this,
                                                       4);
            verifyPronunciationFirstTimeAction.run();             
        }
    }
	
    public void verifyPronunciation() { 
        SRGXMLPronunciationAction action = null;
        if (action == null) {
            // A new action with value 1 is built on every call, and pronunciationAction is invoked
            // directly instead of run.
            action = new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle(),
                                                       "SRGXMLVerifyPronunciationAction.",
                                                       this,
                                                       1);                  
        }        
        action.pronunciationAction();
    }    
    
    protected void editorUniqueContextMenuAboutToShow(IMenuManager mgr){
        // Order matters: the pronunciation group is added first, anchored after GROUP_REST,
        // because the grammar test tool group is then anchored after it.
        addPronunciationActions(mgr);
        addGroup(mgr,GROUP_VOICEXML_PRONUNCIATION, GROUP_GRAMMAR_TEST_TOOL);
        addAction(mgr,GROUP_GRAMMAR_TEST_TOOL, GRAMMAR_TEST_TOOL_ACTION);
  }
  /**
   * Gate read by firePropagationMessage, and setPropagationOFF and setPropagationON toggle it.
   */
  protected boolean propagationOn = true;

	protected void createTestToolAction() {
	}

    
    public void createPronunciationActions(){
        
        // Each action gets its own id, a resource key prefix ending in a dot, and a distinct value
        // from 1 to 6 except 4, which only verifyPronunciationFirstTime uses.
        setAction("SRGXMLVerifyPronunciationAction", new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle(),
                                                                                     "SRGXMLVerifyPronunciationAction.",
                                                                                     this,
                                                                                     1));
      
        setAction("SRGXMLVerifyPronunciationActionUserAction", new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle(),
                "SRGXMLVerifyPronunciationActionUserAction.",
                this,
                3));

        setAction("SRGXMLCreatePronunciationAction", new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle(),
                                                                                     "SRGXMLCreatePronunciationAction.",
                                                                                     this,
                                                                                     2));
        setAction("SRGXMLPlayPronunciationAction", new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle(),
                                                                                   "SRGXMLPlayPronunciationAction.",
                                                                                   this,
                                                                                   5));
        
        setAction("SRGXMLGeneratePronunciationAction", new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle(),
                "SRGXMLGeneratePronunciationAction.",
                this,
                6));

    
    }
    /**
     * Adds four of the five registered actions, and the id SRGXMLVerifyPronunciationAction is
     * registered but not placed in this menu.
     */
    public void addPronunciationActions(IMenuManager popupMenu) {

        addGroup(popupMenu, ITextEditorActionConstants.GROUP_REST , GROUP_VOICEXML_PRONUNCIATION);
        addAction(popupMenu,GROUP_VOICEXML_PRONUNCIATION, "SRGXMLVerifyPronunciationActionUserAction");
     
        addAction(popupMenu,GROUP_VOICEXML_PRONUNCIATION, "SRGXMLPlayPronunciationAction");
        addAction(popupMenu, GROUP_VOICEXML_PRONUNCIATION, "SRGXMLCreatePronunciationAction");
        addAction(popupMenu, GROUP_VOICEXML_PRONUNCIATION, "SRGXMLGeneratePronunciationAction");
        
    }    

    //////////////////
 // IPropagationSource

    /** Wrapper for Manager method.
     * @see com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource#firePropagationMessage(IChangeMessage)
     */
    public void firePropagationMessage(IChangeMessage changeMessage) {
      // While propagation is off the message is dropped, not queued, so it is not resent when
      // propagation is turned back on.
      if (!propagationOn) return;
      getPropagationManager().firePropagationMessage(changeMessage);
    }


    /**
     * Return instance variable reference, creating it on first use
     * @return the propagation manager
     */
    public IChangePropagationManager getPropagationManager() {
      // Because creation is lazy, a manager injected before first use replaces the default one
      // entirely.
      if (null == propagationManager) {
        propagationManager = new ChangePropagationManager();
      }
      return propagationManager;
    }

    /** Set instance variable
     * @param changePropagationManager
     */
    public void setPropagationManager(IChangePropagationManager changePropagationManager) {
       this.propagationManager = changePropagationManager;
    }

    /** Return identifier for this source.
     * @see com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource#getMessageSourceId
     */
    public String getMessageSourceId() {
      // The same string is used as the id of the descriptor built in createEditorDescriptor.
      return "com.ibm.voicetools.editor.srgxml.StructuredTextEditorSRGXML";
    }

    /** Send creation messages.
     */
    public void init(Object obj) {
       // The argument is ignored, and only the message manager's creation messages are sent.
       messageManager.sendCreationMessages();
    }



    /////////////////
    // IPropagationListener


    /** Notify this listener that change has occurred.
     * @param changeMessage message event
     *
     */
    public void changeOccurred(IChangeMessage changeMessage) {
      // use platform run method
      Platform.run(new MessageSafeRunnable("ERROR WHEN PROCESSING MESSAGE", changeMessage) {
                      // Runs inside Platform.run, so an exception thrown while processing reaches
                      // handleException below instead of the caller.
                      public void run() {
                        // Any message that is not a GrammarMessage is ignored silently.
                        if (changeMessage instanceof GrammarMessage)
                          messageManager.processMessage((GrammarMessage)changeMessage);
                      }
                      public void handleException(Throwable e) {
                        // Failures are only printed to the console along with their stack trace.
                        System.out.println("EXCEPTION ERROR PROCESSING MESSAGE");
                        e.printStackTrace();
                      } } );
     

    }


	/** Saves the editor if the target format is this editor's own format.
	 * @return false if the target format is not supported, true otherwise
	 */
	public boolean saveAsFormat(IProgressMonitor progressMonitor, String targetFormat, boolean enableRestore) {
	
	  // we should only save to our own format
	  if (!targetFormat.equals(getDefaultSaveFormat())) {
		  // targetFormat must be non-null because equals is called on it, and any string other
		  // than "SRGXML", matched case-sensitively, returns false without saving.
		  return false;
	  }

      // we really can not tell whether we succeeded.
	 doSave(progressMonitor);

    // True is returned whatever doSave did, since its outcome is not checked.
    return true;  // we think we succeeded
	}

    /**
	 * @return the default save format
	 */
	public String getDefaultSaveFormat() {
		return "SRGXML";  
	}

	/////////////////////
	// IGrammarSubEditor and related

	/** get parent multi-page editor, if any, for this SRGXML sub-editor
	 * @see IGrammarSubEditor#getMultiPageEditor()
	 */
	public MultiPageEditorPart getMultiPageEditor() {
		 // Null until setMultiPageEditor has been called.
		 return cParentMultiPageEditor;
	}

	/** set parent multi-page editor, if any, for this SRGXML sub-editor
	 *  
	 * @see IGrammarSubEditor#setMultiPageEditor(MultiPageEditorPart)
	 */
	public void setMultiPageEditor(MultiPageEditorPart parentEditor) {
	  this.cParentMultiPageEditor = parentEditor;
	}

	/** get name to use for the page label.
	 * @see IGrammarSubEditor#getPageName()
	 */
	public String getPageName() {
	  return "SRGXML";
	}
    
  /**
   * @return the tree reporter, created on first use
   */
  public TreeReporter getReporter() {
    if (null == reporter) {
      // Created once and kept for later calls, though echoNodes does not use this instance.
      reporter = new TreeReporter();
    }
    return reporter;
  }

  public void echoNodes() {
    // Only an IDOMModel exposes a DOM document, so any other model, or none, makes this method do
    // nothing.
    Document dom = getModel() instanceof IDOMModel ? ((IDOMModel) getModel()).getDocument() : null;
    if (null != dom) {
      // A fresh reporter is used here, shadowing the cached field, so this walk leaves
      // getReporter's reporter untouched.
      TreeReporter reporter = new TreeReporter();
      try {
        reporter.followNode(dom);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

////////////////////
// Override
public void documentChanged(DocumentEvent event) {

  if (null != messageManager) {
    // Every document change, however small, asks the message manager for a force-regenerate
    // message, and the null check covers calls made before the constructor assigned it.
    messageManager.sendForceRegenerateMessage();
  }
}

public void sendMessageTo(IChangeMessage message, IPropagationListener listener){
    // Unlike firePropagationMessage, this path does not consult propagationOn and only needs the
    // message manager to exist before delegating to the manager's sentMessageTo.
    if (null == messageManager) return;
    getPropagationManager().sentMessageTo(message,listener);
}
public boolean isReFormatOnNextFocus() {
    return reFormatOnNextFocus;
}
public void setReFormatOnNextFocus(boolean reFormatOnNextFocus) {
    this.reFormatOnNextFocus = reFormatOnNextFocus;
}

    public void setFocus() {
        super.setFocus();
        // Set on each focus, even when no reformat follows.
        this.shouldSendForceRegenerate = true;
        // Example: after setReFormatOnNextFocus(true) with the default still true, the next focus
        // clears the flag and formats once, and later focuses skip it. With the default set to
        // false, the flag stays true and nothing is formatted.
        if (this.reFormatOnNextFocus && this.reFormatOnFocusDefault) {
            this.reFormatOnNextFocus = false;
            // Without a model there is nothing to format, but the request has already been
            // cleared.
            if (null != getModel()) {
             FormatProcessorSRGXML processor = new FormatProcessorSRGXML();
             processor.formatModel(getModel());
            }           
        }
    }
	public boolean isReFormatOnFocusDefaultSet() {
		return reFormatOnFocusDefault;
	}
    public void setReFormatOnFocusDefault(boolean reFormatOnFocusDefault) {
         this.reFormatOnFocusDefault = reFormatOnFocusDefault;
    }
    public boolean shouldSendForceRegenerate(){
		return this.shouldSendForceRegenerate;
    }
	public void setShouldSendForceRegenerate(boolean shouldSendForceRegenerate) {
		this.shouldSendForceRegenerate = shouldSendForceRegenerate;
	}
	
	public void setPropagationOFF(){
		propagationOn = false;
	}
	
	public boolean isPropagationON(){
		return propagationOn;
	}
	
	public void setPropagationON(){
		propagationOn = true;
	}
    public IEditorDescriptor getEditorDescriptor() {
    // Built once through the protected createEditorDescriptor, so a subclass can supply a
    // different descriptor by overriding that method.
    if (null == editorDescriptor) {
            editorDescriptor = createEditorDescriptor();
    }
    return editorDescriptor;
    }

    protected IEditorDescriptor createEditorDescriptor() {
    DynamicEditorDescriptor descriptor = new  DynamicEditorDescriptor();
    descriptor.setId("com.ibm.voicetools.editor.srgxml.StructuredTextEditorSRGXML");
    return descriptor;
    }
} // end class
