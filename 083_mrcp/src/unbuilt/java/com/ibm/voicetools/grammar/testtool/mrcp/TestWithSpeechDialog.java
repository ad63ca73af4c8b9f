/*
 * Runs the chosen grammars against many audio files and reports each recognition against an
 * expected result. Run starts one TestwithSpeechThread per audio file and counts them in
 * numAudioTested. Each result reaches testCompleted, whose UI-thread runnable writes a report into
 * the osw buffer, updates the pass and fail totals, lowers the count and calls onAudioTested.
 * onAudioTested moves buffered lines into the results list and, once no file is outstanding,
 * onAudioTestComplete re-enables the controls and prints the summary. Pause and Stop set isPaused
 * and isStopped, which change how onAudioTested treats the buffer.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.ide.Log;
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Runs the selected grammars against a list of audio files and compares each recognized utterance
 * with its expected result. Recognition callbacks write report lines into a results buffer, and
 * the UI thread moves those lines from the buffer into the results list.
 */
public class TestWithSpeechDialog extends ToolsBasicDialog {

   private String gram = null;
   private boolean nextAudio = false;
   private boolean isPaused = false;
   private boolean isStopped = false;
   /**
    * Package-visible because TestwithSpeechThread calls testGrammars on it; Run calls startSession
    * once per audio file and Stop calls stopSession on the same instance.
    */
   IRecognizer recognizer = null;
   /**
    * Rows from the caller's grammar table; addGrammars copies each row's text and its filename and
    * sessionID data into this dialog's own rule table.
    */
   private TableItem[] selectedGrammars = null;
   private Button saveAs = null;
   private Button pause = null;
   private Button stop = null;
   private Button close = null;
   private Button clear = null;
   private Button addButton = null;
   /**
    * Package-visible so BulkAudioTableSelectionListener can switch it as the bulk audio selection
    * changes.
    */
   Button removeButton = null;
   private Button openButton = null;
   private Button saveButton = null;
   private Button runButton = null;
   private Button failuresCheck = null;
   private Button statisticsCheck = null;
   /**
    * Mirror the failures-only and statistics checkboxes; showFail limits testCompleted to
    * mismatches, and both decide what onAudioTestComplete prints.
    */
   private boolean showFail = false;
   private boolean showStats = false;
   /**
    * Maps each audio file name in the bulk list to its expected result. It is rebuilt at the start
    * of every run. testCompleted looks entries up by the audio file's absolute path, so each name
    * is stored under its absolute path.
    */
   private HashMap expectedResults = null;
   /**
    * Totals for the summary, raised only inside testCompleted's UI-thread runnables and reset to 0
    * at the end of onAudioTestComplete. A single result adds at most one failure, however many of
    * its interpretations miss.
    */
   private int totalTestsRun = 0;
   private int totalFailed = 0;
   /**
    * Package-visible so RuleTableSelectionListener can switch them from the rule selection.
    */
   Button disableButton = null;
   Button enableButton = null;
   Display dp;
   private String holdTestResult = null;
   private Button showConfidenceScores = null;
   private Button semanticInterpretations = null;
   private Button maxNBest = null;   
   private Text maxNBestField = null;   
   /**
    * Mirror their checkboxes; showConf and semanInt decide whether testCompleted adds the
    * confidence score and the semantic instance line, and failures-only forces all three to false.
    */
   private boolean maxNB, showConf, semanInt;

   private Label testResultsLabel = null;
   private Group groupRuleNameList = null;
   private Group groupBulkAudioList = null;
   private Table table  = null;
   private TableViewer viewer;
   Table bulkAudioTable = null;
   private TableViewer bulkTableViewer = null;
   /**
    * Replaced by a fresh list in createDialogArea just before it becomes the viewer's input, so
    * every later reader works with that second instance.
    */
   private BulkAudioFileList bulkAudioFileList = new BulkAudioFileList();
   /**
    * Column property names in table order: index 0 is the audio file column and index 1 the
    * expected result, matching the cell editor array built in createTableViewer.
    */
   private String AUDIOFILE_COLUMN = "audioFile";  //$NON-NLS-1$
   private String EXPECTEDRESULT_COLUMN = "expectedResult";  //$NON-NLS-1$
   private String[] columnNames = {AUDIOFILE_COLUMN,EXPECTEDRESULT_COLUMN};
   private TableColumn columnName  = null;
   private TableColumn columnState = null;
   private TableItem item = null;
   private List testResultsList  = null;

   // Button ids
   private static final int ID_PAUSE = 38;
   /**
    * Each id is stored as Integer data on its button and picks one case in buttonPressed, so the
    * ids must stay distinct from each other and from the dialog constants handled there.
    */
   private static final int ID_STOP = 39;
   private static final int ID_CLEAR = 40;
   private static final int ID_SAVEAS = 41;
   private static final int ID_TESTGRAMMAR = 46;
   private static final int ID_CONFIDENCESCORE = 48;
   private static final int ID_SEMANTICINTERPRETATION = 49;
   private static final int ID_MAXNBESTNUMBER = 50;
   private static final int ID_ENABLE  = 53;
   private static final int ID_DISABLE = 54;
   private static final int ID_ADD = 55;
   private static final int ID_REMOVE = 56;
   private static final int ID_OPEN = 57;
   private static final int ID_SAVE = 58;
   private static final int ID_FAILURESONLY = 59;
   private static final int ID_STATISTICS = 60;


   private String  m_word;
   private String  m_score;
   private String  m_annot;
   private Shell   myShell = null;
   private boolean m_fTesting = false;
   private float   m_audioLevel = (float) 0.0;
   /**
    * Loaded once in the constructor and used both as the window image and as the icon of the
    * no-rule error dialog; Close disposes it.
    */
   private Image   image = null;  
	/**
	 * SPEECHVIEW is the context help id that createDialogArea attaches to the dialog area.
	 */
	private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.mrcp.doc";  //$NON-NLS-1$
	private static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$
	private static final String SPEECHVIEW = PREFIX + "mrcp_tool_speech";	 //$NON-NLS-1$
	/**
	 * Set when Close is pressed; the N-best field listener and the Run case check it and then do
	 * nothing.
	 */
	private boolean viewDisposed = false;
   /**
    * The report buffer. testCompleted writes into osw, and onAudioTested takes the bytes written
    * so far into a new pitwt and reads them back from isr on the UI thread. The output end and its
    * writer are created on the first run and kept for the life of the dialog.
    */
   private ByteArrayOutputStream twsOutput = null;
   private BufferedWriter osw = null;
   /**
    * pitwt is replaced, never appended to, each time onAudioTested takes the buffered bytes, and
    * isr is rebuilt around the new copy.
    */
   private InputStream pitwt = null;
   private BufferedReader isr = null;
   /**
    * Number of audio files whose result has not yet been handled. Each thread started adds one and
    * each handled result subtracts one. The run is treated as finished once the count drops below
    * 1 with the buffer empty.
    */
   private int numAudioTested = 0;
   
   /**
    * Re-validates the N-best field on every edit. A whole number from 1 to 100 hands over to
    * enableRunTest, which also checks the rule and audio tables; anything else turns Run off.
    * Example: "0" parses to 0 and disables Run, "abc" or an empty field throws
    * NumberFormatException and disables Run, and "12" lets enableRunTest decide.
    */
   private ModifyListener listenerURI = new ModifyListener() {
		public void modifyText(ModifyEvent ev) {
			
			if(!viewDisposed) {
			   try {
				   int nBest = Integer.parseInt(maxNBestField.getText());
				   if (nBest > 0 && nBest <= 100) {
				      enableRunTest();
				   } else {
				   	runButton.setEnabled(false);
				   }
			   } catch (NumberFormatException nfe) {
				   runButton.setEnabled(false);	
			   }
			 }
		}
   };
   
   
   /**
    * Shared by the push buttons and checkboxes; it passes the Integer id stored as the button's
    * data to buttonPressed, so every widget it is added to must carry such an id.
    */
   private SelectionAdapter buttonListener = new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
         if( event.widget instanceof Button ) {
            buttonPressed( ((Integer) ((Button) event.widget).getData() ).intValue() );
         }
      }
   };

   private SelectionAdapter tableListener = new RuleTableSelectionListener(this);

   private SelectionAdapter bulkAudioTableListener = new BulkAudioTableSelectionListener(this);
   
   /**
    * Turns Return anywhere in the dialog area into a Run press while Run is enabled; setting
    * detail to TRAVERSE_NONE stops the key from also doing its normal traversal, such as pressing
    * the default Close button.
    */
   private TraverseListener traverseListener = new TraverseListener() {
      public void keyTraversed(TraverseEvent event) {
         if (event.detail == SWT.TRAVERSE_RETURN) {
            event.doit = true;
            event.detail = SWT.TRAVERSE_NONE;
            if (runButton.isEnabled()) buttonPressed(ID_TESTGRAMMAR);
         }
      }
   };
   
   /**
    * With no parent shell a new shell is created for myShell, which then parents the error
    * dialogs. The title image loaded here from the class's images folder must be disposed later,
    * which Close does.
    */
   public TestWithSpeechDialog(Shell shell, TableItem[] selectedGrammars, IRecognizer recognizer) {
      super(shell);

      if (shell == null) {
         myShell = createShell();
      }
      else {
         myShell = shell;      
      }

      setTitle(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechTitle"));  //$NON-NLS-1$
      image = ImageDescriptor.createFromFile(TestWithSpeechDialog.class, "images/gttMRCP.gif").createImage(); //$NON-NLS-1$
      setImage(image);
      this.selectedGrammars = selectedGrammars;
      this.recognizer = recognizer;
   }

	
	/**
	 * Builds three stacked sections: the rule table with Enable and Disable, the bulk audio table
	 * with Add, Remove, Open and Save, and the results group with option checkboxes, the N-best
	 * field, the results list and the run controls. Enable, Disable, Remove, Save, Run, Stop,
	 * Pause, Clear and Save As all start disabled; Run waits for enableRunTest to find rules,
	 * audio and a valid N-best value.
	 */
	protected Control createDialogArea(Composite parent) {
	   Composite mainComp = (Composite) super.createDialogArea(parent);
	   mainComp.setBackground(null);
	   GridLayout mainLayout = new GridLayout();
	   mainLayout.horizontalSpacing = 5;
	   mainLayout.numColumns = 1;
	   mainComp.setLayout(mainLayout);
	   GridData mainData = new GridData();
	   mainData.horizontalAlignment = GridData.FILL;
	   mainData.grabExcessHorizontalSpace = true;
	   mainData.verticalAlignment = GridData.FILL;
	   mainData.grabExcessVerticalSpace = true;
	   mainComp.setLayoutData(mainData);
	   mainComp.addTraverseListener(traverseListener);

	   Composite composite2 = createComposite(mainComp, 5, 2);
	   GridLayout layout2 = new GridLayout();
	   layout2.horizontalSpacing = 5;
	   layout2.numColumns = 2;
	   composite2.setLayout(layout2);
	   GridData data = new GridData();
	   data.horizontalSpan = 2;
	   data.horizontalAlignment = GridData.FILL;
	   data.grabExcessHorizontalSpace = true;
	   data.verticalAlignment = GridData.FILL;
	   data.grabExcessVerticalSpace = true;
	   composite2.setLayoutData(data);

	   groupRuleNameList =  createGroup(composite2, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.grammarName2"), 2, 1);
	   GridData gridData = new GridData();
	   gridData.horizontalAlignment = GridData.FILL;
	   gridData.grabExcessHorizontalSpace = true;
	   gridData.verticalAlignment = GridData.FILL;
	   gridData.grabExcessVerticalSpace = false;
	   groupRuleNameList.setLayoutData(gridData);

	   Composite tableContainer = createComposite(groupRuleNameList, 5, 1);
	   data = new GridData();
	   data.horizontalAlignment = GridData.FILL;
	   data.grabExcessHorizontalSpace = true;
	   data.verticalAlignment = GridData.FILL;
	   data.grabExcessVerticalSpace = true;
	   tableContainer.setLayoutData(data);
			
	   table = new Table(tableContainer, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
	   gridData = new GridData();
	   gridData.horizontalAlignment = GridData.FILL;
	   gridData.grabExcessHorizontalSpace = true;
	   gridData.verticalAlignment = GridData.FILL;
	   gridData.grabExcessVerticalSpace = false;
	   // A height hint of 50 keeps the rule table short so the audio table and the results get
	   // most of the space.
	   gridData.heightHint = 50;
	   table.setLayoutData (gridData);
	   table.setHeaderVisible(true);
	   // Selecting rules re-derives the Enable and Disable states through
	   // RuleTableSelectionListener.
	   table.addSelectionListener(tableListener);
	   table.setVisible(true);

	   // Add the columns headers for the table
			   
	   columnName = new TableColumn (table, SWT.NONE);
	   // Column order matters: text index 0 holds the grammar name and index 1 the state string
	   // that every enabled or disabled check in the dialog reads.
	   columnName.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.fromGrammar"));
	   columnName.setWidth(150);
	   columnState = new TableColumn (table, SWT.NONE);
	   columnState.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleState"));
	   columnState.setWidth(75);

	   // Add items to the table

	   addGrammars();

   	    
      Composite compButtonsRuleGroup = createComposite(groupRuleNameList, 5, 1);

      gridData = new GridData();
      gridData.horizontalAlignment = GridData.END;
      compButtonsRuleGroup.setLayoutData(gridData);
            

      // Enable and Disable stay off until a rule selection tells which of them applies.
      enableButton = createPushButton(compButtonsRuleGroup,ID_ENABLE,
         MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enable"), 
         buttonListener, 0);
      enableButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.enable"));
      enableButton.setEnabled(false);
            
      disableButton = createPushButton(compButtonsRuleGroup,ID_DISABLE,
            MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.disable"), 
            buttonListener, 0);
      disableButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.disable"));
      disableButton.setEnabled(false);   
      
		////////////////////////////////////////////////////////////////////////////////////////
      
		composite2 = createComposite(mainComp, 5, 1);
		layout2 = new GridLayout();
		layout2.horizontalSpacing = 5;
		layout2.numColumns = 4;
		composite2.setLayout(layout2);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		composite2.setLayoutData(data);

		groupBulkAudioList =  createGroup(composite2, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.bulkAudioNameList"), 2, 1);
		layout2 = new GridLayout();
		layout2.horizontalSpacing = 5;
		layout2.numColumns = 2;
		groupBulkAudioList.setLayout(layout2);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		groupBulkAudioList.setLayoutData(gridData);

		tableContainer = createComposite(groupBulkAudioList, 5, 1);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 1;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		tableContainer.setLayoutData(data);

		// create the table
		///////////////////////
		createBulkAudioTable(tableContainer);

		// create and setup the TableViewer
		///////////////////////////////////
		createTableViewer();
		// The viewer listens to the BulkAudioFileList it shows.
		bulkTableViewer.setContentProvider(new BulkAudioContentProvider());
		bulkTableViewer.setLabelProvider(new BulkAudioTestLabelProvider());
		// The fresh list must be in place before setInput, because setInput calls inputChanged on
		// the content provider, which subscribes to that list; adds and removes on any other list
		// would not reach the table.
		bulkAudioFileList = new BulkAudioFileList();
		bulkTableViewer.setInput(bulkAudioFileList);

		Composite compButtonsBulkAudio = createComposite(groupBulkAudioList, 5, 1);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.grabExcessHorizontalSpace = false;
		gridData.horizontalSpan = 1;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		compButtonsBulkAudio.setLayoutData(gridData);

		addButton = createPushButton(compButtonsBulkAudio, ID_ADD, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.add"), 
			buttonListener, GridData.BEGINNING);
            gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		addButton.setLayoutData(gridData);
		addButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.addAudio"));
		addButton.setEnabled(true);
         
		removeButton = createPushButton(compButtonsBulkAudio, ID_REMOVE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.remove"), 
		   buttonListener, GridData.BEGINNING);
            gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		removeButton.setLayoutData(gridData);
		removeButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.removeAudio"));
		// Remove starts off and is turned on by BulkAudioTableSelectionListener once a row is
		// selected.
		removeButton.setEnabled(false);

		openButton = createPushButton(compButtonsBulkAudio, ID_OPEN, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.open"), 
		   buttonListener, GridData.END);
            gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		openButton.setLayoutData(gridData);
		openButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.openAudio"));
		openButton.setEnabled(true);

		saveButton = createPushButton(compButtonsBulkAudio, ID_SAVE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.save"), 
			buttonListener, GridData.END);
            gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		saveButton.setLayoutData(gridData);
		saveButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.saveAudio"));
		// Save starts off because the list is empty; Add, Remove and Open turn it on whenever the
		// table has rows.
		saveButton.setEnabled(false);  
       
		//////////////////////////////////////////////////////////////////////////////////

		composite2 = createComposite(mainComp, 5, 1);
		layout2 = new GridLayout();
		layout2.horizontalSpacing = 5;
		composite2.setLayout(layout2);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		composite2.setLayoutData(data);
        
		Group groupButtons = createGroup (composite2, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.testResults"),2,4);
		layout2 = new GridLayout();
		layout2.horizontalSpacing = 5;
		layout2.numColumns = 1;
		groupButtons.setLayout(layout2);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		groupButtons.setLayoutData(gridData);

		////////////////////////////////////////////////////////////////////////////////////////

		composite2 = createComposite(groupButtons, 5, 5);
		layout2 = new GridLayout();
		layout2.numColumns = 5;
		composite2.setLayout(layout2);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		composite2.setLayoutData(data);

		// Failures-only starts unchecked with showFail false, so every interpretation is reported
		// until the user checks it.
		failuresCheck = createCheckBox(composite2, ID_FAILURESONLY, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.failuresOnly"), 1);
		failuresCheck.addSelectionListener(buttonListener);
            data = (GridData)failuresCheck.getLayoutData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.BEGINNING;
		failuresCheck.setLayoutData(data);
		failuresCheck.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.failuresOnly"));
		failuresCheck.setSelection(false);
            showFail = false;
            
		statisticsCheck = createCheckBox(composite2, ID_STATISTICS, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.showStatistics"), 1);	
		statisticsCheck.addSelectionListener(buttonListener);
            data = (GridData)statisticsCheck.getLayoutData();
		data.horizontalSpan = 4;
            data.horizontalAlignment = GridData.BEGINNING;
            statisticsCheck.setLayoutData(data);
            statisticsCheck.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showStatistics"));
            // Statistics, semantic interpretations, confidence scores and N-best all start
            // checked, with their flags set to match.
            statisticsCheck.setSelection(true);
            showStats = true;

            semanticInterpretations = createCheckBox(composite2, ID_SEMANTICINTERPRETATION, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.sematicInter"), 1);
            semanticInterpretations.addSelectionListener(buttonListener);
            data = (GridData)semanticInterpretations.getLayoutData();
      	data.horizontalAlignment = GridData.BEGINNING;
            semanticInterpretations.setLayoutData(data);
            semanticInterpretations.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showseman"));
            semanticInterpretations.setSelection(true);
            semanInt = true;

            showConfidenceScores = createCheckBox(composite2, ID_CONFIDENCESCORE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.confidenceScore"), 1);
            showConfidenceScores.addSelectionListener(buttonListener);
            data = (GridData)showConfidenceScores.getLayoutData();
            data.horizontalAlignment = GridData.BEGINNING;
            showConfidenceScores.setLayoutData(data);
            showConfidenceScores.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.confidenceScore"));
            showConfidenceScores.setSelection(true);
            showConf = true;

            maxNBest = createCheckBox(composite2, ID_MAXNBESTNUMBER, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.maxnbest"), 2);
            maxNBest.addSelectionListener(buttonListener);
            data = (GridData)maxNBest.getLayoutData();
            data.horizontalSpan = 1;
            maxNBest.setLayoutData(data);
            maxNBest.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.maxnbest"));
            maxNBest.setSelection(true);
            maxNBest.addSelectionListener(buttonListener);
            maxNB = true;
            
            // Holds the N-best limit, at most three characters and defaulting to 5; Run reads it
            // only while the field is enabled and otherwise asks for 1 result.
            maxNBestField = new Text(composite2, SWT.BORDER);
            maxNBestField.setTextLimit(3);
            GridData gd = new GridData();
            gd.horizontalAlignment = GridData.BEGINNING;
            gd.horizontalSpan = 1;
            gd.widthHint = 20;
            maxNBestField.setText("5");
            maxNBestField.setLayoutData(gd);  
            // Attached after the default text is set, so setting "5" fires no modify event; the
            // listener reaches runButton, which is not created until further down.
            maxNBestField.addModifyListener(listenerURI);
            
		Composite resultsListComp = createComposite(groupButtons, 5, 2);
		layout2 = new GridLayout();
		layout2.horizontalSpacing = 5;
		layout2.numColumns = 2;
		resultsListComp.setLayout(layout2);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		resultsListComp.setLayoutData(data);
		   
		testResultsList = new List(resultsListComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalSpan = 1;         
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.widthHint = 375;
		gridData.heightHint = 200;
		testResultsList.setLayoutData(gridData);
		// Keeps Clear and Save As in step with whether the results list has items, checking on
		// every repaint instead of at each place lines are added or removed.
		testResultsList.addListener(SWT.Paint, new Listener() {
                   public void handleEvent(Event e) {
                      if(testResultsList.getItemCount() == 0) {
                         clear.setEnabled(false);
                         saveAs.setEnabled(false);
                      } else {
                         clear.setEnabled(true);
                         saveAs.setEnabled(true);
                      }
                   }
		});
		      	      
		Composite compButtons = createComposite(resultsListComp, 80, 1);	
            // Run starts disabled even with rules present, because the audio table is still empty.
            runButton = createPushButton(compButtons, ID_TESTGRAMMAR, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.run"), 
		                                   buttonListener, GridData.FILL);
		runButton.setEnabled(false);
            runButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.runTest"));
      
		stop = createPushButton(compButtons, ID_STOP, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.stop"), buttonListener, GridData.FILL);
		stop.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.stop"));
		stop.setEnabled(false);
                  
		pause = createPushButton(compButtons, ID_PAUSE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"), buttonListener, GridData.FILL);
		pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.pause"));
		pause.setEnabled(false);

		clear = createPushButton(compButtons, ID_CLEAR, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.clear"), buttonListener, GridData.FILL);
		clear.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.clear"));
		clear.setEnabled(false);

		saveAs = createPushButton(compButtons, ID_SAVEAS, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.saveAs"), buttonListener, GridData.FILL);  
		saveAs.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.saveAs"));
		saveAs.setEnabled(false);

		// Attaches the SPEECHVIEW help context to the parent, so the help key opens the speech
		// tool's page.
		WorkbenchHelp.setHelp(parent, SPEECHVIEW);	
	    return mainComp;
	}

	/**
	 * Places only a Close button, as the default button, in the button bar; pressing it reaches
	 * buttonPressed as CLOSE_ID.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		close = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
             close.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.close"));
	}

	/**
	 * Handles every button and checkbox by its id; ids not listed here fall through to the base
	 * dialog.
	 */
	protected void buttonPressed(int buttonID) {
		switch (buttonID) {
			case IDialogConstants.CLOSE_ID:	
              
				// viewDisposed is set before closing so the N-best listener and Run ignore events
				// that arrive while the widgets are torn down.
				viewDisposed = true;
				image.dispose();
				this.close();
				break;
			
			// While paused, onAudioTested leaves new report lines in the buffer. Resuming writes a
			// separator and then drains whatever accumulated.
			case ID_PAUSE:
					// Clear and Save As are enabled on both pause and resume, so the lines shown
					// so far can be saved while the run is halted.
					clear.setEnabled(true);
					saveAs.setEnabled(true);
				if(!isPaused) {
					isPaused = true;
				    pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.resume"));
			        pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.resume"));
					// The separator line marks where the display stopped, and setTopIndex with the
					// item count scrolls to the end of the list.
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pauseTestSeparator"));	
					testResultsList.setTopIndex(testResultsList.getItemCount());				
				} else {
					isPaused = false;
					pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"));
			        pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.pause"));
					testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.resumeTestSeparator"));
	                                onAudioTested();
				}
			    
			    break;
			    
			// stopSession ends the recognizer session; each rule's cached sessionID is then
			// cleared, so the next Run sends grammar filenames instead of stale ids.
			case ID_STOP:
			    
			    recognizer.stopSession();
			    int firstRuleChecked = 0;
			    TableItem current[] = table.getItems();
			    for (int loop = 0; loop < table.getItemCount(); loop++) {
			       current[loop].setData("sessionID", null); //$NON-NLS-1$
			    }
			    isPaused = false;
			    // While this flag is set, onAudioTested discards buffered output instead of showing
			    // it.
			    isStopped = true;
			    // Controls are re-enabled before Stop and Pause are switched off, because
			    // setEnabled does not touch those two buttons.
			    setEnabled(true);
			    stop.setEnabled(false);
			    pause.setEnabled(false);
			    // Runs at once on this UI thread and writes the summary because isStopped is set;
			    // results that still arrive later are discarded by onAudioTested while isStopped
			    // stays true.
			    onAudioTestComplete();
			    break;
			    
			// Empties the results list and turns off Clear and Save As, which have nothing left to
			// act on.
			case ID_CLEAR:
			    
			    testResultsList.removeAll();
				clear.setEnabled(false);
				saveAs.setEnabled(false);
			    break;
			    
			// The loop only re-shows the file dialog, and every branch sets firstTime to false, so
			// the dialog appears once. A null name writes nothing, and an existing file is
			// overwritten only after the user confirms; declining also ends the loop.
			case ID_SAVEAS:
			    
				String fileName = null;
				int buttonPressed = 0;
				boolean firstTime = true;
				
				while(firstTime) {
					FileDialog fileDlg = new FileDialog(getShell(), SWT.SAVE);  
					String[] filterNames = new String[] { "Text Files", "All Files (*.*)" };  
					String[] filterExtensions = new String[] { "*.txt", "*.*" };  
					fileDlg.setFilterNames(filterNames);  
					fileDlg.setFilterExtensions(filterExtensions);  
					fileDlg.open();
					fileName = fileDlg.getFileName();
					if(fileName == null || fileName == "") {
					   firstTime = false;
					} else {
					   // The target path is the dialog's filter path and the chosen name joined
					   // with the platform's file separator.
					   String path = fileDlg.getFilterPath() + File.separator + fileName;
					   File myFile = new File(path);
			           if (myFile.exists()) {	
			              if (MessageDialog.openQuestion(null, null, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.overwriteFile"))) {   					
					         // Saves the lines exactly as the results list shows them, one per
					         // line.
					         writeFile(path, testResultsList.getItems());					
					      }	
					      firstTime = false;
		               } else {
		                  writeFile(path,testResultsList.getItems());
                           firstTime = false;
		               }			   				
					}					
				}	

			    break;
			    
			case ID_TESTGRAMMAR:

			    // enableList gathers the names of the rules that are not disabled; only its size
			    // is used, to size the session array.
			    java.util.List enableList = new ArrayList();
                if (!viewDisposed) {
                
                    int count = 0;
                    // Counts the rules whose state is the disabled string; Run goes ahead only if
                    // at least one rule is not disabled, otherwise the else branch shows the
                    // no-rule error.
                    for (int i = 0; i < table.getItemCount(); i++) {
                        if (table.getItem(i).getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled"))) {
                            count++;
                        } else {
                            enableList.add(table.getItem(i).getText(0));
                        } 
                    }	
                    
                    if (count != table.getItemCount()) {
                        try {
                            // Each object is created only if it is missing; onAudioTested replaces
                            // pitwt and isr with the bytes written since it last read.
                            if (twsOutput == null) {
                                twsOutput = new ByteArrayOutputStream();
                            }
                            if (osw == null) {
                                osw = new BufferedWriter(new OutputStreamWriter(twsOutput, "UTF-8")); //$NON-NLS-1$
                            }
                            if (pitwt == null) {
                                pitwt = new ByteArrayInputStream(new byte[0]);
                            }
                            if (isr == null) {
                                isr = new BufferedReader(new InputStreamReader(pitwt, "UTF-8")); //$NON-NLS-1$
                            }
                        
                            numAudioTested = 0;
                            isPaused = false;
                            isStopped = false;
                               
                            // Sized by the rules not marked disabled, while the fill loop below
                            // keeps rules whose state matches the enabled string; with only those
                            // two states the counts agree.
                            String [] sessionID = new String [enableList.size()];
                        
                            // The timestamp and the initializing line go into the results list
                            // before any thread starts, heading this run's output.
                            Date date = new Date();
                            String currentDateTime = DateFormat.getDateTimeInstance().format(date);
                            testResultsList.add(currentDateTime);
                            String initializingTest = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.initializing"); //$NON-NLS-1$
                            testResultsList.add(initializingTest);
                            // Locks the editing controls for the length of the run; only Stop and
                            // Pause are then turned back on.
                            setEnabled(false);
                            stop.setEnabled(true);
                            pause.setEnabled(true);
                        
                            current = table.getItems();
                            int ruleCount = 0;
                            TableItem currentItem = null;
                            // For each enabled rule, the cached session id is reused when present
                            // and the recognizer reports valid; otherwise the grammar filename is
                            // sent and the cached id cleared. Example: rows A (enabled, id "s1"),
                            // B (disabled) and C (enabled, no id) give sessionID {"s1", C's
                            // filename} while isValid() is true.
                            for (int i = 0; i < table.getItemCount(); i++) {
                               if (current[i].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled"))) {
                                  String tempSessionID = (String)current[i].getData("sessionID"); //$NON-NLS-1$
                                  if ((tempSessionID != null) && (recognizer.isValid())) {
                                     sessionID[ruleCount] = tempSessionID;
                                  } else {
                                     sessionID[ruleCount] = (String)current[i].getData("filename"); //$NON-NLS-1$
                                     current[i].setData("sessionID", null); //$NON-NLS-1$
                                  }
                                  ruleCount++;
                               } 
                            }
                              
                            ArrayList speechTestedURIsTest = bulkAudioFileList.getAudioFiles();      
                        
                            // Rebuilt every run and keyed by absolute path, so a relative name and
                            // its absolute form share one entry; when two rows give the same path,
                            // the later row's expected result wins.
                            expectedResults = new HashMap(speechTestedURIsTest.size());
                            for(int loop = 0; loop < speechTestedURIsTest.size(); loop++) {
                               BulkAudioFile value = (BulkAudioFile) speechTestedURIsTest.get(loop);
                               expectedResults.put(new File(value.getFileName()).getAbsolutePath(), value.getExpectedResult());
                            }				
                              
                            // When the field is enabled its text is parsed; a bad number throws
                            // NumberFormatException, which the catch below shows as an error.
                            int nBest = 1;
                            if (maxNBestField.isEnabled()) {
                               nBest = Integer.parseInt(maxNBestField.getText());
                            }
                        
                               // Starts one session and one thread per audio file, all running at
                               // once. Results are counted down only inside asyncExec runnables,
                               // which cannot run on this UI thread until this handler returns, so
                               // numAudioTested reaches the full file count before any result
                               // lowers it.
                               for(int loop = 0; loop < speechTestedURIsTest.size(); loop++) {
                                  // A missing recognizer shows the engine error and stops starting
                                  // threads.
                                  if (recognizer == null) {
                                     showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.engError"));
                                     break;
                                  }
                                  recognizer.startSession();
                                  new TestwithSpeechThread(this, sessionID, ((BulkAudioFile)speechTestedURIsTest.get(loop)).getFileName(), nBest ).start();
                                  numAudioTested++;
                               }
                        } catch (Exception e) {
                            // Any exception, such as an unsupported encoding or a bad N-best
                            // number, is shown in an error dialog.
                            showErrorMessage(e.toString());
                        }
                           
                    } else if (count == table.getItemCount()) {  
                        
                        // The dialog's own title image serves as the error dialog's icon.
                        MessageDialog noEnabledRuleDlg = new MessageDialog(myShell,
                                                                           MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.title"), //$NON-NLS-1$
                                                                           image,                                                            
                                                                           MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.noRuleEnabled"),  //$NON-NLS-1$
                                                                           MessageDialog.ERROR,                                                               
                                                                           new String[] {IDialogConstants.OK_LABEL},
                                                                           0);
                        noEnabledRuleDlg.open();
                        break;
                    }

                }
			    break;
			    
			// Applies only to results formatted after the change; lines already shown keep their
			// old form.
			case ID_CONFIDENCESCORE:
				
			    if(showConfidenceScores.getSelection()) {
				    showConf = true;
			    } else {
				    showConf = false;
                }
			    break;
			    
			case ID_SEMANTICINTERPRETATION:
			    
			    if(semanticInterpretations.getSelection()) {
				    semanInt = true;
			    } else {
				    semanInt = false;
                }
			    break;
			    
			// Enables the N-best field to match the checkbox and rechecks Run, because an invalid
			// number only blocks Run while the field is enabled.
			case ID_MAXNBESTNUMBER:
			    
				if(maxNBest.getSelection()) {
					maxNBestField.setEnabled(true);
					maxNB = true;
				} else {
				   maxNBestField.setEnabled(false);
				   maxNB = false;
				}
				enableRunTest();      
			    break;
			    
			// Marks every selected rule enabled, then recomputes the buttons: since each selected
			// row now reads enabled, the loop below turns on only Disable.
			case ID_ENABLE:
			    
			    enableButton.setEnabled(false);
			    disableButton.setEnabled(false);			    
				TableItem selection[] = table.getSelection();
			    if( selection.length > 0 )
			    {
				    for( int i = 0; i < selection.length; i++ )	{
				       selection[i].setText(1, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled")); //$NON-NLS-1$
			        }
			        //check the selection items to determine if we need to change the button state
				    for ( int y = 0; y < selection.length; y++) {
				        if (selection[y].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled"))) { //$NON-NLS-1$
				           disableButton.setEnabled(true);
				        }
				        else  {
				           enableButton.setEnabled(false);
				        }
				    }
				    
		            enableRunTest();      
			    }
				  
			    break;
			    
			// Mirror of Enable: every selected rule is marked disabled, so the loop below turns on
			// only Enable, and enableRunTest turns Run off if no rule is left enabled.
			case ID_DISABLE:
			    
			    TableItem disabledItems[] = table.getSelection();
			    enableButton.setEnabled(false);
			    disableButton.setEnabled(false);			    
			    if( disabledItems.length > 0 )
			    {
				    for( int i = 0; i < disabledItems.length; i++ ) {
				       disabledItems[i].setText(1,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled"));
				    }
					
				    //check the selection items to determine if we need to change the button state
					for (int y = 0; y < disabledItems.length; y++) {
						if (disabledItems[y].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled"))) {
						    enableButton.setEnabled(true);
						}
						else {
						   disableButton.setEnabled(true);
					    }
					}
					
				    enableRunTest();      
			    }
			    break;
			    
			// Multi-select open dialog for audio files; open returns the first chosen path, and
			// the names come back without a directory.
			case ID_ADD:			   
			   FileDialog fileDlg1 = new FileDialog(getShell(), SWT.MULTI| SWT.OPEN);
			   String[] extensions = { "*.ulw", "*.au", "*.vox" };     
			   String result = null, dir = null; 
			   String[] names = null;
			   fileDlg1.setFilterExtensions(extensions);
			   result = fileDlg1.open();
			   names = fileDlg1.getFileNames();
			   if ( result != null && names != null && names.length > 0) {				   
			      // The directory is the returned path up to and including its last separator.
			      // Example: with '/' as separator, open returning "/a/x.au" with names {"x.au",
			      // "y.au"} builds "/a/x.au" and "/a/y.au".
			      dir = result.substring(0, result.lastIndexOf(File.separatorChar) + 1 );  				  
			      for( int i = 0; i < names.length; i++ ) {
			         String filePath = dir.concat(names[i]);
			         // Paths already in the list are skipped, so adding the same file twice keeps
			         // one row.
			         if (!bulkAudioFileList.containsFile(filePath)) {
			        	bulkAudioFileList.addFile(filePath);	
			         } 								    
			      }
			   }
			   // Remove and Save follow the table's current selection and row count, and
			   // enableRunTest rechecks Run now that audio may be present.
			   if(bulkAudioTable.getSelectionCount() > 0) {
		          removeButton.setEnabled(true); 
		       }
			   if(bulkAudioTable.getItemCount() > 0) {
			      saveButton.setEnabled(true);
			   } else {
				   saveButton.setEnabled(false);
			   }
     		   enableRunTest();
			   break;
			   
			// Each selected row's data is its BulkAudioFile, which is removed from the backing
			// list.
			case ID_REMOVE:
			   ArrayList listToRemove = null;
			   TableItem selectedRemove[] = bulkAudioTable.getSelection();	
			   for (int i = 0; i < selectedRemove.length; i++) {
			  	  BulkAudioFile selectedFileToRemove = (BulkAudioFile) selectedRemove[i].getData();
			  	  bulkAudioFileList.removeFile(selectedFileToRemove);
			   }
			   // Once nothing is selected Remove is switched off; Save and Run then follow the
			   // remaining row count.
			   if(bulkAudioTable.getSelectionCount() < 1) {
		          removeButton.setEnabled(false);  
		       }
			   if(bulkAudioTable.getItemCount() > 0) {
			      saveButton.setEnabled(true);
			   } else {
				   saveButton.setEnabled(false);
			   }
	           enableRunTest();	
			   
			   break;
			   
			// Parses each chosen CSV file and appends its rows to the bulk list; unlike Add, rows
			// from CSV files are added without a duplicate check.
			case ID_OPEN:

				FileDialog fileDlg2 = new FileDialog(getShell(),SWT.MULTI| SWT.OPEN);
	      	String[] extensions2 = { "*.csv" };   
				String result2 = null, dir2 = null; 
				String[] names2 = null;
	      	fileDlg2.setFilterExtensions(extensions2);	
	      	result2 = fileDlg2.open();
	      	names2 = fileDlg2.getFileNames();
	            
		   if ( result2 != null && names2 != null && names2.length > 0 ) {
			   // The directory is built the same way as for Add, from the first returned path up
			   // to its last separator.
			   dir2 = result2.substring(0, result2.lastIndexOf(File.separatorChar)+1 );               	
			   for( int i = 0; i < names2.length; i++ ) {
				   parseCSV(dir2.concat(names2[i]));
			   }
		   }
			   
		   if (bulkAudioTable.getItemCount() > 0) {
			   saveButton.setEnabled(true);
		    } else {
		       saveButton.setEnabled(false);
		    }
     		enableRunTest();
			
			break;							
			
			// Same single-pass dialog loop as Save As, but writes the bulk list through
			// writeCSVFile, joining the filter path and the name with a backslash.
			case ID_SAVE:
				   String fileName2 = null;
				   int buttonPressed2 = 0;
				   boolean firstTime2 = true;
				   
				   while(firstTime2) {
					  FileDialog fileDlg3 = new FileDialog(getShell(), SWT.SAVE);
					  String[] extensionsCSV = {"*.csv"};
					  fileDlg3.setFilterExtensions(extensionsCSV);	
					  fileDlg3.open();					
					  fileName2 = fileDlg3.getFileName();
					  if(fileName2 == null || fileName2 == "") {
						 firstTime2 = false;
					  } else {
					     String path = fileDlg3.getFilterPath() + "\\" + fileName2; //$NON-NLS-1$					
					     File myFile = new File(path);
					     if (myFile.exists()) {	
					 	    if (MessageDialog.openQuestion(null, null, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.overwriteFile"))) {   					
					 	       writeCSVFile(path);					
					 	    }	
					 	    firstTime2 = false;
					     } else {
                            writeCSVFile(path);
                            firstTime2 = false;
					     }			   				
				     }					
				  }				   
				   break;  
					  
			// Checking it switches off and clears the confidence, semantic and N-best options, so
			// testCompleted reports only mismatches and Run asks for one result.
			case ID_FAILURESONLY:  
				
                if(failuresCheck.getSelection()) {
				   showFail = true;
				   showConfidenceScores.setEnabled(false);
				   showConf = false;
				   semanticInterpretations.setEnabled(false);
				   semanInt = false;
				   maxNBest.setEnabled(false);
				   maxNB = false;
				   maxNBestField.setEnabled(false);
				} else {
				   // Unchecking restores each option's flag from its own checkbox selection and
				   // re-enables the checkboxes.
				   showFail = false;
				   showConfidenceScores.setEnabled(true);
				   if (showConfidenceScores.getSelection()) {
					  showConf = true;
				   }
				   semanticInterpretations.setEnabled(true);
				   if (semanticInterpretations.getSelection()) {
					  semanInt = true;
				   }
				   maxNBest.setEnabled(true);
				   if (maxNBest.getSelection()) {
					  maxNB = true;
					  maxNBestField.setEditable(true);
				   }
                   // The field is enabled again only if the N-best checkbox is checked, which also
                   // decides whether Run reads it.
                   maxNBestField.setEnabled(maxNBest.getSelection());
				}
		        enableRunTest();      
			    break;
			    
			// Only affects the summary printed by onAudioTestComplete at the end of a run.
			case ID_STATISTICS:
				if(statisticsCheck.getSelection()) {
			       showStats = true;
				} else {
				   showStats = false;
                }
			    break;
			    
			// Ids without a case here, such as those of base-class buttons, are handled by the
			// parent dialog.
			default:
				super.buttonPressed(buttonID);
				break;
		}
	}

   /**
    *  Moves the test output written so far into the results list and ends the
    *  run once all audio files are tested or the test was stopped.
    */

   public void onAudioTested() {
      // asyncExec queues the work on the UI thread and returns at once, so every read of the
      // buffer and every change to the list happens on that thread.
      Display.getDefault().asyncExec(new Runnable()
      {
         public void run()
         {
               try {
                  // testCompleted writes into memory and never waits for this reader; the lines
                  // written so far are taken here.
                  if ((isPaused == false) || isStopped) {
                     // Copying and resetting under a lock on twsOutput hands each written byte to
                     // the reader once; bytes written after the copy wait for the next call.
                     synchronized (twsOutput) {
                        pitwt = new ByteArrayInputStream(twsOutput.toByteArray());
                        twsOutput.reset();
                     }
                     // Reads the copy as UTF-8, the encoding osw writes with.
                     isr = new BufferedReader(new InputStreamReader(pitwt, "UTF-8")); //$NON-NLS-1$
                  }
                  // Copy the pending output lines into the results list
                  if ((isPaused == false) && (isStopped == false)) {
                     // Reads line by line until the copied bytes are used up, adding each line to
                     // the results list.
                     while (isr.ready() && ((isPaused == false) || (isStopped == false))) {
                        testResultsList.add(isr.readLine());
                     }
                  } else if (isStopped) {
                     // Discard the output of a stopped test
                     while (isr.ready()) {
                        // Reading the lines and dropping them empties the copy, so nothing from a
                        // stopped run reaches the list.
                        isr.readLine();
                     }
                  }
                  
                  // A stopped run was already ended by Stop. An unstopped run ends only when it
                  // is not paused, the buffer is empty and no file is outstanding.
                  if (isStopped) {
                     // Stop has already written the summary.
                  } else {
                  if ((isPaused == false) &&
                        (isr.ready() == false) &&
                        (numAudioTested < 1)) {
                     // Example: three files started give numAudioTested 3; the third handled
                     // result lowers it to 0, and with the run not paused and the copy empty this
                     // call ends the run.
                     onAudioTestComplete();
                       
                     }
                  }
                  
                  System.out.println("numAudioTested = " + numAudioTested); //$NON-NLS-1$
               
               } catch (IOException e) {
                  // A read error is logged and the run state is left as it was.
                  Log.log(this,e.getMessage());
             } 
         }
      });
   }
   
   
   
   /**
    *  Re-enables the controls and writes the run summary, synchronously on the UI thread.
    */
   
   public void onAudioTestComplete()
   {
      // syncExec runs the block on the UI thread and makes a caller on another thread wait; called
      // from the UI thread, as Stop does, it runs at once.
      Display.getDefault().syncExec(new Runnable()
      {
         public void run()
         {
            m_fTesting = false;
            testResultsList.setTopIndex(testResultsList.getItemCount());
            runButton.setEnabled
               (true);
            stop.setEnabled
               (false);	   
            pause.setEnabled
               (false);   
            clear.setEnabled
               (true);
            saveAs.setEnabled
               (true);	
            setEnabled(true);  		   
            runButton.setFocus();


            // The summary is written only for a stopped run or when every file has been handled;
            // the no-failures note appears only in failures-only mode.
            if (isStopped || (numAudioTested == 0)) {
               //    if only failures are shown and none occurred, print the no failures message.
               if ((showFail) && (totalFailed == 0)) {
                  testResultsList.add("");
                  testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.noFailues"));
                  testResultsList.add("");
               }
               if (showStats) {
                  int totalPassed = totalTestsRun - totalFailed;
                  float percentFailed = 0;
                  float percentPassed = 0;
                  
                  // Percentages are left at 0 when no test ran, avoiding a division by zero.
                  // Example: 4 tests with 1 failure give 25.0 percent failed and 75.0 percent
                  // passed.
                  if (totalTestsRun != 0) { 
                     percentFailed = ((float)totalFailed/(float)totalTestsRun)*100;
                     percentPassed = ((float)totalPassed/(float)totalTestsRun)*100;
                  }
                  testResultsList.add("");
                  testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.statistics"));
                  testResultsList.add("");
                  testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.numberOfTests") + " " + totalTestsRun);
                  testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.numberFailed") + " " + totalFailed); 
                  testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.numberPassed") + " " + totalPassed);
                  testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.percentFailed") + " " + percentFailed);
                  testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.percentPassed") + " " + percentPassed);
                  testResultsList.add("");
               }
               testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechEndSeperator")); //$NON-NLS-1$
            }
            testResultsList.setTopIndex(testResultsList.getItemCount());	
            pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause")); //$NON-NLS-1$
            // Counters go back to 0 for the next run; isPaused and isStopped are left as they are,
            // and Run clears them when it starts.
            numAudioTested = 0;
            totalFailed = 0;
            totalTestsRun = 0;
         } 
      });
   }

   /**
    * Writes one line per string, each ending with the platform line separator. An existing file is
    * truncated. Errors are logged and shown in an error dialog.
    */
   private void writeFile(String fileName, String[] textLines) { 
	  // A failed open or write is logged and shown in an error dialog, and the closing below still
	  // runs.
	  FileWriter fw = null;
	  BufferedWriter bw = null;
	  try {
		 fw = new FileWriter(fileName);
	     bw = new BufferedWriter(fw);
	     for (int i = 0; i < textLines.length; i++) {
		    // Writes the whole string, followed by the platform line separator.
		    bw.write(textLines[i], 0, textLines[i].length());
		    bw.newLine();

	     }
	  } catch (IOException ioe) {
		 Log.log(this, ioe.getMessage());
		 showErrorMessage(ioe.getMessage());
	  } finally {
		 // Closing bw flushes it and closes fw beneath it; fw is also closed on its own for the
		 // case where bw was never created, and errors while closing are ignored.
		 try {
			if (bw != null) {
			   bw.close();
			}
		 } catch (IOException ioe) {             
		 }
		 try {
			if (fw != null) {
			   fw.close();
			}
		 } catch (IOException ioe) {             
		 }
	   }
  }                 
   
   /**
    * Makes a grid composite with no outer margins that fills its parent horizontally; the margin
    * argument sets the horizontal spacing between columns.
    */
   protected Composite createComposite(Composite parent, int margin, int numColumns) {
	  Composite c = new Composite(parent, SWT.NONE);

	  GridLayout layout = new GridLayout();
	  layout.marginWidth = 0;
	  layout.marginHeight = 0;
	  layout.horizontalSpacing = margin;
	  layout.numColumns = numColumns;
	  c.setLayout(layout);

	  GridData data = new GridData();
	  data.horizontalAlignment = GridData.FILL;
	  data.grabExcessHorizontalSpace = true;
	  c.setLayoutData(data);
	  return c;
   }
   
   /**
    * position is the horizontal alignment inside the grid cell, and the button never grabs extra
    * width.
    */
   protected Button createPushButton(Composite parent, int id, String label,
            SelectionListener listener, int position) {
        Button button = new Button(parent, SWT.PUSH);
        if (label != null) button.setText(label);
        GridData data = new GridData();
        data.horizontalAlignment = position;
        data.grabExcessHorizontalSpace = false;
        button.setLayoutData(data);
        // The Integer id is what buttonListener reads to call buttonPressed.
        button.setData(new Integer(id));
        if (listener != null) button.addSelectionListener(listener);
        return button;
   }


   /**
    *  Writes the report of one tested audio file into the results buffer.
    */ 
   public void testCompleted(final IRecognitionResult result) {  		
	  Log.log(this, "testCompleted"); //$NON-NLS-1$
	  
	  // A result takes one of three paths, each in its own asyncExec runnable so that osw, the
	  // counters and the widgets are touched only on the UI thread: an exception, a status that is
	  // not OK, or a normal reply.
	  final Exception excp = result.getException();
	  if (excp != null) {
	     Log.log(this, "exception running test: " + excp); //$NON-NLS-1$
	     Display.getDefault().asyncExec(new Runnable()
	     {
	        public void run()
	        {
             try {
                 // A blank line separates this report from the previous one in the results list.
                 osw.newLine();
                 File audioFile = result.getAudio();
                 String audio = null;
                 if (audioFile != null) {                    
                             audio = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audioFile.getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
                             osw.write(audio, 0, audio.length());
                             osw.newLine();
                 } 
                 osw.write(excp.toString());
                 osw.newLine();
                 osw.flush();
             } catch (IOException ioe) {
            	ioe.printStackTrace();    
                Log.log(this, "testCompleted: " + excp); //$NON-NLS-1$
  		     }             
  		      
             // An exception counts as one test and one failure, and the file is no longer
             // outstanding.
             totalTestsRun++;
             totalFailed++;
             numAudioTested--;
             
             onAudioTested();
	     
	        }
	     });
		    return;
	   }
	
	   final IStatus result1 = result.getStatus();
	   Log.log(this, "result = " + result1); //$NON-NLS-1$
	   // A status that is not OK is reported like an exception, with the status message in place
	   // of the exception text.
	   if (result1.getSeverity() != IStatus.OK) {
	      Log.log(this, "status not OK: " + result1.getMessage()); //$NON-NLS-1$
	      Display.getDefault().asyncExec(new Runnable()
	      {
	         public void run()
	         {
	   
		  try {
		     osw.newLine();
		     File audioFile = result.getAudio();
		     String audio = null;
		     if (audioFile != null) {                    
		            audio = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audioFile.getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
			      osw.write(audio, 0, audio.length());
			      osw.newLine();
		      } 
		      // After the message is written and flushed, the file counts as one test and one
		      // failure, and onAudioTested drains the buffer.
		      osw.write(result1.getMessage());
		      osw.newLine();
		      osw.flush();
              } catch (IOException ioe) {
            	 ioe.printStackTrace();
                 Log.log(this, "testCompleted: " +  result1.getMessage()); //$NON-NLS-1$
  		      } 
	                            
			      totalTestsRun++;
			      totalFailed++;
			      numAudioTested--;

	              onAudioTested();
			      
	         }
	      });
		      return;
	   }
	   // A normal reply counts as one test at once; the branches below decide whether it also
	   // counts as a failure.
	   Display.getDefault().asyncExec(new Runnable()
	   {
		  public void run()
		  {
		     totalTestsRun++;
		     String gramName = null;
		     String recoResult = null;
		     String[] rHeaders = result.getReplyHeaders();

		     // rHeaders[0] is read unconditionally, so the reply must carry at least one header
		     // line.
		     Log.log(this, "replyHeader[0] = " + rHeaders[0]); //$NON-NLS-1$
		      
 		     String failed_uri = "failed-uri";
 		     int start = 0;
 		      
 		     // If any header contains "failed-uri" in any letter case, the file fails and all
 		     // headers are written back to back on one report line. Example: headers
 		     // "Channel-Identifier: x" and "Failed-URI: g.grxml" match on the second and both are
 		     // written.
 		     for(int i = 0; i < rHeaders.length; i++) {
 		        start = (rHeaders[i].toLowerCase()).indexOf(failed_uri);
 		        		 
 			    if (start > -1 ) {
 			       totalFailed++;
 					         
 						  try {
 							  osw.newLine();
                               for(int j = 0; j < rHeaders.length; j++) {
                               String str;
                               str = rHeaders[j];		        	
		        	      Log.log(this, str);
				          osw.write(str, 0, str.length());	
                               }
                               osw.newLine();
                               osw.flush();
		         } catch (IOException ioe) {
			     	Log.log(this, ioe.getMessage());
 				} 
                        // Returning after the first matching header counts the file as failed
                        // once, however many headers match.
                        numAudioTested--;
                        onAudioTested();
                        return;
			   }
 	        }
                    
		     File audioFile = result.getAudio();
		     // Without an audio file the result fails, and the report holds the audio label with
		     // no path, followed by the first header when it is not empty.
		     if (audioFile == null) {
			    Log.log(this, "Audio file is null. "); //$NON-NLS-1$
			    totalFailed++;

			   	try {
			   	   osw.newLine();
			   	   String audio = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile");
                   osw.write(audio, 0, audio.length());
                   osw.newLine();
			   	   if (rHeaders[0].length() > 0) {
			   	      String str = new String();
			   	      Log.log(this, rHeaders[0]);
				      // substring from 0 to the full length yields the whole first header.
				      str = rHeaders[0].substring(0, rHeaders[0].length());
				      osw.write(str, 0, str.length());
                       osw.newLine();
	              }
	              osw.flush();
	           } catch (IOException ioe) {
  	     	    Log.log(this, ioe.getMessage());
 		     }   	     

				  
	           numAudioTested--;
	           onAudioTested();
	           return;
	        } else {
				  
	           Log.log(this, "Audio File = " + audioFile); //$NON-NLS-1$
			   String completionCause = result.getCompletionCause();
			   Log.log(this, "completeCause = " + completionCause); //$NON-NLS-1$				  
		 
			   String audio = null;

			   // Only a completion cause of "000" goes on to the interpretation comparison; any
			   // other cause is reported as a failure in the else branch below.
			   if (completionCause.equals("000")) { //$NON-NLS-1$
			   Log.log(this, "test was successful"); //$NON-NLS-1$
			   Log.log(this, result.getRawNLSML());
			   
			   // Compare every interpretation with the expected result
			   IRecognitionResult.Interpretation[] interps = result.getParsedNLSML();
			   // Looked up by absolute path, the key each entry is stored under.
			   String expectedResult = (String)expectedResults.get(audioFile.getAbsolutePath());

			   boolean match = false;
			   int noMatchCount = 0;
			   	
			   // Every interpretation in the N-best list is compared with the expected text
			   // ignoring case, one report block is written per interpretation, and the file fails
			   // once if any of them differs. Example: expected "yes" with interpretations "Yes"
			   // and "no" gives noMatchCount 1, so totalFailed rises by one.
			   for(int i = 0; i < interps.length; i++) {
		          	   			       
			      String gramFile = interps[i].grammarFile;
			      String utterance = interps[i].input.text; 
			      int conf = interps[i].confidence;


                   // Each interpretation sets match afresh, so the value tested below always
                   // belongs to the current interpretation.
                   if(expectedResult.equalsIgnoreCase(utterance)) {
                      match = true;
                   } else {
			          match = false;
  	                  noMatchCount++;
                   }
						   	 
                   try {
		              // In failures-only mode a block is written only for a mismatch and never
		              // includes the confidence score or the semantic instance.
		              if (showFail == true) {
			             if (match == false) {
				            osw.newLine();
			                audio = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audioFile.getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
                            osw.write(audio, 0, audio.length());
                            osw.newLine();
                            String grammar = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechGrammarFile") + "  " + gramFile; //$NON-NLS-1$ //$NON-NLS-2$
                            osw.write(grammar, 0, grammar.length());
                            osw.newLine();
                            String expectedStr = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResult") + "  " + expectedResult; //$NON-NLS-1$
                            osw.write(expectedStr, 0, expectedStr.length());
                            osw.newLine();
		                    String utterType = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.utter") + " " +utterance; //$NON-NLS-1$
                            osw.write(utterType, 0, utterType.length());
                            osw.newLine();
                            String noMatch = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResultNoMatch"); //$NON-NLS-1$
                            osw.write(noMatch, 0, noMatch.length());
                            osw.newLine();
			             }
		              }
		              else {
			             // The full block lists audio path, grammar file, expected result and
			             // utterance, then a match or no-match line.
			             osw.newLine();
			             audio = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audioFile.getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
                         osw.write(audio, 0, audio.length());
                         osw.newLine();
                         String grammar = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechGrammarFile") + "  " + gramFile; //$NON-NLS-1$ //$NON-NLS-2$
                         osw.write(grammar, 0, grammar.length());
                         osw.newLine();
                         String expectedStr = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResult") + "  " + expectedResult; //$NON-NLS-1$
                         osw.write(expectedStr, 0, expectedStr.length());
                         osw.newLine();
                         String utterType;
                         // With confidence shown, the score goes in brackets after the utterance
                         // on the same line.
                         if(showConf) {
				            utterType = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.utter") + " " +utterance + " [ " + MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.confscore") + " " + conf + " ]"; //$NON-NLS-1$
			             } else {
			                utterType = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.utter") +  " " +utterance; //$NON-NLS-1$
			             }

                         osw.write(utterType, 0, utterType.length());
                         osw.newLine();
                         if(match == true) {
                            String word = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResultMatch"); //$NON-NLS-1$
                            osw.write(word, 0, word.length());
                            osw.newLine();
                         } else {
                        	String word = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.expectResultNoMatch"); //$NON-NLS-1$
                            osw.write(word, 0, word.length());
                            osw.newLine();
                         }
                         // The semantic instance text of the same interpretation follows on its
                         // own line.
                         if (semanInt == true) {
                            String semanint = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.semanint") + " " + interps[i].instance.text; //$NON-NLS-1$
	                        osw.write(semanint, 0, semanint.length());
	                        osw.newLine();
                         	}			             
		               }
		            } catch (IOException ioe) {
        	           Log.log(this, ioe.getMessage());
		             }	                                                                                         
				} //   endfor loop
				// Counted after the loop so a file with several mismatching interpretations adds a
				// single failure.
				if(noMatchCount > 0) {
 			       totalFailed++;
			   }					
			} else {
		      // A completion cause other than "000" always counts as a failure.
		      totalFailed++; 
		      try {
			     osw.newLine();
			      
			     audio = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechAudioFile") + "  " + audioFile.getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
                 osw.write(audio, 0, audio.length());
			     osw.newLine();
                 String grammar = MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechGrammarFile") + " " + MRCPTestToolPlugin.getResourceString("MRCPgrammartesttool.TestSpeechNoMatch"); //$NON-NLS-1$ //$NON-NLS-2$
                 osw.write(grammar, 0, grammar.length());
                 osw.newLine();
                 // The status text comes from a resource key ending in the cause. Example: cause
                 // "001" looks up "MRCPGrammarTesttool.Recognize.001".
                 String status = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.Recognize" + "." + completionCause); //$NON-NLS-1$
                 osw.write(status, 0, status.length());
                 osw.newLine();
		      } catch (IOException ioe) {
                 Log.log(this, ioe.getMessage());
              }
            }			  
	     }	     
          // One flush after all the writes, so the whole report is in the buffer before
          // onAudioTested reads it.
          try {
		     osw.flush();
          } catch (IOException ioe) {
        	 Log.log(this, ioe.getMessage());
             }          	
          // The decrement and the drain come after the flush, so onAudioTested sees this file's
          // report together with the lowered count.
          numAudioTested--;
          onAudioTested();
       }
	});
   }
   
   /**
    * Sets Remove from the bulk selection and turns Enable or Disable on for each selected rule
    * according to its state. It only ever turns the rule buttons on, relying on them having been
    * switched off before, as setEnabled(false) does at the start of a run.
    */
   public void setButtons()
   {
      if(bulkAudioTable.getSelectionCount() > 0) {
         removeButton.setEnabled(true);    	   
      } else {
         removeButton.setEnabled(false);    	   
      }
      TableItem[] selection = table.getSelection(); 
      for ( int y = 0; y < selection.length; y++) {
 	     if (selection[y].getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled"))) { //$NON-NLS-1$
			disableButton.setEnabled(true);
		 }
		 else  {
			enableButton.setEnabled(true);
		 }
	  }
   }
   /**
    *  Sets the state of all controls other than the close button.
    */
    
    public void setEnabled(boolean value)
    {
	   // The rule table follows value, but the rule buttons are only forced off; turning them back
	   // on is left to setButtons at the end.
	   table.setEnabled(value);
	   if(!value) {
	      disableButton.setEnabled(value);
	      enableButton.setEnabled(value);
	   }
	   clear.setEnabled(value);
	   saveAs.setEnabled(value);
	   addButton.setEnabled(value);
	   openButton.setEnabled(value);
	   removeButton.setEnabled(value);
	   saveButton.setEnabled(value);
	   // With failures-only checked, the confidence, semantic and N-best options stay off even
	   // when enabling.
	   if(failuresCheck.getSelection()) {
		  maxNBest.setEnabled(false);
	      // Only the field's editability changes here; its enabled state, which Run reads to
	      // decide whether to use it, stays as the N-best checkbox set it.
	      maxNBestField.setEditable(false);
	      showConfidenceScores.setEnabled(false);
	      semanticInterpretations.setEnabled(false);
	   } else {
		  maxNBest.setEnabled(value);
	      maxNBestField.setEditable(value);
	      showConfidenceScores.setEnabled(value);
	      semanticInterpretations.setEnabled(value);
	   }
	   // Run follows value directly here, not through the checks in enableRunTest.
	   runButton.setEnabled(value);
	   failuresCheck.setEnabled(value);
	   statisticsCheck.setEnabled(value);
	   if(value) {
	      setButtons();
       }
    }	
   
    /**
     * Run needs at least one rule that is not disabled, at least one audio row, and, when the
     * field is enabled, an N-best value from 1 to 100. With an empty rule table the disabled count
     * equals the item count of 0, so Run stays off.
     */
    public void enableRunTest()
    {
      // value drops to false at the first failed check, and Run is only turned on at the end when
      // none failed.
      int disableCount = 0;
      boolean value = true;
      for (int i = 0; i < table.getItemCount(); i++) {
         if (table.getItem(i).getText(1).equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleDisabled"))) {
            disableCount++;
         }
      } 
      // Example: three rules with two disabled gives disableCount 2 of 3, so the audio and N-best
      // checks follow.
      if (disableCount == table.getItemCount()) {
    	  runButton.setEnabled(false);
       	  value = false;
      } else if(bulkAudioTable.getItemCount() < 1) {
    	  runButton.setEnabled(false);
      	  value = false;
      } else if (maxNBestField.isEnabled()) {
    	  //	  Test for a valid number.
    	  try {
    	     int nBest = Integer.parseInt(maxNBestField.getText());
  	         // Bounds are inclusive: "1" and "100" pass, while "0" and "101" turn Run off.
  	         if (nBest < 1 || nBest > 100) {
    	        runButton.setEnabled(false);
          	    value = false;
    	     }
    	  } catch (NumberFormatException nfe) {
    	     runButton.setEnabled(false);
    	     value = false;
    	  }
    	   
      } 

      if (value == true) {
         runButton.setEnabled(true);
      }
    }
	/**
	 * Creates the two-column audio table, file name in column 0 and expected result in column 1,
	 * the same order as columnNames.
	 */
	private void createBulkAudioTable(Composite parent) {
		bulkAudioTable = new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		GridData grid = new GridData(GridData.FILL_BOTH);
		grid.grabExcessVerticalSpace = true;
		grid.grabExcessHorizontalSpace = true;
		bulkAudioTable.setLayoutData(grid);
		bulkAudioTable.setLinesVisible(true);
		bulkAudioTable.setHeaderVisible(true);					
		bulkAudioTable.addSelectionListener(bulkAudioTableListener);		
		bulkAudioTable.setSize(bulkAudioTable.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Audio File Name
		TableColumn column = new TableColumn(bulkAudioTable, SWT.LEFT, 0);
		column.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.bulkAudioFiles"));
		column.setWidth(150);

		// Expected Result		
		column = new TableColumn(bulkAudioTable, SWT.LEFT, 1);
		column.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.bulkExpectedResults"));
		column.setWidth(200);
	}
	
	/**
	 * Wraps bulkAudioTable in a viewer with editable cells: the column properties name the columns
	 * for the cell modifier, column 0 edits through a file dialog editor and column 1 through a
	 * text editor limited to 100 characters.
	 */
	private void createTableViewer() {
	  bulkTableViewer = new TableViewer(bulkAudioTable);
	  // Hash lookup lets the viewer find a row from its element directly, so elements need
	  // consistent equals and hashCode.
	  bulkTableViewer.setUseHashlookup(true);
	  
	  // Set the property names in the right order
	  bulkTableViewer.setColumnProperties(columnNames);
	  
	  // Setup the cell editors
		CellEditor[] editors = new CellEditor[columnNames.length];
		
		// Create the file cell editor
		editors[0] = new OpenFileDialogCellEditor(bulkAudioTable);
		
		// Create the expected result cell editor
		TextCellEditor textEditor = new TextCellEditor(bulkAudioTable);
		((Text) textEditor.getControl()).setTextLimit(100);
		editors[1] = textEditor;
		
		// Assign the cell editors to the viewer 
		bulkTableViewer.setCellEditors(editors);
		
		// Set the cell modifier to support editing the tables rows
		bulkTableViewer.setCellModifier(new BulkAudioTestCellModifier(this));
	}
	
	/**
	 * Arrays.asList returns a fixed-size list backed by columnNames, so its order is the column
	 * order.
	 */
	public java.util.List getColumnNames() {
		return Arrays.asList(columnNames);
	}

	/**
	 * Returns the live list the viewer shows, not a copy.
	 */
	public BulkAudioFileList getAudioFileList() {
		return bulkAudioFileList;
	}	

	/**
	 * Feeds the viewer from bulkAudioFileList and registers itself as a change listener of its
	 * input; its addFile, removeFile and updateFile each change only the affected row instead of
	 * refreshing the whole table.
	 */
	class BulkAudioContentProvider implements IStructuredContentProvider, IAudioFileListViewer {		
		/**
		 * Moves the listener registration from the old input to the new one, so only the list
		 * being shown reports changes.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if ( newInput != null )
				((BulkAudioFileList) newInput).addChangeListener(this);
			if ( oldInput != null ) 
				((BulkAudioFileList) oldInput).removeChangeListener(this);
		}
		
		public void dispose() {
			bulkAudioFileList.removeChangeListener(this);
		}
		
		/**
		 * Ignores the parent argument and always reads the dialog's current list.
		 */
		public Object[] getElements(Object parent) {
			return bulkAudioFileList.getAudioFiles().toArray();
		}
		
		public void addFile(BulkAudioFile file) {
			bulkTableViewer.add(file);
		}
		
		public void removeFile(BulkAudioFile file) {
		   bulkTableViewer.remove(file);
		}
	
		public void updateFile(BulkAudioFile file) {
			bulkTableViewer.update(file, null);
		}
	}

    /**
     * Reads lines of the form file,expected and appends each one as a BulkAudioFile. A split limit
     * of 2 keeps later commas in the expected result: "a.au,yes, please" gives file "a.au" and
     * expected "yes, please", and "a.au," gives an empty expected result. The first line without a
     * comma shows an error and stops, keeping the rows read before it.
     */
    private void parseCSV(String fileName) {
       BufferedReader bis = null;
       FileReader fis = null;
       String temp = null;
       BulkAudioFile testAudio = null;
       String[] parts;


       try {
          fis = new FileReader(fileName);
          bis = new BufferedReader(fis);
          temp = bis.readLine();

          while (temp != null) {
   	     if (temp.indexOf(',') >= 0) {
	   	    parts = temp.split(",", 2);
	   	    testAudio = new BulkAudioFile(parts[0]);
	   	    testAudio.setExpectedResult(parts[1]);
	        bulkAudioFileList.addFile(testAudio);
	     } else {
		    // The break leaves the loop, and the finally block below still closes both readers.
		    showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.csvError"));
		    break;
	     }
		 temp = bis.readLine();
	  }
       } catch (FileNotFoundException e) {
          e.printStackTrace();
          Log.log(this, e.getMessage());
          showErrorMessage(e.getMessage());
       } catch (IOException io){
          io.printStackTrace();
          Log.log(this, io.getMessage());
          showErrorMessage(io.getMessage());
       } finally {
          try {
	     if (bis != null) {
	        bis.close();
	     }
          } catch (IOException ioe) {             
          }
          try {
	     if (fis != null) {
	        fis.close();
	     }
          } catch (IOException ioe) {             
          }
        
       }               
    }

    /**
     * Writes one "file,expected" line per list entry in list order; because parseCSV splits only
     * at the first comma, an expected result containing commas reads back unchanged.
     */
    private void writeCSVFile(String fileName) { 
	  FileWriter fw = null;
	  BufferedWriter bw = null;	  
	  ArrayList audioFiles = bulkAudioFileList.getAudioFiles();	  
	  try {
		 fw = new FileWriter(fileName);
	     bw = new BufferedWriter(fw);        

	     for (int i = 0; i < audioFiles.size(); i++) {
		    BulkAudioFile audio = null;		    
		    audio = (BulkAudioFile) audioFiles.get(i);
		    // No quoting is added, so each line is exactly the file name, a comma and the expected
		    // result.
		    String temp =	new StringBuffer().
				                      append(audio.getFileName()).
				                      append(",").  //$NON-NLS-1$
				                      append(audio.getExpectedResult()).
					              toString();
		    bw.write(temp);                    
		    bw.newLine();

	     }
	  } catch (IOException ioe) {
		 Log.log(this, ioe.getMessage());
         showErrorMessage(ioe.getMessage());
	  } finally {
		 try {
			if (bw != null) {
			   bw.close();
			}
		 } catch (IOException ioe) {             
		 }
		 try {
			if (fw != null) {
			   fw.close();
			}
		 } catch (IOException ioe) {             
		 }
	  }
	}	
    
   /**
    * Shows a modal error dialog parented to myShell, using a freshly loaded copy of the tool image
    * that is disposed once the dialog closes; open blocks until the user presses OK.
    */
   public void showErrorMessage(String message ) {
 	  Image errorImage = ImageDescriptor.createFromFile(TestWithTextDialog.class, "images/gttMRCP.gif").createImage(); //$NON-NLS-1$
	  MessageDialog dlg = new MessageDialog(myShell,
                                            MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechTitle"),  //$NON-NLS-1$
                                            errorImage,
                                            message, 
                                            MessageDialog.ERROR,
                                            new String[] {IDialogConstants.OK_LABEL},
                                             0);
            dlg.open();
            errorImage.dispose();
   }
   

	/**
	 * Copies each given grammar row into the rule table marked enabled, together with the filename
	 * and sessionID data that Run reads, then sizes both columns to fit their contents.
	 */
	private void addGrammars() {
	for (int i = 0; i < selectedGrammars.length; i++) {
			item = new TableItem(table, SWT.NONE);
			item.setText(0, selectedGrammars[i].getText());				
			item.setText(1, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.ruleEnabled")); //$NON-NLS-1$
			item.setData("filename", selectedGrammars[i].getData("filename")); //$NON-NLS-1$ //$NON-NLS-2$
			item.setData("sessionID", selectedGrammars[i].getData("sessionID")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	columnName.pack();
	columnState.pack();
}
}
