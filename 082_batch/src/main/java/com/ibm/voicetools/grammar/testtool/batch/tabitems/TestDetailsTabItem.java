/*
 * Builds the results tab of a grammar test editor: an upper summary table with one row per
 * GrammarTest element in the editor's document, and a lower details table with one row per tested
 * audio element. Both viewers take the document as input, and their content providers turn DOM
 * nodes into GrammarTestSummary and DetailsSource rows; as DOM event listeners they also adjust
 * rows when recognition or accuracy events arrive. The job callbacks hook those listeners onto a
 * run's node in aboutToRun, track running run IDs in runList, and in done detach them, optionally
 * discard the run and auto-save. Popup menu actions schedule GrammarTestJob instances to retest,
 * resume or recalculate the selected runs, delete runs, or pass them to report generators. Filter
 * check boxes, the reveal option and column widths persist in the editor's test properties, and
 * widget work started from job threads goes through the display's syncExec or asyncExec.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.GrammarTestJob;
import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.ReportGenerator;
import com.ibm.voicetools.grammar.testtool.batch.ResultsBlocker;
import com.ibm.voicetools.grammar.testtool.batch.TranscriptionManager;
import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;
import com.ibm.voicetools.grammar.testtool.batch.events.AccuracyCompletedEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognitionCompletedEvent;
import com.ibm.voicetools.transcription.TranscriptionEditor;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Implements IJobChangeListener so that the GrammarTestJob instances this tab is added to call
 * aboutToRun, running and done here; those callbacks add and remove the run's rows and keep
 * runList current. The unqualified VAL_ result constants used throughout are the values stored in
 * each test element's result attribute.
 */
public class TestDetailsTabItem extends AbstractTabItem implements IJobChangeListener, IDocumentConstants {
    private String UNKNOWN_VALUE = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.15");
    public int totalTestsRun = 0;
    public int totalFailed = 0;
    public int numAudioTested = 0;
    private int selectedColumn = 0;
    private GrammarTestToolEditor editor = null;
    /**
     * Test IDs of jobs that have passed running but not yet done. running, done and
     * updateSummaryButtons synchronize on the list itself; any selected summary whose ID appears
     * here disables the remove, retest, recalculate, plot and resume menu items.
     */
    private ArrayList runList = new ArrayList();
    /**
     * The summary popup items are assigned in createSummaryPopupMenu and enabled or disabled only
     * by updateSummaryButtons; plotButton is assigned only when at least one report extension is
     * found.
     */
    private MenuItem selectAllButton = null;
    private MenuItem deselectAllButton = null;
    private MenuItem removeSelectedButton = null;
    private MenuItem rerunSelectedButton = null;
    private MenuItem recalculateButton = null;
    private MenuItem resumeButton = null;
    private MenuItem plotButton = null;
    /**
     * Category check boxes under the details table; each carries its switch ID as widget data for
     * buttonPressed, and each mirrors a properties.details.selected.* entry that
     * updateCategoryFilter reads.
     */
    private Button showAccepts = null;
    private Button showCorrectAccepts = null;
    private Button showFalseAcceptsIn = null;
    private Button showFalseAcceptsOut = null;
    private Button showRejects = null;
    private Button showCorrectRejects = null;
    private Button showFalseRejects = null;
    private Button showFailures = null;
    private Table summaryTable = null;
    private TableViewer summaryViewer = null;
    /**
     * The summary provider keeps the ID-to-summary map that deleteTestResults, aboutToRun and the
     * rename path all look up, so it must exist (via initialize) before any job callback arrives.
     */
    private SummaryContentProvider summaryProvider = null;
    private SummaryCellModifier summaryModifier = null;
    private Table detailsTable = null;
    private TableViewer detailsViewer = null;
    private DetailsContentProvider detailsContentProvider = null;
    private DetailsLabelProvider detailsLabelProvider = null;
    private MenuItem transcriptionsMenuItem = null;
    /**
     * These texts come from the plugin's resource bundle and serve three roles at once: column
     * header text, viewer column property names, and keys in each GrammarTestSummary's Properties.
     * Lookups by equals and indexOf therefore require each constant to resolve to distinct text.
     */
    public static final String PROPERTY_TEST_RUN_ID = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TEST_RUN_ID"); //$NON-NLS-1$
    public static final String PROPERTY_TEST_DATE = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TEST_DATE"); //$NON-NLS-1$
    public static final String PROPERTY_CONFIDENCE = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_CONFIDENCE"); //$NON-NLS-1$
    public static final String PROPERTY_SENSITIVITY = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_SENSITIVITY"); //$NON-NLS-1$
    public static final String PROPERTY_SPEED_VS_ACCURACY = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_SPEED_VS_ACCURACY"); //$NON-NLS-1$
    public static final String PROPERTY_COMPLETE_TIMEOUT = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_COMPLETE_TIMEOUT"); //$NON-NLS-1$
    public static final String PROPERTY_INCOMPLETE_TIMEOUT = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_INCOMPLETE_TIMEOUT"); //$NON-NLS-1$
    public static final String PROPERTY_NBEST = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_NBEST"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_AUDIO_FILES = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_AUDIO_FILES"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_TESTED_AUDIO_FILES = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_TESTED_AUDIO_FILES"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_ERRORS = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_ERRORS"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_ACCEPTS = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_ACCEPTS"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_CORRECT_ACCEPTS = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_CORRECT_ACCEPTS"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_FALSE_ACCEPTS_IN = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_FALSE_ACCEPTS"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_FALSE_ACCEPTS_OUT = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_FALSE_ACCEPTSO"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_REJECTS = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_REJECTS"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_CORRECT_REJECTS = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_CORRECT_REJECTS"); //$NON-NLS-1$
    public static final String PROPERTY_TOTAL_FALSE_REJECTS = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TOTAL_FALSE_REJECTS"); //$NON-NLS-1$
    public static final String PROPERTY_ACCURACY = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_ACCURACY"); //$NON-NLS-1$
    /**
     * The order here fixes the summary column indices: getColumnText maps columnIndex through this
     * array, the only cell editor is placed at index 0, and SummaryCellModifier.modify renames
     * only when indexOf yields 0, so the run ID must stay first. PROPERTY_TOTAL_TESTED_AUDIO_FILES
     * has no column; its count appears inside the total-files column text.
     */
    private String[] summaryColumnNames = { 
            TestDetailsTabItem.PROPERTY_TEST_RUN_ID,
            TestDetailsTabItem.PROPERTY_ACCURACY,
            TestDetailsTabItem.PROPERTY_TOTAL_AUDIO_FILES,
            TestDetailsTabItem.PROPERTY_TOTAL_ERRORS,
            TestDetailsTabItem.PROPERTY_TOTAL_ACCEPTS,
            TestDetailsTabItem.PROPERTY_TOTAL_REJECTS,
            TestDetailsTabItem.PROPERTY_TOTAL_CORRECT_ACCEPTS,
            TestDetailsTabItem.PROPERTY_TOTAL_CORRECT_REJECTS,
            TestDetailsTabItem.PROPERTY_TOTAL_FALSE_ACCEPTS_IN,
            TestDetailsTabItem.PROPERTY_TOTAL_FALSE_ACCEPTS_OUT,
            TestDetailsTabItem.PROPERTY_TOTAL_FALSE_REJECTS,
            TestDetailsTabItem.PROPERTY_CONFIDENCE,
            TestDetailsTabItem.PROPERTY_SENSITIVITY,
            TestDetailsTabItem.PROPERTY_SPEED_VS_ACCURACY,
            TestDetailsTabItem.PROPERTY_COMPLETE_TIMEOUT,
            TestDetailsTabItem.PROPERTY_INCOMPLETE_TIMEOUT,
            TestDetailsTabItem.PROPERTY_NBEST,
            TestDetailsTabItem.PROPERTY_TEST_DATE
    };

    /**
     * Returns a fixed-size list view of the array; the cell modifier uses it for indexOf lookups
     * from a property name to a column number.
     */
    public List getSummaryColumnNames() {
        return Arrays.asList(summaryColumnNames);
    }

    public static final String PROPERTY_TEST_ID = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TEST_ID"); //$NON-NLS-1$
    public static final String PROPERTY_AUDIO_FILE = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_AUDIO_FILE"); //$NON-NLS-1$
    public static final String PROPERTY_RESULT = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_RESULT"); //$NON-NLS-1$
    public static final String PROPERTY_UTTERANCE = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_UTTERANCE"); //$NON-NLS-1$
    public static final String PROPERTY_INTERPRETATION = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_INTERPRETATION"); //$NON-NLS-1$
    public static final String PROPERTY_CONFIDENCE_LEVEL = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_CONFIDENCE_LEVEL"); //$NON-NLS-1$
    public static final String PROPERTY_GRAMMAR = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_GRAMMAR");         	//$NON-NLS-1$
    public static final String PROPERTY_TRANSCRIPTION = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TRANSCRIPTION"); //$NON-NLS-1$
    public static final String PROPERTY_TRANSCRIPTION_INTERPRETATION = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.PROPERTY_TRANSCRIPTION_INTERPRETATION"); //$NON-NLS-1$
    /**
     * The order here fixes the details column indices that DetailsLabelProvider.getColumnText and
     * DetailsSorter resolve by position.
     */
    private String[] detailsColumnNames = { 
            TestDetailsTabItem.PROPERTY_TEST_ID,
            TestDetailsTabItem.PROPERTY_RESULT, 
            TestDetailsTabItem.PROPERTY_CONFIDENCE_LEVEL,
            TestDetailsTabItem.PROPERTY_UTTERANCE, 
            TestDetailsTabItem.PROPERTY_TRANSCRIPTION,
            TestDetailsTabItem.PROPERTY_INTERPRETATION,
            TestDetailsTabItem.PROPERTY_TRANSCRIPTION_INTERPRETATION, 
            TestDetailsTabItem.PROPERTY_GRAMMAR,
            TestDetailsTabItem.PROPERTY_AUDIO_FILE, };
    /**
     * Keys for Widget.setData on menu items: the ID key holds the Integer that menuListener
     * switches on, and the name key holds the test property a check item toggles.
     */
    public static final String MENU_PROPERTY_ID = "MENU_ID"; //$NON-NLS-1$
    public static final String MENU_PROPERTY_NAME = "MENU_PROPERTY_NAME"; //$NON-NLS-1$
    private Shell myShell = null;
    /**
     * Two independent filters on the details viewer: resultsFilter restricts rows to the selected
     * runs, resultsCategoryFilter to the checked result categories. A JFace viewer shows only rows
     * that every installed filter accepts, and a null field means that filter is absent.
     */
    private ResultsFilter resultsFilter = null;
    private ResultsCategoryFilter resultsCategoryFilter = null;
    /**
     * Shown in the summary settings columns when a run's mrcp_settings element lacks the
     * attribute, instead of a value.
     */
    public static final String USING_DEFAULT_VALUE = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.DefaultValue");
    /**
     * Every category check box stores an Integer built from a character literal as its data, so
     * the unboxed value here matches one of buttonPressed's character cases.
     */
    private SelectionAdapter buttonListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            buttonPressed(((Integer) event.widget.getData()).intValue());
        }
    };
    /**
     * Dispatches on the Integer that createMenuItem stored under MENU_PROPERTY_ID. The cases match
     * the IDs passed in the popup builders: 'P' remove, 'Z' retest, ']' recalculate, 'a' resume,
     * 500 select all and 600 deselect all on the summary menu; 'c' reveal and 'd' edit
     * transcription on the details menu.
     */
    private SelectionAdapter menuListener = new SelectionAdapter() {

        public void widgetSelected(SelectionEvent event) {
            int clickID = ((Integer) event.widget.getData(MENU_PROPERTY_ID)).intValue();
            // Fetched for every click but read only by the 'c' case.
            Properties testProperties = editor.getTestProperties();
            switch (clickID) {
            case 'P':
                // Removal asks first; declining skips the loop, but the menu enablement is
                // refreshed either way. Each selected run's GrammarTest element is detached from
                // the document and its rows removed.
                if (isConfirmed()) {
                    TableItem selectedItems[] = summaryTable.getSelection();
                    for (int i = 0; i < selectedItems.length; i++) {
                        String summaryID = ((GrammarTestSummary) selectedItems[i].getData()).getTestID();
                        deleteTestResults(summaryID);
                    }
                }
                updateSummaryButtons();
                break;
            // Retest asks nothing and schedules one new full job per selected run; the new run
            // gets a fresh label and reuses the mrcp settings stored on the selected run's node.
            case 'Z':
                // A switch body is a single scope, so the ']' and 'a' cases below assign this same
                // variable without redeclaring it; it is unassigned on entry to those cases, which
                // is why each assigns it before use.
                TableItem selectedItems[] = summaryTable.getSelection();
                for (int i = 0; i < selectedItems.length; i++) {
                    Element selectedSummaryNode = (Element) ((GrammarTestSummary) selectedItems[i].getData())
                            .getNode();
                    Retest(selectedSummaryNode);
                }
                updateSummaryButtons();
                break;
            // Recalculate, after confirmation, schedules one job per selected run that
            // reclassifies existing results instead of recognizing audio again.
            case ']':
                if (isConfirmed()) {
                    selectedItems = summaryTable.getSelection();
                    for (int i = 0; i < selectedItems.length; i++) {
                        Element selectedSummaryNode = (Element) ((GrammarTestSummary) selectedItems[i].getData())
                                .getNode();
                        Recalculate(selectedSummaryNode);
                    }
                }
                updateSummaryButtons();
                break;
            // Resume schedules a job only for runs whose total audio count differs from the tested
            // count. For example, a run with 10 files of which 7 were tested is resumed, while a
            // run with 10 of 10 tested is silently skipped.
            case 'a':
                if (isResumeConfirmed()) {
                    selectedItems = summaryTable.getSelection();
                    for (int i = 0; i < selectedItems.length; i++) {
                        GrammarTestSummary selectedSummary = (GrammarTestSummary) selectedItems[i].getData();
                        String summaryID = selectedSummary.getTestID();
                        Element selectedSummaryNode = (Element) selectedSummary.getNode();
                        int apparentNumAudioFiles = editor.getDocument().getTotalNumAudioFiles(selectedSummaryNode);
                        int actualNumAudioFiles = editor.getDocument().getNumAudioFilesTested(selectedSummaryNode);
                        if (apparentNumAudioFiles != actualNumAudioFiles)
                            Resume(selectedSummaryNode);
                    }
                    updateSummaryButtons();
                }
                break;
            // The reveal check item writes "1" or "0" under its stored property name;
            // DetailsContentProvider.shouldReveal reads that property on the next add or update.
            case 'c':
                boolean newValue = ((MenuItem) event.widget).getSelection();
                testProperties.setProperty((String) event.widget.getData(MENU_PROPERTY_NAME),
                        ((newValue) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            // Opens the transcription editor for the one selected details row. The batch node is
            // the audio node's parent, and TranscriptionManager maps it to the transcription file;
            // any exception is printed and the click does nothing more.
            case 'd':
                try {
                    TableItem[] selectedItems2 = detailsTable.getSelection();
                    if (selectedItems2.length == 1) {
                        DetailsSource source = (DetailsSource) selectedItems2[0].getData();
                        String filename = (String) source.getPropertyValue(PROPERTY_AUDIO_FILE);
                        File audioFile = new File(filename);
                        Node audioNode = source.getAudioNode();
                        Node batchNode = audioNode.getParentNode();
                        File xcrFile = TranscriptionManager.getXcrFile(batchNode);
                        // The part listener is created and registered before the editor is opened,
                        // so the activation caused by opening it reaches checkPart instead of
                        // being missed; start then waits for it on a separate thread.
                        MyPartListener blocker = new MyPartListener(xcrFile, audioFile);
                        blocker.start();
                        TranscriptionManager.edit(xcrFile,"com.ibm.voicetools.transcription.TranscriptionEditor");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Selecting all also rebuilds the run filter, so the details table shows rows from
            // every run.
            case 500:
                summaryTable.selectAll();
                filterSelection();
                updateSummaryButtons();
                break;
            // Deselecting removes the run filter entirely instead of installing one for an empty
            // selection, so details rows from every run show again, subject only to the category
            // filter.
            case 600:
                summaryTable.deselectAll();
                if (resultsFilter != null) {
                    detailsViewer.removeFilter(resultsFilter);
                    resultsFilter = null;
                }
                updateSummaryButtons();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Background thread that waits for the transcription editor of xcrFile to become active or
     * come to the top, then asks it on the UI thread to select audioFile. It registers itself with
     * the part service in its constructor and unregisters at the end of run.
     */
    private class MyPartListener extends Thread implements IPartListener {

        File audioFile;
        File xcrFile;
        ResultsBlocker blocker;
        /**
         * Captured when the object is created; in Eclipse getActiveWorkbenchWindow returns null
         * off the UI thread, so construction belongs on the UI thread, as the menu listener does
         * it.
         */
        IWorkbenchWindow window = MRCPTestToolPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();

        public MyPartListener(File xcrFile, File audioFile) {

            this.xcrFile = xcrFile;
            this.audioFile = audioFile;
            blocker = new ResultsBlocker();
            window.getPartService().addPartListener(this);
        }

        public void run() {
            String xcrPath = xcrFile.getAbsolutePath();
            Object result = null;
            try {
                // Blocks this worker thread, not the UI thread, for at most 60000 ms until
                // checkPart supplies the matching editor. An interrupt is printed and leaves
                // result null, which like a timeout skips the selection step.
                result = blocker.waitForResult(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (result != null && result instanceof TranscriptionEditor) {
                final String aFilename = audioFile.getName();
                final Object editorObject = result;
                // selectFile works on widgets, and this code runs on the worker thread, so the
                // call is queued onto the display thread with asyncExec.
                myShell.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        try {
                            ((TranscriptionEditor) editorObject).selectFile(aFilename);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                });
            }
            // Reached on every path through run, including timeouts and interrupts, so the
            // listener never outlives one wait.
            window.getPartService().removePartListener(this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
         */
        public void partActivated(IWorkbenchPart part) {
            // Both activation and bring-to-top go to checkPart, so either event can satisfy the
            // wait.
            checkPart(part);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
         */
        public void partBroughtToTop(IWorkbenchPart part) {
            checkPart(part);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
         */
        public void partClosed(IWorkbenchPart part) {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
         */
        public void partDeactivated(IWorkbenchPart part) {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
         */
        public void partOpened(IWorkbenchPart part) {
        }

        /**
         * Resolves the editor input to a file, through ILocationProvider for inputs that expose a
         * path or through IFileEditorInput for workspace files, and hands the editor to the
         * blocker only when that file's absolute path equals xcrFile's. Parts of other types and
         * inputs of other kinds are ignored.
         */
        private void checkPart(IWorkbenchPart part) {
            if (part instanceof TranscriptionEditor) {
                TranscriptionEditor editor = (TranscriptionEditor) part;
                IEditorInput input = editor.getEditorInput();
                File file = null;
                if (input instanceof ILocationProvider) {
                    IPath path = ((ILocationProvider) input).getPath(input);
                    file = path.toFile();
                } else if (input instanceof IFileEditorInput) {
                    IPath path = ((IFileEditorInput) input).getFile().getFullPath();
                    file = path.toFile();
                }
                if (file != null && file.getAbsolutePath().equals(xcrFile.getAbsolutePath())) {
                    // Wakes the run thread waiting in waitForResult with this editor as its
                    // result.
                    blocker.setResult(editor);
                }
            }

        }

    }

    /**
     * Column widths are only stored while this is set.
     */
    static boolean fListening = true;

    /**
     * A listener that stores the width of the resized column as the value of the specified attribute.
     */
    class myControlListener implements ControlListener {
        String attribName = null;
        int cached_size = (-1);
        boolean mDown = false;

        public myControlListener(String attributeName) {
            attribName = attributeName;
        }

        public void controlMoved(ControlEvent e) {
        }

        /**
         * Skips storing while the static fListening flag is off; the flag is shared by every
         * instance of this tab.
         */
        public void controlResized(ControlEvent e) {
            if (!fListening)
                return;
            TableColumn c = (TableColumn) e.getSource();
            int currentWidth = c.getWidth();
            try {
                editor.getTestProperties().setProperty(attribName, (new Integer(currentWidth)).toString());
            } finally {
                fListening = true;
            }
            return;
        }
    }

    /**
     * Row model for the summary table, wrapping one GrammarTest element. Its counts and settings
     * are read from the DOM once, in the constructor, into prop; afterwards incrementResultType
     * and decrementResultType adjust those counts as results arrive, so the DOM is not rescanned
     * for each event.
     */
    public class GrammarTestSummary {
        Properties prop = null;
        int accuracy = 0;
        TableViewer viewer = null;
        Node testNode = null;
        boolean inProgress = false;

        public GrammarTestSummary(Node node) {
            setNode(node);
        }

        public void setJobRunning(boolean running) {
            inProgress = running;
        }

        public boolean isRunning() {
            return inProgress;
        }

        private void setNode(Node node) {
            testNode = node;
            setPropertiesFromNode(node);
        }

        public Node getNode() {
            return testNode;
        }

        private Element getElement() {
            return (Element) testNode;
        }

        /**
         * Replaces prop entirely. Run ID, date and the recognizer settings are stored as Strings,
         * while the totals are stored as Integers; the public getters below cast to match, so a
         * key stored with the other type would throw ClassCastException there.
         */
        public void setPropertiesFromNode(Node node) {
            prop = new Properties();
            prop.put(PROPERTY_TEST_RUN_ID, getTestID(node));
            prop.put(PROPERTY_TEST_DATE, getTestDate(node));
            prop.put(PROPERTY_CONFIDENCE, getConfidence(node));
            prop.put(PROPERTY_SENSITIVITY, getSensitivity(node));
            prop.put(PROPERTY_SPEED_VS_ACCURACY, getSpeedVsAccuracy(node));
            prop.put(PROPERTY_COMPLETE_TIMEOUT, getCompleteTimeout(node));
            prop.put(PROPERTY_INCOMPLETE_TIMEOUT, getIncompleteTimeout(node));
            prop.put(PROPERTY_NBEST, getNBest(node));
            prop.put(PROPERTY_TOTAL_AUDIO_FILES, getTotalFiles(node));
            prop.put(PROPERTY_TOTAL_TESTED_AUDIO_FILES, getTotalFilesTested(node));
            prop.put(PROPERTY_TOTAL_ERRORS, getTotalErrors(node));
            prop.put(PROPERTY_TOTAL_ACCEPTS, getTotalAccepts(node));
            prop.put(PROPERTY_TOTAL_CORRECT_ACCEPTS, getTotalCorrectAccepts(node));
            prop.put(PROPERTY_TOTAL_FALSE_ACCEPTS_IN, getTotalFalseAcceptsIn(node));
            prop.put(PROPERTY_TOTAL_FALSE_ACCEPTS_OUT, getTotalFalseAcceptsOut(node));
            prop.put(PROPERTY_TOTAL_REJECTS, getTotalRejects(node));
            prop.put(PROPERTY_TOTAL_CORRECT_REJECTS, getTotalCorrectRejects(node));
            prop.put(PROPERTY_TOTAL_FALSE_REJECTS, getTotalFalseRejects(node));

        }

        public void setViewer(TableViewer tv) {
            viewer = tv;
        }

        /**
         * findChildNode searches depth-first from the run node, including the node itself, and
         * returns the first mrcp_settings element it meets; an absent element or an absent
         * attribute yields USING_DEFAULT_VALUE.
         */
        private String getRecoSetting(Node node, String setting) {
            Element mrcpElement = (Element) findChildNode(node, "mrcp_settings");
            if (mrcpElement != null && mrcpElement.hasAttribute(setting))
                return mrcpElement.getAttribute(setting);

            return USING_DEFAULT_VALUE;
        }

        /**
         * Counts every descendant test element, at any depth, whose result attribute equals
         * resultType exactly. For example, three test elements with results correct accept,
         * correct accept and false reject give 2 for the correct accept type and 1 for the false
         * reject type.
         */
        private Integer getNumResultsOfType(Node node, String resultType) {
            int count = 0;
            Element testElement = (Element) node;
            NodeList children = testElement.getElementsByTagName("test");
            for (int i = 0; i < children.getLength(); i++) {
                Element child = (Element) children.item(i);
                String result = child.getAttribute("result");
                if (result.equals(resultType))
                    count++;
            }
            return new Integer(count);
        }

        private String getTestID(Node node) {
            Element element = (Element) node;
            return element.getAttribute("id");
        }

        private String getTestDate(Node node) {
            Element element = (Element) node;
            return element.getAttribute("date");
        }

        private String getConfidence(Node node) {
            return getRecoSetting(node, "confidence-threshold");
        }

        private String getSensitivity(Node node) {
            return getRecoSetting(node, "sensitivity-level");
        }

        private String getSpeedVsAccuracy(Node node) {
            return getRecoSetting(node, "speed-vs-accuracy");
        }

        private String getCompleteTimeout(Node node) {
            return getRecoSetting(node, "speech-complete-timeout");
        }

        private String getIncompleteTimeout(Node node) {
            return getRecoSetting(node, "speech-incomplete-timeout");
        }

        private String getNBest(Node node) {
            return getRecoSetting(node, "n-best-list-length");
        }

        /**
         * Both file totals come from the editor's GrammarTestDocument; what counts as a file or a
         * tested file is decided there, not in this class.
         */
        private Integer getTotalFiles(Node node) {
            int totalNumFiles = editor.getDocument().getNumAudioFiles((Element) node);
            return new Integer(totalNumFiles);
        }

        private Integer getTotalFilesTested(Node node) {
            int totalFilesTested = editor.getDocument().getNumAudioFilesTested((Element) node);
            return new Integer(totalFilesTested);
        }

        private Integer getTotalErrors(Node node) {
            return getNumResultsOfType(node, VAL_TEST_FAILURE);
        }

        private Integer getTotalAccepts(Node node) {
            return getNumResultsOfType(node, VAL_ANONYMOUS_ACCEPT);
        }

        private Integer getTotalCorrectAccepts(Node node) {
            return getNumResultsOfType(node, VAL_CORRECT_ACCEPT);
        }

        private Integer getTotalFalseAcceptsIn(Node node) {
            return getNumResultsOfType(node, VAL_FALSE_ACCEPT_IN);
        }

        private Integer getTotalFalseAcceptsOut(Node node) {
            return getNumResultsOfType(node, VAL_FALSE_ACCEPT_OUT);
        }

        private Integer getTotalRejects(Node node) {
            return getNumResultsOfType(node, VAL_ANONYMOUS_REJECT);
        }

        private Integer getTotalCorrectRejects(Node node) {
            return getNumResultsOfType(node, VAL_CORRECT_REJECT);
        }

        private Integer getTotalFalseRejects(Node node) {
            return getNumResultsOfType(node, VAL_FALSE_REJECT);
        }

        /**
         * Writes the new ID into the DOM element, then refreshes prop from the element. test_ID is
         * read from prop before that refresh, so the returned value is the ID held before the
         * rename.
         */
        public String setTestID(String testID) {
            getElement().setAttribute("id", testID);
            String test_ID = getTestID();
            prop.put(PROPERTY_TEST_RUN_ID, getTestID(getNode()));
            return test_ID;
        }

        /**
         * Reads the cached copy in prop, which the map key and the rows use; it matches the
         * element's id attribute only while changes go through setTestID.
         */
        public String getTestID() {
            return prop.getProperty(PROPERTY_TEST_RUN_ID);
        }

        public String getTestDate() {
            return prop.getProperty(PROPERTY_TEST_DATE);
        }

        public String getConfidence() {
            return prop.getProperty(PROPERTY_CONFIDENCE);
        }

        public String getSensitivity() {
            return prop.getProperty(PROPERTY_SENSITIVITY);
        }

        public String getSpeedVsAccuracy() {
            return prop.getProperty(PROPERTY_SPEED_VS_ACCURACY);
        }

        public String getCompleteTimeout() {
            return prop.getProperty(PROPERTY_COMPLETE_TIMEOUT);
        }

        public String getIncompleteTimeout() {
            return prop.getProperty(PROPERTY_INCOMPLETE_TIMEOUT);
        }

        public String getNBest() {
            return prop.getProperty(PROPERTY_NBEST);
        }

        /**
         * Formats the tested count and the total count into the resource pattern, tested first and
         * total second.
         */
        public String getFilesTestedString() {
            return MRCPTestToolPlugin.getFormattedResourceString("TestDetailsTabItem.{0}_of_{1}", new String[] {
                    getTotalFilesTested().toString(), getTotalFiles().toString() });
        }

        public Integer getTotalFiles() {
            return (Integer) prop.get(PROPERTY_TOTAL_AUDIO_FILES);
        }

        public Integer getTotalFilesTested() {
            return (Integer) prop.get(PROPERTY_TOTAL_TESTED_AUDIO_FILES);
        }

        public Integer getTotalErrors() {
            return (Integer) prop.get(PROPERTY_TOTAL_ERRORS);
        }

        public Integer getTotalAccepts() {
            return (Integer) prop.get(PROPERTY_TOTAL_ACCEPTS);
        }

        public Integer getTotalCorrectAccepts() {
            return (Integer) prop.get(PROPERTY_TOTAL_CORRECT_ACCEPTS);
        }

        public Integer getTotalFalseAcceptsIn() {
            return (Integer) prop.get(PROPERTY_TOTAL_FALSE_ACCEPTS_IN);
        }

        public Integer getTotalFalseAcceptsOut() {
            return (Integer) prop.get(PROPERTY_TOTAL_FALSE_ACCEPTS_OUT);
        }

        public Integer getTotalRejects() {
            return (Integer) prop.get(PROPERTY_TOTAL_REJECTS);
        }

        public Integer getTotalCorrectRejects() {
            return (Integer) prop.get(PROPERTY_TOTAL_CORRECT_REJECTS);
        }

        public Integer getTotalFalseRejects() {
            return (Integer) prop.get(PROPERTY_TOTAL_FALSE_REJECTS);
        }

        /**
         * Only the five classified outcomes enter the denominator; anonymous accepts, anonymous
         * rejects and failures are left out. For example, 8 correct accepts, 2 correct rejects, 1
         * false accept in, 0 false accept out and 1 false reject give 10 / 12 * 100 = 83.33,
         * truncated by intValue to "83%". A denominator of zero returns the resource message
         * instead of dividing.
         */
        public String getAccuracy() {
            String accStr = null;
            int total = getTotalCorrectAccepts().intValue() + getTotalCorrectRejects().intValue()
                    + getTotalFalseAcceptsIn().intValue() + getTotalFalseAcceptsOut().intValue()
                    + getTotalFalseRejects().intValue();
            if (total > 0) {
                float correctTotal = getTotalCorrectAccepts().intValue() + getTotalCorrectRejects().intValue();
                float percent_f = (correctTotal / total) * 100;

                int percent_i = (new Float(percent_f)).intValue();
                String percent_str = (new Integer(percent_i)).toString();
                accStr = percent_str + "%";
            } else {
                accStr = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.111"); //$NON-NLS-1$
            }
            return accStr;
        }

        /**
         * Never goes below zero; a value already at 0 stays 0, and a missing key is created with
         * 0.
         */
        private void decrementPropertyValue(String propertyName) {
            if (propertyName != null) {
                Integer value = (Integer) prop.get(propertyName);
                int value_i = 0;
                if (value != null)
                    value_i = (value.intValue() > 0) ? value.intValue() - 1 : 0;
                prop.put(propertyName, new Integer(value_i));
            }
        }

        /**
         * Maps a result value to its counter and decrements both that counter and the tested-files
         * count. A null or unrecognized value changes nothing; for example, when a file gets its
         * first result the previous result is null and only the increment side applies.
         */
        public void decrementResultType(String resultValue) {
            if (resultValue != null) {
                String property = null;
                if (resultValue.equals(VAL_TEST_FAILURE)) {
                    property = PROPERTY_TOTAL_ERRORS;
                } else if (resultValue.equals(VAL_ANONYMOUS_ACCEPT)) {
                    property = PROPERTY_TOTAL_ACCEPTS;
                } else if (resultValue.equals(VAL_CORRECT_ACCEPT)) {
                    property = PROPERTY_TOTAL_CORRECT_ACCEPTS;
                } else if (resultValue.equals(VAL_FALSE_ACCEPT_IN)) {
                    property = PROPERTY_TOTAL_FALSE_ACCEPTS_IN;
                } else if (resultValue.equals(VAL_FALSE_ACCEPT_OUT)) {
                    property = PROPERTY_TOTAL_FALSE_ACCEPTS_OUT;
                } else if (resultValue.equals(VAL_ANONYMOUS_REJECT)) {
                    property = PROPERTY_TOTAL_REJECTS;
                } else if (resultValue.equals(VAL_CORRECT_REJECT)) {
                    property = PROPERTY_TOTAL_CORRECT_REJECTS;
                } else if (resultValue.equals(VAL_FALSE_REJECT)) {
                    property = PROPERTY_TOTAL_FALSE_REJECTS;
                }
                if (property != null) {
                    decrementPropertyValue(property);
                    decrementPropertyValue(PROPERTY_TOTAL_TESTED_AUDIO_FILES);
                }
            }
        }

        /**
         * Unlike decrementPropertyValue, a missing key is left missing instead of being created.
         */
        private void incrementPropertyValue(String propertyName) {
            if (propertyName != null) {
                Integer value = (Integer) prop.get(propertyName);
                if (value != null)
                    prop.put(propertyName, new Integer(value.intValue() + 1));
            }
        }

        /**
         * Paired with decrementResultType in updateResults. Changing a file from false reject to
         * correct accept lowers false rejects by 1 and raises correct accepts by 1, while the
         * tested count goes down and back up and ends unchanged; a first result raises the tested
         * count by 1.
         */
        public void incrementResultType(String resultValue) {
            if (resultValue != null) {
                String property = null;
                if (resultValue.equals(VAL_TEST_FAILURE)) {
                    property = PROPERTY_TOTAL_ERRORS;
                } else if (resultValue.equals(VAL_ANONYMOUS_ACCEPT)) {
                    property = PROPERTY_TOTAL_ACCEPTS;
                } else if (resultValue.equals(VAL_CORRECT_ACCEPT)) {
                    property = PROPERTY_TOTAL_CORRECT_ACCEPTS;
                } else if (resultValue.equals(VAL_FALSE_ACCEPT_IN)) {
                    property = PROPERTY_TOTAL_FALSE_ACCEPTS_IN;
                } else if (resultValue.equals(VAL_FALSE_ACCEPT_OUT)) {
                    property = PROPERTY_TOTAL_FALSE_ACCEPTS_OUT;
                } else if (resultValue.equals(VAL_ANONYMOUS_REJECT)) {
                    property = PROPERTY_TOTAL_REJECTS;
                } else if (resultValue.equals(VAL_CORRECT_REJECT)) {
                    property = PROPERTY_TOTAL_CORRECT_REJECTS;
                } else if (resultValue.equals(VAL_FALSE_REJECT)) {
                    property = PROPERTY_TOTAL_FALSE_REJECTS;
                }
                if (property != null) {
                    incrementPropertyValue(property);
                    incrementPropertyValue(PROPERTY_TOTAL_TESTED_AUDIO_FILES);
                }
            }
        }

        /**
         * Two summaries are equal when their cached test IDs are equal, whatever their nodes;
         * comparing against any other type falls back to identity.
         */
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof GrammarTestSummary) {
                equals = (getTestID().equals(((GrammarTestSummary) o).getTestID()));
            } else
                equals = super.equals(o);

            return equals;
        }
    }

    /**
     * Supplies summary rows and keeps a test-ID-to-summary map in step with them. The document's
     * element list is read only in getElements; after that, add, remove, setTestID and
     * updateResults change the map and the viewer incrementally, and handleEvent routes DOM events
     * to them.
     */
    public class SummaryContentProvider implements IStructuredContentProvider, EventListener {
        TableViewer viewer;
        Hashtable map = new Hashtable();

        public SummaryContentProvider(TableViewer viewer) {
            this.viewer = viewer;
        }

        public GrammarTestSummary getTestSummary(String testID) {
            return (GrammarTestSummary) map.get(testID);
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            viewer = (TableViewer) v;
        }

        public void dispose() {
        }

        /**
         * Rebuilds everything from the document: the map is cleared first so summaries of deleted
         * runs do not linger, then every GrammarTest element under the root becomes a new summary.
         * If two runs share an ID, both rows appear but the map keeps only the later one.
         */
        public Object[] getElements(Object parent) {
            GrammarTestDocument doc = (GrammarTestDocument) parent;
            Element root = doc.getRoot();
            NodeList batchNodes = root.getElementsByTagName("GrammarTest");
            int numBatches = batchNodes.getLength();
            map.clear();
            ArrayList tests = new ArrayList();
            for (int i = 0; i < numBatches; i++) {
                Element batchResult = (Element) batchNodes.item(i);
                GrammarTestSummary gts = new GrammarTestSummary(batchResult);
                tests.add(gts);
                map.put(gts.getTestID(), gts);
            }
            return tests.toArray();
        }

        /**
         * Renames the summary stored under oldID to newID and refreshes its row.
         */
        public GrammarTestSummary setTestID(String oldID, String newID) {
            // The summary is re-keyed under the new ID, and its element attribute is rewritten.
            // syncExec from the UI thread, which is where the rename path calls this, runs the
            // runnable at once.
            final GrammarTestSummary gts = (GrammarTestSummary) map.remove(oldID);
            gts.setTestID(newID);
            map.put(newID, gts);
            myShell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    try {
                        if (!summaryTable.isDisposed()) {
                            viewer.update(gts, new String[] { TestDetailsTabItem.PROPERTY_TEST_RUN_ID });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            return gts;
        }

        /**
         * Called from job threads by aboutToRun. syncExec makes the row exist before this returns,
         * so the selection that aboutToRun makes next can find it; the new row is also selected
         * when the resultsTabOnRun property is "1", its default.
         */
        public void add(Node node) {
            final GrammarTestSummary gts = new GrammarTestSummary(node);
            map.put(gts.getTestID(), gts);
            myShell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    try {
                        if (!summaryTable.isDisposed()) {
                            viewer.add(gts);
                            viewer.reveal(gts);
                            if (editor.getTestProperties().getProperty(
                                    "properties.data.selected.resultsTabOnRun", "1").equals("1")) { //$NON-NLS-1$ //$NON-NLS-2$
                                summaryViewer.setSelection(new StructuredSelection(gts), true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }

        /**
         * The map key is the element's id attribute. Only a summary still in the map is removed,
         * so a second call for the same node does nothing; together with the summary row, the
         * details rows of the run's audio elements are removed too.
         */
        public void remove(final Node node) {
            Element element = (Element) node;
            String key = element.getAttribute("id");
            final GrammarTestSummary gts = (GrammarTestSummary) map.remove(key);
            if (key != null && gts != null) {
                myShell.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        try {
                            if (!summaryTable.isDisposed()) {
                                viewer.remove(gts);
                                detailsContentProvider.remove(node);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        }

        /**
         * Adjusts the cached counts for one result change and redraws only the count and accuracy
         * columns. An ID not in the map, for example a run already deleted, is ignored.
         */
        public void updateResults(String testID, String previousResult, String result) {
            final GrammarTestSummary gts = (GrammarTestSummary) map.get(testID);
            if (testID != null && gts != null) {
                gts.decrementResultType(previousResult);
                gts.incrementResultType(result);
                myShell.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        try {
                            if (!summaryTable.isDisposed()) {
                                viewer.update(gts, new String[] { TestDetailsTabItem.PROPERTY_TOTAL_AUDIO_FILES,
                                        TestDetailsTabItem.PROPERTY_TOTAL_ERRORS, TestDetailsTabItem.PROPERTY_TOTAL_ACCEPTS,
                                        TestDetailsTabItem.PROPERTY_TOTAL_CORRECT_ACCEPTS,
                                        TestDetailsTabItem.PROPERTY_TOTAL_FALSE_ACCEPTS_IN,
                                        TestDetailsTabItem.PROPERTY_TOTAL_FALSE_ACCEPTS_OUT,
                                        TestDetailsTabItem.PROPERTY_TOTAL_REJECTS,
                                        TestDetailsTabItem.PROPERTY_TOTAL_CORRECT_REJECTS,
                                        TestDetailsTabItem.PROPERTY_TOTAL_FALSE_REJECTS,
                                        TestDetailsTabItem.PROPERTY_ACCURACY });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.events.EventListener#handleEvent(org.w3c.dom.events.Event)
         */
        public void handleEvent(org.w3c.dom.events.Event evt) {
            Node node = (Node) evt.getTarget();
            String nodeName = node.getNodeName();
            final String type = evt.getType();
            try {
            	evt.stopPropagation();
            } catch (Exception e) {
            	e.printStackTrace();
            }
            
            if (type.equals("DOMNodeRemoved")) {
                if (nodeName.equals("GrammarTest")) {
                    remove(node);
                }
            } else if (type.equals("DOMNodeInserted")) {
                if (nodeName.equals("GrammarTest")) {
                    add(node);
                }
            } else if (evt.getType().equals(AccuracyCompletedEvent.event_type)) {
            	evt.stopPropagation();
                updateResults(((Element) ((AccuracyCompletedEvent) evt).getTestNode()).getAttribute("id"),
                        ((AccuracyCompletedEvent) evt).getPreviousResult(), ((AccuracyCompletedEvent) evt).getResult());
            } else if (evt.getType().equals(RecognitionCompletedEvent.event_type)) {
            	evt.stopPropagation();
                updateResults(((Element) ((RecognitionCompletedEvent) evt).getTestNode()).getAttribute("id"),
                        ((RecognitionCompletedEvent) evt).getPreviousResult(), ((RecognitionCompletedEvent) evt)
                                .getResult());
            }
        }
    }

    /**
     * Maps columnIndex to its property through summaryColumnNames and returns that property's text
     * from the summary; any column without a branch shows an empty string.
     */
    public class SummaryLabelProvider extends LabelProvider implements ITableLabelProvider {
        private final String USING_DEFAULT_VALUE = "*"; //$NON-NLS-1$

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        
        public String getColumnText(Object element, int columnIndex) {
            String text = ""; //$NON-NLS-1$
            GrammarTestSummary summary = (GrammarTestSummary) element;
            String property = summaryColumnNames[columnIndex];
            if (PROPERTY_TEST_RUN_ID.equals(property)) {
                text = summary.getTestID();
            } else if (PROPERTY_ACCURACY.equals(property)) {
                text = summary.getAccuracy();
            } else if (PROPERTY_TOTAL_AUDIO_FILES.equals(property)) {
                text = summary.getFilesTestedString();
            } else if (PROPERTY_TOTAL_ERRORS.equals(property)) {
                text = summary.getTotalErrors().toString();
            } else if (PROPERTY_TOTAL_ACCEPTS.equals(property)) {
                text = summary.getTotalAccepts().toString();
            } else if (PROPERTY_TOTAL_REJECTS.equals(property)) {
                text = summary.getTotalRejects().toString();
            } else if (PROPERTY_TOTAL_CORRECT_ACCEPTS.equals(property)) {
                text = summary.getTotalCorrectAccepts().toString();
            } else if (PROPERTY_TOTAL_CORRECT_REJECTS.equals(property)) {
                text = summary.getTotalCorrectRejects().toString();
            } else if (PROPERTY_TOTAL_FALSE_ACCEPTS_IN.equals(property)) {
                text = summary.getTotalFalseAcceptsIn().toString();
            } else if (PROPERTY_TOTAL_FALSE_ACCEPTS_OUT.equals(property)) {
                text = summary.getTotalFalseAcceptsOut().toString();
            } else if (PROPERTY_TOTAL_FALSE_REJECTS.equals(property)) {
                text = summary.getTotalFalseRejects().toString();
            } else if (PROPERTY_TEST_DATE.equals(property)) {
                text = summary.getTestDate();
            } else if (PROPERTY_CONFIDENCE.equals(property)) {
                text = summary.getConfidence();
            } else if (PROPERTY_SENSITIVITY.equals(property)) {
                text = summary.getSensitivity();
            } else if (PROPERTY_SPEED_VS_ACCURACY.equals(property)) {
                text = summary.getSpeedVsAccuracy();
            } else if (PROPERTY_COMPLETE_TIMEOUT.equals(property)) {
                text = summary.getCompleteTimeout();
            } else if (PROPERTY_INCOMPLETE_TIMEOUT.equals(property)) {
                text = summary.getIncompleteTimeout();
            } else if (PROPERTY_NBEST.equals(property)) {
                text = summary.getNBest();
            }
            return text;
        }
    }

    /**
     * Makes the run ID the only editable summary column; renaming goes through
     * SummaryContentProvider.setTestID so the map, the DOM attribute and the row stay in step.
     */
    public class SummaryCellModifier implements ICellModifier {
        private TestDetailsTabItem tab;

        public SummaryCellModifier(TestDetailsTabItem tab) {
            super();
            this.tab = tab;
        }

        public boolean canModify(Object element, String property) {
            boolean canEdit = false;
            if (property.equals(TestDetailsTabItem.PROPERTY_TEST_RUN_ID)) {
                canEdit = true;
            }
            return canEdit;
        }

        /**
         * JFace calls this only after canModify returns true, so in practice it runs for the run
         * ID column and returns the current ID as the text editor's starting value. The column
         * index is recorded in selectedColumn.
         */
        public Object getValue(Object element, String property) {
            int column = tab.getSummaryColumnNames().indexOf(property);
            selectedColumn = column;
            Object value = ""; //$NON-NLS-1$
            GrammarTestSummary summary = (GrammarTestSummary) element;
            property = summaryColumnNames[column];
            if (PROPERTY_TEST_RUN_ID.equals(property)) {
                value = summary.getTestID();
            } else if (PROPERTY_ACCURACY.equals(property)) {
                value = summary.getAccuracy();
            } else if (PROPERTY_TOTAL_AUDIO_FILES.equals(property)) {
                value = summary.getFilesTestedString();
            } else if (PROPERTY_TOTAL_ERRORS.equals(property)) {
                value = summary.getTotalErrors().toString();
            } else if (PROPERTY_TOTAL_ACCEPTS.equals(property)) {
                value = summary.getTotalAccepts().toString();
            } else if (PROPERTY_TOTAL_REJECTS.equals(property)) {
                value = summary.getTotalRejects().toString();
            } else if (PROPERTY_TOTAL_CORRECT_ACCEPTS.equals(property)) {
                value = summary.getTotalCorrectAccepts().toString();
            } else if (PROPERTY_TOTAL_CORRECT_REJECTS.equals(property)) {
                value = summary.getTotalCorrectRejects().toString();
            } else if (PROPERTY_TOTAL_FALSE_ACCEPTS_IN.equals(property)) {
                value = summary.getTotalFalseAcceptsIn().toString();
            } else if (PROPERTY_TOTAL_FALSE_ACCEPTS_OUT.equals(property)) {
                value = summary.getTotalFalseAcceptsOut().toString();
            } else if (PROPERTY_TOTAL_FALSE_REJECTS.equals(property)) {
                value = summary.getTotalFalseRejects().toString();
            } else if (PROPERTY_TEST_DATE.equals(property)) {
                value = summary.getTestDate();
            } else if (PROPERTY_CONFIDENCE.equals(property)) {
                value = summary.getConfidence();
            } else if (PROPERTY_SENSITIVITY.equals(property)) {
                value = summary.getSensitivity();
            } else if (PROPERTY_SPEED_VS_ACCURACY.equals(property)) {
                value = summary.getSpeedVsAccuracy();
            } else if (PROPERTY_COMPLETE_TIMEOUT.equals(property)) {
                value = summary.getCompleteTimeout();
            } else if (PROPERTY_INCOMPLETE_TIMEOUT.equals(property)) {
                value = summary.getIncompleteTimeout();
            } else if (PROPERTY_NBEST.equals(property)) {
                value = summary.getNBest();
            }
            return value;
        }

        /**
         * JFace passes the table item, not the summary, so the summary is taken from the item's
         * data. The rename is deferred with asyncExec, trims surrounding spaces, and then
         * refreshes the details table, whose test ID column shows the run ID; the run filter is
         * rebuilt from the current selection when one is installed.
         */
        public void modify(Object element, String property, final Object value) {
            int column = tab.getSummaryColumnNames().indexOf(property);
            TableItem item = (TableItem) element;
            final GrammarTestSummary results = (GrammarTestSummary) item.getData();
            switch (column) {
            case 0:
                myShell.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        try {
                            String newValue = ((String) value).trim();
                            String previousValue = results.getTestID();
                            summaryProvider.setTestID(previousValue, newValue);
                            detailsTable.setRedraw(false);
                            detailsViewer.refresh();
                            if (resultsFilter != null) {
                                filterSelection();
                            }
                            detailsTable.setRedraw(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;

            }
            return;
        }

    }

    /**
     * Only stores the editor and shell and attaches the container; no widgets exist until
     * initialize runs createContent, so initialize must come before any menu action or job
     * callback.
     */
    public TestDetailsTabItem(CTabFolder parent, int style, GrammarTestToolEditor editor) {
        super(parent, style);
        this.editor = editor;
        myShell = parent.getShell();
        setControl(container);
    }

    public void initialize() {
        super.initialize();
        createContent(container);

    }

    /**
     * The vertical SashForm stacks the summary section above the details section and gives them 35
     * and 65 parts of the height. updateSummaryButtons runs last because it needs the popup menu
     * items and the summary table created by the two section builders.
     */
    private void createContent(Composite parent) {
        IWorkbench wb = PlatformUI.getWorkbench();
        wb.getHelpSystem().setHelp(parent, "com.ibm.voicetools.grammar.batchtest.doc.batch_gram_results");

        SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
        Composite leftForm = new SashForm(sashForm, SWT.HORIZONTAL);
        Section summarySection = createSummarySection(leftForm);

        Composite rightForm = new SashForm(sashForm, SWT.HORIZONTAL);
        Section section = createDetailsSection(rightForm);
        updateCategoryFilter();

        sashForm.setWeights(new int[] { 35, 65 });
        parent.pack();
        parent.layout();

        updateSummaryButtons();

    }

    /**
     * The popup menu is built before the columns, and the viewer is created only after every
     * column exists, since the viewer's column properties and cell editors are indexed by column
     * position.
     */
    private Section createSummarySection(Composite panneau) {
        int sectionstyle = Section.TITLE_BAR | Section.COMPACT;
        Section section = GrammarTestToolEditor.toolkit.createSection(panneau, sectionstyle);

        section.setText(MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.42")); //$NON-NLS-1$

        section.setLayout(new GridLayout());
        GrammarTestToolEditor.toolkit.createCompositeSeparator(section);
        Composite sectionClient = GrammarTestToolEditor.toolkit.createComposite(section);

        GridLayout layout = new GridLayout(1, false);
        sectionClient.setLayout(layout);

        section.setClient(sectionClient);
        GridData data = new GridData();
        section.setLayoutData(data);

        int tableStyle = SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL;

        summaryTable = GrammarTestToolEditor.toolkit.createTable(sectionClient, tableStyle);
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 1;
        summaryTable.setLayoutData(data);
        summaryTable.setHeaderVisible(true);
        summaryTable.setLinesVisible(true);
        Menu summaryPopupMenu = createSummaryPopupMenu();
        summaryTable.setMenu(summaryPopupMenu);
        // Each known name gets its own alignment, width key and default width. A name matching no
        // branch would get no column, shifting every later column against summaryColumnNames.
        for (int i = 0; i < summaryColumnNames.length; i++) {
            String columnName = summaryColumnNames[i];
            if (PROPERTY_TEST_RUN_ID.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.LEFT, "properties.summary.columnsize.id", 80); //$NON-NLS-1$
            } else if (PROPERTY_ACCURACY.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.accuracy", 60);  //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_AUDIO_FILES.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.total", 50); //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_ERRORS.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.errors", 60); //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_ACCEPTS.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.accepts", 40); //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_REJECTS.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.rejects", 40); //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_CORRECT_ACCEPTS.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.correctaccepts", 40);  //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_CORRECT_REJECTS.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.correctrejects", 40); //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_FALSE_ACCEPTS_IN.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.falseacceptsin", 40); //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_FALSE_ACCEPTS_OUT.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.falseacceptsout", 40); //$NON-NLS-1$
            } else if (PROPERTY_TOTAL_FALSE_REJECTS.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.falserejects", 40); //$NON-NLS-1$
            } else if (PROPERTY_TEST_DATE.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.LEFT, "properties.summary.columnsize.date", 140); //$NON-NLS-1$
            } else if (PROPERTY_CONFIDENCE.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.confidence", 70); //$NON-NLS-1$
            } else if (PROPERTY_SENSITIVITY.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.sensitivity", 65); //$NON-NLS-1$
            } else if (PROPERTY_SPEED_VS_ACCURACY.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.speedvsaccuracy", 110);     //$NON-NLS-1$
            } else if (PROPERTY_COMPLETE_TIMEOUT.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.completetimeout", 105); //$NON-NLS-1$
            } else if (PROPERTY_INCOMPLETE_TIMEOUT.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.incompletetimeout", 105); //$NON-NLS-1$
            } else if (PROPERTY_NBEST.equals(columnName)) {
                createTableColumn(summaryTable, columnName, SWT.RIGHT, "properties.summary.columnsize.nbest", 40); //$NON-NLS-1$
            }
        }
        createSummaryTableViewer();
        summaryTable.pack();
        return section;
    }

    /**
     * Creates one column whose starting width is the stored value under key, or defaultWidth when
     * nothing is stored; a non-numeric stored value throws NumberFormatException out of this
     * method. Clicking the header re-sorts the details viewer by label; for summary headers no
     * details column matches, so DetailsSorter keeps index 0 and sorts by test ID.
     */
    private void createTableColumn(Table table, final String label, int labelPosition, String key, int defaultWidth) {
        Properties testProperties = editor.getTestProperties();
        Integer width = null;
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setText(label);
        column.setAlignment(labelPosition);
        column.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                detailsViewer.setSorter(new DetailsSorter(label));
            }
        });
        String string_width = testProperties.getProperty(key);
        if (string_width != null) {
            width = new Integer(string_width);
        }
        if (width == null) {
            width = new Integer(defaultWidth);
        }
        column.setWidth(width);
        column.addControlListener(new myControlListener(key));
    }

    /**
     * Builds the details table, its viewer, and the eight category check boxes in a four-column
     * grid. Each box's state comes from its properties.details.selected.* entry, defaulting to
     * "1", so every category is shown until unchecked.
     */
    private Section createDetailsSection(Composite panneau) {
        Properties testProperties = editor.getTestProperties();
        int sectionstyle = Section.TITLE_BAR | Section.COMPACT;
        Section section = GrammarTestToolEditor.toolkit.createSection(panneau, sectionstyle);

        section.setText(MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.66")); //$NON-NLS-1$

        section.setLayout(new GridLayout());

        GrammarTestToolEditor.toolkit.createCompositeSeparator(section);
        int COLUMNS = detailsColumnNames.length;

        Composite sectionClient = GrammarTestToolEditor.toolkit.createComposite(section);

        GridLayout layout = new GridLayout(1, false);
        sectionClient.setLayout(layout);

        section.setClient(sectionClient);
        GridData data = new GridData();
        section.setLayoutData(data);

        int tableStyle = SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
        // Horizontal scrolling is enabled here, unlike the summary table, because the details
        // columns are wide by default.
        detailsTable = GrammarTestToolEditor.toolkit.createTable(sectionClient, tableStyle);
        data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 1;
        detailsTable.setLayoutData(data);
        detailsTable.setHeaderVisible(true);
        detailsTable.setLinesVisible(true);
        Menu popupMenu = createDetailsPopupMenu();
        detailsTable.setMenu(popupMenu);

        for (int i = 0; i < detailsColumnNames.length; i++) {
            String columnName = detailsColumnNames[i];
            if (PROPERTY_TEST_ID.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.id", 100); //$NON-NLS-1$
            } else if (PROPERTY_AUDIO_FILE.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.file", 150);   //$NON-NLS-1$            
            } else if (PROPERTY_RESULT.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.result", 42); //$NON-NLS-1$
            } else if (PROPERTY_CONFIDENCE_LEVEL.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.RIGHT, "properties.details.columnsize.confidence", 47); //$NON-NLS-1$
            } else if (PROPERTY_UTTERANCE.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.utterance", 80); //$NON-NLS-1$
            } else if (PROPERTY_TRANSCRIPTION.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.exputterance", 80); //$NON-NLS-1$
            } else if (PROPERTY_INTERPRETATION.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.si", 150); //$NON-NLS-1$
            } else if (PROPERTY_TRANSCRIPTION_INTERPRETATION.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.expsi", 150); //$NON-NLS-1$
            } else if (PROPERTY_GRAMMAR.equals(columnName)) {
                createTableColumn(detailsTable, columnName, SWT.LEFT, "properties.details.columnsize.grammar", 150); 		//$NON-NLS-1$
            }
        }
        createDetailsTableViewer();

        Composite buttonsComposite = GrammarTestToolEditor.toolkit.createComposite(sectionClient);

        layout = new GridLayout(4, false);
        buttonsComposite.setLayout(layout);
        data = new GridData();
        buttonsComposite.setLayoutData(data);

        // The setData value is the ID buttonPressed switches on, and the saved property overrides
        // the initial checked state set just before it.
        showAccepts = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showaccepts"), SWT.CHECK); //$NON-NLS-1$
        showAccepts.setData(new Integer('Q'));
        showAccepts.addSelectionListener(buttonListener);
        showAccepts.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showaccepts")); //$NON-NLS-1$
        showAccepts.setSelection(true);
        showAccepts.addSelectionListener(buttonListener);
        String toolDataString_showAccepts = testProperties.getProperty("properties.details.selected.showaccepts", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        showAccepts.setSelection((toolDataString_showAccepts.equals("1")) ? true : false); //$NON-NLS-1$

        showCorrectAccepts = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showcorrectaccepts"), SWT.CHECK); //$NON-NLS-1$
        showCorrectAccepts.setData(new Integer('R'));
        showCorrectAccepts.addSelectionListener(buttonListener);
        showCorrectAccepts.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showcorrectaccepts")); //$NON-NLS-1$
        showCorrectAccepts.setSelection(true);
        showCorrectAccepts.addSelectionListener(buttonListener);
        String toolDataString_showCorrectAccepts = testProperties.getProperty(
                "properties.details.selected.showcorrectaccepts", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        showCorrectAccepts.setSelection((toolDataString_showCorrectAccepts.equals("1")) ? true : false); //$NON-NLS-1$

        showFalseAcceptsIn = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showfalseacceptsin"), SWT.CHECK); //$NON-NLS-1$
        showFalseAcceptsIn.setData(new Integer('S'));
        showFalseAcceptsIn.addSelectionListener(buttonListener);
        showFalseAcceptsIn.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showfalseacceptsin")); //$NON-NLS-1$
        showFalseAcceptsIn.setSelection(true);
        showFalseAcceptsIn.addSelectionListener(buttonListener);
        String toolDataString_FalseAcceptsIn = testProperties.getProperty(
                "properties.details.selected.showfalseacceptsin", "1");
        showFalseAcceptsIn.setSelection((toolDataString_FalseAcceptsIn.equals("1")) ? true : false); 

        showFalseAcceptsOut = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showfalseacceptsout"), SWT.CHECK); //$NON-NLS-1$
        showFalseAcceptsOut.setData(new Integer('b'));
        showFalseAcceptsOut.addSelectionListener(buttonListener);
        showFalseAcceptsOut.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showfalseacceptsout")); //$NON-NLS-1$
        showFalseAcceptsOut.setSelection(true);
        showFalseAcceptsOut.addSelectionListener(buttonListener);
        String toolDataString_FalseAcceptsOut = testProperties.getProperty(
                "properties.details.selected.showfalseacceptsout", "1");
        showFalseAcceptsOut.setSelection((toolDataString_FalseAcceptsOut.equals("1")) ? true : false); //$NON-NLS-1$

        showRejects = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showrejects"), SWT.CHECK); //$NON-NLS-1$
        showRejects.setData(new Integer('T'));
        showRejects.addSelectionListener(buttonListener);
        showRejects.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showrejects")); //$NON-NLS-1$
        showRejects.setSelection(true);
        showRejects.addSelectionListener(buttonListener);
        String toolDataString_showRejects = testProperties.getProperty("properties.details.selected.showrejects", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        showRejects.setSelection((toolDataString_showRejects.equals("1")) ? true : false); //$NON-NLS-1$

        showCorrectRejects = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showcorrectrejects"), SWT.CHECK); //$NON-NLS-1$
        showCorrectRejects.setData(new Integer('U'));
        showCorrectRejects.addSelectionListener(buttonListener);
        showCorrectRejects.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showcorrectrejects")); //$NON-NLS-1$
        showCorrectRejects.setSelection(true);
        showCorrectRejects.addSelectionListener(buttonListener);
        String toolDataString_showCorrectRejects = testProperties.getProperty(
                "properties.details.selected.showcorrectrejects", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        showCorrectRejects.setSelection((toolDataString_showCorrectRejects.equals("1")) ? true : false); //$NON-NLS-1$

        showFalseRejects = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showfalserejects"), SWT.CHECK); //$NON-NLS-1$
        showFalseRejects.setData(new Integer('V'));
        showFalseRejects.addSelectionListener(buttonListener);
        showFalseRejects.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showfalserejects")); //$NON-NLS-1$
        showFalseRejects.setSelection(true);
        showFalseRejects.addSelectionListener(buttonListener);
        String toolDataString_falseRejects = testProperties.getProperty(
                "properties.details.selected.showfalserejects", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        showFalseRejects.setSelection((toolDataString_falseRejects.equals("1")) ? true : false); //$NON-NLS-1$

        showFailures = GrammarTestToolEditor.toolkit.createButton(buttonsComposite, MRCPTestToolPlugin
                .getResourceString("MRCPGrammarTesttool.showfailures"), SWT.CHECK); //$NON-NLS-1$
        showFailures.setData(new Integer('W'));
        showFailures.addSelectionListener(buttonListener);
        showFailures.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showfailures")); //$NON-NLS-1$
        showFailures.setSelection(true);
        showFailures.addSelectionListener(buttonListener);
        String toolDataString_falseFailures = testProperties.getProperty(
                "properties.details.selected.showfailures", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        showFailures.setSelection((toolDataString_falseFailures.equals("1")) ? true : false); //$NON-NLS-1$

        detailsTable.pack();
        updateCategoryFilter();
        return section;
    }

    /**
     * Hash lookup is on, and NodeComparer decides which summaries count as the same row. setInput
     * makes the provider build its map from the document, and each selection change rebuilds the
     * run filter on the details viewer and refreshes the menu enablement.
     */
    private void createSummaryTableViewer() {

        summaryViewer = new TableViewer(summaryTable);
        summaryViewer.setUseHashlookup(true);
        summaryViewer.setColumnProperties(summaryColumnNames);
        summaryViewer.setComparer(new NodeComparer());
        int numColumns = summaryColumnNames.length;
        CellEditor[] editors = new CellEditor[numColumns];
        // Only column 0, the run ID, gets a text editor; the null entries leave every other column
        // read-only.
        editors[0] = new TextCellEditor(summaryTable);
        for (int i = 1; i < numColumns; i++) {
            editors[i] = null;
        }
        summaryViewer.setCellEditors(editors);
        summaryModifier = new SummaryCellModifier(this);
        summaryViewer.setCellModifier(summaryModifier);

        summaryProvider = new SummaryContentProvider(summaryViewer);
        summaryViewer.setContentProvider(summaryProvider);
        summaryViewer.setLabelProvider(new SummaryLabelProvider());

        summaryViewer.setInput(editor.getDocument());
        summaryViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                filterSelection();
                updateSummaryButtons();
            }

        });

    }

    private boolean isRunning(String summaryID) {
        return runList.contains(summaryID);
    }

    /**
     * Safe to call from job threads because the work runs in syncExec. Select all is enabled when
     * some rows are unselected, deselect all when any are selected, and the run actions only when
     * something is selected and no selected run is in runList. For example, with 3 runs all
     * selected and none running, select all is off and deselect, remove, retest, recalculate and
     * plot are on.
     */
    private void updateSummaryButtons() {
        myShell.getDisplay().syncExec(new Runnable() {

            public void run() {
                try {
                    TableItem[] selectedItems = summaryTable.getSelection();
                    int numSelected = 0;
                    if (selectedItems != null) {
                        numSelected = selectedItems.length;
                    }
                    int numAvailable = summaryTable.getItemCount();

                    selectAllButton.setEnabled((numAvailable > 0 && numSelected < numAvailable));
                    deselectAllButton.setEnabled(numSelected > 0);

                    boolean isRunning = false;
                    synchronized (runList) {
                        for (int i = 0; i < runList.size() && !isRunning; i++) {
                            String testID = (String) runList.get(i);
                            for (int j = 0; j < selectedItems.length && !isRunning; j++) {
                                GrammarTestSummary gts = (GrammarTestSummary) selectedItems[j].getData();
                                if (testID.equals(gts.getTestID())) {
                                    isRunning = true;
                                }
                            }
                        }
                    }

                    removeSelectedButton.setEnabled(numSelected > 0 && !isRunning);
                    rerunSelectedButton.setEnabled(numSelected > 0 && !isRunning);
                    recalculateButton.setEnabled(numSelected > 0 && !isRunning);
                    plotButton.setEnabled(numSelected > 0 && !isRunning);
                    
                    // Resume additionally needs at least one selected run whose total audio count
                    // differs from its tested count; the loop stops at the first such run.
                    boolean enabled = false;
                    for (int i = 0; i < selectedItems.length && !enabled; i++) {
                        GrammarTestSummary gts = (GrammarTestSummary) selectedItems[i].getData();
                        Element selectedSummaryNode = (Element) gts.getNode();
                        int apparentNumAudioFiles = editor.getDocument().getTotalNumAudioFiles(selectedSummaryNode);
                        int actualNumAudioFiles = editor.getDocument().getNumAudioFilesTested(selectedSummaryNode);
                        enabled = (apparentNumAudioFiles != actualNumAudioFiles);
                    }
                    // Any exception in this block, for example a menu item that was never created,
                    // is printed, and the items updated before it keep their new state.
                    resumeButton.setEnabled(numSelected > 0 && !isRunning && enabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Replaces the run filter with one built from the currently selected summary items. Redraw is
     * switched off during the swap, and an empty selection still installs a filter.
     */
    private void filterSelection() {
        try {
            TableItem[] selectedItemsToFilter = summaryTable.getSelection();
            detailsTable.setRedraw(false);
            if (resultsFilter != null) {
                detailsViewer.removeFilter(resultsFilter);
            }
            resultsFilter = new ResultsFilter(selectedItemsToFilter);
            detailsViewer.addFilter(resultsFilter);
            detailsTable.setRedraw(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the result values whose show property is "1", defaulting to "1". For example, with
     * only showaccepts set to "0" the list holds the other seven values. When every box is
     * unchecked the list is empty and no category filter is installed, so every row shows. The
     * swap is queued with asyncExec, so it takes effect after the current event returns.
     */
    private void updateCategoryFilter() {
        final ArrayList showList = new ArrayList();
        Properties testProperties = editor.getTestProperties();

        if (testProperties.getProperty("properties.details.selected.showaccepts", "1").equals("1"))
            showList.add(VAL_ANONYMOUS_ACCEPT);
        if (testProperties.getProperty("properties.details.selected.showrejects", "1").equals("1"))
            showList.add(VAL_ANONYMOUS_REJECT);
        if (testProperties.getProperty("properties.details.selected.showcorrectaccepts", "1").equals("1"))
            showList.add(VAL_CORRECT_ACCEPT);
        if (testProperties.getProperty("properties.details.selected.showcorrectrejects", "1").equals("1"))
            showList.add(VAL_CORRECT_REJECT);
        if (testProperties.getProperty("properties.details.selected.showfalseacceptsin", "1").equals("1"))
            showList.add(VAL_FALSE_ACCEPT_IN);
        if (testProperties.getProperty("properties.details.selected.showfalseacceptsout", "1").equals("1"))
            showList.add(VAL_FALSE_ACCEPT_OUT);
        if (testProperties.getProperty("properties.details.selected.showfalserejects", "1").equals("1"))
            showList.add(VAL_FALSE_REJECT);
        if (testProperties.getProperty("properties.details.selected.showfailures", "1").equals("1"))
            showList.add(VAL_TEST_FAILURE);

        myShell.getDisplay().asyncExec(new Runnable() {

            public void run() {
                try {
                    detailsTable.setRedraw(false);
                    if (resultsCategoryFilter != null) {
                        detailsViewer.removeFilter(resultsCategoryFilter);
                    }

                    if (showList != null && showList.size() > 0) {
                        resultsCategoryFilter = new ResultsCategoryFilter(showList);
                        detailsViewer.addFilter(resultsCategoryFilter);
                    }
                    detailsTable.setRedraw(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hash lookup is off and NodeComparer matches rows, since add and update build a new
     * DetailsSource for each call and rely on comparison, not identity, to find an existing row.
     * Rows start sorted by audio file, and the viewer is the editor site's selection provider.
     */
    private void createDetailsTableViewer() {
        detailsViewer = new TableViewer(detailsTable);
        detailsViewer.setUseHashlookup(false);
        detailsViewer.setColumnProperties(detailsColumnNames);
        detailsViewer.setComparer(new NodeComparer());
        detailsContentProvider = new DetailsContentProvider(detailsViewer);
        detailsViewer.setContentProvider(detailsContentProvider);
        detailsLabelProvider = new DetailsLabelProvider();
        detailsViewer.setLabelProvider(detailsLabelProvider);
        detailsViewer.setInput(editor.getDocument());
        detailsViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {

            }

        });
        detailsViewer.setSorter(new DetailsSorter(PROPERTY_AUDIO_FILE));
        editor.getEditorSite().setSelectionProvider(detailsViewer);
    }

    /**
     * Schedules a full job with no node, so aboutToRun takes its last branch and builds a fresh
     * results node from QN_SETTINGS, copied here from the selected run. The label comes from
     * editor.getNextTestLabel, so the selected run is left untouched.
     */
    private void Retest(Element node) {
        GrammarTestDocument doc = editor.getDocument();
        GrammarTestTabItem tab = (GrammarTestTabItem) editor.getTabItem(0);
        boolean isBackground = tab.getRunInBackground();

        String test_ID = editor.getNextTestLabel();
        String jobName = GrammarTestJob.getJobLabel(editor.getEditorInput().getName(), test_ID);
        GrammarTestJob job = new GrammarTestJob(jobName, null);
        job.setResource(editor.getFile());
        job.setUser(!isBackground);
        job.setProperty(GrammarTestJob.QN_EDITOR, editor);
        job.setProperty(GrammarTestJob.QN_JOBTYPE, GrammarTestJob.JOBTYPE_FULL);
        job.setProperty(GrammarTestJob.QN_JOBID, test_ID);
        String value = editor.getTestProperties().getProperty("properties.data.selected.autoSave", "1"); //$NON-NLS-1$
        Boolean autoSave = new Boolean(value.equals("1")); //$NON-NLS-1$
        job.setProperty(GrammarTestJob.QN_AUTOSAVE, autoSave);

        Properties properties = GrammarTestDocument.getMRCPPropertiesFromNode(node);
        job.setProperty(GrammarTestJob.QN_SETTINGS, properties);
        job.setProperty(GrammarTestJob.QN_SESSIONS, new Integer(editor.getDataTab().getNumSessions()));

        job.addJobChangeListener(editor);
        // The editor and tab items 0 and 1 are the only listeners added; this tab's aboutToRun,
        // running and done run for the job only if it is one of those tab items.
        job.addJobChangeListener((IJobChangeListener) editor.getTabItem(0));
        job.addJobChangeListener((IJobChangeListener) editor.getTabItem(1));
        job.setShell(myShell);
        job.schedule();
    }

    /**
     * Schedules a resume job on the existing run node under the run's own ID. No settings are
     * attached, and in aboutToRun the resume branch refreshes without changing the node, because
     * resetAudioResults acts only on full and recalculate types.
     */
    private void Resume(Element node) {
        GrammarTestDocument doc = editor.getDocument();
        GrammarTestTabItem tab = (GrammarTestTabItem) editor.getTabItem(0);
        boolean isBackground = tab.getRunInBackground();

        String test_ID = node.getAttribute("id").toString();
        String jobName = GrammarTestJob.getJobLabel(editor.getEditorInput().getName(), test_ID);
        GrammarTestJob job = new GrammarTestJob(jobName, node);
        job.setResource(editor.getFile());
        job.setUser(!isBackground);
        job.setProperty(GrammarTestJob.QN_EDITOR, editor);
        job.setProperty(GrammarTestJob.QN_JOBTYPE, GrammarTestJob.JOBTYPE_RESUME);
        job.setProperty(GrammarTestJob.QN_JOBID, test_ID);
        String value = editor.getTestProperties().getProperty("properties.data.selected.autoSave", "1"); //$NON-NLS-1$
        Boolean autoSave = new Boolean(value.equals("1")); //$NON-NLS-1$
        job.setProperty(GrammarTestJob.QN_AUTOSAVE, autoSave);
        job.setProperty(GrammarTestJob.QN_SESSIONS, new Integer(editor.getDataTab().getNumSessions()));

        job.addJobChangeListener(editor);
        job.addJobChangeListener((IJobChangeListener) editor.getTabItem(0));
        job.addJobChangeListener((IJobChangeListener) editor.getTabItem(1));
        job.setShell(myShell);
        job.schedule();
    }

    /**
     * Schedules a recalculate job on the existing run node under its own ID; aboutToRun then
     * reclassifies the stored results in place before the job runs.
     */
    private void Recalculate(Element node) {
        GrammarTestTabItem tab = (GrammarTestTabItem) editor.getTabItem(0);
        boolean isBackground = tab.getRunInBackground();

        String test_ID = node.getAttribute("id").toString();
        String jobName = GrammarTestJob.getJobLabel(editor.getEditorInput().getName(), test_ID);
        GrammarTestJob job = new GrammarTestJob(jobName, node);
        job.setResource(editor.getFile());
        job.setUser(!isBackground);
        job.setProperty(GrammarTestJob.QN_EDITOR, editor);
        job.setProperty(GrammarTestJob.QN_JOBTYPE, GrammarTestJob.JOBTYPE_RECALCULATE);
        job.setProperty(GrammarTestJob.QN_JOBID, test_ID);
        job.setProperty(GrammarTestJob.QN_SESSIONS, new Integer(editor.getDataTab().getNumSessions()));
        String value = editor.getTestProperties().getProperty("properties.data.selected.autoSave", "1"); //$NON-NLS-1$
        Boolean autoSave = new Boolean(value.equals("1")); //$NON-NLS-1$
        job.setProperty(GrammarTestJob.QN_AUTOSAVE, autoSave);

        job.addJobChangeListener(editor);
        job.addJobChangeListener((IJobChangeListener) editor.getTabItem(0));
        job.addJobChangeListener((IJobChangeListener) editor.getTabItem(1));
        job.setShell(myShell);
        job.schedule();
    }

    /**
     * Each case stores the check box's new state as "1" or "0" and rebuilds the category filter
     * from all stored states, not only the changed one.
     */
    private void buttonPressed(int clickID) {
        Properties testProperties = editor.getTestProperties();
        switch (clickID) {
        case 'Q':
            testProperties.setProperty("properties.details.selected.showaccepts", ((showAccepts.getSelection()) ? "1" //$NON-NLS-1$ //$NON-NLS-2$
                    : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        case 'R':
            testProperties.setProperty("properties.details.selected.showcorrectaccepts",
                    ((showCorrectAccepts.getSelection()) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        case 'S':
            testProperties.setProperty("properties.details.selected.showfalseacceptsin",
                    ((showFalseAcceptsIn.getSelection()) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        case 'b':
            testProperties.setProperty("properties.details.selected.showfalseacceptsout",
                    ((showFalseAcceptsOut.getSelection()) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        case 'T':
            testProperties.setProperty("properties.details.selected.showrejects",
                    ((showRejects.getSelection()) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        case 'U':
            testProperties.setProperty("properties.details.selected.showcorrectrejects",
                    ((showCorrectRejects.getSelection()) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        case 'V':
            testProperties.setProperty("properties.details.selected.showfalserejects",
                    ((showFalseRejects.getSelection()) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        case 'W':
            testProperties.setProperty("properties.details.selected.showfailures",
                    ((showFailures.getSelection()) ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            updateCategoryFilter();
            break;
        }

    }

    /**
     * Detaches the run's element from the document first, then removes its rows.
     * SummaryContentProvider.remove ignores an ID it no longer maps, so a removal that also
     * arrives through a DOM event does no harm.
     */
    private void deleteTestResults(String summaryID) {
        Node node = summaryProvider.getTestSummary(summaryID).getNode();

        Node parentNode = node.getParentNode();
        if (parentNode != null)
            parentNode.removeChild(node);
        summaryProvider.remove(node);
    }

    public Shell getShell() {
        return myShell;
    }

    private void listenForTestResults(Node node, boolean listen) {
        if (node == null)
            return;
        // Both providers are registered for both completion event types on the run's element,
        // non-capturing; done removes exactly the same four registrations, so the two must stay
        // symmetric.
        if (listen) {
            ((EventTarget) node).addEventListener(AccuracyCompletedEvent.event_type, summaryProvider, false);
            ((EventTarget) node).addEventListener(RecognitionCompletedEvent.event_type, summaryProvider, false);
            ((EventTarget) node).addEventListener(AccuracyCompletedEvent.event_type, detailsContentProvider, false);
            ((EventTarget) node).addEventListener(RecognitionCompletedEvent.event_type, detailsContentProvider, false);
        } else {
            ((EventTarget) node).removeEventListener(AccuracyCompletedEvent.event_type, summaryProvider, false);
            ((EventTarget) node).removeEventListener(RecognitionCompletedEvent.event_type, summaryProvider, false);
            ((EventTarget) node).removeEventListener(AccuracyCompletedEvent.event_type, detailsContentProvider, false);
            ((EventTarget) node).removeEventListener(RecognitionCompletedEvent.event_type, detailsContentProvider, false);
        }
    }

    /**
     * A full refresh of both viewers, used after resetAudioResults rewrote a run in place;
     * syncExec lets job threads call it.
     */
    private void refreshDetails() {

        myShell.getDisplay().syncExec(new Runnable() {

            public void run() {
                try {
                    summaryViewer.refresh();
                    detailsViewer.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Prepares the results node before the job does any work. Recalculate resets results in place,
     * resume leaves the node as it is, a full job with a node clones it under the new ID and
     * strips its old results, and a full job without a node creates one from its settings. In
     * every case the node gets the completion listeners and, when resultsTabOnRun is "1", its
     * summary row is selected.
     */
    public void aboutToRun(IJobChangeEvent event) {
        Job job = event.getJob();
        if (job instanceof GrammarTestJob) {
            final GrammarTestJob gjob = (GrammarTestJob) job;
            Element node = (Element) gjob.getProperty(GrammarTestJob.QN_NODE);
            boolean revealResults = editor.getTestProperties().getProperty("properties.data.selected.resultsTabOnRun", "1").equals("1");

            if (GrammarTestJob.JOBTYPE_RECALCULATE.equals(gjob.getProperty(GrammarTestJob.QN_JOBTYPE))) {
                resetAudioResults(node, (Integer) gjob.getProperty(GrammarTestJob.QN_JOBTYPE));
                refreshDetails();
            } else if (GrammarTestJob.JOBTYPE_RESUME.equals(gjob.getProperty(GrammarTestJob.QN_JOBTYPE))) {
                resetAudioResults(node, (Integer) gjob.getProperty(GrammarTestJob.QN_JOBTYPE));
                refreshDetails();
            } else if (node != null) {
                String test_ID = (String) gjob.getProperty(GrammarTestJob.QN_JOBID);
                // A deep clone, so the run being retested keeps its own results while the copy
                // gets the new ID and is stripped by a full reset before it is added to the
                // document.
                Node testNode = node.cloneNode(true);
                ((Element) testNode).setAttribute("id", test_ID);
                resetAudioResults(testNode, GrammarTestJob.JOBTYPE_FULL);
                GrammarTestDocument doc = editor.getDocument();
                doc.addTestResultsToDocument(testNode);
                // The job is handed the node it should fill in, replacing the one it was created
                // with.
                gjob.setProperty(GrammarTestJob.QN_NODE, testNode);
                node = (Element) testNode;
                summaryProvider.add(testNode);
                detailsContentProvider.add(testNode);
            } else {
                String test_ID = (String) gjob.getProperty(GrammarTestJob.QN_JOBID);
                Properties settings = (Properties) gjob.getProperty(GrammarTestJob.QN_SETTINGS);
                node = editor.getDocument().createResultsNode(test_ID, settings);
                gjob.setProperty(GrammarTestJob.QN_NODE, node);
                summaryProvider.add(node);
                detailsContentProvider.add(node);
            }
            listenForTestResults(node, true);
            if (revealResults) {
                myShell.getDisplay().syncExec(new Runnable() {

                    public void run() {
                        String test_ID = (String) gjob.getProperty(GrammarTestJob.QN_JOBID);
                        GrammarTestSummary summary = summaryProvider.getTestSummary(test_ID);
                        summaryViewer.setSelection(new StructuredSelection(summary), true);
                    }
                });
            }
        }
    }

    public void awake(IJobChangeEvent event) {
    }

    /**
     * Asks the user on the UI thread whether to delete the run. The title depends on whether the
     * job failed or was cancelled, and the one-element array carries the answer out of the
     * anonymous Runnable; a dialog failure is printed and counts as no.
     */
    private boolean shouldDiscardResults(final int severity) {
        final boolean[] ok = { false };
        myShell.getDisplay().syncExec(new Runnable() {
            public void run() {
                String title = null;
                if (severity == IStatus.ERROR) {
                    title = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.TestException"); //$NON-NLS-1$
                } else {
                    title = MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.TestCancelled"); //$NON-NLS-1$
                }
                try {
                    if (MessageDialog
                            .openQuestion(myShell, title, MRCPTestToolPlugin
                                    .getResourceString("TestDetailsTabItem.PromptToDeleteCancelledJob"))) { //$NON-NLS-1$
                        ok[0] = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return ok[0];
    }

    /**
     * Undoes aboutToRun and running: detaches the completion listeners and drops the ID from
     * runList. On error or cancel it asks whether to delete the partial run, saves when the job's
     * autosave flag is true, and removes this tab from the job's listeners before refreshing the
     * menu enablement.
     */
    public void done(IJobChangeEvent event) {
        Job job = event.getJob();
        if (job instanceof GrammarTestJob) {
            GrammarTestJob gjob = (GrammarTestJob) job;
            Node node = (Node) gjob.getProperty(GrammarTestJob.QN_NODE);
            listenForTestResults(node, false);
            String test_ID = (String) gjob.getProperty(GrammarTestJob.QN_JOBID);
            synchronized (runList) {
                runList.remove(test_ID);
            }
            IStatus status = event.getResult();
            if (status != null && (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL)) {
                if (shouldDiscardResults(status.getSeverity())) {
                    deleteTestResults(test_ID);
                }
            }
            Boolean autoSave = (Boolean) gjob.getProperty(GrammarTestJob.QN_AUTOSAVE);
            if (autoSave != null && autoSave.booleanValue() == true) {
                editor.doSave(null);
            }
            gjob.removeJobChangeListener(this);
            updateSummaryButtons();
        }

    }

    /**
     * Marks the run as running so updateSummaryButtons disables actions on it; the job's ID
     * property is the key, matching what done removes.
     */
    public void running(IJobChangeEvent event) {
        Job job = event.getJob();
        if (job instanceof GrammarTestJob) {
            GrammarTestJob gjob = (GrammarTestJob) job;
            String test_ID = (String) gjob.getProperty(GrammarTestJob.QN_JOBID);
            synchronized (runList) {
                runList.add(test_ID);
            }
            updateSummaryButtons();
        }
    }

    public void scheduled(IJobChangeEvent event) {
    }

    public void sleeping(IJobChangeEvent event) {
    }

    private Node findParentNode(Node node, String tagName) {
        short nodeType = node.getNodeType();
        if (node == null || nodeType == Node.TEXT_NODE || nodeType == Node.DOCUMENT_NODE) {
            return null;
        } else {
            if (node.getNodeName().equals(tagName)) {
                return node;
            } else {
                Node found = findParentNode(node.getParentNode(), tagName);
                return found;
            }
        }
    }

    /**
     * Depth-first, preorder search that tests the node itself first and returns the first element
     * with the given name; text nodes never match, and a null node or no match returns null.
     */
    private Node findChildNode(Node node, String tagName) {
        if (node == null || node.getNodeType() == Node.TEXT_NODE) {
            return null;
        } else {
            if (node.getNodeName().equals(tagName)) {
                return node;
            } else if (node.hasChildNodes()) {
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    Node found = findChildNode(child, tagName);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * The job type constants are Integers, so both checks compare with equals instead of by
     * identity.
     */
    private boolean isFullReset(Integer resetType) {
        if (resetType.equals(GrammarTestJob.JOBTYPE_FULL))
            return true;
        else
            return false;
    }

    private boolean isERReset(Integer resetType) {
        if (resetType.equals(GrammarTestJob.JOBTYPE_RECALCULATE))
            return true;
        else
            return false;
    }

    /**
     * Walks the subtree recursively. A full reset removes recognition, expected and test elements
     * and stamps GrammarTest with the current date and time. A recalculate reset removes only
     * expected elements, then rewrites each audio element's first test result to an anonymous
     * outcome. Any other reset type, such as resume, changes nothing.
     */
    public void resetAudioResults(Node node, Integer resetType) {
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return;
        if (isFullReset(resetType) || isERReset(resetType)) {
            Node parent = node.getParentNode();
            // A removed node returns right away, so its children are never visited; the whole
            // subtree goes with it.
            String nodeName = node.getNodeName();

            // removes result nodes
            if (nodeName.equals("recognition") && isFullReset(resetType)) {
                parent.removeChild(node);
                return;
            } else if (nodeName.equals("expected")) {
                parent.removeChild(node);
                return;
            } else if (nodeName.equals("test") && isFullReset(resetType)) {
                parent.removeChild(node);
                return;
            }

            // grammarTest date
            if (nodeName.equals("GrammarTest") && isFullReset(resetType)) {
                Element el = (Element) node;
                String date = el.getAttribute("date");
                Date currentDate = new Date();
                DateFormat df = DateFormat.getDateTimeInstance();
                String formattedDate = df.format(currentDate);
                // The new date is formatted with the JVM's default locale and time zone, so the
                // stored text varies by machine.
                el.setAttribute("date", formattedDate);

            }

            if (node.hasChildNodes()) {
                Node child = node.getFirstChild();
                // The next sibling is read before recursing, because the recursive call may remove
                // the current child and end its sibling links.
                while (child != null) {
                    Node tempNode = child;
                    child = child.getNextSibling();
                    resetAudioResults(tempNode, resetType);
                }

                // Runs after the children loop, so expected elements are already gone when the
                // result is rewritten; only the first test element found is changed.
                if (nodeName.equals("audio") && isERReset(resetType)) {
                    Node test = findChildNode(node, "test");
                    if (test != null) {
                        String result = ((Element) test).getAttribute("result");
                        String details = ((Element) test).getAttribute("details");
                        // Recalculate rewrites results as follows: correct accept, false accept in
                        // and false accept out become anonymous accept; correct reject whose
                        // details match one of three completion-cause texts becomes test failure;
                        // other correct rejects and false rejects become anonymous reject; every
                        // other value is kept. For example, a false accept in becomes an anonymous
                        // accept.
                        if (result != null) {
                            // accepts
                            if (result.equals(VAL_CORRECT_ACCEPT) || result.equals(VAL_FALSE_ACCEPT_IN)
                                    || result.equals(VAL_FALSE_ACCEPT_OUT)) {
                                ((Element) test).setAttribute("result", VAL_ANONYMOUS_ACCEPT);
                                // correctReject due to system failure
                            } else if (result.equals(VAL_CORRECT_REJECT)
                                    && (details.equals(MRCPTestToolPlugin.getResourceString("GrammarTest.CompleteCause.002")) || details
                                        .equals(MRCPTestToolPlugin.getResourceString("GrammarTest.CompleteCause.003")) || details
                                        .equals(MRCPTestToolPlugin.getResourceString("GrammarTest.CompleteCause.008")))) {
                                ((Element) test).setAttribute("result", VAL_TEST_FAILURE);
                                // falseReject or correctReject non system failure
                            } else if (result.equals(VAL_CORRECT_REJECT) || result.equals(VAL_FALSE_REJECT)) {
                                ((Element) test).setAttribute("result", VAL_ANONYMOUS_REJECT);
                            }
                        }
                        test = null;
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Removal and recalculation share this dialog; resume uses its own message under the same
     * title.
     */
    private boolean isConfirmed() {
        return MessageDialog.openQuestion(myShell, MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.125"), //$NON-NLS-1$ 
                MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.126")); //$NON-NLS-1$ 
    }

    private boolean isResumeConfirmed() {
        return MessageDialog.openQuestion(myShell, MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.125"), //$NON-NLS-1$ 
                MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.127")); //$NON-NLS-1$ 
    }

    /**
     * A menuID of 0 leaves the item without an ID and without a listener, which createMenuItem's
     * cascade "plot" item relies on. Check items take their starting state from the named test
     * property, defaulting to "1", so a check item needs a non-null property.
     */
    private MenuItem createMenuItem(Menu parent, int style, String label, int menuID, String property,
            SelectionListener listener) {
        MenuItem item = new MenuItem(parent, style);
        item.setText(label);
        if (property != null)
            item.setData(MENU_PROPERTY_NAME, property);
        if (style == SWT.CHECK) {
            String value;
            value = editor.getTestProperties().getProperty(property, "1");
            item.setSelection(value.equals("1"));
        }
        if (menuID != 0) {
            item.setData(MENU_PROPERTY_ID, new Integer(menuID));
            item.addSelectionListener(listener);
        }
        return item;
    }

    /**
     * Collects every reportGeneration element with a label from extensions of this plugin's report
     * extension point. When there is at least one, a cascade item holds the report items; a
     * separator is added to the passed menu wherever the next element comes from a bundle with a
     * different symbolic name.
     */
    private void getReportGeneratorExtensions(Menu menu) {
        final String extension_point_id = "com.ibm.voicetools.grammar.testtool.batch";
        final String extension_tag = "reportGeneration";
        final String extension_tag_label_attrib = "label";

        IExtensionPoint iep = Platform.getExtensionRegistry().getExtensionPoint(extension_point_id, "report");
        Vector elements = new Vector();
        if (iep != null) {
            IExtension[] extensions = iep.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                IConfigurationElement[] ice = extensions[i].getConfigurationElements();
                for (int j = 0; j < ice.length; j++) {
                    IConfigurationElement theElement = ice[j];
                    if (theElement.getName().equals(extension_tag)) {
                        String label = theElement.getAttribute(extension_tag_label_attrib);
                        if (label != null) {
                            elements.add(theElement);
                        }
                    }
                }
            }
        }

        Menu topLevelPlotMenu = null;
        if (elements.size() > 0) {
            plotButton = createMenuItem(menu,SWT.CASCADE,MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.plot"),0,null,null);
            topLevelPlotMenu = new Menu(plotButton);
            plotButton.setMenu(topLevelPlotMenu);
        }
        for (int i = 0; i < elements.size(); i++) {
            Bundle b = Platform.getBundle(((IConfigurationElement) elements.elementAt(i)).getDeclaringExtension().getContributor().getName());
            ReportGenerator handleOpenItem = null;
            createReportMenuItem(topLevelPlotMenu, (IConfigurationElement) elements.elementAt(i));
            if (elements.elementAt(i) != elements.lastElement()) {
                String str1 = b.getSymbolicName();
                String str2 = Platform.getBundle(((IConfigurationElement) elements.elementAt(i + 1)).getDeclaringExtension().getContributor().getName()).getSymbolicName();
                if (str1.compareTo(str2) != 0)
                    new MenuItem(menu, SWT.SEPARATOR);
            } else {
                // last item, no separator
            }
        }
    }

    /**
     * Builds one push item per report extension; an element without a label or class yields an
     * item with no text and no action. The ReportGenerator is created once here and reused for
     * every click, and the item's image is disposed together with the item.
     */
    private MenuItem createReportMenuItem(Menu menu, IConfigurationElement ice) {
        MenuItem item = new MenuItem(menu,SWT.PUSH);
        try {
            String label = ice.getAttribute("label");
            String classname = ice.getAttribute("class");
            String icon = ice.getAttribute("icon");
            String help = ice.getAttribute("helpContextId");
            if (classname == null || label == null)
                return item;

            final ReportGenerator action = (ReportGenerator) ice.createExecutableExtension("class");
            item.setText(label);
            if (icon != null) {
                URL location = null;
                try {
                    location = Platform.getBundle(ice.getDeclaringExtension().getContributor().getName())
                            .getEntry(icon);
                    // The image URL is the icon's entry in the contributing bundle. Any failure
                    // is printed, and the item stays without an image.
                    final Image image = ImageDescriptor.createFromURL(location).createImage();
                    item.setImage(image);
                    item.addListener(SWT.Dispose, new Listener() {
                        public void handleEvent(Event e) {
                            image.dispose();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Copied into a final local so the anonymous help listener can read it.
            final String finalHelp = help;
            item.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    // need to get the selected summary result nodes here, not the selection from editor
                    TableItem items[] = summaryTable.getSelection();
                    // The report runs once for each selected run, and the editor is set on it
                    // before each call.
                    for (int i = 0; i < items.length; i++) {
                        GrammarTestSummary gts = (GrammarTestSummary) items[i].getData();
                        Element selectedSummaryNode = (Element) gts.getNode();
                        action.setEditor(editor);
                        action.run(selectedSummaryNode);
                    }
                    updateSummaryButtons();                    
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                }
            });
            if (finalHelp != null)
                item.addHelpListener(new HelpListener() {
                    public void helpRequested(HelpEvent e) {
                        IWorkbench wb = PlatformUI.getWorkbench();
                        wb.getHelpSystem().displayHelp(finalHelp);
                    }
                });
        } catch (CoreException ce) {
            ce.printStackTrace();
        }
        return item;
    }

    /**
     * The IDs given here are the ones menuListener switches on; the report items come last.
     */
    private Menu createSummaryPopupMenu() {
        Menu summaryPopupMenu = new Menu(myShell, SWT.POP_UP);
        selectAllButton = createMenuItem(summaryPopupMenu,SWT.PUSH,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.selectall"),500,null,menuListener); //$NON-NLS-1$ //$NON-NLS-2$

        deselectAllButton = createMenuItem(summaryPopupMenu,SWT.PUSH,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.deselectall"),600,null,menuListener); //$NON-NLS-1$ //$NON-NLS-2$

        // separator
        new MenuItem(summaryPopupMenu, SWT.SEPARATOR);
        removeSelectedButton = createMenuItem(summaryPopupMenu,SWT.PUSH,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.Clear_Grammar_File"),'P',null,menuListener); //$NON-NLS-1$ //$NON-NLS-2$

        rerunSelectedButton = createMenuItem(summaryPopupMenu,SWT.PUSH,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.retest"),'Z',null,menuListener); //$NON-NLS-1$ //$NON-NLS-2$

        recalculateButton = createMenuItem(summaryPopupMenu,SWT.PUSH,MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.recalculate"),']',null,menuListener); //$NON-NLS-1$ //$NON-NLS-2$

        resumeButton = createMenuItem(summaryPopupMenu,SWT.PUSH,MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.resume"),'a',null,menuListener); //$NON-NLS-1$ //$NON-NLS-2$

        getReportGeneratorExtensions(summaryPopupMenu);
        return summaryPopupMenu;
    }

    /**
     * The reveal item is a check item bound to properties.details.selected.reveal. Edit
     * transcription is re-enabled each time the menu shows, and only when exactly one row is
     * selected and no job is running.
     */
    private Menu createDetailsPopupMenu() {

        Menu detailsPopupMenu = new Menu(myShell, SWT.POP_UP);

        createMenuItem(detailsPopupMenu,SWT.CHECK,MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.Reveal"),'c',"properties.details.selected.reveal",menuListener); //$NON-NLS-1$ //$NON-NLS-2$

        transcriptionsMenuItem = createMenuItem(detailsPopupMenu,SWT.PUSH,MRCPTestToolPlugin.getResourceString("TestDetailsTabItem.EditTranscription"),'d',null,menuListener);
        detailsPopupMenu.addListener(SWT.Show, new Listener() {
            public void handleEvent(Event event) {
                transcriptionsMenuItem.setEnabled((detailsTable.getSelectionCount() == 1 && runList.size() == 0));
            }
        });

        return detailsPopupMenu;
    }

    /**
     * Supplies one DetailsSource per tested audio element and, as a DOM event listener, adds,
     * updates or removes single rows as recognition and accuracy results arrive, without rereading
     * the document.
     */
    public class DetailsContentProvider implements IStructuredContentProvider, EventListener {
        TableViewer viewer;
        NodeList nodeList;
        boolean fUpdate = false;

        public DetailsContentProvider(TableViewer viewer) {
            this.viewer = viewer;

        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }

        private boolean shouldReveal() {
            return editor.getTestProperties().getProperty("properties.details.selected.reveal", "1").equals("1"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * An audio element counts as tested once it has at least one descendant test element;
         * untested files get no row.
         */
        private boolean isTested(Element audioNode) {
            NodeList testNodes = audioNode.getElementsByTagName("test");
            return (testNodes != null && testNodes.getLength() != 0);
        }

        /**
         * Accepts three kinds of parent: the document, giving every tested audio element under its
         * root; a single audio element, giving one source whether or not it is tested; and any
         * other element, such as a GrammarTest, giving its tested audio descendants. That last
         * form lets remove find all of a run's rows.
         */
        public Object[] getElements(Object parent) {
            Element nodes = null;
            if (parent instanceof GrammarTestDocument) {
                nodes = ((GrammarTestDocument) parent).getRoot();
            } else if (parent instanceof Element) {
                if (((Element) parent).getNodeName().equals("audio")) {
                    return new Object[] { new DetailsSource((Element) parent, summaryProvider) };
                } else {
                    nodes = (Element) parent;
                }
            }
            ArrayList tests = new ArrayList();
            if (nodes != null) {
                NodeList audioNodes = nodes.getElementsByTagName("audio");
                int length = audioNodes.getLength();
                for (int i = 0; i < length; i++) {
                    Element audioNode = (Element) audioNodes.item(i);
                    if (isTested(audioNode))
                        tests.add(new DetailsSource(audioNode, summaryProvider));
                }
            }

            return tests.toArray();
        }

        /**
         * Wraps the node in a new DetailsSource and appends it on the UI thread; the row is also
         * selected when the reveal property is "1".
         */
        public void add(Node node) {
            final Node theNode = node;
            myShell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    DetailsSource source = new DetailsSource(theNode, summaryProvider);
                    try {
                        if (!detailsTable.isDisposed()) {
                            viewer.add(source);
                            if (shouldReveal()) {
                                viewer.setSelection(new StructuredSelection(source), true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Only GrammarTest and audio elements are handled; getElements expands them into the
         * sources to remove, matched against existing rows through the viewer's comparer.
         */
        public void remove(Node node) {
            String nodeName = node.getNodeName();
            if (nodeName.equals("GrammarTest") || nodeName.equals("audio")) {
                final Node theNode = node;
                myShell.getDisplay().syncExec(new Runnable() {
                    public void run() {
                        Object[] removeArray = getElements(theNode);
                        try {
                            if (!detailsTable.isDisposed()) {
                                viewer.remove(removeArray);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * A null property list makes JFace refresh every column of the matching row, which is then
         * scrolled into view when reveal is on.
         */
        public void update(Node node) {
            final Node theNode = node;
            myShell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    DetailsSource source = new DetailsSource(theNode, summaryProvider);
                    try {
                        if (!detailsTable.isDisposed()) {
                            viewer.update(source, null);
                            if (shouldReveal()) {
                                viewer.reveal(source);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.events.EventListener#handleEvent(org.w3c.dom.events.Event)
         */
        public void handleEvent(org.w3c.dom.events.Event evt) {
            Node node = (Node) evt.getTarget();
            String nodeName = node.getNodeName();
            try {
            	evt.stopPropagation();
            } catch (Exception e) {
            	e.printStackTrace();
            }

            if (evt.getType().equals("DOMNodeRemoved")) {
                if (nodeName.equals("GrammarTest")) {
                    remove(node);
                }
            } else if (evt.getType().equals("DOMNodeInserted")) {
                if (nodeName.equals("GrammarTest")) {
                    add(node);
                }
            } else if (evt.getType().equals(AccuracyCompletedEvent.event_type)) {
            	evt.stopPropagation();
                if (nodeName.equals("audio")) {
                    String previousResult = ((AccuracyCompletedEvent) evt).getPreviousResult();
                    String result = ((AccuracyCompletedEvent) evt).getResult();
                    if (previousResult != null) {
                        if (result != null) {
                            update(node);
                        } else {
                            remove(node);
                        }
                    } else if (result != null) {
                        add(node);
                    }
                }
            } else if (evt.getType().equals(RecognitionCompletedEvent.event_type)) {
            	evt.stopPropagation();
                if (nodeName.equals("audio")) {
                    String previousResult = ((RecognitionCompletedEvent) evt).getPreviousResult();
                    String result = ((RecognitionCompletedEvent) evt).getResult();
                    if (previousResult != null) {
                        if (result != null) {
                            update(node);
                        } else {
                            remove(node);
                        }
                    } else if (result != null) {
                        add(node);
                    }
                }
            }
        }
    }

    /**
     * Sorts details rows by one column, located by name in detailsColumnNames. A name with no
     * match, such as a summary header, leaves property null and propertyIndex 0, so the sort falls
     * back to the test ID column.
     */
    public class DetailsSorter extends ViewerSorter {
        String property = null;
        int propertyIndex = 0;

        public DetailsSorter(String property) {
            for (int i = 0; i < detailsColumnNames.length; i++) {
                if (detailsColumnNames[i].equals(property)) {
                    this.property = property;
                    this.propertyIndex = i;
                    break;
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerSorter#category(java.lang.Object)
         */
        public int category(Object element) {
            return super.category(element);
        }

        /**
         * Both sides are reduced to audio elements, read into Properties, and compared as strings.
         * The test ID is the id attribute of the audio element's grandparent, and the result
         * column compares the result joined with its details. A missing value sorts before any
         * present one. Since the comparison is by text, a confidence of "9" sorts after "10".
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            Element node1 = null;
            Element node2 = null;
            if (e1 instanceof DetailsSource) {
                node1 = (Element) ((DetailsSource)e1).getAudioNode();
            } else if (e1 instanceof Element) {
                node1 = (Element) e1;
            }
            if (e2 instanceof DetailsSource) {
                node2 = (Element) ((DetailsSource)e2).getAudioNode();
            } else if (e2 instanceof Element) {
                node2 = (Element) e2;
            }
            GrammarTestDocument doc = editor.getDocument();
            Properties prop1 = GrammarTestDocument.getPropertiesFromNode(node1, null, null);
            Properties prop2 = GrammarTestDocument.getPropertiesFromNode(node2, null, null);

            String propValue1 = null;
            String propValue2 = null;
            String nodeProperty = detailsColumnNames[propertyIndex];
            if (PROPERTY_TEST_ID.equals(nodeProperty)) {
                propValue1 = ((Element) (node1.getParentNode().getParentNode())).getAttribute("id");
                propValue2 = ((Element) (node2.getParentNode().getParentNode())).getAttribute("id");
            } else if (PROPERTY_AUDIO_FILE.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.file");
                propValue2 = prop2.getProperty("audio.file");
            } else if (PROPERTY_RESULT.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.test.result");
                String detailString = prop1.getProperty("audio.test.details");
                if (detailString != null)
                    propValue1 = propValue1 + " - " + detailString;

                propValue2 = prop2.getProperty("audio.test.result");
                detailString = prop2.getProperty("audio.test.details");
                if (detailString != null)
                    propValue2 = propValue2 + " - " + detailString;
            } else if (PROPERTY_CONFIDENCE_LEVEL.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.recognition.confidence");
                propValue2 = prop2.getProperty("audio.recognition.confidence");
            } else if (PROPERTY_UTTERANCE.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.recognition.utterance");
                propValue2 = prop2.getProperty("audio.recognition.utterance");
            } else if (PROPERTY_TRANSCRIPTION.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.expected.utterance");
                propValue2 = prop2.getProperty("audio.expected.utterance");
            } else if (PROPERTY_INTERPRETATION.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.recognition.interpretation");
                propValue2 = prop2.getProperty("audio.recognition.interpretation");
            } else if (PROPERTY_TRANSCRIPTION_INTERPRETATION.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.expected.interpretation");
                propValue2 = prop2.getProperty("audio.expected.interpretation");
            } else if (PROPERTY_GRAMMAR.equals(nodeProperty)) {
                propValue1 = prop1.getProperty("audio.recognition.grammar");
                propValue2 = prop2.getProperty("audio.recognition.grammar");
            }

            if (propValue1 != null && propValue2 != null) {
                int result = propValue1.compareTo(propValue2);
                if (result == 0) {
                    return 0;
                } else if (result > 0) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (propValue1 == null && propValue2 == null) {
                return 0;
            } else if (propValue1 != null && propValue2 == null) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    /**
     * Delegates each column's text to the row's own label provider; a null becomes an empty
     * string, and rows of any other type stay blank.
     */
    public class DetailsLabelProvider extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            String text = "";
            String baseString = null;
            String testId = null;
            if (element instanceof DetailsSource) {
                ILabelProvider labelProvider = ((DetailsSource) element).getLabelProvider();
                String property = detailsColumnNames[columnIndex];
                // The test ID column combines the run ID, the audio ID and the run's total file
                // count through one resource pattern, instead of showing a single property.
                if (PROPERTY_TEST_ID.equals(property)) {
                    String batchId = labelProvider.getText(PROPERTY_TEST_RUN_ID);
                    String totalFiles = labelProvider.getText(PROPERTY_TOTAL_AUDIO_FILES);
                    String audioId = labelProvider.getText(PROPERTY_TEST_ID);
                    text = MRCPTestToolPlugin.getFormattedResourceString("TestDetailsTabItem.AudioFileIndex", new String[] { batchId, audioId,
                            totalFiles });
                } else {
                    text = labelProvider.getText(property);
                }
                if (text == null) {
                    text = "";
                }
            }
            return text;
        }
    }
}
