/*
 * Hosts a workbench view for compiling and testing speech grammars, with one check-box table row
 * per grammar file or URI; each row is found again by its FILENAME data. sendGrammars hands
 * grammars to a recognizer from the selected engine. compileCompleted is that recognizer's
 * callback: it switches to the UI thread and stores the package, session id and status on the
 * matching row. Buttons and context actions all go to buttonPressed. It opens test dialogs for
 * checked rows that filesOK accepts, or it validates, edits or exports a lexicon for one selected
 * row. Widgets are static fields set by setupTheView, so the static helpers work only after
 * createPartControl has run.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineReco;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWriter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.ViewPart;

/**
 * Acts both as the view and as the recognizer's listener; the constructor registers this instance,
 * so compile and recognition callbacks arrive at compileCompleted and recognitionCompleted.
 */
public class MRCPGrammarToolView extends ViewPart implements
        ISelectionListener, IRecognitionListener {

    /**
     * Obtained from the selected engine in the constructor, or lazily in sendGrammars if that
     * failed; dispose closes it through the engine and sets it back to null.
     */
    private IRecognizer recognizer = null;

    private ICompileResult[] compResult = null;

    private IRecognitionResult recResult = null;

    // widget on the view
    public static Table grammarTable = null;

    /**
     * Column 0 holds each row's grammar path or URI and column 1 (columnFromGrammar) its status
     * text; both are repacked after every compile result.
     */
    private static TableColumn columnName = null;

    private static TableColumn columnFromGrammar = null;

    /**
     * Scratch reference shared by populateTheTable, addItemToTable and the add-grammar case; it
     * only points at the row most recently created or reused.
     */
    private static TableItem item = null;

    /**
     * Every change to this field runs GrammarURIlistener, which decides whether addGrammar is
     * enabled.
     */
    private static Text grammarURIText = null;

    /**
     * The buttons are static like the table, so static helpers such as buttonState can reach them;
     * they stay null until setupTheView creates them.
     */
    private static Button testSpeechButton = null;

    private static Button testTextButton = null;

    private static Button enumButton = null;

    private static Button selectAll = null;

    private static Button deselectAll = null;

    private static Button clearGrammarFile = null;

    /**
     * Starts disabled and is enabled only by GrammarURIlistener; Return in the URI field presses
     * it only while it is enabled.
     */
    private static Button addGrammar = null;

    // action ids
    private static final int ID_TESTWITHSPEECH = 42;

    /**
     * createPushButton stores each id as an Integer in its button's data and
     * ButtonSelectionListener reads it back; the action classes pass theirs directly. An id with
     * no case in buttonPressed only refreshes action enablement.
     */
    private static final int ID_ENUMERATE = 43;

    private static final int ID_TESTWITHTEXT = 44;

    private static final int ID_CLEARGRAMMARFILE = 45;

    private static final int ID_SHOWDETAILS = 47;

    private static final int ID_VALIDATE = 48;

    private static final int ID_ADDGRAMMAR = 49;

    private static final int ID_SELECTALL = 50;

    private static final int ID_EDIT = 51;

    private static final int ID_DESELECTALL = 60;

    private static final int ID_LEXICON = 61;

    private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.mrcp.doc";

    private static final String PREFIX = PLUGIN_ID + ".";

    /**
     * Help context id, the plug-in id followed by ".mrcp_tool_main"; it is attached to the view's
     * parent composite at the end of createPartControl.
     */
    private static final String MAINVIEW = PREFIX + "mrcp_tool_main";

    /**
     * Prefix of built-in grammar URIs. Such text skips the URL parse check in GrammarURIlistener
     * and can be edited. In sendGrammars it gets a temporary package file whose name does not
     * include the grammar's name.
     */
    private static final String BUILTIN = "builtin:";

    // userData strings
    static final String FILENAME = "filename";

    /**
     * Row data keys, package-visible so other classes in the package can read rows. FILENAME
     * identifies the grammar source and STATUS holds the localized status text that filesOK
     * checks. PACKAGE holds the ICompiledGrammar, PACKAGENAME the temp package path, STATUSMSG the
     * failure message and SESSIONID the compile session URI.
     */
    static final String STATUS = "status";

    static final String PACKAGE = "package";

    static final String PACKAGENAME = "pkgName";

    static final String STATUSMSG = "StatusMessage";

    static final String SESSIONID = "sessionID";

    //variable to determine whether this view has been closed ...
    boolean viewDisposed = false;

    // tool dialogs
    private TestWithSpeechDialog testWithSpeech = null;

    /**
     * viewer and checkViewer wrap the same grammarTable: viewer drives the context menu and
     * selection-based action enablement, while checkViewer handles check-box changes and select or
     * deselect all.
     */
    private TableViewer viewer;

    private CheckboxTableViewer checkViewer;

    /**
     * Context-menu actions made in createActions and enabled by updateActionEnablement; each one
     * forwards its id to buttonPressed.
     */
    private Action showdetails;

    private Action validatefile;

    private Action edit;

    private Action lexicon;

    /**
     * Menu contribution that creates one push item per built-in grammar URI; fillContextMenu adds
     * it again each time the menu is shown.
     */
    private GroupMarker builtin;

    /**
     * Created lazily by getBuiltinImage, shared by all built-in menu items, and freed in dispose.
     */
    private Image builtinImage = null;

    /** Listeners */

    private MouseListener tableMouseListener = new MouseListener() {
        public void mouseDoubleClick(MouseEvent e) {
            Object gtData = e.widget.getData();
        }

        public void mouseDown(MouseEvent e) {

            if (e.button == 3) {
            }
        }

        public void mouseUp(MouseEvent e) {
            Object gtData = e.widget.getData();
        }
    };

    /**
     * One listener instance serves every push button; it tells the buttons apart by the Integer id
     * in each button's data.
     */
    private SelectionAdapter buttonListener = new ButtonSelectionListener(this);


    //need to check the url field when text entered
    //want to enable the add button when a valid URL is entered
    private ModifyListener GrammarURIlistener = new ModifyListener() {
        // Runs on every keystroke in the URI field and recomputes whether addGrammar may be
        // pressed.
        public void modifyText(ModifyEvent e) {
            if (!viewDisposed) {
                TableItem[] tableList = grammarTable.getItems();
                boolean enable = true;
                String s = grammarURIText.getText();
                if (s.length() > 0 && s != null) {
                    try {
                        // The text is only parsed here; a builtin: URI has no registered protocol
                        // handler, so the URL constructor throws and control reaches the catch
                        // below.
                        new URL(s);
                        for (int j = 0; j < tableList.length; j++) {
                            // Rejects text equal to a row's column-0 text, with the row text
                            // trimmed and case ignored. Example: typing "file:/c/a.gram" when a
                            // row shows "FILE:/c/a.gram" disables the button.
                            if (tableList[j].getText().trim().compareToIgnoreCase(s) == 0)
                                enable = false;
                        }
                        // Any protocol the URL class accepts enables the button here, but the add
                        // case in buttonPressed acts only on text starting with builtin:, http: or
                        // file:.
                        addGrammar.setEnabled(enable);
                        return;
                    } catch (Exception excp) {
                        // Text that does not parse as a URL is accepted only when it starts with
                        // builtin:, ignoring case and leading spaces. No duplicate check is made
                        // on this path; the add case reuses a matching row instead.
                        if (grammarURIText.getText().trim().toLowerCase()
                                .startsWith(BUILTIN)) {
                            addGrammar.setEnabled(true);
                        } else {
                            addGrammar.setEnabled(false);
                        }
                    }
                } else
                    addGrammar.setEnabled(false);
            }
        }
    };

    /**
     * Fires after the viewer has toggled the clicked box and gives every selected row the clicked
     * box's new state, so a multi-row selection is checked or unchecked together.
     */
    private ICheckStateListener checkStateListener = new ICheckStateListener() {
        public void checkStateChanged(CheckStateChangedEvent event) {
            TableItem[] list = null;
            list = grammarTable.getSelection();
            for (int i = 0; i < list.length; i++) {
                list[i].setChecked(event.getChecked());
            }
        }
    };

    /**
     * Runs before createPartControl, so no widgets exist yet. If no engine is found, the error
     * dialog opens with a null shell and recognizer stays null, and sendGrammars retries the
     * lookup later.
     */
    public MRCPGrammarToolView() {
        if (recognizer == null) {
            try {
                recognizer = (EnginesPlugin.getSelectedEngine()
                        .getEngineImplementation()).getRecognizer();
                recognizer.addRecognitionListener(this);
            } catch (EngineNotFoundException e) {
                String procErr = MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.engError");
                showErrorMessage(procErr + e, null);
                Log.log(this, procErr + e);
            }
        }
    }

    /**
     * 
     * Overridden method needed for create part control
     * 
     */
    public void createPartControl(Composite parent) {
        // setupTheView must run first: it assigns the static grammarTable that both viewers wrap
        // and that every later step reads.
        setupTheView(parent);
        this.viewer = new TableViewer(grammarTable);
        this.checkViewer = new CheckboxTableViewer(grammarTable);
        checkViewer.addCheckStateListener(this.checkStateListener);
        // createActions must run before createContextMenu and updateActionEnablement, because both
        // use the action fields it assigns.
        createActions();
        createContextMenu();
        // A freshly built table is empty, so the buttons start disabled until the first row is
        // added.
        if (grammarTable != null && grammarTable.getItemCount() < 1)
            buttonState(false);
        else
            buttonState(true);

        updateActionEnablement(grammarTable);
        IFile[] files = null;
        ArrayList selectedFiles = null;

        if (!LaunchMRCPGrammarTestTool.toolStarted) {
            if (LaunchMRCPGrammarTestTool.fromLGT
                    && (getSite().getPage().getSelection() instanceof IStructuredSelection)) {
                IStructuredSelection strucSelection = (IStructuredSelection) getSite()
                        .getPage().getSelection();
                if (!strucSelection.isEmpty()) {
                    selectedFiles = new ArrayList();
                    Iterator iter = strucSelection.iterator();
                    while (iter.hasNext()) {
                        Object element = iter.next();
                        if (element instanceof IFile) {
                            selectedFiles.add(element);
                        }
                    }
                }
                if (selectedFiles != null) {
                    files = new IFile[selectedFiles.size()];
                    files = (IFile[]) selectedFiles.toArray(files);
                    for (int i = 0; i < files.length; i++) {
                        if (MRCPGrammarToolView.isGrammarFile(files[i]
                                .getFileExtension())) {
                            IPath thepath = files[i].getLocation();
                            IFile testFile1 = MRCPTestToolPlugin.getWorkspace()
                                    .getRoot().getFileForLocation(thepath);
                            String testfile = testFile1.toString();
                            String fileLoc = files[i].getLocation().toOSString();
                            String tableEntry = testfile.substring(2, testfile
                                    .length());
                        }
                    }
                }
            }
        } else {
            // Each selected workspace IFile with a grammar extension becomes a row. Column 0 shows
            // the file's workspace string without its first two characters, and FILENAME holds its
            // file-system location.
            if ((getSite().getPage().getSelection() instanceof IStructuredSelection)) {
                IStructuredSelection strucSelection = (IStructuredSelection) getSite()
                        .getPage().getSelection();
                if (!strucSelection.isEmpty()) {
                    selectedFiles = new ArrayList();
                    Iterator iter = strucSelection.iterator();
                    while (iter.hasNext()) {
                        Object element = iter.next();
                        if (element instanceof IFile) {
                            selectedFiles.add(element);
                        }
                    }
                }
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    files = new IFile[selectedFiles.size()];
                    files = (IFile[]) selectedFiles.toArray(files);
                    for (int i = 0; i < files.length; i++) {
                        if (MRCPGrammarToolView.isGrammarFile(files[i]
                                .getFileExtension())) {
                            IPath thepath = files[i].getLocation();
                            IFile testFile1 = MRCPTestToolPlugin.getWorkspace()
                                    .getRoot().getFileForLocation(thepath);
                            String testfile = testFile1.toString();
                            String fileLoc = files[i].getLocation()
                                    .toOSString();
                            String tableEntry = testfile.substring(2, testfile
                                    .length());
                            // populateTheTable does not compile anything, so these rows keep the
                            // unknown status and fail filesOK until they are validated.
                            MRCPGrammarToolView.populateTheTable(tableEntry, fileLoc);
                        }
                    }
                }
            }
        }
        // dispose sets this flag back to false.
        LaunchMRCPGrammarTestTool.toolStarted = true;
		
        WorkbenchHelp.setHelp(parent, MAINVIEW);

    }

    /**
     * Builds the widget tree. A scrolled panel holds mainComp1. Its top row, mainComp2, has the
     * check-box grammar table on the left and the button column on the right. Its bottom row,
     * mainComp3, has the URI label, text field and add button. Every static widget field is
     * assigned here.
     */
    private void setupTheView(Composite parent) {
        ScrolledComposite scrollPanel = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridData data = new GridData(GridData.FILL_BOTH 
        							| GridData.GRAB_HORIZONTAL 
        							| GridData.HORIZONTAL_ALIGN_FILL);
        scrollPanel.setLayoutData(data);

        // createComposite already sets a layout and layout data; the lines after each such call
        // replace both.
        Composite mainComp1 = createComposite(scrollPanel, 5, 2);
        GridLayout mainLayout1 = new GridLayout();
        mainLayout1.horizontalSpacing = 5;
        mainLayout1.numColumns = 2;
        mainComp1.setLayout(mainLayout1);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        mainComp1.setLayoutData(data);
        scrollPanel.setContent(mainComp1);
             
        //Create composite for the first part of the view //

        Composite mainComp2 = createComposite(mainComp1, 5, 2);
        GridLayout mainLayout2 = new GridLayout();
        mainLayout2.horizontalSpacing = 5;
        mainLayout2.numColumns = 2;
        mainComp2.setLayout(mainLayout2);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.BEGINNING;
        data.grabExcessVerticalSpace = false;
        // Spanning both columns of mainComp1 puts the table and button column on one full-width
        // row above the URI row.
        data.horizontalSpan = 2;
        mainComp2.setLayoutData(data);

        Composite grammarPart1 = createComposite(mainComp2, 5, 1);
        GridLayout LayoutgrammarPart1 = new GridLayout();
        LayoutgrammarPart1.horizontalSpacing = 5;
        LayoutgrammarPart1.numColumns = 1;
        grammarPart1.setLayout(LayoutgrammarPart1);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        grammarPart1.setLayoutData(data);

        // SWT.CHECK gives each row the check box that marks grammars for testing and clearing.
        // SWT.MULTI with FULL_SELECTION allows multi-row selection, which checkStateListener uses
        // to check or uncheck several rows at once.
        grammarTable = new Table(grammarPart1, SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.MULTI | SWT.CHECK
                | SWT.FULL_SELECTION | SWT.BORDER);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;        
        grammarTable.setLayoutData(data);
        grammarTable.setHeaderVisible(true);
        grammarTable.setLinesVisible(true);
        grammarTable.addMouseListener(tableMouseListener);

        columnName = new TableColumn(grammarTable, SWT.NONE);
        columnName.setText(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.fromGrammar"));

        columnFromGrammar = new TableColumn(grammarTable, SWT.NONE);
        columnFromGrammar.setText(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.GrammarStatus"));
        // Packing sizes the columns to their header text for now; compileCompleted repacks them
        // after status text changes.
        columnName.pack();
        columnFromGrammar.pack();

        Composite rightRuleButtons = createComposite(mainComp2, 5, 1);
        GridLayout mainLayout3 = new GridLayout();
        mainLayout3.horizontalSpacing = 5;
        rightRuleButtons.setLayout(mainLayout3);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        rightRuleButtons.setLayoutData(data);

        testSpeechButton = createPushButton(rightRuleButtons,
                ID_TESTWITHSPEECH, MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.testWithSpeech"),
                buttonListener, GridData.FILL);
        testSpeechButton.setToolTipText(MRCPTestToolPlugin
				.getResourceString("Tooltip.testSpeech"));

        testTextButton = createPushButton(rightRuleButtons, ID_TESTWITHTEXT,
                MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.testWithText"), 
                buttonListener, GridData.FILL);
        testTextButton.setToolTipText(MRCPTestToolPlugin
				.getResourceString("Tooltip.testText"));
        
        enumButton = createPushButton(rightRuleButtons, ID_ENUMERATE,
                MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enumerate"),
                buttonListener, GridData.FILL);
        enumButton.setToolTipText(MRCPTestToolPlugin
				.getResourceString("Tooltip.enumerate"));

        // An empty label in the one-column button composite, used as a spacer between the test
        // buttons and the selection buttons.
        createLabel(rightRuleButtons);

        selectAll = createPushButton(rightRuleButtons, ID_SELECTALL,
                MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.selectall"),
                buttonListener, GridData.FILL);
        selectAll.setToolTipText(MRCPTestToolPlugin
				.getResourceString("Tooltip.selectall"));
        
        deselectAll = createPushButton(rightRuleButtons, ID_DESELECTALL,
                MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.deselectall"),
                buttonListener, GridData.FILL);
        deselectAll.setToolTipText(MRCPTestToolPlugin
				.getResourceString("Tooltip.deselectall"));

        clearGrammarFile = createPushButton(rightRuleButtons,
                ID_CLEARGRAMMARFILE, MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.Clear_Grammar_File"),
                buttonListener, GridData.FILL);
        clearGrammarFile.setToolTipText(MRCPTestToolPlugin
        		.getResourceString("Tooltip.clearGrammar"));

        //	lower part of the gramamr tool

        Composite mainComp3 = createComposite(mainComp1, 5, 2);
        GridLayout mainLayout4 = new GridLayout();
        mainLayout4.horizontalSpacing = 5;
        mainLayout4.numColumns = 2;
        mainComp3.setLayout(mainLayout4);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        mainComp3.setLayoutData(data);

        Label uri_label = createLabel(mainComp3);
        uri_label.setText(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.grammarURI"));
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 2;
        uri_label.setLayoutData(data);

        grammarURIText = new Text(mainComp3, SWT.BORDER);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = 1;
        grammarURIText.setLayoutData(data);
        grammarURIText.setToolTipText(MRCPTestToolPlugin
				.getResourceString("Tooltip.urlGrammar"));
        grammarURIText.addModifyListener(GrammarURIlistener);

        addGrammar = createPushButton(mainComp3, ID_ADDGRAMMAR,
                MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.addgrammar"),
                buttonListener, GridData.END);
        data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.horizontalSpan = 1;
        addGrammar.setLayoutData(data);
        addGrammar.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.addGrammar"));

        // Disabled until GrammarURIlistener approves the text.
        addGrammar.setEnabled(false);

        grammarURIText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                // Return is changed into a traversal with detail NONE, so the key moves no focus
                // and activates no default button. Instead it presses Add, but only while Add is
                // enabled.
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = true;
                    e.detail = SWT.TRAVERSE_NONE;
                    if (addGrammar.isEnabled()) {
                        buttonPressed(ID_ADDGRAMMAR);
                    }
                }
            }
        });

        scrollPanel.setAlwaysShowScrollBars(true);
        scrollPanel.setExpandHorizontal(true);
        scrollPanel.setExpandVertical(true);

        // The minimum size is the content's natural size, measured after all widgets exist, so a
        // smaller view shows scroll bars instead of squeezing the table and buttons.
        Point location = mainComp1.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrollPanel.setMinHeight(location.y);
        scrollPanel.setMinWidth(location.x);
    }



    
    /**
     * create composite utility method
     */
    protected Composite createComposite(Composite parent, int numColumns, int width) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout compositeLayout = new GridLayout();
        // numColumns is used as the horizontal spacing and width as the column count, so
        // createComposite(p, 5, 2) gives a two-column grid spaced 5 pixels apart.
        compositeLayout.horizontalSpacing = numColumns;
        compositeLayout.numColumns = width;
        composite.setLayout(compositeLayout);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);
        return composite;
    }

    /**
     * Creates a new push button within the given parent composite.
     */
    protected Button createPushButton(Composite parent, int id, String label, SelectionListener aList, int alignment) {
        // alignment sets only the horizontal alignment, and the button does not grab extra space;
        // callers may replace the layout data afterwards, as the add button does.
        Button button = new Button(parent, SWT.PUSH);
        if (label != null)
            button.setText(label);
        GridData data = new GridData();
        data.horizontalAlignment = alignment;
        data.grabExcessHorizontalSpace = false;
        button.setLayoutData(data);
        // ButtonSelectionListener casts this Integer back to int and hands it to buttonPressed.
        button.setData(new Integer(id));         //to identify
        if (aList != null)
            button.addSelectionListener(aList);
        return button;
    }



    /**
     * Creates a new label within the given parent composite.
     */
    protected Label createLabel(Composite parent) {
        // Returns a label with no text; callers set text and layout data, or leave it empty as a
        // spacer.
        Label label = new Label(parent, SWT.NONE);
        return label;
    }







    /**
     * Creates the actions.
     */
    public void createActions() {
        // Must run after the viewers exist, because the selection listener at the end is added to
        // viewer; each action carries its localized label.
        showdetails = new ShowDetailsAction(this, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showdetails"));
        validatefile = new ValidateAction(this, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.validate"));
        edit = new EditAction(this, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.edit"));
        lexicon = new LexiconAction(this, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.lexicon"));
        
        // Overriding fill lets a GroupMarker create real menu items. The menu manager removes all
        // items before each showing, so these five items are rebuilt every time the context menu
        // opens.
        builtin = new GroupMarker("Built Grammars") {
              public void fill(Menu menu, int firstMenuItem) {
                MenuItem item1 = new MenuItem(menu, SWT.PUSH);
                item1.setText(BUILTIN+"dictation?language=en-US");
                item1.setImage(getBuiltinImage());
                item1.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                    	// Each built-in item unchecks all rows, appends a new row for its URI and
                    	// compiles it at once. No duplicate check is made, so picking the same
                    	// item twice gives two rows.
                    	clearTableSelection();
                    	TableItem item = addItemToTable(BUILTIN+"dictation?language=en-US");
                    	// getData(FILENAME) returns the URI that addItemToTable just stored, so
                    	// compileCompleted can match the row against the grammar source it gets
                    	// back.
                    	sendGrammars(new String[]{(String)item.getData(FILENAME)});
                        buttonState(true);
                    }
                });
                MenuItem item2 = new MenuItem(menu, SWT.PUSH);
                item2.setText(BUILTIN+"dtmf?type=digits&minDigits=3&maxDigits=5");
                item2.setImage(getBuiltinImage());
                item2.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                    	clearTableSelection();
                    	TableItem item = addItemToTable(BUILTIN+"dtmf?type=digits&minDigits=3&maxDigits=5");
                    	sendGrammars(new String[]{(String)item.getData(FILENAME)});
                        buttonState(true);
                    }
                });
                MenuItem item3 = new MenuItem(menu, SWT.PUSH);
                item3.setText(BUILTIN+"dtmf?type=alphanumeric&minDigits=3&maxDigits=5");
                item3.setImage(getBuiltinImage());
                item3.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                    	clearTableSelection();
                    	TableItem item = addItemToTable(BUILTIN+"dtmf?type=alphanumeric&minDigits=3&maxDigits=5");
                    	sendGrammars(new String[]{(String)item.getData(FILENAME)});
                        buttonState(true);
                    }
                });
                MenuItem item4 = new MenuItem(menu, SWT.PUSH);
                item4.setText(BUILTIN+"genericdtmf?tones=1");
                item4.setImage(getBuiltinImage());
                item4.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                    	clearTableSelection();
                        TableItem item = addItemToTable(BUILTIN+"genericdtmf?tones=1");
                        sendGrammars(new String[]{(String)item.getData(FILENAME)});
                        buttonState(true);
                    }
                });
                MenuItem item5 = new MenuItem(menu, SWT.PUSH);
                item5.setText(BUILTIN+"dtmf?type=main");
                item5.setImage(getBuiltinImage());
                item5.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                    	clearTableSelection();
                        TableItem item = addItemToTable(BUILTIN+"dtmf?type=main");
                        sendGrammars(new String[]{(String)item.getData(FILENAME)});
                        buttonState(true);
                    }
                });
                
              	
              }
            };
        // Any change of row selection recomputes which context actions apply.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                TableViewer viewer = (TableViewer) event.getSource();
                ISelection selection = viewer.getSelection();
                updateActionEnablement(viewer.getTable());
            }
        });
    }

    //	listener to context menu
    private void createContextMenu() {

        // setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu rebuilds
        // it each time; registering the menu with the site lets other plug-ins contribute to the
        // "additions" group.
        MenuManager menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager m) {
                fillContextMenu(m);
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Order of the menu: contribution group, details, validate, edit, lexicon and then the
     * built-in grammar items, with separators between the actions.
     */
    protected void fillContextMenu(IMenuManager manager) {
        manager.add(new GroupMarker("additions")); //$NON-NLS-1$
        manager.add(showdetails);
        manager.add(new Separator());
        manager.add(validatefile);
        manager.add(new Separator());
        manager.add(edit);
        manager.add(new Separator());
        manager.add(lexicon);
        manager.add(builtin);
    }

    //update the actions button   based on selection of multiple grammar files
    protected void updateActionEnablement(Table table) {
        TableItem[] sel = table.getSelection();
        if (sel.length != 1) {
            edit.setEnabled(false);
            showdetails.setEnabled(false);
            validatefile.setEnabled(false);
            lexicon.setEnabled(false);
        } else {
            if (sel[0].getText().startsWith(BUILTIN) || sel[0].getText().startsWith("file:"))
                edit.setEnabled(true);
            else
                edit.setEnabled(false);
            ICompiledGrammar pkg = (ICompiledGrammar) sel[0]
                    .getData(PACKAGE);
            if (pkg != null) {
                if (pkg.hasPKGWords()) {
                    lexicon.setEnabled(true);
                } else {
                    lexicon.setEnabled(false);
                }
            } else {
                lexicon.setEnabled(false);
            }
            showdetails.setEnabled(true);
            validatefile.setEnabled(true);
        }
    }

    //disabling the buttons on the basis of table items
    public static void buttonState(boolean state) {
        // Each button is null-checked because the fields stay null until setupTheView creates
        // them; addGrammar is left to GrammarURIlistener.
        if (testSpeechButton != null)
            testSpeechButton.setEnabled(state);
        if (enumButton != null)
            enumButton.setEnabled(state);
        if (clearGrammarFile != null)
            clearGrammarFile.setEnabled(state);
        if (deselectAll != null)
            deselectAll.setEnabled(state);
        if (testTextButton != null)
            testTextButton.setEnabled(state);
        if (selectAll != null)
            selectAll.setEnabled(state);
    }

    //  method to determine if a file is a grammar file
    public static boolean isGrammarFile(String fileExt) {
        // fileExt is the extension without its dot and must not be null; for example "GRXML" and
        // "gram" return true, "xml" returns false.
        if ((fileExt.equalsIgnoreCase("grxml"))
                || (fileExt.equalsIgnoreCase("gram"))
                || (fileExt.equalsIgnoreCase("gra")))
            return true;
        else
            return false;
    }

    // static method to populate the table
    public static void populateTheTable(String tableEntry, String fileLoc) {
        // Appends a row that has not been compiled: column 0 shows tableEntry, column 1 the
        // unknown-status text, and FILENAME holds fileLoc. No duplicate check is made. The first
        // row added to an empty table is selected and enables the buttons.
        item = new TableItem(grammarTable, SWT.NONE);
        item.setText(0, tableEntry);
        item.setText(1, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.unknownStatus"));
        item.setData(FILENAME, fileLoc);
        String[] draggedFiles = new String[1];
        draggedFiles[0] = fileLoc;
        if (grammarTable.getItemCount() == 1) {
            grammarTable.setSelection(0);
            buttonState(true);
		}
    }

    //  Method for validation of the file 
    public void sendGrammars(String[] selectedFiles) {
        // Compiles each given grammar without waiting. For each entry it creates a temporary .pkg
        // file and records its path under PACKAGENAME on the row whose FILENAME matches. It then
        // asks the recognizer to compile into that file; results arrive later through
        // compileCompleted.
        Log.log(this, "Entering sendGrammars()");
        if (recognizer == null) {
            Log.log(this, "sendGrammars() - recognizer is null");
            // Repeats the engine lookup that may have failed in the constructor; if it fails
            // again, an error is shown and nothing is compiled.
            try {

                recognizer = (EnginesPlugin.getSelectedEngine()
                        .getEngineImplementation()).getRecognizer();
                recognizer.addRecognitionListener(this);
            } catch (EngineNotFoundException e) {
                Log.log(this, "sendGrammars() - " + e);
                String procErr = MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.engError");
                showErrorMessage(procErr + e, null);
                e.printStackTrace();
                return;
            }
        }
        // Started once per call, before any of the compile requests in the loop.
        recognizer.startSession();
        File pkgFile = null;
        String pkgName;
        String toFind = null;
        for (int i = 0; i < selectedFiles.length; i++) {
            TableItem[] tableList = grammarTable.getItems();
            try {

                // For URIs the row key is the URI itself. For local paths it is the absolute path.
                // Example: "builtin:dtmf?type=main" gives a temp file "MRCP_<random>.pkg" and key
                // "builtin:dtmf?type=main". "C:\g\menu.grxml" gives "MRCP_menu.grxml<random>.pkg"
                // and key "C:\g\menu.grxml".
                if (selectedFiles[i].startsWith(BUILTIN)
                        || selectedFiles[i].startsWith("http:")
                        || selectedFiles[i].startsWith("file:")) {
                    pkgFile = File.createTempFile("MRCP_", ".pkg");
                    pkgName = pkgFile.getAbsolutePath();
                    toFind = selectedFiles[i];
                } else {
                    File f1 = new File(selectedFiles[i]);
                    pkgFile = File.createTempFile("MRCP_" + f1.getName(),
                            ".pkg");
                    pkgName = f1.getAbsolutePath();
                    toFind = pkgName;
                }

            } catch (IOException e) {
                e.printStackTrace();
                showErrorMessage(e.toString(), null);
                continue;
            }

            // Only the first row whose FILENAME equals the key gets PACKAGENAME; every row must
            // carry FILENAME for this comparison.
            for (int j = 0; j < tableList.length; j++) {
                if ((((String) tableList[j].getData(FILENAME)).equals(toFind))) {
                    tableList[j].setData(PACKAGENAME, pkgFile.getAbsolutePath());
                    break;
                }
            }
            // The package file is removed only when the JVM exits, not when its row is cleared or
            // recompiled.
            pkgFile.deleteOnExit();
			recognizer.compileGrammar(selectedFiles[i], pkgFile);
        }
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        grammarTable.setFocus();
    }

    //unused selection changed 
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }

    //method to handle event sent by the recognizer upon completion 

    public void compileCompleted(final ICompileResult result) {

        // The recognizer makes this call, so all table work is posted with asyncExec and runs
        // later on the UI thread of the default display.
        Log.log(this, "Compile completed");
        Display
                .getDefault()
                .asyncExec(
                        new Runnable() {
                            public void run() {
                                TableItem[] tableList = grammarTable
                                        .getItems();
                                IStatus stat = result.getStatus();
                                Log.log(this,
                                        "compileCompleted() - " + stat);
                                String grammarFile = null;
                                String sessionID = null;

                                String status = null;

                                // The grammar source is the key for finding rows, so it must equal
                                // the FILENAME that sendGrammars used for the same grammar.
                                ICompiledGrammar grammar = result.getGrammar();

                                sessionID = result.getSessionURI();

                                if (grammar != null) {
                                    grammarFile = grammar.getGrammarSource();
                                    Log
                                            .log(this,
                                                    "compileCompleted() - grammarFile="
                                                            + grammarFile);
                                    Log
                                            .log(this,
                                                    "compileCompleted() - sessionID="
                                                            + sessionID);
                                }
                                // Severity 0 is IStatus.OK. In this branch every row with a
                                // matching FILENAME is updated; the loop does not stop at the
                                // first match.
                                if (stat.getSeverity() == 0) {
                                    status = null;
                                    for (int i = 0; i < tableList.length; i++) {
                                        if (grammarFile
                                                .equals((String) tableList[i]
                                                        .getData(FILENAME))) {
                                            tableList[i].setData(PACKAGE,
                                                    grammar);
                                            tableList[i].setData(SESSIONID,
                                                    sessionID);
                                            // Only the code "000" leads to OK or warning. Any
                                            // other code, or no code at all, marks the row as
                                            // error even though the status severity was OK.
                                            String completionCause = getCompletionCause(result.getReplyHeaders());
                                            if (completionCause != null 
                                            		&& completionCause.equals("000")) {
                                                Log
                                                        .log(this,
                                                                "Grammar updating the status..");
                                                // A warning is chosen when the grammar reports
                                                // package words or non-blank compiler messages. Both
                                                // warning and OK rows are checked, so they take part
                                                // in the next test without further clicks.
                                                if (grammar
                                                        .hasPKGWords()
                                                        || (grammar
                                                                .getCompilerMessages() != null && grammar
                                                                .getCompilerMessages()
                                                                .trim().length() > 0)) {
                                                    tableList[i]
                                                            .setText(
                                                                    1,
                                                                    MRCPTestToolPlugin
                                                                            .getResourceString("MRCPGrammarTesttool.warning"));
                                                    tableList[i]
                                                            .setData(
                                                                    STATUS,
                                                                    MRCPTestToolPlugin
                                                                            .getResourceString("MRCPGrammarTesttool.warning"));
                                                    tableList[i]
                                                                    .setChecked(true);
                                                    Log
                                                    .log(
                                                            this,
                                                            MRCPTestToolPlugin
                                                                    .getResourceString("MRCPGrammarTesttool.warning"));
                                                } else {
                                                    tableList[i]
                                                            .setText(
                                                                    1,
                                                                    MRCPTestToolPlugin
                                                                            .getResourceString("MRCPGrammarTesttool.ok"));
                                                    tableList[i]
                                                            .setChecked(true);
                                                    tableList[i]
                                                            .setData(
                                                                    STATUS,
                                                                    MRCPTestToolPlugin
                                                                            .getResourceString("MRCPGrammarTesttool.ok"));
                                                    Log
                                                    .log(
                                                            this,
                                                            MRCPTestToolPlugin
                                                                    .getResourceString("MRCPGrammarTesttool.ok"));
                                                }
                                            } else if (completionCause != null) {
	                                             // Error rows still keep the PACKAGE and SESSIONID
	                                             // set above, but they stay unchecked, and filesOK
	                                             // rejects them by their STATUS text; STATUSMSG keeps
	                                             // the status message for later display.
	                                             tableList[i]
	                                                     .setText(
	                                                             1,
	                                                             MRCPTestToolPlugin
	                                                                     .getResourceString("MRCPGrammarTesttool.error"));
	                                                     tableList[i]
	                                                             .setData(
	                                                                     STATUS,
	                                                                     MRCPTestToolPlugin
	                                                                             .getResourceString("MRCPGrammarTesttool.error"));
	                                                 tableList[i].setData(
	                                                         STATUSMSG, stat
	                                                                 .getMessage());
	                                                 Log
	                                                         .log(
	                                                                 this,
	                                                                 "Status = "
	                                                                         + MRCPTestToolPlugin
	                                                                                 .getResourceString("MRCPGrammarTesttool.error"));
	                                                
                                            } else {
                                               tableList[i]
                                                     .setText(
                                                             1,
                                                             MRCPTestToolPlugin
                                                                     .getResourceString("MRCPGrammarTesttool.error"));
                                             tableList[i]
                                                     .setData(
                                                             STATUS,
                                                             MRCPTestToolPlugin
                                                                     .getResourceString("MRCPGrammarTesttool.error"));
                                             tableList[i]
                                                     .setData(STATUSMSG, stat
                                                             .getMessage());
                                            }
                                        }
                                    }
                                } else {
                                    // A failed compile that still names its grammar marks the
                                    // first matching row as error and stores whatever grammar and
                                    // session id came back. Without a grammar there is no row to
                                    // match, so the message goes to an error dialog instead.
                                    if (grammarFile != null) {
                                        for (int i = 0; i < tableList.length; i++) {
                                            if (grammarFile
                                                    .equals((String) tableList[i]
                                                            .getData(FILENAME))) {
                                                tableList[i]
                                                        .setText(
                                                                1,
                                                                MRCPTestToolPlugin
                                                                        .getResourceString("MRCPGrammarTesttool.error"));
                                                tableList[i]
                                                        .setData(
                                                                STATUS,
                                                                MRCPTestToolPlugin
                                                                        .getResourceString("MRCPGrammarTesttool.error"));
                                                tableList[i].setData(
                                                        STATUSMSG, stat
                                                                .getMessage());
                                                tableList[i].setData(
                                                        PACKAGE, grammar);
                                                tableList[i].setData(
                                                        SESSIONID, sessionID);
                                                break;
                                            }
                                        }
                                    } else {
                                        showErrorMessage(stat.getMessage(),
                                                null);
                                    }
                                }
                                // Repacked after every result so the status column fits its new
                                // text.
                                columnFromGrammar.pack();
                                columnName.pack();

                            }

                        });
    }

    //method to handle recognition result sent by the Recognizer
    public void recognitionCompleted(IRecognitionResult result) {
        // Results go only to the speech dialog most recently opened by buttonPressed; if none has
        // been opened, the result is dropped.
        if (testWithSpeech != null)
            testWithSpeech.testCompleted(result);
    }

    //Static method to  show error messages to the user
    public static void showErrorMessage(String message, Shell shell) {
        // Static, so it also works before any widget exists, as in the constructor; a null shell
        // gives a dialog with no parent. The icon is loaded relative to TestWithTextDialog's class
        // and disposed once the blocking dialog returns.
        String titleBar = MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.title");
        MessageDialog errorDialog = null;
        // Get the image for the dialog box
        Image image = null;
        ImageDescriptor descriptor = ImageDescriptor.createFromFile(
                TestWithTextDialog.class,
				"images/gttMRCP.gif");
        image = descriptor.createImage();

        errorDialog = new MessageDialog(shell, titleBar, image, message,
                MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL },
                0);
        errorDialog.open();
        image.dispose();
        return;

    }

    //method to handle unknown words sent with the recognition result
    protected String[] unknownWords(String s) {
        // Splits "name=value;name=value" text into distinct names, in order of first appearance,
        // and skips names containing "~". Example: "hello=1;world=2;hello=3;a~b=4" gives {hello,
        // world}. A null string gives an empty array.
        String names[] = null;
        int i = 0;
        ArrayList nameL = new ArrayList();       // List of names
        try {
            if (s != null) {
                StringTokenizer t = new StringTokenizer(s, ";");
                int index = t.countTokens();
                for (int ii = 0; ii < index; ii++) {
                    String name = t.nextToken();
                    StringTokenizer t1 = new StringTokenizer(name,"=");
                    name = t1.nextToken();
                    try {
                        if (!nameL.contains(name) 
                        		&& (name.indexOf("~") == -1) ) {
                            i = 1;
                            nameL.add(name);
                            Log.log(this, "ukw = " + name);
                        }
                    } catch (Exception f1) {
                        f1.printStackTrace();
                    }
                }
            }
            names = new String[ nameL.size()];
            nameL.toArray(names);
            return ((names != null) ? names : null);
        } catch (Exception g1) {
            g1.printStackTrace();
            return null;
        }
    }

    //method to get the complete cause
    private String getCompletionCause(String[] list) {

        // Takes the four characters that follow the 17-character prefix length in each header and
        // trims them. Example: "completion-cause: 000 success" gives substring(17, 21) = " 000",
        // and so "000". Each header must be at least 21 characters long. The last header's value
        // is returned, and an empty array returns null.
        String completionCause = "completion-cause:";
        int completionCauseLen = completionCause.length();
        String retValue = null;
        for (int index = 0; index < list.length; index++) {
            String code = list[index].substring(completionCauseLen,
                    (completionCauseLen + 4)).trim();
            if (code != null)
                retValue = code;
        }
        return retValue;
    }

    //	handling all button clicks
    protected void buttonPressed(int buttonId) {
        // Handles every button and context action. It first collects the checked rows, used by
        // test, enumerate and clear, and the selected rows, used by details, validate, edit and
        // lexicon. Then it switches on the id and finally refreshes action enablement. shell stays
        // null, so every dialog opened here has no parent.
        Shell shell = null;
        TableItem[] tableList = grammarTable.getItems();
        int items = grammarTable.getItemCount();
        TableItem[] checkItems = null;
        int itemCount = 0;
        for (int i = 0; i < items; i++)
            if (tableList[i].getChecked())
                itemCount++;
        checkItems = new TableItem[itemCount];
        int pos = 0;
        for (int i = 0; i < items; i++)
            if (tableList[i].getChecked())
                checkItems[pos++] = tableList[i];

        TableItem[] selectedItems = grammarTable.getSelection();
        if (viewDisposed) {
            return;
        }
        // Test, enumerate and clear need at least one checked row; clear reports a different
        // message from the three test commands.
        if (checkItems.length == 0
                && (buttonId == ID_ENUMERATE || buttonId == ID_TESTWITHTEXT
                        || buttonId == ID_TESTWITHSPEECH || buttonId == ID_CLEARGRAMMARFILE)) {
            if (buttonId == ID_CLEARGRAMMARFILE) {
                showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.noGrammarSelected"),
                        shell);
            } else {
                showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.noRuleSelected"),
                        shell);
            }
        } else {
            switch (buttonId) {
            // Test with speech button
                case ID_TESTWITHSPEECH:
                    // call only when all files are compiled ok..
                    if (filesOK(checkItems)) {
                        // The dialog is kept in testWithSpeech so that recognitionCompleted can
                        // forward recognition results to it.
                        testWithSpeech = new TestWithSpeechDialog(shell, checkItems, recognizer);
                        testWithSpeech.open();
                    } else {
                        showErrorMessage(MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.invalidGrammar"),
                                        shell);
                    }
                    break;
                // ENUMERATE button
                case ID_ENUMERATE:
                    // call only when all files are compiled ok..
                    if (filesOK(checkItems)) {
                        EnumerateDialog enumerate = new EnumerateDialog(shell,
                                checkItems);
                        enumerate.open();
                    } else {
                        showErrorMessage(MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.invalidGrammar"),
                                        shell);
                    }
                    break;
                // test with Text button
                case ID_TESTWITHTEXT:
                    // call only when all files are compiled ok..
                    if (filesOK(checkItems)) {
                        TestWithTextDialog tText = new TestWithTextDialog(shell,
                                checkItems);
                        tText.open();
                    } else {
                        showErrorMessage(MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.invalidGrammar"),
                                        shell);
                    }
                    break;

                // clear grammar Button just remove the checked grammar files
                case ID_CLEARGRAMMARFILE:
                    // Removes all checked rows in one call. Their indices are counted and then
                    // collected in ascending order. Once the table is empty, the buttons are
                    // disabled.
                    int count = 0;
                    TableItem[] selectedRuleItems = grammarTable.getItems();
                    if (selectedRuleItems.length != 0) {
                        for (int i = 0; i < selectedRuleItems.length; i++)
                            if (selectedRuleItems[i].getChecked())
                                count++;

                        int[] indexRules = new int[count];
                        int k = 0;
                        for (int i = 0; i < selectedRuleItems.length; i++) {
                            if (selectedRuleItems[i].getChecked())
                                indexRules[k++] = i;
                        }

                        grammarTable.remove(indexRules);
                    }
                    if (grammarTable.getItemCount() == 0)
                        buttonState(false);
					
                    break;


                //show  PKG words
                case ID_SHOWDETAILS:

                    if (selectedItems.length == 1) {
                        ShowDetails theDetails = new ShowDetails(shell, selectedItems[0]);
                        theDetails.open();
                    }
                    break;
                case ID_VALIDATE:
                    // Resets the row to its uncompiled state before recompiling it: unchecked,
                    // unknown status, and no package, status or message. Until compileCompleted
                    // fills it again, filesOK rejects it.
                    if (selectedItems.length == 1) {
                        String[] selectedURL = new String[1];
                        selectedURL[0] = (String) selectedItems[0].getData(FILENAME);
                        selectedItems[0].setText(
                                        1,
                                        MRCPTestToolPlugin
                                                .getResourceString("MRCPGrammarTesttool.unknownStatus"));
                        selectedItems[0].setChecked(false);
                        selectedItems[0].setData(PACKAGE, null);
                        selectedItems[0].setData(STATUS, null);
                        selectedItems[0].setData(STATUSMSG, null);
                        sendGrammars(selectedURL);
                    } else {
                        showErrorMessage(MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.moreThanOneRuleSelected"),
                                        shell);
                    }
                    break;
                case ID_ADDGRAMMAR:
                    // Acts only on text starting with builtin:, http: or file: (case-sensitive,
                    // after trimming). If a row already has the same text, ignoring case, that row
                    // is reset and reused instead of adding another. Either way the row's text and
                    // FILENAME become the trimmed URI and the grammar is recompiled.
                    boolean gramExists = false;
                    String[] gramURL = new String[1];
                    if (grammarURIText.getText().trim().startsWith(BUILTIN) ||
                            grammarURIText.getText().trim().startsWith("http:") ||
                            grammarURIText.getText().trim().startsWith("file:")) {
                        TableItem[] tableItems = grammarTable.getItems();
                        gramURL[0] = grammarURIText.getText().trim();
                        for (int j = 0; j < tableItems.length; j++) {

                            if (gramURL[0].trim().equalsIgnoreCase(
                                            tableItems[j].getText())) {
                                gramExists = true;
                                // pos, left over from collecting checked rows, is reused here as
                                // the index of the matching row.
                                pos = j;
                                break;
                            }
                        }
                        if (!gramExists) {
                            item = new TableItem(grammarTable, SWT.NONE);
                        } else {
                        	item = tableItems[pos];
                        	item.setChecked(false);
                        	item.setData(PACKAGE, null);
                        	item.setData(STATUS, null);
                        	item.setData(STATUSMSG, null);
                        }
                        item.setText(0, grammarURIText.getText().trim());

                        item.setData(FILENAME, grammarURIText.getText().trim());
                        item.setText(1, MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.unknownStatus"));
                        sendGrammars(gramURL);
                        buttonState(true);
                    }
                    break;
                case ID_SELECTALL:
                    // Select all and deselect all change only check boxes, not row selection.
                    checkViewer.setAllChecked(true);
                    break;
                case ID_DESELECTALL:
                    checkViewer.setAllChecked(false);
                    break;
                // EditBuiltinGrammar may change the row's text. Only when the trimmed text differs
                // from the saved text is the row reset, its FILENAME updated and the grammar
                // recompiled. With zero or several rows selected nothing happens.
                case ID_EDIT:
                    String[] editURL = new String[1];
                    if (selectedItems.length == 1) {
                        if (selectedItems[0].getText().startsWith(BUILTIN)
                                || selectedItems[0].getText().startsWith("file:")) {
                            String savedName = selectedItems[0].getText();
                            new EditBuiltinGrammar(shell, selectedItems[0])
                                    .open();
                            if (!savedName.equals(selectedItems[0].getText().trim())) {
                                selectedItems[0].setChecked(false);
                                selectedItems[0].setData(PACKAGE, null);
                                selectedItems[0].setData(STATUS, null);
                                selectedItems[0].setData(STATUSMSG, null);
                                selectedItems[0].setText(
                                                1,
                                                MRCPTestToolPlugin
                                                        .getResourceString("MRCPGrammarTesttool.unknownStatus"));
                                editURL[0] = selectedItems[0].getText()
                                        .trim();

                                selectedItems[0].setData(FILENAME, selectedItems[0]
                                        .getText().trim());

                                sendGrammars(editURL);
                            }
                        } else {
                            showErrorMessage(MRCPTestToolPlugin
                                            .getResourceString("MRCPGrammarTesttool.invalidGrammar"),
                                            shell);
                        }
                    }
                    break;

                case ID_LEXICON:
                    TableItem[] lexiSelection = grammarTable.getSelection();
                    if (lexiSelection.length == 1) {
                        // The selected row must hold a compiled grammar in PACKAGE;
                        // updateActionEnablement enables this action only when that grammar has
                        // package words.
                        createLexiconFile(shell, ((ICompiledGrammar) lexiSelection[0].getData(PACKAGE)).getPKGWords());
                    }
                    break;
            }	

            // Runs after each handled id, since rows may have been removed, reset or recompiled.
            updateActionEnablement(grammarTable);
        }
    }


    //Method to check table for the trash files and the status of the grammar files
    protected boolean filesOK(TableItem[] checkItems) {
        // A row passes only when its STATUS is non-null and not the error text, and PACKAGE holds
        // a compiled grammar; warnings pass. One failing row fails the whole set. An empty array
        // returns true, but buttonPressed rejects empty checked sets before calling this.
        boolean compilesOK = true;
        ICompiledGrammar grammar = null;
        String status = null;

        for (int i = 0; i < checkItems.length; i++) {
            status = (String) checkItems[i].getData(STATUS);
            if (status == null
					|| status
							.equalsIgnoreCase(MRCPTestToolPlugin
									.getResourceString("MRCPGrammarTesttool.error"))) {
                compilesOK = false;
                break;
            }

            grammar = (ICompiledGrammar) checkItems[i]
                                                    .getData(PACKAGE);
            if (grammar == null) {
                compilesOK = false;
                break;
            }

        }
        return compilesOK;

    }

    /**
     * Asks for a save location filtered to *.lxml and writes the lexicon there; an existing file
     * is replaced only after the user confirms. A temporary Shell is created when none is given
     * and disposed at the end.
     */
    private void createLexiconFile(Shell shell, HashMap pkgWords) {
        boolean continueMe = true;
        Log.log(this, "creating Lexicon File ");

        Shell ownShell = null;
        if (shell == null) {
            shell = ownShell = new Shell();
        }
        while (continueMe) {
   
            FileDialog dialog = new FileDialog(shell, SWT.SAVE);
            String[] filterNames = { "*.lxml"};
            dialog.setFilterExtensions(filterNames);
            
            dialog.open();
            String fileName = dialog.getFileName();
            if (fileName != null && fileName != "") {
                // The directory and file name are joined with the platform's path separator.
                String fullfileName = dialog.getFilterPath() + File.separator + fileName;
                File saveFile = new File(fullfileName);
                if (saveFile.exists()) {
                    if (MessageDialog
                            .openQuestion(
                                    null,
                                    null,
                                    MRCPTestToolPlugin
                                            .getResourceString("MRCPGrammarTesttool.overwriteFile"))) {
                        writeLexiconFile(fullfileName, pkgWords);
                        continueMe = false;
                    }
                } else {
                    writeLexiconFile(fullfileName, pkgWords);
                    continueMe = false;
                }
            }
            // the dialog is shown only once
            continueMe = false;
        }
        if (ownShell != null)
            ownShell.dispose();
            
    }

    /**
     * Flattens the word map into one Lexicon entry per pronunciation. A first pass sizes the array
     * and a second fills it. Example: {"hi" -> [p1, p2], "yo" -> [p3]} gives three entries. Every
     * map value must be a String[].
     */
    private void writeLexiconFile(String filename, HashMap pkgWords) {
        Log.log(this, "writing Lexicon File: " +filename);
        Lexicon[] pronunciation = null;
        int totalPron = 0;
        String key = null;
        for (Iterator iter = pkgWords.keySet().iterator(); iter.hasNext();) {
            key = (String) iter.next();
            String[] pkg = (String[])pkgWords.get(key);
            totalPron += pkg.length;
        }
        pronunciation = new Lexicon[totalPron];
        LexiconWriter lexW = LexiconWriter.getWriter(new LexiconManager(), "ASR");
        int pos =0;
        // Both passes walk the same unchanged map, so the number of entries filled equals the size
        // computed above.
        for (Iterator iter = pkgWords.keySet().iterator(); iter.hasNext();) {
            key = (String) iter.next();
            String[] pkg = (String[])pkgWords.get(key);
            for (int i=0; i < pkg.length; i++) {
                pronunciation[pos++] = new Lexicon(key, pkg[i], 16);
            }
        }
        IWorkbench workbench = null;
        Shell theShell = null;
        try {
            workbench = PlatformUI.getWorkbench();
        } catch (Exception ex) {
        };
        // The progress dialog's parent is the active window's shell. Without an active window it
        // is the display's active shell, or a new Shell when no display is found.
        if (workbench != null) {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            if (window != null){
                theShell = window.getShell();
            } else {
                Display display = Display.getCurrent();
                if (display == null)
                    display = Display.getDefault();
                if (display == null){ 
                   theShell = new Shell();
                } else {
                   theShell = display.getActiveShell();
                }
            }
        }        
        // With a workbench, the write runs in a forked thread under a progress dialog that cannot
        // be cancelled. Without one, it runs directly on the calling thread with no monitor.
        if (workbench != null) {
            class DoWriteToFile implements IRunnableWithProgress {
                private LexiconWriter lexW;
                private String fileSpec;
                private Lexicon[] lexicons;
                private Shell shell;
                public DoWriteToFile(LexiconWriter lexW, 
                        String fileSpec,
                        Lexicon[] lexicons) {
                    this.lexW = lexW;
                    this.fileSpec = fileSpec;
                    this.lexicons = lexicons;
                }
                public void run(IProgressMonitor monitor) {
                    doWriteLexiconFile(lexW, fileSpec, lexicons, monitor);
                }
            };
            DoWriteToFile op = new DoWriteToFile(lexW, filename, pronunciation);
            try{
                new ProgressMonitorDialog(theShell).run(true, false, op);
            } catch(InvocationTargetException ex) {
                ex.printStackTrace();
                // A failed write arrives here wrapped in InvocationTargetException, and the
                // message of the IllegalStateException from doWriteLexiconFile is shown.
                showErrorMessage(ex.getTargetException().getMessage(), theShell);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        } else {
            // On this path a nonzero writer result reaches the caller as an IllegalStateException.
            doWriteLexiconFile(lexW, filename, pronunciation, null);
         }
    }

    /**
     * Writes all entries in one call. A nonzero return code becomes an IllegalStateException
     * carrying the writer's message, thrown after the monitor is closed. A monitor that is already
     * cancelled skips the write.
     */
    private void doWriteLexiconFile(LexiconWriter lexW, 
                                    String fileSpec,
                                    Lexicon[] lexicons,
                                    IProgressMonitor monitor) {
        if (monitor != null) {
            if (monitor.isCanceled()) 
                return;
            monitor.beginTask(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.creatingLexicon"), IProgressMonitor.UNKNOWN);
        }
        int rc = lexW.writePronunciationToFile(lexW.getLocale(), fileSpec, lexicons, 1);
        if (monitor != null)
            monitor.done();
        if (rc != 0)
            throw new IllegalStateException(lexW.getErrorMessage(rc));
    }

    /**
     * Closes the recognizer through the currently selected engine's IEngineReco and drops the
     * reference. It then frees the shared built-in image and clears toolStarted before the
     * superclass disposes the view.
     */
    public void dispose() {
        Log.log(this, "disposing view");
        if (recognizer != null) {
            ((IEngineReco) EnginesPlugin.getSelectedEngine()
                    .getEngineImplementation()).recoClose();
            recognizer = null;
        }
        if (builtinImage != null) {
            builtinImage.dispose();
            builtinImage = null;
        }
        LaunchMRCPGrammarTestTool.toolStarted = false;
        super.dispose();
    }


    /**
     * Appends a row with the unknown status and no compile data; it does not compile the grammar
     * or check for duplicates.
     */
    private TableItem addItemToTable(String fileName) {
        item = new TableItem(grammarTable, SWT.NONE);
        item.setText(0, fileName);
        item.setText(1, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.unknownStatus"));
        // The literal key equals FILENAME, which sendGrammars and compileCompleted use to find
        // this row again.
        item.setData("filename", fileName);
        
        return item;
    }

    /**
     * Loaded on first use and then reused by all five menu items on every showing of the menu, so
     * opening it again creates no new images.
     */
    private Image getBuiltinImage() {
        if (builtinImage == null)
            builtinImage = ImageDescriptor.createFromFile(MRCPGrammarToolView.class,
                    "images/gttMRCP.gif").createImage();
        return builtinImage;
    }

    /**
     * Unchecks every row and leaves row selection unchanged. Built-in menu items call it first, so
     * once their grammar compiles it is normally the only checked row.
     */
    private void clearTableSelection() {
        TableItem[] items = grammarTable.getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].setChecked(false);
        }
    }
}
