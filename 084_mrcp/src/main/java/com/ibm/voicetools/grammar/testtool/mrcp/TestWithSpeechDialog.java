/*
 * Runs recognition tests of the chosen grammars against a list of audio files and reports each
 * outcome against an expected result, inside an SWT dialog. The dialog builds three sections: a
 * grammar table whose rows can be switched on and off, an editable table of audio files and
 * expected results that can be loaded from and saved to CSV, and a results list with option
 * checkboxes and run controls. Run starts TestWithSpeechThread, which hands each audio file to the
 * recognizer, and testCompleted turns each finished recognition into report lines written into an
 * in-memory UTF-8 buffer rather than into widgets. ResultsThread, onAudioTested, Pause and Stop
 * move those lines into the list on the display thread through readResults, and
 * onAudioTestComplete ends the run, prints statistics and resets the counters. The flags
 * m_fTesting, isPaused and isStopped and the counter numAudioTested are shared by these threads
 * and decide when lines are shown, held back or dropped, and when the run is over.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.engines.mrcp.jgramtest.JGramTestMRCP;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.grammar.validator.sisr.SISyntaxChecker;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Holds the state of one test dialog, but gramtest and codepage are static, so every open dialog
 * uses the tester and code page set by the most recently constructed one.
 */
public class TestWithSpeechDialog extends ToolsBasicDialog
{
	private String gram = null;
	private boolean nextAudio = false;
	/**
	 * Set by Pause and cleared by Resume, Stop and Run; while it is true and isStopped is false,
	 * readResults leaves every line in the buffer.
	 */
	private boolean isPaused = false;
	/**
	 * Set by Stop and cleared by Run; while it is true, readResults empties the buffer without
	 * showing it and onAudioTestComplete prints the summary.
	 */
	private boolean isStopped = false;

    /**
     * Used by TestWithSpeechThread to start sessions and test grammars, and by Stop and
     * onAudioTestComplete to end the session; Run shows an engine error instead of starting when
     * it is null.
     */
    private IRecognizer recognizer = null;

	/**
	 * The caller's rows; addGrammars copies their text and their filename and sessionID data into
	 * this dialog's own grammar table, which is what Run reads.
	 */
	private TableItem[] selectedGrammars = null;
	
	// buttons
	private Button saveAs = null;
	private Button pause = null;
	private Button stop = null;
	private Button close = null;
	private Button clear = null;
	private Button addButton = null;
	private Button removeButton = null;
	private Button openButton = null;
	private Button saveButton = null;
	private Button runButton = null;
	private Button failuresCheck = null;
	private Button statisticsCheck = null;

	/**
	 * When true, testCompleted writes nothing for an audio file whose result matched, and the
	 * summary adds a no-failures line when totalFailed is zero.
	 */
	private boolean showFail = false;
	private boolean showStats = false;
	/**
	 * Rebuilt on each Run from the bulk list, mapping each stored file name to its expected
	 * result; testCompleted looks a result up by absolute path first, then by the path as given.
	 */
	private HashMap expectedResults = null;
	/**
	 * Tests counted in the current run; testCompleted adds one per call, and onAudioTestComplete
	 * resets this and totalFailed to zero after printing the statistics.
	 */
	private int totalTestsRun = 0;
	private int totalFailed = 0; 

	
	private Button disableButton = null;
	private Button enableButton = null;

	Display dp;
	private String holdTestResult = null;
	
	private Button showConfidenceScores = null;
	private Button semanticInterpretations = null;
	private Button maxNBest = null;
	private Text maxNBestField = null;
	/**
	 * These three mirror their checkboxes; failures-only forces them off, and testCompleted reads
	 * showConf and semanInt while formatting each result.
	 */
	private boolean maxNB;
	private boolean showConf;
	private boolean semanInt;
	
	// labels
	private Label testResultsLabel = null;
	
	// groups
	private Group groupRuleNameList = null;		
	private Group groupBulkAudioList = null;		

	// For table widget list of rules and states.
	private Table table = null;
	private TableViewer viewer;
	
	// For table widget AudioList of audio files and expected results.
	private Table bulkAudioTable = null;
	private TableViewer bulkTableViewer = null;
	/**
	 * Replaced by a fresh list in createDialogArea just before it becomes the viewer input, so
	 * from then on this field and the viewer input are one object.
	 */
	private BulkAudioFileList bulkAudioFileList = new BulkAudioFileList();
	// for editing audio file names and expected results
	private String AUDIOFILE_COLUMN = "audioFile";
	private String EXPECTEDRESULT_COLUMN = "expectedResult";
	/**
	 * Column property names in table order; createTableViewer gives them to the viewer, which
	 * passes them to the cell modifier to name the column being edited, and getColumnNames exposes
	 * them.
	 */
	private String[] columnNames = new String[] {AUDIOFILE_COLUMN, EXPECTEDRESULT_COLUMN};

	private TableColumn columnName = null;
	private TableColumn columnState = null;
	/**
	 * Scratch reference to the row most recently added by addGrammars.
	 */
	private TableItem item = null;
	
	// List for Test Results (Right side).
	private org.eclipse.swt.widgets.List testResultsList = null;
	
	/**
	 * Static, so each new dialog replaces the instance every open dialog uses; loaded in the
	 * constructor and used by testCompleted to compute the expected semantic interpretation.
	 */
	private static JGramTestMRCP gramtest = null;
	/**
	 * Package file of the grammar last looked up in testCompleted; rewritten on every lookup and
	 * null when no selected grammar has that file name.
	 */
	private String pkgfile;
	// Package file of each selected grammar, by grammar file name.
	private HashMap pkgNames = new HashMap();
/**
 * Static code page of the toolkit locale, parsed in the constructor and passed to
 * gramtest.TestString.
 */
static int codepage = 0;
	
	/**
	 * Each id is stored as a widget's data and dispatched in buttonPressed, so the ids must differ
	 * from each other and from the dialog ids that fall to the default case.
	 */
	private final static int ID_PAUSE = 38;
	private final static int ID_STOP = 39;
	private final static int ID_CLEAR = 40;
	private final static int ID_SAVEAS = 41;
	private final static int ID_TESTGRAMMAR = 46;
	private final static int ID_CONFIDENCESCORE = 48;
	private final static int ID_SEMANTICINTERPRETATION = 49;
	private final static int ID_MAXNBESTNUMBER = 50;
	private final static int ID_ENABLE = 53;
	private final static int ID_DISABLE = 54;
	private final static int ID_ADD = 55;
	private final static int ID_REMOVE = 56;
	private final static int ID_OPEN = 57;
	private final static int ID_SAVE = 58;
	private final static int ID_FAILURESONLY = 59;
	private final static int ID_STATISTICS = 60;
	
	private String m_word;
	private String m_score;
	private String m_annot;
	/**
	 * Parent for message dialogs; the constructor falls back to createShell when no shell is
	 * given.
	 */
	private Shell myShell = null;
	/**
	 * True from Run until Stop or onAudioTestComplete; TestWithSpeechThread starts no further file
	 * and ResultsThread stops polling once it turns false.
	 */
	private boolean m_fTesting = false;		// currently testing a audio file?
	
	private float m_audioLevel = 0;
	
	//image
	private Image image = null;
		
	private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.mrcp.doc"; 
	private static final String PREFIX = PLUGIN_ID + "."; 
    /**
     * Help context id, the plug-in id followed by a dot and mrcp_tool_speech, attached to the
     * dialog area for context help.
     */
    private static final String SPEECHVIEW = PREFIX + "mrcp_tool_speech"; 
    
	/**
	 * Set on Close so that later edits of the n-best field and Run requests do nothing.
	 */
	private boolean viewDisposed = false;
	
	/**
	 * Results buffer that testCompleted fills through osw and readResults empties; readResults
	 * locks on it while copying and resetting.
	 */
	private ByteArrayOutputStream twsOutput = null;
    private BufferedWriter osw = null;
	/**
	 * Input end holding the lines taken by the last readResults; it and isr are replaced on each
	 * swap, so onAudioTested asks isr whether lines are still unread.
	 */
	private InputStream pitwt = null;
	private BufferedReader isr = null;
	
	/**
	 * Results still outstanding: TestWithSpeechThread adds the number of files it will test and
	 * each testCompleted takes one off; onAudioTested ends the run once it falls below one with
	 * the buffer empty.
	 */
	private int numAudioTested = 0;

	// thread that runs audio tests
	private TestWithSpeechThread testThread = null;
	// thread that reads from the results buffer.
	private ResultsThread resultsThread = null;
	
	/**
	 * Rechecks the n-best text on every edit: a number from 1 to 100 hands the decision to
	 * enableRunTest, anything else, empty text included, turns Run off. Example: 0, 101 and 5a all
	 * disable Run; 7 leaves it to enableRunTest.
	 */
	private ModifyListener listenerURI = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			if (!viewDisposed)
			{
				try
				{
					int i = Integer.parseInt(maxNBestField.getText());
					if (i <= 0 || i > 100)
					{
						runButton.setEnabled(false);
					}
					else
					{
						enableRunTest();
					}
				}
				catch (NumberFormatException ex)
				{
					runButton.setEnabled(false);
				}
			}
		}
	};

	// listener to handle the buttons of the left panel and table
	private SelectionAdapter buttonListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Every widget wired to this listener must carry its Integer id as data, as
			// createPushButton sets; the id picks the case in buttonPressed.
			TestWithSpeechDialog.this.buttonPressed(((Integer) e.widget.getData()).intValue());
		}
	};	

	// listener for selecting a grammar to enable/disable
	private SelectionAdapter tableListener = new SelectionAdapter()
	{
		// Both buttons start off and each selected row turns one on: a row showing the enabled
		// text allows Disable, any other row allows Enable, so a mixed selection enables both and
		// no selection neither.
		public void widgetSelected(SelectionEvent e)
		{
			disableButton.setEnabled(false);
			enableButton.setEnabled(false);
			Table table = (Table) e.widget;
			TableItem[] tableItems = table.getSelection();
			for( int x=0; x<tableItems.length; x++)
			{
				if (tableItems[x].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled")))
				{
					disableButton.setEnabled(true);
				}
				else
				{
					enableButton.setEnabled(true);
				}
			}
			return;
		}
	};	

	// listener for selecting audio files to remove
	private SelectionAdapter bulkAudioTableListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// Remove is offered only while at least one audio row is selected.
			if (bulkAudioTable.getSelectionCount() > 0)
				removeButton.setEnabled(true);
			else
				removeButton.setEnabled(false);
			return;
		}
	};	

	// listener for keypress
	private TraverseListener traverseListener = new TraverseListener(){

		public void keyTraversed(TraverseEvent e) {
			// Enter key
			if (e.detail == SWT.TRAVERSE_RETURN)
			{
				// Enter performs no traversal, so the dialog's default Close button is not
				// pressed; instead it starts a run when Run is enabled.
				e.doit = true;
				e.detail = SWT.TRAVERSE_NONE;
				if (runButton.isEnabled())
					buttonPressed(ID_TESTGRAMMAR);
			}
		}
		
	};
	
	/**
	 * Keeps the selection and recognizer, reads the locale's code page and loads a new shared
	 * grammar tester; widgets are built later in createDialogArea. The code page text must parse
	 * as an integer, or construction ends with NumberFormatException.
	 */
	public TestWithSpeechDialog(Shell shell, TableItem[] selectedItems, IRecognizer recognizer)
	{
		super(shell);
		
		if (shell == null )
			myShell = createShell(); 
		else
			myShell = shell;
		
		// ==================== 
		// define the dialog
		// ====================
		this.setTitle(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechTitle"));
		//image used is the dialog
		ImageDescriptor imageDescriptor =
	        ImageDescriptor.createFromFile(TestWithSpeechDialog.class, "images/gttMRCP.gif");
		// The image is disposed on Close, so it must not be used after the dialog closes.
		image = imageDescriptor.createImage();
		this.setImage( image );

		selectedGrammars = selectedItems;
		// Read here on the display thread: testCompleted runs while the recognizer is held, and
		// Stop waits for the recognizer on the display thread, so testCompleted must not wait on it.
		// Read from the last row up, so of two rows with one file name the first wins.
		for (int x = selectedItems.length - 1; x >= 0; x--)
			pkgNames.put(selectedItems[x].getData("filename"), selectedItems[x].getData("pkgName"));
		
		this.recognizer = recognizer;
		
		VoiceToolkitPlugin vtkp = VoiceToolkitPlugin.getDefault();
		String localetext = vtkp.getCurrentLocale();
		VoiceToolkitLocale vtl = new VoiceToolkitLocale();
		if (vtl != null)
		{
		  codepage = Integer.parseInt(vtl.getCodePageFromLocale(localetext)); // get locale code page
		}
		
		// Replaces the static tester that every open dialog shares, then loads it before any test
		// can need it.
		gramtest = new JGramTestMRCP();
		gramtest.load();
	}

	/**
	 * Builds three stacked sections: the grammar table with Enable and Disable, the audio table
	 * with Add, Remove, Open and Save, and the results group with options, list and run controls.
	 * Run, Stop, Pause, Clear, Save As, Remove, Save, Enable and Disable all start off; later
	 * changes to the tables decide when they turn on.
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
      	// use the default background
      	composite.setBackground( null );

		// ////////////////////////// left and right sides
		// //////////////////////////
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;

		gridLayout.numColumns = 1; // left and right sides
		composite.setLayout(gridLayout);

		GridData gd = new GridData();

		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = true;

		composite.setLayoutData(gd);

		composite.addTraverseListener(traverseListener);
		
		// ////////////////////////// Top Right panel //////////////////////////
		Composite tmpComp = createComposite(composite, 5, 2); // left and right sides

		gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;
		gridLayout.numColumns = 2; // left and right sides
		tmpComp.setLayout(gridLayout);

		gd = new GridData();
		gd.horizontalSpan = 2; // left and right sides
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = true;

		tmpComp.setLayoutData(gd);

		// top left panel 
		groupRuleNameList = createGroup(tmpComp,
			MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.grammarName2"),     //$NON-NLS-1$
			2, 1);

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = false;

		groupRuleNameList.setLayoutData(gd);

		// table that lists grammars and their state
		Composite tableComp = createComposite(groupRuleNameList, 5, 1); 
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = true;

		tableComp.setLayoutData(gd);
		
		// Multi-selection lets Enable and Disable act on several grammars at once; column 1 holds
		// the state text that every enabled check compares, ignoring case.
		table = new Table(tableComp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = false;

		gd.heightHint = 50;

		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.addSelectionListener(tableListener); 
		table.setVisible(true);
		
		columnName = new TableColumn(table, SWT.NONE);
		columnName.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.fromGrammar")); 
		columnName.setWidth(150);
		columnState = new TableColumn(table, SWT.NONE);
		columnState.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleState")); 
		columnState.setWidth(75);
		// Fills the table from the caller's rows, each starting enabled, before the Enable and
		// Disable buttons exist.
		addGrammars();

		tableComp = createComposite(groupRuleNameList, 5, 1);
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		tableComp.setLayoutData(gd);
		
		enableButton = createPushButton(tableComp, ID_ENABLE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enable"), buttonListener, 0);
		enableButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.enable"));
		enableButton.setEnabled(false);
		disableButton = createPushButton(tableComp, ID_DISABLE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.disable"), buttonListener, 0);
		disableButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.disable"));
		disableButton.setEnabled(false);

		// ////////////////////////// mid Right panel //////////////////////////
		// create a composite for the bulk tool
		tmpComp = createComposite(composite, 5, 1); // left and right sides

		gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;
		gridLayout.numColumns = 4; // left and right sides
		tmpComp.setLayout(gridLayout);

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = true;

		tmpComp.setLayoutData(gd);

		groupBulkAudioList = createGroup(tmpComp,
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.bulkAudioNameList"),
				2, 1);
		gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;
		gridLayout.numColumns = 2; // left and right sides
		groupBulkAudioList.setLayout( gridLayout );
		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = true;
		groupBulkAudioList.setLayoutData(gd);
		
		Composite panel = createComposite( groupBulkAudioList, 5, 1 );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = true;
		panel.setLayoutData(gd);

		createBulkAudioTable( panel );
		// The viewer needs the table and its columns first, and the content and label providers
		// must be set before setInput so the input can be read.
		createTableViewer();
		bulkTableViewer.setContentProvider( new BulkAudioContentProvider()  );
		bulkTableViewer.setLabelProvider( new BulkAudioTestLabelProvider() );
		// Becomes the viewer input, and inputChanged registers the content provider as this list's
		// change listener.
		bulkAudioFileList = new BulkAudioFileList();
		bulkTableViewer.setInput( bulkAudioFileList );

		panel = createComposite(groupBulkAudioList, 5, 1); // 
		gd = new GridData();
		gd.horizontalAlignment = GridData.END; 
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = 1;
		gd.verticalAlignment = GridData.CENTER; 
		gd.grabExcessVerticalSpace = false;
		panel.setLayoutData(gd);
		
		addButton = createPushButton(panel, ID_ADD, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.add"), buttonListener, 1); 
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		addButton.setLayoutData(gd);
		addButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.addAudio"));
		addButton.setEnabled(true);

		removeButton = createPushButton(panel, ID_REMOVE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.remove"), buttonListener, 1); 
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		removeButton.setLayoutData(gd);
		removeButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.removeAudio"));
		removeButton.setEnabled(false);

		openButton = createPushButton(panel, ID_OPEN, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.open"), buttonListener, 3); 
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		openButton.setLayoutData(gd);
		openButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.openAudio"));
		openButton.setEnabled(true);
		
		saveButton = createPushButton(panel, ID_SAVE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.save"), buttonListener, 3); 
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		saveButton.setLayoutData(gd);
		saveButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.saveAudio"));
		saveButton.setEnabled(false);

		
//		 ////////////////////////// Bottom Right panel //////////////////////////
		tmpComp = createComposite(composite, 5, 1); // left and right sides

		gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;

		tmpComp.setLayout(gridLayout);

		gd = new GridData();

		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.verticalAlignment = GridData.FILL; 
		gd.grabExcessVerticalSpace = true;

		tmpComp.setLayoutData(gd);
	
		// Bottom Right panel (Test Results)   		 
		Group groupTestResults = createGroup(tmpComp,          
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.testResults"), 
		       	2, 4); 
		gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;
        gridLayout.numColumns    = 1;  								
		groupTestResults.setLayout( gridLayout );
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		groupTestResults.setLayoutData(gd);
		
		panel = createComposite( groupTestResults, 5, 5 );
		gridLayout = new GridLayout();
		gridLayout.numColumns = 5;								
		panel.setLayout(gridLayout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;; 
		gd.grabExcessHorizontalSpace = true;
		panel.setLayoutData(gd);

		failuresCheck = createCheckBox( panel, ID_FAILURESONLY, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.failuresOnly"), 1 ); //$NON-NLS-1$
		// Check boxes report through buttonListener, so each box's data must hold its id as an
		// Integer for the cast there to succeed.
		failuresCheck.addSelectionListener( buttonListener );
		GridData leftData = (GridData) failuresCheck.getLayoutData();
		leftData.horizontalSpan = 1;
		leftData.horizontalAlignment = GridData.BEGINNING;
		failuresCheck.setLayoutData( leftData );
		failuresCheck.setToolTipText( MRCPTestToolPlugin.getResourceString("Tooltip.failuresOnly") ); //$NON-NLS-1$
		failuresCheck.setSelection( false );
		showFail = false;

		statisticsCheck = createCheckBox( panel, ID_STATISTICS, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.showStatistics"), 1 ); //$NON-NLS-1$
		statisticsCheck.addSelectionListener( buttonListener );
		leftData = (GridData) statisticsCheck.getLayoutData();
		leftData.horizontalSpan = 4;
		leftData.horizontalAlignment = GridData.BEGINNING;
		statisticsCheck.setLayoutData( leftData );
		statisticsCheck.setToolTipText( MRCPTestToolPlugin.getResourceString("Tooltip.showStatistics") ); //$NON-NLS-1$
		// Statistics start on, so a run prints totals unless the user clears this box.
		statisticsCheck.setSelection( true );
		showStats = true;

		semanticInterpretations = createCheckBox(panel, ID_SEMANTICINTERPRETATION,
				  MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.sematicInter"),1);
		  semanticInterpretations.addSelectionListener(buttonListener);
		  
		  GridData labelLayout = (GridData) semanticInterpretations.getLayoutData();
		  labelLayout.horizontalAlignment = GridData.BEGINNING;
		  semanticInterpretations.setLayoutData(labelLayout);
		  semanticInterpretations.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showseman"));
		  semanticInterpretations.setSelection(true);
		  semanInt = true;
		  
          showConfidenceScores = createCheckBox(panel, ID_CONFIDENCESCORE,
				  MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.confidenceScore"),1);
		  showConfidenceScores.addSelectionListener(buttonListener);
		  
		  labelLayout = (GridData) showConfidenceScores.getLayoutData();
		  labelLayout.horizontalAlignment = GridData.BEGINNING;
		  showConfidenceScores.setLayoutData(labelLayout);
		  showConfidenceScores.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.confidenceScore"));
		  showConfidenceScores.setSelection(true);
		  showConf = true;
		  
		  maxNBest = createCheckBox(panel,ID_MAXNBESTNUMBER,
				  MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.maxnbest"),2);
		  maxNBest.addSelectionListener(buttonListener);
		  GridData nBestlabelLayout = (GridData) maxNBest.getLayoutData();
		  nBestlabelLayout.horizontalSpan = 1;
		  maxNBest.setLayoutData(nBestlabelLayout);
		  maxNBest.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.maxnbest"));
		  maxNBest.setSelection(true);
		  // This second registration makes buttonPressed run twice per click; the case sets its
		  // state from the current selection, so the second run changes nothing.
		  maxNBest.addSelectionListener( buttonListener );
		  maxNB = true;
		  
		  maxNBestField = new Text( panel, SWT.BORDER);
		  // Three characters are enough for 100; listenerURI and enableRunTest reject anything
		  // outside 1 to 100.
		  maxNBestField.setTextLimit(3);
		  gd = new GridData();
		  gd.horizontalAlignment = GridData.BEGINNING;
		  gd.horizontalSpan = 1;
		  gd.widthHint = 20;
		  // Default n-best count; Run reads this field only while it is enabled and otherwise asks
		  // for one result.
		  maxNBestField.setText("5");
		  maxNBestField.setLayoutData(gd);
		  maxNBestField.addModifyListener( listenerURI );

		Composite mytmpComp = createComposite(groupTestResults, 5, 2); // left and right sides

		gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 5;
		gridLayout.numColumns = 2; // left and right sides
		mytmpComp.setLayout(gridLayout);

		gd = new GridData();

		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;


		mytmpComp.setLayoutData(gd);
		
		testResultsList = new org.eclipse.swt.widgets.List (mytmpComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL); 								
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		gd.grabExcessVerticalSpace = true;
		gd.widthHint = 375;
		gd.heightHint = 200;
		testResultsList.setLayoutData(gd);
	
		// enable clear and save as only while there are results to show
		testResultsList.addListener(SWT.Paint, new Listener () 
		{
			public void handleEvent (Event e) 
			{
		   		// Runs on every repaint, so Clear and Save As follow whether the list has items
		   		// even during a run, overriding the states setEnabled gave them.
		   		if (testResultsList.getItemCount() == 0) 
				{
		   			clear.setEnabled(false);
		   			saveAs.setEnabled(false);
				}
			   	else 
			   	{
			   		clear.setEnabled(true);
			   		saveAs.setEnabled (true);
			   	}
		   	}	
		});

		// create panel of buttons on the right side of the list of test results
		Composite panel2 = createComposite(mytmpComp, 80, 1); // 
		
		// Run starts off; enableRunTest turns it on once a grammar is enabled and an audio row
		// exists.
		runButton =
			createPushButton(panel2, ID_TESTGRAMMAR, 
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.run"),
				buttonListener, 4);
		runButton.setEnabled(false);
		runButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.runTest"));

		stop =
			createPushButton(panel2, ID_STOP, 
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.stop"),
				buttonListener, 4);
		stop.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.stop"));
		stop.setEnabled(false);

		pause =
			createPushButton(panel2, ID_PAUSE, 
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"),
				buttonListener, 4);
		pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.pause"));
		pause.setEnabled(false);

		clear =
			createPushButton(panel2, ID_CLEAR, 
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.clear"),
				buttonListener, 4);
		clear.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.clear"));
		clear.setEnabled(false);

		saveAs =
			createPushButton(panel2, ID_SAVEAS, 
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.saveAs"),
				buttonListener, 4);
		saveAs.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.saveAs"));
		saveAs.setEnabled (false);

		// context-sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, SPEECHVIEW); 
		
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		// Close is the only bar button and is made the default button, which the Enter handling
		// keeps from firing.
		this.close = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		this.close.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.close"));
	}

	/**
	 * Dispatches every button and checkbox by id; ids not listed go to the inherited handler. Run,
	 * Pause and Stop set the shared flags that readResults and onAudioTested read, so the order of
	 * their assignments matters.
	 */
	protected void buttonPressed(int id)
	{
		switch(id)
		{
			case IDialogConstants.CLOSE_ID:
				// Set before the dialog closes so later modify events and Run requests are
				// ignored.
				viewDisposed = true;
				image.dispose();
				close();
			break;

			// Pausing does not stop TestWithSpeechThread. Results keep arriving and wait in the
			// results buffer because readResults skips while paused. Resume calls onAudioTested to
			// show them and to finish the run if they were the last.
			case ID_PAUSE :
				// Pausing or resuming makes the results already shown available to clear or save
				// at once.
				clear.setEnabled (true);
				saveAs.setEnabled (true);
				if (!isPaused)
				{
					isPaused = true;
					pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.resume"));
					pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.resume"));
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pauseTestSeparator"));
					testResultsList.setTopIndex(testResultsList.getItemCount());
				}
				else
				{
					isPaused = false;
					pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"));
					pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.pause"));
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.resumeTestSeparator"));
					onAudioTested();
				}
			break;
			
			case ID_STOP :
			{
				// Lines already in the results buffer are shown before isStopped is set. After that
				// point, readResults discards anything still arriving.
				readResults();
				// Cleared before stopSession so TestWithSpeechThread starts no file after the one
				// in progress.
				m_fTesting = false;
				recognizer.stopSession();
				int index = 0;
				TableItem x[] = table.getItems();
				for (index=0; index < table.getItemCount(); index++)
				{
					// Session ids on the grammar rows are dropped so the next Run starts without
					// them.
					x[index].setData("sessionID", null);
				}
				isPaused = false;
				isStopped = true;
				// setEnabled turns Run back on unconditionally; Stop and Pause are then switched
				// off again.
				setEnabled(true);
				stop.setEnabled(false);
				pause.setEnabled(false);
				// m_fTesting is already false here, so onAudioTested calls for results still
				// arriving do not end the run a second time, while isStopped makes this call print
				// the summary.
				onAudioTestComplete();
			}
			break;
			
			case ID_CLEAR:
				testResultsList.removeAll();
				clear.setEnabled( false );
				saveAs.setEnabled( false );
			break;

			case ID_SAVEAS:
				// The loop runs once per click, since every branch clears replace or breaks. An
				// empty or cancelled name writes nothing; otherwise the path is the dialog's
				// folder, a separator and the chosen name.
				boolean replace = true;
				File file = null;
				String fileName = "";	//$NON-NLS-1$
				String fullPath = "";	//$NON-NLS-1$
				while (replace == true)
				{
					FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
					dialog.setFilterNames(new String[]{"Text Files", "All Files (*.*)"});	//$NON-NLS-1$ //$NON-NLS-2$
					dialog.setFilterExtensions(new String[]{"*.txt","*.*"});	//$NON-NLS-1$ //$NON-NLS-2$
					dialog.open ();
					fileName = dialog.getFileName();
					if ( fileName == null || fileName.length() == 0)	//$NON-NLS-1$
					{
						replace = false;
						break;
					}
					fullPath = dialog.getFilterPath() + File.separator + fileName;	//$NON-NLS-1$
					//See if file already exists
					file = new File(fullPath);
					if (file.exists())
					{
						// File already exists
						boolean rc = MessageDialog.openQuestion (null, null, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.overwriteFile")); 

						// Declining the overwrite ends the click without writing and without
						// showing the file dialog again.
						if (rc)
						{
							// File should be overwritten
							replace = false;
							
							// Get displayed data
							String[] data = null;
							data = testResultsList.getItems();

							// write to file
							writeFile(fullPath, data);
						}
						else
						{
							// File shouldn't be overwritten
							replace = false;
						}
					}	
					else
					{
						// file doesn't exist yet
						replace = false;

						// Get displayed data
						String[] data = null;
						data = testResultsList.getItems();

						// write to file
						writeFile(fullPath, data);
					}	// if (file.exists())			
				}	// while (replace == true)			
			break; // case ID_SAVEAS

			// TEST BUTTON
			case ID_TESTGRAMMAR :
			{
				// Rows not showing the disabled text count as enabled; that count sizes
				// grammarFileArr below.
				int enabled = 0;
				int disabled = 0;
								
				if ( viewDisposed )
				{
					break;
				}

				// if the grammars are disabled, display message
				for (int x=0; x <table.getItemCount(); x++)
				{
					TableItem ti = table.getItem(x);
					if (ti.getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled")))
					{
						disabled++;
					}
					else
					{
						enabled++;
					}
				}

				// With every grammar disabled, including an empty table where both counts are
				// zero, an error is shown and nothing starts.
				if (disabled == table.getItemCount())
				{
					new MessageDialog(myShell, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.title"), image,
						MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.noRuleEnabled"),
						MessageDialog.ERROR, new String[]{IDialogConstants.OK_LABEL}, 0).open();
					break;
				}
				
				try
				{
					// The output end and its writer are created on the first run and kept for the
					// dialog's lifetime; readResults takes what was written into a new input end.
					// testCompleted writes UTF-8 lines into the output end, and readResults
					// decodes them with the same charset, so both charsets must change together.
					if (twsOutput == null)
						twsOutput = new ByteArrayOutputStream();
					if (osw == null)
						osw = new BufferedWriter(new OutputStreamWriter(twsOutput, "UTF-8")); //$NON-NLS-1$
					if (pitwt == null)
						pitwt = new ByteArrayInputStream(new byte[0]);
					if (isr == null)
						isr = new BufferedReader(new InputStreamReader(pitwt, "UTF-8")); //$NON-NLS-1$
					
					// The flags and the outstanding count are reset before any thread starts, so
					// the results thread and testCompleted see a fresh run.
					m_fTesting = true;
					numAudioTested = 0;
					isPaused = false;
					isStopped = false;
					
					// An existing results thread is reused; onAudioTestComplete clears the field,
					// so a later Run starts a new thread that reads the same buffer.
					if (resultsThread == null)
					{
						resultsThread = new ResultsThread(pitwt);
						resultsThread.start();
					}
					
					String grammarFileArr[] = new String[enabled];
					
					// get current date
					Date date = new Date();
				    DateFormat myDF = DateFormat.getDateTimeInstance();
				    String dateString = myDF.format(date);
					// Each run opens with a timestamp line in the results list.
					testResultsList.add(dateString);
				    
				    testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.initializing"));

					// Disables editing for the run and leaves Stop and Pause as the only run
					// controls on.
					setEnabled (false);
					stop.setEnabled (true);
					pause.setEnabled (true);
					int index = 0;
					int enabledIndex = 0;
					TableItem tableItem[] = table.getItems();
					// Fills grammarFileArr in table order from the rows showing the enabled text
					// and drops their session ids.
					for (index=0; index < table.getItemCount(); index++)
					{
						if(tableItem[index].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled")))
						{
							grammarFileArr[enabledIndex] = (String) (tableItem[index].getData("filename"));
							tableItem[index].setData("sessionID", null);
							enabledIndex++;
						}
					}
					
					// Set up the results storage hashmap, so we can how many are correct
					ArrayList audioFiles = bulkAudioFileList.getAudioFiles();
					// Keys are the names as stored in the bulk list; when two rows share a name,
					// the later row's expected result wins.
					expectedResults = new HashMap(audioFiles.size());
					for(int i=0; i< audioFiles.size(); i++)
					{
						BulkAudioFile audtofile = (BulkAudioFile)audioFiles.get(i);
					
					   expectedResults.put(audtofile.getFileName(), audtofile.getExpectedResult());
					}
				
					// With the field disabled, by its checkbox or by failures-only, one result is
					// requested; otherwise the field's value is used, which enableRunTest requires
					// to lie in 1 to 100 before Run is enabled.
					int mnbest = 1;
					if (maxNBestField.isEnabled())
					   mnbest = Integer.parseInt(maxNBestField.getText());
				
					if (recognizer != null)
					{
						// enableRunTest keeps Run off while the audio table is empty, so a run
						// normally has at least one file here.
						if( audioFiles.size() > 0)
						{
							testThread = new TestWithSpeechThread(grammarFileArr, audioFiles, mnbest);
							testThread.start();
						}
					}
					else
					{
						// Without a recognizer the run is undone: clearing the flag ends the
						// results thread's loop after its next sleep, and the controls are
						// restored before the error shows.
						m_fTesting = false;
						resultsThread = null;
						setEnabled(true);
						stop.setEnabled(false);
						pause.setEnabled(false);
						showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.engError")); //$NON-NLS-1$
					}		
				}
		        catch (Exception e)
				{
					showErrorMessage(e.toString()); 
				}
			}
			break;

			// add button listener
			case ID_ADD:
			{
				// This function allow the user to select single or multiple audio files
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
				String filterExts[] = {"*.ulw","*.au","*.vox","*.*"}; 
				String filterNames[] = {"*.ulw", "*.au", "*.vox", MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.allFiles")};
				String path = null;
				fd.setFilterExtensions(filterExts);
				fd.setFilterNames(filterNames);
				// open returns the full path of the first chosen file, or null when cancelled,
				// which leaves buttonPressed at once.
				path = fd.open();
				if (path == null)
						return;
				String[] filenames = fd.getFileNames();
				String filename = null;
				// first, get the file path
				int index = path.lastIndexOf(File.separatorChar);
				String filePath = path.substring(0, index+1);
				
				if (filenames != null && filenames.length > 0)
				{
					for (int i = 0; i < filenames.length; i++)
					{
						filename = filePath.concat(filenames[i]);
						// A path already in the list is skipped, so adding one file twice leaves
						// one row.
						if( !bulkAudioFileList.containsFile( filename ) )
							bulkAudioFileList.addFile(filename);
					}
				}
				if( bulkAudioTable.getSelectionCount() > 0 )
					removeButton.setEnabled( true );
				if( bulkAudioTable.getItemCount() > 0 )
					saveButton.setEnabled( true );
				else
		        	saveButton.setEnabled( false );
				// Run depends on the audio table having rows, so it is rechecked after every
				// change to the list.
				enableRunTest();
			}
			break;
			
		// remove button listener Test
			case ID_REMOVE:
			{
				BulkAudioFile currFile = null;
				TableItem[] selectedTableItems = bulkAudioTable.getSelection();
				int index;
				
					for(index = 0; index < selectedTableItems.length; index++)
					{
						// Each row's data is the BulkAudioFile shown in it; removing that from the
						// list takes the row out of the table through the content provider.
						currFile = (BulkAudioFile) selectedTableItems[index].getData();
						bulkAudioFileList.removeFile(currFile);
					}
				
				if( bulkAudioTable.getSelectionCount() < 1 )
					removeButton.setEnabled( false );
				if( bulkAudioTable.getItemCount() > 0 )
					saveButton.setEnabled( true );
				else
		        	saveButton.setEnabled( false );
				enableRunTest();
			}
			break;
			
		// open button listener
			case ID_OPEN:
			{
				// This function allow the user to select single or multiple CSV files
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
				String filterExts[] = {"*.csv","*.*"}; 
				String filterNames[] = {"*.csv", MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.allFiles")};   
				String path = null;
				fd.setFilterExtensions(filterExts);
				fd.setFilterNames(filterNames);
				path = fd.open();
				if (path == null)
					return;

				String[] filenames = fd.getFileNames();
				// first, get the file path
				int index = path.lastIndexOf(File.separatorChar);
				String filePath = path.substring(0, index+1);
				
				if (filenames != null && filenames.length > 0)
				{
					for (int i = 0; i < filenames.length; i++)
					{
						// Each chosen CSV is appended in turn; a malformed line stops only the
						// file it is in.
						parseCSV(filePath.concat(filenames[i]));
					}
				}
				if( bulkAudioTable.getItemCount() > 0 )
					saveButton.setEnabled( true );
				else
		        	saveButton.setEnabled( false );
				enableRunTest();
			}
			break;
			
		// save button listener
			case ID_SAVE:
				// Same single-pass dialog as Save As, but the audio list is written as CSV through
				// writeCSVFile.
				replace = true;
				file = null;
				fileName = "";	//$NON-NLS-1$
				fullPath = "";	//$NON-NLS-1$
				while (replace == true)
				{
					FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
					dialog.setFilterExtensions(new String []{"*.csv"});
					dialog.open ();
					fileName = dialog.getFileName();
					if ( fileName == null || fileName == "")	//$NON-NLS-1$
						break;
					fullPath = dialog.getFilterPath() + File.separator + fileName;	//$NON-NLS-1$
					//See if file already exists
					file = new File(fullPath);
					if (file.exists())
					{
						// File already exists
						boolean rc = MessageDialog.openQuestion (null, null, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.overwriteFile")); 

						if (rc)
						{
							// File should be overwritten
							replace = false;
							
							// write to file
							writeCSVFile(fullPath);
						}
						else
						{
							// File shouldn't be overwritten
							replace = false;
						}
					}	
					else
					{
						// file doesn't exist yet
						replace = false;

						// write to file
						writeCSVFile(fullPath);
					}	// if (file.exists())			
				}	// while (replace == true)			
			break; // case ID_SAVE
				
			// Marks every selected row enabled; afterwards the selection offers only Disable,
			// matching what tableListener would show for it.
			case ID_ENABLE:
				// enable the grammar button. 
				enableButton.setEnabled(false);
				disableButton.setEnabled(false);
				TableItem tableItems[] = table.getSelection(); 
				if (tableItems.length > 0)
				{
					for (int index = 0; index <tableItems.length; index++)
					{
						tableItems[index].setText(1,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled"));
					}
					
					for(int x=0; x<tableItems.length; x++)
					{
						if (tableItems[x].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled")))
						{
							disableButton.setEnabled(true);
						}
						else
						{
							enableButton.setEnabled(false);
						}
					}
					// Run may now be possible because at least one grammar is enabled.
					enableRunTest();
				}
			break;

			// Mirror of Enable: marks the selected rows disabled, offers only Enable for them, and
			// rechecks Run, which turns off when no grammar is left enabled.
			case ID_DISABLE:
				// disable the grammar button. 
				enableButton.setEnabled(false);
				disableButton.setEnabled(false);
				tableItems = table.getSelection();
				if (tableItems.length > 0)
				{
					for (int index = 0; index <tableItems.length; index++)
					{
						tableItems[index].setText(1,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled"));
					}
					
					for(int x=0; x<tableItems.length; x++)
					{
						if (tableItems[x].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled")))
						{
							enableButton.setEnabled(true);
						}
						else
						{
							disableButton.setEnabled(true);
						}
					}
					enableRunTest();
				}
			break;

			// Takes effect for results handled after the change; setEnabled keeps this box off
			// while a run is active.
			case ID_CONFIDENCESCORE:
				if (showConfidenceScores.getSelection())
					showConf = true;
				else
					showConf = false;
			break;
			
			case ID_SEMANTICINTERPRETATION:
				if (semanticInterpretations.getSelection())
					semanInt = true;
				else
					semanInt = false;				
			break;
			
			
			// Disabling the field makes Run request one result and takes the field out of
			// enableRunTest's range check.
			case ID_MAXNBESTNUMBER:
				if (maxNBest.getSelection())
				{
					maxNBestField.setEnabled(true);
					maxNB = true;
				}
				else
				{
					maxNBestField.setEnabled(false);
					maxNB = false;
				}
				
				enableRunTest();
				
			break;
		
			// Failures-only turns off confidence scores, interpretations and the n-best choice, so
			// Run requests one result and testCompleted writes only unmatched files; clearing it
			// restores each option from its own checkbox.
			case ID_FAILURESONLY:
			         if ( failuresCheck.getSelection() )
		             {	
					    	showFail = true;
	                        showConfidenceScores.setEnabled(false);
							showConf = false;
                            semanticInterpretations.setEnabled(false);
							semanInt = false;
                            maxNBest.setEnabled(false);
							maxNB = false;
                            maxNBestField.setEnabled(false);
                    }      
			         else
					 {
					    	showFail = false;
	                        showConfidenceScores.setEnabled(true);
							if (showConfidenceScores.getSelection())
								showConf = true;
                            semanticInterpretations.setEnabled(true);
							if (semanticInterpretations.getSelection())
								semanInt = true;
                            maxNBest.setEnabled(true);
							if (maxNBest.getSelection())
							{
								maxNBestField.setEditable(true);
								maxNB = true;
							}	
                            maxNBestField.setEnabled(maxNBest.getSelection());
					 }
			                  
					 enableRunTest();					
					 break;
			

		    case ID_STATISTICS:
					if ( statisticsCheck.getSelection() )
		            	showStats = true;
					else
						showStats = false;
					break;

			
			default:
				// Ids not handled above, such as inherited dialog ids, go to the base dialog.
				super.buttonPressed(id);
		}
	}	
	
	/**
	 * Starts a test of each audio file against all enabled grammars, in list order, off the
	 * display thread; it reads no results itself.
	 */
	class TestWithSpeechThread extends Thread {
		String grammars[];
		ArrayList audios;
		int maxnbest;
		
		TestWithSpeechThread(String grammars[], ArrayList audios, int maxnbest) {
			this.grammars = grammars;
			this.audios = audios;
			this.maxnbest = maxnbest;
		}
	   	 public void run() {
		   	 // Adds the whole batch to the outstanding count before the first file starts.
		   	 // Example: three files raise it by three, and each testCompleted then lowers it by
		   	 // one.
		   	 numAudioTested = numAudioTested + audios.size();
			 for (int i = 0; i < audios.size(); i++)
			 { 
				 // Stop clears m_fTesting, which ends the loop before the next file; a new session
				 // is started for each file.
				 if (m_fTesting && recognizer != null)
			 	 {
				    recognizer.startSession();
					
					File audio = new File(((BulkAudioFile)audios.get(i)).getFileName());
		    		recognizer.testGrammars(grammars, audio, maxnbest);
			     }
				 else 
					break;
			 } 
		}
	}
		
	/**
	 * Polls once a second while m_fTesting holds and queues readResults on the display thread, so
	 * lines appear during a long run even between results.
	 */
	class ResultsThread extends Thread {
		private InputStream is;
		
		public ResultsThread(InputStream is)
		{
			this.is = is;
		}
		public void run()
		{
			while (m_fTesting)
			{
				try {
					// An interrupt from onAudioTestComplete cuts the sleep short; one more
					// readResults is queued before the loop sees m_fTesting false and ends.
					Thread.sleep(1000);
				}
				catch (InterruptedException ex) {}
				Display.getDefault().asyncExec(new Runnable() {
					public void run()
					{
						readResults();
					}
				});
			}
		}
	}
	
	/**
	 * Moves complete lines waiting in the results buffer into the results list. While paused
	 * nothing is taken. After Stop, pending lines are read and dropped, so the buffer is emptied
	 * without showing them.
	 */
	public void readResults()
	{
		try
		{
			// The buffer is swapped whenever not paused, and also while stopped so that the lines
			// can be drained and dropped.
			if (isPaused == false || isStopped == true)
			{
				// testCompleted writes into memory and never waits for this reader; the lines
				// written so far are taken here.
				synchronized (twsOutput)
				{
					// Copy and reset happen under the buffer's own lock, which
					// ByteArrayOutputStream's writes also take, so no flushed bytes can fall
					// between them.
					pitwt = new ByteArrayInputStream(twsOutput.toByteArray());
					twsOutput.reset();
				}
				isr = new BufferedReader(new InputStreamReader(pitwt, "UTF-8")); //$NON-NLS-1$
			}
			if (isPaused == false && isStopped == false)
			{
				String buf;
				// Only lines already in the new input end are read; testCompleted flushes after
				// each report, so the buffer holds whole lines.
				while (isr.ready() && (isPaused == false || isStopped == false))
				{
					buf = isr.readLine();
					testResultsList.add(buf);
				}
		    	testResultsList.setTopIndex(testResultsList.getItemCount());
			}
			else if (isStopped == true)
			{
				String buf;
				while (isr.ready())
					buf = isr.readLine(); // throw the line away, don't add it
			}
		}
		catch (IOException e)
		{
			Log.log(this, e.getMessage());
		}
	}

	/**
	 * Drains the results buffer on the display thread, then ends the run in two cases: it was
	 * stopped while still marked active, or no results are outstanding and nothing is left in the
	 * buffer. While paused neither the drain nor the completion check happens, and Resume calls
	 * this again.
	 */
	public void onAudioTested() {
		// Posted asynchronously so a caller off the display thread does not wait; the checks then
		// run on the display thread after readResults has taken the buffer.
		Display.getDefault().asyncExec(new Runnable() {
			public void run()
			{
				readResults();
				
				try {
					// A stopped run is ended here only if it is still marked active; Stop itself
					// clears the mark and ends the run directly.
					if (isStopped)
					{
							if (m_fTesting == true)
							{
								onAudioTestComplete();
							}
					}
					else if (!isPaused)
					{
						// All three must hold: nothing left in the reader, nothing new in the
						// buffer, no result outstanding. Example: with two files, the first result
						// leaves numAudioTested at 1 and the run goes on; the second brings it to
						// 0 and ends the run once its lines are shown.
						if (isr.ready() == false && twsOutput.size() == 0 && numAudioTested < 1) {
							onAudioTestComplete();
						}
					}
					
					System.out.println( "numAudioTested = " + numAudioTested);
				} catch (IOException e) {
					Log.log(this, e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Ends a run on the display thread, waiting when called from another thread and running at
	 * once on the display thread itself. It stops both worker threads, restores the controls,
	 * prints the failures-only note, statistics and end separator when the run was stopped or no
	 * result is outstanding, then resets the counters and ends the recognizer session.
	 */
	public void onAudioTestComplete() {
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
				// Cleared first so both worker loops end once they are interrupted or next check
				// the flag.
				m_fTesting = false;
				if (resultsThread != null)
				{
					// Interrupting cuts the results thread's sleep short; clearing the field lets
					// the next Run start a fresh thread.
					resultsThread.interrupt();
					resultsThread = null;
				}
				if (testThread != null)
				{
					testThread.interrupt();
					testThread = null;
				}
		
				testResultsList.setTopIndex (testResultsList.getItemCount());
				runButton.setEnabled (true);
				stop.setEnabled (false);
				pause.setEnabled (false);
				clear.setEnabled (true);
				saveAs.setEnabled (true);
				setEnabled (true);
				runButton.setFocus();
				// A run ended by Stop still reports statistics for the results received so far.
				if( isStopped || numAudioTested == 0)
				{
				   if (showFail && totalFailed == 0)
				   {
					testResultsList.add( "" );
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.noFailues"));
							
					testResultsList.add( "" );
				   }
						
				   if (showStats)
				   {
					int totalPassed = totalTestsRun - totalFailed;
					float failedPercent = 0.0f;
					float passedPercent = 0.0f;
					// Percentages stay at zero when no test ran, so there is no division by zero.
					// Example: 4 tests with 1 failure give 25.0 failed and 75.0 passed.
					if (totalTestsRun != 0)
					{
					   failedPercent = (totalFailed + 0.0f) / totalTestsRun * 100f;
					   passedPercent = (totalPassed + 0.0f) / totalTestsRun * 100f;
					}
							
					testResultsList.add( "" );
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.statistics"));
					testResultsList.add("");
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.numberOfTests")+ " " + totalTestsRun); 
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.numberFailed")+ " " +  totalFailed);
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.numberPassed")+ " " + totalPassed);
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.percentFailed")+ " " +  failedPercent);
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.percentPassed")+ " " + passedPercent);
					testResultsList.add("");
				   }		
						// Write the ending seperator
						testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechEndSeperator")); 
					}
					testResultsList.setTopIndex (testResultsList.getItemCount());
					pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"));
					// Counters restart at zero so the next run's statistics cover only that run.
					numAudioTested = 0;
					totalFailed = 0;
					totalTestsRun = 0;

					recognizer.stopSession();
			}
		});
	}
	
	/**
	 * Writes one list item per line. An I/O error is logged and shown.
	 */
	private void writeFile(String filePath, String[] data)
	{
		FileWriter fw = null;
		BufferedWriter bw = null;
		try
		{
			// Create buffered writer
			fw = new FileWriter(filePath); 
			bw = new BufferedWriter(fw);
			for (int index = 0; index < data.length; index++)
			{
				bw.write (data[index], 0, data[index].length()); 
				bw.newLine();
			}
		}
		catch (IOException ex)
		{
			Log.log(this,ex.getMessage());
			showErrorMessage(ex.getMessage());
		}
		finally
		{
			// The buffered writer is closed first so its buffer reaches the file writer before
			// that is closed.
			try { if ( bw != null ) bw.close(); } catch (IOException ex) {}
			try { if ( fw != null ) fw.close(); } catch (IOException ex) {}
		}
	}
	
	/**
	 * Handles one finished recognition and writes its report as lines into the results buffer. Each
	 * call adds at most one test to totalTestsRun and at most one failure to totalFailed, however
	 * many n-best entries come back. An exception, a non-OK status, a failed-uri reply header, a
	 * missing audio file and any completion cause other than "000" all count as failures. Only the
	 * "000" path compares against the expected result.
	 */
	public void testCompleted(IRecognitionResult result)
	{
		Log.log(this,"testCompleted");
		
		// Requires osw, which Run creates; the report opens with a blank line, then the audio path
		// when known, then the exception text.
		if (result.getException() != null)
		{
			Log.log(this,"exception running test: " + result.getException());
			try
			{
				osw.newLine();
				File audio = result.getAudio();
				if (audio != null)
				{
					String label = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audio.getAbsolutePath();
					osw.write(label, 0, label.length());
					osw.newLine();
				}
				osw.write(result.getException().toString());
				osw.newLine();
				osw.flush();
			}
			catch (IOException io)
			{
				io.printStackTrace();
				Log.log(this,"testCompleted: " + result.getException());
			}
			totalTestsRun++;
			totalFailed++;
			// Each early return takes its result off the outstanding count and calls
			// onAudioTested, which may end the run.
			numAudioTested--;
			onAudioTested();
			return;
		}
		
		IStatus status = result.getStatus();
		Log.log(this,"result = " + status);
		
		// Any severity other than OK is reported by its message, in the same layout as the
		// exception case.
		if (status.getSeverity() != IStatus.OK)
		{
			Log.log(this,"status not OK: " + status.getMessage());
			try
			{
				osw.newLine();
				File audio = result.getAudio();
				if (audio != null)
				{
					String label = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audio.getAbsolutePath();
					osw.write(label, 0, label.length());
					osw.newLine();
				}
				osw.write(status.getMessage());
				osw.newLine();
				osw.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.log(this,"testCompleted: " + status.getMessage());
			}
			totalTestsRun++;
			totalFailed++;
			numAudioTested--;
			onAudioTested();
			return;
		}
		
		// From here every path counts as one test run, whatever it reports.
		totalTestsRun++;
		String[] replyHeader = null;
		replyHeader = result.getReplyHeaders();
		// Requires at least one reply header, since the first is read here and again in the
		// missing-audio case.
		Log.log(this,"replyHeader[0] = " + replyHeader[0]);
		
		
		String failedURIString = "failed-uri"; 
		int i;
		// Each header is lower-cased before the search, so Failed-URI in any case is found; i
		// stays below the length only when a header matched.
		for(i = 0; i < replyHeader.length; i++)
		{	
		   int indexFailedHedaer = replyHeader[i].toLowerCase().indexOf(failedURIString);
		   if (indexFailedHedaer > -1)	
		      break;
		}

		if(i < replyHeader.length)
		   {
		      totalFailed++;
		     
		      try
		      {
			     osw.newLine();
			     // Headers are written back to back on one line with no separator. Example:
			     // headers A and B produce the single line AB.
			     for(int j = 0; j < replyHeader.length; j++)
			     {
				   
				   String s = replyHeader[j];
				   Log.log(this,s);
				   osw.write(s, 0, s.length());
			     
				 }
			
		        osw.newLine();
			    osw.flush();
		     }
		     catch (IOException e)
		     {
		 	   Log.log(this,e.getMessage());
		     }
		     numAudioTested--;
		     onAudioTested();
		     return;
		   }
		
		File audio = result.getAudio();
		// Without an audio file, the report carries the bare audio label and the first reply
		// header, and no expected result can be looked up.
		if (audio == null)
		{
			Log.log(this,"Audio file is null. ");
			totalFailed++;
			numAudioTested--;
			try
			{
		
				osw.newLine();
				String label = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile");
				osw.write(label, 0, label.length());
				osw.newLine();
				if (replyHeader[0].length() > 0)
				{
					Log.log(this,replyHeader[0]);
					String tmp = replyHeader[0].substring(0,replyHeader[0].length());
					osw.write(tmp, 0, tmp.length());
					osw.newLine();
				}
				osw.flush();
			}
			catch (IOException e)
			{
				Log.log(this,e.getMessage());
			}			
			onAudioTested();
			return;
		}
		Log.log(this,"Audio File = " + audio);
		
		// Only cause 000 leads to a comparison with the expected result; any other cause is
		// reported through its resource text further down.
		String completedString = result.getCompletionCause();
		Log.log(this,"completeCause = "+ completedString);
		
		if(completedString.compareTo("000") == 0)
		{
			IRecognitionResult.Interpretation[] recoResults;
	
			Log.log(this,"test was successful");
			Log.log(this,result.getRawNLSML());
			recoResults = result.getParsedNLSML();
		
			boolean matched = false;
			// Expected results are keyed by the name stored in the bulk list. The lookup finds an
			// entry when that name equals the audio file's absolute path or its path as given.
			String expectedResult = (String)expectedResults.get(audio.getAbsolutePath());
			// Trying the path as given covers bulk rows whose name is not the absolute path.
			if (expectedResult == null)
				expectedResult = (String)expectedResults.get(audio.getPath());
			// A row whose expected result still holds the placeholder text, or that has no entry,
			// passes whenever the engine returned any result; no text comparison is made.
			boolean clickExpectedResult = expectedResult == null || expectedResult.equals(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.clickExpectedResult"));
			
			// if there is something returned, then it matched
			if (recoResults.length > 0)
				   matched = true;
			
		
			// With an expected result, the first n-best entry alone decides the verdict: its input
			// text must equal the expected text, ignoring case.
			if (matched && !clickExpectedResult)
			{
				matched = expectedResult.equalsIgnoreCase(recoResults[0].input.text);
			
				 // With interpretations on, the verdict is replaced by a semantic comparison:
				 // gramtest.TestString runs the expected text through the package file, the part
				 // after the first semicolon of its reply is checked by SISyntaxChecker and
				 // trimmed, and it must equal the first entry's instance text. Example: a reply
				 // x;y compares the checked form of y. With no package file, no reply or no
				 // semicolon, or on any exception, the text verdict stands.
				 if (semanInt)
					{
					   try
					    {
						   final String grammar = recoResults[0].grammarFile;
						   // The row lookup uses the names read when the dialog was made.
						   pkgfile = (String) pkgNames.get(grammar);
						   // It stays null when no selected grammar has the recognized grammar's
						   // filename.
						   if (this.pkgfile != null)
						   { 
							  File gFile =new File(this.pkgfile);
							  if (gFile.exists()) 
							  {
								 gramtest.setShowSematicInterpretation(true);
								 String retString = gramtest.TestString(this.pkgfile, expectedResult, codepage);
								 if(retString != null)
								 {
								    int index = retString.indexOf(";");
								    if (index != -1 )
								    {  
								 	   SISyntaxChecker sisc = new SISyntaxChecker();
								 	   String expectedSemantic = sisc.check(retString.substring(index+1)).trim();
								 	   matched = expectedSemantic.equalsIgnoreCase(recoResults[0].instance.text);
								    }
								 }
							  }
						   }
					    }
						catch (Exception e){}
					}
			}

			try
			{
				// With failures-only on, a matched file writes nothing at all, neither its path
				// nor its entries.
				if (!showFail || !matched)
				{
				    osw.newLine();
					// Print the [audioFileName]
					String label = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audio.getAbsolutePath();
					osw.write(label, 0, label.length());
					osw.newLine();
						
				}
			}
			catch(IOException e)
			{
				Log.log(this, e.getMessage());
			}
			
			int index = 0;
			// Every n-best entry is listed, but only the first decided matched; each entry gets
			// its own match line from utteranceMatched.
			while(index < recoResults.length)
			{   
				String gramName = recoResults[index].grammarFile;
				String utterance = recoResults[index].input.text;
				String semanticInterp = "";
				String expectedSemantic = "";
				boolean utteranceMatched = true;
				if (!clickExpectedResult)
					utteranceMatched = expectedResult.equalsIgnoreCase(utterance);
				       
				String outBuf = "";
				try
				{
					if (!showFail || !matched)
					{
						String strConf = null;
						// Upon completion show [Utt and confidence score]
						outBuf = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.utter") + " " + utterance;

						int confScore = 0;
						// Entries are numbered from 1 only when more than one came back. Example:
						// the second of three entries is prefixed with 2) .
						if (recoResults.length > 1)
							outBuf = (index+1) + ") " + outBuf;
						if (showConf)
						{
							confScore = (recoResults[index].confidence);
							strConf = " [ " + MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.confscore") + " " + confScore + " ]";
							outBuf = outBuf + strConf;
						}
						osw.write(outBuf, 0, outBuf.length());
						osw.newLine();
							
						outBuf = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechGrammarFile") + "  " + gramName;
						osw.write(outBuf, 0, outBuf.length());
						osw.newLine();
					
						String strExpect = null;
						String numberTestFailed = null;
							
						if (!clickExpectedResult)
						{
						   // Show [Expect Result:  92542]
						   strExpect = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResult") + "  " + expectedResult;
						   osw.write(strExpect, 0, strExpect.length());
						   osw.newLine();
				
						   if (utteranceMatched)
						   {
							   numberTestFailed = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResultMatch");
							   osw.write(numberTestFailed, 0, numberTestFailed.length());
							   osw.newLine();
						   }
						   else
						   {
							   numberTestFailed = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResultNoMatch");
							   osw.write(numberTestFailed, 0, numberTestFailed.length());
							   osw.newLine();
						   }
						}
						// The interpretation-match line is written only on a semantic match; a
						// mismatch adds no line.
						if (semanInt)
						{   
						   semanticInterp = recoResults[index].instance.text;
						   outBuf = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.semanint") + " " + semanticInterp;
						   osw.write(outBuf, 0, outBuf.length());
						   osw.newLine();
						
						   try
						   {
							final String grammar = recoResults[index].grammarFile;
							pkgfile = (String) pkgNames.get(grammar);
							if (this.pkgfile != null) 
							{ 
								File gFile =new File(this.pkgfile);
								if (gFile.exists()) 
								{
									gramtest.setShowSematicInterpretation(true);
									String retString = gramtest.TestString(this.pkgfile, expectedResult, codepage);
									if(retString != null ) 
									{
									   int index1 = retString.indexOf(";");
									   if (index1 != -1 )
									   {  
										 SISyntaxChecker sisc = new SISyntaxChecker();
										 expectedSemantic = sisc.check(retString.substring(index1+1)).trim();
										 if (expectedSemantic.equalsIgnoreCase(recoResults[index].instance.text))
										 {
											numberTestFailed = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectInterpretationMatch");
											osw.write(numberTestFailed, 0, numberTestFailed.length());
											osw.newLine();
										 }
							  
									   }
								    }
								}
							}	                            
						   }
						   catch(Exception e){}
						}	
						osw.flush();
					}  
				}	
				catch(IOException e)
				{
					Log.log(this, e.getMessage());
				}
				index++;                            
			}
			
			// The verdict adds at most one failure for this file however many entries were listed.
			if (!matched)
			   totalFailed++;
		}
		else
		{
			totalFailed++;
			try
			{
				osw.newLine();
				// Print the [audioFileName]
				String fileNameLabel = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile")  + "  " + audio.getAbsolutePath();
				osw.write(fileNameLabel, 0, fileNameLabel.length());
					  
				osw.newLine();
				// Print [Grammar.gram: No Match Found]
				String gramFileName = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechGrammarFile") + " " +
				                      MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechNoMatch");
				osw.write(gramFileName, 0, gramFileName.length());
				osw.newLine();    
				
				// The completion cause picks the message key. Example: a cause 005 reads the key
				// MRCPGrammarTesttool.Recognize.005.
				String completedCauseStr = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.Recognize." + completedString);
				osw.write(completedCauseStr, 0, completedCauseStr.length());
				osw.newLine();
				
				osw.flush();       
			}
			catch(IOException e)
			{
				Log.log(this, e.getMessage());
			}
		}
		// Reached by both the 000 path and the other-cause path; the early returns above do their
		// own decrement.
		numAudioTested--;
		
		onAudioTested();
	}
	
	/**
	 * Makes a margin-free grid container with the given spacing and column count that stretches
	 * across its parent; callers may replace its layout afterwards.
	 */
	protected Composite createComposite(Composite parent, int spacing, int numColumns)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = spacing;
		gridLayout.numColumns = numColumns;
composite.setLayout(gridLayout);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL; 
		gd.grabExcessHorizontalSpace = true;

		composite.setLayoutData(gd);
		return composite;
	}

	/**
	 * Makes a push button whose Integer id in its data tells buttonListener which case to run;
	 * align is used directly as the grid's horizontal alignment.
	 */
	protected Button createPushButton(Composite parent, int id, String string, SelectionListener listener, int align)
	{
		Button button = new Button(parent, SWT.PUSH);
		if (string != null)
		{
			button.setText(string);
		}
		GridData gd = new GridData();
	 	gd.horizontalAlignment = align;
	 	gd.grabExcessHorizontalSpace = false;
	 	button.setLayoutData(gd);
	 	button.setData(new Integer(id));
	 	if (listener != null)
		{
	 		button.addSelectionListener(listener);
		}
		return button;
	}

	/**
	 * Restores selection-dependent button states after the dialog is re-enabled; it only turns
	 * Remove, Enable and Disable on from the current selections, and turns Remove off when no
	 * audio row is selected.
	 */
	public void setButtons()
	{
		if (bulkAudioTable.getSelectionCount() > 0 )
			removeButton.setEnabled(true);
		else
			removeButton.setEnabled(false);

		TableItem[] tableItems = table.getSelection();
		for( int x=0; x<tableItems.length; x++)
		{
			if (tableItems[x].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled")))
			{
				disableButton.setEnabled(true);
			}
			else
			{
				enableButton.setEnabled(true);
			}
		}
	}

	/**
	 * Turns the dialog's controls on or off around a run. Enable and Disable are only forced off
	 * here; turning them on is left to setButtons. With failures-only checked the option controls
	 * stay off either way, and the n-best field is made read-only rather than disabled.
	 */
	public void setEnabled( boolean enabled )
	{
		table.setEnabled( enabled );
		if( !enabled )
		{
			disableButton.setEnabled( enabled );
			enableButton.setEnabled( enabled );
		}
		clear.setEnabled( enabled );
		saveAs.setEnabled( enabled );
		addButton.setEnabled( enabled );
		openButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		saveButton.setEnabled(enabled);
		if ( failuresCheck.getSelection() )
        {
                   maxNBest.setEnabled(false);
                   maxNBestField.setEditable(false);
                   showConfidenceScores.setEnabled(false);
                   semanticInterpretations.setEnabled(false);
        }
		else 
		{
         maxNBest.setEnabled(enabled);
         maxNBestField.setEditable (enabled);
         showConfidenceScores.setEnabled (enabled);
         semanticInterpretations.setEnabled (enabled);
		}
		// Run is turned on here without enableRunTest's checks.
		runButton.setEnabled( enabled );
		failuresCheck.setEnabled( enabled );
		statisticsCheck.setEnabled( enabled );
		
		if ( enabled )
		{
			setButtons();
		}
	}
	/**
	 * Turns Run on only when at least one grammar row is not disabled, the audio table has a row,
	 * and, if the n-best field is enabled, its text is an integer from 1 to 100. Example: an empty
	 * grammar table gives zero disabled out of zero rows, so Run stays off; with the field
	 * disabled its text is ignored.
	 */
	public void enableRunTest()
	{
		int disabled = 0;
		for (int index=0; index <table.getItemCount(); index++)
		{
			TableItem ti = table.getItem(index);
			if (ti.getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled")))
			{
				disabled++;
			}
		}
		if (disabled == table.getItemCount())
		{
				runButton.setEnabled(false);
				return;
		}
		if (bulkAudioTable.getItemCount() < 1)
		{
			runButton.setEnabled(false);
			return;
		}
		if (maxNBestField.isEnabled())
		{
			int i;
			try
			{
				i = Integer.parseInt(maxNBestField.getText());
			}
			catch (NumberFormatException ex)
			{
				runButton.setEnabled(false);
				return;
			}
			if (i <= 0 || i > 100)
			{
				runButton.setEnabled(false);
				return;
			}
		}
		runButton.setEnabled(true);
	}
	
	
	/**
	 * Creates the audio table with a file column and an expected-result column; their order must
	 * match columnNames and the cell editors built in createTableViewer.
	 */
	private void createBulkAudioTable(Composite composite)
	{
		bulkAudioTable = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		GridData gd = new GridData( GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		bulkAudioTable.setLayoutData( gd );
		bulkAudioTable.setLinesVisible(true);
		bulkAudioTable.setHeaderVisible(true);
		bulkAudioTable.addSelectionListener( bulkAudioTableListener );
		bulkAudioTable.setSize( bulkAudioTable.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );

		TableColumn museumColumn = new TableColumn(bulkAudioTable, SWT.LEFT, 0);
		museumColumn.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.bulkAudioFiles"));
		museumColumn.setWidth(150);
		
		TableColumn instrumentColumn = new TableColumn(bulkAudioTable, SWT.LEFT, 1);
		instrumentColumn.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.bulkExpectedResults"));
		instrumentColumn.setWidth(200);
	}
	
 	/**
 	 * Wraps the audio table in a viewer with one editor per column: a file-dialog editor for the
 	 * name and a text editor capped at 100 characters for the expected result. Edits go through
 	 * BulkAudioTestCellModifier, which is given this dialog.
 	 */
 	private void createTableViewer()
	{
		bulkTableViewer = new TableViewer(bulkAudioTable);
		// Hash lookup maps each BulkAudioFile to its row, which the viewer's update and remove by
		// element use.
		bulkTableViewer.setUseHashlookup(true);
		bulkTableViewer.setColumnProperties(columnNames);
		//	Create the cell editors
		CellEditor[] editors = new CellEditor[columnNames.length];

		// Column 1 : Audio file name (chosen with a file dialog)
		editors[0] = new OpenFileDialogCellEditor(bulkAudioTable);
		
		// Column 2 : Expected result (free text)
		editors[1] = new TextCellEditor(bulkAudioTable);
		((Text) (editors[1].getControl())).setTextLimit(100);

		// Assign the cell editors to the viewer 
		bulkTableViewer.setCellEditors(editors);

		// Set the cell modifier for the viewer
		bulkTableViewer.setCellModifier(new BulkAudioTestCellModifier(this));

	}
	
	/**
	 * Returns the column property names as a fixed-size list backed by the array.
	 */
	public java.util.List getColumnNames()
	{
		return Arrays.asList(columnNames);
	}

	/**
	 * Returns the field itself, which after createDialogArea is the list the viewer shows.
	 */
	public BulkAudioFileList getAudioFileList()
	{
		return bulkAudioFileList;
	}

  	/**
  	 * Reads one audio row per line, the file name before the first comma and the expected result
  	 * after it. A line without a comma shows an error and stops reading, keeping rows already
  	 * added; rows are added even when the name is already listed, and an I/O error is logged and
  	 * shown.
  	 */
  	private void parseCSV(String filename)
	{
		FileReader fr = null;
		BufferedReader br = null;
		try
		{
			fr = new FileReader( filename );
			br = new BufferedReader( fr );
			String line = br.readLine(); // read the first line
			while( line != null )
			{
				if( line.indexOf(',') < 0)
				{
		            showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.csvError"));
		            return;
				}	
				// The limit of 2 keeps later commas inside the expected result. Example: a.au,call
				// home, now gives a.au and call home, now.
				String[] record = line.split(",", 2);
				BulkAudioFile newFile = new BulkAudioFile(record[0]);
				newFile.setExpectedResult( record[1] );
				bulkAudioFileList.addFile( newFile );

				line = br.readLine();
			}
		}
		catch( FileNotFoundException fnfe )
		{
			fnfe.printStackTrace();
			Log.log(this,fnfe.getMessage());
			showErrorMessage(fnfe.getMessage());
		}
		catch( IOException ioe )
		{
			ioe.printStackTrace();
			Log.log(this,ioe.getMessage());
			showErrorMessage(ioe.getMessage());
		}
		finally
		{
			try { if ( br != null ) br.close(); } catch (IOException ex) {}
			try { if ( fr != null ) fr.close(); } catch (IOException ex) {}
		}
	}

    /**
     * Writes each audio row as name, comma, expected result, the layout parseCSV reads back by
     * splitting at the first comma; an I/O error is logged and shown.
     */
    private void writeCSVFile( String filePath )
    {
		FileWriter fw = null;
		BufferedWriter bw = null;
		try
		{
			// Create buffered writer
			fw = new FileWriter( filePath ); 
			bw = new BufferedWriter( fw );

			ArrayList audioFiles = bulkAudioFileList.getAudioFiles();
			BulkAudioFile currFile = null;
			for (int i=0; i < audioFiles.size(); i++)
			{
				currFile = (BulkAudioFile) audioFiles.get(i);
				bw.write( currFile.getFileName() + "," + currFile.getExpectedResult() );
				bw.newLine();
			}
		}
		catch (IOException ex)
		{
			Log.log(this,ex.getMessage());
			showErrorMessage(ex.getMessage());
		}
		finally
		{
			try { if ( bw != null ) bw.close(); } catch (IOException ex) {}
			try { if ( fw != null ) fw.close(); } catch (IOException ex) {}
		}
    }

  	/**
  	 * Feeds the audio list to the viewer and, as a change listener of that list, mirrors added,
  	 * removed and changed files into the table without a full refresh.
  	 */
  	class BulkAudioContentProvider implements IStructuredContentProvider, IAudioFileListViewer
	{
		/**
		 * Moves the listener registration from the old input to the new one whenever the viewer's
		 * input is set.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			if(newInput != null)
			   ((BulkAudioFileList) newInput).addChangeListener(this);
			if(oldInput != null)
			((BulkAudioFileList) oldInput).removeChangeListener(this);
		}

		public void dispose()
		{
			bulkAudioFileList.removeChangeListener(this);
		}
	
		/**
		 * Reads the dialog's list field rather than the parent argument; both are the same list
		 * once createDialogArea has set the input.
		 */
		public Object[] getElements(Object parent)
		{
			return bulkAudioFileList.getAudioFiles().toArray();
		}
	
		public void addFile(BulkAudioFile file)
		{
			bulkTableViewer.add(file);
		}

		public void removeFile(BulkAudioFile file)
		{
			bulkTableViewer.remove(file);
		}

		public void updateFile(BulkAudioFile file)
		{
			// A null property list tells the viewer to refresh the whole row.
			bulkTableViewer.update(file, null);
		}
	}

    /**
     * Shows an error box over myShell with the dialog's title; the image loaded for it is disposed
     * right after open returns.
     */
    public void showErrorMessage( String message )
    {
  	   //to change the popup dialog image
  	  ImageDescriptor imageDescriptor =
           ImageDescriptor.createFromFile(TestWithTextDialog.class, "images/gttMRCP.gif");
  	 
		Image errorImage = imageDescriptor.createImage();
		MessageDialog visg = new MessageDialog(myShell, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechTitle"), errorImage,
			message,
			MessageDialog.ERROR, new String[]{IDialogConstants.OK_LABEL}, 0);
		visg.open();
		errorImage.dispose();
    }
    
	/**
	 * Adds one enabled row per selected grammar, copying its text and its filename and sessionID
	 * data, then packs both columns to fit; package names stay in pkgNames rather than on these
	 * rows.
	 */
	private void addGrammars() 
	{
		for(int i=0; i<selectedGrammars.length; i++)
		{
			item = new TableItem(table, SWT.NONE);
			item.setText(0, selectedGrammars[i].getText());
			item.setText(1, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled"));
			item.setData("filename", selectedGrammars[i].getData("filename")); //$NON-NLS-1$
			item.setData("sessionID", selectedGrammars[i].getData("sessionID")); //$NON-NLS-1$
		}
		columnName.pack();
		columnState.pack();
	}

}
