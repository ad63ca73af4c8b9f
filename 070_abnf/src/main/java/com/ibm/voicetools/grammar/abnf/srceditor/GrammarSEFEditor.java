package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.IGrammarDocument;
import com.ibm.voicetools.grammar.IGrammarFormatter;
import com.ibm.voicetools.grammar.abnf.preferences.ABNFColorManager;
import com.ibm.voicetools.grammar.abnf.view.SourceEditorUnknownWordsPage;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.ide.utilities.preferences.IPreferenceChangeListener;
import com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage;

import java.io.IOException;
import java.util.Map;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;

/**
 * ABNF grammar source editor. Colors come from the class-wide preference map when any color is
 * customized, and from the provider defaults otherwise. The shared environment is connected in
 * initializeEditor and released in dispose.
 */
public class GrammarSEFEditor extends GrammarEditor implements IGrammarFormatter, IGrammarDocument {

	private SourceEditorUnknownWordsPage unknownWordsPage = null;

    public static final String GRAMMAR_ABNF_EDITOR = "com.ibm.voicetools.grammar.doc.grammar_abnf_editor";
    public static final String GENERATE_POOL_ACTION_ABNF = "GeneratePoolActionABNF";
    
    protected GeneratePoolAction generatePoolAction = null;
    protected GrammarSourceViewer fSourceViewer = null; 
	/**
	 * These fields are shared by every editor instance. The preference listener of any open editor
	 * replaces pref and colorExist for all of them.
	 */
	private static IPreferenceStore store = null;
	private static Map pref = null;
	private static boolean colorExist = false;
	
    public GrammarSEFEditor editorInst = null; // used by the preference listener to rebuild the source viewer configuration
       
    static {
            // This runs once when the class loads, so the plug-in instance must already exist.
            store = ABNFSEFPlugin.getInstance().getPreferenceStore();
            loadColors();
    }

    /**
     * An empty comments entry is taken as no customized colors, and the map then keeps its String
     * values; otherwise every value becomes an RGB. pref and colorExist are set only once the
     * conversion has succeeded.
     */
    private static void loadColors() {
        Map newPref = GrammarSEFEditorEnvironment.getColorPreferences(store);
        boolean newColorExist = !((java.lang.String) newPref.get("comments")).equals("");
        if (newColorExist)
            newPref = GrammarSEFEditorEnvironment.convertToRGB(newPref);
        pref = newPref;
        colorExist = newColorExist;
    }

    /**
     * The concrete viewer is kept so the preference listener can reconfigure it and its reconciler
     * can be reached through getReconciler.
     */
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        fSourceViewer = new GrammarSourceViewer(parent, ruler, styles);
        return fSourceViewer;
        }
    
    public GrammarSEFEditor() {
    	editorInst = this;
    }
	
	 public void createPartControl(Composite parent) {
		 // The configuration is set again before super.createPartControl builds the viewer,
		 // because pref and colorExist may have changed since initializeEditor ran.
		 if( colorExist == true)
				setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this, pref));//GrammarSEFSourceViewerConfiguration to implement the ISourceViewerConfiguration
			else
		 setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this,null));//GrammarSEFSourceViewerConfiguration to implement the ISourceViewerConfiguration
		 super.createPartControl(parent);
		}

    protected void createActions() {
        super.createActions();
        
        //Create Pronunciation Action		
		createPronunciationAction = new CreatePronunciationAction(this);
		verifyPronunciationAction = new VerifyPronunciationAction(this);

		setCommonActions();
        generatePoolAction = new GeneratePoolAction(this);
        // The action is registered under this id so editorContextMenuAboutToShow can add it to the
        // pronunciation group.
        setAction(GENERATE_POOL_ACTION_ABNF, generatePoolAction);
    } 

    public void dispose() {
    	
        // This releases the editor's share of the environment; the last editor to close disposes
        // the shared color provider. The listener is removed so later preference changes no longer
        // reach this editor.
        GrammarSEFEditorEnvironment.disconnect(this);
        colorManager.removePreferenceChangeListener(prefListener);
    	
        super.dispose();
    }

    public void notifyGrammarTestTool() {
    }
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);
        addAction(menu, "GROUP_PRONUNCIATION", GENERATE_POOL_ACTION_ABNF);
    }
    
    public class GrammarSourceViewer extends SourceViewer {
        public GrammarSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
            super(parent, ruler, styles);
        }
        /**
         * Exposes the reconciler the viewer installed from its configuration.
         */
        public IPresentationReconciler getReconciler() {
            return fPresentationReconciler;
        }

    }

    public void formatGrammar() {
        // Formats the whole document through the configuration's content formatter, then saves
        // without a progress monitor.
        SourceViewer viewer = (SourceViewer) this.getTheSourceViewer();
        viewer.doOperation(ISourceViewer.FORMAT);
        this.doSave(null);
    }
    
    public IDocument getDocument() {
        return this.getSourceViewer().getDocument();
    }

	public Object getAdapter(Class required) {
		// The page is built on the first request, and the same instance is returned afterwards
		// until its control has been disposed.
		if (IUnknownWordsPage.class.equals(required)) {
			if (unknownWordsPage == null || (unknownWordsPage.getControl() != null && unknownWordsPage.getControl().isDisposed())) {
				unknownWordsPage = (SourceEditorUnknownWordsPage) this.getUnknownWordsPage();
			}
			return unknownWordsPage;
		} else {
			return super.getAdapter(required);
		}
	}
	
	public CreatePronunciationAction getCreatePronunciationAction() {
		// Returns null when the field is null or holds another action type.
		if(createPronunciationAction instanceof CreatePronunciationAction){
			return (CreatePronunciationAction) createPronunciationAction;
		}
		return null;
	}

	public StyledText getStyledText() {
		return this.getSourceViewer().getTextWidget();  
	}

	protected IPreferenceStore getToolsPreferenceStore() {// preference store backed by a file in the plug-in state location
		ABNFSEFPlugin plugin = ABNFSEFPlugin.getInstance();
		// A new store object is created and installed on every call.
		PreferenceStore prefStore = new PreferenceStore(plugin.getStateLocation()+"/PrefStore.file");
		try {
			prefStore.load();
		} catch (IOException e) {
			// no saved file yet; the store starts empty
		}
		
		this.setPreferenceStore(prefStore);
		return this.getPreferenceStore();
	}

	/**
	 * Returns the cached page. A new one is built when none exists yet, or when its control was
	 * never created or has been disposed.
	 */
	public IUnknownWordsPage getUnknownWordsPage()
	{
		boolean wordListDisposed = false;
		if(unknownWordsPage != null)
		{
			if(unknownWordsPage.getControl()==null)
			{
				wordListDisposed = true;
			}
			else if(unknownWordsPage.getControl().isDisposed())
			{
				wordListDisposed = true;
			}
		}
		if((unknownWordsPage == null)||(wordListDisposed))	// recreate the page when its control is gone
		{
			unknownWordsPage = new SourceEditorUnknownWordsPage(this.getDocumentProvider(), this);
		}
		return unknownWordsPage;
	}
    
    protected void initializeEditor() {
		super.initializeEditor();
		
		// Connect first so the shared color provider and scanners exist when the configuration
		// builds its reconciler.
		GrammarSEFEditorEnvironment.connect(this);
		if(colorExist == true)
			setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this, pref));//GrammarSEFSourceViewerConfiguration to implement the ISourceViewerConfiguration
		else
			setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this,null));//GrammarSEFSourceViewerConfiguration to implement the ISourceViewerConfiguration

	    setRangeIndicator(new DefaultRangeIndicator());
	    
	    setHelpContextId(GRAMMAR_ABNF_EDITOR);
	    
	    this.colorManager = ABNFColorManager.getABNFColorManager();
	    // Kept in a field so dispose can unregister the same listener instance.
	    prefListener = new ABNFPrefListener();
	    colorManager.addPreferenceChangeListener(prefListener);
		
	}

    /**
     * Runs the verify pronunciation action without showing messages or errors.
     */
    public void verifyPronunciation() { 
        verifyPronunciation( false, false );
    }
    
    /**
     * Runs the verify pronunciation action, then restores the message and error flags.
     */
    public void verifyPronunciation(boolean showMessage, boolean showError ) { 
        // Both flags are set back to true after the run, so the arguments only affect this call.
        if ( verifyPronunciationAction!=null && verifyPronunciationAction instanceof VerifyPronunciationAction ) { 
            ( (VerifyPronunciationAction) verifyPronunciationAction ).showMessage = showMessage;
            ( (VerifyPronunciationAction) verifyPronunciationAction ).showError = showError;
            ( (VerifyPronunciationAction) verifyPronunciationAction ).run();
            ( (VerifyPronunciationAction) verifyPronunciationAction ).showMessage = true;
            ( (VerifyPronunciationAction) verifyPronunciationAction ).showError = true;
        }
    }


    
    /**
     * Listens on the ABNF color manager. It rewrites the static pref and colorExist, so editors
     * opened later also get the new colors, and then reconfigures this editor's viewer.
     */
    class ABNFPrefListener implements IPreferenceChangeListener {
		public void preferencesChanged() {
			// reconfigure the viewer with the new color preferences
			try {
				loadColors();
				
				fSourceViewer = (GrammarSourceViewer) GrammarSEFEditor.this.getSourceViewer();  
				fSourceViewer.unconfigure();
				fSourceViewer.configure(new GrammarSEFSourceViewerConfiguration(editorInst, colorExist ? pref : null));
			       IEditorInput editorInput = getEditorInput();

//			       Get an annotation model using the document provider
			       IAnnotationModel annotationModel = getDocumentProvider().getAnnotationModel( editorInput );

			       // Get the document using the document provider
			       IDocument document = getDocumentProvider().getDocument( editorInput );

			       // Setting the same document and annotation model again makes the viewer repaint
			       // with the newly configured reconciler.
			       fSourceViewer.setDocument( document, annotationModel );

			} catch (Exception e) {
				// Errors are printed and not rethrown, so a failed reload does not close the
				// editor.
				e.printStackTrace();
			}
		}
	}
    private ABNFColorManager colorManager;
    private ABNFPrefListener prefListener;
    
}
