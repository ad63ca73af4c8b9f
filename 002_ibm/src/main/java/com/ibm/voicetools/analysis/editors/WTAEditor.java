/*
 * An Eclipse editor that opens a WTA file and shows the MRCP log data it points to. The form has a
 * collapsible filter area above a folder of six analysis tabs. init runs before createPartControl:
 * it reads the WTAFile, opens the log data source and registers an Hsqldb_MrcpDAO in
 * MrcpDAOFactory under a key built from the file's location, then subscribes to that DAO's session
 * and recognition-complete events. createPartControl builds the widgets, initializes the tabs and
 * fills the time fields from the DAO. Filter input is written into the WTAFile and rebuilds the
 * Outline's list of filtered sessions, while outline selections and DAO events are passed to the
 * tabs through the fire methods.
 */
package com.ibm.voicetools.analysis.editors;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.database.hsqldb.Hsqldb_MrcpDAO;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.recognition.RecognitionCompleteChangedListener;
import com.ibm.voicetools.analysis.model.session.MrcpSession;
import com.ibm.voicetools.analysis.model.session.MrcpSessionChangedListener;
import com.ibm.voicetools.analysis.model.wtaFile.WTAFile;
import com.ibm.voicetools.analysis.ui.outline.IContentChangedListener;
import com.ibm.voicetools.analysis.ui.outline.Outline;
import com.ibm.voicetools.analysis.ui.tabItems.CallFlowTabItem;
import com.ibm.voicetools.analysis.ui.tabItems.GrammarsTabItem;
import com.ibm.voicetools.analysis.ui.tabItems.ProblemsTabItem;
import com.ibm.voicetools.analysis.ui.tabItems.RecognitionsTabItem;
import com.ibm.voicetools.analysis.ui.tabItems.StatisticsTabItem;
import com.ibm.voicetools.analysis.ui.tabItems.TTSTabItem;
import com.ibm.voicetools.analysis.ui.tabItems.TuningTabItem;
import com.ibm.voicetools.ide.utilities.LogDataSourceFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Editor for analyzing MRCP log data described by a WTA file.
 */
public class WTAEditor extends EditorPart implements MrcpSessionChangedListener,
        RecognitionCompleteChangedListener {
    private MrcpSession selectedSession = null;

    /**
     * Default pattern for the start and end time fields; createPartControl replaces it with the
     * WTA file's pattern when one is set, and it is used both to fill those fields and to parse
     * what the user types.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

    private boolean dirty = false;

    /**
     * Assigned in init; createFilterUI reads filter texts from it, so init must have run before
     * createPartControl.
     */
    private WTAFile wtaFile = null;

    private IFile inputFile = null;

    /**
     * Earliest session start time reported by the DAO, recorded by loadSessionList.
     */
    private Date earliestTime;

    private Date latestTime;

    /**
     * Upper bound passed to the DAO's getSessions; set by loadSessionList and again on each key
     * release whose end time text parses.
     */
    private Date endTime;

    /**
     * Lower bound passed to the DAO's getSessions; set by loadSessionList and again on each key
     * release whose start time text parses.
     */
    private Date startTime;

    private String[] sessions;

    /**
     * Shared with every tab item through setEditorData; holds the outline, WTA file, data source
     * and DAO key for this editor.
     */
    private WTAEditorData editorData = new WTAEditorData();

    private CTabFolder tabFolder = null;

    /**
     * Static, so one toolkit on the default display is shared by every WTAEditor instance.
     */
    public static FormToolkit toolkit = new FormToolkit(Display.getDefault());

    private Form form = null;

    /**
     * Serves as the content outline page (see getAdapter) and as the site's selection provider
     * (see init).
     */
    private Outline outline = new Outline();

    private GrammarsTabItem grammarsTabItem;

    private ProblemsTabItem problemsTabItem;

    private StatisticsTabItem statisticsTabItem;

    private RecognitionsTabItem recognitionsTabItem;

    private TTSTabItem ttsTabItem;
    
    private TuningTabItem tuningTabItem;

    private CallFlowTabItem callFlowTabItem;

    private ExpandableComposite expandableComposite;

    private Section filterSection;

    private Text startTimeText;

    private Text endTimeText;

    protected Text sessionIdFilter;

    protected Text loggingTagFilter;

    private Menu sessionIdAssistMenu;

    private Combo defaultAudioFormat;

    public WTAEditor() {
        // Links the outline into editorData before any tab receives editorData in
        // createTabFolderUI.
        editorData.setOutline(outline);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(final Composite comp) {
        // Attaches the help context for this tool to the editor's top composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                comp, "com.ibm.voicetools.mrcp.trace.doc.trace_analyzer_tool");
        // Any failure, such as no WTA file or a pattern that SimpleDateFormat rejects, leaves the
        // default dd/MM/yy HH:mm:ss format in place.
        try {
            String p = getEditorData().getWtaFile().getDTPattern();
            if (p != null && !p.trim().equals("")) {
                dateFormat = new SimpleDateFormat(p);
            }
        } catch (Exception e) {
            // ignore
        }

        form = toolkit.createForm(comp);
        // One column with no spacing, so the filter area and the tab folder stack edge to edge.
        GridLayout gl = new GridLayout(1, false);
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 1;
        form.getBody().setLayout(gl);
        // The filter area is built first so it sits above the tabs; it also creates the time text
        // fields that initialLoad later writes to.
        Control filterUI = createFilterUI(form.getBody());
        Control tabsUI = createTabFolderUI(form.getBody());

        // A selection in the outline is sent to all tabs as a session change; an empty selection
        // gives a null first element, which is passed on as is.
        outline.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                ISelection s = e.getSelection();
                if (s instanceof StructuredSelection) {
                    MrcpSession newSel = (MrcpSession) ((StructuredSelection) s)
                            .getFirstElement();
                    fireSessionChanged(newSel);
                }
            }

        });

        // When the outline's content changes, six tabs rebuild their views.
        outline.addContentChangedListener(new IContentChangedListener() {
            public void contentChanged() {
                ttsTabItem.update();
                recognitionsTabItem.update();
                grammarsTabItem.update();
                problemsTabItem.update();
                statisticsTabItem.update();
                callFlowTabItem.update();
                
            }
        });

        filterUI.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        tabsUI.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Resizing the form body refits it to the form's client area through reflow.
        form.getBody().addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                reflow();
            }
        });
        // Must follow both UI builders, because it initializes the tab items and fills
        // startTimeText and endTimeText.
        initialLoad();

        // The workspace root is passed as the input for a perspective opened in a new window.
        openPerspective("com.ibm.voicetools.analysis.logAnalyzerPerspective",
                ResourcesPlugin.getWorkspace());
        // The outline view is brought forward only if the page already contains it; see
        // openShowView.
        openShowView("org.eclipse.ui.views.ContentOutline");
    }

    // we must handle each tab that wants to know of reco complete event 
    protected void fireRecoCompleteChanged(RecognitionComplete recoComplete) {
        // Three tabs receive recognition-complete events: recognitions, grammars and problems.
        recognitionsTabItem.recoCompleteUpdated(recoComplete);
        grammarsTabItem.recoCompleteUpdated(recoComplete);
        problemsTabItem.recoCompleteUpdated(recoComplete);
    }

    // we must handle each tab that wants to know of session changed event 
    protected void fireSessionChanged(MrcpSession session) {
        // Every one of the six tabs receives the newly selected session, which may be null.
        ttsTabItem.sessionChanged(session);
        recognitionsTabItem.sessionChanged(session);
        grammarsTabItem.sessionChanged(session);
        problemsTabItem.sessionChanged(session);
        statisticsTabItem.sessionChanged(session);
        callFlowTabItem.sessionChanged(session);
    }

    // we must handle each tab that wants to know of session updated event 
    protected void fireSessionUpdated(MrcpSession session) {
        // Five tabs receive session updates; the statistics tab is not among them.
        ttsTabItem.sessionUpdated(session);
        recognitionsTabItem.sessionUpdated(session);
        grammarsTabItem.sessionUpdated(session);
        problemsTabItem.sessionUpdated(session);
        callFlowTabItem.sessionUpdated(session);
    }

    private void reflow() {
        // Sizes the body to the form's client area before laying it out, so collapsing or
        // expanding the filter area hands the freed or lost space to the tab folder.
        form.getBody().setSize(
                form.getClientArea().width, form.getClientArea().height);
        form.getBody().layout();
        form.layout();
    }

    /**
     * Builds the collapsible filter area and wires every filter widget to the WTAFile, whose
     * stored values fill the fields on open.
     */
    private Control createFilterUI(Composite parent) {
        // Section from which to hang everything
        expandableComposite = toolkit.createExpandableComposite(parent,

        ExpandableComposite.TREE_NODE | ExpandableComposite.EXPANDED
                | ExpandableComposite.TITLE_BAR);
        expandableComposite.setText(Wvs51Plugin.getString("WTAEditor.1")); //$NON-NLS-1$

        expandableComposite.setLayout(new FillLayout());
        // Expanding, collapsing or resizing the filter area lays it out again and then refits the
        // whole form.
        expandableComposite.addExpansionListener(new ExpansionAdapter() {
            public void expansionStateChanged(ExpansionEvent e) {
                expandableComposite.layout();
                reflow();
            }
        });

        expandableComposite.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                expandableComposite.layout();
                reflow();
            }
        });

        Composite body = toolkit.createComposite(expandableComposite);

        ColumnLayout layout = new ColumnLayout();
        layout.maxNumColumns = 3;
        layout.minNumColumns = 1;
        // Three columns: the log filter section spans all three, and the default audio and
        // external player sections take one column each.
        TableWrapLayout tableWrapLayout = new TableWrapLayout();
        tableWrapLayout.numColumns = 3;
        body.setLayout(tableWrapLayout);
        expandableComposite.setClient(body);
        // The composite is created with the EXPANDED style but is collapsed here, so the filter
        // area opens closed.
        expandableComposite.setExpanded(false);
        
        // Section, log file filter
        filterSection = toolkit.createSection(body, ExpandableComposite.TWISTIE
                | ExpandableComposite.EXPANDED);
        filterSection.setText(Wvs51Plugin.getResourceString("WTAEditor.0")); //$NON-NLS-1$
        toolkit.createCompositeSeparator(filterSection);
        TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
        td.colspan = 3;
        filterSection.setLayoutData(td);

        Composite comp2 = toolkit.createComposite(filterSection,
                SWT.NONE);
        // Five columns, so the widgets fill two rows in creation order: start label, start text,
        // session label, session text, Filter button, then end label, end text, tag label, tag
        // text.
        GridLayout gridLayout = new GridLayout(5, false);
        comp2.setLayout(gridLayout);

        // Start time
        //
        toolkit.createLabel(comp2, Wvs51Plugin
                .getString("WTAEditor.4")); //$NON-NLS-1$
        // Each text field starts with the filter text stored in the WTA file.
        startTimeText = toolkit.createText(comp2, wtaFile
                .getStartTimeFilterText(), SWT.BORDER);
        GridData gridData = new GridData();
        gridData.widthHint = 100;
        startTimeText.setLayoutData(gridData);

        // Filter on session ID
        //
        toolkit.createLabel(comp2, Wvs51Plugin
                .getResourceString("WTAEditor.2")); //$NON-NLS-1$

        sessionIdFilter = toolkit.createText(comp2, wtaFile
                .getSessionIDFilterText(), SWT.BORDER);
        GridData gridData2 = new GridData();
        gridData2.widthHint = 200;
        sessionIdFilter.setLayoutData(gridData2);

        // Filter button
        //
        Button filter = toolkit.createButton(comp2, Wvs51Plugin
                .getString("WTAEditor.5"), SWT.PUSH);
        filter.setLayoutData(new GridData());

        // End time
        //
        toolkit.createLabel(comp2, Wvs51Plugin
                .getString("WTAEditor.6")); //$NON-NLS-1$
        endTimeText = toolkit.createText(comp2, wtaFile
                .getEndTimeFilterText(), SWT.BORDER);
        GridData gridData3 = new GridData();
        gridData3.widthHint = 100;
        endTimeText.setLayoutData(gridData3);

        // Logging tag
        //
        toolkit.createLabel(comp2, Wvs51Plugin
                .getResourceString("WTAEditor.3")); //$NON-NLS-1$

        loggingTagFilter = toolkit.createText(comp2, wtaFile
                .getLoggingTagFilterText(), SWT.BORDER);
        GridData gridData4 = new GridData();
        gridData4.widthHint = 200;
        loggingTagFilter.setLayoutData(gridData4);

        filterSection.setClient(comp2);

        Section defaultPreferenceSection = toolkit.createSection(body,
                ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
        defaultPreferenceSection.setText(Wvs51Plugin.getString("WTAEditor.9")); //$NON-NLS-1$
        toolkit.createCompositeSeparator(defaultPreferenceSection);
        TableWrapData td2 = new TableWrapData();
        td2.colspan = 1;
        defaultPreferenceSection.setLayoutData(td2);

        Composite comp3 = toolkit.createComposite(
                defaultPreferenceSection, SWT.NULL);
        comp3.setLayoutData(new GridData());
        comp3.setLayout(new GridLayout(2, false));
        toolkit.createLabel(comp3, Wvs51Plugin
                .getString("WTAEditor.10")); //$NON-NLS-1$
        // Three audio format entries; the stored format is a selection index into this list.
        defaultAudioFormat = new Combo(comp3, SWT.BORDER);
        defaultAudioFormat.add(Wvs51Plugin.getString("WTAEditor.11")); //$NON-NLS-1$
        defaultAudioFormat.add(Wvs51Plugin.getString("WTAEditor.12")); //$NON-NLS-1$
        defaultAudioFormat.add(Wvs51Plugin.getString("WTAEditor.13")); //$NON-NLS-1$
        defaultAudioFormat.select(wtaFile.getDefaultAudioFormat());
        defaultAudioFormat.setLayoutData(new GridData());
        defaultPreferenceSection.setClient(comp3);
        
        Section externalPlayerSection = toolkit.createSection(body,
                ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
        externalPlayerSection.setText(Wvs51Plugin.getString("WTAEditor.14")); //$NON-NLS-1$
        toolkit.createCompositeSeparator(externalPlayerSection);
        TableWrapData td3 = new TableWrapData();
        td3.colspan = 1;
        externalPlayerSection.setLayoutData(td3);

        Composite comp4 = toolkit.createComposite(externalPlayerSection, SWT.NULL);
        comp4.setLayout(new GridLayout(3, false));
        toolkit.createLabel(comp4, Wvs51Plugin
                .getString("WTAEditor.15")); //$NON-NLS-1$
        
        // Declared final so the browse and key listeners below can write to it.
        final Text externalPlayerText = new Text(comp4, SWT.BORDER);
        externalPlayerText.setText(wtaFile.getExternalPlayerText());
        GridData wData = new GridData();
        wData.widthHint = 200;
        externalPlayerText.setLayoutData(wData);
        
        Button browseButton = toolkit.createButton(comp4, Wvs51Plugin
                .getString("WTAEditor.16"), SWT.PUSH); //$NON-NLS-1$
        browseButton.setLayoutData(new GridData());
        
        externalPlayerSection.setClient(comp4);
          
        //Action listeners
        //
        browseButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd=new FileDialog(getSite().getShell());
                fd.open();
                // An empty file name means the user chose no file, and the field is left as it
                // was.
                if (fd.getFileName().length() == 0)
                    return;
                // Joins the dialog's directory and file name and adds a trailing space, e.g.
                // "C:\tools" and "play.exe" give "C:\tools\play.exe "; that exact text, space
                // included, is stored in the WTA file.
                String pathName = fd.getFilterPath() + File.separator
                        + fd.getFileName() + " ";
                externalPlayerText.setText(pathName);
                wtaFile.setExternalPlayerText(externalPlayerText.getText());
            }
        });
        
        // Parses the start time on every key release; while the text does not parse, startTime
        // keeps its last valid value, so the time range used by filtering follows the last
        // parsable text, not what is shown.
        startTimeText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                try {
                    startTime = dateFormat.parse(startTimeText.getText());
                } catch (ParseException pe) {
                    return;
                }
                // Reached only after a successful parse.
                startTimeText.forceFocus();
            }
        });
        // Same rule as the start time field: endTime changes only when the whole text parses.
        endTimeText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                try {
                    endTime = dateFormat.parse(endTimeText.getText());
                } catch (ParseException pe) {
                    return;
                }
                endTimeText.forceFocus();
            }

        });
        // Stores all four filter texts in the WTA file, then rebuilds the outline's filtered
        // sessions, with a busy cursor shown until the rebuild ends.
        filter.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                Runnable k = new Runnable() {
                    public void run() {
                        wtaFile.setSessionIDFilterText(sessionIdFilter
                                .getText());
                        wtaFile.setLoggingTagFilterText(loggingTagFilter
                                .getText());
                        wtaFile.setStartTimeFilterText(startTimeText
                                .getText());
                        wtaFile
                                .setEndTimeFilterText(endTimeText
                                        .getText());
                        updateSessionFilterList();
                    }
                };
                BusyIndicator.showWhile(filterSection.getDisplay(), k);
            }

        });
        // Stores the selected index, which is read back by select on the next open.
        defaultAudioFormat.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                wtaFile.setDefaultAudioFormat(defaultAudioFormat
                        .getSelectionIndex());
            }

        });
        // Every key release stores the current player path, so no separate apply step is needed.
        externalPlayerText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                wtaFile.setExternalPlayerText(externalPlayerText.getText());
            }

        });
        return expandableComposite;
    }

    /**
     * Builds the bottom-tabbed folder; tab indexes follow creation order: recognitions 0, grammars
     * 1, problems 2, TTS 3, call flow 4, statistics 5.
     */
    private Control createTabFolderUI(Composite parent) {
        int defaultTab = 0;
        Composite composite = toolkit.createComposite(parent);
        composite.setLayout(new FillLayout());
        // SWT.BOTTOM puts the tab headers below the content.
        tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.BOTTOM);
        tabFolder.setSimple(false);
        recognitionsTabItem = new RecognitionsTabItem(tabFolder,
                SWT.NONE);
        recognitionsTabItem
                .setText(Wvs51Plugin.getResourceString("MainView.10")); //$NON-NLS-1$
        recognitionsTabItem.setEditorData(editorData);
        defaultTab++;

        grammarsTabItem = new GrammarsTabItem(tabFolder, SWT.NONE);
        grammarsTabItem
                .setText(Wvs51Plugin.getResourceString("MainView.11")); //$NON-NLS-1$
        grammarsTabItem.setEditorData(editorData);
        defaultTab++;

        problemsTabItem = new ProblemsTabItem(tabFolder, SWT.NONE);
        problemsTabItem
                .setText(Wvs51Plugin.getResourceString("MainView.12")); //$NON-NLS-1$
        problemsTabItem.setEditorData(editorData);
        defaultTab++;

        // The TTS and call flow tabs also receive this editor; the other tabs get only editorData.
        ttsTabItem = new TTSTabItem(tabFolder, SWT.NONE, this);
        ttsTabItem.setText(Wvs51Plugin.getResourceString("MainView.16")); //$NON-NLS-1$
        ttsTabItem.setEditorData(editorData);
        defaultTab++;
        
        callFlowTabItem = new CallFlowTabItem(tabFolder, SWT.NONE, this);
        callFlowTabItem
                .setText(Wvs51Plugin.getResourceString("MainView.15")); //$NON-NLS-1$
        callFlowTabItem.setEditorData(editorData);
        defaultTab++;

        statisticsTabItem = new StatisticsTabItem(tabFolder, SWT.NONE);
        statisticsTabItem
                .setText(Wvs51Plugin.getResourceString("MainView.13")); //$NON-NLS-1$
        statisticsTabItem.setEditorData(editorData);
        // defaultTab is increased once for each of the five tabs before statistics, so it reaches
        // 5, the statistics index, when passed to getDefaultView; dispose stores the selected
        // index through setDefaultView using the same numbering.
        tabFolder.setSelection(wtaFile.getDefaultView(defaultTab));
        return composite;
    }

    private void initialLoad() {
        // Tabs are initialized before the session time range is loaded.
        grammarsTabItem.initialize();  
        problemsTabItem.initialize();
        recognitionsTabItem.initialize();
        statisticsTabItem.initialize();
        callFlowTabItem.initialize();
        ttsTabItem.initialize();
        loadSessionList();
    }

    private void loadSessionList() {
        // startTime and endTime are always reset to the DAO's earliest and latest session start
        // times, while the text fields are filled only when empty, so a stored filter text can be
        // shown while the range still covers every session until a key is typed in that field.
        startTime = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID())
                .getEarliestStartTime();
        earliestTime = startTime;
        if (startTimeText.getText().length() == 0) {
            startTimeText.setText(dateFormat.format(startTime));
        }
        endTime = MrcpDAOFactory.getMrcpDAO(editorData.getDaoID())
                .getLatestStartTime();
        latestTime = endTime;
        if (endTimeText.getText().length() == 0) {
            endTimeText.setText(dateFormat.format(endTime));
        }
    }

    /**
     * Returns the sessions between the current start and end times.
     */
    private MrcpSession[] getSessionsInTimeRange() {
        Vector v = new Vector();
        // Uses the startTime and endTime fields, not the current text of the time fields, as the
        // range.
        MrcpSession[] results = MrcpDAOFactory.getMrcpDAO(
                editorData.getDaoID()).getSessions(startTime, endTime);
        for (int i = 0; i < results.length; i++) {
            v.add(results[i]);
        }
        return (MrcpSession[]) v.toArray(new MrcpSession[0]);
    }

    public void updateSessionFilterList() {
        // The filtered list is cleared first, so each run rebuilds it from the current filters
        // alone.
        outline.clearFilteredSessions();
        String sessionFilter = sessionIdFilter.getText();
        String tagFilter = loggingTagFilter.getText();

        MrcpSession[] sessionsInRange = getSessionsInTimeRange();
        Vector v = new Vector();

        boolean byID = false;

        boolean byTag = false;

        // An empty session ID or tag filter turns that test off.
        if (sessionFilter.length() > 0) {
            byID = true;
        }
        if (tagFilter.length() > 0) {
            byTag = true;
        }

        MrcpSession session;
        for (int i = 0; i < sessionsInRange.length; i++) {
            session = sessionsInRange[i];
            // Plain substring match on the session ID, e.g. filter "42" accepts ID "A42B".
            if (!byID || session.getId().indexOf(sessionFilter) >= 0) {
                // With a tag filter, each recognition turn of the session is checked; a session
                // with no recognitions is never added.
                if (byTag) {
                    Recognition[] recoData = MrcpDAOFactory.getMrcpDAO(
                            editorData.getDaoID()).getRecognitions(
                            session.getId());

                    for (int j = 0; j < recoData.length; j++) {
                        // Fetches the parameters of this session and turn from the DAO to read
                        // that turn's logging tag.
                        String ltag = MrcpDAOFactory.getMrcpDAO(
                                editorData.getDaoID()).getParameters(
                                session.getId(), recoData[j].getTurn())
                                .getLoggingTag();
                        // addFilteredSession is called once per matching turn, so a session whose
                        // two turns both match the tag is passed to the outline twice.
                        if (ltag.indexOf(tagFilter) >= 0) {
                            outline.addFilteredSession(session);
                        }
                    }
                } else {
                    // get all sessions
                    outline.addFilteredSession(session);
                }

            }
        }

        // The outline is redrawn once, after all sessions have been tested.
        outline.refresh();
    }

    public String getSynthSession() {
        String synthSession = null;
        // The TTS tab exists only after createPartControl, so before that this returns null.
        if (ttsTabItem != null) {
            synthSession = ttsTabItem.getSelectedSynth();
        }
        return synthSession;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    public void doSaveAs() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        // Only workspace file inputs can be opened; any other input fails the part's start.
        if (!(input instanceof IFileEditorInput)) {
            throw new PartInitException(
                    Wvs51Plugin.getString("WTAEditor.23")); //$NON-NLS-1$
        } else {
            inputFile = ((IFileEditorInput) input).getFile();
            wtaFile = new WTAFile(inputFile);
            editorData.setWtaFile(wtaFile);
            // The WTA file must name its source log file, or the editor cannot open.
            String name = wtaFile.getSourceDataFile();
            if (name == null) {
                throw new PartInitException(
                        Wvs51Plugin.getString("WTAEditor.27")); //$NON-NLS-1$
            }
            editorData.setDataSource(LogDataSourceFactory.createInstance(name,
                    false));
            try {
                // Each opened file location gets its own DAO in MrcpDAOFactory; every later DAO
                // lookup in this class uses this key.
                editorData.setDaoID(inputFile.getLocation().toString()); // unique per editor/dao instance
                String daoDir = wtaFile.getDataPath();
                // A data path without a colon is taken as relative to the project, e.g. "data" in
                // a project at /ws/proj becomes /ws/proj/data; a path such as "C:\db" is used
                // unchanged.
                if (daoDir.indexOf(':') == -1) {
                    daoDir = inputFile.getProject().getLocation().toOSString()
                            + File.separatorChar + daoDir;
                }
                Hsqldb_MrcpDAO dao = new Hsqldb_MrcpDAO(daoDir);
                MrcpDAOFactory.setMrcpDAO(editorData.getDaoID(), dao);
                outline.setDaoId(editorData.getDaoID());
            } catch (ClassNotFoundException exp) {
                // A ClassNotFoundException from creating the DAO becomes a PartInitException, with
                // the exception's message appended to the localized text.
                throw new PartInitException(
                        Wvs51Plugin.getString("WTAEditor.25")
                                + exp.getMessage());
            }
        }
        // Site and input are set only after the DAO is registered successfully.
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        getSite().setSelectionProvider(outline);

        // Registered after the DAO exists, so its session and recognition-complete events reach
        // sessionChanged and recoCompleteChanged, which pass them on to the tabs.
        MrcpDAOFactory.getMrcpDAO(editorData.getDaoID())
                .addSessionChangedListener(this);
        MrcpDAOFactory.getMrcpDAO(editorData.getDaoID())
                .addRecoCompleteChangedListener(this);
    }


    public boolean isDirty() {
        return dirty;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorPart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        // Requires createPartControl to have run, since tabFolder is created there.
        tabFolder.setFocus();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.voicetools.analysis.model.recognition.RecognitionCompleteChangedListener#recoCompleteChanged(com.ibm.voicetools.analysis.model.recognition.RecognitionComplete)
     */
    public void recoCompleteChanged(RecognitionComplete rc) {
        fireRecoCompleteChanged(rc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.voicetools.analysis.model.session.MrcpSessionChangedListener#sessionChanged(com.ibm.voicetools.analysis.model.session.MrcpSession)
     */
    public void sessionChanged(MrcpSession session) {
        fireSessionChanged(session);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
    	// outline page id
        if (adapter.getName().equalsIgnoreCase(
                "org.eclipse.ui.views.contentoutline.IContentOutlinePage")) { //$NON-NLS-1$
            // Matches the outline page interface by its fully qualified name, compared
            // case-insensitively; the outline comes first, then the superclass, then the call flow
            // tab, and null when none of them supplies an adapter.
            return outline;
        } else {
        	// given superclass implementation first chance
            Object objectFromSuperclassImplementation = super.getAdapter(adapter);
            if (objectFromSuperclassImplementation != null) {
            	// short-circuit return
            	return objectFromSuperclassImplementation;
            } else {
            	// for CallFlowTabItem delegate
            	CallFlowTabItem cfti = getCallFlowTabItem();
            	if (cfti != null) {
            		// The call flow tab is null until createPartControl runs, and then only the
            		// superclass is consulted.
            		Object objectFromTabSuperclassImplementation = cfti.getAdapter(adapter);
            		if (objectFromTabSuperclassImplementation != null) {
            			// short-circuit return
            			return objectFromTabSuperclassImplementation;
            		}
            	}
            }
        }
        return null;
    }

    public void dispose() {
        try {
            // Closes the log data source and shuts down this editor's DAO before the project is
            // refreshed.
            editorData.getDataSource().close();
            MrcpDAOFactory.getMrcpDAO(editorData.getDaoID()).shutdown();
            // Refreshes the whole project tree so files written under the project, such as the
            // DAO's data directory, are seen by the workspace.
            inputFile.getProject().refreshLocal(IResource.DEPTH_INFINITE,
                    null);
            // The selected tab index is stored only if refreshLocal did not throw; a CoreException
            // skips it, is printed, and super.dispose still runs.
            if (wtaFile != null && tabFolder != null) {
                wtaFile.setDefaultView(tabFolder.getSelectionIndex());
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
        super.dispose();
    }

    protected Display getDisplay() {
        // Returns null once the filter widgets are disposed, because calling getDisplay on a
        // disposed SWT widget throws.
        if (sessionIdFilter.isDisposed()) {
            return null;
        }
        return sessionIdFilter.getDisplay();
    }

    /*
     * Accessor for the call flow tab item.
     */
    public CallFlowTabItem getCallFlowTabItem() {
    	return callFlowTabItem;
    }

    /*
     * Helper method to open a "Show view".
     */
    protected void openShowView(String viewID) {
        try {
            IWorkbenchPartSite ps = getSite();
            // Quietly does nothing when there is no site or page yet.
            if (ps == null) {
                return;
            }
            IWorkbenchPage wbp = ps.getPage();
            if (wbp == null) {
                return;
            }
            // showView is called only for a view the page already finds, so a view that is not
            // open is never created here.
            if (wbp.findView(viewID) != null) {
                wbp.showView(viewID);
            }
        } catch (PartInitException piex) {
            piex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the given perspective, in a new window or the current one,
     * according to the workbench preferences.
     */
    protected void openPerspective(String targetPerspectiveId, IAdaptable input) {
        // Based on prefs, different things can happen here.
        // We read the prefs to told us how to open the new perspective, and
        // then do that.
        String persPref = PlatformUI.getPreferenceStore().getString(
                IWorkbenchPreferenceConstants.OPEN_NEW_PERSPECTIVE);
        // Reads the workbench preference for how new perspectives open: a new window, or replacing
        // the perspective in the active page; with any other value nothing is done.
        IWorkbenchPage activePage = getSite().getPage();
        IWorkbenchWindow window = activePage.getWorkbenchWindow();
        IWorkbench workbench = window.getWorkbench();
        try {
            if (persPref.equals(IWorkbenchPreferenceConstants.OPEN_PERSPECTIVE_WINDOW)) {
                workbench.openWorkbenchWindow(targetPerspectiveId, input);
            } else if (persPref.equals(IWorkbenchPreferenceConstants.OPEN_PERSPECTIVE_REPLACE)) {
                // In replace mode, the perspective is looked up by ID and set on the window's
                // active page, if there is one.
                IPerspectiveDescriptor descriptor = workbench
                        .getPerspectiveRegistry().findPerspectiveWithId(
                                targetPerspectiveId);
                if (window.getActivePage() != null) {
                    window.getActivePage().setPerspective(descriptor);
                }
            }
        } catch (WorkbenchException ex) {
            // Workbench errors are printed; any other exception is dropped silently.
            ex.printStackTrace();
        } catch (Exception ex) {
        }
    }

    public WTAEditorData getEditorData() {
        // Available before createPartControl, which reads the WTA file's date pattern through it.
        return editorData;
    }
}
