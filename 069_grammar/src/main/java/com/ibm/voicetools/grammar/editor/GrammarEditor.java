/*
 * Abstract text editor base for grammar files. When it is opened on a workspace file, it makes
 * sure that file's project runs the grammar builder first and creates a lexicon manager for that
 * project. Each save runs the subclass's pronunciation check and then notifies the test tool.
 * setCommonActions registers actions under the ids GrammarActionContributor looks up, and the
 * context menu shows them in two added groups; subclasses fill the action fields before they call
 * it.
 */
package com.ibm.voicetools.grammar.editor;

import com.ibm.voicetools.grammar.GrammarPlugin;
import com.ibm.voicetools.grammar.action.PlayPronunciationAction;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.LexiconManager;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.TextOperationAction;

public abstract class GrammarEditor extends TextEditor {

	/**
	 * Builder id that addToProject looks for and installs in the project's build spec.
	 */
	public final String BUILDER_ID = "com.ibm.voicetools.grammar.builder.bnf";
	public final String BUILDER_ID_MM="com.ibm.evtools.grammars.builder.bnf";
	public static final String GROUP_GRAMMAR_TEST_TOOL = "GROUP_GRAMMAR_TEST_TOOL";
	public static final String GRAMMAR_TEST_TOOL_ACTION = "GrammarTestToolAction";
	public static final String GROUP_PRONUNCIATION = "GROUP_PRONUNCIATION";
	public static final String VERIFY_PRONUNCIATION_ACTION = "VerifyPronunciationAction";
	public static final String CREATE_PRONUNCIATION_ACTION = "CreatePronunciationAction";
	public static final String PLAY_PRONUNCIATION_ACTION = "PlayPronunciationAction";
	public static final String CONTENT_FORMAT_ACTION= "ContentFormatProposal";
	public static final String TOGGLE_LINE_NUMBER_ACTION = "ToggleLineNumbersAction";
	public static final String CONVERT_ACTION = "ConvertAction";
	/**
	 * The create, verify, convert and test-tool fields are not assigned in this class;
	 * setCommonActions registers whatever they hold when it runs, so a subclass sets them first.
	 */
	protected IAction createPronunciationAction = null;
	protected IAction verifyPronunciationAction = null;
	protected IAction playPronunciationAction = null;
	protected IAction toggleLineNumberAction = null;
	protected IAction grammarConvertAction = null;
	protected IAction grammarTestToolAction = null;
	/**
	 * Stays null unless init received a FileEditorInput.
	 */
	private LexiconManager lexiconManager = null;

	/**
	 * Uses the source viewer, which exists only once the editor's controls have been created.
	 */
	public void addTextListener(ITextListener textListener) {
		ISourceViewer theSourceViewer = getSourceViewer();
		theSourceViewer.addTextListener(textListener);
	}

	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException {
		super.init(site,input);	
		// Only a workspace file gives a project, so for other inputs no builder is added and
		// getLexiconManager returns null.
		if (input instanceof FileEditorInput) {
			FileEditorInput fileEditorInput = (FileEditorInput) input;
			IFile file = fileEditorInput.getFile();
			IProject project = file.getProject();
			try
			{
				// A CoreException here is logged and swallowed, so the editor still opens and the
				// lexicon manager is still created.
				addToProject(project);
			}
			catch (CoreException exception)
			{
				Log.log(this,exception);
			}
			lexiconManager = new LexiconManager(project);			
		}
	}
	
	protected void addToProject(IProject project) throws org.eclipse.core.runtime.CoreException {
		IProjectDescription desc = project.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		boolean found = false;
	
		// Only an exact builder name match counts; if the builder is already present nothing is
		// written, so opening more files in the same project adds no duplicate entry.
		for (int ii = 0; ii < commands.length; ++ii) {
			if (commands[ii].getBuilderName().equals(BUILDER_ID))
				found = true;
		}
		if (!found) {
			ICommand command = desc.newCommand();
			command.setBuilderName(BUILDER_ID);
			// For example, a build spec [A, B] becomes [bnf, A, B], so this builder
			// runs before the others.
			ICommand[] newCommands = new ICommand[commands.length + 1];
			// Add it before other builders.
			System.arraycopy(commands, 0, newCommands, 1, commands.length);
			newCommands[0] = command;
			desc.setBuildSpec(newCommands);
			// A null monitor means no progress reporting, and a failure propagates as
			// CoreException to init.
			project.setDescription(desc, null);
		}
	}

	public LexiconManager getLexiconManager() {
		return lexiconManager;
	}
	
	public IDocument getDocument(){
		
		ISourceViewer viewer = this.getSourceViewer();
		IDocument document = viewer.getDocument();
		return document;
		
	}

	public ISourceViewer getTheSourceViewer(){
		
		ISourceViewer viewer = this.getSourceViewer();
		return viewer;
		
	}

	public SourceViewerConfiguration getTheSourceViewerConfiguration(){
		SourceViewerConfiguration configuration = this.getSourceViewerConfiguration();
		return configuration;
		
	}
	/**
	 * Subclass hooks: doSave calls the two-argument form with isSave false and showErrors true,
	 * then calls notifyGrammarTestTool.
	 */
	public abstract void verifyPronunciation();
	public abstract void verifyPronunciation(boolean isSave,boolean showErrors);
	public abstract void notifyGrammarTestTool();
	
	/**
	 * @see ITextEditor#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
		// Both run only after super.doSave has returned, and in this order.
		verifyPronunciation(false, true);
		notifyGrammarTestTool();
	}

	/**
	 * @see TextEditor#createActions()
	 */
	protected void createActions() {
		super.createActions();
	}

	/**
	 * Binds actions to the ids used by the contributor and the context menu; it must run after
	 * super.createActions so the framework's line-number toggle already exists to be reused.
	 */
	protected void setCommonActions() {
		setAction(VERIFY_PRONUNCIATION_ACTION, verifyPronunciationAction);
		setAction(CREATE_PRONUNCIATION_ACTION, createPronunciationAction);
		// Play is the one pronunciation action this class builds itself, constructed on this
		// editor.
		playPronunciationAction = new PlayPronunciationAction(this);
		setAction(PLAY_PRONUNCIATION_ACTION, playPronunciationAction);
		// Runs the source viewer's FORMAT operation on this editor, with texts from bundle keys
		// that start with the ContentFormatProposal. prefix.
		setAction("ContentFormatProposal", new TextOperationAction(GrammarPlugin.getResourceBundle(),"ContentFormatProposal.",this,ISourceViewer.FORMAT));
		setAction(CONVERT_ACTION, grammarConvertAction);
		toggleLineNumberAction = getAction(ITextEditorActionConstants.LINENUMBERS_TOGGLE);
		// The framework toggle is registered a second time under the grammar id, so both ids reach
		// the same action object.
		setAction(TOGGLE_LINE_NUMBER_ACTION, toggleLineNumberAction);
		setAction(GRAMMAR_TEST_TOOL_ACTION, grammarTestToolAction);
	}

	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// Each addGroup inserts directly after group.rest, so the pronunciation group, added
		// second, ends up above the test-tool group.
		addGroup(menu, "group.rest",GROUP_GRAMMAR_TEST_TOOL);
		addAction(menu,GROUP_GRAMMAR_TEST_TOOL,GRAMMAR_TEST_TOOL_ACTION);		
		addGroup(menu, "group.rest",GROUP_PRONUNCIATION);
		addAction(menu,GROUP_PRONUNCIATION,VERIFY_PRONUNCIATION_ACTION);
		addAction(menu,GROUP_PRONUNCIATION,PLAY_PRONUNCIATION_ACTION);
		addAction(menu,GROUP_PRONUNCIATION,CREATE_PRONUNCIATION_ACTION);
		// These three have no group and are appended at the end of the menu; an id with no
		// registered action adds nothing.
		addAction(menu,CONTENT_FORMAT_ACTION);
		addAction(menu,TOGGLE_LINE_NUMBER_ACTION);
		addAction(menu,CONVERT_ACTION);
	}
}
