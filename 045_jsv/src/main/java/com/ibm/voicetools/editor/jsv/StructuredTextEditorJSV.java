/*
 * Source editor for JSV content, built on the WTP structured text editor. It adds a cleanup action
 * whose processor skips nodes that JSVFormattingUtilities reports as JSP tags and formats with
 * FormatProcessorJSV. It also adds pronunciation and edit-file actions to the context menu and
 * exposes an unknown-words page through getAdapter. The viewer configuration, the unknown-words
 * selection manager, the page and the first-time pronunciation action are created lazily and kept
 * in fields. createActions must run before the context menu is built, because the menu code looks
 * actions up by id and reads the edit-action fields.
 */
package com.ibm.voicetools.editor.jsv;

import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.SSEUIMessages;
import org.eclipse.wst.sse.ui.internal.actions.CleanupAction;
import org.eclipse.wst.xml.ui.internal.actions.CleanupDialogXML;
import org.eclipse.wst.sse.core.internal.cleanup.IStructuredCleanupHandler;
import org.eclipse.wst.sse.core.internal.cleanup.IStructuredCleanupProcessor;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.cleanup.CleanupProcessorXML;
import org.eclipse.wst.xml.core.internal.cleanup.ElementNodeCleanupHandler;
import org.eclipse.wst.xml.core.internal.cleanup.NodeCleanupHandler;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.w3c.dom.Node;

/**
 * Source Editor for JSV files.
 *
 */
public class StructuredTextEditorJSV extends StructuredTextEditor implements UnknownWordsPageProvider {

	/**
	 * Cached so that every request for a viewer configuration returns the same instance.
	 */
	private StructuredTextViewerConfigurationJSV cfg;
	protected UnknownWordsSelectionManagerImpl fUnknownWordsSelectionManager = null;
	protected VoiceEditorUnknownWordsPage fUnknownWords = null;
	
	/**
	 * A non-null value marks that the first-time pronunciation check has already run for this
	 * editor.
	 */
	VoiceXMLPronunciationAction verifyPronunciationFirstTimeAction = null;
	private EditFileAction editGrammarFileAction;
	private TextEditorAction editAudioFileAction;
	/**
	 * Group ids used in the context menu: the pronunciation group is inserted after "group.rest",
	 * and the edit group is inserted after the pronunciation group.
	 */
	public static final String GROUP_VOICEXML_PRONUNCIATION = "GROUP_VOICEXML_PRONUNCIATION";
	public static final String GROUP_VOICEXML_EDIT = "GROUP_VOICEXML_EDIT";

	public StructuredTextEditorJSV() {
		super();
	}

	/**
	 * The configuration is created only once. WTP's editor takes it from the editorConfiguration
	 * extension of the JSV content type (plugin.xml), which names this class.
	 */
	protected StructuredTextViewerConfigurationJSV createSourceViewerConfiguration() {
		// Created on first request only; later calls return the same object.
		if (cfg == null) {
			cfg = new StructuredTextViewerConfigurationJSV();
		}
		return cfg;
	}

	protected void createActions() {
		super.createActions();

		ResourceBundle bundle = SSEUIMessages.getResourceBundle();


		// The "CleanupDocument." prefix selects this action's labels from the SSE message bundle.
		// Because this runs after super.createActions, registering under "CleanupDocument"
		// replaces the inherited cleanup action and binds the SSE cleanup command to the JSV
		// version.
		Action action = new CleanupActionJSV(bundle, "CleanupDocument.", this); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.wst.sse.ui.cleanup.document");
		setAction("CleanupDocument", action); //$NON-NLS-1$
		// The pronunciation and edit actions must be registered here, because the menu methods
		// later find them by id and read their fields.
		createPronunciationActions();
		createEditActions();
	}

	/**
	 * Lookups go through the chain in order and use the first store that holds the key, so
	 * VoiceXML editor settings override SSE ones, and SSE settings override the general editor
	 * ones.
	 */
	private IPreferenceStore createCombinedPreferenceStore() {
		// use VoiceXMLEditor's preference store first, then fall back to SSE Editor
		// plugin's preference store, then EditorsUI
		final IPreferenceStore voiceXMLEditorStore =
			VoiceXMLEditorPlugin.getInstance().getPreferenceStore();
		final IPreferenceStore sseEditorStore =
			SSEUIPlugin.getInstance().getPreferenceStore();
		final IPreferenceStore workbenchStore = EditorsUI.getPreferenceStore();
		return new ChainedPreferenceStore( new IPreferenceStore[] {
				voiceXMLEditorStore, sseEditorStore, workbenchStore });
	}


	/**
	 * @see com.ibm.sse.editor.AbstractStructuredTextEditor#editorContextMenuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		// Pronunciation actions are added first because the edit group is anchored after the
		// pronunciation group.
		super.editorContextMenuAboutToShow(menu);
		addPronunciationActions(menu);
		addEditActions(menu);
	}
	/** 
	 * Provides the unknown words page as an adapter.
	 */
	public Object getAdapter(Class adapter) {
		if (IUnknownWordsPage.class.equals(adapter)) {		
			return getUnknownWordsPage();
		}
		return super.getAdapter(adapter);
	}
	/**
	 * Get the Unknown Words page, creating it if missing or disposed
	 * @return IUnknownWordsPage
	 */
	public IUnknownWordsPage getUnknownWordsPage() {
		// The page counts as disposed only when both it and its control exist and the control is
		// disposed; a page with no control yet is reused as it is.
		boolean isUnknownWordsPageDisposed = false;
		if (!(editorUniqueGetUnknownWords() == null) 
				&& !(editorUniqueGetUnknownWords().getControl() == null) 
				&& editorUniqueGetUnknownWords().getControl().isDisposed()) {
			isUnknownWordsPageDisposed = true;
		}
		if (editorUniqueGetUnknownWords() == null || isUnknownWordsPageDisposed) {
			// A new page is built when none exists or the old one is disposed. It gets the
			// selection manager and, when available, the current model, and it triggers the
			// one-time pronunciation check.
			editorUniqueSetUnknownWords();
			editorUniqueGetUnknownWords()
				.setViewerSelectionManager(getUnknownWordsSelectionManager());
	
			UnknownWordsSelectionManagerImpl selectMgr =
				getUnknownWordsSelectionManager();
			editorUniqueGetUnknownWords().setViewerSelectionManager(selectMgr);
	
			// The model is passed on only when both the model and the selection manager exist,
			// since the manager is null before the text viewer exists.
			if (getModel() != null && selectMgr != null) {
				selectMgr.setModel(getModel());
			}
			verifyPronunciationFirstTime();
		}
		return editorUniqueGetUnknownWords();
	}
	public UnknownWordsSelectionManagerImpl getUnknownWordsSelectionManager() {
		// Returns null until the text viewer exists; after that, a single VoiceXML selection
		// manager is created and reused.
		if (fUnknownWordsSelectionManager == null
			&& getTextViewer() != null) {

			fUnknownWordsSelectionManager =
				new VoiceXMLUnknownWordsSelectionManagerImpl(getTextViewer());
		}
		return fUnknownWordsSelectionManager;
	}
	protected VoiceEditorUnknownWordsPage editorUniqueGetUnknownWords() {
		return fUnknownWords;
	}
	protected void editorUniqueSetUnknownWords() {
		fUnknownWords = new VoiceXMLEditorUnknownWordsPage(this);
	}
	public void verifyPronunciationFirstTime() {
	
		// Runs the action only on the first call, in mode 4. Later calls do nothing because the
		// field is no longer null.
		if (verifyPronunciationFirstTimeAction == null) {
			verifyPronunciationFirstTimeAction =
				new VoiceXMLPronunciationAction(
					VoicetoolsResourceHandler.getResourceBundle(),
					"VoiceXMLVerifyPronunciationAction.",
					this,
					4);
			verifyPronunciationFirstTimeAction.run();
		}
	}
	public void verifyPronunciation() {
		// A new mode-1 action is built on every call and discarded after pronunciationAction runs.
		VoiceXMLPronunciationAction verifyPronunciationAction = null;
		if (verifyPronunciationAction == null) {
			verifyPronunciationAction =
				new VoiceXMLPronunciationAction(
					VoicetoolsResourceHandler.getResourceBundle(),
					"VoiceXMLVerifyPronunciationAction.",
					this,
					1);
		}
		verifyPronunciationAction.pronunciationAction();
	}
	public void createEditActions() {
		// Both edit actions take their labels from the VoiceXML bundle under their own prefixes
		// and are kept in fields so addEditActions can query them.
		editGrammarFileAction =new EditFileAction(VoiceXMLResourceHandler.getResourceBundle(), "EditGrammarFile.", this);
		setAction("EditGrammarFile",editGrammarFileAction );

		editAudioFileAction =new EditFileAction(VoiceXMLResourceHandler.getResourceBundle(), "EditAudioFile.", this);
		setAction("EditAudioFile", editAudioFileAction);
	}
	public void createPronunciationActions() {
		// Each action is registered under its id with a distinct mode value (1, 3, 2 or 5). Only
		// the ids ending in UserAction, Play and Create are placed in the context menu.
		setAction("VoiceXMLVerifyPronunciationAction",
			new VoiceXMLPronunciationAction(
				VoiceXMLResourceHandler.getResourceBundle(),
				"VoiceXMLVerifyPronunciationAction.",
				this,
				1));
		setAction("VoiceXMLVerifyPronunciationActionUserAction",
			new VoiceXMLPronunciationAction(
				VoiceXMLResourceHandler.getResourceBundle(),
				"VoiceXMLVerifyPronunciationActionUserAction.",
				this,
				3));
		setAction("VoiceXMLCreatePronunciationAction",
			new VoiceXMLPronunciationAction(
				VoiceXMLResourceHandler.getResourceBundle(),
				"VoiceXMLCreatePronunciationAction.",
				this,
				2));
		setAction("VoiceXMLPlayPronunciationAction",
			new VoiceXMLPronunciationAction(
				VoiceXMLResourceHandler.getResourceBundle(),
				"VoiceXMLPlayPronunciationAction.",
				this,
				5));
	}
	public void addEditActions(IMenuManager manager) {
		addGroup(
			manager,
			GROUP_VOICEXML_PRONUNCIATION,
			GROUP_VOICEXML_EDIT);
		// The grammar item is added only when its action reports itself visible. The audio item is
		// always added, and its enabled state is recomputed each time the menu is shown.
		if(editGrammarFileAction.isVisible()) {
			addAction(manager, GROUP_VOICEXML_EDIT,"EditGrammarFile");
		}	
		addAction(manager,GROUP_VOICEXML_EDIT,"EditAudioFile");
		// check for valid src attribute for <audio> tag
		if (ActionSupport.isElementWithSrc(getTextViewer(), "audio")) {
			editAudioFileAction.setEnabled(true);
		}else {
			editAudioFileAction.setEnabled(false);
		}
	}
	public void addPronunciationActions(IMenuManager manager) {
		addGroup(
			manager,
			"group.rest",
			GROUP_VOICEXML_PRONUNCIATION);
		addAction(manager,GROUP_VOICEXML_PRONUNCIATION,"VoiceXMLVerifyPronunciationActionUserAction");
		addAction(manager,GROUP_VOICEXML_PRONUNCIATION,"VoiceXMLPlayPronunciationAction");
		addAction(manager,GROUP_VOICEXML_PRONUNCIATION,"VoiceXMLCreatePronunciationAction");
	}
	
	/**
	 * Element cleanup that returns unchanged any node JSVFormattingUtilities reports as a JSP tag
	 * and passes all other nodes to the XML element cleanup.
	 */
	static class JSVElementNodeCleanupHandler extends ElementNodeCleanupHandler {
		
		/**
		 * @see com.ibm.sse.model.xml.cleanup.ElementNodeCleanupHandler#cleanup(org.w3c.dom.Node)
		 */
		public Node cleanup(Node node) {
			if (!(JSVFormattingUtilities.isJSPTag((IDOMNode) node))) {
				return super.cleanup(node);
			}
			return node;
		}

		/**
		 * Child element handlers are also JSV handlers, so the JSP-tag check applies at every
		 * depth; text and all other node types share the plain node handler.
		 */
		protected IStructuredCleanupHandler getCleanupHandler(Node node) {
			IStructuredCleanupHandler handler = null;
			switch (node.getNodeType()) {
				case (Node.ELEMENT_NODE) :
					handler = new JSVElementNodeCleanupHandler();
					break;
				case (Node.TEXT_NODE) :
					handler = new NodeCleanupHandler();
					break;
				default :
					handler = new NodeCleanupHandler();
					break;
			}
			// Passes this handler's cleanup preferences on, so every nested handler applies the
			// same settings.
			handler.setCleanupPreferences(getCleanupPreferences());
			return handler;
		}
	}

	/**
	 * XML cleanup processor whose format step uses FormatProcessorJSV and whose element handling
	 * goes through JSVElementNodeCleanupHandler.
	 */
	static class CleanupProcessorJSV extends CleanupProcessorXML {
		protected IStructuredFormatProcessor getFormatProcessor() {
			IStructuredFormatProcessor fp = new FormatProcessorJSV();
			return fp;
		}

		protected IStructuredCleanupHandler getCleanupHandler(Node node) {
			IStructuredCleanupHandler handler = null;
			switch (node.getNodeType()) {
				case (Node.ELEMENT_NODE) :
					handler = new JSVElementNodeCleanupHandler();
					break;
				case (Node.TEXT_NODE) :
					handler = new NodeCleanupHandler();
					break;
				default :
					handler = new NodeCleanupHandler();
					break;
			}
			handler.setCleanupPreferences(getCleanupPreferences());
			return handler;
		}
	}

	/**
	 * override the xml cleanup processor with our own
	 */
	static class CleanupActionJSV extends CleanupAction {
		/**
		 * Created on first use and then reused for every cleanup this action performs.
		 */
		protected IStructuredCleanupProcessor fCleanupProcessor;

		public CleanupActionJSV(ResourceBundle bundle, String prefix, ITextEditor editor) {
			super(bundle, prefix, editor);
		}

		protected Dialog getCleanupDialog(Shell shell) {
			// The dialog is created once, but its model is reset on every call so it reflects the
			// editor's current model. The cast assumes the editor is a StructuredTextEditor.
			if (fCleanupDialog == null)
				fCleanupDialog = new CleanupDialogXML(shell);
			((CleanupDialogXML) fCleanupDialog).setModel(((StructuredTextEditor) getTextEditor()).getModel());
			return fCleanupDialog;
		}
		protected IStructuredCleanupProcessor getCleanupProcessor() {
			if (fCleanupProcessor == null)
				fCleanupProcessor = new CleanupProcessorJSV();
			return fCleanupProcessor;
		}
	}
}
