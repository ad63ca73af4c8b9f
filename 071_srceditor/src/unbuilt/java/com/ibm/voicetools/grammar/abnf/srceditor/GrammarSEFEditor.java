/*
 * Source editor for ABNF grammars: it builds its viewer configuration from syntax colors kept in
 * static fields and rebuilds it whenever the color preferences change. A static initializer loads
 * the colors once; each editor passes them, or null when none are saved, to a new
 * GrammarSEFSourceViewerConfiguration in both initializeEditor and createPartControl.
 * initializeEditor registers a preference listener that reloads the colors and reconfigures the
 * viewer, and dispose removes it. The editor also supplies the unknown-words page as an adapter
 * and the pronunciation and pool actions, and saves right after formatting.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.IGrammarDocument;
import com.ibm.voicetools.grammar.IGrammarFormatter;
import com.ibm.voicetools.grammar.abnf.preferences.ABNFColorManager;
import com.ibm.voicetools.grammar.abnf.view.SourceEditorUnknownWordsPage;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.ide.utilities.preferences.IPreferenceChangeListener;
import com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage;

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
import org.eclipse.ui.texteditor.IDocumentProvider;

public class GrammarSEFEditor extends GrammarEditor
							implements IGrammarFormatter,
							IGrammarDocument {

	public static final String GRAMMAR_ABNF_EDITOR 		=	"com.ibm.voicetools.grammar.doc.grammar_abnf_editor";  

	private SourceEditorUnknownWordsPage unknownWordsPage = null;

	/**
	 * Key of the pool action; createActions registers it under this key and every context menu
	 * adds it to "GROUP_PRONUNCIATION".
	 */
	public static final String GENERATE_POOL_ACTION_ABNF = "GeneratePoolActionABNF"; //$NON-NLS-1$

	protected GeneratePoolAction generatePoolAction = null;
	
	/**
	 * Set by createSourceViewer and set again from getSourceViewer in ABNFPrefListener before
	 * reconfiguring.
	 */
	protected GrammarSourceViewer fSourceViewer = null;
	
    /**
     * These three are static, so every open editor shares one set of colors and a reload affects
     * each editor built afterwards.
     */
    private static IPreferenceStore store = null;
    private static Map pref = null;
    private static boolean colorExist = false;

	static {
		// need to do the store and pref beforehand
        store = ABNFSEFPlugin.getInstance().getPreferenceStore();
		// store must be assigned first, because loadColors reads the colors from it.
		loadColors();
	}

	/**
	 * An empty "comments" value means no colors were saved. pref then stays unconverted, and
	 * editors pass null so the scanners use the provider defaults. pref and colorExist are set
	 * only once the conversion has succeeded.
	 */
	private static void loadColors() {
		Map newPref = GrammarSEFEditorEnvironment.getColorPreferences(store);
		boolean newColorExist = !((String)newPref.get("comments")).equals("");  //$NON-NLS-1$ //$NON-NLS-2$
		if (newColorExist)
			newPref = GrammarSEFEditorEnvironment.convertToRGB(newPref);
		pref = newPref;
		colorExist = newColorExist;
	}

	/**
	 * Stores this editor so ABNFPrefListener can pass it to the new viewer configuration; the
	 * field initializer of editorInst runs before this body, so the value persists.
	 */
	public GrammarSEFEditor() {
		editorInst = this;
	}

	//Dispose - clean up editor
	public void dispose() {
		// Removes the preference listener added in initializeEditor, so a closed editor is not
		// reconfigured later.
		GrammarSEFEditorEnvironment.disconnect(this);
		colorManager.removePreferenceChangeListener(prefListener);
		super.dispose();
	}  
	

	public void notifyGrammarTestTool() { 
	}
	
	/**
	 * The configuration has to be set before super.createPartControl, which builds the viewer with
	 * it; it replaces the one set in initializeEditor.
	 */
	public void createPartControl(Composite parent) {
		// override this so we can set the source viewer first
		// need this before for color
		if(colorExist) {
			setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this,pref));
		}
		else {
			setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this,null));
		}
		super.createPartControl(parent);
	}

	protected void editorContextMenuAboutToShow(IMenuManager manager) {
		super.editorContextMenuAboutToShow(manager);

		//always add generate pool action
		addAction(manager, "GROUP_PRONUNCIATION", GENERATE_POOL_ACTION_ABNF); //$NON-NLS-1$
		
	}

	/**
	 * Formats through the viewer's FORMAT operation, then saves with a null progress monitor.
	 */
	public void formatGrammar() {
		( (SourceViewer) getTheSourceViewer()).doOperation(ISourceViewer.FORMAT);

		//once formatted, saved it
		doSave(null);
	}

	/**
	 * Returns the document contained by this editor
	 * @return IDocument - the document
	 */
	public IDocument getDocument() {
		return getSourceViewer().getDocument();

	}

	/**
	 * Shared Class object for IUnknownWordsPage, loaded by name on the first getAdapter call.
	 */
	static Class unknownWordsPageClass;
	
	/**
	 * Returns an adapter based on the edtior and input.
	 */
	public Object getAdapter(Class required) {

		Class loadClass;

		// Loaded once; a missing class raises NoClassDefFoundError from loadClass.
		if (unknownWordsPageClass == null)
			unknownWordsPageClass = loadClass("com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage");

		loadClass = unknownWordsPageClass;

		// Only the unknown-words page is answered here. The page is kept and reused until its
		// control is disposed.
		if (loadClass.equals(required)) {
			if (unknownWordsPage == null || (unknownWordsPage.getControl() != null
					&& unknownWordsPage.getControl().isDisposed())) {
				unknownWordsPage = (SourceEditorUnknownWordsPage)this.getUnknownWordsPage();
			}
			return unknownWordsPage;
		}
		
		return super.getAdapter(required);
	}


	/**
	 * Returns null when the action field holds nothing or an object of another type.
	 */
	public CreatePronunciationAction getCreatePronunciationAction() {
		if (createPronunciationAction instanceof CreatePronunciationAction ) 
			return (CreatePronunciationAction) createPronunciationAction;
		else
			return null;
	}
    
    public StyledText getStyledText() {
        return this.getSourceViewer().getTextWidget();
    }


	/**
	 * Viewer subclass that exposes the protected presentation reconciler through getReconciler.
	 */
	public static class GrammarSourceViewer extends SourceViewer {
		
		private final GrammarSEFEditor owner;
		public GrammarSourceViewer(GrammarSEFEditor owner, Composite parent, IVerticalRuler ruler, int styles){
			super(parent,ruler,styles);
			this.owner = owner;
		}
		public IPresentationReconciler getReconciler() {
			return fPresentationReconciler;
		}
	}

    /**
     * Keeps the created viewer in fSourceViewer as well as returning it.
     */
    protected ISourceViewer createSourceViewer(Composite parent,
                       IVerticalRuler ruler, int styles) {
		fSourceViewer = new GrammarSourceViewer(this, parent, ruler, styles);
		return fSourceViewer;
	}


	/**
	 * The pronunciation actions are assigned before setCommonActions runs, and the pool action is
	 * stored under GENERATE_POOL_ACTION_ABNF.
	 */
	protected void createActions() {
		super.createActions();
		
		createPronunciationAction = new CreatePronunciationAction(this);
		verifyPronunciationAction = new VerifyPronunciationAction(this);
		setCommonActions();
		generatePoolAction = new GeneratePoolAction(this);
		setAction(GENERATE_POOL_ACTION_ABNF, generatePoolAction);		
	}


    /**
     * Each call builds a new PreferenceStore on "PrefStore.file" in the plugin's state location
     * and installs it as this editor's store.
     */
    protected IPreferenceStore getToolsPreferenceStore() {
		ABNFSEFPlugin abnfPlugin = ABNFSEFPlugin.getInstance();
		setPreferenceStore(new PreferenceStore(abnfPlugin.getStateLocation() + "/PrefStore.file")); //$NON-NLS-1$
		return getPreferenceStore();
    }  

	/**
	 * Reuses the page unless it has no control or its control is disposed; then a new page is
	 * built on this editor's document provider.
	 */
	public IUnknownWordsPage getUnknownWordsPage() {
		boolean disposed = false;
		if (unknownWordsPage != null) {
			if (unknownWordsPage.getControl() == null) {
				disposed = true;
			} else if (unknownWordsPage.getControl().isDisposed()) {
				disposed = true;
			}
		}
		if (unknownWordsPage == null || disposed) {
			unknownWordsPage = new SourceEditorUnknownWordsPage(getDocumentProvider(), this);
		}
		return unknownWordsPage;
	}
	
	/**
	 * Initialized to null here, but the constructor assigns this afterwards, so it is never null
	 * once construction ends.
	 */
	public GrammarSEFEditor editorInst = null;
	
	/**
	 * Registers the color listener here, matching the removal in dispose.
	 */
	protected void initializeEditor() {
		GrammarSEFEditorEnvironment.connect(this);
		
		if (colorExist) {
			setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this,pref));
		}
		else {
			setSourceViewerConfiguration(new GrammarSEFSourceViewerConfiguration(this,null));
		}
		setRangeIndicator(new DefaultRangeIndicator());
		setHelpContextId(GRAMMAR_ABNF_EDITOR);
        
        colorManager = ABNFColorManager.getABNFColorManager();
        prefListener = new ABNFPrefListener();
        colorManager.addPreferenceChangeListener(prefListener);
	}

	public void verifyPronunciation() {
		verifyPronunciation(false, false);
	}

	/**
	 * The flags apply to this one run only and are set back to true afterwards.
	 */
	public void verifyPronunciation(boolean showMessage, boolean showError) {
		if (verifyPronunciationAction != null && 
			verifyPronunciationAction instanceof VerifyPronunciationAction) { 
			((VerifyPronunciationAction)verifyPronunciationAction).showMessage = showMessage;
			((VerifyPronunciationAction)verifyPronunciationAction).showError = showError;
			((VerifyPronunciationAction)verifyPronunciationAction).run();
			((VerifyPronunciationAction)verifyPronunciationAction).showMessage = true;
			((VerifyPronunciationAction)verifyPronunciationAction).showError = true;
		}
	}
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * same message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Reloads the shared colors, gives the viewer a new configuration, then sets the document
     * again; any exception is printed and the editor keeps its old colors.
     */
    class ABNFPrefListener implements IPreferenceChangeListener {
        public void preferencesChanged() {
            try {                             
                // get pref
                loadColors();
                
                // need to update colors
                fSourceViewer = (GrammarSEFEditor.GrammarSourceViewer) getSourceViewer();
                // Same choice as createPartControl: saved colors when they exist, otherwise null
                // so the provider defaults apply.
                fSourceViewer.configure(new GrammarSEFSourceViewerConfiguration(editorInst,colorExist ? pref : null));
                IEditorInput input = getEditorInput();
                IAnnotationModel model = getDocumentProvider().getAnnotationModel(input);
                IDocumentProvider provider = getDocumentProvider();
                IDocument doc = provider.getDocument(input);
                // Setting the document again with its annotation model makes the viewer redraw the
                // text with the new configuration.
                fSourceViewer.setDocument(doc, model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ABNFColorManager colorManager;
    private ABNFPrefListener prefListener;

}
