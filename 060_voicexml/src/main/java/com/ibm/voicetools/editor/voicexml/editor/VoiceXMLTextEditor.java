package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.etools.xml.common.ui.util.AsyncLoadStatusLineHelper;
import com.ibm.sed.edit.extension.ExtendedEditorActionBuilder;
import com.ibm.sed.edit.extension.IExtendedContributor;
import com.ibm.sed.edit.extension.IPopupMenuContributor;
import com.ibm.sed.edit.internal.extension.BreakpointProviderBuilder;
import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.edit.ui.MultiPageEditorSaveAction;
import com.ibm.sed.editor.AddBreakpointAction;
import com.ibm.sed.editor.BreakpointRulerAction;
import com.ibm.sed.editor.DisableBreakpointRulerAction;
import com.ibm.sed.editor.EnableBreakpointRulerAction;
import com.ibm.sed.editor.FileModelProvider;
import com.ibm.sed.editor.LineNumberRuler;
import com.ibm.sed.editor.Logger;
import com.ibm.sed.editor.OpenFileAction;
import com.ibm.sed.editor.SpellCheckTargetImpl;
import com.ibm.sed.editor.StorageModelProvider;
import com.ibm.sed.editor.StructuredAnnotationAccess;
import com.ibm.sed.editor.StructuredAnnotationType;
import com.ibm.sed.editor.StructuredSharedTextColors;
import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextEditorContentOutlinePage;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.editor.StructuredTextViewerConfiguration;
import com.ibm.sed.editor.ViewerSelectionManager;
import com.ibm.sed.editor.extensions.spellcheck.SpellCheckTarget;
import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.model.IModelStateListenerExtended;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.StructuredPreferenceStore;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.util.Assert;
import com.ibm.sed.util.Debug;
import com.ibm.sed.util.Utilities;
import com.ibm.sed.view.propertySheet.AdaptivePropertySheetPage;
import com.ibm.voicetools.editor.voicexml.actions.ActionSupport;
import com.ibm.voicetools.editor.voicexml.actions.EditAudioFileAction;
import com.ibm.voicetools.editor.voicexml.actions.EditGrammarFileAction;
import com.ibm.voicetools.editor.voicexml.actions.PronunciationAction;
import com.ibm.voicetools.editor.voicexml.actions.RDCWizardAction;
import com.ibm.voicetools.editor.voicexml.actions.VoiceXMLPronunciationAction;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.ide.views.unknownwords.IUnknownWordsPage;
import com.ibm.voicetools.ide.views.unknownwords.UnknownWordsPage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.text.JavaPairMatcher;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.CursorLinePainter;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.ITextViewerExtension3;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.PaintManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProviderExtension;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerRulerAction;
import org.eclipse.ui.texteditor.SaveAction;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.views.tasklist.TaskPropertiesDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VoiceXMLTextEditor extends StructuredTextEditor {
	/**
	 * Read only through isViewerMode by addContextMenuActions: in viewer mode the Format submenu
	 * and cleanup action are never added, and if the viewer is also not editable the shift, save,
	 * revert and undo actions are disabled each time the menu opens.
	 */
	protected boolean fViewerMode = false;
	/**
	 * Set at the start of dispose so that an undo runnable already queued by documentChanged skips
	 * its validation and undo once the editor is gone.
	 */
	protected boolean fEditorDisposed = false;

	/**
	 * Created by update only when AsyncLoadStatusLineHelper.isApplicable accepts the model, and
	 * disposed and cleared by disposeModelDependentFields before each recreation.
	 */
	protected AsyncLoadStatusLineHelper statusLineHelper;

	/**
	 * Master switch for line numbers: when false, createVerticalRuler, update and both
	 * preference-change handlers ignore the lineNumberRuler preference entirely.
	 */
	private boolean fIsLineNumberRulerOn = true;

	/**
	 * Returned by validateEdit whenever editing may proceed; documentChanged tests the result with
	 * isOK.
	 */
	protected static final IStatus STATUS_OK = new Status(IStatus.OK, "com.ibm.voicetools.editor.voicexml", IStatus.OK, //$NON-NLS-1$
			"OK", //$NON-NLS-1$
			null);
	protected static final IStatus STATUS_ERROR = new Status(IStatus.ERROR, "com.ibm.voicetools.editor.voicexml", 1, //$NON-NLS-1$
			"ERROR", //$NON-NLS-1$ 
			null);

	/**
	 * While false, documentAboutToBeChanged records nothing and documentChanged performs no
	 * read-only check; it is cleared during reloads, reverts and while a rejected edit is waiting
	 * to be undone.
	 */
	public boolean fListenToDocumentEvent = true;

	/**
	 * Overrides the provider's answers: isEditable becomes false, isEditorInputReadOnly true,
	 * isDirty and isSaveOnCloseNeeded false, doSave returns at once and no property sheet page is
	 * offered.
	 */
	private boolean forceReadOnly = false;

	private boolean shouldClose = false;

	/**
	 * Dirty state captured just before each listened document change, so undoing a rejected edit
	 * can return the model to clean if it was clean before.
	 */
	private boolean fDirtyBeforeDocumentEvent = false;
	/**
	 * Holds the pending read-only undo runnable between documentChanged and its execution on the
	 * display thread; the runnable clears it when it finishes.
	 */
	private Runnable fCurrentRunnable = null;

	private SpellCheckTargetImpl fSpellCheckTarget = null;

	/**
	 * Context-menu id registered in initializeEditor for the editor body.
	 */
	private static final String EDITOR_CONTEXT_MENU_ID = "com.ibm.voicetools.editor.voicexml.VoiceXMLTextEditor.context"; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$

	public static final String ACTION_NAME_SAVE = "Save"; //$NON-NLS-1$
	public static final String ACTION_NAME_CONTENT_ASSIST_PROPOSAL = "ContentAssistProposal"; //$NON-NLS-1$
	public static final String ACTION_NAME_CLEANUP_DOCUMENT = "CleanupDocument"; //$NON-NLS-1$
	public static final String ACTION_NAME_FORMAT_DOCUMENT = "FormatDocument"; //$NON-NLS-1$
	public static final String ACTION_NAME_OPEN_FILE = "OpenFileFromSource"; //$NON-NLS-1$
	public static final String ACTION_NAME_INFORMATION = "ShowTooltipDesc"; //$NON-NLS-1$
	/**
	 * The three format-active constants share one string, so an action registered under any of
	 * them occupies the same action slot.
	 */
	public static final String ACTION_NAME_FORMAT_SELECTED_NODES = "FormatActiveElements"; //$NON-NLS-1$
	public static final String ACTION_NAME_FORMAT_ACTIVE_NODES = "FormatActiveElements"; //$NON-NLS-1$
	public static final String ACTION_NAME_FORMAT_ACTIVE_ELEMENTS = "FormatActiveElements"; //$NON-NLS-1$
	public static final String ACTION_NAME_ADD_BREAKPOINTS = "AddBreakpoints"; //$NON-NLS-1$
	public static final String ACTION_NAME_MANAGE_BREAKPOINTS = "ManageBreakpoints"; //$NON-NLS-1$
	public static final String ACTION_NAME_ENABLE_BREAKPOINTS = "EnableBreakpoint"; //$NON-NLS-1$
	public static final String ACTION_NAME_DISABLE_BREAKPOINTS = "DisableBreakpoint"; //$NON-NLS-1$

	/**
	 * Id of the Format submenu built in addContextMenuActions; the .ext marker is inserted before
	 * its actions and the additions marker after them.
	 */
	public static final String GROUP_NAME_FORMAT = "Format"; //$NON-NLS-1$
	public static final String GROUP_NAME_FORMAT_EXT = "Format.ext"; //$NON-NLS-1$

	public static final String GROUP_NAME_ADDITIONS = "additions"; //$NON-NLS-1$

	/**
	 * Created lazily by getTextColorsCache and disposed in dispose; the overview ruler, decoration
	 * support, line-number color and current-line painter all take colors from it.
	 */
	private ISharedTextColors fTextColorsCache;
	private InternalModelStateListener fInternalModelStateListener;

	/**
	 * Created in createSourceViewer; both getViewer and getTextViewer return it, so they are null
	 * until the part control exists.
	 */
	private StructuredTextViewer fTextViewer;
	/**
	 * Rebuilt by getContentOutlinePage whenever its control has been disposed, and handed the
	 * current model by update.
	 */
	private StructuredTextEditorContentOutlinePage fOutlinePage;
	private IPropertySheetPage fPropertySheetPage;
	/**
	 * Cached model; null until getModel finds a matching provider and input pair, replaced by the
	 * setModel variants.
	 */
	private StructuredModel fStructuredModel;
	/**
	 * Enclosing multi-page editor part, if any; getEditorPart falls back to this editor when it is
	 * null.
	 */
	private IEditorPart fEditorPart;
	private InternalElementStateListener internalElementStateListener;
	/**
	 * Each handling flag is true only inside the try block of the method that sets it and is reset
	 * in that method's finally block.
	 */
	private boolean handlingDeletedFile;
	private boolean handlingInputChanged;
	private boolean handlingRevert;
	private boolean handlingSaveAs;
	private boolean manageResourceChanges;
	/**
	 * True while this editor writes its own file, so handleEditorInputChanged ignores the resource
	 * change caused by that write.
	 */
	private boolean modifyingResource;

	/**
	 * Writes mouse coordinates into hoverX and hoverY; -1 in either means no position has been
	 * recorded yet, and getCursorOffset then uses the caret.
	 */
	protected MouseTracker fMouseTracker;
	protected int hoverX = -1;
	protected int hoverY = -1;
	/**
	 * When true, createActions skips cleanup, format, open-file and information actions and
	 * registers a null revert action.
	 */
	private boolean betaWorkAround;
	/**
	 * Written and read only when Debug.perfTestAdapterClassLoading is on, to time a single
	 * getAdapter call.
	 */
	private long startPerfTime;

	/**
	 * Class constants compared with equals in getAdapter to select which page or object to return.
	 */
	private static Class IPropertySheetPageClass = IPropertySheetPage.class;
	private static Class IContentOutlinePageClass = IContentOutlinePage.class;
	private static final Class ITextEditorClass = ITextEditor.class;

	protected OpenFileAction fOpenFileAction = null;
	/**
	 * Font this editor most recently built from the fontStyle preference; on replacement it is
	 * either disposed or parked in fFonts, and dispose releases whatever remains.
	 */
	private Font fOurFont = null;
	/**
	 * Fonts kept alive until dispose; initializeEditor creates the list, so it is non-null for
	 * every instance built through the constructors.
	 */
	protected List fFonts = null;
	/**
	 * Non-null exactly while current-line highlighting is active; startLineHighlighting and
	 * stopLineHighlighting toggle it.
	 */
	private CursorLinePainter fCursorLinePainter;
	/**
	 * Created on the first startLineHighlighting call and disposed in dispose after the painter
	 * has been removed.
	 */
	private PaintManager fPaintManager;
	/**
	 * Registered on the Java UI preference store by the first update call and removed in dispose,
	 * so Java editor color and margin changes reach this editor.
	 */
	private IPropertyChangeListener fJavaPreferenceListener = null;
	/**
	 * Non-null only while a line-number column sits in the composite ruler at decorator index 1.
	 */
	private LineNumberRulerColumn fLineNumberRulerColumn = null;
	/**
	 * Last applied value of the lineNumberRuler preference, so updateLineNumbers adds or removes
	 * the column only when the value actually changes.
	 */
	private boolean currentShowLineNumbers = false;

	/**
	 * Characters the pair matcher treats as opening and closing brackets, given in open-close
	 * pairs.
	 */
	protected static final char[] BRACKETS = {'{', '}', '(', ')', '[', ']'};
	/**
	 * Width passed to the OverviewRuler created in createSourceViewer.
	 */
	public static final int OVERVIEW_RULER_WIDTH = 12;
	/**
	 * Column written as the default printMarginColumn by configureDecorationSupportDefaults.
	 */
	private static final int PRINT_MARGIN_COLUMN_WIDTH = 80;
	/**
	 * Pair matcher given to the decoration support for matching-bracket highlighting, built over
	 * BRACKETS.
	 */
	protected JavaPairMatcher fBracketMatcher = new JavaPairMatcher(BRACKETS);

	protected static Class IUnknownWordsPageClass = IUnknownWordsPage.class;
	/**
	 * Created lazily once a text viewer exists, and shared by every unknown-words page this editor
	 * builds.
	 */
	protected UnknownWordsSelectionManagerImpl fUnknownWordsSelectionManager = null;
	protected VoiceEditorUnknownWordsPage fUnknownWords = null;
	/**
	 * Non-null once the first-time verification has run; since it is never cleared, that run
	 * happens at most once per editor instance.
	 */
	VoiceXMLPronunciationAction verifyPronunciationFirstTimeAction = null;

	public VoiceXMLTextEditor() {
		// initializeEditor installs the document provider, context menu id and help id before the
		// workbench creates any controls.
		super();
		initializeEditor();
		setRulerContextMenuId("#VoiceXMLEditorRulerContextMenu"); //$NON-NLS-1$
	}

	public VoiceXMLTextEditor(boolean betaWorkAround) {
		this();
		// Replaces the provider installed by initializeEditor with a fresh FileModelProvider; with
		// no model cached yet nothing is disconnected, and the element-state listener moves to the
		// new provider.
		initializeDocumentProvider(null);
		// Stored at construction so it is in place before createActions reads it when the part is
		// created.
		this.betaWorkAround = betaWorkAround;

	}
	public VoiceXMLTextEditor(boolean betaWorkAround, boolean readOnly) {
		this(betaWorkAround);
		// Read-only mode is set here, before the part exists, so isEditable and isDirty answer
		// accordingly from the start.
		setForceReadOnly(readOnly);

	}

	protected void _firePropertyChange(int propId) {
		// Delegates straight to the superclass; handleElementMoved posts this through the display
		// queue to announce an input change.
		super.firePropertyChange(propId);
	}

	protected void addContextMenuActions(IMenuManager menu) {
		// Breakpoint entries appear only when a breakpoint provider is registered for both the
		// model's content type and the input's file extension; with no model none is added.
		StructuredModel model = getModel();
		String fileExt = AddBreakpointAction.getFileExtension(getEditorInput());
		if ((model != null) && (BreakpointProviderBuilder.getInstance().isAvailable(model.getContentTypeHandler(), fileExt))) {
			addAction(menu, "group.add", ACTION_NAME_ADD_BREAKPOINTS); //$NON-NLS-1$
		}

		// The Format submenu and cleanup action are offered only for an editable viewer outside
		// viewer mode.
		if (((TextViewer) getViewer()).isEditable()) {
			if (isViewerMode()) {

			} else {
				String formatText = ResourceHandler.getString("Format_UI_");
				// The submenu gets the .ext marker first, then format-document and
				// format-active-elements, then the additions marker, so contributions can land
				// before or after the built-in format actions.
				IMenuManager subMenu = new MenuManager(formatText, GROUP_NAME_FORMAT);
				subMenu.add(new GroupMarker(GROUP_NAME_FORMAT_EXT));

				addAction(subMenu, ACTION_NAME_FORMAT_DOCUMENT);
				addAction(subMenu, ACTION_NAME_FORMAT_ACTIVE_ELEMENTS);

				subMenu.add(new GroupMarker(GROUP_NAME_ADDITIONS));
				// Cleanup goes into group.edit before the submenu is appended to that same group,
				// so it appears above Format.
				addAction(menu, "group.edit", ACTION_NAME_CLEANUP_DOCUMENT);

				menu.appendToGroup("group.edit", subMenu); //$NON-NLS-1$
			}
		}

		if (isViewerMode()) {
			// Read-only viewer mode disables editing actions each time the menu opens instead of
			// removing them.
			if (!(((TextViewer) getViewer()).isEditable())) {

				disableAction("ShiftRight"); //$NON-NLS-1$
				disableAction("ShiftLeft"); //$NON-NLS-1$
				disableAction("save"); //$NON-NLS-1$
				disableAction("revert"); //$NON-NLS-1$
				disableAction("revert"); //$NON-NLS-1$
				disableAction("undo"); //$NON-NLS-1$
			}
		}

	}

	protected void addExtendedContextMenuActions(IMenuManager menu) {
		// Prefers the site's action bar contributor when it can contribute popup entries;
		// otherwise action extensions are looked up by this object's runtime class name, so a
		// subclass reads its own extensions.
		IEditorActionBarContributor bc = getEditorSite().getActionBarContributor();
		if (bc instanceof IPopupMenuContributor) {
			((IPopupMenuContributor)bc).contributeToPopupMenu(menu);
		} else {
			ExtendedEditorActionBuilder builder = new ExtendedEditorActionBuilder();
			IExtendedContributor contributor = builder.readActionExtensions(getClass().getName());
			if (contributor != null) {
				((IEditorActionBarContributor) contributor).setActiveEditor(this);
				((IPopupMenuContributor)contributor).contributeToPopupMenu(menu);
			}
		}
	}
	public void close(final boolean save) {

		// Before the site exists the request is only recorded in shouldClose.
		if (getSite() == null) {
			// too early to call close
			shouldClose = true;
		} else {
			if (getEditorPart() != null) {
				// The close is deferred with asyncExec so it runs after the current event handling
				// finishes, and it closes the enclosing part returned by getEditorPart.
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						getSite().getPage().closeEditor(getEditorPart(), save);
					}
				});
			} else {
				super.close(save);
			}
		}
	}

	protected int getOffsetAtLocation(int xLocation, int yLocation) {

		// Converts widget pixel coordinates into a document offset; without a live text widget the
		// caret position is returned instead.
		StyledText parentText = ((TextViewer) fTextViewer).getTextWidget();
		if ((parentText == null) || ((Control) parentText).isDisposed()) {
			return getCaretPosition();
		} else {
			int result;
			try {
				result = parentText.getOffsetAtLocation(new Point(xLocation, yLocation));
				// Projection-aware viewers map widget offsets to model offsets; otherwise the
				// visible region's start is added, e.g. widget offset 15 in a region starting at
				// 200 gives 215.
				if (fTextViewer instanceof ITextViewerExtension3) {
					result = ((ITextViewerExtension3) fTextViewer).widgetOffset2ModelOffset(result);
				} else {
					result += ((TextViewer) fTextViewer).getVisibleRegion().getOffset();
				}
			} catch (IllegalArgumentException ex) {
				// SWT throws IllegalArgumentException when the point is not over a character; the
				// visible region's length is then returned.
				result = ((TextViewer) fTextViewer).getVisibleRegion().getLength();
			}
			return result;
		}
	}

	protected void computeAndSetDoubleClickAction(StructuredModel model) {
		//Add/Remove a double click for breakpoint
		if (model == null) {
			return;
		}
		// Called from update, so the ruler double-click tracks the current model: breakpoint
		// toggling when a provider exists for the content type and file extension, otherwise
		// bookmark management.
		String fileExt = AddBreakpointAction.getFileExtension(getEditorInput());
		if ((BreakpointProviderBuilder.getInstance().isAvailable(model.getContentTypeHandler(), fileExt))) {
			setAction("RulerDoubleClick", getAction(ACTION_NAME_MANAGE_BREAKPOINTS)); //$NON-NLS-1$
		} else {
			setAction("RulerDoubleClick", getAction("ManageBookmarks")); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}

	protected void createActions() {

		// The superclass actions are created first, so the cut, paste, delete and save actions set
		// below replace its entries under the same ids.
		super.createActions();

		// Voice-specific actions are registered before the text actions that follow.
		editorUniqueCreateLocalActions();

		TextOperationAction action;

		// Cut, paste and delete are text operations on this editor, labelled from the resource
		// bundle under the Editor.Cut., Editor.Paste. and Editor.Delete. prefixes and bound to the
		// standard workbench command ids.
		action = new TextOperationAction(ResourceHandler.getResourceBundle(), "Editor.Cut.", this, ITextOperationTarget.CUT, true); //$NON-NLS-1$
		action.setHelpContextId("org.eclipse.ui.cut_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.cut"); //$NON-NLS-1$
		setAction("cut", action); //$NON-NLS-1$

		action = new TextOperationAction(ResourceHandler.getResourceBundle(), "Editor.Paste.", this, ITextOperationTarget.PASTE, true); //$NON-NLS-1$
		action.setHelpContextId("org.eclipse.ui.paste_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
		setAction("paste", action); //$NON-NLS-1$

		action = new TextOperationAction(ResourceHandler.getResourceBundle(), "Editor.Delete.", this, ITextOperationTarget.DELETE, true); //$NON-NLS-1$
		action.setHelpContextId("org.eclipse.ui.delete_action_context"); //$NON-NLS-1$
		action.setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
		setAction("delete", action); //$NON-NLS-1$

		try {

			ResourceBundle bundle = ResourceHandler.getResourceBundle();
			// The save action is given getEditorPart, which is the enclosing part when one was set
			// before this point and this editor otherwise.
			MultiPageEditorSaveAction ma = new MultiPageEditorSaveAction(bundle, "Save.", this); //$NON-NLS-1$
			if (getEditorPart() != null) {
				ma.setEditorPart(getEditorPart());
			}
			setAction("save", ma); //$NON-NLS-1$

			IAction a;
			// Content assist is bound to the standard content-assist command so the usual key
			// binding triggers proposals.
			a = new TextOperationAction(bundle, "ContentAssistProposal.", this, ISourceViewer.CONTENTASSIST_PROPOSALS, true); //$NON-NLS-1$
			WorkbenchHelp.setHelp(a, "com.ibm.sed.editor.xmlm1010"); //$NON-NLS-1$
			a.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
			setAction(ACTION_NAME_CONTENT_ASSIST_PROPOSAL, a);

			if (!betaWorkAround) {
				// Cleanup, format-document and format-active-elements are text operations
				// identified by numeric codes and each bound to its own command id.
				TextOperationAction taction = new TextOperationAction(ResourceHandler.getResourceBundle(), "CleanupDocument.", this, 17); //$NON-NLS-1$
				taction.setActionDefinitionId("com.ibm.sed.edit.ui.cleanup.document");
				setAction(ACTION_NAME_CLEANUP_DOCUMENT, taction);

				taction = new TextOperationAction(ResourceHandler.getResourceBundle(), "FormatDocument.", this, 18); //$NON-NLS-1$
				taction.setActionDefinitionId("com.ibm.sed.edit.ui.format.document");
				setAction(ACTION_NAME_FORMAT_DOCUMENT, taction);

				taction = new TextOperationAction(ResourceHandler.getResourceBundle(), "FormatActiveElements.", this, 19); //$NON-NLS-1$
				taction.setActionDefinitionId("com.ibm.sed.edit.ui.format.active.elements");
				setAction(ACTION_NAME_FORMAT_ACTIVE_ELEMENTS, taction);

				fOpenFileAction = new OpenFileAction(bundle, "OpenFileFromSource.", this);
				fOpenFileAction.setActionDefinitionId("com.ibm.sed.edit.ui.open.file.from.source");
				setAction(ACTION_NAME_OPEN_FILE, fOpenFileAction);

				TextOperationAction action2 = new TextOperationAction(ResourceHandler.getResourceBundle(), "ShowTooltipDesc.", this, ISourceViewer.INFORMATION, true); //$NON-NLS-1$
				// Reuses the command id of the Java editor's show-Javadoc command, so that
				// command's key binding shows the tooltip description here.
				action2.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.show.javadoc");
				setAction(ACTION_NAME_INFORMATION, action2);
			}

			// Breakpoint actions are always created, even under betaWorkAround; the menus only add
			// them when a breakpoint provider is available.
			AddBreakpointAction addBreakpointAction = new AddBreakpointAction(this);
			addBreakpointAction.setActionDefinitionId("com.ibm.sed.edit.ui.add.breakpoints");
			setAction(ACTION_NAME_ADD_BREAKPOINTS, addBreakpointAction);

			BreakpointRulerAction manageBreakpointsAction = new BreakpointRulerAction(getVerticalRuler(), this);
			manageBreakpointsAction.setActionDefinitionId("com.ibm.sed.edit.ui.manage.breakpoints");
			setAction(ACTION_NAME_MANAGE_BREAKPOINTS, manageBreakpointsAction);

			EnableBreakpointRulerAction enableBreakpointAction = new EnableBreakpointRulerAction(getVerticalRuler(), this);
			enableBreakpointAction.setActionDefinitionId("com.ibm.sed.edit.ui.enable.breakpoints");
			setAction(ACTION_NAME_ENABLE_BREAKPOINTS, enableBreakpointAction);

			DisableBreakpointRulerAction disableBreakpointAction = new DisableBreakpointRulerAction(getVerticalRuler(), this);
			disableBreakpointAction.setActionDefinitionId("com.ibm.sed.edit.ui.disable.breakpoints");
			setAction(ACTION_NAME_DISABLE_BREAKPOINTS, disableBreakpointAction);

			// ManageBookmarks also serves as the ruler double-click action when no breakpoint
			// provider applies.
			setAction("ManageBookmarks", new BookmarkRulerAction(this, bundle, "Editor.ManageBookmarks.", this, getVerticalRuler())); //$NON-NLS-1$ //$NON-NLS-2$
			setAction("ManageTasks", new TaskRulerAction(this, bundle, "Editor.ManageTasks.", this, getVerticalRuler())); //$NON-NLS-1$ //$NON-NLS-2$

			// register the revert action to be null
			if (betaWorkAround) {
				// Under betaWorkAround the revert slot is registered as null.
				setAction("revert", null); //$NON-NLS-1$
			}
		} catch (MissingResourceException x) {
			// A missing bundle key aborts action creation with a runtime exception carrying a
			// localized message; the original exception is not attached.
			throw new SourceEditingRuntimeException(ResourceHandler.getString("An_error_has_occurred_when_ERROR_"));
		}

	}

	// begin source viewer stuff

	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler verticalRuler, int styles) {
		// One annotation access and one shared color cache feed both the overview ruler and the
		// decoration support, so both treat annotation types alike; errors and warnings are also
		// summarized in the ruler header.
		StructuredAnnotationAccess annotationAccess = new StructuredAnnotationAccess();
		ISharedTextColors sharedColors = getTextColorsCache();
		fOverviewRuler = new OverviewRuler(annotationAccess, OVERVIEW_RULER_WIDTH, sharedColors);
		fOverviewRuler.addHeaderAnnotationType(StructuredAnnotationType.ERROR);
		fOverviewRuler.addHeaderAnnotationType(StructuredAnnotationType.WARNING);
		fTextViewer = new VoiceXMLTextViewer(parent, verticalRuler, fOverviewRuler, true, styles);
		// Only preference keys are registered here; the setModel variants install the support
		// against the model's preference store.
		fSourceViewerDecorationSupport = new SourceViewerDecorationSupport(fTextViewer, fOverviewRuler, annotationAccess, sharedColors);
		configureSourceViewerDecorationSupport();

		fTextViewer.setEditor(this);

		// Hover tracking starts on the new text widget so getCursorOffset can use the mouse
		// position.
		fMouseTracker = new MouseTracker(this);
		fMouseTracker.start(((TextViewer) fTextViewer).getTextWidget());

		return fTextViewer;
	}

	protected void configureDecorationSupportDefaults(IPreferenceStore store) {
		// Copies Java editor values as defaults into the given store, so bracket matching, print
		// margin and current-line color follow the Java editor unless the model's store overrides
		// them.
		IPreferenceStore javaApiPreferences = PreferenceConstants.getPreferenceStore();

		store.setDefault("matchingBrackets", javaApiPreferences.getBoolean("matchingBrackets")); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("matchingBracketsColor", javaApiPreferences.getString("matchingBracketsColor")); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("printMargin", javaApiPreferences.getBoolean("printMargin")); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("printMarginColor", javaApiPreferences.getString("printMarginColor")); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("printMarginColumn", PRINT_MARGIN_COLUMN_WIDTH); //$NON-NLS-1$
		// Unlike the other keys, the current-line color takes the Java store's default value
		// rather than its current value.
		store.setDefault("currentLineColor", javaApiPreferences.getDefaultString("currentLineColor")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets the configuration for the source viewer decoration support.
	 */
	protected void configureSourceViewerDecorationSupport() {
		// Each annotation type gets a color, an in-text indication and an overview-ruler key, with
		// a distinct trailing value from 0 for unknown up to 5 for errors in the order registered.
		fSourceViewerDecorationSupport.setCharacterPairMatcher(fBracketMatcher);
		fSourceViewerDecorationSupport.setAnnotationPainterPreferenceKeys(StructuredAnnotationType.UNKNOWN, "unknownIndicationColor", //$NON-NLS-1$
				"unknownIndication", //$NON-NLS-1$
				"unknownIndicationInOverviewRuler", //$NON-NLS-1$
				0);

		fSourceViewerDecorationSupport.setAnnotationPainterPreferenceKeys(StructuredAnnotationType.BOOKMARK, "bookmarkIndicationColor", //$NON-NLS-1$
				"bookmarkIndication", //$NON-NLS-1$
				"bookmarkIndicationInOverviewRuler", //$NON-NLS-1$
				1);

		fSourceViewerDecorationSupport.setAnnotationPainterPreferenceKeys(StructuredAnnotationType.TASK, "taskIndicationColor", //$NON-NLS-1$
				"taskIndication", //$NON-NLS-1$
				"taskIndicationInOverviewRuler", //$NON-NLS-1$
				2);

		fSourceViewerDecorationSupport.setAnnotationPainterPreferenceKeys(StructuredAnnotationType.SEARCH, "searchResultIndicationColor", //$NON-NLS-1$
				"searchResultIndication", //$NON-NLS-1$
				"searchResultIndicationInOverviewRuler", //$NON-NLS-1$
				3);

		fSourceViewerDecorationSupport.setAnnotationPainterPreferenceKeys(StructuredAnnotationType.WARNING, "warningIndicationColor", //$NON-NLS-1$
				"warningIndication", //$NON-NLS-1$
				"warningIndicationInOverViewrRuler", //$NON-NLS-1$
				4);

		fSourceViewerDecorationSupport.setAnnotationPainterPreferenceKeys(StructuredAnnotationType.ERROR, "problemIndicationColor", //$NON-NLS-1$
				"problemIndication", //$NON-NLS-1$
				"errorIndicationInOverviewRuler", //$NON-NLS-1$
				5);

		// Current-line highlighting, print margin and bracket matching read the keys whose
		// defaults configureDecorationSupportDefaults sets.
		fSourceViewerDecorationSupport.setCursorLinePainterPreferenceKeys("editorCurrentLine", "currentLineColor"); //$NON-NLS-1$ //$NON-NLS-2$

		fSourceViewerDecorationSupport.setMarginPainterPreferenceKeys("printMargin", "printMarginColor", "printMarginColumn"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fSourceViewerDecorationSupport.setMatchingCharacterPainterPreferenceKeys("matchingBrackets", "matchingBracketsColor"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected IVerticalRulerColumn createLineNumberRulerColumn() {
		// The column is kept in a field so hideLineNumberRuler and the color update can find it,
		// and gets its color immediately.
		fLineNumberRulerColumn = new LineNumberRulerColumn();
		updateLineNumberRulerColumn();
		return fLineNumberRulerColumn;
	}

	public void createPartControl(Composite parent) {
		// A VoiceXML configuration is installed only when none is set, and before super creates
		// the viewer that reads it.
		if (getSourceViewerConfiguration() == null) {
			setSourceViewerConfiguration(new VoiceXMLViewerConfiguration(getEditorPart()));
		}
		super.createPartControl(parent);

	}

	protected IVerticalRuler createVerticalRuler() {
		// The annotation column is always at index 0; line numbers go to index 1 only if enabled
		// and the model's preference asks for them.
		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new AnnotationRulerColumn(VERTICAL_RULER_WIDTH));
		if (isLineNumberRulerOn()) {
			if (getModel() != null) {
				StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
				if (prefStore != null) {
					boolean showLineNumbers = prefStore.getPreferenceBoolean("lineNumberRuler"); //$NON-NLS-1$
					if (showLineNumbers) {
						ruler.addDecorator(1, createLineNumberRulerColumn());
					}
					// With no model or store yet, no column is added and currentShowLineNumbers
					// stays false, so a later updateLineNumbers can add it.
					currentShowLineNumbers = showLineNumbers;
				}

			}
		}
		return ruler;
	}

	private void disableAction(String actionId) {
		// Unknown action ids are skipped, so disabling never fails on an action that was not
		// registered.
		if (getAction(actionId) != null) {
			getAction(actionId).setEnabled(false);
		}
	}
	private void disposeModelDependentFields() {
		// Run by update before a new status-line helper may be created, so at most one is alive.
		if (statusLineHelper != null) {
			statusLineHelper.dispose();
			statusLineHelper = null;
		}
	}

	public void dispose() {
		// Marked first so any queued read-only undo runnable sees the editor as disposed.
		fEditorDisposed = true;
		if (fJavaPreferenceListener != null) {
			PreferenceConstants.getPreferenceStore().removePropertyChangeListener(fJavaPreferenceListener);
			fJavaPreferenceListener = null;
		}
		// The painter is stopped before its paint manager is disposed, because
		// stopLineHighlighting removes it through that manager.
		if (fPaintManager != null) {
			stopLineHighlighting();
			fPaintManager.dispose();
			fPaintManager = null;
		}
		super.dispose();
		// Fonts this editor created are released after the superclass has finished its own
		// teardown, and the color cache last.
		if (fFonts != null) {
			for (Iterator it = fFonts.iterator(); it.hasNext();) {
				((Font) it.next()).dispose();
			}
			fFonts.clear();
		}
		if (fOurFont != null) {
			fOurFont.dispose();
			fOurFont = null;
		}
		if (fTextColorsCache != null) {
			fTextColorsCache.dispose();
			fTextColorsCache = null;
		}
	}

	public void doReload(StructuredModel model, IEditorInput input) {
		// File inputs go to the overload that also resets the synchronization stamp; storage
		// inputs reload from storage contents; other input types are ignored.
		if (input instanceof IFileEditorInput) {
			doReload(model, (IFileEditorInput) input);
			return;
		}
		if (input instanceof IStorageEditorInput) {
			InputStream contents = null;
			try {
				// If the storage contents cannot be read, the model is not reloaded. Read and
				// reload failures are both logged here.
				contents = Utilities.getMarkSupportedStream(((IStorageEditorInput) input).getStorage().getContents());
				model.reload(contents);
			} catch (CoreException x) {
				Logger.logException(x);
			} catch (IOException ex) {
				Logger.logException(ex);
			} finally {
				if (contents != null) {
					try {
						contents.close();
					} catch (IOException x) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Selection is remembered before the model content is replaced and restored afterwards.
	 */
	public void doReload(StructuredModel model, IFileEditorInput input) {
		InputStream contents = null;

		rememberSelection();

		try {
			// Document listening is off during the programmatic reload so the read-only check in
			// documentChanged does not fire on it.
			setListenToDocumentEvent(false);
			// getContents(true) reads the file even when the workspace is out of sync with the
			// file system; the stream is wrapped so it supports mark.
			contents = Utilities.getMarkSupportedStream(input.getFile().getContents(true));
			model.reload(contents);
			// Resetting the stamp keeps the just-reloaded content from being reported later as an
			// external change.
			model.resetSynchronizationStamp(input.getFile());
			restoreSelection();
		} catch (CoreException x) {
			throw new SourceEditingRuntimeException(x);
		} catch (IOException ex) {
			throw new SourceEditingRuntimeException(ex);
		} finally {
			if (contents != null) {
				try {
					contents.close();
				} catch (IOException x) {
					throw new SourceEditingRuntimeException(x);
				}
			}
			// Listening is re-enabled in finally, so a failed reload cannot leave the read-only
			// check switched off.
			setListenToDocumentEvent(true);
		}

	}
	public void doRevertToSaved() {

		try {
			// handlingRevert makes handleElementContentReplaced skip its own reload while the
			// superclass restores the saved content.
			setListenToDocumentEvent(false);
			handlingRevert = true;
			super.doRevertToSaved();
		} finally {
			handlingRevert = false;
			setListenToDocumentEvent(true);
		}

		// After the revert the outline is refreshed and the viewer's menu text updated.
		if (fOutlinePage != null) {
			fOutlinePage.update();
		}
		((VoiceXMLTextViewer) getTextViewer()).updateMenuText();
	}

	public void doSave(IProgressMonitor progressMonitor) {
		// A forced read-only editor never saves and reports nothing.
		if (forceReadOnly) {
			return;
		}
		try {
			// aboutToChangeModel is paired with changedModel in finally, which also runs on the
			// early return when the provider is missing.
			getModel().aboutToChangeModel();
			IDocumentProvider p = getDocumentProvider();
			if (p == null) {
				return;
			}
			// A deleted input cannot be saved in place: Save As is offered when allowed, otherwise
			// an error dialog explains why.
			if (p.isDeleted(getEditorInput())) {
				if (isSaveAsAllowed()) {
					modifyingResource = true;
					performSaveAs(progressMonitor);
					modifyingResource = false;
				} else {
					MessageDialog.openError(getSite().getShell(), ResourceHandler.getString("Editor.error.save.deleted.title"), //$NON-NLS-1$
							ResourceHandler.getString("Editor.error.save.deleted.message")); //$NON-NLS-1$
				}
			} else {

				// modifyingResource stays true while the provider writes the file, so the
				// resulting change notification does not trigger a reload.
				modifyingResource = true;
				p.saveDocument(progressMonitor, getEditorInput(), getModel().getFlatModel(), false);
				modifyingResource = false;
			}
			// Pronunciation is re-verified after a save; a CoreException from saving skips it.
			verifyPronunciation();
		} catch (CoreException x) {
			// Save errors are passed on with a non-null monitor, substituting a
			// NullProgressMonitor.
			if (progressMonitor == null) {
				handleExceptionOnSave(x, new NullProgressMonitor());
			} else {
				handleExceptionOnSave(x, progressMonitor);
			}
		} finally {
			modifyingResource = false;
			getModel().changedModel();
		}
	}

	protected void doSetInput(IEditorInput input) throws CoreException {
		// While an input change is being handled, the same input means reload from disk rather
		// than reinitialize.
		if (handlingInputChanged) {
			if (input == getEditorInput()) {
				doReload(getModel(), input);
			} else {
				super.doSetInput(input);
			}
		} else {
			// Outside that, re-setting the same file input is ignored; different inputs and
			// non-file inputs go to the superclass.
			if (!((input == getEditorInput()) && (input instanceof IFileEditorInput))) {
				super.doSetInput(input);
			}
		}
	}
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		// The superclass builds its groups first because the voice groups are inserted after
		// group.rest and after each other.
		super.editorContextMenuAboutToShow(menu);
		editorUniqueContextMenuAboutToShow(menu);
	}
	public void elementDirtyStateChanged(Object element, boolean dirty) {
		// Only notifications for this editor's own input raise a dirty-state property change.
		if ((element != null) && (element.equals(getEditorInput()))) {
			firePropertyChange(PROP_DIRTY);
		}
	}

	public SpellCheckTarget getSpellCheckTarget() {
		// Created on first request and reused afterwards.
		if (fSpellCheckTarget == null) {
			fSpellCheckTarget = new SpellCheckTargetImpl(this);
		}
		return fSpellCheckTarget;
	}

	/**
	 * Running totals for the adapter timing output; they only change when
	 * Debug.perfTestAdapterClassLoading is on.
	 */
	private int adapterRequests;
	private long adapterTime;

	public Object getAdapter(Class required) {
		Object result = null;

		// Debug.perfTestAdapterClassLoading enables the timing output of this method
		final boolean perfTest = Debug.perfTestAdapterClassLoading;
		if (perfTest) {
			startPerfTime = System.currentTimeMillis();
		}
		// The unknown-words page is checked first; other adapters are tried only when it returns
		// null.
		result = getUnkownWordAdapter(required);

		if (result == null) {
			if (IContentOutlinePageClass.equals(required))
				result = getContentOutlinePage();
			else if (IPropertySheetPageClass.equals(required))
				result = getPropertySheetPage();
			else if (ITextEditorClass.equals(required))
				result = this;
			else if (SpellCheckTarget.class.equals(required))
				result = getSpellCheckTarget();
			else
				result = super.getAdapter(required);
		}

		// adapterRequests is incremented before the average is printed, so the division is never
		// by zero.
		if (perfTest) {
			long stopPerfTime = System.currentTimeMillis();
			adapterRequests++;
			adapterTime += (stopPerfTime - startPerfTime);
		}

		if (perfTest) {
			System.out.println("Total calls to getAdapter: " + adapterRequests);
			System.out.println("Total time in getAdapter: " + adapterTime);
			System.out.println("Average time per call: " + (adapterTime / adapterRequests));
		}

		return result;
	}

	public IContentOutlinePage getContentOutlinePage() {
		// A page whose control was disposed, for example after the Outline view closed, is
		// replaced; a page whose control is not yet created is reused.
		if ((fOutlinePage == null) || ((fOutlinePage.getControl() != null) && fOutlinePage.getControl().isDisposed())) {
			fOutlinePage = new StructuredTextEditorContentOutlinePage();
			fOutlinePage.setViewerSelectionManager(getViewerSelectionManager());
			fOutlinePage.setTextEditor(this);
			// Without a model yet the page is left without one; update later supplies it.
			if (getModel() != null) {
				fOutlinePage.setModel(getModel());
			}
		}
		return fOutlinePage;
	}
	public IEditorPart getEditorPart() {
		// Never returns null: without an enclosing part the editor stands for itself.
		if (fEditorPart == null) {
			return this;
		} else {
			return fEditorPart;
		}
	}
	public LineNumberRuler getLineNumberRuler() {
		IVerticalRuler ruler = getVerticalRuler();
		// Returns null unless the vertical ruler is a LineNumberRuler.
		if (ruler instanceof LineNumberRuler) {
			return ((LineNumberRuler) ruler);
		}
		return null;
	}

	/**
	 * @see com.ibm.sed.editor.StructuredTextEditor#getModel()
	 */
	public StructuredModel getModel() {
		// A missing provider is only traced, not treated as an error.
		if (getDocumentProvider() == null) {
			Logger.traceFine("Model Centric Editor", "Program Info Only: document provider was null when model requested"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean requestNewModel = false;
		if (fStructuredModel == null) {
			requestNewModel = true;
		}

		if (fStructuredModel == null) {
			// A model is fetched only for a FileModelProvider with a file input or a
			// StorageModelProvider with a storage input; other combinations leave the result null.
			if (getDocumentProvider() instanceof FileModelProvider && getEditorInput() instanceof IFileEditorInput) {
				FileModelProvider provider = (FileModelProvider) getDocumentProvider();
				fStructuredModel = provider.getModel((IFileEditorInput) getEditorInput());
			} else if (getDocumentProvider() instanceof StorageModelProvider && getEditorInput() instanceof IStorageEditorInput) {
				StorageModelProvider provider = (StorageModelProvider) getDocumentProvider();
				fStructuredModel = provider.getModel();
			}
			// The first successful fetch calls update, and update's own getModel calls return the
			// cached field, so this does not recurse.
			if (requestNewModel && (fStructuredModel != null)) {
				// update all the listeners
				update();
			}
		}
		return fStructuredModel;
	}
	protected IPropertySheetPage getPropertySheetPage() {
		// A forced read-only editor offers no property sheet page.
		if (forceReadOnly) {
			return null;
		}
		// Unlike the outline page, a page whose control is not yet created is also replaced, so
		// every request before creation builds a new page.
		if ((fPropertySheetPage == null) || (fPropertySheetPage.getControl() == null) || (fPropertySheetPage.getControl().isDisposed())) {
			fPropertySheetPage = new AdaptivePropertySheetPage(getModel());
			((AdaptivePropertySheetPage) fPropertySheetPage).setViewerSelectionManager(getViewerSelectionManager());
			((AdaptivePropertySheetPage) fPropertySheetPage).setTextEditor(this);
		}
		return fPropertySheetPage;
	}
	protected IPropertySheetPage getRawPropertySheetPage() {
		// Returns the field without creating or checking a page.
		return fPropertySheetPage;
	}
	public StructuredTextViewer getTextViewer() {
		return fTextViewer;
	}
	public String getTitle() {
		// The title is a fixed localized label, independent of the input.
		return ResourceHandler.getString("Source_UI_"); //$NON-NLS-1$
	}
	public StructuredTextViewer getViewer() {
		return fTextViewer;
	}
	public ViewerSelectionManager getViewerSelectionManager() {
		// Null until the viewer has been created.
		if (getViewer() != null) {
			return getViewer().getViewerSelectionManager();
		}
		return null;
	}
	protected void handleEditorInputChanged() {
		// Reentrant calls and changes caused by this editor's own writes are ignored.
		if (handlingInputChanged || modifyingResource) {
			return;
		}
		// While true, doSetInput and handleElementContentReplaced reload the same input instead of
		// reinitializing or prompting.
		handlingInputChanged = true;
		try {
			super.handleEditorInputChanged();
			if (getEditorInput() instanceof IFileEditorInput) {
				// The stamp is reset for file inputs so the handled change is not reported again.
				getModel().resetSynchronizationStamp(((IFileEditorInput) getEditorInput()).getFile());
			}
		} finally {
			handlingInputChanged = false;
		}
	}
	/**
	 * Nothing is prepared before replacement; handleElementContentReplaced does all the work.
	 */
	protected void handleElementContentAboutToBeReplaced(Object element) {
	}
	protected void handleElementContentReplaced(Object element) {

		// Revert, file deletion and Save As manage the model themselves, so a replacement during
		// them is not reloaded here.
		if (handlingRevert || handlingDeletedFile || handlingSaveAs) {
			return;
		}
		// A clean model is simply reloaded from the replaced element.
		if (!getModel().isDirty()) {
			doReload(getModel(), (IEditorInput) element);
		} else {
			// don't do it while another editor in front
			if ((PlatformUI.getWorkbench().getActiveWorkbenchWindow() == getSite().getWorkbenchWindow()) && ((getSite().getWorkbenchWindow().getActivePage().getPerspective() == getEditorSite().getPage().getPerspective())) && (getEditorSite() != null) && (getEditorSite().getPage() != null) && (getEditorSite().getPage().getActiveEditor() == getEditorPart())) {
				// When an input change is already being handled, the new content is reloaded
				// directly instead of prompting again.
				if (handlingInputChanged) {
					// this is for coming from the replace with state
					// back into the ui
					doReload(getModel(), (IEditorInput) element);
				} else {
					handleEditorInputChanged();
				}
			}
		}
	}
	protected void handleElementDeleted(Object element) {
		// The editor closes without saving only when the model has no unsaved changes; otherwise
		// it stays open so doSave can offer Save As.
		handlingDeletedFile = true;
		try {
			if ((getEditorSite() != null) && (getEditorSite().getPage() != null) && (getEditorPart() != null)) {
				if (!getModel().isSaveNeeded()) {
					getEditorSite().getPage().closeEditor(getEditorPart(), false);
				}
			}
		} finally {
			handlingDeletedFile = false;
			// Further notifications from a FileModelProvider are cancelled after the deletion,
			// whether or not the editor closed.
			if (getDocumentProvider() != null) {
				if (getDocumentProvider() instanceof FileModelProvider) {
					((FileModelProvider) getDocumentProvider()).setNotificationCanceled(true);
				}
			}
		}
	}
	protected void handleElementDirtyStateChanged(Object element, boolean isDirty) {
		// Fires the dirty property for any element, without checking it against the input.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	protected void handleElementMoved(Object originalElement, Object movedElement) {
		// The moved element must be an editor input, since it is passed on as one.
		Assert.isTrue(movedElement instanceof IEditorInput, ResourceHandler.getString("Incorrect_call_UI_")); //$NON-NLS-1$

		if (originalElement != movedElement) {
			// A clean model is reloaded from the new location; a dirty one keeps its unsaved
			// content.
			if (!getModel().isDirty()) {
				doReload(getModel(), (IEditorInput) movedElement);
			}
			// The input change is announced asynchronously through postOnDisplayQue.
			postOnDisplayQue(new Runnable() {
				public void run() {
					_firePropertyChange(PROP_INPUT);
				}
			});
		}
	}
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		// Font, tab width and line-number changes are applied before the superclass sees the
		// event, and the ruler is redrawn afterwards.
		String property = event.getProperty();
		if ("fontStyle".equals(property)) { //$NON-NLS-1$
			updateFontStyle();
		}
		if ("tabWidth".equals(property)) { //$NON-NLS-1$
			updateTabWidth();
		}
		if ("lineNumberRuler".equals(property)) { //$NON-NLS-1$
			if (isLineNumberRulerOn()) {
				updateLineNumbers();
			}
		}
		super.handlePreferenceStoreChanged(event);
		getVerticalRuler().update();
	}
	protected boolean isOverviewRulerVisible() {
		// False until the viewer holds a model with a preference store.
		StructuredPreferenceStore prefs = null;
		if ((getTextViewer() != null) && (getTextViewer().getModel() != null)) {
			prefs = getTextViewer().getModel().getStructuredPreferenceStore();
		}
		return ((prefs != null) ? prefs.getPreferenceBoolean("overviewRuler") : false); //$NON-NLS-1$
	}

	protected void handleJavaPreferenceStoreChanged(PropertyChangeEvent event) {
		// Handles changes in the Java UI preference store, which update registers on.
		String p = event.getProperty();
		if ("currentLineColor".equals(p)) { //$NON-NLS-1$
			// if we have the painter, we already have the preference store
			// listener
			if (fCursorLinePainter != null) {
				stopLineHighlighting();
				startLineHighlighting();
			}
		}
		if ("lineNumberColor".equals(p)) { //$NON-NLS-1$
			// if this editor has line numbers, color them appropriately
			if (isLineNumberRulerOn()) {
				updateLineNumberRulerColumn();
				getVerticalRuler().update();
			}
		}
		// copy the Java print margin preference into the model's
		// preference store and fire the change from there
		if ("printMargin".equals(p)) { //$NON-NLS-1$
			// The Java print-margin value is copied into the model's store and fired from there,
			// so the decoration support installed on that store repaints.
			if ((getModel() != null) && (getModel().getStructuredPreferenceStore() != null) && (getModel().getStructuredPreferenceStore().getPreferenceStore() != null)) {
				IPreferenceStore prefs = getModel().getStructuredPreferenceStore().getPreferenceStore();
				Boolean newValue = (Boolean) event.getNewValue();
				prefs.setValue("printMargin", newValue.booleanValue()); //$NON-NLS-1$
				// The old value is synthesized as the negation of the new one.
				prefs.firePropertyChangeEvent("printMargin", new Boolean(!newValue.booleanValue()), new Boolean(newValue.booleanValue())); //$NON-NLS-1$
			}
		}
	}

	public void updateTabWidth() {
		// Does nothing until both a model with a preference store and a viewer exist.
		if (getModel() != null) {
			StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
			if (prefStore != null) {
				int width = prefStore.getPreferenceInt("tabWidth"); //$NON-NLS-1$
				StructuredTextViewer viewer = getViewer();
				if (viewer != null) {
					viewer.setTabWidth(width);
				}
			}
		}
	}

	private void showLineNumberRuler() {
		// Inserts the column at index 1, after the annotation column; nothing happens if it
		// already exists or the ruler is not composite.
		if (fLineNumberRulerColumn == null) {
			IVerticalRuler v = getVerticalRuler();
			if (v instanceof CompositeRuler) {
				((CompositeRuler) v).addDecorator(1, createLineNumberRulerColumn());
			}
		}
	}

	private void hideLineNumberRuler() {

		// Removes decorator index 1, which showLineNumberRuler and createVerticalRuler reserve for
		// line numbers; clearing the field lets the column be added again later.
		if (fLineNumberRulerColumn != null) {
			IVerticalRuler v = getVerticalRuler();
			if (v instanceof CompositeRuler) {
				((CompositeRuler) v).removeDecorator(1);
			}
			fLineNumberRulerColumn = null;
		}

	}

	// begin model "listener" api
	public void updateLineNumbers() {
		// E.g. applied false and preference true shows the column; applied true and preference
		// false hides it; equal values change nothing.
		if (getModel() != null) {
			StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
			if (prefStore != null) {
				boolean showLineNumbers = prefStore.getPreferenceBoolean("lineNumberRuler"); //$NON-NLS-1$
				if (showLineNumbers) {
					if (!currentShowLineNumbers) {
						showLineNumberRuler();
					}
				} else {
					if (currentShowLineNumbers) {
						hideLineNumberRuler();
					}
				}
				currentShowLineNumbers = showLineNumbers;
			}
		}
	}

	protected void updateLineNumberRulerColumn() {
		// Colors the line-number column from the Java store, using its default color when
		// unchanged from default and the user value otherwise.
		RGB rgb = null;
		if (fLineNumberRulerColumn == null) {
			return;
		}
		IPreferenceStore store = PreferenceConstants.getPreferenceStore();
		if (store != null) {
			// When the Java store lacks the key, rgb stays null and is passed to the color cache
			// as is.
			if (store.contains("lineNumberColor")) { //$NON-NLS-1$
				if (store.isDefault("lineNumberColor")) { //$NON-NLS-1$
					rgb = PreferenceConverter.getDefaultColor(store, "lineNumberColor"); //$NON-NLS-1$
				} else {
					rgb = PreferenceConverter.getColor(store, "lineNumberColor"); //$NON-NLS-1$
				}
			}
			fLineNumberRulerColumn.setForeground(getTextColorsCache().getColor(rgb));
		}
	}

	public void updateOverviewRuler() {
		// Shows or hides the annotation overview according to the model's overviewRuler
		// preference.
		if (getModel() != null) {
			StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
			SourceViewer viewer = getViewer();
			if ((prefStore != null) && (viewer != null)) {
				boolean showAnnotationsOverview = prefStore.getPreferenceBoolean("overviewRuler"); //$NON-NLS-1$
				viewer.showAnnotationsOverview(showAnnotationsOverview);
			}
		}
	}

	public void updateFontStyle() {
		// A new Font is built on every call with fontStyle data and applied to the viewer and the
		// ruler.
		StructuredTextViewer viewer = getViewer();
		if (viewer == null) {
			return;
		}

		if (getModel() != null) {
			StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
			Font font = null;
			if (prefStore != null) {
				FontData fontData = prefStore.getPreferenceFontData("fontStyle"); //$NON-NLS-1$
				if (fontData != null) {
					font = new Font(viewer.getTextWidget().getDisplay(), fontData);
					viewer.setFont(font);

					updateLineNumberRulerFont(font);
					// The previous font is parked in fFonts when not already there and disposed
					// immediately otherwise; with no list at all it is disposed at once.
					if (fOurFont != null) {
						if (fFonts == null) {
							fOurFont.dispose();
						} else {
							if (!fFonts.contains(fOurFont)) {
								fFonts.add(fOurFont);
							} else {
								fOurFont.dispose();
							}
						}
					}
					fOurFont = font;
					return;
				}
			}

		}
		// Without model or font data the shared JFace text font is used, and fOurFont is left as
		// it was.
		viewer.setFont(JFaceResources.getTextFont());

	}

	private void updateLineNumberRulerFont(Font font) {
		// Redraw is suspended while the ruler font changes, and the control is relaid out with
		// cached sizes flushed so column widths follow the new font metrics.
		Control widget = ((ITextViewerExtension) getTextViewer()).getControl();
		widget.setRedraw(false);
		IVerticalRuler verticalRuler = getVerticalRuler();
		if (verticalRuler instanceof CompositeRuler) {
			((CompositeRuler) verticalRuler).setFont(font);
		}
		if (widget instanceof Composite) {
			((Composite) widget).layout(true);
		}
		widget.setRedraw(true);
	}
	// end model "listener" api

	protected void initializeDocumentProvider(IDocumentProvider provider) {
		// The listener object is created once and moved from the old provider to the new one, so
		// notifications come only from the current provider.
		if (internalElementStateListener == null) {
			internalElementStateListener = new InternalElementStateListener();
		}
		if (getDocumentProvider() != null) {
			getDocumentProvider().removeElementStateListener(internalElementStateListener);
		}
		// An existing model is disconnected from the old provider, all connections at once for a
		// FileModelProvider.
		if (fStructuredModel != null) {
			if (getDocumentProvider() instanceof FileModelProvider) {
				getDocumentProvider().disconnect(null);
				((FileModelProvider) getDocumentProvider()).disconnectAll();
			} else {
				getDocumentProvider().disconnect(fStructuredModel);
			}
		}
		// A null argument installs a fresh FileModelProvider.
		if (provider != null) {
			setDocumentProvider(provider);
		} else {
			setDocumentProvider(new FileModelProvider());
		}
		// An existing model is reconnected when the new provider is a FileModelProvider.
		if ((fStructuredModel != null) && (getDocumentProvider() instanceof FileModelProvider)) {
			((FileModelProvider) getDocumentProvider()).connect(fStructuredModel);
		}
		getDocumentProvider().addElementStateListener(internalElementStateListener);
	}

	protected void initializeEditor() {
		//set the IRangeIndicator to use for drawing text ranges
		setRangeIndicator(new DefaultRangeIndicator());

		setEditorContextMenuId(EDITOR_CONTEXT_MENU_ID);

		initializeDocumentProvider(null);

		// A help id already set by a subclass is kept; otherwise the VoiceXML editor help id is
		// used.
		String helpContextID = getHelpContextId();
		if (helpContextID == null)
			helpContextID = "com.ibm.voicetools.sed.editor.doc.vxml_editor";
		setHelpContextId(helpContextID);

		// Created here so updateFontStyle can park replaced fonts.
		if (fFonts == null) {
			fFonts = new ArrayList(2);
		}
	}

	protected void initializeKeyBindingScopes() {
		// Key bindings use the structured text editor's scope.
		String[] bindingScopes = {"com.ibm.sed.edit.ui.structuredTextEditorScope"}; //$NON-NLS-1$ 
		setKeyBindingScopes(bindingScopes);
	}

	/**
	 * Returns true unless the editor is forced to be read-only.
	 */
	public boolean isEditable() {
		// Depends only on forced read-only mode, not on the input's own read-only state.
		if (forceReadOnly)
			return false;
		else
			return true;
	}

	public boolean isEditorInputReadOnly() {

		// Forced read-only wins over the provider's answer.
		if (forceReadOnly)
			return true;

		return super.isEditorInputReadOnly();
	}

	public boolean isDirty() {
		// The workbench may ask before provider or model exist; both are answered as not dirty,
		// and getModel here may trigger the lazy fetch and update.
		if (forceReadOnly)
			return false;
		// the document provider could be null at this point
		if (getDocumentProvider() == null) {
			return false;
		}
		// the model could be null at this point
		if (getModel() == null) {
			return false;
		}
		return getModel().isDirty();
	}

	public boolean isManageResourceChanges() {
		return manageResourceChanges;
	}

	public boolean isSaveOnCloseNeeded() {
		// Mirrors isDirty but asks the model whether a save is needed.
		if (forceReadOnly)
			return false;
		// the model could be null at this point
		if (getModel() == null) {
			return false;
		}
		return getModel().isSaveNeeded();
	}

	/**
	 * Answer isViewerMode; responds true if the initialState for the viewer is in a read-only mode.
	 */
	public boolean isViewerMode() {
		return fViewerMode;
	}

	/**
	 * Creates an editor outside the workbench and prints it when Debug.displayInfo is on; any
	 * throwable is printed rather than propagated.
	 */
	public static void main(String[] args) {
		IEditorInput input = null;
		try {
			VoiceXMLTextEditor abc = new VoiceXMLTextEditor();
			if (Debug.displayInfo)
				System.out.println("Created: " + abc);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void performSaveAs(IProgressMonitor progressMonitor) {
		IEditorInput original = getEditorInput();

		boolean isFileInput = (getEditorInput() instanceof IFileEditorInput);
		// Non-file inputs use the superclass Save As.
		if (!isFileInput) {
			super.performSaveAs(progressMonitor);
			return;
		}

		StructuredModel model = getModel();
		// since we are going to release our edit model, we should
		// make sure the save otherwise happens or else
		// we will loose those changes.
		boolean toBeReloaded = ((isDirty()) && (model.getReferenceCountForEdit() <= 1) && (model.getReferenceCountForRead() > 0));

		Shell shell = getSite().getShell();
		SaveAsDialog dialog = new SaveAsDialog(shell);
		dialog.create();

		IDocumentProvider provider = getDocumentProvider();
		IFile original2 = null;
		if (isFileInput) {
			original2 = ((IFileEditorInput) original).getFile();
			dialog.setOriginalFile(original2);
		}

		// The dialog warns when the original file has been deleted.
		if (provider.isDeleted(original) && (original2 != null)) {
			String message = MessageFormat.format(ResourceHandler.getString("Editor.warning.save.delete"), new Object[]{original2.getName()}); //$NON-NLS-1$
			dialog.setMessage(message, IMessageProvider.WARNING);
		}

		int res = dialog.open();

		IPath path = dialog.getResult();
		// Cancelling or choosing no path marks the monitor cancelled and returns without saving.
		if ((res == Window.CANCEL) || (path == null)) {
			if (progressMonitor != null) {
				progressMonitor.setCanceled(true);
			}
			return;
		}

		IFile newResource = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		final FileEditorInput newInput = new FileEditorInput(newResource);

		WorkspaceModifyOperation op = null;
		if ((getDocumentProvider() instanceof FileModelProvider) && (getEditorInput() instanceof IFileEditorInput)) {
			FileModelProvider provider2 = (FileModelProvider) getDocumentProvider();
			IFileEditorInput file = (IFileEditorInput) getEditorInput();
			final StructuredModel modelToSave = provider2.getModel(file);

			// Both branches run requestSaveAs on the model for the original input, substituting a
			// NullProgressMonitor when none is given; they differ only in how the model is
			// obtained.
			op = new WorkspaceModifyOperation() {
				public void execute(final IProgressMonitor progressMonitor) throws CoreException {
					//if no progress monitor, create one
					IProgressMonitor monitor = progressMonitor;
					if (progressMonitor == null) {
						monitor = new NullProgressMonitor();
					}

					modelToSave.requestSaveAs(monitor, newInput);
				}
			};
		} else {
			final StructuredModel modelToSave = getModel();

			op = new WorkspaceModifyOperation() {
				public void execute(final IProgressMonitor progressMonitor) throws CoreException {
					//if no progress monitor, create one
					IProgressMonitor monitor = progressMonitor;
					if (progressMonitor == null) {
						monitor = new NullProgressMonitor();
					}

					modelToSave.requestSaveAs(monitor, newInput);
				}
			};
		}

		boolean success = false;
		try {
			// handlingSaveAs keeps handleElementContentReplaced from reloading while the new file
			// is written.
			handlingSaveAs = true;
			provider.aboutToChange(newInput);
			// The operation runs on the UI thread with a cancellable progress dialog; cancellation
			// ends in the empty InterruptedException branch with success false.
			new ProgressMonitorDialog(shell).run(false, true, op);
			success = true;
		} catch (InterruptedException x) {
			// This block left intentionally empty.
		} catch (InvocationTargetException x) {
			Throwable targetException = x.getTargetException();
			// Core failures go to the standard save error handling; any other failure is shown
			// with its message appended.
			if (targetException instanceof CoreException) {
				if (progressMonitor == null) {
					handleExceptionOnSave((CoreException) targetException, new NullProgressMonitor());
				} else {
					handleExceptionOnSave((CoreException) targetException, progressMonitor);
				}
			} else {
				String title = ResourceHandler.getString("Problems_During_Save_As_UI_");
				String msg = ResourceHandler.getString("Save_could_not_be_complete_UI_");
				MessageDialog.openError(shell, title, msg + x.getTargetException().getMessage());
			}
		} finally {
			// Only on success does the editor rebind to the new input, refresh its title and tell
			// an enclosing multi-page part.
			if (success) {
				if (isFileInput) {

					// Update our references to be the new FileEditorInput
					setModel((IFileEditorInput) newInput);
				}
				firePropertyChange(PROP_TITLE);
				if ((fEditorPart != null) && (fEditorPart instanceof VoiceXMLMultiPageEditorPart)) {
					((VoiceXMLMultiPageEditorPart) fEditorPart).doSaveAsForStructuredTextMulitPagePart();
				}
			}
			handlingSaveAs = false;
		}

		// The monitor ends cancelled exactly when the Save As did not succeed.
		if (progressMonitor != null) {
			progressMonitor.setCanceled(!success);
		}

		if (toBeReloaded) {
			// No reload while a deletion is being handled, since the editor may be closing.
			if (!handlingDeletedFile) {
				doReload(model, original);
			}
		}

	}
	protected void postOnDisplayQue(Runnable run) {
		// Runs asynchronously on the first workbench window's display; with no windows it runs at
		// once on the calling thread.
		IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
		if (windows != null && windows.length > 0) {
			windows[0].getShell().getDisplay().asyncExec(run);
		} else {
			run.run();
		}
	}

	protected void rulerContextMenuAboutToShow(IMenuManager menu) {
		// Breakpoint ruler entries follow the same provider check as the editor context menu.
		super.rulerContextMenuAboutToShow(menu);

		StructuredModel model = getModel();
		String fileExt = AddBreakpointAction.getFileExtension(getEditorInput());
		if ((model != null) && (BreakpointProviderBuilder.getInstance().isAvailable(model.getContentTypeHandler(), fileExt))) {
			addAction(menu, ACTION_NAME_ENABLE_BREAKPOINTS);
			addAction(menu, ACTION_NAME_DISABLE_BREAKPOINTS);
			addAction(menu, ACTION_NAME_MANAGE_BREAKPOINTS);
		}
	}

	public void setEditorPart(IEditorPart editor) {
		// createActions reads this when it builds the save action, and close and getEditorPart use
		// it afterwards.
		fEditorPart = editor;
	}

	public void setModel(StructuredModel newModel) {
		// Requires a document provider.
		Assert.isNotNull(getDocumentProvider());
		// Listeners leave the old model and its document before the provider switches models.
		if (fStructuredModel != null) {
			if (getDocument() != null) {
				getDocument().removeDocumentListener(this);
			}
			fStructuredModel.removeModelStateListener(getInternalModelStateListener());
		}
		// A FileModelProvider is handed the new model; other providers disconnect the old one and
		// connect the new one below.
		if (getDocumentProvider() instanceof FileModelProvider) {
			getDocumentProvider().disconnect(null);
			((FileModelProvider) getDocumentProvider()).setModel(newModel);
		} else {
			getDocumentProvider().disconnect(fStructuredModel);
		}
		// Decoration support is uninstalled first and reinstalled on the new model's preference
		// store.
		if (fSourceViewerDecorationSupport != null) {
			fSourceViewerDecorationSupport.uninstall();
		}
		fStructuredModel = newModel;
		if (!(getDocumentProvider() instanceof FileModelProvider)) {
			try {
				getDocumentProvider().connect(fStructuredModel);
			} catch (CoreException ce) {
				// A failed connect is logged and reported to the caller.
				Logger.logException(ce);
				throw new SourceEditingRuntimeException(ce);
			}
		}
		if (fStructuredModel != null) {
			if (getDocument() != null) {
				getDocument().addDocumentListener(this);
			}
			fStructuredModel.addModelStateListener(getInternalModelStateListener());
		}
		if (fSourceViewerDecorationSupport != null && getModel().getStructuredPreferenceStore() != null) {
			StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
			// Java-derived defaults are written into the model's store before the support reads
			// it.
			configureDecorationSupportDefaults(prefStore.getPreferenceStore());
			fSourceViewerDecorationSupport.install(prefStore.getPreferenceStore());
		}
		update();
		return;
	}

	public void setModel(StructuredModel newModel, IFileEditorInput input) {
		// Requires a provider and, when a model is already set, a document to detach from.
		Assert.isNotNull(getDocumentProvider());
		if (fStructuredModel != null) {
			getDocument().removeDocumentListener(this);
			fStructuredModel.removeModelStateListener(getInternalModelStateListener());
		}
		if (fSourceViewerDecorationSupport != null) {
			fSourceViewerDecorationSupport.uninstall();
		}
		// The provider receives model and input together, then setInput switches the editor to the
		// input.
		if (getDocumentProvider() instanceof FileModelProvider) {
			((FileModelProvider) getDocumentProvider()).setModel(newModel, input);
		}
		fStructuredModel = newModel;
		setInput(input);
		if (fStructuredModel != null) {
			// The listener is added to the document belonging to the new input.
			getDocument().addDocumentListener(this);
			fStructuredModel.addModelStateListener(getInternalModelStateListener());
		}
		if (fSourceViewerDecorationSupport != null && getModel().getStructuredPreferenceStore() != null) {
			StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
			configureDecorationSupportDefaults(prefStore.getPreferenceStore());
			fSourceViewerDecorationSupport.install(prefStore.getPreferenceStore());
		}
		update();
		return;
	}

	public void setModel(IFileEditorInput input) {
		// Lets a FileModelProvider build the model for the given input; performSaveAs uses this to
		// rebind after saving.
		Assert.isNotNull(getDocumentProvider());
		if ((fStructuredModel != null) && (getDocument() != null)) {
			getDocument().removeDocumentListener(this);
			fStructuredModel.removeModelStateListener(getInternalModelStateListener());
		}
		if (fSourceViewerDecorationSupport != null) {
			fSourceViewerDecorationSupport.uninstall();
		}
		if (getDocumentProvider() instanceof FileModelProvider) {
			FileModelProvider provider = ((FileModelProvider) getDocumentProvider());
			provider.setModel(input);
			fStructuredModel = provider.getModel(input);
		}
		// Without a model for the input the editor closes without saving.
		if (fStructuredModel == null) {
			close(false);
		}
		// Without a site the model is stored but the input and listeners are not applied.
		if (getSite() != null) {
			setInput(input);
			if (fStructuredModel != null) {
				getDocument().addDocumentListener(this);
				fStructuredModel.addModelStateListener(getInternalModelStateListener());
			}
			if (fSourceViewerDecorationSupport != null && getModel().getStructuredPreferenceStore() != null) {
				StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
				configureDecorationSupportDefaults(prefStore.getPreferenceStore());
				fSourceViewerDecorationSupport.install(prefStore.getPreferenceStore());
			}
			update();
		}

	}
	protected void setPropertySheetPageFont(Font font) {
		// getPropertySheetPage may create a page; there is nothing to style in read-only mode or
		// before the page's control exists.
		if ((getPropertySheetPage() == null) || (getPropertySheetPage().getControl() == null)) {
			return;
		}
		getPropertySheetPage().getControl().setFont(font);
	}

	protected void setRawPropertySheetPage(IPropertySheetPage page) {
		// Sets the field directly, without the read-only check or model wiring of
		// getPropertySheetPage.
		fPropertySheetPage = page;
	}

	public void setSourceViewerConfiguration() {
		// Under Debug.displayWarnings a warning is logged on each call.
		if (Debug.displayWarnings) {
			Logger.logWarning("setSourceViewerConfiguration should no longer be called"); //$NON-NLS-1$
		}
		SourceViewerConfiguration config = getSourceViewerConfiguration();
		// Replaces any configuration that is not a VoiceXML one.
		if ((config == null) || !(config instanceof VoiceXMLViewerConfiguration)) {
			config = new VoiceXMLViewerConfiguration(getEditorPart());
			setSourceViewerConfiguration(config);
		}

		if (getEditorInput() instanceof IFileEditorInput) {
			// For file inputs the configuration is bound to the file's project.
			IResource resource = ((IFileEditorInput) getEditorInput()).getFile();
			if (resource.getType() != IResource.PROJECT) {
				resource = resource.getProject();
			}
			((StructuredTextViewerConfiguration) config).configureOn(resource);
		}

		// An existing viewer is reconfigured at once.
		if (getSourceViewer() != null) {
			getSourceViewer().configure(config);
		}
	}

	protected void updateSourceViewerConfiguration() {
		// update calls this, so each model change reconfigures the viewer.
		setSourceViewerConfiguration();
	}
	protected void setTextViewer(StructuredTextViewer textViewer) {
		// Replaces the viewer field that getViewer, getTextViewer and most model propagation use.
		fTextViewer = textViewer;
	}
	public void setViewerMode(boolean viewerMode) {
		// Read on each context-menu opening, so changes apply to the next menu.
		fViewerMode = viewerMode;
	}

	protected void update() {
		// Requires a document provider; the annotation model for the current input goes to the
		// viewer along with the model.
		IAnnotationModel annotationModel = getDocumentProvider().getAnnotationModel(getEditorInput());
		if (fTextViewer != null) {
			fTextViewer.setModel(getModel(), annotationModel);
		}

		if (fOutlinePage != null) {
			fOutlinePage.setModel(getModel());
		}
		if ((fPropertySheetPage != null) && (fPropertySheetPage instanceof AdaptivePropertySheetPage)) {
			((AdaptivePropertySheetPage) fPropertySheetPage).setModel(getModel());
		}

		// Every view of the model is repointed before settings that depend on it are refreshed.
		if (getViewerSelectionManager() != null) {
			getViewerSelectionManager().setModel(getModel());
		}
		// The Java preference listener is registered once per editor, on the first update.
		if (fJavaPreferenceListener == null) {
			fJavaPreferenceListener = new PropertyChangeListener();
			PreferenceConstants.getPreferenceStore().addPropertyChangeListener(fJavaPreferenceListener);
		}
		// The old status-line helper is disposed before the configuration is refreshed and a new
		// helper possibly created.
		disposeModelDependentFields();
		updateSourceViewerConfiguration();

		if ((getEditorPart() != null) && AsyncLoadStatusLineHelper.isApplicable(fStructuredModel)) {
			statusLineHelper = new AsyncLoadStatusLineHelper(getEditorPart(), getModel());
		}

		// The model's preference store becomes the editor's store, then tab width, line numbers,
		// overview ruler and font are reapplied from it; without a model the store is cleared.
		if (getModel() != null) {
			super.setPreferenceStore(getModel().getStructuredPreferenceStore());
			updateTabWidth();
			if (isLineNumberRulerOn()) {
				updateLineNumbers();
			}
			updateOverviewRuler();
			updateFontStyle();
		} else {
			super.setPreferenceStore(null);
		}
		// Double-click and model-dependent actions are recomputed last, against the new model.
		computeAndSetDoubleClickAction(getModel());
		updateModelDependentActions();

	}

	/**
	 * Retrieves the caret position within the edited document.
	 * When using a source viewer without a visible
	 * widget, the caret position is constrained to the region readable using the viewer.
	 * 
	 * @return the caret position, or -1 if there is no viewer selection manager
	 */
	public int getCaretPosition() {


		// E.g. a visible region starting at 100 and a selection-manager caret of 7 gives 107;
		// without a live control the raw caret is returned.
		ViewerSelectionManager selectionManager = getViewerSelectionManager();
		if (selectionManager == null) {
			return -1;
		} else {
			if (fTextViewer != null && ((SourceViewer) fTextViewer).getControl() != null && !((SourceViewer) fTextViewer).getControl().isDisposed()) {
				if (((TextViewer) fTextViewer).getVisibleRegion().getOffset() != 0) {
					return selectionManager.getCaretPosition() + ((TextViewer) fTextViewer).getVisibleRegion().getOffset();
				} else {
					return selectionManager.getCaretPosition();
				}
			} else {
				return selectionManager.getCaretPosition();
			}
		}
	}

	/**
	 * Returns the range of the current text selection. If there is no selection it returns the viewer's offset and a length of 0. If the viewer does not have a widget it returns (-1, -1).
	 * 
	 * @return the text selection range
	 */
	public Point getSelectionRange() {
		ITextViewer textViewer = getTextViewer();
		// Delegates to the text viewer, returning (-1, -1) when none exists.
		return (textViewer != null) ? textViewer.getSelectedRange() : new Point(-1, -1);
	}

	/**
	 * getDocument method comment.
	 */
	public IDocument getDocument() {
		IDocument document = null;
		// Asks the provider for the current input's document; null without a provider.
		IDocumentProvider documentProvider = getDocumentProvider();
		if (documentProvider != null) {
			document = documentProvider.getDocument(getEditorInput());
		}
		return document;
	}

	public Node getCaretNode() {
		StructuredModel model = getModel();
		if (model == null)
			return null;

		// E.g. a caret exactly at a node's end finds no node, so the character before it is tried.
		int offset = getCaretPosition();
		IndexedNode indexedNode = model.getNode(offset);

		if (indexedNode == null) {
			// the cursor may be at the end of a node
			indexedNode = model.getNode(offset - 1);
		}

		// Results that are not DOM nodes yield null.
		if (indexedNode instanceof Node)
			return (Node) indexedNode;

		return null;
	}
	public int getCursorOffset() {
		// Once the mouse has moved over the widget, the last mouse position wins over the caret;
		// nothing resets it when the mouse leaves.
		if (hoverX >= 0 && hoverY >= 0)
			return getOffsetAtLocation(hoverX, hoverY);
		else
			return getCaretPosition();
	}
	public Node getCursorNode() {
		// Uses the mouse or caret offset from getCursorOffset.
		if (getModel() != null)
			return (Node) getModel().getNode(getCursorOffset());
		return null;
	}
	public List getSelectedNodes() {
		// Null when no viewer exists.
		ViewerSelectionManager mgr = getViewerSelectionManager();
		return (mgr != null) ? mgr.getSelectedNodes() : null;
	}
	public Document getDOMDocument() {
		StructuredModel model = getModel();
		// Only XML models have a DOM document; otherwise null.
		if (model != null && model instanceof XMLModel)
			return ((XMLModel) model).getDocument();
		return null;
	}

	public boolean getForceReadOnly() {
		return forceReadOnly;

	}

	public void setForceReadOnly(boolean readOnly) {
		// Takes effect on the next call of any method that checks it; the viewer's editability is
		// not updated here.
		forceReadOnly = readOnly;
	}

	protected String getCursorPosition() {
		String pos = null;
		// "0:0" stands in when no live widget exists, so status reporting never touches a missing
		// widget.
		if ((getSourceViewer() == null) || (getSourceViewer().getTextWidget() == null) || (getSourceViewer().getTextWidget().isDisposed())) {
			pos = "0:0";
		} else {
			pos = super.getCursorPosition();
		}
		return pos;
	}

	public void setHelpContextId(String contextId) {
		super.setHelpContextId(contextId);
		// Binds help to the widget only once it exists; during initializeEditor the id is only
		// stored.
		if ((getHelpContextId() == null) || (getSourceViewer() == null) || (getSourceViewer().getTextWidget() == null)) {
			return;
		}
		WorkbenchHelp.setHelp(getSourceViewer().getTextWidget(), getHelpContextId());
	}

	protected synchronized void safelySanityCheckState(IEditorInput input) {
		// Serializes state checks by synchronizing on this editor.
		super.safelySanityCheckState(input);
	}

	public void updateLineHighlighting() {

		// Follows the model's editorCurrentLine preference.
		if (getModel() != null) {
			StructuredPreferenceStore prefStore = getModel().getStructuredPreferenceStore();
			if (prefStore != null) {
				boolean currentLine = prefStore.getPreferenceBoolean("editorCurrentLine"); //$NON-NLS-1$
				if (currentLine) {
					startLineHighlighting();
				} else {
					stopLineHighlighting();
				}
			}
		}
	}

	private void startLineHighlighting() {
		// Builds the painter once; the paint manager is created on first use and reused across
		// restarts.
		if (fCursorLinePainter == null) {
			StructuredTextViewer viewer = getViewer();
			if (viewer == null) {
				return;
			}
			if (fPaintManager == null) {
				fPaintManager = new PaintManager(viewer);
			}
			fCursorLinePainter = new CursorLinePainter(viewer);
			// The highlight color is taken from the Java store's current value.
			RGB rgb = PreferenceConverter.getColor(PreferenceConstants.getPreferenceStore(), "currentLineColor"); //$NON-NLS-1$
			fCursorLinePainter.setHighlightColor(getTextColorsCache().getColor(rgb));
			fPaintManager.addPainter(fCursorLinePainter);
		}
	}

	public void stopLineHighlighting() {
		// The painter is removed from its manager before being deactivated and disposed.
		if (fCursorLinePainter != null) {
			fPaintManager.removePainter(fCursorLinePainter);
			fCursorLinePainter.deactivate(true);
			fCursorLinePainter.dispose();
			fCursorLinePainter = null;
		}
	}

	public IStatus validateEdit(Shell context) {
		// Non-file inputs are always allowed.
		final IStatus valid = STATUS_OK;

		IEditorInput input = getEditorInput();
		if (input instanceof IFileEditorInput) {
			if (input == null) {
				String title = ResourceHandler.getString("Error_opening_file_UI_"); //$NON-NLS-1$
				IStatus error = new Status(IStatus.ERROR, "com.ibm.voicetools.editor.voicexml", 1, title, null); //$NON-NLS-1$
				return error;
			}

			// validateState may make the input writable, for example via the provider's
			// validation, before read-only is checked again.
			validateState(input);
			sanityCheckState(input);
			if (isEditorInputReadOnly()) {
				// For storage-backed inputs the storage path, or its name when it has no path, is
				// appended to the input name in the message; failures reading the storage are
				// ignored.
				String file = input.getName();
				if (input instanceof IStorageEditorInput) {
					try {
						IStorage storage = ((IStorageEditorInput) input).getStorage();
						if (storage != null) {
							IPath path = storage.getFullPath();
							if (path != null) {
								file += path.toString();
							} else {
								file += storage.getName();
							}
						}
					} catch (CoreException e) {
						// ignore
					}
				}

				String title = ResourceHandler.getString("_UI_File_is_read_only", new Object[]{file});
				IStatus error = new Status(IStatus.ERROR, "com.ibm.voicetools.editor.voicexml", 1, title, null); //$NON-NLS-1$
				return error;
			}
		}
		return valid;
	}

	protected void validateState(IEditorInput input) {
		// Only providers implementing IDocumentProviderExtension can validate; others are left
		// alone.
		IDocumentProvider provider = getDocumentProvider();
		if (provider instanceof IDocumentProviderExtension) {
			IDocumentProviderExtension extension = (IDocumentProviderExtension) provider;
			try {
				// Read-only state is compared before and after, so state-dependent actions update
				// only on an actual change.
				boolean wasReadOnly = isEditorInputReadOnly();
				extension.validateState(input, getSite().getShell());
				if (getSourceViewer() != null) {
					getSourceViewer().setEditable(isEditable());
				}
				if (wasReadOnly != isEditorInputReadOnly()) {
					updateStateDependentActions();
				}
			} catch (CoreException x) {
				// Failures are logged to the workbench UI plugin log and reported on the status
				// line and in an error dialog.
				Platform.getPlugin("org.eclipse.ui").getLog().log(x.getStatus()); //$NON-NLS-1$
				statusError(x.getStatus());
			}
		}
	}

	private void statusError(IStatus status) {
		// Shows the message on the status line, then opens the error dialog.
		statusError(status.getMessage());
		ErrorDialog.openError(getSite().getShell(), null, null, status);
	}

	private void statusError(String message) {
		// Beeps after setting the message; without a status line nothing is shown.
		IStatusLineManager status = getStatusLineManager();
		if (status == null)
			return;
		status.setErrorMessage(message);
		getSite().getShell().getDisplay().beep();
	}

	protected IStatusLineManager getStatusLineManager() {

		// Uses the active editor's contributor, which need not be this editor's; returns null at
		// any missing window, page, editor or contributor.
		AbstractUIPlugin plugin = (AbstractUIPlugin) Platform.getPlugin("org.eclipse.ui"); //$NON-NLS-1$
		IWorkbenchWindow window = plugin.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return null;

		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return null;
		}

		IEditorPart editor = page.getActiveEditor();
		if (editor == null) {
			return null;
		}

		IEditorActionBarContributor contributor = editor.getEditorSite().getActionBarContributor();
		if (contributor instanceof EditorActionBarContributor) {
			return ((EditorActionBarContributor) contributor).getActionBars().getStatusLineManager();
		}

		return null;
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
		// Records dirtiness just before a listened change for use if it must be undone.
		if (fListenToDocumentEvent) {
			fDirtyBeforeDocumentEvent = isDirty();
		}
	}

	public void documentChanged(DocumentEvent event) {
		// The change has already been applied; read-only input stops listening and queues
		// validation instead of blocking here.
		if (fListenToDocumentEvent && isEditorInputReadOnly()) {
			setListenToDocumentEvent(false);
			//	this event is a shoot first, ask questions later thing, so, undo the edit, then signal a problem.
			final int offset = event.getOffset() + event.getLength();
			fCurrentRunnable = new Runnable() {
				public void run() {
					if (!fEditorDisposed) {
						IStatus valid = validateEdit(getSite().getShell());
						if ((valid == null) || !valid.isOK()) {
							// undo the change before displaying any modal dialogs, otherwise the mouse remains captured
							((IUndoManager) getModel().getUndoManager()).undo();
							getTextViewer().setSelectedRange(offset, 0);
							// the edit was undone, so restore the previous clean state
							if (!fDirtyBeforeDocumentEvent) {
								getModel().setDirtyState(false);
							}
						}
					}
					// Listening resumes only here, so further changes before the runnable runs are
					// not checked separately.
					setListenToDocumentEvent(true);
					fCurrentRunnable = null;
				}
			};

			// Uses the current thread's display, or the default display when called off the UI
			// thread.
			Display display = Display.getCurrent();
			if (display == null)
				display = Display.getDefault();
			display.asyncExec(fCurrentRunnable);
		}
	}

	public void rememberSelection() {
		// Widens the superclass method to public.
		super.rememberSelection();
	}

	public void restoreSelection() {
		// Restores only when a live text widget exists.
		if (getSourceViewer() != null && getSourceViewer().getTextWidget() != null)
			super.restoreSelection();
	}

	protected void handleExceptionOnSave(CoreException x, IProgressMonitor monitor) {
		// Delegates to the superclass save error handling.
		super.handleExceptionOnSave(x, monitor);
	}

	public boolean isListenToDocumentEvent() {
		return fListenToDocumentEvent;
	}

	public void setListenToDocumentEvent(boolean boolean1) {
		// Callers must set it back to true, as doReload and doRevertToSaved do in finally.
		fListenToDocumentEvent = boolean1;
	}

	public StructuredTextViewerConfiguration getStructuredTextViewerConfiguration() {
		// Casts the configuration to the structured type.
		return (StructuredTextViewerConfiguration) getSourceViewerConfiguration();
	}

	public void setSourceViewerConfiguration(StructuredTextViewerConfiguration config) {
		// The viewer is unconfigured before the new configuration is applied so the previous one's
		// installed parts are removed.
		super.setSourceViewerConfiguration(config);
		if (getTextViewer() != null) {
			getTextViewer().unconfigure();
			getTextViewer().configure(config);
		}
	}

	private InternalModelStateListener getInternalModelStateListener() {
		// One listener instance per editor, so the setModel variants can remove exactly what they
		// added.
		if (fInternalModelStateListener == null) {
			fInternalModelStateListener = new InternalModelStateListener();
		}
		return fInternalModelStateListener;
	}

	public String[] getShowInTargetIds() {
		// following code to ensure that 'Show In' action is
		// consitent with Resource Navigator on folders
		return new String[]{"org.eclipse.ui.views.ResourceNavigator"}; //$NON-NLS-1$
	}

	static class TaskRulerAction extends MarkerRulerAction {
		public TaskRulerAction(VoiceXMLTextEditor editor, ResourceBundle bundle, String prefix, ITextEditor voiceXMLTextEditor, IVerticalRulerInfo ruler) {
			// Task markers do not ask for a label, since addMarker opens its own properties
			// dialog.
			super(bundle, prefix, voiceXMLTextEditor, ruler, IMarker.TASK, false);
		}
		protected void addMarker() {
			// Without a resource nothing is created; otherwise the task properties dialog opens
			// prefilled with the ruler line's attributes.
			IResource resource = getResource();
			if (resource == null) {
				return;
			}
			TaskPropertiesDialog dialog;
			dialog = new TaskPropertiesDialog(((IWorkbenchPart) getTextEditor()).getSite().getShell());
			dialog.setResource(resource);
			dialog.setInitialAttributes(getInitialAttributes());
			dialog.open();
		}
	}

	public void gotoError(boolean forward) {
		// Searches from the selection start in the given direction.
		ITextSelection currentSelection = (ITextSelection) getSelectionProvider().getSelection();

		Position errorPosition = new Position(0, 0);
		Annotation error = getNextError(currentSelection.getOffset(), forward, errorPosition);
		if (error != null) {
			IMarker marker = null;
			if (error instanceof MarkerAnnotation) {
				marker = ((MarkerAnnotation) error).getMarker();
			}

			// Marker-backed errors are also selected in the task list view when that view is open.
			if (marker != null) {
				IViewPart view = getSite().getPage().findView("org.eclipse.ui.views.TaskList"); //$NON-NLS-1$
				if (view instanceof ISetSelectionTarget) {
					StructuredSelection ss = new StructuredSelection(marker);
					((ISetSelectionTarget) view).selectReveal(ss);
				}
			}
			// The editor selects and reveals the error's range.
			selectAndReveal(errorPosition.getOffset(), errorPosition.getLength());
		}
	}
	private Annotation getNextError(int offset, boolean forward, Position errorPosition) {

		// Picks the nearest annotation not covering the offset, wrapping around the document end.
		Annotation nearestError = null;
		Position nearestErrorPosition = null;
		int nearestErrorDistance = Integer.MAX_VALUE;

		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		int endOfDocument = document.getLength();

		IAnnotationModel model = getDocumentProvider().getAnnotationModel(getEditorInput());

		Iterator e = model.getAnnotationIterator();
		while (e.hasNext()) {
			Object o = e.next();
			if (!(o instanceof Annotation)) {
				continue;
			}
			Annotation a = (Annotation) o;

			// only problem markers are considered
			if (a instanceof MarkerAnnotation) {
				IMarker marker = ((MarkerAnnotation) a).getMarker();
				try {
					if (!marker.isSubtypeOf(IMarker.PROBLEM)) {
						continue;
					}
				} catch (CoreException ex) {
					Logger.logException(ex);
				}
			}
			Annotation error = a;

			Position currentErrorPosition = model.getPosition(error);
			if (!currentErrorPosition.includes(offset)) {
				int currentDistance = 0;

				if (forward) {
					// E.g. length 100, offset 50, forward: an error at 60 is 10 away, one at 20
					// wraps to (100-50)+20 = 70, so 60 wins.
					currentDistance = currentErrorPosition.getOffset() - offset;
					if (currentDistance < 0) {
						currentDistance = (endOfDocument - offset) + currentErrorPosition.getOffset();
					}
				} else {
					// Backward, offset 50: an error at 60 wraps to (50+100)-60 = 90, one at 20 is
					// 30 away.
					currentDistance = offset - currentErrorPosition.getOffset();
					if (currentDistance < 0) {
						currentDistance = (offset + endOfDocument) - currentErrorPosition.getOffset();
					}
				}

				// Strictly smaller distances replace the choice, so on a tie the first annotation
				// found is kept.
				if ((nearestError == null) || (currentDistance < nearestErrorDistance)) {
					nearestErrorDistance = currentDistance;
					nearestError = error;
					nearestErrorPosition = currentErrorPosition;
				}
			}
		}

		// The chosen range is copied into the caller's position; with no candidate it stays
		// unchanged and null is returned.
		if (nearestErrorPosition != null) {
			errorPosition.setOffset(nearestErrorPosition.getOffset());
			errorPosition.setLength(nearestErrorPosition.getLength());
		}
		return nearestError;
	}

	static class BookmarkRulerAction extends MarkerRulerAction {
		public BookmarkRulerAction(VoiceXMLTextEditor editor, ResourceBundle bundle, String prefix, ITextEditor voiceXMLTextEditor, IVerticalRulerInfo ruler) {
			// Bookmark markers ask for a label when added.
			super(bundle, prefix, voiceXMLTextEditor, ruler, IMarker.BOOKMARK, true);
		}
	}

	static class StructuredTextEditorSaveAction extends SaveAction {
		IEditorPart fEditorPart;

		public StructuredTextEditorSaveAction(VoiceXMLTextEditor editor, ResourceBundle bundle, String prefix, ITextEditor voiceXMLTextEditor) {
			super(bundle, prefix, voiceXMLTextEditor);
		}
		public void setEditorPart(IEditorPart editorPart) {
			fEditorPart = editorPart;
		}
		/**
		 * Saves the enclosing part when set, otherwise the text editor, without confirmation.
		 */
		public void run() {
			if (fEditorPart != null) {
				getTextEditor().getSite().getPage().saveEditor(fEditorPart, false);
			} else {
				getTextEditor().getSite().getPage().saveEditor(getTextEditor(), false);
			}
		}
	}

	/**
	 * Forwards provider notifications to the editor's protected handle* methods, so subclasses
	 * change behavior by overriding those.
	 */
	class InternalElementStateListener implements IElementStateListener {
		public void elementContentAboutToBeReplaced(Object element) {
			handleElementContentAboutToBeReplaced(element);
		}
		public void elementContentReplaced(Object element) {
			handleElementContentReplaced(element);
		}
		public void elementDeleted(Object element) {
			handleElementDeleted(element);
		}
		public void elementDirtyStateChanged(Object element, boolean isDirty) {
			handleElementDirtyStateChanged(element, isDirty);
		}
		public void elementMoved(Object originalElement, Object movedElement) {
			handleElementMoved(originalElement, movedElement);
		}
	}

	class InternalModelStateListener implements IModelStateListenerExtended {
		public void modelAboutToBeChanged(StructuredModel model) {
		}
		public void modelAboutToBeReinitialized(StructuredModel structuredModel) {
			// The viewer is unconfigured before the model is rebuilt, and modelReinitialized
			// configures it again.
			getViewer().unconfigure();
			SourceViewerConfiguration config = VoiceXMLTextEditor.super.getSourceViewerConfiguration();
			if (config instanceof VoiceXMLViewerConfiguration) {
				((VoiceXMLViewerConfiguration) config).unConfigure(getViewer());
			}
			return;
		}
		public void modelChanged(StructuredModel model) {
		}
		public void modelDirtyStateChanged(StructuredModel model, boolean isDirty) {
		}
		public void modelReinitialized(StructuredModel structuredModel) {
			// Reconfigures only when a source viewer exists.
			if (VoiceXMLTextEditor.super.getSourceViewer() != null) {

				VoiceXMLTextEditor.super.getSourceViewer().configure(VoiceXMLTextEditor.super.getSourceViewerConfiguration());
			}
			return;
		}
		public void modelResourceDeleted(StructuredModel model) {
		}
		public void modelResourceMoved(StructuredModel originalmodel, StructuredModel movedModel) {
		}
	}
	/**
	 * Records pointer coordinates into the editor's hoverX and hoverY.
	 */
	static class MouseTracker extends MouseTrackAdapter implements MouseMoveListener {
		private Control fSubjectControl;
		private final VoiceXMLTextEditor editor;

		public MouseTracker(VoiceXMLTextEditor editor) {
			super();
			this.editor = editor;
		}
		public void start(Control control) {
			fSubjectControl = control;
			if ((fSubjectControl != null) && !fSubjectControl.isDisposed()) {
				fSubjectControl.addMouseMoveListener(this);
				fSubjectControl.addMouseTrackListener(this);
				// Listeners are removed again when the widget is disposed.
				fSubjectControl.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent disposeEvent) {
						stop();
					}
				});
			}
		}
		public void stop() {
			if ((fSubjectControl != null) && !fSubjectControl.isDisposed()) {
				fSubjectControl.removeMouseMoveListener(this);
				fSubjectControl.removeMouseTrackListener(this);
				fSubjectControl = null;
			}
		}
		/**
		 * Hover and move both record the same coordinates.
		 */
		public void mouseHover(MouseEvent e) {
			editor.hoverX = e.x;
			editor.hoverY = e.y;
		}
		public void mouseMove(MouseEvent e) {
			editor.hoverX = e.x;
			editor.hoverY = e.y;
		}

	}

	private class PropertyChangeListener implements IPropertyChangeListener {
		/*
		 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent event) {
			// Forwards Java store changes to handleJavaPreferenceStoreChanged.
			handleJavaPreferenceStoreChanged(event);
		}
	}

	protected ISharedTextColors getTextColorsCache() {
		// Created on first use and released in dispose.
		if (fTextColorsCache == null) {
			fTextColorsCache = new StructuredSharedTextColors();
		}
		return fTextColorsCache;
	}

	public boolean isLineNumberRulerOn() {
		return fIsLineNumberRulerOn;
	}

	public void setLineNumberRulerOn(boolean isLineNumberRulerOn) {
		// Must be set before the vertical ruler is created to affect createVerticalRuler.
		fIsLineNumberRulerOn = isLineNumberRulerOn;
	}

	// begin unknown words  
	public Object getUnkownWordAdapter(Class required) {
		// Answers only for the unknown-words page class; otherwise null, so getAdapter tries the
		// other adapters.
		Object result = null;
		if (IUnknownWordsPageClass.equals(required))
			result = getUnknownWordsPage();
		return result;
	}

	public IUnknownWordsPage getUnknownWordsPage() {
		// A new page is built when none exists or its control is missing or disposed.
		boolean needNewPage = false;
		if (editorUniqueGetUnknownWords() != null) {
			if (((UnknownWordsPage) editorUniqueGetUnknownWords()).getControl() == null)
				needNewPage = true;
			else if (((UnknownWordsPage) editorUniqueGetUnknownWords()).getControl().isDisposed())
				needNewPage = true;
		}
		if ((editorUniqueGetUnknownWords() == null) || needNewPage) {
			editorUniqueSetUnknownWords();
			editorUniqueGetUnknownWords().setViewerSelectionManager(getUnknownWordsSelectionManager());
			UnknownWordsSelectionManagerImpl mgr = getUnknownWordsSelectionManager();
			editorUniqueGetUnknownWords().setViewerSelectionManager(mgr);
			// The shared selection manager is null until a text viewer exists, and is given the
			// model only when both exist.
			if (getModel() != null && mgr != null) {
				mgr.setModel(getModel());
			}
			// The first page built triggers the one-time verification.
			verifyPronunciationFirstTime();
		}
		return editorUniqueGetUnknownWords();
	}

	public UnknownWordsSelectionManagerImpl getUnknownWordsSelectionManager() {
		if ((fUnknownWordsSelectionManager == null) && (getTextViewer() != null)) {
			fUnknownWordsSelectionManager = new UnknownWordsSelectionManagerImpl(getTextViewer());
		}
		return fUnknownWordsSelectionManager;
	}
	// end unknown words

	/**
	 * Allows editors to do editor unique tasks when getting the unknown words view
	 */
	protected VoiceEditorUnknownWordsPage editorUniqueGetUnknownWords() {
		// Subclasses override this and editorUniqueSetUnknownWords to supply their own page.
		return fUnknownWords;
	}

	protected void editorUniqueSetUnknownWords() {
		// The page is bound to this editor.
		fUnknownWords = new VoiceEditorUnknownWordsPage(this);
	}

	/**
	 * Runs the verify pronunciation engine one time only, it is called when the Unknown Words Page is first created.
	 */
	public void verifyPronunciationFirstTime() {
		if (verifyPronunciationFirstTimeAction == null) {
			// Runs the action immediately and keeps it, so later calls do nothing.
			verifyPronunciationFirstTimeAction = new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLVerifyPronunciationAction.", this, 4);
			verifyPronunciationFirstTimeAction.run();
		}
	}

	/**
	 * Call each time you want to reverify the engine, it's called on save.
	 */
	public void verifyPronunciation() {
		// A new action is built on every call, with the same mode value as the one registered as
		// VoiceXMLVerifyPronunciationAction.
		PronunciationAction verifyPronunciationAction = null;
		if (verifyPronunciationAction == null) {
			verifyPronunciationAction = new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLVerifyPronunciationAction.", this, 1);
		}
		verifyPronunciationAction.pronunciationAction();
	}

	//  begin VoiceXMLEditorUniqueAction
	protected void editorUniqueCreateLocalActions() {
		// Called from createActions after the superclass actions exist.
		createPronunciationActions();
		createEditActions();
		createRDCActions();
	}

	protected void editorUniqueContextMenuAboutToShow(IMenuManager menu) {
		// Order matters: edit inserts after the pronunciation group and RDC after edit.
		addPronunciationActions(menu);
		addEditActions(menu);
		addRDCActions(menu);
	}

	private  TextEditorAction  editGrammarFileAction; 
	private  TextEditorAction  editAudioFileAction;

	public void createEditActions() {	
		// The actions are kept in fields so addEditActions can set their enablement each time the
		// menu opens.
		editGrammarFileAction = new EditGrammarFileAction (VoiceXMLResourceHandler.getResourceBundle(), "EditGrammarFile.", this);
		setAction("EditGrammarFile", editGrammarFileAction);
		
		editAudioFileAction = new EditAudioFileAction(VoiceXMLResourceHandler.getResourceBundle(), "EditAudioFile.", this);
		setAction("EditAudioFile", editAudioFileAction);
	}

	public void createRDCActions() {
		// Registers the wizard under RDCWizard for addRDCActions.
		setAction("RDCWizard", new RDCWizardAction(VoiceXMLResourceHandler.getResourceBundle(), "RDCWizard.", this));
	}

	public void createPronunciationActions() {
		// Five pronunciation actions with distinct mode values; the automatic check uses the same
		// value as verifyPronunciation.
		setAction("VoiceXMLVerifyPronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLVerifyPronunciationAction.", this, 1));
		setAction("VoiceXMLVerifyPronunciationActionUserAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLVerifyPronunciationActionUserAction.", this, 3));
		setAction("VoiceXMLCreatePronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLCreatePronunciationAction.", this, 2));
		setAction("VoiceXMLPlayPronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLPlayPronunciationAction.", this, 5));
		setAction("VoiceXMLGeneratePoolPronunciationAction", new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(), "VoiceXMLGeneratePoolPronunciationAction.", this, 6));
	}

	/**
	 * Group ids inserted into the context menu; their placement depends on each other.
	 */
	public static final String GROUP_VOICEXML_PRONUNCIATION = "GROUP_VOICEXML_PRONUNCIATION";
	public static final String GROUP_VOICEXML_EDIT = "GROUP_VOICEXML_EDIT";
	public static final String GROUP_VOICEXML_RDC = "GROUP_VOICEXML_RDC";
	
	public void addEditActions(IMenuManager menu) {	
		// Enablement is recomputed per opening from ActionSupport.isElementWithSrc for grammar and
		// for audio.
		addGroup(menu, "GROUP_VOICEXML_PRONUNCIATION", GROUP_VOICEXML_EDIT);	
		addAction(menu, GROUP_VOICEXML_EDIT, "EditGrammarFile");	
		if (ActionSupport.isElementWithSrc(getTextViewer(),"grammar"))
				editGrammarFileAction.setEnabled(true);
		else 	editGrammarFileAction.setEnabled(false);
		
		addAction(menu, GROUP_VOICEXML_EDIT, "EditAudioFile");	
		if (ActionSupport.isElementWithSrc(getTextViewer(),"audio"))
			editAudioFileAction.setEnabled(true);
		else 	editAudioFileAction.setEnabled(false);		
	}

	public void addPronunciationActions(IMenuManager menu) {
		// The pronunciation group sits after the superclass's group.rest.
		addGroup(menu, "group.rest", GROUP_VOICEXML_PRONUNCIATION);
		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLVerifyPronunciationActionUserAction");
		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLPlayPronunciationAction");
		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLCreatePronunciationAction");
		addAction(menu, GROUP_VOICEXML_PRONUNCIATION, "VoiceXMLGeneratePoolPronunciationAction");
	}

	public void addRDCActions(IMenuManager menu) {
		// The RDC group follows the edit group.
		addGroup(menu, GROUP_VOICEXML_EDIT, GROUP_VOICEXML_RDC);
		addAction(menu, GROUP_VOICEXML_RDC, "RDCWizard");
	}
	//  end VoiceXMLEditorUniqueAction
}
