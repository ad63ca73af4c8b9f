package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.engines.mrcp.jgramtest.JGramTestListener;
import com.ibm.voicetools.engines.mrcp.jgramtest.JGramTestMRCP;
import com.ibm.voicetools.grammar.validator.sisr.SISyntaxChecker;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog that enumerates sentences from a selected grammar. The run happens on a background
 * thread, and results arrive through JGramTestListener callbacks that are moved onto the UI
 * thread.
 */
public class EnumerateDialog extends ToolsBasicDialog implements JGramTestListener 
{
	/**
	 * Stays 0 until the constructor parses the locale's code page.
	 */
	private int codepage = 0;
	
	/** This holds onto the parent shell frame */
	private Shell myShell = null;

	/** This holds the value for the default number of random sentences. */
	private String defaultRandomSentences = "0";

	/** This holds the value for the default maximum number of words per sentence. */
	private String defaultMaxWordsPerSentence = "25";

	/** This holds the value for the separator between test results. */
	private String listSeparator = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.listSeparator");

	/** This holds the value for the pause test result. */
	private String holdTestResult = null;

	/** This holds the value for the pause test result. */
	private String holdTestResultSem = null;

	/** This holds the value for the Grammar Name Label. */
	private Label grammarNameLabel = null;

	/** This is a spacer label. */
	private Label spacer = null;

	/** This holds the value for the Test Results Label. */
	private Label testResultsLabel = null;

	/** This holds the value for the Options box. */
	private Group options = null;

	/** This holds the value for the Enumerate push button. */
	private Button enumerate = null;

	/** This holds the value for the Close push button. */
	private Button close = null;

	/** This holds the value for the Stop push button. */
	private Button stop = null;

	/** This holds the value for the Pause push button. */
	private Button pause = null;

	/** This holds the value for the Save As push button. */
	private Button saveAs = null;

	/** This holds the value for the Clear push button. */
	private Button clear = null;

	/** This holds the value for the Show Likelihood (Probability) check box. */
	private Button showProb = null;

	/** This holds the value for the show Semantic Inter check box. */
	private Button showSeman = null;

	/** This holds the value for the number of random sentences label. */
	private Label numRandomSentencesLabel = null;

	/** This holds the value for the number of maximum words per sentence label. */
	private Label numMaxWordsPerSentenceLabel = null;

	/** This holds the value of the number of random sentences text field. */
	private Text numRandomSentences = null;

	/** This holds the value of the number of maximum words per sentence text field. */
	private Text numMaxWordsPerSentence = null;

	/** This holds the value for the Test Results list box. */
	private List testResultsList = null;

	/** This holds the value for the Grammar Name combo box. */
	private Combo grammarNameCombo = null;

	/** This holds the value for the top composite. */
	private Composite compositeTop = null;

	/** This holds the value for the middle composite. */
	private Composite compositeMiddle = null;
	
	/** This holds the value for the right of middle composite. */
	private Composite compositeEnum = null;
	
	/** This holds the value for the composite for option controls. */
	private Composite compositeOption = null;

	/** This holds the value for the composite for Grammar Name controls. */
	private Composite compositeGrammar = null;

	/** This holds the value for the lower composite. */
	private Composite compositeBottom = null;
	
	/** This holds the value for the left of lower composite. */
	private Composite compositeBL = null;
	
	/** This holds the value for the right of lower composite. */
	private Composite compositeBR = null;

	// Button and control IDs used by this dialog.
	private static final int ID_DISABLE = 50;
	/**
	 * Each id is stored as its widget's data and read back by buttonListener to route the event
	 * into buttonPressed.
	 */
	private static final int ID_RANDOMSENTENCES = 51;
	private static final int ID_MAXWORDS = 52;
	private static final int ID_RULENAME = 53;
	private static final int ID_TESTRESULTS = 54;
	private static final int ID_ENUMERATE = 55;
	private static final int ID_CLEAR = 56;
	private static final int ID_SAVEAS = 57;
	private static final int ID_STOP = 58;
	private static final int ID_PAUSE = 59;
	private static final int ID_SHOWPROB = 60;
	private static final int ID_SHOWSEMAN = 61;

	/** This holds a reference to the selected grammars. */
	private TableItem [] selectedGrammars = null;

	/** This holds the reference to the enumerator object. */
	static JGramTestMRCP gramtest = null;

	/** This indicates whether the viewer is currently doing a test. */
	static boolean m_fTesting = false;

	/** This indicates whether the show semantic interpretations check box is selected. */
	private boolean disableshowSeman = false;

	/** This indicates whether the show probabilities check box is selected. */
	private boolean disableshowprob = false;	

	/** This indicates whether the viewer is been disposed. */
	private boolean viewDisposed = false;

	/** This holds the plugin id of this view. */
	private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.mrcp.doc";

	/** This holds the plugin path of this view. */
	private static final String PREFIX = PLUGIN_ID + ".";

	/** This holds the help context id of this view. */
	private static final String ENUMVIEW = PREFIX + "mrcp_tool_enum";

	/**
	* EnumerateDialog - Handles basic initialization. The controls are
	* created in the createDialogArea() method of this same class.
	*
	* @param		myShell 	the parent Shell used for this dialog
	*
	*/
	EnumerateDialog(Shell myShell, TableItem [] selectedGrammars) 
	{
		super(myShell);
		// Kept as the parent for the error dialogs.
		this.myShell = myShell;
		// Create an image from a supplied resource
		Image image = ImageDescriptor.createFromFile(EnumerateDialog.class, "images/gttMRCP.gif").createImage();

		setImage(image);

		// Set the Title for the dialog using a externalized string.
		setTitle(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enumerateTitle"));

		// The array must be non-null; createDialogArea iterates it.
		this.selectedGrammars = selectedGrammars;

		// gramtest is static, so constructing another dialog replaces the engine that any open
		// instance uses.
		gramtest = new JGramTestMRCP();
		gramtest.load();

		// The locale's code page name must be a decimal string, or parseInt throws and the
		// constructor fails. It is passed to every Enumerate call.
		String currentLocale = VoiceToolkitPlugin.getDefault().getCurrentLocale();
		VoiceToolkitLocale loc = new VoiceToolkitLocale();
		if (loc != null) {
			String codepagename=loc.getCodePageFromLocale(currentLocale);
			codepage=Integer.parseInt(codepagename);
		}
	}

	/**
	* createButtonsForButtonBar - Creates Enumerate and Close buttons
	*
	*/
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Create the buttons.
		enumerate = createButton(parent, ID_ENUMERATE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enumerate"), true);
		enumerate.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.runTest"));
		enumerate.setEnabled(true);
		enumerate.addTraverseListener(traverseListener);
		close = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		close.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.close"));

	}

	/**
	* createDialogArea - Creates the controls within the dialog and, initializes the listener for each.
	*
	*/
	protected Control createDialogArea(Composite parent)
	{
		// Call the superclass method in order to create
		// a composite from which we can create our own
		// composite and controls.
		Composite tParent = (Composite)super.createDialogArea(parent);

		// A null background restores the default color.
		tParent.setBackground(null);

		// Declare the layout for the parent parent composite.
		GridLayout grid = null;

		// Declare the data for the parent parent composite.
		GridData data = null;

		// Initialize the layout object.
		grid = new GridLayout();

		// Set the horizontal spacing between components.
		grid.horizontalSpacing = 5;

		// Set the number of components per row.
		grid.numColumns = 1;

		// Set the parent layout to the grid.
		tParent.setLayout(grid);

		// Initialize the data object.
		data = new GridData();

		// Declare how the composite is laid out horizontally.
		data.horizontalAlignment = GridData.FILL;

		// Define if the composite should take any extra space horizontally.
		data.grabExcessHorizontalSpace = true;

		// Declare how the composite is laid out vertically.
		data.verticalAlignment = GridData.FILL;

		// Define if the composite should take any extra space vertically.
		data.grabExcessVerticalSpace = true;

		// Set the layout data to the grid data.
		tParent.setLayoutData(data);

		// Add the traverse listener.
		tParent.addTraverseListener(traverseListener);

		// Create the top composite.
		compositeTop = createComposite(tParent, 0, 1);

		// Declare the layout for the Top composite.
		grid = null;

		// Declare the data for the Top composite.
		data = null;

		// Initialize the layout object.
		grid = new GridLayout();

		// Set the horizontal spacing between components.
		grid.horizontalSpacing = 5;

		// Set the number of components per row.
		grid.numColumns = 2;

		// Set the top composite to the grid.
		compositeTop.setLayout(grid);

		// Initialize the data object.
		data = new GridData();

		// Declare how the composite is laid out horizontally.
		data.horizontalAlignment = GridData.FILL;

		// Define if the composite should take any extra space horizontally.
		data.grabExcessHorizontalSpace = true;

		// Set the layout data to the grid data.
		compositeTop.setLayoutData(data);

		// Create the top right composite.
		compositeGrammar = createComposite(compositeTop, 150, 1);

		// Declare the layout for the top right composite.
		grid = null;

		// Declare the data for the top right composite.
		data = null;

		// Initialize the layout object.
		grid = new GridLayout();

		// Set the horizontal spacing between components.
		grid.horizontalSpacing = 5;

		// Set the number of components per row.
		grid.numColumns = 2;

		// Set the top right composite to the grid.
		compositeGrammar.setLayout(grid);

		// Initialize the data object.
		data = new GridData();

		// Set the number of columns taken.
		data.horizontalSpan = 1;

		// Declare how the composite is laid out horizontally.
		data.horizontalAlignment = GridData.FILL;

		// Define if the composite should take any extra space horizontally.
		data.grabExcessHorizontalSpace = true;

		// Set the layout data to the grid data.
		compositeGrammar.setLayoutData(data);

		// Create the Grammar Name label.
		grammarNameLabel = createLabel(compositeGrammar, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.grammarName2"));

		// Create the Grammar Name combo box.
		grammarNameCombo = createComboBox(compositeGrammar, ID_RULENAME, null, 256, null, 0, 0);

		// Initialize the data object.
		data = new GridData();

		// Declare how the composite is laid out horizontally.
		data.horizontalAlignment = GridData.FILL;

		// Define if the composite should take any extra space horizontally.
		data.grabExcessHorizontalSpace = true;

		// Set the number of columns taken.
		data.horizontalSpan = 1;

		// Set the layout data to the grid data.
		grammarNameCombo.setLayoutData(data);

		// This keeps grammarListener off the combo while it is filled and selected. It is attached
		// only after the option controls exist.
		grammarNameCombo.removeModifyListener(grammarListener);

		int selectedGrammarIndex = 0;
		for (int index = 0; index < selectedGrammars.length; index++)
		{	
			// Place all of the names of the grammars in the combo box.
			grammarNameCombo.add(selectedGrammars[index].getText());
			// Data is keyed by display text, so two grammars with the same name share one entry
			// and the last one wins.
			grammarNameCombo.setData(selectedGrammars[index].getText(), selectedGrammars[index].getData());
		}
		// The index is never changed, so the first grammar is selected. With an empty array, SWT
		// ignores an out-of-range select.
		grammarNameCombo.select(selectedGrammarIndex);

		grammarNameCombo.pack();

		// Create a spacer label.
		spacer = createLabel(compositeTop, "    ");
		
		// Create the middle composite.
		compositeMiddle = createComposite(tParent, 100, 2);

		// Declare the layout for the middle parent composite.
		grid = null;

		// Declare the data for the middle parent composite.
		data = null;

		// Initialize the layout object.
		grid = new GridLayout();

		// Set the horizontal spacing between components.
		grid.horizontalSpacing = 5;

		// Set the number of components per row.
		grid.numColumns = 2;

		// Set the middle parent composite to the grid.
		compositeMiddle.setLayout(grid);

		// Initialize the data object.
		data = new GridData();

		// Declare how the composite is laid out horizontally.
		data.horizontalAlignment = GridData.FILL;

		// Define if the composite should take any extra space horizontally.
		data.grabExcessHorizontalSpace = true;

		// Set the layout data to the grid data.
		compositeMiddle.setLayoutData(data);
		
		// Create the option composite.
		compositeOption = createComposite(compositeMiddle, 100, 2);

		// Declare the layout for the option composite.
		grid = null;

		// Declare the data for the option composite.
		data = null;

		// Initialize the layout object.
		grid = new GridLayout();

		// Set the horizontal spacing between components.
		grid.horizontalSpacing = 5;

		// Set the number of components per row.
		grid.numColumns = 2;

		// Set the option composite to the grid.
		compositeOption.setLayout(grid);

		// Initialize the data object.
		data = new GridData();

		// Declare how the composite is laid out horizontally.
		data.horizontalAlignment = GridData.FILL;

		// Define if the composite should take any extra space horizontally.
		data.grabExcessHorizontalSpace = true;

		// Set the layout data to the grid data.
		compositeOption.setLayoutData(data);

		// Create the options group box.
		options = createGroup(compositeOption, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.options"), 2, 1);

		// Declare the layout for the options group box.
		grid = null;

		// Declare the data for the options group box.
		data = null;

		// Initialize the layout object.
		grid = new GridLayout();

		// Set the horizontal spacing between components.
		grid.horizontalSpacing = 5;

		// Set the number of components per row.
		grid.numColumns = 2;

		// Set the options group box to the grid.
		options.setLayout(grid);

		// Initialize the data object.
		data = new GridData();

		// Declare how the composite is laid out horizontally.
		data.horizontalAlignment = GridData.FILL;

		// Define if the composite should take any extra space horizontally.
		data.grabExcessHorizontalSpace = true;

		// Set the layout data to the grid data.
		options.setLayoutData(data);

		// Create the random sentences label.
		numRandomSentencesLabel = createLabel(options, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.randomSentences"));

		// Create the number of random sentences text box.
		numRandomSentences = createTextField(options, ID_RANDOMSENTENCES, defaultRandomSentences, 10, null, 75, 0, SWT.BORDER);
                numRandomSentences.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.randomSentences"));
		// Both fields share one listener, which re-validates them together on every edit.
		numRandomSentences.addModifyListener(listenerURI);

		// Create the maximum words per sentences label.
		numMaxWordsPerSentenceLabel = createLabel(options, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.maxWordsPerSentence"));

		// Create the number of maximum words per sentences text box.
		numMaxWordsPerSentence = createTextField(options, ID_MAXWORDS, defaultMaxWordsPerSentence, 10, null, 75, 0, SWT.BORDER);
                numMaxWordsPerSentence.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.maxWordsPerSentence"));
		numMaxWordsPerSentence.addModifyListener(listenerURI);

		// Create the show probabilities check box.
		showProb = createCheckBox(options, ID_SHOWPROB, 
MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.probabilities"), 1);

		// Declare the layout for the show probabilities check box.
		data = (GridData)showProb.getLayoutData();

		// Set the horizontal span for the show probabilities check box.
		data.horizontalSpan = 2;

		// Set the layout data from the layout.
		showProb.setLayoutData(data);

		// Add the selection listener for the show probabilities check box
		showProb.addSelectionListener(buttonListener);

                showProb.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.probabilities"));

		// Create the show Semantic interpretation check box.
		showSeman = createCheckBox(options, ID_SHOWSEMAN, 
MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.sematicInter"), 1);

		// Declare the layout for the show Semantic interpretation check box.
		data = (GridData)showSeman.getLayoutData();

		// Set the horizontal span for the show Semantic interpretation check box.
		data.horizontalSpan = 2;

		// Set the layout data from the layout.
		showSeman.setLayoutData(data);

		// Add the selection listener for the show Semantic interpretation check box.
		showSeman.addSelectionListener(buttonListener);

                showSeman.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.showseman"));

		grammarNameCombo.addModifyListener(grammarListener);

		// Create a spacer label.
		spacer = createSpacer(tParent);

		// Create the lower composite.
		compositeBottom = createComposite(tParent, 15, 2);

		// Create the lower left composite.
		compositeBL = createComposite(compositeBottom, 425, 1);

		testResultsLabel = createLabel(compositeBL, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.testResults"));
		// Fixed size hints keep a long result list from growing the dialog.
		testResultsList = new List(compositeBL, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData();
		data.widthHint = 370;
		data.heightHint = 200;
		testResultsList.setLayoutData (data);

		// Create the lower right composite.
		compositeBR = createComposite(compositeBottom, 75, 1);

		// Create the stop push button.
		stop = createPushButton(compositeBR, ID_STOP, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.stop"), buttonListener, GridData.FILL);
                stop.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.stop"));
		// Stop and Pause are enabled only while a test runs. Clear and Save As become available
		// once there are results.
		stop.setEnabled(false);

		// Create the pause push button.
		pause = createPushButton(compositeBR, ID_PAUSE, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"), buttonListener, GridData.FILL);
                pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.pause"));
		pause.setEnabled(false);

		// Create the clear push button.
		clear = createPushButton(compositeBR, ID_CLEAR, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.clear"), buttonListener, GridData.FILL);
                clear.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.clear"));
		clear.setEnabled(false);

		// Create the save as push button.
		saveAs = createPushButton(compositeBR, ID_SAVEAS, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.saveAs"), buttonListener, GridData.FILL);
                saveAs.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.saveAs"));
		saveAs.setEnabled(false);

                // Registers the help context for the dialog.
                PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ENUMVIEW);
		return tParent;
	}

	/**
	* buttonPressed - Easy event handler.
	*
	* @param		buttonId - the id of the button that is initiating the event
	*
	*/
	protected void buttonPressed(int buttonId)
	{
		switch (buttonId)
		{
			// Handle OK/Enumerate button
			case ID_ENUMERATE:  // Run

			// Register this dialog as the listener for test events.
			gramtest.registerListener(this);

			// Indicate that the viewer is currently doing a test.
			m_fTesting = true;
			holdTestResult = null;
			holdTestResultSem = null;

			// Enable the stop button.
			stop.setEnabled(true);

			// Enable the pause button.
			pause.setEnabled(true);

			// Disable the enumerate button.
			enumerate.setEnabled(false);

			// Disable the show Semantic interpretation checkbox.
			showSeman.setEnabled(false);

			// Disable the Show Likelihood (Probability) checkbox.
			showProb.setEnabled(false);

			// Disable the Grammar Name combo box.
			grammarNameCombo.setEnabled(false);

			// Disable the maximum number of words per sentence text field.
			numMaxWordsPerSentence.setEnabled(false);

			// Disable the random sentences text field.
			numRandomSentences.setEnabled(false);

			// The input controls were disabled before validation. Every failing branch below calls
			// onTestComplete to re-enable them, and m_fTesting is always true at that point.
			try {
	    
				// Check to see whether the number of random sentences and the max words per sentence are non-negative numbers.
				if ((Integer.parseInt(numRandomSentences.getText()) >= 0) && (Integer.parseInt(numMaxWordsPerSentence.getText()) >= 0) && (!viewDisposed))
				{
					// Disable the close button
					close.setEnabled(false);

					// This holds onto the grammar in the Grammar Editor view
					String grammar = null;

					// This holds the Table object from the tool.
					TableItem [] tempTable = MRCPGrammarToolView.grammarTable.getItems();

					// If several rows share the selected name, the last match wins. No match
					// leaves grammar null, which takes the error branch.
					for (int index = 0; index < tempTable.length; index++)
					{
						if(grammarNameCombo.getText().compareTo(tempTable[index].getText()) == 0)
						{
							// The "pkgName" data holds a file path, and it must exist on disk
							// before a run starts.
							grammar = (String)tempTable[index].getData("pkgName");
						}
					}

					// Check if the grammar is valid.
					if ((grammar != null) && (new File(grammar).exists()))
					{
						// Create a thread for the testing of the grammar.
						final class EnumThread extends Thread 
						{
							/**
							 * These fields hold values parsed on the UI thread, so run() does not
							 * read any SWT widget.
							 */
							String grammar;
							int numRandomSentences;
							int numMaxWords;
    	
							EnumThread(String grammar, int numRandomSentences, int numMaxWords)
							{
								this.grammar = grammar;
								this.numRandomSentences = numRandomSentences;
								this.numMaxWords = numMaxWords;
							}
    	
							public void run()
							{
								try {
									// Start testing by send the grammar and number of
									// test lines to the SR Engine.
									gramtest.Enumerate(grammar, numRandomSentences, numMaxWords, codepage);
								} catch (final Exception e) {
									// An exception is logged and shown, and the run is completed,
									// so onTestComplete re-enables the controls.
									Log.log(this, e.getMessage());
									onTestComplete();
									Display.getDefault().syncExec(new Runnable() {
										public void run() {
											if (!testResultsList.isDisposed())
												MessageDialog.openError(getShell(), MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enumerateTitle"), e.getMessage());
										}
									});
								}
							}
						}

						// 0 random sentences enumerates every sentence of the grammar.
						gramtest.setFullEnumeration(Integer.parseInt(numRandomSentences.getText()) == 0);

						// This local shadows the enumerate Button field inside this block. The
						// texts parse the same way as in the check above.
						EnumThread enumerate = new EnumThread(grammar, Integer.parseInt(numRandomSentences.getText()),Integer.parseInt(numMaxWordsPerSentence.getText()));

						// Start the enumeration of the grammar.
						enumerate.start();
					}
					else
					{
						// showErrorMessage looks the key up itself.
						showErrorMessage("MRCPGrammarTesttool.invalidGrammar");

						if (m_fTesting)
							onTestComplete();
					}
				}
				else
				{
					showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.invalidParameterValue"));

					if (m_fTesting)
						onTestComplete();
				}
			} catch (NumberFormatException e) {
				showErrorMessage(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.invalidParameterValue"));

				if (m_fTesting)
					onTestComplete();

				// Returning skips re-enabling close below; onTestComplete has already done it.
				return;
			}

			// Enable the close button
			close.setEnabled(true);
			// Close is re-enabled as soon as the thread starts, so a run can be abandoned. Both
			// close paths set the stop flag.
			break;

			// Handle close button
			case IDialogConstants.CLOSE_ID:  // Close
			// The stop flag is set before closing. viewDisposed makes listenerURI ignore modify
			// events that arrive during disposal.
			gramtest.setStopTest(true);
			viewDisposed = true;
			close();
			break;

			// Handle the clear push button.
			case ID_CLEAR:  // Clear 

			// Clear the results box.
			testResultsList.removeAll();

			// Disable the clear push button.
			clear.setEnabled(false);

			// Disable the save as push button.
			saveAs.setEnabled(false);
			break;

			// Handle the save as push button.
			case ID_SAVEAS:  // Save As...
			File qualifiedFile;

			// Initialize the user selected file name.
			String userSelection = null;

			// Obtain the file dialog from Platform.
			FileDialog fdialog = new FileDialog(this.getShell(), SWT.SAVE);

			// Open the dialog.
			fdialog.open();

			// Get the file name from the dialog.
			userSelection = fdialog.getFileName();

			// Check if a legal file name has been chosen.
			if ((userSelection != null) && (userSelection != ""))
			{
				// Complete the fully qualified path to the file location.
				userSelection = fdialog.getFilterPath() + File.separator + userSelection;

				// Check to see if the selected file already exists.
				qualifiedFile = new File(userSelection);
				// An existing file is overwritten only after the user confirms.
				if (qualifiedFile.exists())
				{
					// Ask if the user would like to overwrite the file.
	        			if (MessageDialog.openQuestion(null, null, 
MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.overwriteFile")))
					{
						// Write the results out to the selected file.
						writeFile(userSelection, testResultsList.getItems());
					}
				}
				else
				{
					// Write the results out to the selected file.
					writeFile(userSelection, testResultsList.getItems());
				}
			}
			break;

			// Handle the stop push button.
			case ID_STOP:

			// Set the stop flag equal to true.
			gramtest.setStopTest(true);

			// Add the stop delimiter to the result list box.
			testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.stopEnumSeparator"));
			// Scrolling to the item count shows the last line; SWT clamps the index.
			testResultsList.setTopIndex(testResultsList.getItemCount());

			// Disable the stop push button.
			stop.setEnabled(false);

			// Keep the run push button disabled until the run completes.
			enumerate.setEnabled(false);
			// Only Stop changes here. The other controls, including Enumerate, wait for onTestComplete.
			break;

			// Handle the pause push button.
			case ID_PAUSE: // Pause
			// Clear and Save As become available on pause and resume, so partial results can be
			// saved.
			clear.setEnabled(true);
			saveAs.setEnabled(true);
			// The toggle follows the engine's pause state, not the button label.
			if (!gramtest.isPaused())
			{
				// Switch the name of the pause button
				pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.resume"));
                                pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.resume"));

				// Set the state of the pause flag to be true.
				holdTestResult = null;
				holdTestResultSem = null;
				gramtest.setPauseTest(true);

				// Write the pause delimeter to the list box.
				testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pauseEnumSeparator"));
				// Scrolls so the newest line is visible.
				testResultsList.setTopIndex(testResultsList.getItemCount());
			}
			else
			{
				// Switch the name of the pause button
				pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"));
                                pause.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.pause"));

				// Set the state of the pause flag to be false.
				gramtest.setPauseTest(false);

				// Write the resume delimeter to the list box.
				testResultsList.add(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.resumeEnumSeparator"));

				// Add the held test result to the list.
				if (holdTestResult != null)
					testResultsList.add(holdTestResult);

				// A held interpretation goes through the same syntax check as live results and is
				// followed by a blank separator line.
				if (holdTestResultSem != null) {	
					SISyntaxChecker sisrCheck = new SISyntaxChecker();			
					testResultsList.add(sisrCheck.check(holdTestResultSem,
						true));						
					testResultsList.add("");
				}				
			}
			break;

			// Handle the show Likelihood (Probability) check box.
			case ID_SHOWPROB:  // Show Likelihood (Probability) checkbox
			// Change the state of the enable flag.
			if (showProb.getSelection())
				disableshowprob = true;
			else
				disableshowprob = false;

			// The flag mirrors the checkbox and is passed to the engine. It can only change while
			// no test is running, because the checkbox is disabled during a run.
			gramtest.setShowProbabilities(disableshowprob);
			break;

			// Handle the show Semantic interpretation check box
			case ID_SHOWSEMAN:  // Show Semantic interpretation
			// Change the state of the enable flag.
			if (showSeman.getSelection())
				disableshowSeman = true;
			else
				disableshowSeman = false;

			// The engine receives the checkbox state directly; disableshowSeman is kept in step
			// with it.
			gramtest.setShowSematicInterpretation(showSeman.getSelection());
			break;
	  
			// Default button and menu handling goes to parent
			default:
			// Ids not handled above go to the parent dialog.
			super.buttonPressed(buttonId);
		}
	}

	/**
	* writeFile - write the enumeration and test results to a file.
	*
	*/
	private void writeFile(String userSelection, String [] listBoxItems)
	{
		// Both writers are closed in the finally block, even when a write fails. A failed write
		// can leave a partial file.
		FileWriter fw = null;
		BufferedWriter bw = null;

		try {
			// output stream for file
			fw = new FileWriter(userSelection);
			bw = new BufferedWriter(fw);

      			// Each list item becomes one line ending with the platform line separator.
      			for (int index = 0; index < listBoxItems.length; index++)
      			{
				// Write the current line out to the file.
				bw.write(listBoxItems[index], 0, listBoxItems[index].length());

				// Put in a new line.
				bw.newLine();
			}
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enumerateTitle"), e.getMessage());
		} finally {
			// Closing bw also closes fw, and the second close of a FileWriter does nothing.
			try {
				if (bw != null)
					bw.close();
			} catch (IOException e) {
			}

			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	* onLineTested - Update test results when a line is tested.
	*
	*/
	public void onLineTested() 
	{
		// syncExec makes the calling thread wait until the list has been updated, so the gramtest
		// getters below read the line just reported. When called from the UI thread itself, the
		// runnable runs at once.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {

				// Nothing more to update once the dialog has been closed.
				if (testResultsList.isDisposed())
					return;

				// Check to see whether the likelihood (probability) flag is true or false.
				if (showProb.getSelection())
				{
					// Check to see whether the pause flag or stop flag is true.
					if (gramtest.isPaused() || gramtest.isStopped())
					{
						// Hold onto the most current test result if the pause button has been pressed.
						holdTestResult = gramtest.getProbability() + gramtest.getLineResult();
					}
					else
					{
						// The testing is not paused and is not stopped so output the results to the test result list box.
						testResultsList.add(gramtest.getProbability() + gramtest.getLineResult());
					}

					String str = gramtest.getProbability() + gramtest.getLineResult();	
					Log.log(this, str);
				}
				else
				{
					// Check to see whether the pause flag or stop flag is true.
					if (gramtest.isPaused() || gramtest.isStopped())
					{
						// Hold onto the most current test result if the pause button has been pressed.
						holdTestResult = gramtest.getLineResult();
					}
					else
					{
						// The testing is not paused and is not stopped so output the results to the test result list box.
						testResultsList.add(gramtest.getLineResult());
					}

					String str = gramtest.getLineResult();	
					Log.log(this, str);
				}

				if(showSeman.getSelection())
				{
					String modifiedSISRStr = null;
					String tempStr = "";
					SISyntaxChecker sisrCheck = new SISyntaxChecker();
	
					if (gramtest.isPaused() || gramtest.isStopped())
					{
						// Hold onto the most current test result if the pause button has been pressed.
						holdTestResultSem = gramtest.getSemanticInterpretation();
					}
					else
					{
						tempStr =  gramtest.getSemanticInterpretation();
						// A null or blank interpretation skips the syntax checker, but the blank
						// separator line is still added.
						if (tempStr != null && tempStr.trim().length() > 0) {
							modifiedSISRStr = sisrCheck.check(tempStr,true);
							testResultsList.add(modifiedSISRStr);
						}	
						testResultsList.add("");
					}
			
					// This logs the probability and line result, not the semantic interpretation.
					String str = gramtest.getProbability() + gramtest.getLineResult();	
					Log.log(this, str);
				}
			}
		});
	}

	/**
	* onTestComplete - Update test results when the test is complete.
	*
	*/
	public void onTestComplete()
	{
		// Restores every control that the Enumerate case disabled. It is also called directly from
		// buttonPressed on the UI thread when validation fails.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {

				// Set the state of the testing flag to be false
				m_fTesting = false;

				// Nothing more to update once the dialog has been closed.
				if (testResultsList.isDisposed())
					return;

				// Add the separator to the list box.
				testResultsList.add(listSeparator);
				testResultsList.setTopIndex(testResultsList.getItemCount());

				// Enable the enumerate button.
				enumerate.setEnabled(true);

				// Enable the close button.
				close.setEnabled(true);

				// Disable the stop button.
				stop.setEnabled(false);

				// Disable the pause button.
				pause.setEnabled(false);

				// Enable the clear push button.
				clear.setEnabled(true);

				// Enable the save as push button.
				saveAs.setEnabled(true);

				// Enable the show Semantic interpretation checkbox.
				showSeman.setEnabled(true);

				// Enable the Show Likelihood (Probability) checkbox.
				showProb.setEnabled(true);

				// Enable the Grammar Name combo box.
				grammarNameCombo.setEnabled(true);

				// Enable the maximum number of words per sentence text field.
				numMaxWordsPerSentence.setEnabled(true);

				// Enable the random sentences text field.
				numRandomSentences.setEnabled(true);

				// Set the stop flag to be false.
				gramtest.setStopTest(false);

				// Set the pause flag to be false.
				gramtest.setPauseTest(false);

				// The test may end while paused, so the button label goes back to Pause together
				// with the pause flag.
				pause.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.pause"));
			}
		});
	}

	/**
	* createTextField - create a text field.
	*
	*/
	protected Text createTextField(Composite parent, int id, String value, int limit, ModifyListener mod, int width, int heightH, int border) {
		Text text = null;

		GridData data = null;

		text = new Text(parent, border);

		// A limit of 0 means no limit, and 0 width or height keeps the default size hint.
		if (limit != 0) {
			text.setTextLimit(limit);
		}

		if (value != null) {
			text.setText(value);
		}

		data = new GridData();

		if (width != 0) {
			data.widthHint = width;
		}

		if (heightH != 0) {
			data.heightHint = heightH;
		}
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;

		text.setLayoutData(data);

		// The Integer id is read back by buttonListener.
		text.setData(new Integer(id));

		// Add the modify listener.
		if (mod != null)
			text.addModifyListener(mod);

		return text;

	}

	/**
	* createComposite (Override) - Creates the composite used within the dialog.
	*
	*/
	protected Composite createComposite(Composite parent, int spacing, int numCol) {
		Composite composite = null;
		GridLayout grid = null;
		GridData data = null;

		composite = new Composite(parent, SWT.NULL);

		grid = new GridLayout();
		// Zero margins keep nested composites from adding padding. spacing is the horizontal gap
		// in pixels between columns.
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		grid.horizontalSpacing = spacing;
		grid.numColumns = numCol;

		composite.setLayout(grid);

		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;

		composite.setLayoutData(data);

		return composite;
	}

	/**
	* createComboBox - create a Combo Box.
	*
	*/
	protected Combo createComboBox(Composite parent, int id, String value, int limit, ModifyListener mod, int width, int heightH) {
		Combo comboBox = null;
		GridData data = null;
		// READ_ONLY limits the selection to the listed grammars.
		comboBox = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		if (limit > 0) {
			comboBox.setTextLimit(limit);
		}

		if (value != null && value.length() > 0) {
			comboBox.add(value);
			comboBox.select(0);
		}

		data = new GridData();
		if (width > 0) {
			data.widthHint = width;
		}
		if (heightH > 0) {
			data.heightHint = heightH;
		}
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;

		comboBox.setLayoutData(data);
		comboBox.setData(new Integer(id));

		if (mod != null)
			comboBox.addModifyListener(mod);

		return comboBox;
	}

	/**
	* close - Overrides existing method for handling close.
	*
	*/

	public boolean close() 
	{
		// Every close path, including the window close box, asks the background enumeration to
		// stop.
		gramtest.setStopTest(true);
		return super.close();
	}

	/**
	* traverseListener - Key listener that controls traversals.
	*
	*/
	private TraverseListener traverseListener = new TraverseListener(
	) {
		public void keyTraversed(TraverseEvent t) 
		{
			// Check if the pused key is a return.
			if (t.detail == SWT.TRAVERSE_RETURN)
			{
				// Setting detail to TRAVERSE_NONE keeps Return from also activating the dialog's
				// default button. Enumerate runs only while its button is enabled, so Return
				// cannot start a second run during a test.
				t.doit = true;
				t.detail = SWT.TRAVERSE_NONE;
				if (enumerate.isEnabled() == true) {
					buttonPressed(ID_ENUMERATE);
				}
			}
		}
	};

	/**
	* buttonListener - Listener for push button selection.
	*
	*/
	private SelectionAdapter buttonListener = new SelectionAdapter() 
	{
		public void widgetSelected(SelectionEvent _se) 
		{
			// Every widget using this listener must carry an Integer id as its data, which the
			// create helpers set. Otherwise the cast fails.
			buttonPressed(((Integer) _se.widget.getData()).intValue());
		}
	};


	/**
	* listenerURI - listener for text fields.
	*
	*/
	private ModifyListener listenerURI = new ModifyListener() 
	{
		private String numwrds;
		private String numsen;

		public void modifyText(ModifyEvent e) 
		{
			// Modify events after close are ignored.
			if (!viewDisposed) {
				try {
					// Get the value from the maximum words text box.
		      			numwrds = numMaxWordsPerSentence.getText();

					// Get the value from the random sentences text box.
		      			numsen = numRandomSentences.getText();

					// Check to see if both fields are filled with some number.
		      			if ((numwrds != null) && (numsen != null))
		      			{
						// Check to see whether the values in both the box can be converted to integers.
						Integer.parseInt(numMaxWordsPerSentence.getText());
			        		// The parse only checks the format. For example, "-3" enables
			        		// Enumerate here but is rejected when the run starts, while "" or
			        		// "abc" disables the button.
			        		Integer.parseInt(numRandomSentences.getText()); 

						// Enable the enumerate button.
						enumerate.setEnabled(true);
		      			}
					else
					{
						// Disable the enumerate button.
						enumerate.setEnabled(false);

					}
				} catch (NumberFormatException e2) {
					enumerate.setEnabled(false);
				}
			}
		}
	};

		/**
		* listener - listen for changes in the Grammar Name combo box.
		*
		*/
		private ModifyListener grammarListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) 
		{
			// Changing the grammar clears only disableshowSeman. The checkbox and the engine
			// setting are left unchanged.
			disableshowSeman = false;
			return;
			}
		};

	/**
	* showErrorMessage - Shows an error dialog with the text for the given resource key.
	*/

	public void showErrorMessage(String errorText) 
	{
		// This holds onto the Image from a supplied resource.
		Image _error = null;

		// Create an image from a supplied resource
		_error = ImageDescriptor.createFromFile(TestWithTextDialog.class, "images/gttMRCP.gif").createImage();

		// Create this dialog.
		MessageDialog infodlg = new MessageDialog(
			// Determine the parent shell.
			myShell,
			// Set the dialog title once the window is created.
			MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.enumerateTitle"),
			// Set the image to the dialog.
			_error,
			// Set the language independent errortext.
			MRCPTestToolPlugin.getResourceString(errorText),
   			// The kind of message dialog to create.
			MessageDialog.ERROR,
			// Create the buttons in order.
			new String[] {
			// Create the OK button.
			IDialogConstants.OK_LABEL
			},
			// Default to the first button.
			0
		);

		// Activate this dialog within the application workbench.
		infodlg.open();

		// Enable the Run button.
		enumerate.setEnabled(true);

		// MessageDialog.open blocks until the dialog is dismissed, so the image can be disposed
		// afterwards.
		_error.dispose();
	}

}
