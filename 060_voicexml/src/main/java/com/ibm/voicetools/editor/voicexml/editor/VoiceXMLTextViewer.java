/*
 * Shows a structured VoiceXML model in a source viewer and keeps the text widget, the model, the
 * undo manager and a viewer selection manager in step. setModel installs the model's flat model as
 * the document, makes sure the viewer and the model share one StructuredTextUndoManager, and
 * registers a state listener that pauses redraw, text-listener updates and menu refreshes while
 * the model changes. configure installs the highlighter, reconcilers, content assist, formatter,
 * cleanup handler and hovers, and it reads the editor's actions, so setEditor must be called
 * first. doOperation adds document cleanup and formatting operations, guards undo and redo with
 * the editor's edit validation, and records cut, paste and shifts on the model. Selections are
 * passed both ways through the selection manager, and edits that touch read-only content are
 * vetoed.
 */
package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.sed.edit.extension.ExtendedEditorDropTargetAdapter;
import com.ibm.sed.edit.extension.IExtendedSimpleEditor;
import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.edit.ui.CleanupDialog;
import com.ibm.sed.editor.FlatModelToTextAdapter;
import com.ibm.sed.editor.Logger;
import com.ibm.sed.editor.StructuredTextAutoIndentProcessorImpl;
import com.ibm.sed.editor.StructuredTextUndoManagerImpl;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.editor.StructuredTextViewerConfiguration;
import com.ibm.sed.editor.ViewerSelectionManager;
import com.ibm.sed.editor.ViewerSelectionManagerImpl;
import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.flatmodel.events.FlatModelEvent;
import com.ibm.sed.model.IModelStateListenerExtended;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionCleanup.CleanupProcessor;
import com.ibm.sed.partitionCleanup.StructuredContentCleanupHandler;
import com.ibm.sed.partitionFormat.StructuredContentFormatter;
import com.ibm.sed.structured.style.IHighlighter;
import com.ibm.sed.structured.taginfo.ITextHoverProcessor;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.undo.StructuredTextUndoManager;
import com.ibm.sed.view.events.ITextSelectionListener;
import com.ibm.sed.view.events.NodeSelectionChangedEvent;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.command.Command;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.projection.ProjectionDocument;
import org.eclipse.jface.text.projection.ProjectionDocumentManager;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ISlaveDocumentManager;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class VoiceXMLTextViewer extends StructuredTextViewer
{
  /**
   * Resource strings used as both the name and the description of the model recordings made by
   * cleanup and format.
   */
  private static final String CLEANUP_DOCUMENT_TEXT = ResourceHandler.getString("Cleanup_Document_UI_"); //$NON-NLS-1$
  private static final String FORMAT_DOCUMENT_TEXT = ResourceHandler.getString("Format_Document_UI_"); //$NON-NLS-1$
  private static final String FORMAT_ACTIVE_ELEMENTS_TEXT = ResourceHandler.getString("Format_Active_Elements_UI_"); //$NON-NLS-1$

  /**
   * Set in configure only from a StructuredTextViewerConfiguration. While it is null,
   * canDoOperation reports CLEANUP_DOCUMENT as unavailable; the cleanup runnable dereferences it.
   */
  protected StructuredContentCleanupHandler fContentCleanupHandler = null;
  /**
   * Fixed at construction from whether a vertical ruler was passed; nothing in this class changes
   * it afterwards.
   */
  private boolean fIsVerticalRulerVisible;

  /**
   * Widget command that keeps a reference to the viewer that created it.
   */
  protected static class StructuredTextWidgetCommand extends WidgetCommand
  {
    private final VoiceXMLTextViewer owner;

    /**
     * Creates a new command.
     * 
     * @param owner
     *            the viewer that owns this command object
     */
    protected StructuredTextWidgetCommand(VoiceXMLTextViewer owner)
    {
      // Qualified superclass constructor call: WidgetCommand is an inner class, so a static nested
      // subclass must supply the enclosing viewer instance explicitly.
      owner.super();
      this.owner = owner;
    }
  }

  /**
   * Starts false whatever the constructor was told, and changes only through hideOverviewRuler and
   * showOverviewRuler.
   */
  private boolean fIsOverviewRulerVisible = false;

  public boolean isVerticalRulerVisible()
  {
    return this.fIsVerticalRulerVisible;
  }

  protected boolean isOverviewRulerVisible()
  {
    return this.fIsOverviewRulerVisible;
  }

  /**
   * The flag is updated before delegating, so isOverviewRulerVisible matches the last request even
   * if showAnnotationsOverview has no visible effect.
   */
  public void hideOverviewRuler()
  {
    this.fIsOverviewRulerVisible = false;
    super.showAnnotationsOverview(false);
  }

  public void showOverviewRuler()
  {
    this.fIsOverviewRulerVisible = true;
    super.showAnnotationsOverview(true);
  }

  /**
   * The model state listener is created here rather than in setModel, so the same instance can be
   * removed from an old model and added to a new one.
   */
  public VoiceXMLTextViewer(Composite parent, IVerticalRuler verticalRuler, int styles)
  {
    super(parent, verticalRuler, styles);
    fIsVerticalRulerVisible = verticalRuler != null;
    internalModelStateListener = new InternalModelStateListener();
  }

  public VoiceXMLTextViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles)
  {
    super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
    fIsVerticalRulerVisible = verticalRuler != null;
    internalModelStateListener = new InternalModelStateListener();
  }

  /**
   * The one-time listener used by the viewer to clear the error message from
   * the status line upon any UI interaction.
   */
  protected static class OneTimeListener extends FocusAdapter implements VerifyKeyListener, SelectionListener, MouseListener
  {

    /**
     * Runnable executed once, on the display thread, by the first interaction that unhooks this
     * listener.
     */
    Runnable fRunner;
    StyledText fStyledText;
    private final VoiceXMLTextViewer owner;

    /**
     * Registration happens in the constructor, so creating an instance arms it; the caller does
     * not need to keep a reference, and the widget's listener lists keep it alive until it fires.
     */
    public OneTimeListener(VoiceXMLTextViewer owner, StyledText styledText, Runnable runner)
    {
      super();
      this.owner = owner;
      fRunner = null;
      fStyledText = styledText;
      fRunner = runner;
      fStyledText.addVerifyKeyListener(this);
      fStyledText.addFocusListener(this);
      fStyledText.addSelectionListener(this);
      fStyledText.addMouseListener(this);
    }

    /**
     * All four registrations are removed before the runner executes, so a burst of events such as
     * a mouse down followed by a focus loss runs the runner only once. Called on the UI thread,
     * syncExec runs the runnable immediately.
     */
    private void unhookAndRun()
    {
      fStyledText.removeVerifyKeyListener(this);
      fStyledText.removeFocusListener(this);
      fStyledText.removeSelectionListener(this);
      fStyledText.removeMouseListener(this);
      fStyledText.getDisplay().syncExec(fRunner);
    }

    /**
     * Any keystroke reaching the widget counts as interaction, even one that a later verify step
     * rejects.
     */
    public void verifyKey(VerifyEvent event)
    {
      unhookAndRun();
    }

    public void focusLost(FocusEvent event)
    {
      unhookAndRun();
    }

    public void widgetDefaultSelected(SelectionEvent event)
    {
      unhookAndRun();
    }

    public void widgetSelected(SelectionEvent event)
    {
      unhookAndRun();
    }

    public void mouseDoubleClick(MouseEvent e)
    {
      unhookAndRun();
    }

    public void mouseDown(MouseEvent e)
    {
      unhookAndRun();
    }

    /**
     * Mouse up is deliberately inert, because the matching mouse down has already unhooked the
     * listener.
     */
    public void mouseUp(MouseEvent e)
    {
      // ignore
    }
  }

  /**
   * Inner, not static, so it can reach the viewer's private setErrorMessage; passing null clears
   * the status line error.
   */
  protected class ClearErrorMessage implements Runnable
  {
    public void run()
    {
      setErrorMessage(null);
    }
  }

  /**
   * Only the about-to-change and changed notifications do work; the other callbacks are empty.
   */
  class InternalModelStateListener implements IModelStateListenerExtended
  {

    public void modelResourceDeleted(StructuredModel aModel)
    {
      // Ignore
    }

    public void modelAboutToBeChanged(StructuredModel model)
    {
      // While fModelChanging is true, updateTextListeners and updateMenuText do nothing, and
      // redraw stays off until modelChanged turns it back on.
      fModelChanging = true;
      setRedraw(false);
    }

    public void modelChanged(StructuredModel model)
    {
      // The flag must be cleared before updateMenuText runs, because that method exits at once
      // while the model is marked as changing.
      fModelChanging = false;
      setRedraw(true);
      updateMenuText();
    }

    public void modelDirtyStateChanged(StructuredModel model, boolean isDirty)
    {
      // Ignore
    }

    public void modelResourceMoved(StructuredModel oldModel, StructuredModel newModel)
    {
      // Ignore
    }

    public void modelAboutToBeReinitialized(StructuredModel structuredModel)
    {
      // Ignore
    }

    public void modelReinitialized(StructuredModel structuredModel)
    {
      // Ignore
    }
  }

  /**
   * The {0} forms are filled through messageFormat with the label or description of the pending
   * undo or redo command. The DEFAULT forms are used when there is no command.
   */
  private static final String UNDO_ACTION_TEXT_DEFAULT = ResourceHandler.getString("&Undo_Text_Change_@Ctrl+Z_UI_"); //$NON-NLS-1$
  private static final String UNDO_ACTION_DESC_DEFAULT = ResourceHandler.getString("Undo_Text_Change._UI_"); //$NON-NLS-1$
  private static final String UNDO_ACTION_TEXT = ResourceHandler.getString("&Undo_{0}_@Ctrl+Z_UI_"); //$NON-NLS-1$
  private static final String UNDO_ACTION_DESC = ResourceHandler.getString("Undo__{0}._UI_"); //$NON-NLS-1$
  private static final String REDO_ACTION_TEXT_DEFAULT = ResourceHandler.getString("&Redo_Text_Change_@Ctrl+Y_UI_"); //$NON-NLS-1$
  private static final String REDO_ACTION_DESC_DEFAULT = ResourceHandler.getString("Redo_Text_Change._UI_"); //$NON-NLS-1$
  private static final String REDO_ACTION_TEXT = ResourceHandler.getString("&Redo_{0}_@Ctrl+Y_UI_"); //$NON-NLS-1$
  private static final String REDO_ACTION_DESC = ResourceHandler.getString("Redo__{0}._UI_"); //$NON-NLS-1$

  /**
   * Recording names that doOperation passes to beginRecording for cut, paste and the two shift
   * operations.
   */
  private static final String TEXT_CUT = ResourceHandler.getString("Text_Cut_UI_"); //$NON-NLS-1$
  private static final String TEXT_PASTE = ResourceHandler.getString("Text_Paste_UI_"); //$NON-NLS-1$
  private static final String TEXT_SHIFT_RIGHT = ResourceHandler.getString("Text_Shift_Right_UI_"); //$NON-NLS-1$
  private static final String TEXT_SHIFT_LEFT = ResourceHandler.getString("Text_Shift_Left_UI_"); //$NON-NLS-1$
  /**
   * setTabWidth accepts widths from this lower limit up to WIDTH_VALIDATION_UPPER_LIMIT, both
   * inclusive.
   */
  protected static final int WIDTH_VALIDATION_LOWER_LIMIT = 0;

  protected static final int WIDTH_VALIDATION_UPPER_LIMIT = 999;

  protected static final int DEFAULT_LINE_WIDTH = 72;

  /**
   * Set by setEditor. configure, doOperation, updateMenuText and initializeDrop read it; configure
   * dereferences it without a null check.
   */
  private ITextEditor fTextEditor;
  /**
   * Shared between the model state listener and the methods that must stay quiet during a model
   * change.
   */
  protected boolean fModelChanging = false;

  /**
   * Operation code for cleaning up the document
   */
  public final static int CLEANUP_DOCUMENT = 17;

  /**
   * Operation code for formatting the document
   */
  public final static int FORMAT_DOCUMENT = 18;

  /**
   * Operation code for formatting the selected elements
   */
  public final static int FORMAT_ACTIVE_ELEMENTS = 19;

  /**
   * When null, or when it has no status line manager, status messages are dropped and action bars
   * are not refreshed.
   */
  private IActionBars fActionBars;

  /**
   * The model currently shown. Many operations return early or do nothing when it is null;
   * undoRedo and some doOperation cases require it to be set.
   */
  private StructuredModel fModel;

  /**
   * We'll set this in Configure, free it on dispose, in case we get more than
   * one configure over our life
   */
  private IHighlighter fHighlighter;

  /**
   * Stays null until getViewerSelectionManager or setViewerSelectionManager is called, which is
   * why the notifying methods check it first.
   */
  private ViewerSelectionManager fViewerSelectionManager;

  private InternalModelStateListener internalModelStateListener;

  /**
   * Non-null only once initializeDrop has run for an IExtendedSimpleEditor; setEditor uses it to
   * set up drop support at most once.
   */
  private ExtendedEditorDropTargetAdapter fDropAdapter;

  /**
   * The undo manager is hidden from the superclass activation and then restored and connected
   * here, so the connect call comes from this method and not from the superclass's plug-in
   * activation.
   */
  public void activatePlugins()
  {
    if (this.fUndoManager != null)
    {
      IUndoManager undoManager = this.fUndoManager;
      fUndoManager = null;

      super.activatePlugins();

      fUndoManager = undoManager;
      this.fUndoManager.connect(this);
    }
    else
    {
      super.activatePlugins();
    }
  }

  public boolean canDoOperation(int operation)
  {
    boolean result;
    switch (operation)
    {
      case UNDO :
        // Both undo and redo answer false when no undo manager is installed, and the manager is
        // asked directly rather than through the superclass.
        result = this.fUndoManager != null && this.fUndoManager.undoable();
        break;
      case REDO :
        result = this.fUndoManager != null && this.fUndoManager.redoable();
        break;
      case CONTENTASSIST_PROPOSALS :
        // Content assist is offered only when the model has a flat model and the zero-length range
        // at the selection start is not read-only. For example, a caret at offset 42 inside
        // protected text disables proposals.
        result = (getModel() != null && getModel().getFlatModel() != null) ? !getModel().getFlatModel().containsReadOnly(getSelectedRange().x, 0) : false;
        break;
      case INFORMATION :
        result = true;
        break;
      case CLEANUP_DOCUMENT :
        // Cleanup also needs an editable viewer, so a read-only editor never opens the cleanup
        // dialog.
        result = fContentCleanupHandler != null && isEditable();
        break;
      case FORMAT_DOCUMENT :
      case FORMAT_ACTIVE_ELEMENTS :
        // Both format operations depend only on a formatter being configured and on editability;
        // FORMAT_ACTIVE_ELEMENTS does not require a non-empty selection.
        result = fContentFormatter != null && isEditable();
        break;
      default :
        result = super.canDoOperation(operation);
    }
    return result;
  }

  /**
   * @see org.eclipse.jface.text.source.SourceViewer#configure(SourceViewerConfiguration)
   */
  public void configure(SourceViewerConfiguration configuration)
  {
    // Without a widget there is nothing to configure; this also makes the method harmless after
    // disposal.
    if (getTextWidget() == null)
      return;

    // The old highlighter is uninstalled before the new one is installed, so at most one
    // highlighter is attached to the viewer at a time.
    if (configuration instanceof StructuredTextViewerConfiguration)
    {
      if (fHighlighter != null)
        fHighlighter.uninstall();
      fHighlighter = ((StructuredTextViewerConfiguration) configuration).getHighlighter(this);
      fHighlighter.install(this);
    }

    if (fPresentationReconciler != null)
      fPresentationReconciler.uninstall();
    fPresentationReconciler = configuration.getPresentationReconciler(this);
    if (fPresentationReconciler != null)
      fPresentationReconciler.install(this);

    IReconciler rec = configuration.getReconciler(this);
    // The reconciler is swapped when the configuration returns a different instance or when either
    // side is null. If the same non-null reconciler comes back, it stays installed and is not
    // restarted.
    if ((rec != fReconciler) || (rec == null) || (fReconciler == null))
    {
      if (fReconciler != null)
        fReconciler.uninstall();
      fReconciler = rec;
      if (fReconciler != null)
        fReconciler.install(this);
    }

    // When the configuration supplies no content assistant, the proposals operation is disabled as
    // well as left uninstalled.
    if (fContentAssistant != null)
      fContentAssistant.uninstall();
    fContentAssistant = configuration.getContentAssistant(this);
    if (fContentAssistant != null)
    {
      fContentAssistant.install(this);
      fContentAssistantInstalled = true;
    }
    else
      enableOperation(CONTENTASSIST_PROPOSALS, false);

    // The action is cast to TextOperationAction and updated so its enabled state reflects the
    // assistant that was just installed.
    TextOperationAction action = (TextOperationAction) fTextEditor.getAction("ContentAssistProposal"); //$NON-NLS-1$
    if (action != null)
      action.update();

    if (configuration instanceof StructuredTextViewerConfiguration)
    {
      // Other configuration types leave the previous cleanup handler in place.
      fContentCleanupHandler = ((StructuredTextViewerConfiguration) configuration).getContentCleanupHandler(this);
    }

    // The formatter is given the current model here, and setModel does the same, so configure and
    // setModel may be called in either order.
    fContentFormatter = configuration.getContentFormatter(this);

    if (fContentFormatter instanceof StructuredContentFormatter)
      ((StructuredContentFormatter) fContentFormatter).setModel(getModel());

    if (fInformationPresenter != null)
      fInformationPresenter.uninstall();
    fInformationPresenter = configuration.getInformationPresenter(this);
    if (fInformationPresenter != null)
      fInformationPresenter.install(this);

    getTextWidget().setTabs(configuration.getTabWidth(this));
    setAnnotationHover(configuration.getAnnotationHover(this));
    setHoverControlCreator(configuration.getInformationControlCreator(this));

    // Each configured content type gets its own auto-indent strategy, double-click strategy, hover
    // and prefixes.
    String[] types = configuration.getConfiguredContentTypes(this);
    for (int i = 0; i < types.length; i++)
    {
      String t = types[i];
      setAutoIndentStrategy(configuration.getAutoIndentStrategy(this, t), t);
      setTextDoubleClickStrategy(configuration.getDoubleClickStrategy(this, t), t);

      // release the previous hover before replacing it
      ITextHover textHover = configuration.getTextHover(this, t);
      ITextHover old = null;
      if (fTextHovers != null)
        old = fTextHovers.get(t);
      if ((old != null) && (old instanceof ITextHoverProcessor))
        ((ITextHoverProcessor) old).release();
      setTextHover(textHover, t);

      // Prefixes are replaced only when the configuration returns a non-empty array; null or empty
      // keeps whatever was set before for that type.
      String[] prefixes = configuration.getIndentPrefixes(this, t);
      if (prefixes != null && prefixes.length > 0)
        setIndentPrefixes(prefixes, t);

      prefixes = configuration.getDefaultPrefixes(this, t);
      if (prefixes != null && prefixes.length > 0)
        setDefaultPrefixes(prefixes, t);
    }

    // Runs last, so the plug-ins installed above, together with the undo manager, are activated in
    // their new form.
    activatePlugins();
  }

  /**
   * Undoes most of configure: it releases hover processors and uninstalls the highlighter,
   * presentation reconciler, content assistant and information presenter. The reconciler is
   * uninstalled only in handleDispose, and the fields keep their references.
   */
  public void unconfigure()
  {
    Logger.traceFinest("Source Editor", "StructuredTextViewer::unconfigure entry"); //$NON-NLS-1$ //$NON-NLS-2$
    if (fTextHovers != null)
    {
      Iterator e = fTextHovers.values().iterator();
      while (e.hasNext())
      {
        Object o = e.next();
        if (o instanceof ITextHoverProcessor)
          ((ITextHoverProcessor) o).release();
      }
    }
    if (fHighlighter != null)
    {
      fHighlighter.uninstall();
    }
    if (fPresentationReconciler != null)
    {
      fPresentationReconciler.uninstall();
    }
    // undo manager is not configured. just managed

    if (fContentAssistant != null)
    {
      fContentAssistant.uninstall();
      // Resetting the flag keeps it consistent with the uninstalled assistant for any code that
      // checks it.
      fContentAssistantInstalled = false;
    }
    if (fInformationPresenter != null)
    {
      fInformationPresenter.uninstall();
    }
    Logger.traceFinest("Source Editor", "StructuredTextViewer::unconfigure exit"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Creates and returns a document adapter to be returned on calls to
   * SourceViewer#getDocument(). Subclasses may override but must return a
   * IDocumentAdapter.
   * 
   * @return IDocumentAdapter a subclass of IDocument if appropriate
   */
  protected IDocumentAdapter createDocumentAdapter()
  {
    return new FlatModelToTextAdapter(getTextWidget());
  }

  /**
   * A single shared auto-edit processor is used instead of per-content-type strategies. The flag
   * is cleared after every command, so a true value suppresses auto-editing for at most one
   * command.
   */
  protected void customizeDocumentCommand(DocumentCommand command)
  {
    if (!fIgnoreAutoIndent)
    {
      IAutoEditStrategy autoEditStrategy = StructuredTextAutoIndentProcessorImpl.getInstance();
      if (autoEditStrategy != null)
      {
        autoEditStrategy.customizeDocumentCommand(getDocument(), command);
      }
    }
    fIgnoreAutoIndent = false;
  }

  public void doOperation(int operation)
  {
    if (getTextWidget() == null)
      return;

    // The widget selection is a start and end pair, converted to start and length. For example, a
    // selection from 10 to 25 gives start 10 and length 15.
    Point p = getTextWidget().getSelection();
    int start = p.x;
    int length = p.y - p.x;
    // Status stays null unless the editor is an IExtendedSimpleEditor, so with any other editor
    // undo and redo do nothing.
    IStatus status = null;

    switch (operation)
    {
      case UNDO :
        if (fTextEditor instanceof IExtendedSimpleEditor)
        {
          status = ((IExtendedSimpleEditor) fTextEditor).validateEdit(((IWorkbenchPart) fTextEditor).getSite().getShell());
        }

        if (status != null && status.isOK())
        {
          undoRedo(UNDO);
        }
        break;
      case REDO :
        if (fTextEditor instanceof IExtendedSimpleEditor)
        {
          status = ((IExtendedSimpleEditor) fTextEditor).validateEdit(((IWorkbenchPart) fTextEditor).getSite().getShell());
        }

        if (status != null && status.isOK())
        {
          undoRedo(REDO);
        }

        break;
      case CUT :
        // The recording is opened with the selection before the cut and closed with the selection
        // after it, so the recorded change carries both ranges.
        getModel().beginRecording(this, TEXT_CUT, TEXT_CUT, start, length);
        super.doOperation(operation);
        Point np = getTextWidget().getSelection();
        int newStart = np.x;
        int newLength = np.y - np.x;
        getModel().endRecording(this, newStart, newLength);
        break;
      case PASTE :
        getModel().beginRecording(this, TEXT_PASTE, TEXT_PASTE, start, length);
        super.doOperation(operation);
        np = getTextWidget().getSelection();
        newStart = np.x;
        newLength = np.y - np.x;
        getModel().endRecording(this, newStart, newLength);
        break;
      case SHIFT_RIGHT :
        getModel().beginRecording(this, TEXT_SHIFT_RIGHT, TEXT_SHIFT_RIGHT, start, length);
        // Uses shift with useDefaultPrefixes false, right true and ignoreWhitespace false, so the
        // lines are indented with the configured indent prefixes.
        shift(false, true, false);
        np = getTextWidget().getSelection();
        newStart = np.x;
        newLength = np.y - np.x;
        getModel().endRecording(this, newStart, newLength);
        break;
      case SHIFT_LEFT :
        getModel().beginRecording(this, TEXT_SHIFT_LEFT, TEXT_SHIFT_LEFT, start, length);
        shift(false, false, false);
        np = getTextWidget().getSelection();
        newStart = np.x;
        newLength = np.y - np.x;
        getModel().endRecording(this, newStart, newLength);
        break;
      case CONTENTASSIST_PROPOSALS :
        if (fContentAssistant != null)
        {
          // showPossibleCompletions returns an error text, or null, that goes to the status line;
          // the one-time listener created next clears it at the user's next interaction.
          setErrorMessage(fContentAssistant.showPossibleCompletions());

          // register the one-time listener
          // to clear the error status line
          new OneTimeListener(this, getTextWidget(), new ClearErrorMessage());
        }
        break;
      case VoiceXMLTextViewer.CLEANUP_DOCUMENT :
      {
        // The selection is wrapped in a Position registered with the document, so the document
        // moves it as the cleanup edits text. For example, a selection at offset 100 of length 5
        // becomes offset 108 if 8 characters are inserted before it. The finally block removes the
        // position even when cleanup throws.
        Point selection = getSelectedRange();
        // pa_TODO Why is this transformed into a Position?
        IDocument doc = getDocument();
        Position selectionPosition = new Position(selection.x, selection.y);
        IRegion modelCoverage = getModelCoverage();

        try
        {
          doc.addPosition(selectionPosition);

          // cleanup the document region
          cleanup(doc, modelCoverage);
          // The adjusted position is applied through this class's setSelectedRange, which also
          // notifies the selection manager.
          setSelectedRange(selectionPosition.getOffset(), selectionPosition.getLength());
        }
        catch (BadLocationException e)
        {
          // There is no way we should get this exception
          throw new SourceEditingRuntimeException(e);
        }
        finally
        {
          doc.removePosition(selectionPosition);
        }
        break;
      }
      case VoiceXMLTextViewer.FORMAT_DOCUMENT :
      {
        // Same position-tracking pattern as cleanup, but the formatter runs over the whole model
        // coverage.
        Point selection = getSelectedRange();
        // pa_TODO Why is this transformed into a Position?
        IDocument doc = getDocument();
        Position selectionPosition = new Position(selection.x, selection.y);
        IRegion modelCoverage = getModelCoverage();

        try
        {
          doc.addPosition(selectionPosition);

          // format the document region
          format(operation, doc, modelCoverage);
          setSelectedRange(selectionPosition.getOffset(), selectionPosition.getLength());
        }
        catch (BadLocationException e)
        {
          // There is no way we should get this exception
          throw new SourceEditingRuntimeException(e);
        }
        finally
        {
          doc.removePosition(selectionPosition);
        }
        break;
      }
      case VoiceXMLTextViewer.FORMAT_ACTIVE_ELEMENTS :
      {
        Point selection = getSelectedRange();
        // pa_TODO Why is this transformed into a Position?
        IDocument doc = getDocument();
        Position selectionPosition = new Position(selection.x, selection.y);
        // getSelectedRange returns offset and length, so the selection itself becomes the region
        // to format.
        IRegion region = new Region(selection.x, selection.y);

        try
        {
          doc.addPosition(selectionPosition);

          // format the selected document region

          format(operation, doc, region);
          setSelectedRange(selectionPosition.getOffset(), selectionPosition.getLength());
        }
        catch (BadLocationException e)
        {
          // There is no way we should get this exception
          throw new SourceEditingRuntimeException(e);
        }
        finally
        {
          doc.removePosition(selectionPosition);
        }
        break;
      }
      default :
        super.doOperation(operation);
    }
  }

  /**
   * Does nothing without a model or when the dialog is not confirmed with OK; otherwise it runs
   * the cleanup processor under a cancelable progress dialog, outside a forked thread.
   */
  protected void cleanup(IDocument doc, IRegion region)
  {
    if (fModel != null)
    {
      CleanupDialog d = new CleanupDialog(this.getControl().getShell());
      ProgressMonitorDialog progMonitor = new ProgressMonitorDialog(this.getControl().getShell());
      progMonitor.setCancelable(true);

      if (d != null)
      {
        d.setModel(fModel);
        if (d.open() == Window.OK)
        {
          try
          {
            String name = CLEANUP_DOCUMENT_TEXT;
            String description = CLEANUP_DOCUMENT_TEXT;
            Point selectionRange = getSelectedRange();
            // The recording is opened before the processor runs and always closed in the finally
            // block, so an exception still leaves the begin and end calls balanced.
            fModel.beginRecording(this, name, description, selectionRange.x, selectionRange.y);

            final int offset = region.getOffset();
            final int length = region.getLength();

            progMonitor.run(false, true, new IRunnableWithProgress() {
              public void run(IProgressMonitor monitor)
              {
                // The cleanup processor is looked up by the model's content type id and given the
                // dialog's monitor.
                CleanupProcessor cproc = fContentCleanupHandler.getCleanupProcessor(getModel().getContentTypeHandler().getId());
                cproc.setProgressMonitor(monitor);
                cproc.cleanupModel(fModel, offset, length);
              }
            });
          }
          catch (InvocationTargetException e)
          {
            // There is no way we should get this exception
            throw new SourceEditingRuntimeException(e.getTargetException(), e.getClass().getName());
          }
          catch (InterruptedException e)
          {
            // There is no way we should ever get this exception
            throw new SourceEditingRuntimeException(e);
          }
          finally
          {
            Point selectionRange = getSelectedRange();
            fModel.endRecording(this, selectionRange.x, selectionRange.y);
          }
        }
      }
    }
  }

  /**
   * For FORMAT_DOCUMENT or FORMAT_ACTIVE_ELEMENTS the matching label becomes the recording name
   * and description; any other operation code records with null for both.
   */
  protected void format(final int operation, final IDocument doc, final IRegion region)
  {
    if (fModel != null)
    {
      ProgressMonitorDialog progMonitor = new ProgressMonitorDialog(this.getControl().getShell());
      progMonitor.setCancelable(true);
      try
      {
        String name = null;
        String description = null;
        if (operation == VoiceXMLTextViewer.FORMAT_DOCUMENT)
          name = description = FORMAT_DOCUMENT_TEXT;
        else if (operation == VoiceXMLTextViewer.FORMAT_ACTIVE_ELEMENTS)
          name = description = FORMAT_ACTIVE_ELEMENTS_TEXT;
        Point selectionRange = getSelectedRange();
        fModel.beginRecording(this, name, description, selectionRange.x, selectionRange.y);

        // fork is false and cancelable is true, so the formatter runs on the UI thread while the
        // dialog shows progress.
        progMonitor.run(false, true, new IRunnableWithProgress() {
          public void run(IProgressMonitor monitor)
          {
            // Only a StructuredContentFormatter receives the monitor; other formatters run without
            // progress reporting.
            if (fContentFormatter instanceof StructuredContentFormatter)
              ((StructuredContentFormatter) fContentFormatter).setProgressMonitor(monitor);
            fContentFormatter.format(doc, region);
          }
        });
      }
      catch (InvocationTargetException e)
      {
        // There is no way we should get this exception
        throw new SourceEditingRuntimeException(e);
      }
      catch (InterruptedException e)
      {
        // There is no way we should ever get this exception
        throw new SourceEditingRuntimeException(e);
      }
      finally
      {
        // Closed with the selection after formatting, so the recording spans the selection before
        // and after the change.
        Point selectionRange = getSelectedRange();
        fModel.endRecording(this, selectionRange.x, selectionRange.y);
      }
    }
  }

  /**
   * From IDoubleClickListener: sets the selected range in the document to
   * start from the first selected node's start offset and end at the last
   * selected node's end offset.
   * 
   * @param event
   *            the double click event
   */
  public void doubleClick(DoubleClickEvent event)
  {
    IStructuredSelection sSelection = (IStructuredSelection) event.getSelection();
    int size = sSelection.size();
    List list = sSelection.toList();
    XMLNode firstNode = null;
    XMLNode lastNode = null;
    int initOffset = 0;
    int finalOffset = 0;
    // An empty selection leaves the text selection unchanged. For example, nodes spanning 10 to 40
    // and 50 to 90 select offset 10 with length 80. Every element is assumed to be an XMLNode.
    if (size > 0)
    {
      firstNode = (XMLNode) list.get(0);
      lastNode = (XMLNode) list.get(size - 1);
      initOffset = firstNode.getStartOffset();
      finalOffset = lastNode.getEndOffset();
      setSelectedRange(initOffset, finalOffset - initOffset);

    }
  }

  /**
   * True only for a document node with no children; any other node type, even an empty element,
   * gives false.
   */
  protected boolean emptyDocument(Node node)
  {
    boolean empty = false;
    if (node.getNodeType() == Node.DOCUMENT_NODE)
    {
      if (node.getChildNodes().getLength() == 0)
        empty = true;
    }
    return empty;
  }

  protected int findAndSelect(int offset, String findString, boolean searchForward, boolean caseSensitive, boolean wrapSearch)
  {
    // override to add the ViewerSelectionManager call
    int retVal = super.findAndSelect(offset, findString, searchForward, caseSensitive, wrapSearch);

    // A return of -1 means nothing was found, and then no event is sent.
    if (retVal != -1 && fViewerSelectionManager != null)
    {
      // A synthetic SWT selection event whose widget is the text widget stands in for a real user
      // selection, so the manager treats the find result like a manual selection.
      Event event = new Event();
      event.widget = getTextWidget();
      SelectionEvent selEvent = new SelectionEvent(event);
      fViewerSelectionManager.widgetSelected(selEvent);
    }

    return retVal;
  }

  /**
   * Creates the manager used when none was set explicitly; subclasses may return another one.
   */
  protected ViewerSelectionManager getDefaultViewerSelectionManager()
  {
    return new ViewerSelectionManagerImpl(this);
  }

  public StructuredModel getModel()
  {
    return fModel;
  }

  /**
   * @return Returns the viewerSelectionManager.
   */
  public ViewerSelectionManager getViewerSelectionManager()
  {
    // Created lazily through the setter, so the default manager is also wired with this viewer's
    // node listeners and the text selection listener of the undo manager.
    if (fViewerSelectionManager == null)
    {
      setViewerSelectionManager(getDefaultViewerSelectionManager());
    }
    return fViewerSelectionManager;
  }

  /**
   * @see org.eclipse.jface.text.TextViewer#handleVerifyEvent(VerifyEvent)
   */
  protected void handleVerifyEvent(VerifyEvent sourceEvent)
  {
    // The superclass handles the event first; the veto below then sets doit to false, which makes
    // SWT drop the keystroke or paste.
    super.handleVerifyEvent(sourceEvent);

    /* reject the change when it touches read-only content
     */
    if (containsReadOnly(getVisibleDocument(), sourceEvent.start, sourceEvent.end))
    {
      sourceEvent.doit = false;
      beep();
    }
  }

  /**
   * Returns the offset adjusted. The global document's offset is found if the
   * current document is a child.
   */
  private int calculateAdjustedOffset(int offset)
  {
    int adjustedOffset = offset;
    // For a projection document the offset is shifted by the start of the master region it covers.
    // For example, coverage starting at 200 turns offset 15 into 215.
    if (getVisibleDocument() instanceof ProjectionDocument)
    {
      ProjectionDocument childDoc = (ProjectionDocument) getVisibleDocument();
      IRegion range = childDoc.getDocumentInformationMapping().getCoverage();
      adjustedOffset = offset + range.getOffset();
    }
    return adjustedOffset;
  }

  private void beep()
  {
    // Audible feedback when an edit is rejected.
    getTextWidget().getDisplay().beep();
  }

  /**
   * Returns whether or not there is read only content in the specified
   * region. If the receiver's visibleDocument is a ChildDocument, the
   * containership check is done in the parent document.
   */
  private boolean containsReadOnly(IDocument currentDoc, int start, int end)
  {
    // Offsets are translated to the master document when the viewer shows a projection. For
    // example, start 5 and end 12 with coverage starting at 300 are checked as offset 305 with
    // length 7.
    int newStart = start;
    int newEnd = end;
    IStructuredDocument structuredDoc = null;
    if (currentDoc instanceof IStructuredDocument)
      structuredDoc = (IStructuredDocument) currentDoc;
    else if (currentDoc instanceof ProjectionDocument)
    {
      IDocument parent = ((ProjectionDocument) currentDoc).getMasterDocument();
      if (parent instanceof IStructuredDocument)
      {
        structuredDoc = (IStructuredDocument) parent;
        IRegion childRange = ((ProjectionDocument) currentDoc).getDocumentInformationMapping().getCoverage();
        newStart = childRange.getOffset() + newStart;
        newEnd = childRange.getOffset() + newEnd;
      }
    }
    // A document that is neither structured nor a projection of a structured document is treated
    // as having no read-only content.
    if (structuredDoc == null)
      return false;

    return structuredDoc.containsReadOnly(newStart, (newEnd - newStart));
  }

  /**
   * @see org.eclipse.jface.text.TextViewer#handleDispose()
   */
  protected void handleDispose()
  {
    // Listeners and helpers are detached before super.handleDispose, and the model reference is
    // cleared and the reconciler uninstalled only afterwards.
    Logger.traceFinest("Source Editor", "StructuredTextViewer::handleDispose entry"); //$NON-NLS-1$ //$NON-NLS-2$
    if (fModel != null)
    {
      fModel.removeModelStateListener(internalModelStateListener);
    }
    if (fViewerSelectionManager != null)
    {
      fViewerSelectionManager.removeNodeDoubleClickListener(this);
      fViewerSelectionManager.removeNodeSelectionListener(this);
      fViewerSelectionManager.release();
    }
    // Only a structured undo manager is disconnected and dropped here; any other kind is left for
    // the superclass.
    if (fUndoManager != null && fUndoManager instanceof StructuredTextUndoManager)
    {
      ((StructuredTextUndoManager) fUndoManager).disconnect(this);
      fUndoManager = null;
    }

    if (fTextHovers != null)
    {
      Iterator e = fTextHovers.values().iterator();
      while (e.hasNext())
      {
        Object o = e.next();
        if (o instanceof ITextHoverProcessor)
          ((ITextHoverProcessor) o).release();
      }
    }

    if (fHighlighter != null)
      fHighlighter.uninstall();
    super.handleDispose();

    fModel = null;
    if (fReconciler != null)
    {
      fReconciler.uninstall();
    }
    Logger.traceFinest("Source Editor", "StructuredTextViewer::handleDispose exit"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * A null sibling counts as a match. Otherwise the walk goes forward from child, including child
   * itself, so a sibling that comes before child gives false. For example, with siblings A, B, C,
   * isSiblingOf(A, C) is true and isSiblingOf(C, A) is false.
   */
  protected boolean isSiblingOf(XMLNode child, XMLNode siblingNode)
  {
    if (siblingNode == null)
    {
      return true;
    }
    else
    {
      // ask for siblings until you get to null
      XMLNode node = child;
      while (node != null)
      {
        if (node == siblingNode)
        {
          return true;
        }
        node = (XMLNode) node.getNextSibling();
      }
      return false;
    }
  }

  /**
   * Formats a message with a single parameter.
   */
  protected String messageFormat(String message, String param)
  {
    // The single parameter replaces {0} in the pattern; MessageFormat rules, such as quote
    // escaping, apply to the pattern text.
    MessageFormat format = new MessageFormat(message);

    return format.format(new Object[]
      {param});
  }

  /**
   * Shows the selected nodes of another view as a range indication. When an
   * attribute or text node is selected from a tree, its owner or parent is
   * used for the range and the caret is moved to the node's start offset.
   */
  public void nodeSelectionChanged(NodeSelectionChangedEvent event)
  {
    // don't do anything with my own event
    if (event.getSource().equals(this))
    {
      // Skipping its own events stops a selection this viewer published from coming back and
      // resetting its range indication.
      return;
    }

    // get a copy as a local variable so we can do whatever we want to it
    List selected = new Vector(event.getSelectedNodes());
    // Records that an attribute or text node was replaced by its owner or parent. Later
    // replacements overwrite caretPosition, so the caret goes to the start of the last such node
    // in the list.
    boolean looseMatch = false;
    int caretPosition = 0;

    // go through all the nodes and replace with parent if Attribute or
    // Text
    for (int i = 0; i < selected.size(); i++)
    {
      Object nodeObject = selected.get(i);
      // Attributes have no range of their own in the outline selection, so their owner element
      // stands in for them; every entry is assumed to be a DOM Node.
      if (nodeObject instanceof Attr)
      {
        // select the starting offset of the attribute for now
        looseMatch = true;
        caretPosition = ((IndexedNode) nodeObject).getStartOffset();
        selected.set(i, ((Attr) nodeObject).getOwnerElement());
      }
      // if the node is a text node, then its parent
      // should be the top node to be selected
      if ((((Node) nodeObject).getNodeType() == Node.TEXT_NODE))
      {
        looseMatch = true;
        caretPosition = ((IndexedNode) nodeObject).getStartOffset();
        selected.set(i, ((Node) nodeObject).getParentNode());

      }
    }

    // The indication is cleared for an empty list, a null first entry, an empty document, or a
    // selection made only of the document node.
    if (selected.size() == 0 || selected.get(0) == null || emptyDocument((Node) selected.get(0)) || ((selected.size() == 1) && (((Node) selected.get(0)).getNodeType() == Node.DOCUMENT_NODE)))
    {
      removeRangeIndication();
    }
    else
    {
      int initOffset = 0;
      int finalOffset = 0;
      // make the upper & lower bounds of the
      // selections the initial & final offsets
      // of the selected Regions
      IndexedNode firstNode = (IndexedNode) selected.get(0);
      IndexedNode lastNode = (IndexedNode) selected.get(selected.size() - 1);
      initOffset = firstNode.getStartOffset();
      // take the larger of the two end offsets
      finalOffset = lastNode.getEndOffset();
      if (firstNode.getEndOffset() > lastNode.getEndOffset())
        finalOffset = firstNode.getEndOffset();
      int length = finalOffset - initOffset;
      // isTree is passed to setRangeIndication as its moveCursor argument, so only tree-like
      // sources such as the outline move the caret to the range.
      boolean isTree = ((event.getSource() instanceof ContentViewer) || (event.getSource() instanceof ContentOutlinePage));
      setRangeIndication(initOffset, length, isTree);
      // set the caret on the specified word given
      if (isTree && looseMatch)
      {
        // For a loose match, the selection collapses to the attribute or text start and that spot
        // is scrolled into view.
        setSelectedRange(caretPosition, 0);
        revealRange(caretPosition, 0);
      }
    }
  }

  /**
   * Reinstalls the model's undo manager through setUndoManager, so its selection-listener wiring
   * is redone; with no model nothing happens.
   */
  public void reconnectUndoManager()
  {
    if (fModel != null)
      setUndoManager(fModel.getUndoManager());
  }

  /**
   * Empty override: a reset request leaves the installed plug-ins as they are.
   */
  public void resetPlugins()
  {}

  /**
   * To protect against long lines (e.g. pathological files, like a huge js
   * file on 1 line), we only reveal a max of 1000.
   */
  public void revealRange(int start, int length)
  {
    // Only the length is capped; start is kept. For example, revealRange(0, 5000) reveals offsets
    // 0 to 1000.
    if (length > 1000)
      super.revealRange(start, 1000);
    else
      super.revealRange(start, length);
  }

  public void setActionBars(IActionBars actionBars)
  {
    // Needed for status line messages and for the refresh in updateMenuText.
    this.fActionBars = actionBars;
  }

  /**
   * Set the editor that this TextViewer lives in. With set editors, the the
   * text viewer should install drag and drop support.
   * 
   * @param editor
   */
  public void setEditor(ITextEditor editor)
  {
    // Drop support is set up on the first call that gives an IExtendedSimpleEditor; later calls
    // only replace the editor reference.
    this.fTextEditor = editor;
    if (fDropAdapter == null)
    {
      initializeDrop();
    }
  }

  /**
   * Method initializeDrop. Plug in the drop adapter.
   */
  protected void initializeDrop()
  {
    // Drop support exists only for IExtendedSimpleEditor editors and accepts copy and move
    // operations.
    if (fTextEditor instanceof IExtendedSimpleEditor)
    {
      int dndOperations = DND.DROP_COPY | DND.DROP_MOVE;
      DropTarget target = new DropTarget(getControl(), dndOperations);

      fDropAdapter = new ExtendedEditorDropTargetAdapter();

      // determine the target editor
      IExtendedSimpleEditor editor = null;
      // The editor part returned by the editor is preferred as the drop target when it is itself
      // an IExtendedSimpleEditor; otherwise the editor itself is used.
      IEditorPart associatedEditor = ((IExtendedSimpleEditor) fTextEditor).getEditorPart();
      if (associatedEditor instanceof IExtendedSimpleEditor)
      {
        editor = (IExtendedSimpleEditor) associatedEditor;
      }
      else
      {
        editor = (IExtendedSimpleEditor) fTextEditor;
      }

      fDropAdapter.setTargetEditor(editor);
      fDropAdapter.setTextViewer(this);
      // The drop target accepts exactly the transfer types that the adapter reports.
      target.setTransfer(fDropAdapter.getTransfers());
      target.addDropListener(fDropAdapter);
    }
  }

  /**
   * @param message
   */
  private void setErrorMessage(String message)
  {
    // Passing null clears the error message.
    if (fActionBars != null)
    {
      if (fActionBars.getStatusLineManager() != null)
      {
        fActionBars.getStatusLineManager().setErrorMessage(message);
      }
    }
  }

  /**
   * @param message
   */
  private void setMessage(String message)
  {
    // Writes a normal message to the same status line used by setErrorMessage.
    if (fActionBars != null)
    {
      if (fActionBars.getStatusLineManager() != null)
      {
        fActionBars.getStatusLineManager().setMessage(message);
      }
    }
  }

  public void setModel(StructuredModel model)
  {
    // No annotation model is attached in this form.
    this.setModel(model, null);
  }

  public void setModel(StructuredModel model, IAnnotationModel annotationModel)
  {
    
	// Setting the current model again is a no-op. The model must not be null, because its flat
	// model is read right away.
	if ((fModel != null) && (fModel == model))
      return;

    /**
     * TODO: decide whether we should be responsible for the previous model
     * or not
     */
    if (this.fModel != null)
      this.fModel.removeModelStateListener(internalModelStateListener);
    this.fModel = model;
    // The model's flat model becomes the viewer's document.
    setDocument(model.getFlatModel(), annotationModel);
    // The highlighter is pointed at the new document and model so colouring follows the switch.
    if (fHighlighter != null)
    {
      fHighlighter.setDocument(model.getFlatModel());
      fHighlighter.setModel(model);
    }
    IUndoManager undoManager = null;
    if (model != null)
    {
      // call model.getUndoManager to get the undo manager,
      // instead of using model.getStructuredDocument().getUndoManager();
      undoManager = model.getUndoManager();
    }

    // A missing undo manager, or one that is not a StructuredTextUndoManager, is replaced by a new
    // StructuredTextUndoManagerImpl. The result is written back to the model, so the model and the
    // viewer share one manager, which updateMenuText relies on when it casts.
    if ((undoManager == null) || (!(undoManager instanceof StructuredTextUndoManager)))
      undoManager = new StructuredTextUndoManagerImpl();
    setUndoManager(undoManager);
    model.setUndoManager((StructuredTextUndoManager) undoManager);
    // The state listener is added to the new model last, after its undo manager is in place.
    this.fModel.addModelStateListener(internalModelStateListener);

    if (fContentFormatter instanceof StructuredContentFormatter)
      ((StructuredContentFormatter) fContentFormatter).setModel(getModel());
  }

  /**
   * Every selection change made through this method, including those from cleanup, format, undo
   * and double-click, is forwarded to the selection manager as a synthetic widget selection.
   */
  public void setSelectedRange(int selectionOffset, int selectionLength)
  {

    super.setSelectedRange(selectionOffset, selectionLength);

    if (fViewerSelectionManager != null)
    {
      Event event = new Event();
      event.widget = getTextWidget();
      SelectionEvent selEvent = new SelectionEvent(event);
      fViewerSelectionManager.widgetSelected(selEvent);
    }
  }

  public void setTabWidth(int tabWidth)
  {
    // For example, 4 is applied, while -1, 1000 or the current width leave the widget unchanged.
    if (tabWidth != getTextWidget().getTabs() && tabWidth >= VoiceXMLTextViewer.WIDTH_VALIDATION_LOWER_LIMIT && tabWidth <= VoiceXMLTextViewer.WIDTH_VALIDATION_UPPER_LIMIT)
    {
      getTextWidget().setTabs(tabWidth);
    }
  }

  /**
   * Sets the font with redraw turned off, keeping the selection and the top
   * index, and lays out the control again.
   */
  public void setFont(final Font font)
  {
    // We only use this technique if the document is set, to limit the
    // degree that we mess with showing and hiding
    if ((getDocument() != null) && (font != null))
    {
      // The selection and top index are taken before the font change, because new line heights
      // move the visible region.
      Point sel = getSelectedRange();
      /**
       * The top index is set back after the font has changed.
       */
      int topIndex = getTopIndex();
      StyledText text = getTextWidget();
      // The control is reached through the ITextViewerExtension view of this viewer.
      ITextViewerExtension extension = this;
      Control control = extension.getControl();
      // Redraw stays off from the font change through the layout, so the intermediate states are
      // not painted.
      control.setRedraw(false);
      text.setFont(font);

      setSelectedRange(sel.x, sel.y);
      setTopIndex(topIndex);

      // layout(true) lets the composite recompute its children for the new font metrics.
      if (control instanceof Composite)
      {
        ((Composite) control).layout(true);
      }
      control.setRedraw(true);
    }
    else
    {
      // just set it if the properties are null
      getTextWidget().setFont(font);
    }
  }

  /**
   * Keeps the viewer selection manager's text selection listeners in sync
   * with the undo manager.
   */
  public void setUndoManager(IUndoManager undoManager)
  {
    // The old manager is detached only when a selection manager exists and the old manager is both
    // a StructuredTextUndoManager and an ITextSelectionListener; otherwise it is left as it was.
    if (fViewerSelectionManager != null
            && fUndoManager instanceof StructuredTextUndoManager && fUndoManager instanceof ITextSelectionListener)
    {
      fViewerSelectionManager.removeTextSelectionListener((ITextSelectionListener) fUndoManager);
      ((StructuredTextUndoManager) fUndoManager).disconnect(this);
    }
    // The previous manager was detached above and the incoming one is attached below, so calling
    // this again with the same manager never registers it twice as a text selection listener.
    super.setUndoManager(undoManager);
    if ((undoManager != null
            && undoManager != null)
            && fViewerSelectionManager != null
            && undoManager instanceof StructuredTextUndoManager && undoManager instanceof ITextSelectionListener)
    {
      fViewerSelectionManager.addTextSelectionListener((ITextSelectionListener) undoManager);
      // The new manager is connected here only under the same type conditions; any other manager
      // gets only what the superclass does for it.
      undoManager.connect(this);
    }
  }

  /**
   * @param selectionManager
   *            The viewerSelectionManager to set.
   */
  public void setViewerSelectionManager(ViewerSelectionManager selectionManager)
  {
    // The outgoing manager loses the undo manager's text selection listener and this viewer's node
    // listeners, and is released before the swap; passing null therefore only detaches.
    if (fViewerSelectionManager != null)
    {
      if (fUndoManager != null
              && fUndoManager instanceof StructuredTextUndoManager && fUndoManager instanceof ITextSelectionListener)
      {
        fViewerSelectionManager.removeTextSelectionListener((ITextSelectionListener) fUndoManager);
      }
      fViewerSelectionManager.removeNodeDoubleClickListener(this);
      fViewerSelectionManager.removeNodeSelectionListener(this);
      fViewerSelectionManager.release();
    }
    this.fViewerSelectionManager = selectionManager;

    if (fViewerSelectionManager != null)
    {
      if (fUndoManager != null
              && fUndoManager instanceof StructuredTextUndoManager && fUndoManager instanceof ITextSelectionListener)
      {
        fViewerSelectionManager.addTextSelectionListener((ITextSelectionListener) fUndoManager);
      }
      // This viewer then receives node selection and double-click events from the new manager,
      // through nodeSelectionChanged and doubleClick.
      fViewerSelectionManager.addNodeDoubleClickListener(this);
      fViewerSelectionManager.addNodeSelectionListener(this);
    }
  }

  protected void undoRedo(int code)
  {
    // The model's own undo manager is used, so a model must be set; with no undo manager nothing
    // happens.
    IUndoManager undoManager = getModel().getUndoManager();
    if (undoManager != null)
    {
      // The undo or redo is bracketed by aboutToChangeModel and changedModel, and
      // fIgnoreAutoIndent is raised meanwhile, so customizeDocumentCommand skips auto-editing if
      // it runs during the replay.
      fModel.aboutToChangeModel();
      fIgnoreAutoIndent = true;

      updateMenuText();

      if (code == UNDO)
      {
        undoManager.undo();
      }
      else if (code == REDO)
      {
        undoManager.redo();
      }
      fIgnoreAutoIndent = false;
      fModel.changedModel();

      // This is needed to inform the action support about selection
      // changes
      // The way the actions are written, they only work on selection
      // events
      // so unless we know what the undo or redo did, we can't figure
      // out the selection.
      Point selectionRange = getSelectedRange();
      setSelectedRange(selectionRange.x, selectionRange.y);
    }
  }

  /**
   * Updates the current selection and caret position.
   */
  protected void updateCursor(FlatModelEvent changeInfo)
  {
    // The caret goes to the end of the originally changed text. For example, an original start of
    // 40 with 3 changed characters puts the caret at 43.
    int length = changeInfo.getOriginalChanges().length();
    int offset = changeInfo.getOriginalStart() + length;
    getTextWidget().setSelection(offset);
  }

  protected void updateMenuText()
  {
    // Skipped during a model change; modelChanged calls it again once the change ends.
    if (!fModelChanging)
    {
      if (fTextEditor == null || getTextWidget() == null)
      {
        return;
      }
      String undoLabel = null;
      String undoDescription = null;
      String redoLabel = null;
      String redoDescription = null;
      String newUndoLabel = null;
      String newUndoDescription = null;
      String newRedoLabel = null;
      String newRedoDescription = null;
      boolean labelChanged = false;

      // Both actions are first reset to the default texts, and the old texts are kept for
      // comparison. labelChanged records whether anything differs and so whether the action bars
      // need a refresh.
      IAction undo = fTextEditor.getAction("undo"); //$NON-NLS-1$
      IAction redo = fTextEditor.getAction("redo"); //$NON-NLS-1$
      if (undo != null)
      {
        undoLabel = undo.getText();
        undoDescription = undo.getDescription();
        labelChanged = labelChanged || (undoLabel == null || undoDescription == null);
        undo.setText(UNDO_ACTION_TEXT_DEFAULT);
        undo.setDescription(UNDO_ACTION_DESC_DEFAULT);
      }
      if (redo != null)
      {
        redoLabel = redo.getText();
        redoDescription = redo.getDescription();
        labelChanged = labelChanged || (redoLabel == null || redoDescription == null);
        redo.setText(REDO_ACTION_TEXT_DEFAULT);
        redo.setDescription(REDO_ACTION_DESC_DEFAULT);
      }
      if (getModel() != null)
      {
        if (fUndoManager != null)
        {
          // The cast relies on setModel having installed a StructuredTextUndoManager. The undo and
          // redo actions are used without null checks from here on, so both must exist whenever an
          // undo manager is installed.
          StructuredTextUndoManager undoManager = (StructuredTextUndoManager) fUndoManager;

          Command command = undoManager.getUndoCommand();
          undo.setEnabled(fUndoManager.undoable());
          if (command != null)
          {
            String label = command.getLabel();
            if (label != null)
            {
              // The {0} in the pattern becomes the command label, and the result is compared with
              // the text the action had before the reset to the default.
              newUndoLabel = messageFormat(UNDO_ACTION_TEXT, label);
              labelChanged = labelChanged || (newUndoLabel == null || undoLabel == null || !newUndoLabel.equals(undoLabel));
              undo.setText(newUndoLabel);
            }
            String description = command.getDescription();
            if (description != null)
            {
              newUndoDescription = messageFormat(UNDO_ACTION_DESC, description);
              labelChanged = labelChanged || (newUndoDescription == null || undoDescription == null || !newUndoDescription.equals(undoDescription));
              undo.setDescription(newUndoDescription);
            }
          }

          command = undoManager.getRedoCommand();
          // Enablement is always refreshed, even when there is no redo command to label.
          redo.setEnabled(fUndoManager.redoable());
          if (command != null)
          {
            String label = command.getLabel();
            if (label != null)
            {
              newRedoLabel = messageFormat(REDO_ACTION_TEXT, label);
              labelChanged = labelChanged || (newRedoLabel == null || redoLabel == null || !newRedoLabel.equals(redoLabel));
              redo.setText(newRedoLabel);
            }
            String description = command.getDescription();
            if (description != null)
            {
              newRedoDescription = messageFormat(REDO_ACTION_DESC, description);
              labelChanged = labelChanged || (newRedoDescription == null || redoDescription == null || !newRedoDescription.equals(redoDescription));
              redo.setDescription(newRedoDescription);
            }
          }
        }
      }

      // Refreshes the action bars only when a text or description actually changed or was missing,
      // not after every model change.
      if (labelChanged)
      {
        if (fActionBars != null)
        {
          fActionBars.updateActionBars();
        }
      }
    }
  }

  /**
   * Put in to override the super which automatically pushes the strings to
   * the status line on every event.
   */
  protected void updateStatusLine()
  {
    // Both the normal and the error message are cleared on every call.
    setMessage(null);
    setErrorMessage(null);
  }

  /**
   * Listeners are not notified while the model is changing.
   */
  protected void updateTextListeners(WidgetCommand cmd)
  {
    // The flag is set by the model state listener between modelAboutToBeChanged and modelChanged.
    if (!fModelChanging)
    {
      super.updateTextListeners(cmd);
    }
  }

  protected void updateViewportListeners(int oldTopPixel)
  {
    // Listeners are notified only when the top pixel is non-negative and differs from
    // fLastTopPixel. For example, scrolling from 0 to 0 does not notify them, while 0 to 32 does.
    int scrolledY = getTextWidget().getTopPixel();
    if (scrolledY >= 0 && scrolledY != fLastTopPixel)
      super.updateViewportListeners(oldTopPixel);
  }

  /*
   * @see TextViewer#disableRedrawing()
   */
  protected void disableRedrawing()
  {
    super.disableRedrawing();
  }

  /*
   * @see TextViewer#enabledRedrawing()
   */
  protected void enabledRedrawing()
  {
    super.enabledRedrawing();
  }

  /*
   * @see TextViewer#updateVisibleDocument(IDocument, int, int)
   */
  protected boolean updateVisibleDocument(IDocument visibleDocument, int modelOffset, int modelLength) throws BadLocationException
  {
    // For a projection, the master ranges are replaced only when the requested offset or length
    // differs from the current coverage. For example, coverage (100, 50) and a request for (100,
    // 50) returns false, while (120, 50) replaces the ranges and returns true.
    if (visibleDocument instanceof ProjectionDocument)
    {

      ProjectionDocument childDocument = (ProjectionDocument) visibleDocument;

      int newOffset = modelOffset;
      int newLength = modelLength;

      IRegion range = childDocument.getDocumentInformationMapping().getCoverage();
      if (newOffset != range.getOffset() || newLength != range.getLength())
      {
        childDocument.replaceMasterDocumentRanges(newOffset, newLength);
        return true;
      }
    }
    // Any other document type is left unchanged and reported as not updated.
    return false;
  }

  /*
   * @see TextViewer#createSlaveDocumentManager()
   */
  protected ISlaveDocumentManager createSlaveDocumentManager()
  {
    // Projection documents back the slave documents, which is why updateVisibleDocument and
    // containsReadOnly handle ProjectionDocument.
    return new ProjectionDocumentManager();
  }

  /*
   * @see TextViewer#createSlaveDocument(IDocument)
   */
  protected IDocument createSlaveDocument(IDocument masterDocument)
  {
    ISlaveDocumentManager manager = getSlaveDocumentManager();
    if (manager != null)
    {

      // A document that is already a slave is reused instead of wrapping it in another projection;
      // without a manager, the master itself is shown.
      if (manager.isSlaveDocument(masterDocument))
        return masterDocument;

      return manager.createSlaveDocument(masterDocument);
    }

    return masterDocument;
  }
}
