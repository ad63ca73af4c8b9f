/*
 * JSGF grammar editor built on GrammarEditor. It configures its source viewer with colors read
 * from the plugin preference store, registers pronunciation and pool-generation actions, and
 * exposes an unknown-words page as an adapter. The color map pref and the flag colorExist are
 * static: they are loaded once when the class loads and replaced whenever the JSGF color manager
 * reports a preference change, after which the listener reconfigures this editor's viewer in
 * place. initializeEditor connects to the shared GrammarSEFEditorEnvironment and registers the
 * listener, and dispose undoes both, so the two calls form a pair.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.IGrammarDocument;
import com.ibm.voicetools.grammar.IGrammarFormatter;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.grammar.jsgf.preferences.JSGFColorManager;
import com.ibm.voicetools.grammar.abnf.view.SourceEditorUnknownWordsPage;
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

public class GrammarSEFEditor 
	extends GrammarEditor  
	implements IGrammarFormatter, IGrammarDocument {

	public static final String GRAMMAR_JSGF_EDITOR =
		"com.ibm.voicetools.grammar.doc.grammar_jsgf_editor"; //$NON-NLS-1$
	
	private SourceEditorUnknownWordsPage unknownWordsPage = null;
	public static final String GENERATE_POOL_ACTION_JSGF= "GeneratePoolActionJSGF"; //$NON-NLS-1$	
	
	protected GeneratePoolAction generatePoolAction = null;
	protected GrammarSourceViewer fSourceViewer = null;
	
	private static IPreferenceStore store=null;
	/**
	 * Color preferences shared by all editors. The map holds RGB values only when colorExist is
	 * true; otherwise it holds the raw preference strings.
	 */
	private static Map pref=null;
	private static boolean colorExist=false;
	public GrammarSEFEditor editorInst=null;
		
	static{
		store= JSGFSEFPlugin.getInstance().getPreferenceStore();
		pref=GrammarSEFEditorEnvironment.getColorPreferences(store);
		// Only the "comments" entry decides whether stored colors exist. When it is empty, pref
		// stays as strings and each configuration gets null, which falls back to the default
		// colors.
		if(!((String)pref.get("comments")).equals("")){
			pref =GrammarSEFEditorEnvironment.convertToRGB(pref);
			colorExist=true;
		}		
	}
	protected ISourceViewer createSourceViewer(
			Composite parent, 
			IVerticalRuler ruler,
			int styles) {
		
		// Kept in fSourceViewer so the preference listener can reconfigure this same viewer later.
		fSourceViewer = new GrammarSourceViewer(
				this, 
				parent, 
				ruler, 
				styles);
		
		return fSourceViewer;
	}
	
	public static class GrammarSourceViewer extends SourceViewer {
		private final GrammarSEFEditor editor;
		public GrammarSourceViewer(
				GrammarSEFEditor editor, 
				Composite parent,
				IVerticalRuler ruler, 
				int styles) {
			
			super(parent, ruler, styles);
			this.editor = editor;
		}
		
		/**
		 * Exposes the presentation reconciler, a protected field of SourceViewer, to callers.
		 */
		public IPresentationReconciler getReconciler() {
			return fPresentationReconciler;
		}
	}
	
	
	public GrammarSEFEditor() {
		super();
		// Stored so the preference listener can pass this editor when it builds a new
		// configuration.
		editorInst=this;
	}
	public void createPartControl(Composite parent) {		
		// Reads the static pref at this point, so an editor created after a preference change uses
		// the converted colors.
		if(colorExist){
			setSourceViewerConfiguration(
					new GrammarSEFSourceViewerConfiguration(this,pref));
		}
		else{
			setSourceViewerConfiguration(
					new GrammarSEFSourceViewerConfiguration(this,null));
		}
		super.createPartControl(parent);
	}

	protected void createActions() {
		super.createActions();
		// createPronunciationAction and verifyPronunciationAction are superclass fields.
		// generatePoolAction is registered under GENERATE_POOL_ACTION_JSGF, the id the context
		// menu adds.
		createPronunciationAction = 
				new CreatePronunciationAction(this);
		verifyPronunciationAction = 
				new VerifyPronunciationAction(this);
		setCommonActions();
		generatePoolAction = new GeneratePoolAction(this);
		setAction(GENERATE_POOL_ACTION_JSGF,generatePoolAction);

	}

	public void dispose() {
		// Balances the connect call and listener registration in initializeEditor. The environment
		// disposes its color provider when the last editor disconnects.
		GrammarSEFEditorEnvironment.disconnect(this);
		colorManager.removePreferenceChangeListener(prefListener);
		super.dispose();
	}

	
	public void notifyGrammarTestTool(){

	}
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		// always call the superclass first
		super.editorContextMenuAboutToShow(menu);

		addAction(menu, "GROUP_PRONUNCIATION", GENERATE_POOL_ACTION_JSGF);
		
	}	
	
	/**
	 * Runs the viewer's format operation on the document, then saves with no progress monitor.
	 */
	public void formatGrammar() {
		((SourceViewer)getTheSourceViewer()).doOperation(ISourceViewer.FORMAT);
		this.doSave(null);
	}

	 
	public IDocument getDocument() {
		return getSourceViewer().getDocument();
	}	
	
	public Object getAdapter(Class required) {
		Object retVal = null;
		
		if (IUnknownWordsPage.class.equals(required)) {
			retVal = getUnknownWordsPage();
		} else {
			retVal = super.getAdapter(required);
		}
		return retVal;
	}
	
	/**
	 * Returns null when the field is null or holds another action type.
	 */
	public CreatePronunciationAction getCreatePronunciationAction() {
		if (createPronunciationAction instanceof CreatePronunciationAction ) {
			return (CreatePronunciationAction) createPronunciationAction;
		}
		return null;
	}
	
	public StyledText getStyledText() {
		return (getSourceViewer()).getTextWidget();
	}
	
	/**
	 * Builds a new file-backed store under the plugin's state location on every call and installs
	 * it as this editor's preference store.
	 */
	protected IPreferenceStore  getToolsPreferenceStore() {
			JSGFSEFPlugin pInstance = JSGFSEFPlugin.getInstance(); 
			this.setPreferenceStore(  new PreferenceStore(pInstance.getStateLocation()+"/PrefStore.file"));
			return  getPreferenceStore();
	}
	
	/**
	 * Creates the page lazily, and again whenever its control is missing or disposed, so a closed
	 * view gets a fresh page bound to this editor's document provider.
	 */
	public IUnknownWordsPage getUnknownWordsPage() {
		boolean recreate = false;
		if (unknownWordsPage != null) {
			if (unknownWordsPage.getControl() == null) {
				recreate = true;
			} else if (unknownWordsPage.getControl().isDisposed()) {
				recreate = true;
			}
		}
		if (unknownWordsPage == null || recreate) {
			unknownWordsPage = 
				new SourceEditorUnknownWordsPage(
						getDocumentProvider(), 
						this);
		}
		return unknownWordsPage;
	}
		
	protected void initializeEditor() {
		super.initializeEditor();
		// The environment is connected before the configuration is set, so the shared scanners and
		// color provider exist when the viewer is configured.
		GrammarSEFEditorEnvironment.connect(this);
		if(colorExist){
			setSourceViewerConfiguration(
					new GrammarSEFSourceViewerConfiguration(this,pref));
		}
		else{
			setSourceViewerConfiguration(
					new GrammarSEFSourceViewerConfiguration(this,null));
		}
		setRangeIndicator(new DefaultRangeIndicator());
		
		setHelpContextId(GRAMMAR_JSGF_EDITOR);
			
		colorManager=JSGFColorManager.getJSGFColorManager();
		prefListener=new JSGFPrefListener();
		colorManager.addPreferenceChangeListener(prefListener);
			
	}
	
	private JSGFPrefListener prefListener;
	private JSGFColorManager colorManager;
	
	/**
	 * Reacts to color preference changes by rebuilding the configuration of this editor's viewer.
	 */
	class JSGFPrefListener implements IPreferenceChangeListener{
		
		public void preferencesChanged(){
			try{
				// Set only after conversion succeeds, so editors configured later never use a
				// partly converted pref.
				Map newPref=GrammarSEFEditorEnvironment.getColorPreferences(store);
				newPref =GrammarSEFEditorEnvironment.convertToRGB(newPref);
				pref=newPref;
				colorExist=true;
				fSourceViewer = (GrammarSourceViewer) getSourceViewer();
				// The viewer is unconfigured and configured again with the new colors. The
				// document and annotation model are then set again, so the text is repainted with
				// the new presentation.
				fSourceViewer.unconfigure();
				fSourceViewer.configure(new GrammarSEFSourceViewerConfiguration(editorInst,pref));
				
				IEditorInput editorInput = getEditorInput();
				IAnnotationModel model = getDocumentProvider().getAnnotationModel(editorInput);
	            IDocument document = getDocumentProvider().getDocument(editorInput);
	            fSourceViewer.setDocument(document,model);
			}
			catch(Exception e){
				e.printStackTrace();	
			}
		}
		
	}

	public void verifyPronunciation() {
		this.verifyPronunciation(false,false);
	}
	
	/**
	 * Sets the dialog flags for this one run and afterwards resets both to true, whatever their
	 * values were before. Nothing runs when the action is missing or of another type.
	 */
	public void verifyPronunciation(boolean showMsg, boolean showErr) {
		if (verifyPronunciationAction != null) {
			if (verifyPronunciationAction instanceof VerifyPronunciationAction) {	
				((VerifyPronunciationAction)verifyPronunciationAction).showMessage = showMsg;
				((VerifyPronunciationAction)verifyPronunciationAction).showError = showErr;
				((VerifyPronunciationAction)verifyPronunciationAction).run();
				((VerifyPronunciationAction)verifyPronunciationAction).showMessage = true;
				((VerifyPronunciationAction)verifyPronunciationAction).showError = true;
			}
		}
	}
}
