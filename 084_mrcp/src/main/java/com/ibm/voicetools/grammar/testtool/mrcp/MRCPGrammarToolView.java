/*
 * Lists grammars as rows of a checkable table in a workbench view, has the selected recognition
 * engine compile them, and opens test, enumerate, detail, edit and lexicon dialogs on those rows.
 * Rows come from grammar files selected in the workbench or from typed URIs, and every button and
 * menu action reaches buttonPressed as an integer id. sendGrammars creates the recognizer on first
 * use and requests a compile per grammar. The engine then calls compileCompleted, which stores the
 * result on the row whose FILENAME data equals the grammar source. Per-row state lives in
 * TableItem data, and the widgets are static fields that setupTheView must create first.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineReco;
import com.ibm.voicetools.engines.registry.EngineDescriptor;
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
import org.eclipse.ui.part.ViewPart;

/**
 * Registered by sendGrammars as the recognizer's listener, so the engine calls compileCompleted
 * after each compile request and recognitionCompleted after speech recognition; selectionChanged
 * from the workbench interface does nothing.
 */
public class MRCPGrammarToolView extends ViewPart implements
        ISelectionListener, IRecognitionListener {

    /**
     * Created on the first sendGrammars call from the selected engine and reused for every later
     * compile; dispose closes the engine and drops it. A row only holds a compiled grammar after
     * this exists, so the speech dialog gets a non-null recognizer whenever filesOK accepts the
     * checked rows.
     */
    private IRecognizer recognizer = null;

    /**
     * Static and public, so the static helpers populateTheTable and buttonState can reach it; it
     * is assigned in setupTheView. Column 0 holds the grammar name or URI, column 1 the localized
     * status text.
     */
    public static Table grammarTable = null;
    private static TableColumn columnName = null;

    private static TableColumn columnFromGrammar = null;
    /**
     * Most recent row created by populateTheTable or by the Add case of buttonPressed.
     */
    private static TableItem item = null;

    /**
     * Static widget references set in setupTheView; buttonState checks each for null, so it can
     * run before the controls exist without failing.
     */
    private static Text grammarURIText = null;
    private static Button testSpeechButton = null;
    private static Button testTextButton = null;
    private static Button enumButton = null;
    private static Button selectAll = null;
    private static Button deselectAll = null;
    private static Button clearGrammarFile = null;

    /**
     * Only the URI text listener enables it, and buttonState leaves it alone; Return in the URI
     * box presses it only while it is enabled.
     */
    private static Button addGrammar = null;

    /**
     * Stored as Integer data on each push button and passed to buttonPressed, whose switch tells
     * the actions apart, so every id must stay distinct. The ids without private are the ones used
     * by the context menu actions and are visible to other classes of the package.
     */
    private final static int ID_TESTWITHSPEECH = 42;
    private final static int ID_ENUMERATE = 43;
    private final static int ID_TESTWITHTEXT = 44;
    private final static int ID_CLEARGRAMMARFILE = 45;
    final static int ID_SHOWDETAILS = 47;

    final static int ID_VALIDATE = 48;

    private final static int ID_ADDGRAMMAR = 49;
    private final static int ID_SELECTALL = 50;
    final static int ID_EDIT = 51;
    private final static int ID_DESELECTALL = 60;
    final static int ID_LEXICON = 61;

    /**
     * MAINVIEW, built from these two, is the help context id bound to the view's parent composite
     * at the end of createPartControl.
     */
    private final static String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.mrcp.doc"; //$NON-NLS-1$
    private final static String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$

    private final static String MAINVIEW = PREFIX + "mrcp_tool_main"; //$NON-NLS-1$

    /**
     * URIs with this prefix pass the URI listener even though java.net.URL rejects them, are
     * accepted by Add, and allow the Edit action.
     */
    private static final String BUILTIN = "builtin:"; //$NON-NLS-1$

    /**
     * Keys for per-row TableItem data. FILENAME holds the OS path or URI that compile results are
     * matched against, STATUS the localized ok, warning or error text, PACKAGE the
     * ICompiledGrammar, PACKAGENAME the temporary package file path, STATUSMSG the message of a
     * failed compile and SESSIONID the session URI of the compile.
     */
    static final String FILENAME = "filename";
    static final String STATUS = "status";
    static final String PACKAGE = "package";
    static final String PACKAGENAME = "pkgName";
    static final String STATUSMSG = "StatusMessage";
    static final String SESSIONID = "sessionID";

    /**
     * Guard read by the button and URI listeners and by buttonPressed, which return without acting
     * while it is true.
     */
    private boolean viewDisposed = false;
    /**
     * Most recently opened speech test dialog; recognitionCompleted forwards engine results to it.
     */
    private TestWithSpeechDialog testWithSpeech = null;

    /**
     * Plain viewer over grammarTable, used for selection events, the context menu and the menu's
     * registration with the site.
     */
    private TableViewer viewer;
    private CheckboxTableViewer checkViewer;
    /**
     * Context menu actions, each calling buttonPressed with its id; updateActionEnablement sets
     * their enablement from the current selection.
     */
    private Action showdetails;
    private Action validatefile;
    private Action edit;
    private Action lexiconAction;
    /**
     * Named group added last to the context menu each time it is filled.
     */
    private GroupMarker builtin;

    /**
     * A listener utility which services the action button events.
     */
    private SelectionAdapter buttonListener = new SelectionAdapter() {
        // Reads back the Integer that createPushButton stored as the widget's data, so only
        // buttons made by createPushButton may use this listener; any other data would fail the
        // cast.
        public void widgetSelected(SelectionEvent e) {
            if (viewDisposed)
                return;
            int id = ((Integer) e.widget.getData()).intValue();
            buttonPressed(id);
            return;
        }
    };

    /**
     * A listener utility which listens for the key being pressed in the Grammar
     * URI text box.
     */
    private ModifyListener GrammarURIlistener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            TableItem[] tableItems = (TableItem[]) null;
            boolean enableAddGrammarButton = true;

            if (viewDisposed)
                return;
            tableItems = grammarTable.getItems();
            String addURL = grammarURIText.getText();
            if (addURL.length() > 0 && addURL != null) {
                try {
                    /* verify if the URL is valid */
                    URL testURL = new URL(addURL);

                    /* if the URL is valid, check to see if it's in the list */
                    for (int i = 0; i < tableItems.length; i++) {
                        if (tableItems[i].getText().trim().compareToIgnoreCase(
                                addURL) == 0) {
                            enableAddGrammarButton = false;
                            break;
                        }
                    }
                    addGrammar.setEnabled(enableAddGrammarButton);
                    return;
                } catch (Exception ex) {
                    // The duplicate check above is skipped on this path, so a builtin: URI already
                    // in the table still enables Add; the Add case then reuses that row instead of
                    // adding another.
                    if (!grammarURIText.getText().trim()
                            .toLowerCase().startsWith(BUILTIN)) {
                        addGrammar.setEnabled(false);
                    } else {
                        addGrammar.setEnabled(true);
                    }
                }
            } else {
                addGrammar.setEnabled(false);
            }
            return;
        }
    };
    private ICheckStateListener checkStateListener = new ICheckStateListener() {
        // Runs after a check box changes and inverts the checked state of every row in the table
        // selection, taking the rows from grammarTable.getSelection rather than from the event.
        public void checkStateChanged(CheckStateChangedEvent event) {
            TableItem[] selected = (TableItem[]) null;

            selected = grammarTable.getSelection();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i].getChecked())
                    selected[i].setChecked(false);
                else
                    selected[i].setChecked(true);
            }
        }
    };

    /**
     * This is a method which creates the controls.
     * 
     * @param parent
     *            The parent composite.
     */
    public void createPartControl(Composite parent) {

        /* creat the panel display. */
        setupTheView(parent);

        // Both viewers wrap the same table. The plain one drives selection and the context menu,
        // the checkbox one reports check changes. The table must exist before either, and
        // createActions needs viewer.
        viewer = new TableViewer(grammarTable);
        checkViewer = new CheckboxTableViewer(grammarTable);
        checkViewer.addCheckStateListener(checkStateListener);

        /* create Action */
        createActions();

        /* creat contextual menu */
        createContextMenu();

        /* start-up button state */
        if (grammarTable != null && grammarTable.getItemCount() < 1) {
            // The table built by setupTheView starts empty, so on first creation the six action
            // buttons start disabled; populateTheTable enables them when it adds the first row.
            buttonState(false);
        } else {
            buttonState(true);
        }

        // Must follow createActions because it sets enablement on the actions; with nothing
        // selected all four are disabled.
        updateActionEnablement(grammarTable);

        /* populate the table */
        if (!LaunchMRCPGrammarTestTool.toolStarted) {
            if (LaunchMRCPGrammarTestTool.fromLGT) {
                // Only a structured page selection is read, and of its elements only IFile objects
                // with a grammar extension are considered.
                if (getSite().getPage().getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection selection = (IStructuredSelection) getSite()
                            .getPage().getSelection();

                    ArrayList tempSelectionList = null;
                    if (!selection.isEmpty()) {
                        tempSelectionList = new ArrayList();
                        Iterator it = selection.iterator();

                        while (it.hasNext()) {
                            Object o = it.next();
                            if (o instanceof IFile) {
                                tempSelectionList.add((IFile) o);
                            }
                        }
                    }

                    if (tempSelectionList != null) {
                        IFile iG[] = new IFile[tempSelectionList.size()];
                        tempSelectionList.toArray(iG);
                        for (int i = 0; i < iG.length; i++) {
                            // isGrammarFile rejects a null extension.
                            if (isGrammarFile(iG[i].getFileExtension())) {

                                IPath pathLocation = iG[i].getLocation();
                                String tempgrammarSelected = MRCPTestToolPlugin
                                        .getWorkspace().getRoot().getFileForLocation(
                                                pathLocation).toString();
                                String tempSelect = iG[i].getLocation()
                                        .toOSString();
                                String grammarSelected = tempgrammarSelected
                                        .substring(2, tempgrammarSelected.length());
                            }
                        }
                    }
                }
            }
        } else {
            // When toolStarted is already true, each selected IFile with a grammar extension
            // becomes a table row.
            if (getSite().getPage().getSelection() instanceof IStructuredSelection) {
                IStructuredSelection selection = (IStructuredSelection) getSite()
                        .getPage().getSelection();

                ArrayList tempSelectionList = null;
                if (!selection.isEmpty()) {
                    tempSelectionList = new ArrayList();
                    Iterator it = selection.iterator();

                    while (it.hasNext()) {
                        Object o = it.next();
                        if (o instanceof IFile) {
                            tempSelectionList.add((IFile) o);
                        }
                    }
                }

                // Nothing is added when the selection is empty or holds no IFile.
                if (tempSelectionList != null && !tempSelectionList.isEmpty()) {
                    IFile iG[] = new IFile[tempSelectionList.size()];
                    tempSelectionList.toArray(iG);
                    for (int i = 0; i < iG.length; i++) {
                        if (isGrammarFile(iG[i].getFileExtension())) {

                            // Column 0 text is the workspace file's string form with its first two
                            // characters dropped by substring(2), while FILENAME receives the
                            // file's absolute OS path from toOSString.
                            IPath pathLocation = iG[i].getLocation();
                            String tempgrammarSelected = MRCPTestToolPlugin
                                    .getWorkspace().getRoot().getFileForLocation(
                                            pathLocation).toString();
                            String tempSelect = iG[i].getLocation()
                                    .toOSString();
                            String grammarSelected = tempgrammarSelected
                                    .substring(2, tempgrammarSelected.length());

                            // Each file is added as a separate row with unknown status and is not
                            // compiled here, so filesOK rejects it until it is validated.
                            populateTheTable(grammarSelected, tempSelect);
                        }
                    }
                }
            }
        }
        // Set after population so later creations follow the other branch; dispose sets it back to
        // false.
        LaunchMRCPGrammarTestTool.toolStarted = true;

        /*HELP FUNCTION BINDING */
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, MAINVIEW); //$NON-NLS-1$

    }

    /**
     * This is a method which set up the main panel view.
     * 
     * @param parentComp
     *            The parent composite.
     */
    private void setupTheView(Composite parentComp) {

        // A scrolled composite holds a two-column main composite. Its top part spans both columns,
        // with the table on the left and a column of buttons on the right, and its bottom part
        // holds the URI label, text box and Add button.
        ScrolledComposite scrollPane = new ScrolledComposite(parentComp,
                SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);
        scrollPane.setLayoutData(gd);

        /* Main Composite that holds everything */
        Composite mainComposite = createComposite(scrollPane, 5, 2);
        // createComposite already set a GridLayout and GridData; both are replaced here, and the
        // new GridData makes the main composite fill and grab space in both directions.
        GridLayout mainLayout = new GridLayout();
        mainLayout.horizontalSpacing = 5;
        mainLayout.numColumns = 2;

        mainComposite.setLayout(mainLayout);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        mainComposite.setLayoutData(data);

        // The main composite becomes the scrolled content; its minimum size is set at the end of
        // this method, once all children exist.
        scrollPane.setContent(mainComposite);

        /* Top Composite for the TOP part of the dialog */
        Composite topPartComp = createComposite(mainComposite, 5, 2);
        GridLayout topLayout = new GridLayout();
        topLayout.horizontalSpacing = 5;
        topLayout.numColumns = 2;

        topPartComp.setLayout(topLayout);

        GridData gd_topPart = new GridData();
        gd_topPart.horizontalAlignment = GridData.FILL;
        gd_topPart.grabExcessHorizontalSpace = true;
        gd_topPart.verticalAlignment = GridData.BEGINNING;
        gd_topPart.grabExcessVerticalSpace = false;
        gd_topPart.horizontalSpan = 2;
        topPartComp.setLayoutData(gd_topPart);

        /* The Grammar Table part of the dialog */
        Composite tableComp = createComposite(topPartComp, 5, 1);

        GridLayout tableLayout = new GridLayout();
        tableLayout.horizontalSpacing = 5;
        tableLayout.numColumns = 1;

        tableComp.setLayout(tableLayout);

        GridData tableComp_layoutData = new GridData();
        tableComp_layoutData.horizontalAlignment = GridData.FILL;
        tableComp_layoutData.grabExcessHorizontalSpace = true;
        tableComp_layoutData.verticalAlignment = GridData.FILL;
        tableComp_layoutData.grabExcessVerticalSpace = true;
        tableComp.setLayoutData(tableComp_layoutData);

        /* create the grammar table */
        grammarTable = new Table(tableComp, SWT.CHECK | SWT.FULL_SELECTION
                | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
        // The table just created uses SWT.CHECK, giving every row the check box that the test,
        // enumerate and clear buttons read. It also uses SWT.MULTI, so several rows can be
        // selected, although the context actions need exactly one.
        GridData gd_table = new GridData();
        gd_table.horizontalAlignment = GridData.FILL;
        gd_table.grabExcessHorizontalSpace = true;
        gd_table.verticalAlignment = GridData.FILL;
        gd_table.grabExcessVerticalSpace = true;
        grammarTable.setLayoutData(gd_table);

        grammarTable.setHeaderVisible(true);
        grammarTable.setLinesVisible(true);

        // The first column's header text comes from the fromGrammar resource key and the second's
        // from GrammarStatus; compileCompleted packs both again after each result.
        columnName = new TableColumn(grammarTable, SWT.NONE);
        columnName.setText(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.fromGrammar")); //$NON-NLS-1$

        columnFromGrammar = new TableColumn(grammarTable, SWT.NONE);
        columnFromGrammar.setText(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.GrammarStatus")); //$NON-NLS-1$

        // Packing now sizes each column to its header, as the table has no rows yet.
        columnName.pack();
        columnFromGrammar.pack();

        /* Button Area */
        Composite buttonComposite = createComposite(topPartComp, 5, 1);
        GridLayout buttonCompLayout = new GridLayout();
        buttonCompLayout.horizontalSpacing = 5;

        buttonComposite.setLayout(buttonCompLayout);

        GridData buttonComposite_layoutData = new GridData();
        buttonComposite_layoutData.horizontalAlignment = GridData.FILL;
        buttonComposite_layoutData.grabExcessHorizontalSpace = true;
        buttonComposite.setLayoutData(buttonComposite_layoutData);

        /* Test With Speech button */
        testSpeechButton = createPushButton(buttonComposite,
                ID_TESTWITHSPEECH, MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.testWithSpeech"),
                buttonListener, GridData.FILL); //$NON-NLS-1$
        // Each push button carries its ID_ constant as data, which buttonListener passes to
        // buttonPressed.
        testSpeechButton.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.testSpeech")); //$NON-NLS-1$

        /* Test With Text button */
        testTextButton = createPushButton(buttonComposite, ID_TESTWITHTEXT,
                MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.testWithText"),
                buttonListener, GridData.FILL);//$NON-NLS-1$
        testTextButton.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.testText")); //$NON-NLS-1$

        /* Enumerate button */
        enumButton = createPushButton(buttonComposite, ID_ENUMERATE,
                MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.enumerate"),
                buttonListener, GridData.FILL);//$NON-NLS-1$
        enumButton.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.enumerate")); //$NON-NLS-1$

        // Empty label used as a spacer between the test buttons and the selection buttons.
        createLabel(buttonComposite); //empty line

        /* Select all button */
        selectAll = createPushButton(buttonComposite, ID_SELECTALL,
                MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.selectall"),
                buttonListener, GridData.FILL);//$NON-NLS-1$
        selectAll.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.selectall")); //$NON-NLS-1$

        /* Unselect all button */
        deselectAll = createPushButton(buttonComposite, ID_DESELECTALL,
                MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.deselectall"),
                buttonListener, GridData.FILL);//$NON-NLS-1$
        deselectAll.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.deselectall")); //$NON-NLS-1$

        /* Clear grammar file button */
        clearGrammarFile = createPushButton(buttonComposite, ID_CLEARGRAMMARFILE,
                MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.Clear_Grammar_File"),
                buttonListener, GridData.FILL); //$NON-NLS-1$
        clearGrammarFile.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.clearGrammar")); //$NON-NLS-1$

        /* Bottom Composite Section for the Add Grammar Block */
        Composite addGrammarComposite = createComposite(mainComposite, 5, 2);
        GridLayout addGrammarLayout = new GridLayout();
        addGrammarLayout.horizontalSpacing = 5;
        addGrammarLayout.numColumns = 2;

        addGrammarComposite.setLayout(addGrammarLayout);

        GridData data_bottom = new GridData();
        data_bottom.horizontalAlignment = GridData.FILL;
        data_bottom.grabExcessHorizontalSpace = true;
        data_bottom.horizontalSpan = 2;
        addGrammarComposite.setLayoutData(data_bottom);

        Label bottom = createLabel(addGrammarComposite);
        bottom
                .setText(MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.grammarURI")); //$NON-NLS-1$
        GridData data_label = new GridData();
        data_label.horizontalAlignment = GridData.FILL;
        data_label.grabExcessHorizontalSpace = true;
        data_label.horizontalSpan = 2;
        bottom.setLayoutData(data_label);

        grammarURIText = new Text(addGrammarComposite, SWT.BORDER);
        GridData data_text = new GridData();
        data_text.horizontalAlignment = GridData.FILL;
        data_text.grabExcessHorizontalSpace = true;
        data_text.horizontalSpan = 1;
        grammarURIText.setLayoutData(data_text);
        grammarURIText.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.urlGrammar")); //$NON-NLS-1$
        // The modify listener runs on every change of the text and keeps Add's enablement current.
        grammarURIText.addModifyListener(GrammarURIlistener);

        addGrammar = createPushButton(addGrammarComposite, ID_ADDGRAMMAR,
                MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.addgrammar"),
                buttonListener, 3); //$NON-NLS-1$
        // The alignment argument 3 passed above is replaced by this GridData, which aligns Add at
        // the start of its cell without grabbing space.
        GridData addGrammar_layoutData = new GridData();
        addGrammar_layoutData.horizontalAlignment = GridData.BEGINNING;
        addGrammar_layoutData.horizontalSpan = 1;
        addGrammar.setLayoutData(addGrammar_layoutData);
        addGrammar.setToolTipText(MRCPTestToolPlugin
                .getResourceString("Tooltip.addGrammar")); //$NON-NLS-1$
        // Add starts disabled because the URI box starts empty.
        addGrammar.setEnabled(false);
        grammarURIText.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                switch (e.detail) {
                case SWT.TRAVERSE_RETURN:
                    e.doit = true;
                    // Setting detail to TRAVERSE_NONE cancels the traversal that Return would
                    // otherwise cause, such as activating a default button, so Return in the URI
                    // box acts as Add instead.
                    e.detail = SWT.TRAVERSE_NONE;

                    // Add fires only when the URI listener has enabled it.
                    if (addGrammar.isEnabled())
                        buttonPressed(ID_ADDGRAMMAR);
                    break;
                }
            }
        });

        scrollPane.setAlwaysShowScrollBars(true);
        scrollPane.setExpandHorizontal(true);
        scrollPane.setExpandVertical(true);

        // Both minimums are the main composite's preferred size, so the scroll bars take over once
        // the view is made smaller than that.
        Point min_size = mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrollPane.setMinHeight(min_size.y);
        scrollPane.setMinWidth(min_size.x);

    }

    /**
     * Creates a composite which takes up the given area and has a grid layout
     * with the given number of columns.
     * 
     * @param parent
     *            The parent container.
     * @param hspacing
     *            The horizontal space in pixels between each column; the
     *            default value is 5.
     * @param numColoumns
     *            The number of columns in the grid.
     * 
     * @return The newly created composite.
     */
    protected Composite createComposite(Composite parent, int hspacing,
            int numColoumns) {
        // The layout data fills horizontally only; setupTheView replaces layout and data where a
        // part must also fill vertically or span columns.
        Composite g = new Composite(parent, SWT.NONE);
        GridLayout l = new GridLayout();
        l.horizontalSpacing = hspacing;
        l.numColumns = numColoumns;
        g.setLayout(l);

        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        g.setLayoutData(data);

        return g;
    }

    /**
     * Creates a push button.
     * 
     * @param parent
     *            The parent container.
     * @param buttonId
     *            The id of the button to use as the button data.
     * @param label
     *            The label for the button.
     * @param listener
     *            A button listener.
     * @param hAlign
     *            The horizontal alignment of the button.
     * 
     * @return The new push button.
     */
    protected Button createPushButton(Composite parent, int buttonId,
            String label, SelectionListener listener, int hAlign) {
        // A null label or listener is skipped. The id is boxed into an Integer as widget data,
        // which buttonListener unboxes, and grabExcessHorizontalSpace is false so the button takes
        // no extra width on its own.
        Button button = new Button(parent, SWT.PUSH);
        if (label != null) {
            button.setText(label);
        }
        GridData data = new GridData();
        data.horizontalAlignment = hAlign;
        data.grabExcessHorizontalSpace = false;
        button.setLayoutData(data);

        button.setData(new Integer(buttonId));
        if (listener != null) {
            button.addSelectionListener(listener);
        }

        return button;
    }

    /**
     * Creates an empty label to use as a spacer.
     * 
     * @param parent
     *            The parent container for the label.
     * 
     * @return The newly created label.
     */
    protected Label createLabel(Composite parent) {
        // The label gets no text; callers either leave it empty as a spacer or set text on it, as
        // setupTheView does for the URI label.
        Label newLabel = new Label(parent, SWT.NONE);

        return newLabel;
    }

    /**
     * This is a method which creates the actions of the contextual menu.
     */
    public void createActions() {
        // Menu actions and push buttons share buttonPressed, so a menu choice goes through the
        // same logic as a button. createPartControl calls this only after viewer exists, because a
        // listener is added to it below.
        showdetails = new Action(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showdetails")) {
            public void run() {
                buttonPressed(ID_SHOWDETAILS);
            }
        };

        validatefile = new Action(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.validate")) {
            public void run() {
                buttonPressed(ID_VALIDATE);
            }
        };

        edit = new Action(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.edit")) {
            public void run() {
                buttonPressed(ID_EDIT);
            }
        };

        lexiconAction = new Action(MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.lexicon")) {
            public void run() {
                buttonPressed(ID_LEXICON);
            }
        };

        builtin = new GroupMarker("Built Grammars");
        // Every selection change re-evaluates which context actions are enabled.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                TableViewer viewer_local = (TableViewer) event.getSource();
                viewer_local.getSelection();
                updateActionEnablement(viewer_local.getTable());
            }
        });

    }

    /**
     * Create contextual menu.
     */
    private void createContextMenu() {
        // With remove-all-when-shown, the menu is emptied before each showing and rebuilt by
        // fillContextMenu, so it keeps a fixed order and reflects the current enablement.
        MenuManager menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });
        Menu menu = menuMgr.createContextMenu(this.viewer.getControl());
        this.viewer.getControl().setMenu(menu);
        // Registering with the site lets other plug-ins contribute into the additions group of
        // this menu.
        getSite().registerContextMenu(menuMgr, this.viewer);
    }

    /**
     * Get called when the contextual menu pops up.
     * 
     * @param manager
     *            The menu manager.
     */
    protected void fillContextMenu(IMenuManager manager) {
        // Other plug-ins can contribute their actions here
        manager.add(new GroupMarker("additions")); //$NON-NLS-1$
        // Order: the additions group, then details, validate, edit and lexicon divided by
        // separators, then the builtin group.
        manager.add(showdetails);

        manager.add(new Separator());
        manager.add(validatefile);

        manager.add(new Separator());
        manager.add(edit);

        manager.add(new Separator());
        manager.add(lexiconAction);

        manager.add(builtin);

    }

    /**
     * This is a method to handle for the state of the contextual menu items.
     * Selected upon
     * 
     * @param Table
     *            grammarTable
     */
    protected void updateActionEnablement(Table grammarTable) {
        TableItem[] selected = grammarTable.getSelection();

        if (selected.length != 1) {
            edit.setEnabled(false);
            showdetails.setEnabled(false);
            validatefile.setEnabled(false);
            lexiconAction.setEnabled(false);
        } else {
            /* edit is enable only if the grammar item is a builtin or file */
            if ((selected[0].getText().startsWith(BUILTIN))
                    || (selected[0].getText().startsWith("file:"))) {
                edit.setEnabled(true);
            } else {
                edit.setEnabled(false);
            }
            /*  lexicon is enable only if the grammar item has PKG words */
            ICompiledGrammar cg = (ICompiledGrammar) selected[0]
                    .getData(PACKAGE);
            if (cg != null) {
                if (cg.hasPKGWords())
                    lexiconAction.setEnabled(true);
                else
                    lexiconAction.setEnabled(false);
            } else
                lexiconAction.setEnabled(false);

            showdetails.setEnabled(true);
            validatefile.setEnabled(true);
        }
    }

    /**
     * Set the state of the buttons based on the input.
     * 
     * @param iState
     *            Indicate if the button is enable (true) or not (false).
     */
    public static void buttonState(boolean iState) {

        // Toggles the six action buttons together and leaves Add to the URI listener; called with
        // false when the table empties and with true when a row is added.
        if (testSpeechButton != null) {
            testSpeechButton.setEnabled(iState);
        }
        if (enumButton != null) {
            enumButton.setEnabled(iState);
        }
        if (clearGrammarFile != null) {
            clearGrammarFile.setEnabled(iState);
        }

        if (deselectAll != null) {
            deselectAll.setEnabled(iState);
        }
        if (testTextButton != null) {
            testTextButton.setEnabled(iState);
        }
        if (selectAll != null) {
            selectAll.setEnabled(iState);
        }
    }

    /**
     * Validate the file extension to check if it's only gra, gram or grxml.
     * 
     * @param extension
     *            The extension to check for.
     * @return iReturnValue Indicate if the file extension match or not.
     */

    public static boolean isGrammarFile(String extension) {
        // For example, GRXML and Gram return true, while xml returns false.
        boolean iReturnValue = false;
        // extension comes without the dot, null is not a grammar, and it is compared ignoring case.
        if (extension != null && (extension.equalsIgnoreCase("grxml") //$NON-NLS-1$
                || extension.equalsIgnoreCase("gram") //$NON-NLS-1$
                || extension.equalsIgnoreCase("gra"))) //$NON-NLS-1$
        {
            iReturnValue = true;
            return iReturnValue;
        } else {
            return iReturnValue;
        }
    }

    /**
     * This is a method populate the item table with the grammar files selected
     * from Lexeme
     * 
     * @param String
     *            workspaceRelativeLocation the workspace relative location
     * @param String
     *            grammarFileLocation the system file location
     */

    public static void populateTheTable(String workspaceRelativeLocation,
            String grammarFileLocation) {

        final String[] files = new String[1];

        //This is for single select
        item = new TableItem(grammarTable, SWT.NONE);
        // Column 0 shows the workspace-relative name and FILENAME stores the OS path. Compile
        // results are matched to rows by FILENAME. Validate sends this value back to sendGrammars,
        // which matches on the absolute form of a local path, and that form is unchanged for the
        // absolute OS path stored here.
        item.setText(0, workspaceRelativeLocation);
        // The row starts with the unknown status text and no STATUS or PACKAGE data, so filesOK
        // rejects it until a compile succeeds.
        item.setText(1, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.unknownStatus")); //$NON-NLS-1$
        item.setData(FILENAME, grammarFileLocation);

        files[0] = grammarFileLocation;

        // When this is the only row, it is selected and the action buttons are enabled; later rows
        // leave the selection as it is.
        if (grammarTable.getItemCount() == 1) {
            grammarTable.setSelection(0);
            buttonState(true);
        }
    }

    /**
     * Pass the grammars to the recognition engine for compilation.
     * 
     * @param grammarURIList
     *            The list of grammars URI's.
     */
    public void sendGrammars(final String[] grammarURIList) {
        // Creates the recognizer lazily. A missing engine descriptor, a missing implementation or
        // an EngineNotFoundException shows the engine error and returns before any compile,
        // leaving recognizer null so the next call tries again.
        Log.log(this, "Entering sendGrammars()"); //$NON-NLS-1$

        if (recognizer == null) {
            Log.log(this, "sendGrammars() - recognizer is null"); //$NON-NLS-1$

            try {
                EngineDescriptor selectedEngine = EnginesPlugin
                        .getSelectedEngine();

                if (selectedEngine == null) {
                    Log.log(this, "sendGrammars() - EngineDescriptor is null."); //$NON-NLS-1$
                    showErrorMessage(
                            MRCPTestToolPlugin
                                    .getResourceString("MRCPGrammarTesttool.engError"), //$NON-NLS-1$
                            null);
                    return;
                }

                EngineInterface engineWrapper = selectedEngine
                        .getEngineImplementation();

                if (engineWrapper == null) {
                    Log
                            .log(this,
                                    "sendGrammars() - EngineInterface is null."); //$NON-NLS-1$
                    showErrorMessage(
                            MRCPTestToolPlugin
                                    .getResourceString("MRCPGrammarTesttool.engError"), //$NON-NLS-1$
                            null);
                    return;
                }
                recognizer = engineWrapper.getRecognizer();
                // Registering this view makes the engine call compileCompleted and
                // recognitionCompleted here; it happens once, when the recognizer is created.
                recognizer.addRecognitionListener(this);
            } catch (EngineNotFoundException ex) {
                Log.log(this, "sendGrammars() - " + ex); //$NON-NLS-1$

                String msg = MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.engError"); //$NON-NLS-1$
                showErrorMessage(msg + ex, null);

                ex.printStackTrace();
                return;
            }

        }

        /* recognition session starts */
        recognizer.startSession();

        // After the session is started, each grammar gets its own temporary package file, and that
        // file's path is stored as PACKAGENAME on the first row whose FILENAME equals the
        // grammar's key. A grammar whose temp file cannot be created is skipped without a compile
        // request.
        File tempFile = null;
        File tempFile2 = null;
        String grammarfilepath = null;

        /* send the grammar across to the engine .. */
        for (int i = 0; i < grammarURIList.length; i++) {
            // The row list is read again for every grammar.
            TableItem[] items = grammarTable.getItems();
            try {
                //builtin grammar OR other URI
                if (grammarURIList[i].startsWith(BUILTIN)
                        || grammarURIList[i].startsWith("http:")
                        || grammarURIList[i].startsWith("file:")) {
                    // For builtin:, http: and file: URIs the key is the URI itself, and the temp
                    // file name has only the MRCP_ prefix.
                    tempFile = File.createTempFile("MRCP_", ".pkg");
                    grammarfilepath = grammarURIList[i];
                } else {
                    //user's local grammar file
                    tempFile2 = new File(grammarURIList[i]);
                    // A local path is keyed by its absolute form, and its file name joins the
                    // prefix. For C:\g\digits.grxml, createTempFile gives a name like
                    // MRCP_digits.grxml followed by a generated number and .pkg in the system temp
                    // directory.
                    tempFile = File.createTempFile("MRCP_" + tempFile2.getName(), ".pkg");
                    grammarfilepath = tempFile2.getAbsolutePath();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                continue;
            }

            for (int j = 0; j < items.length; j++) {
                if (((String) items[j].getData(FILENAME))
                        .equals(grammarfilepath)) {
                    items[j].setData(PACKAGENAME, tempFile.getAbsolutePath());
                    break;
                }
            }

            // The package file is deleted when the JVM exits, not when its row is cleared or
            // recompiled.
            tempFile.deleteOnExit();

            // The original string, not the key, is sent to the engine; compileCompleted later
            // matches the grammar source of the result against FILENAME.
            recognizer.compileGrammar(grammarURIList[i], tempFile);
        } //end for loop
    }

    /**
     * Just a method used to set focus on the table.
     */
    public void setFocus() {
        // grammarTable is static, so this focuses the table most recently built by setupTheView.
        grammarTable.setFocus();
    }

    /**
     * To place in for selectionChanged() -- do nothing.
     * 
     * @param part
     *            Dummy
     * @param selection
     *            Dummy
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }

    //listener callback
    public void compileCompleted(final ICompileResult compileResult) {
        // All widget work is posted with Display.asyncExec so it runs on the UI thread, whatever
        // thread the engine calls back on; the result is read inside the runnable.
        Log.log(this, "Compile completed"); //$NON-NLS-1$

        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                TableItem[] tableItems = grammarTable.getItems();
                IStatus event = compileResult.getStatus();
                Log.log(this, "compileCompleted() - " + event); //$NON-NLS-1$
                // grammarFile stays null when no compiled grammar is returned, and the non-OK
                // branch below then shows a dialog instead of updating a row.
                ICompiledGrammar package_File = compileResult.getGrammar();

                String sessionID = compileResult.getSessionURI();

                String grammarFile = null;
                if (package_File != null) {
                    grammarFile = package_File.getGrammarSource();
                    Log.log(this, "compileCompleted() - grammarFile=" //$NON-NLS-1$
                            + grammarFile);
                    Log.log(this, "compileCompleted() - sessionID=" //$NON-NLS-1$
                            + sessionID);
                }

                // On OK status every row whose FILENAME equals the grammar source is updated, with
                // no early exit. For example, completion-cause: 000 success yields 000. With no
                // PKG words and blank or null compiler messages the row becomes ok, otherwise
                // warning, and both outcomes check the row. Any other code, or no such header,
                // marks the row error with the status message in STATUSMSG and leaves its check
                // box as it was.
                if ((event.getSeverity()) == IStatus.OK) {
                    for (int i = 0; i < tableItems.length; i++) {
                        if ((grammarFile.equals((String) tableItems[i]
                                .getData(FILENAME)))) {
                            tableItems[i].setData(PACKAGE, package_File);
                            tableItems[i].setData(SESSIONID, sessionID);
                            String completionCause = getCompletionCause(compileResult
                                    .getReplyHeaders());
                            if (completionCause != null
                                    && completionCause.equals("000")) {
                                Log.log(this, "Grammar updating the status..");
                                // Warning rows keep a non-error STATUS and a set PACKAGE, so
                                // filesOK accepts them for testing.
                                if (!package_File.hasPKGWords()
                                        && (package_File.getCompilerMessages() == null || package_File
                                                .getCompilerMessages().trim()
                                                .length() <= 0)) {
                                    tableItems[i]
                                            .setText(
                                                    1,
                                                    MRCPTestToolPlugin
                                                            .getResourceString("MRCPGrammarTesttool.ok")); //$NON-NLS-1$
                                    tableItems[i].setChecked(true);
                                    tableItems[i]
                                            .setData(
                                                    STATUS,
                                                    MRCPTestToolPlugin
                                                            .getResourceString("MRCPGrammarTesttool.ok")); //$NON-NLS-1$
                                    Log.log(this, MRCPTestToolPlugin
                                            .getResourceString("MRCPGrammarTesttool.ok"));
                                } else {
                                    tableItems[i]
                                            .setText(
                                                    1,
                                                    MRCPTestToolPlugin
                                                            .getResourceString("MRCPGrammarTesttool.warning")); //$NON-NLS-1$
                                    tableItems[i].setData(STATUS, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.warning"));
                                    tableItems[i].setChecked(true);
                                    
                                    Log.log(this, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.warning"));

                                }
                            } else {
                                // Both branches store the same row state; they differ only in the
                                // log line.
                                if (completionCause != null) {
                                    tableItems[i]
                                            .setText(
                                                    1,
                                                    MRCPTestToolPlugin
                                                            .getResourceString("MRCPGrammarTesttool.error")); //$NON-NLS-1$ 
                                    tableItems[i].setData(STATUS,
                                            MRCPTestToolPlugin
                                                    .getResourceString("MRCPGrammarTesttool.error")); //$NON-NLS-1$
                                    tableItems[i].setData(STATUSMSG, event
                                            .getMessage());
                                    Log.log(this, "Status = "+MRCPTestToolPlugin
                                            .getResourceString("MRCPGrammarTesttool.error"));
                                } else {
                                    tableItems[i]
                                            .setText(
                                                    1,
                                                    MRCPTestToolPlugin
                                                            .getResourceString("MRCPGrammarTesttool.error")); //$NON-NLS-1$
                                    tableItems[i].setData(STATUS,
                                            MRCPTestToolPlugin
                                                    .getResourceString("MRCPGrammarTesttool.error")); //$NON-NLS-1$
                                    tableItems[i].setData(STATUSMSG, event
                                            .getMessage());
                                }
                            }
                        }// end inner if
                    }//end for loop

                } /* This is the error return part if !OK */
                else {
                    // On a failed compile only the first matching row is marked error. The
                    // returned grammar and session are still stored on it, so filesOK rejects it
                    // by STATUS rather than by PACKAGE. Without a grammar source the failure is
                    // reported in a dialog, using the exception's message when there is one.
                    if (grammarFile != null) {

                        for (int i = 0; i < tableItems.length; i++) {
                            if ((grammarFile.equals((String) tableItems[i]
                                    .getData(FILENAME)))) {
                                tableItems[i]
                                        .setText(
                                                1,
                                                MRCPTestToolPlugin
                                                        .getResourceString("MRCPGrammarTesttool.error")); //$NON-NLS-1$
                                tableItems[i].setData(STATUS, MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.error")); //$NON-NLS-1$
                                tableItems[i].setData(STATUSMSG, event
                                        .getMessage());
                                tableItems[i].setData(PACKAGE, package_File);
                                tableItems[i].setData(SESSIONID, sessionID);
                                break;
                            }
                        }
                    } else {
                        Throwable e = event.getException();
                        if (e != null) {
                            Log.log(this, event.getMessage());
                            Log.log(this, e);
                            showErrorMessage(e.getMessage(), null);
                        } else {
                            showErrorMessage(event.getMessage(), null);
                        }
                    }
                }
                // Columns are repacked to fit the new status text.
                columnFromGrammar.pack();
                columnName.pack();
            }
        });
    }

    /**
     * Forwards the recognition result to the open speech test dialog, if any.
     * 
     * @param recoResult
     *            The result from the engine.
     */

    public void recognitionCompleted(IRecognitionResult recoResult) {
        // Called by the recognizer; results are dropped when no speech dialog has been opened.
        if (testWithSpeech != null) {
            testWithSpeech.testCompleted(recoResult);
        }
    }

    /**
     * A method handle the display for an error message.
     * 
     * @param error_message
     *            The message to show.
     * @param parentShell
     *            The parent shell, may be null.
     */
    public static void showErrorMessage(String error_message, Shell parentShell) {
        // The image is loaded from images/gttMRCP.gif relative to TestWithTextDialog's class.
        // MessageDialog.open blocks until the user closes it, after which the image created here
        // is disposed. Calls from buttonPressed, sendGrammars and compileCompleted pass a null
        // shell.
        Image img = null;
        String title = MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.title");

        ImageDescriptor imgDesc;
        imgDesc = ImageDescriptor.createFromFile(TestWithTextDialog.class,
                "images/gttMRCP.gif");
        img = imgDesc.createImage();

        MessageDialog dlg = new MessageDialog(parentShell, title, img,
                error_message, MessageDialog.ERROR,
                new String[] { IDialogConstants.OK_LABEL }, 0);
        dlg.open();

        img.dispose();
    }

    /* Takes the code following "completion-cause:" in the reply headers; the last header wins. */
    private String getCompletionCause(String[] replyHeaders) {
        String s = "completion-cause:";
        String title = null;
        for (int i = 0; i < replyHeaders.length; i++) {
            // Only headers starting with the 17-character prefix are read. Up to the next 4
            // characters are trimmed. For example,
            // "completion-cause: 000 success" yields "000". An empty array returns null, which
            // compileCompleted treats as an error.
            if (replyHeaders[i] == null || !replyHeaders[i].regionMatches(true, 0, s, 0, s.length()))
                continue;
            // A case with no space: Completion-Cause:000 matches ignoring case, and substring(17,
            // min(21, 20)) gives 000. The min keeps the end index inside headers shorter than the
            // prefix plus four.
            String temp = (replyHeaders[i]).substring(s.length(),
                    Math.min(s.length() + 4, replyHeaders[i].length())).trim();
            if (temp != null) {
                title = temp;
            }
        }
        return title;
    }

    /**
     * Handles the button pressed event. This is used to evoke the various tasks
     * as seen on the main GUI.
     * 
     * @param id
     *            The id of the button.
     */

    protected void buttonPressed(int id) {
        // parentShell stays null, so every dialog opened here has no parent shell. The two passes
        // collect the checked rows in table order into an array of exactly the right size; with
        // checks on rows 0 and 2 of three, checkedItem holds rows 0 and 2.
        Shell parentShell = (Shell) null;

        TableItem[] tableItems = grammarTable.getItems();
        int size = grammarTable.getItemCount();

        /* number of checked item */
        int count = 0;

        for (int i = 0; i < size; i++) {
            if (tableItems[i].getChecked())
                count++;
        }
        TableItem[] checkedItem = new TableItem[count];
        int j = 0;
        for (int i = 0; i < size; i++) {
            if (tableItems[i].getChecked()) {
                checkedItem[j] = tableItems[i];
                j++;
            }
        }

        // Selection and checks are separate: test, enumerate and clear work on checked rows, while
        // details, validate, edit and lexicon work on the selected row.
        TableItem[] selectedItem = grammarTable.getSelection();

        if (viewDisposed)
            return;

        // Test, enumerate and clear need at least one checked row. Clearing reports no grammar
        // selected and the others report no rule selected, and the switch is skipped, so action
        // enablement is not refreshed.
        if (checkedItem.length == 0
                && (id == ID_ENUMERATE || id == ID_TESTWITHTEXT
                        || id == ID_TESTWITHSPEECH || id == ID_CLEARGRAMMARFILE)) {

            if (id == ID_CLEARGRAMMARFILE) {
                // There is no grammar selected
                String msg = MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.noGrammarSelected"); //$NON-NLS-1$
                showErrorMessage(msg, parentShell);

            } else {
                // There is no rule selected ..
                String msg = MRCPTestToolPlugin
                        .getResourceString("MRCPGrammarTesttool.noRuleSelected"); //$NON-NLS-1$
                showErrorMessage(msg, parentShell);

            }
        } else {
            switch (id) {
            case ID_TESTWITHSPEECH: {
                // Every checked row must have compiled: filesOK rejects the whole set if any row
                // lacks STATUS or PACKAGE or has error status.
                if (filesOK(checkedItem)) {
                    testWithSpeech = new TestWithSpeechDialog(parentShell,
                            checkedItem, recognizer);
                    // Kept in testWithSpeech so recognitionCompleted can forward results to this
                    // dialog.
                    testWithSpeech.open();
                } else {
                    showErrorMessage(
                            MRCPTestToolPlugin
                                    .getResourceString("MRCPGrammarTesttool.invalidGrammar"),
                            parentShell);
                }
                break;
            }
            case ID_ENUMERATE: {

                if (filesOK(checkedItem)) {
                    // The enumerate and text test dialogs get only the checked rows and, unlike
                    // the speech dialog, are not kept in a field.
                    EnumerateDialog enumDialog = new EnumerateDialog(
                            parentShell, checkedItem);
                    enumDialog.open();
                } else
                    showErrorMessage(
                            MRCPTestToolPlugin
                                    .getResourceString("MRCPGrammarTesttool.invalidGrammar"),
                            parentShell);
                break;
            }
            case ID_TESTWITHTEXT: {
                if (filesOK(checkedItem)) {
                    TestWithTextDialog textDialog = new TestWithTextDialog(
                            parentShell, checkedItem);
                    textDialog.open();
                } else
                    showErrorMessage(
                            MRCPTestToolPlugin
                                    .getResourceString("MRCPGrammarTesttool.invalidGrammar"),
                            parentShell);
                break;
            }
            case ID_CLEARGRAMMARFILE: {
                // Checked indices are collected in ascending order before anything is removed and
                // passed to a single remove call, so they all refer to the rows as they were
                // before removal.
                int count2 = 0;
                TableItem[] originalItems = grammarTable.getItems();

                if (originalItems.length != 0) {
                    for (int i = 0; i < originalItems.length; i++) {
                        if (originalItems[i].getChecked())
                            count2++;
                    }
                    int[] checkedIndices = new int[count2];
                    int k = 0;
                    for (int i = 0; i < originalItems.length; i++) {
                        if (originalItems[i].getChecked()) {
                            checkedIndices[k] = i;
                            k++;
                        }
                    }

                    grammarTable.remove(checkedIndices);
                }
                // Emptying the table disables the six action buttons.
                if (grammarTable.getItemCount() == 0) {
                    buttonState(false);
                }
                break;
            }
            case ID_SHOWDETAILS: {
                // Nothing happens unless exactly one row is selected.
                if (selectedItem.length == 1) {
                    ShowDetails showDetailDialogue = new ShowDetails(
                            parentShell, selectedItem[0]);
                    showDetailDialogue.open();
                }
                break;
            }
            case ID_VALIDATE: {
                // The row is reset to unknown status and unchecked, with PACKAGE, STATUS and
                // STATUSMSG cleared, then recompiled from its FILENAME. Its new state arrives
                // later through compileCompleted, while PACKAGENAME and SESSIONID keep their old
                // values until then. Zero or several selected rows get an error dialog instead.
                if (selectedItem.length == 1) {
                    String[] oneFile = new String[1];
                    oneFile[0] = (String) selectedItem[0].getData(FILENAME);
                    selectedItem[0]
                            .setText(
                                    1,
                                    MRCPTestToolPlugin
                                            .getResourceString("MRCPGrammarTesttool.unknownStatus"));
                    selectedItem[0].setChecked(false);
                    selectedItem[0].setData(PACKAGE, null);
                    selectedItem[0].setData(STATUS, null);
                    selectedItem[0].setData(STATUSMSG, null);
                    sendGrammars(oneFile);
                } else {
                    showErrorMessage(
                            MRCPTestToolPlugin
                                    .getResourceString("MRCPGrammarTesttool.moreThanOneRuleSelected"),
                            parentShell);
                }
                break;
            }

            case ID_ADDGRAMMAR: {
                String[] addgrammarfileURI = new String[1];

                if (!grammarURIText.getText().trim().startsWith(BUILTIN)
                        && !grammarURIText.getText().trim().startsWith("http:")
                        && !grammarURIText.getText().trim().startsWith("file:")) {
                    break;
                }

                
                TableItem[] grammarList = grammarTable.getItems();
                TableItem grammarItem = null;
                boolean exist = false;

                addgrammarfileURI[0] = grammarURIText.getText().trim();

                // A row whose column 0 text equals the URI ignoring case is reused instead of
                // adding a duplicate: it is unchecked and its compile data cleared.
                for (int i = 0; i < grammarList.length; i++) {
                    if (addgrammarfileURI[0].trim().equalsIgnoreCase(
                            grammarList[i].getText())) {
                        exist = true;
                        grammarItem = grammarList[i];
                        break;
                    }
                }
                if (exist == false) {
                    item = new TableItem(grammarTable, SWT.NONE);
                    grammarItem = item;
                } else {
                    grammarItem.setChecked(false);
                    grammarItem.setData(PACKAGE, null);
                    grammarItem.setData(STATUS, null);
                    grammarItem.setData(STATUSMSG, null);
                }

                // Column 0 and FILENAME get the same trimmed URI, which is also the string sent to
                // sendGrammars, so the compile result finds this row.
                grammarItem.setText(0, grammarURIText.getText().trim());
                grammarItem.setData(FILENAME, grammarURIText.getText().trim());
                grammarItem
                        .setText(
                                1,
                                MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.unknownStatus"));
                sendGrammars(addgrammarfileURI);
                // Buttons are enabled because the table now has at least one row.
                buttonState(true);
                break;
            }// end Add case
            case ID_SELECTALL: {
                // Select all and deselect all change check boxes, not the table selection.
                for (int i = 0; i < size; i++)
                    tableItems[i].setChecked(true);
                break;
            }
            case ID_DESELECTALL: {
                for (int i = 0; i < size; i++)
                    tableItems[i].setChecked(false);
                break;
            }
            case ID_EDIT: {
                String[] onefile = new String[1];
                if (selectedItem.length == 1) {
                    // Only builtin: and file: rows can be edited. The row text is compared before
                    // and after the EditBuiltinGrammar dialog. When the trimmed text changed, the
                    // row is reset as for Validate, its FILENAME takes the new text and it is
                    // recompiled; an unchanged text leaves the row and its results untouched.
                    if ((selectedItem[0].getText().startsWith(BUILTIN))
                            || (selectedItem[0].getText().startsWith("file:"))) {
                        String orig = selectedItem[0].getText();
                        EditBuiltinGrammar editGrammar = new EditBuiltinGrammar(
                                parentShell, selectedItem[0]);
                        editGrammar.open();
                        if (!orig.equals(selectedItem[0].getText().trim())) {
                            selectedItem[0].setChecked(false);
                            selectedItem[0].setData(PACKAGE, null);
                            selectedItem[0].setData(STATUS, null);
                            selectedItem[0].setData(STATUSMSG, null);
                            selectedItem[0]
                                    .setText(
                                            1,
                                            MRCPTestToolPlugin
                                                    .getResourceString("MRCPGrammarTesttool.unknownStatus"));
                            onefile[0] = selectedItem[0].getText().trim();
                            selectedItem[0].setData(FILENAME, selectedItem[0].getText()
                                    .trim());
                            sendGrammars(onefile);
                        }
                    } else {
                        String msg = MRCPTestToolPlugin
                                .getResourceString("MRCPGrammarTesttool.invalidGrammar"); //$NON-NLS-1$
                        showErrorMessage(msg, parentShell);
                    }
                }
                break;
            }
            case ID_LEXICON: {
                TableItem[] items = grammarTable.getSelection();
                if (items.length == 1) {
                    // The lexicon action is enabled only while this row holds a compiled grammar
                    // with PKG words, so pkg is expected to be set here; its word map is handed to
                    // createLexiconFile.
                    ICompiledGrammar pkg = (ICompiledGrammar) items[0]
                            .getData(PACKAGE);
                    createLexiconFile(parentShell, pkg.getPKGWords());
                }
                break;
            }
            
            }

            // Refreshed after every handled id, because rows may have been removed, reset, edited
            // or reselected.
            updateActionEnablement(grammarTable);
        }
    }

    /**
     * Check to see if the files is complied properly.
     * 
     * @param tableItems
     *            The table items.
     * @return Boolean true if all files are properly compiled return false
     *         otherwise.
     */

    protected boolean filesOK(TableItem[] tableItems) {
        // Scans in order and stops at the first failing row. A row fails when STATUS is null, as
        // for a row never compiled or just reset, when STATUS equals the error text ignoring case,
        // or when PACKAGE is null. An empty array returns true, though buttonPressed never passes
        // one.
        boolean returnValue = true;
        String status;
        ICompiledGrammar grammarFile;

        for (int i = 0; i < tableItems.length; i++) {
            status = (String) tableItems[i].getData(STATUS);
            if ((status == null)
                    || (status
                            .equalsIgnoreCase(MRCPTestToolPlugin
                                    .getResourceString("MRCPGrammarTesttool.error")))) {
                returnValue = false;
                break;
            }

            grammarFile = (ICompiledGrammar) tableItems[i].getData(PACKAGE);

            if (grammarFile == null) {
                returnValue = false;
                break;
            }
        }

        return returnValue;
    }

    // Asks for a target file and writes the PKG words to it as a lexicon
    private void createLexiconFile(Shell shell, HashMap pkgWords) {
        Log.log(this, "creating Lexicon File ");

        FileDialog dialog = null;
        String fileName = null;
        String filePath = null;
        File aFile = null;

        boolean somethingWrong = true;

        // buttonPressed passes no shell, so the view's shell is used here.
        if (shell == null)
            shell = getSite().getShell();

        while (somethingWrong) {
            // The save dialog is filtered to *.lxml files; a new file is written at once, and an
            // existing one only after the overwrite question is answered yes.
            dialog = new FileDialog(shell, SWT.SAVE);
            String[] filterNames = new String[] { "*.lxml" };
            dialog.setFilterExtensions(filterNames);
            dialog.open();
            fileName = dialog.getFileName();

            if ((fileName == null) || (fileName == "")) {
                return;
            }

            // The target path joins the dialog's folder and the chosen file name with the platform
            // separator.
            filePath = dialog.getFilterPath() + File.separator + fileName;
            aFile = new File(filePath);

            int response = SWT.YES;
            if (aFile.exists()) {
                // The question dialog has no parent shell or title; a yes answer leads to the
                // write below, and a no answer ends the loop without writing.
                if (MessageDialog
                        .openQuestion(
                                null,
                                null,
                                MRCPTestToolPlugin
                                        .getResourceString("MRCPGrammarTesttool.overwriteFile"))) {
                    response = SWT.YES;
                } else {// file exists, but overwrite = No
                    response = SWT.NO;
                }
            } else { // file does not exist
                writeLexiconFile(filePath, pkgWords);
                somethingWrong = false;
                return;
            }
            if (response == SWT.YES) {
                writeLexiconFile(filePath, pkgWords);
            }
            somethingWrong = false;

        }

    }

    // Used by the createLexiconFile
    private void writeLexiconFile(String filePath, HashMap pkgWords) {
        // Builds one Lexicon entry per word and pronunciation. The first pass sums the
        // pronunciation arrays to size the array and the second fills it; both iterate the same
        // unchanged map, so the counts agree. For {yes: [p1, p2], no: [p3]} lexCount is 3 and the
        // entries are yes/p1, yes/p2 and no/p3, in the map's iteration order.
        Log.log(this, "writing Lexicon File: " + filePath);

        Iterator iter = null;
        String word;
        String[] phonetics = null;

        int lexCount = 0;

        iter = pkgWords.keySet().iterator();
        while (iter.hasNext()) {
            word = (String) iter.next();
            phonetics = (String[]) pkgWords.get(word);
            lexCount += phonetics.length;
        }

        Lexicon[] lexicons = new Lexicon[lexCount];

        // NO locale
        LexiconWriter lw = LexiconWriter.getWriter(new LexiconManager(), "ASR");

        int count = 0;
        iter = pkgWords.keySet().iterator();
        while (iter.hasNext()) {
            word = (String) iter.next();
            phonetics = (String[]) pkgWords.get(word);
            for (int i = 0; i < phonetics.length; i++) {
                lexicons[count] = new Lexicon(word, phonetics[i], 16);
                count++;
            }
        }

        // The progress dialog's shell is the active workbench window's shell, otherwise the active
        // shell of the current or default display.
        IWorkbench workbench = null;
        Shell activeShell = null;
        Display display = null;
        try {
            workbench = PlatformUI.getWorkbench();
        } catch (Exception e) {
            // May get "Workbench not initialized" if not in plugin environment!
            workbench = null;
        }
        if (workbench != null) {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            if (window != null) {
                activeShell = window.getShell();
            } else {
                display = Display.getCurrent();
                if (display == null)
                    display = Display.getDefault();

                if (display == null)
                    activeShell = new Shell();
                else
                    activeShell = display.getActiveShell();
            }
        }

        // Without a workbench the file is written directly on this thread with no progress
        // monitor, and a write failure then reaches the caller as an IllegalStateException.
        if (workbench != null) {
            // Local class that carries the writer, path and entries into the progress dialog's
            // runnable.
            class DoWriteToFile implements IRunnableWithProgress {
                private LexiconWriter writer;
                private String fileSpec;
                private Lexicon[] lexicons;

                public DoWriteToFile(LexiconWriter writer, String fileSpec, Lexicon[] lexicons) {
                    this.writer = writer;
                    this.fileSpec = fileSpec;
                    this.lexicons = lexicons;
                }

                public void run(IProgressMonitor monitor) {
                    doWriteLexiconFile(writer, fileSpec, lexicons, monitor);
                }
            };
            DoWriteToFile writeLexicon = new DoWriteToFile(lw, filePath, lexicons);

            try {
                ProgressMonitorDialog progress = new ProgressMonitorDialog(activeShell);
                // Forked, so the write runs outside the UI thread, and it cannot be cancelled.
                // Failures are printed and shown.
                progress.run(true, false, writeLexicon);
            }
            catch (InvocationTargetException ite) {
                ite.printStackTrace();
                // A failed write arrives here as the IllegalStateException thrown by
                // doWriteLexiconFile, wrapped by the dialog, and its message is shown.
                showErrorMessage(ite.getTargetException().getMessage(), activeShell);
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        else
            doWriteLexiconFile(lw, filePath, lexicons, null);
    }

    /**
     * A monitor that is already cancelled skips the write. The task length is unknown, and done is
     * reported before a non-zero writer result is turned into an IllegalStateException that
     * carries the writer's message for that code.
     */
    private void doWriteLexiconFile(LexiconWriter writer, 
                                    String fileSpec, 
                                    Lexicon[] lexicons, 
                                    IProgressMonitor monitor)
    {
        if (monitor != null) {
            if (monitor.isCanceled()) {
                return;
            }
            monitor.beginTask(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.creatingLexicon"), IProgressMonitor.UNKNOWN);
        }

        int result = writer.writePronunciationToFile(writer.getLocale(), fileSpec, lexicons, 1);
            
        if (monitor != null) {
            monitor.done();
        }
        if (result != 0)
            throw new IllegalStateException(writer.getErrorMessage(result));
    }

    /**
     * Closes the engine only when a recognizer was created, looking the engine up again from the
     * one selected at this point and casting it to IEngineReco. Resetting toolStarted makes the
     * next createPartControl take the first-creation branch.
     */
    public void dispose() {
        Log.log(this, "disposing view");
 
        if (recognizer != null) {
            IEngineReco engineReco =  (IEngineReco)EnginesPlugin.getSelectedEngine().getEngineImplementation();
            engineReco.recoClose();
            recognizer = null;
        }
        
        LaunchMRCPGrammarTestTool.toolStarted=false;
        super.dispose();
    }

}
