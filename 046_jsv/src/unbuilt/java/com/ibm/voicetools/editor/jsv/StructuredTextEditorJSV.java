/*
 * Source editor for jsv documents that builds on the JSP structured editor and adds voice-specific
 * features. It supplies its own viewer configuration, replaces the cleanup action with one whose
 * processor formats with FormatProcessorJSV and leaves JSP tags untouched, and registers
 * pronunciation and edit-file actions that the context menu adds on each display. When asked to
 * adapt to the unknown-words page type, it lazily builds that page, connects it to one shared
 * selection manager and the current model, and runs a first pronunciation check once per editor
 * instance. createActions must run before the context menu is shown, because addEditActions
 * dereferences the edit actions it creates.
 */
package com.ibm.voicetools.editor.jsv;

import com.ibm.sse.editor.EditorPlugin;
import com.ibm.sse.editor.StructuredTextViewerConfiguration;
import com.ibm.sse.editor.jsp.StructuredTextEditorJSP;
import com.ibm.sse.editor.nls.ResourceHandler;
import com.ibm.sse.editor.xml.ui.actions.CleanupActionXML;
import com.ibm.sse.model.cleanup.IStructuredCleanupHandler;
import com.ibm.sse.model.cleanup.IStructuredCleanupProcessor;
import com.ibm.sse.model.format.IStructuredFormatProcessor;
import com.ibm.sse.model.xml.cleanup.CleanupProcessorXML;
import com.ibm.sse.model.xml.cleanup.ElementNodeCleanupHandler;
import com.ibm.sse.model.xml.cleanup.NodeCleanupHandler;
import com.ibm.sse.model.xml.document.XMLNode;
import com.ibm.voicetools.editor.actions.ActionSupport;
import com.ibm.voicetools.editor.actions.EditFileAction;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsPageProvider;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;
import com.ibm.voicetools.editor.vxml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.vxml.actions.VoiceXMLPronunciationAction;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.vxml.unknownwords.VoiceXMLEditorUnknownWordsPage;
import com.ibm.voicetools.editor.vxml.unknownwords.VoiceXMLUnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage;
import com.ibm.voicetools.model.jsv.format.FormatProcessorJSV;
import com.ibm.voicetools.model.jsv.format.JSVFormattingUtilities;

import java.util.ResourceBundle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.w3c.dom.Node;

/**
 * Structured text editor for jsv files.
 */
public class StructuredTextEditorJSV extends StructuredTextEditorJSP implements UnknownWordsPageProvider {

	/**
	 * Shared by every unknown-words page this editor creates; it is built lazily and stays null
	 * while there is no text viewer.
	 */
	protected UnknownWordsSelectionManagerImpl fUnknownWordsSelectionManager = null;
	protected VoiceEditorUnknownWordsPage fUnknownWords = null;
	
	/**
	 * Once set, it stays non-null, which is what limits verifyPronunciationFirstTime to a single
	 * run per editor instance.
	 */
	VoiceXMLPronunciationAction verifyPronunciationFirstTimeAction = null;
	
	// context menu group names
	public static final String GROUP_VOICEXML_PRONUNCIATION = "GROUP_VOICEXML_PRONUNCIATION"; //$NON-NLS-1$
	public static final String GROUP_VOICEXML_EDIT = "GROUP_VOICEXML_EDIT"; //$NON-NLS-1$

	// Keeps the EditGrammarFile action.
	private EditFileAction editGrammarFileAction;
	private TextEditorAction editAudioFileAction;
    private StructuredTextViewerConfigurationJSV cfg;


	protected VoiceEditorUnknownWordsPage editorUniqueGetUnknownWords() {
		return fUnknownWords;
	}
	
	protected void editorUniqueSetUnknownWords() {
		fUnknownWords = new VoiceXMLEditorUnknownWordsPage(this);
	}

    /**
     * The configuration is cached, so its declaring ID is set only on first creation, while the
     * editor part is reassigned on every call.
     */
    protected StructuredTextViewerConfiguration createSourceViewerConfiguration() {
        if (cfg == null) {
            cfg = new StructuredTextViewerConfigurationJSV();
            cfg.setDeclaringID(getClass().getName()+"#default"); //$NON-NLS-1$
        }
        cfg.setEditorPart(this);
        return cfg;
    }

	
	/**
	 * Helper creates text editor actions
	 */
	protected void createActions() {
		super.createActions();
		
		ResourceBundle resourceBundle = ResourceHandler.getResourceBundle();
		// Registered under "CleanupDocument" with the standard cleanup command id, replacing any
		// action the JSP editor stored under that name so that cleanup uses the JSV processor.
		Action action = new CleanupActionJSV(resourceBundle, "CleanupDocument.", this); //$NON-NLS-1$
		action.setActionDefinitionId("com.ibm.sse.edit.ui.cleanup.document"); //$NON-NLS-1$
		setAction("CleanupDocument", action); //$NON-NLS-1$
		
		// These run after super.createActions, so the editor's base actions already exist when the
		// voice actions are registered.
		createPronunciationActions();
		createEditActions();
	}

	private IPreferenceStore createCombinedPreferenceStore() {
		IPreferenceStore store1= VoiceXMLEditorPlugin.getInstance().getPreferenceStore();
		IPreferenceStore store2= EditorPlugin.getInstance().getPreferenceStore();
		IPreferenceStore store3= EditorsUI.getPreferenceStore();
		// ChainedPreferenceStore answers a key from the first store in this array that contains
		// it: the VoiceXML plugin store, then the SSE editor store, then the shared text-editor
		// store.
		return new ChainedPreferenceStore(new IPreferenceStore[] { store1, store2, store3 });
	}

	/**
	 * Adds the pronunciation actions
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// Pronunciation actions are added before edit actions because addEditActions places its
		// group relative to the pronunciation group.
		addPronunciationActions(menu);
		addEditActions(menu);

	}
	

	/**
	 * Resolved by name on first use and cached for the whole class; if the class cannot be loaded,
	 * getAdapter throws NoClassDefFoundError instead of falling through to super.
	 */
	private static Class unknownWordsPageClass;

	public Object getAdapter(Class key) {
		if (unknownWordsPageClass == null){
			try {
				unknownWordsPageClass = Class.forName("com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (unknownWordsPageClass.equals(key)) {
			return getUnknownWordsPage();
		}
		return super.getAdapter(key);
	}

	public IUnknownWordsPage getUnknownWordsPage() {
		// if it's never been set or if it was set, but it's now disposed
		// set it

		boolean isDisposed = false;
		// The page counts as disposed only when both it and its control exist and the control
		// reports disposed; a page whose control is still null is kept.
		if ((editorUniqueGetUnknownWords() != null) && (null != editorUniqueGetUnknownWords().getControl())) {
			isDisposed = editorUniqueGetUnknownWords().getControl().isDisposed();
		} 

		// A new page is built when none exists yet or the old control was disposed, so closing and
		// reopening the view yields a fresh page.
		if ((editorUniqueGetUnknownWords() == null) || isDisposed) {
			editorUniqueSetUnknownWords();
			editorUniqueGetUnknownWords().setViewerSelectionManager(getUnknownWordsSelectionManager());			
			
			
			UnknownWordsSelectionManagerImpl auSelectionManager = getUnknownWordsSelectionManager();
			editorUniqueGetUnknownWords().setViewerSelectionManager(auSelectionManager);
			
			
			// The selection manager can be null when no text viewer exists yet, and the model can
			// be null as well; both are checked before the model is passed on.
			if (null != getModel() && null != auSelectionManager) {
				auSelectionManager.setModel(getModel());
			}
			
			// Runs only the first time a page is created for this editor, since
			// verifyPronunciationFirstTime does nothing once its action exists.
			verifyPronunciationFirstTime();
		}

		return editorUniqueGetUnknownWords();
	}

	public UnknownWordsSelectionManagerImpl getUnknownWordsSelectionManager() {
		// create a single selection manager, used by all users (and must
		// be installed onto the source viewer).
		if ((fUnknownWordsSelectionManager == null) && (getTextViewer() != null)) {
			// Created only after the text viewer exists, because the manager is bound to that
			// viewer; until then callers receive null.
			fUnknownWordsSelectionManager = new VoiceXMLUnknownWordsSelectionManagerImpl(getTextViewer());
		}
		return fUnknownWordsSelectionManager;
	}


	public void verifyPronunciationFirstTime(){
		if(verifyPronunciationFirstTimeAction == null){
			verifyPronunciationFirstTimeAction = new VoiceXMLPronunciationAction(VoicetoolsResourceHandler.getResourceBundle(),
					 		"VoiceXMLVerifyPronunciationAction.", this, 4); //$NON-NLS-1$
			verifyPronunciationFirstTimeAction.run();
		}
	}
	
	/**
	 * Runs pronunciation verification on the document.
	 */
	public void verifyPronunciation(){
		
		// A new action is built on every call and runs pronunciationAction directly instead of
		// being registered with the editor.
		VoiceXMLPronunciationAction verifyPronunciationAction = null;
		if(verifyPronunciationAction == null){
			
			verifyPronunciationAction = new VoiceXMLPronunciationAction(VoicetoolsResourceHandler.getResourceBundle(),
					 		"VoiceXMLVerifyPronunciationAction.", this, 1); //$NON-NLS-1$
			
			
		}		
		verifyPronunciationAction.pronunciationAction();
	}	
	public void createEditActions()
	{
		// Both edit-file actions are kept in fields as well as registered, because addEditActions
		// reads their visible and enabled state.
		editGrammarFileAction = new EditFileAction(VoiceXMLResourceHandler.getResourceBundle(), "EditGrammarFile.", this); //$NON-NLS-1$
		setAction("EditGrammarFile", editGrammarFileAction); //$NON-NLS-1$
		editAudioFileAction = new EditFileAction(VoiceXMLResourceHandler.getResourceBundle(), "EditAudioFile.", this); //$NON-NLS-1$
		setAction("EditAudioFile", editAudioFileAction); //$NON-NLS-1$
	}

	
	/**
	 * create actions for the pronunciation menu
	 */
	public void createPronunciationActions(){
		
		// Each pronunciation action is a VoiceXMLPronunciationAction that differs only by resource
		// prefix and its integer argument. The one registered here is not among the four that
		// addPronunciationActions puts in the context menu.
		setAction("VoiceXMLVerifyPronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), //$NON-NLS-1$
		 		"VoiceXMLVerifyPronunciationAction.", this, 1)); //$NON-NLS-1$
		
		setAction("VoiceXMLVerifyPronunciationActionUserAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), //$NON-NLS-1$		 		
		 													"VoiceXMLVerifyPronunciationActionUserAction.", this, 3)); //$NON-NLS-1$

		setAction("VoiceXMLCreatePronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), //$NON-NLS-1$		 		
		 													"VoiceXMLCreatePronunciationAction.", this, 2)); //$NON-NLS-1$

		setAction("VoiceXMLPlayPronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), //$NON-NLS-1$		 		
		 													"VoiceXMLPlayPronunciationAction.", this, 5)); //$NON-NLS-1$

		setAction("VoiceXMLGeneratePoolPronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), //$NON-NLS-1$		 		
		 													"VoiceXMLGeneratePoolPronunciationAction.", this, 6)); //$NON-NLS-1$

	}
	/**
	 * Add the edit menu actions
	 */
	public void addEditActions(IMenuManager manager){
		// first add a group for the edit actions...
		addGroup(manager, GROUP_VOICEXML_PRONUNCIATION, GROUP_VOICEXML_EDIT);

		// The grammar entry appears only when its action reports itself visible, while the audio
		// entry is always added.
		if(editGrammarFileAction.isVisible())
		{
			addAction(manager, GROUP_VOICEXML_EDIT, "EditGrammarFile"); //$NON-NLS-1$
		}
		addAction(manager, GROUP_VOICEXML_EDIT, "EditAudioFile"); //$NON-NLS-1$
		// Enabled state is recomputed every time the menu opens, from
		// ActionSupport.isElementWithSrc for the "audio" element in the current viewer.
		if (ActionSupport.isElementWithSrc(getTextViewer(), "audio")) //$NON-NLS-1$
			editAudioFileAction.setEnabled(true);
		else
			editAudioFileAction.setEnabled(false);
	}


	/**
	 * Add the pronunciation actions all at once
	 */
	public void addPronunciationActions(IMenuManager manager){
		// first add a group for the verify actions...
		addGroup(manager, "group.rest", GROUP_VOICEXML_PRONUNCIATION); //$NON-NLS-1$
		addAction(manager, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLVerifyPronunciationActionUserAction"); //$NON-NLS-1$
		addAction(manager, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLPlayPronunciationAction"); //$NON-NLS-1$
		addAction(manager, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLCreatePronunciationAction"); //$NON-NLS-1$
		addAction(manager, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLGeneratePoolPronunciationAction"); //$NON-NLS-1$
		
	}

	
    static class CleanupActionJSV extends CleanupActionXML {
        public CleanupActionJSV(ResourceBundle bundle, String prefix, ITextEditor editor) {
            super(bundle, prefix, editor);
        }

        /**
         * The processor is created once per action and reused for later cleanups.
         */
        protected IStructuredCleanupProcessor getCleanupProcessor() {
            if (fCleanupProcessor == null) {
                fCleanupProcessor = new CleanupProcessorJSV();
            }
            return fCleanupProcessor;
        }
    }
    static class CleanupProcessorJSV extends CleanupProcessorXML {
        /**
         * Each call returns a new FormatProcessorJSV, so no formatting state carries over from one
         * request to the next.
         */
        protected IStructuredFormatProcessor getFormatProcessor() {
            return new FormatProcessorJSV();
        }
        protected IStructuredCleanupHandler getCleanupHandler(Node node) {
            IStructuredCleanupHandler cleanupHandler = null;

            // Element nodes get the JSV handler; text nodes and every other node type get a plain
            // NodeCleanupHandler. Every handler receives this processor's cleanup preferences.
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE : {
                    cleanupHandler = new JSVElementNodeCleanupHandler();
                    break;
                }
                case Node.TEXT_NODE : {
                    cleanupHandler = new NodeCleanupHandler();
                    break;
                }
                default : {
                    cleanupHandler = new NodeCleanupHandler();
                    break;
                }
            }
            cleanupHandler.setCleanupPreferences(getCleanupPreferences());
            return cleanupHandler;
        }
    }
    static class JSVElementNodeCleanupHandler extends ElementNodeCleanupHandler {
        public Node cleanup(Node node) {
            // The node must be an XMLNode because of this cast. Nodes that isJSPTag accepts are
            // returned unchanged, with no cleanup applied to them.
            if (JSVFormattingUtilities.isJSPTag((XMLNode) node)) {
                return node;
            }
            return super.cleanup(node);
        }
        protected IStructuredCleanupHandler getCleanupHandler(Node node) {
            IStructuredCleanupHandler cleanupHandler = null;

            // Uses the same node-type mapping as CleanupProcessorJSV, so elements handled through
            // this handler also get the JSV element handler, which skips JSP tags.
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE : {
                    cleanupHandler = new JSVElementNodeCleanupHandler();
                    break;
                }
                case Node.TEXT_NODE : {
                    cleanupHandler = new NodeCleanupHandler();
                    break;
                }
                default : {
                    cleanupHandler = new NodeCleanupHandler();
                    break;
                }
            }
            cleanupHandler.setCleanupPreferences(getCleanupPreferences());
            return cleanupHandler;
        }
       
    }
}
