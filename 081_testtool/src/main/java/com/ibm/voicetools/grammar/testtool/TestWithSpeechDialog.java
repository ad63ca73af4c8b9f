/*
 * Runs a dialog that tests grammar rules against live speech: it lists each rule file from
 * GrammarToolView.gramList in a table with an Enabled or Disabled state, and starts or stops a
 * recognition test on the enabled ones. The test button toggles on m_fTesting; starting passes the
 * enabled rule files to the shared LexiconManager, whose returned test interface is kept in the
 * static egti and later stopped. The engine calls back through the listener methods, which move to
 * the SWT display thread to append status lines, accepted or low-confidence phrases and rejections
 * to the results list. Table rows and ruleVector share one index, the third column holds each
 * rule's state, and viewDisposed keeps late callbacks off a closed dialog; results can be cleared
 * or saved to a text file.
 */
package com.ibm.voicetools.grammar.testtool;

import com.ibm.voicetools.engines.EngineGrammarTestInterface;
import com.ibm.voicetools.engines.EngineGrammarTestListener;
import com.ibm.voicetools.engines.EngineListener;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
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
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * 
 * Dialog used for testing grammars with speech input
 * 
 */

public class TestWithSpeechDialog extends ToolsBasicDialog implements
		EngineGrammarTestListener, EngineListener {

	private Button saveAs = null;

	private Button close = null;

	private Button clear = null;

	private Button testGrammar = null;

	/**
	 * Package-visible so TableSelectionListener can enable it and set its Enable or Disable text;
	 * it acts on every selected row at once.
	 */
	Button ruleStateButton = null;

	private Button showConfidenceScores = null;

	private Label testResultsLabel = null;

	private Label spacer = null;

	private Group groupRuleNameList = null;

	private Group groupTestResults = null;

	private Group groupMicInput = null;

	private Table table = null;

	private TableColumn columnName = null;

	private TableColumn columnState = null;

	private TableColumn columnFromGrammar = null;

	/**
	 * Reused for each row created while filling the table, so it holds only the last row made.
	 */
	private TableItem item = null;

	private List testResultsList = null;

	/**
	 * Keys for buttons
	 */
	private static final int ID_CLEAR = 40;

	private static final int ID_SAVEAS = 41;

	private static final int ID_RULESTATE = 43;

	private static final int ID_TESTRESULTS = 45;

	private static final int ID_TESTGRAMMAR = 46;
	
	private static final int ID_COMPILEDFSG = 47;
	
	private static final int ID_CONFIDENCESCORE = 48;

	private String m_word; // Word recognized, or rejected.
	  
	/**
	 * Score text from the latest engine result; WordRecognized parses it as an integer when a
	 * recognized phrase is shown.
	 */
	private String m_score;
	  
	private String m_annot;

	private Shell myShell = null;

	/**
	 * Static, so every dialog instance shares it; each constructor call replaces it with a manager
	 * for the current grammar file's project.
	 */
	private static LexiconManager manager = null;

	/**
	 * Test handle from the last start; the stop branch and close() call stopTest on it, and it
	 * stays set after stopping.
	 */
	private static EngineGrammarTestInterface egti = null;

	private String grammarFilename = null;

	private String[] disabledRulesList = null;

	/**
	 * True between a successful start and the next stop press; decides whether the test button
	 * starts or stops recording.
	 */
	private boolean m_fTesting = false;

	private File[] fsgFiles = null;

	private float m_audioLevel = 0;

	/**
	 * Absolute rule files in the same order as the table rows, so row i's file is
	 * ruleVector.get(i) when enabled rules are collected.
	 */
	private Vector ruleVector = new Vector();

	private Vector disabledRulesVector = new Vector();

	/**
	 * Most recently created image; the constructor, the button handlers and the engine callback
	 * all overwrite it.
	 */
	private Image image = null;

	/**
	 * Kept so close() can dispose the title image once the shell is gone.
	 */
	private Image titleImage = null;

	private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.doc";

	private static final String PREFIX = PLUGIN_ID + ".";

	private static final String SPEECHVIEW = PREFIX + "grammar_tool_speech";

	/**
	 * Set when Close is pressed; the test button and the engine callbacks check it so they do
	 * nothing on a closed dialog.
	 */
	private boolean viewDisposed = false;

	// Event Listeners.
	private final SelectionAdapter buttonListener = new ButtonSelectionListener(this);

	/**
	 * Keeps the Rule State button's text and enabled state in step with the table selection.
	 */
	private final SelectionAdapter tableListener = new TableSelectionListener(this);

	/**
	 * Main constructor. Sets the dialog title and image and creates the
	 * lexicon manager for the project of the grammar file.
	 * 
	 * @param myShell
	 */
	public TestWithSpeechDialog(Shell myShell) {

		super(myShell);

		this.setTitle(GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.speechTitle"));

		this.myShell = myShell;
		// The image path is resolved relative to the TestWithTextDialog class, which is loaded
		// once and cached in the static field.
		image = ImageDescriptor.createFromFile(
				(testWithTextDialogClass == null ? testWithTextDialogClass = loadClass("com.ibm.voicetools.grammar.testtool.TestWithTextDialog")
						: testWithTextDialogClass),
				"images/gtt.gif").createImage();
		this.setImage(image);
		titleImage = image;

		
		// Reads the project of LaunchGrammarTestTool.grammarFile, so that field must be set before
		// the dialog is built.
		manager = new LexiconManager(LaunchGrammarTestTool.grammarFile
				.getProject());

		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setBackground(null);

		// Create a button for "Test with Speech" button
		testGrammar = this.createPushButton(composite,
				ID_TESTGRAMMAR, GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.startRecording"), buttonListener,
				SWT.NULL);
		// Microphone-off icon shown while not recording; engineState swaps it for the recording
		// icon and the stop branch swaps it back.
		image = ImageDescriptor.createFromFile(
				(grammarToolViewClass == null ? grammarToolViewClass = loadClass("com.ibm.voicetools.grammar.testtool.GrammarToolView")
						: grammarToolViewClass),
				"images/mofflgup.gif").createImage();
		testGrammar.setImage(image);

		// Set the Test Grammar button tool tip text
		testGrammar.setToolTipText(GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.startRecording"));

		// Create a label for the spacer
		spacer = this.createSpacer(composite);

		// Create a group for the RuleNameList.
		groupRuleNameList = this.createGroup(composite,
				GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.ruleNameList"), 2, 1); //$NON-NLS-1$

		/**
		 * Create a Table for the RuleNameList.
		 */
		table = new Table(groupRuleNameList, SWT.MULTI
				| SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		// Selection changes go to TableSelectionListener, which reads column index 2 of the
		// selected rows.
		table.addSelectionListener(tableListener);

		columnName = new TableColumn(table, SWT.NONE);
		columnName.setText(GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.ruleName"));
		columnName.setWidth(150);

		columnFromGrammar = new TableColumn(table, SWT.NONE);
		columnFromGrammar.setText(GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.fromGrammar"));
		columnFromGrammar.setWidth(150);

		// Columns are created as name, grammar, state, so getText(2) everywhere in this dialog
		// reads the Enabled or Disabled state.
		columnState = new TableColumn(table, SWT.NONE);
		columnState.setText(GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.ruleState"));
		columnState.setWidth(75);
		String gramName; // Name of the grammar
		File[] ruleNames = null; // Array of grammars

		String ruleItem = null; // Name of the rule

		int index; // Position of the last slash in the grammar path

		String fullPath; // Full path of the grammar file
		gramName = null;

		index = 0;

		// Get a list of all of the key names and iterate through each one.
		String key;

		// Keys are grammar paths and values are arrays of rule files; Hashtable key order is
		// unspecified, so row order can change between runs, but ruleVector always follows the
		// same order as the rows.
		Enumeration e = GrammarToolView.gramList.keys();

		while (e.hasMoreElements()) { // Loop until all elements are complete

			fullPath = (String) e.nextElement(); // Get the key of the Hashtable
			ruleNames = (File[]) GrammarToolView.gramList
					.get(fullPath);
			key = fullPath;
			index = fullPath.lastIndexOf("/"); //$NON-NLS-1$
			// The grammar column shows the whole key path, not a shortened name.
			gramName = key;

			for (int i = 0; i < ruleNames.length; i++) {

				int x = 0;
				String[] items = new String[3];

				item = new TableItem(table, SWT.NONE);
				// The last four characters are cut off as the extension: a name of length 10 such
				// as "cities.abc" keeps its first 6, "cities"; each file name needs at least four
				// characters or substring throws.
				x = ruleNames[i].getName().length();

				// Strip the file extension off the end and create the name in
				// the table row for the name column
				ruleItem = ruleNames[i].getName().substring(0, x - 4);

				items[0] = ruleItem;
				items[1] = gramName;
				// Every rule starts Enabled, which matches the Rule State button's initial Disable
				// text.
				items[2] = GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.ruleEnabled");

				// Add the data to the new row
				item.setText(items);

				// Add the file name to a vector for later use
				ruleVector.add(ruleNames[i].getAbsoluteFile());

			} // for(int i=0;i<ruleNames.length;i++)
		} // while(e.hasMoreElements())

		// Pack each column for a better display view
		columnName.pack();

		columnFromGrammar.pack();

		columnState.pack();

		// Set the size of the table with the packed columns
		int x = SWT.DEFAULT;
		int y = SWT.DEFAULT;
		// Sizes the table to fit the packed columns and all of its rows.
		Point pt = table.computeSize(x, y);
		table.setSize(pt);

		ruleStateButton = this.createPushButton(groupRuleNameList,
				ID_RULESTATE,
				GrammarTestToolPlugin.getResourceString
				("GrammarTesttool.disable"), buttonListener, SWT.NULL); //$NON-NLS-1$
		ruleStateButton.setToolTipText(GrammarTestToolPlugin
				.getResourceString("Tooltip.disable"));
		// Stays disabled until a row is selected, since it acts only on the selection.
		ruleStateButton.setEnabled(false);

		showConfidenceScores = this.createCheckBox(
				groupRuleNameList, ID_CONFIDENCESCORE,
				GrammarTestToolPlugin
						.getResourceString("GrammarTesttool.confidenceScore"),
				1);
		showConfidenceScores.addSelectionListener(buttonListener);
		// The cast relies on the check box already carrying GridData; its span is widened to two
		// grid columns.
		GridData checkLayout = (GridData) (showConfidenceScores
				.getLayoutData());
		checkLayout.horizontalSpan = 2;
		showConfidenceScores.setLayoutData(checkLayout);
		showConfidenceScores.setToolTipText(GrammarTestToolPlugin
				.getResourceString("Tooltip.confidenceScore"));
		// Scores are shown by default; WordRecognized reads this box for each result.
		showConfidenceScores.setSelection(true);

		// Create a label for the spacer
		spacer = this.createSpacer(composite);

		testResultsLabel = this
				.createLabel(
						composite,
						GrammarTestToolPlugin
								.getResourceString("GrammarTesttool.testResults"));

		testResultsList = new List(composite, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		GridData data = new GridData();
		data.widthHint = 375;
		data.heightHint = 200;

		testResultsList.setLayoutData(data);
		// On every repaint Clear and Save As follow whether the results list has any lines, so
		// they turn on once results arrive.
		testResultsList.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				if (testResultsList.getItemCount() == 0) {
					clear.setEnabled(false);
					saveAs.setEnabled(false);
				} else {
					clear.setEnabled(true);
					saveAs.setEnabled(true);
				}
			}
		});

		WorkbenchHelp.setHelp(parent, SPEECHVIEW);

		return composite;

	} // protected Control createDialogArea(Composite parent)

	// Create buttons for the dialog, Clear, Save As, and Close.
	protected void createButtonsForButtonBar(Composite parent) {

		// Clear and Save As start disabled; the results list paint listener and the button
		// handlers turn them on.
		clear = createButton(parent, ID_CLEAR, GrammarTestToolPlugin
				.getResourceString("GrammarTesttool.clear"), true);
		clear.setToolTipText(GrammarTestToolPlugin
				.getResourceString("Tooltip.clear"));
		clear.setEnabled(false);

		saveAs = createButton(parent, ID_SAVEAS, GrammarTestToolPlugin
				.getResourceString("GrammarTesttool.saveAs"), true);
		saveAs.setToolTipText(GrammarTestToolPlugin
				.getResourceString("Tooltip.saveAs"));
		saveAs.setEnabled(false);

		close = createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);
		close.setToolTipText(GrammarTestToolPlugin
				.getResourceString("Tooltip.close"));

		return;

	}

	// Handles button actions.
	protected void buttonPressed(int id) {

		switch (id) {

		case ID_CLEAR: // Test Results dialog Clear button

			testResultsList.removeAll();
			// Disables both buttons at once instead of waiting for the list's paint listener.
			clear.setEnabled(false);
			saveAs.setEnabled(false);
			break;

		case ID_SAVEAS: // Test Results dialog Save As button

			// Get the name of the file to save results into
			FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
			// The return value of open is not read; a null or empty file name means nothing is
			// written.
			fd.open();
			String fileName = fd.getFileName();

			if (fileName != null && !fileName.equals("")) {
				// The path is folder, a backslash and the file name, e.g. folder C:\out and file
				// r.txt give C:\out\r.txt.
				String FilePath = fd.getFilterPath() + "\\" + fileName;

				// An existing file is written only after the user answers yes; a new file is
				// written at once.
				if (new File(FilePath).exists()) {

					// Open a dialog to get confirmation to overwrite
					boolean answer = MessageDialog.openQuestion(null,
							null, GrammarTestToolPlugin
									.getResourceString
									("GrammarTesttool.overwriteFile"));

					if (answer) {
						writeFile(FilePath, testResultsList.getItems());
					}
				} else {
					writeFile(FilePath, testResultsList.getItems());
				}
			}
			break;

		case ID_RULESTATE:

			// Get the selected row in the table
			TableItem ti[] = table.getSelection();

			for (int i = 0; i < table.getSelectionCount(); i++) {
				if (ti[i].getText(2).equalsIgnoreCase(
						GrammarTestToolPlugin.getResourceString
						("GrammarTesttool.ruleEnabled"))) {

					// Change the state of the selected rule
					ti[i].setText(2, GrammarTestToolPlugin
							.getResourceString("GrammarTesttool.ruleDisabled"));
					ruleStateButton.setText(GrammarTestToolPlugin
							.getResourceString("GrammarTesttool.enable"));
				} else {
					// Change the state of the selected rule
					ti[i].setText(2, GrammarTestToolPlugin
							.getResourceString("GrammarTesttool.ruleEnabled"));
					ruleStateButton.setText(GrammarTestToolPlugin
							.getResourceString("GrammarTesttool.disable"));
				}
			}

			break;

		case ID_TESTGRAMMAR:

			// Test with Speech/Stop button

			if (viewDisposed != false) {
				break;
			}

			// Check to see if at least one of the rules are enabled.
			int itemsDisabled = 0;

			// Counts rows whose state is Disabled; with no rows at all the count 0 equals the row
			// count, so the error below also shows for an empty table.
			for (int i = 0; i < table.getItemCount(); i++) {

				TableItem item = table.getItem(i);

				String test = item.getText(2);

				if (test.equalsIgnoreCase(GrammarTestToolPlugin
						.getResourceString("GrammarTesttool.ruleDisabled"))) {
					itemsDisabled++;
				}

			}

			// If all the rules are disabled, open a message.
			if (itemsDisabled == table.getItemCount()) {

				image = ImageDescriptor.createFromFile(
						(testWithTextDialogClass == null ? testWithTextDialogClass = loadClass("com.ibm.voicetools.grammar.testtool.TestWithTextDialog")
								: testWithTextDialogClass),
						"images/gtt.gif").createImage();
				this.setImage(image);
				
				MessageDialog dialog = new MessageDialog(myShell,
						GrammarTestToolPlugin.getResourceString
						("GrammarTesttool.title"), //$NON-NLS-1$
						image, GrammarTestToolPlugin
								.getResourceString("GrammarTesttool.noRuleEnabled"), //$NON-NLS-1$
						MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
				dialog.open();
			} else {

				if (!m_fTesting) {
					try {
						
						Date today = new Date();
						String currentDate = DateFormat.getDateTimeInstance()
								.format(today);

						// Each run opens with a date-time line and an initializing message in the
						// results list.
						testResultsList.add(currentDate);

						String message = GrammarTestToolPlugin
								.getResourceString("GrammarTesttool.initializing"); //$NON-NLS-1$
						testResultsList.add(message);

						Vector v = new Vector();

						TableItem[] items = table.getItems();
						int i = 0;
						int x = 0;
						String test = null;

						// Store the name of each enabled grammar to a vector
						for (i = 0; i < table.getItemCount(); i++) {
							test = items[i].getText(2);
							if (test
									.equalsIgnoreCase(GrammarTestToolPlugin
											.getResourceString("GrammarTesttool.ruleEnabled"))) {
								v.add(ruleVector.get(i).toString());
							}
						}

						// Convert the vector to a string array
						String[] fileNames = (String[]) v.toArray(new String[v
								.size()]);

						// startTest is called only when a test interface comes back.
						egti = manager.testGrammars(fileNames, this);

						// Starting testing
						if (egti != null)
							egti.startTest();

						// While recording, the rule table, score box and Rule State button are
						// locked so rule states cannot change mid-test.
						table.setEnabled(false);
						showConfidenceScores.setEnabled(false);
						ruleStateButton.setEnabled(false);

						clear.setEnabled(true);
						saveAs.setEnabled(true);
					} catch (Exception q) {
						// Any failure while starting is shown with its message, and the break
						// skips setting m_fTesting, so the next press tries to start again.
						MessageDialog.openError(null, GrammarTestToolPlugin
								.getResourceString
								("GrammarTesttool.testWithSpeechError"), q
								.getMessage());
						break;
					}
					m_fTesting = true;
				} else {
					
					if (egti != null) {
						egti.stopTest();
					}
			
					m_fTesting = false;

					image = ImageDescriptor
							.createFromFile(
									(grammarToolViewClass == null ? grammarToolViewClass = loadClass("com.ibm.voicetools.grammar.testtool.GrammarToolView")
											: grammarToolViewClass),
									"images/mofflgup.gif").createImage();
					// Puts back the microphone-off icon and disposes the recording icon it
					// replaces.
					replaceButtonImage(image);
					testGrammar
							.setToolTipText(GrammarTestToolPlugin
									.getResourceString("GrammarTesttool.startRecording"));
					testResultsList
							.add(GrammarTestToolPlugin
									.getResourceString("GrammarTesttool.stoppedRecordingMsg")); //$NON-NLS-1$
					// Scrolls the list to its last line; the same call follows each added result
					// below.
					testResultsList.setTopIndex(testResultsList.getItemCount());
					disabledRulesVector.clear();

					// Enable the controls
					table.setEnabled(true);
					showConfidenceScores.setEnabled(true);
					ruleStateButton.setEnabled(true);
				}
			}
			break;

		case IDialogConstants.CLOSE_ID: // Close button

			// Marks the dialog closed before closing so engine callbacks queued on the display
			// thread skip their work.
			viewDisposed = true;
			disabledRulesVector.clear();
			
			image.dispose();

			this.close();

			break;

		default:

			super.buttonPressed(id);

			break;
		}

		return;

	}

	// Puts next on the test button and disposes the image it replaces
	private void replaceButtonImage(Image next) {
		// SWT images are operating-system resources that need explicit disposal, so the replaced
		// image is freed once the button no longer shows it.
		Image oldImage = testGrammar.getImage();
		testGrammar.setImage(next);
		if (oldImage != null) {
			oldImage.dispose();
		}
	}

	// Writes each line of the test results to the given file
	private void writeFile(String FileName, String Data[]) {

		OutputStreamWriter fw = null;

		BufferedWriter bw = null;

		try {

			// FileWriter replaces any existing contents of the file.
			fw = new FileWriter(FileName);
			bw = new BufferedWriter(fw);

			for (int i = 0; i < Data.length; i++) {
				// Each line gets the platform line separator. An IOException is printed and
				// shown to the user in an error dialog.
				bw.write(Data[i], 0, Data[i].length());
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), GrammarTestToolPlugin
					.getResourceString("GrammarTesttool.title"), e.getMessage());
		} finally {
			// Errors while closing either writer are ignored.
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
			}
		}
		return;
	}

	public boolean close() {

		// Stops any running test first, ignoring errors, so the engine does not keep recording
		// after the dialog is gone.
		try {

			if (egti != null) {
				egti.stopTest();
			}
		} catch (Exception e) {
			// Failures while stopping the test are ignored
		}

		// The button image is fetched before super.close disposes the widgets, and both images are
		// disposed only if the close succeeded.
		Image buttonImage = (testGrammar != null && !testGrammar.isDisposed()) ? testGrammar
				.getImage() : null;
		boolean closed = super.close();
		if (closed) {
			if (buttonImage != null) {
				buttonImage.dispose();
			}
			if (titleImage != null) {
				titleImage.dispose();
			}
		}
		return closed;

	}

	
	/**
	 * Stores the level reported by the engine.
	 */
	public void setAudioLevel(float m_audioLevel) {
		this.m_audioLevel = m_audioLevel;
	}

	/**
	 * A status message of the recognition engine goes to the results list.
	 */
	public void status(int messageType, final String statusString, String[] paramList) {
		// Engine callbacks may arrive off the UI thread, so the line is added asynchronously and
		// skipped if the dialog is closed, the list is disposed or the message is null.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!viewDisposed && statusString != null && !testResultsList.isDisposed())
					testResultsList.add(statusString);
			}
		});
	}

	/**
	 * Reads names from a fixed file path, one per line, keeping trimmed lines that are not blank
	 * and do not start with '#'; on an IOException it prints the trace and returns the names read
	 * so far, an empty array if the file cannot be opened.
	 */
	static String[] readGrammarsFromFile()

	{
		String inname;

		String[] returnString = null;

		ArrayList names = new ArrayList();

		try {

			BufferedReader data = new BufferedReader(new FileReader(
					"d:\\grammars.txt"));

			while ((inname = data.readLine()) != null) {
				inname = inname.trim();
				if (!inname.startsWith("#") & inname.length() > 0) {
					names.add(inname);
				}
			}
			data.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

		String[] stringsarry = new String[names.size()];
		return (String[]) names.toArray(stringsarry);
	}

	/**
	 * Playback and recording completion callbacks only answer true.
	 */
	public boolean donePlaying(boolean normalCompletion) {
		return true;
	}

	public boolean doneRecording(boolean normalCompletion) {
		return true;
	}

	/**
	 * Hashtable enumeration order is unspecified, so the phrase is shown only after every entry
	 * of the result has been read.
	 */
	public void wordRecognized(Hashtable ht) {
		Enumeration eNum = ht.keys();
		String phrase = null;
		while (eNum.hasMoreElements()) {
			String key = (String) eNum.nextElement();
			String val = (String) ht.get(key);
			// Keys match case-insensitively; score and annotation are kept in fields for display,
			// and other keys are ignored.
			if (key.equalsIgnoreCase("score")) {
				m_score = val;
			} else if (key.equalsIgnoreCase("annotation")) {
				m_annot = val;
			} else if (key.equalsIgnoreCase("phrase")) {
				phrase = val;
			}
		}
		if (phrase != null) {
			WordRecognized(phrase);
		}
	}

	public void wordRejected(Hashtable ht) {
		// Each key is handled as it is met: a phrase key is shown at once through WordRejected,
		// while score and annotation are stored.
		Enumeration eNum = ht.keys();
		while (eNum.hasMoreElements()) {
			String key = (String) eNum.nextElement();
			String val = (String) ht.get(key);
			if (key.equalsIgnoreCase("score")) {
				m_score = val;
			} else if (key.equalsIgnoreCase("annotation")) {
				m_annot = val;
			} else if (key.equalsIgnoreCase("phrase")) {
				WordRejected(val);
			}
		}
	}

	public void WordRecognized(String s) {
		m_word = s;
		// syncExec blocks the calling thread until the line is added; m_word carries the phrase
		// into the runnable.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {

				Object o = null;
				// m_score must hold an integer string; a score of 45 or more is labelled accepted,
				// so 45 shows as accepted and 44 as low confidence.
				int score = Integer.parseInt(m_score);

				if (score >= 45)
						o = GrammarTestToolPlugin
								.getResourceString("GrammarTesttool.phraseAccepted")
								+ m_word;
				 else
						o = GrammarTestToolPlugin
								.getResourceString("GrammarTesttool.lowConfidence")
								+ m_word;

				// With the box checked, a score of 60 appends six spaces, the Score label and [60]
				// to the line.
				if (showConfidenceScores.getSelection()) {
					o = o + "      " + 
						GrammarTestToolPlugin.getResourceString
						("TestWithSpeechDialog.Score")
								+ "[" + m_score
								+ "]";
				}
				testResultsList.add((String) o);
				testResultsList.setTopIndex(testResultsList.getItemCount());
			}
		});
	}

	public void WordRejected(String s) {
		m_word = s;
		// A rejection is always labelled as a partial match, with no score shown.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Object o = null;
				o = GrammarTestToolPlugin
						.getResourceString("GrammarTesttool.partialMatch")
						+ m_word;
				testResultsList.add((String) o);
				testResultsList.setTopIndex(testResultsList.getItemCount());
			}
		});
	}

	public void engineState(float state) {
		// Only state 2.0 is acted on, as engine ready: the button gets the recording icon and the
		// stop tooltip, and a ready line is added.
		if (state == 2.0F && viewDisposed != true) {
			try {
				Display.getDefault().asyncExec(new Runnable() {
					// The anonymous runnable declares its own field and loadClass, which hide the
					// static ones, so the class is looked up again on each run.
					Class grammarToolViewClass;
					public void run() {
						try {
							image = ImageDescriptor.createFromFile((grammarToolViewClass==null?grammarToolViewClass=loadClass("com.ibm.voicetools.grammar.testtool.GrammarToolView"):grammarToolViewClass), "images/mon_lgdn.bmp").createImage();
							replaceButtonImage(image);
							testGrammar.setToolTipText(GrammarTestToolPlugin
									.getResourceString("GrammarTesttool.stopRecording"));
							String message = GrammarTestToolPlugin
									.getResourceString("GrammarTesttool.engineReady");
							testResultsList.add(message);
							testResultsList.setTopIndex(testResultsList
									.getItemCount());
						}  catch (Exception e) {
							e.printStackTrace();
							}

					}
					
					Class loadClass(String className) {
						try {
							return Class.forName(className);
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				}
		}

	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so it can be used inside
	 * expressions; the returned Class anchors ImageDescriptor.createFromFile, which reads the
	 * image relative to that class.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Lazily filled caches for loadClass results, shared by all instances.
	 */
	static Class testWithTextDialogClass;
	static Class grammarToolViewClass;

}
