package com.ibm.voicetools.grammar.testtool;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog that enumerates sentences from a chosen grammar file on a background thread and receives
 * each result through the JGramTestListener callbacks.
 */
public class EnumerateDialog extends ToolsBasicDialog implements JGramTestListener
{
	//use instance variables for persistent widgets
	private Shell myShell							= null;
	/**
	 * Kept as strings because they become the initial text of the option fields.
	 */
	private String defaultRandomSentences			= "0";
	private String defaultMaxWordsPerSentence		= "25";
	/**
	 * Appended to the results after each completed run.
	 */
	private String listSeparator					= GrammarTestToolPlugin.getResourceString("GrammarTesttool.listSeparator");

	// cache test result for keeping to display after, for example, pausing.
	private String holdTestResult					= null;

	private Label ruleNameLabel						= null;
	private Label spacer							= null;
	private Label testResultsLabel					= null;

	private Group  options							= null;

	private Button enumerate						= null;
	private Button close							= null;
	private Button stop								= null;
	private Button pause							= null;
	private Button saveAs							= null;
	private Button clear							= null;
	private Button showProb							= null;
	private Button showAnnot						= null;

	private Label numRandomSentencesLabel			= null;
	private Label numMaxWordsPerSentenceLabel		= null;

	private Text numRandomSentences					= null;
	private Text numMaxWordsPerSentence				= null;

	private List testResultsList					= null;

	private Combo ruleNameCombo						= null;

	private Composite compositeTopHalf				= null;
	private Composite compositeMiddle				= null;
	private Composite compositeLeft					= null;
	private Composite compositeRight				= null;
	private Composite compositeBottomHalf			= null;
	private Composite compositeBL					= null;
	private Composite compositeBR					= null;

	private static final int ID_DISABLE				= 50;
	private static final int ID_RANDOMSENTENCES	 	= 51;
    private static final int ID_MAXWORDS			= 52;
    private static final int ID_RULENAME	 		= 53;
    private static final int ID_TESTRESULTS		 	= 54;
    private static final int ID_ENUMERATE			= 55;
    private static final int ID_CLEAR				= 56;
    private static final int ID_SAVEAS				= 57;
    private static final int ID_STOP				= 58;
    private static final int ID_PAUSE				= 59;
    private static final int ID_SHOWPROB			= 60;
    private static final int ID_SHOWANNOT			= 61;


    private String selectedRule						= null;

    private Vector ruleVector						= new Vector();

    /**
     * Static, so every instance shares one test object. Each new dialog replaces it in its
     * constructor.
     */
    static JGramTest gramtest						= null;
    static boolean m_fTesting						= false;

    private boolean disableShowAnnot				= false;

    //for F1 context help
    private static final String PLUGIN_ID			= "com.ibm.voicetools.grammar.testtool.doc";
    private static final String PREFIX				= PLUGIN_ID + ".";
    private static final String ENUMVIEW			= PREFIX + "grammar_tool_enum";

    EnumerateDialog(Shell shell, String rule)
    {
    	super(shell);
		myShell = shell;

		this.setImage(ImageDescriptor.createFromFile(TestWithTextDialog.class, "images/gtt.gif").createImage());
		this.setTitle(GrammarTestToolPlugin.getResourceString("GrammarTesttool.enumerateTitle"));

		this.selectedRule = rule;

 //have to initialize this JGramTest...
	    gramtest = new JGramTest();
		// Must be loaded before any enumerate call made from this dialog.
		gramtest.load();
    }

	protected void createButtonsForButtonBar(Composite composite)
	{
		// no buttons, make composite blank when created
	}


	// creates  'contents' of dialog area
	protected Control createDialogArea(Composite composite)
	{
		GridData data = null;

		// create the top level composite for the dialog area
		Composite dialogArea = (Composite) super.createDialogArea(composite);
		// A null background makes the dialog area use the default colour.
		dialogArea.setBackground(null);

		Object top = null;   // initial text for the next field

		//composite for top half of view - left, middle, and right
		compositeTopHalf = createComposite(dialogArea, 0, 5);

		// composite for left top half of view
		compositeLeft = createComposite(compositeTopHalf, 150, 1);

		//rule name label
		ruleNameLabel = createLabel(compositeLeft, GrammarTestToolPlugin.getResourceString("GrammarTesttool.ruleName2"));

		//rule name combo box
		top = null;
		ruleNameCombo = createComboBox(compositeLeft, ID_RULENAME, (String)top, 256, ruleListener, 0, 0);
		// The listener is detached while the combo is filled and reattached only after showAnnot
		// exists, because it calls showAnnot.setEnabled and would hit a null field if it ran
		// earlier.
		ruleNameCombo.removeModifyListener(ruleListener);
		Enumeration en = null;
		String project = null;
		int i = 0;

		en = GrammarToolView.gramList.keys();
    	while (en.hasMoreElements())
    	{
    		project = (String)en.nextElement();

    		File[] g = (File[]) GrammarToolView.gramList.get(project);

		    // Items go into the combo and into ruleVector in the same order, so a combo selection
		    // index is also the ruleVector index of that grammar file. Both must always be added
		    // together.
		    for (i = 0; i < g.length; i++)
		    {
     			int j = g[i].getName().length();
		    	// add rule name to combo making sure to not display extension
		    	ruleNameCombo.add(g[i].getName().substring(0, j - 4));

             	 // also save in Vector list to match to index
			 	ruleVector.add(g[i].getAbsoluteFile());
			}
    	}

		ruleNameCombo.pack();

		// spacer
		spacer = createLabel(compositeTopHalf, "    ");

		// composite for middle top of view
		compositeMiddle = createComposite(compositeTopHalf, 100, 1);

		// options group box
		options = createGroup(compositeMiddle, GrammarTestToolPlugin.getResourceString("GrammarTesttool.options"), 2, 1);

		// random sentences label
		numRandomSentencesLabel = createLabel(options, GrammarTestToolPlugin.getResourceString("GrammarTesttool.randomSentences"));

		// random sentences field
		top = defaultRandomSentences;
		numRandomSentences = createTextField(options, ID_RANDOMSENTENCES, (String)top, 10, null, 75, 0, SWT.BORDER);

		// maximum words per sentence label
		numMaxWordsPerSentenceLabel = createLabel(options, GrammarTestToolPlugin.getResourceString("GrammarTesttool.maxWordsPerSentence"));

		// maximum words per sentence field
		top = defaultMaxWordsPerSentence;
		numMaxWordsPerSentence = createTextField(options, ID_MAXWORDS, (String)top, 10, null, 75, 0, SWT.BORDER);

		// show probabilities and/or annotations check boxes
		showProb = createCheckBox(options, ID_SHOWPROB, GrammarTestToolPlugin.getResourceString("GrammarTesttool.probabilities"), 1);
		data = (GridData) showProb.getLayoutData();

		// don't forget to add in spaces and hSpan if using SWT CheckBoxes
		data.horizontalSpan = 2;  //ensure layout is okay
		showProb.setLayoutData(data);
		showProb.addSelectionListener(buttonListener);
		showAnnot = createCheckBox(options, ID_SHOWANNOT, GrammarTestToolPlugin.getResourceString("GrammarTesttool.annotations"), 1);
		data = (GridData) showAnnot.getLayoutData();

		// don't forget to add in spaces and hSpan if using SWT CheckBoxes
		data.horizontalSpan = 2;  //ensure layout is okay
		showAnnot.setLayoutData(data);
		showAnnot.addSelectionListener(buttonListener);

		ruleNameCombo.addModifyListener(ruleListener);

		int index = 0;

		// in case rule name from tree preselect
		index = ruleNameCombo.indexOf(selectedRule);
		// If the preselected rule is not in the combo, indexOf gives -1 and nothing is selected.
		// Enumerate then reports that no rule is selected.
		ruleNameCombo.select(index);	// must call to initialize listener

		// Sets the starting state from the value the listener computed for the preselected rule.
		showAnnot.setEnabled(disableShowAnnot);

		// spacer
		spacer = createLabel(compositeTopHalf, "    ");

		// composite for right top half of view
		compositeRight = createComposite(compositeTopHalf, 75, 1);

		// enumerate button
		enumerate = createPushButton(compositeRight, ID_ENUMERATE, GrammarTestToolPlugin.getResourceString("GrammarTesttool.enumerate"), buttonListener,
			4);
		enumerate.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.enumerate"));
		enumerate.setFocus();
		// close button
		close = createPushButton(compositeRight, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, buttonListener,
			4);
		close.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.close"));

		// create horizontal spacer
		spacer = createSpacer(dialogArea);

		//composite for bottom half of view
		compositeBottomHalf = createComposite(dialogArea, 0, 2);

		// composite for left bottom half of view
		compositeBL = createComposite(compositeBottomHalf, 425, 1);

		//test results label
		testResultsLabel = createLabel(compositeBL, GrammarTestToolPlugin.getResourceString("GrammarTesttool.testResults"));

		// test results list box
	    testResultsList = new List(compositeBL, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

	    data = new GridData();
		data.widthHint = 370;
		data.heightHint = 200;
		testResultsList.setLayoutData(data);

		// composite for right bottom half of view
		compositeBR = createComposite(compositeBottomHalf, 75, 1);
		// Stop button
		stop = createPushButton(compositeBR, ID_STOP, GrammarTestToolPlugin.getResourceString("GrammarTesttool.stop"), buttonListener,
			4);
		stop.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.stop"));
	    stop.setEnabled(false);
		// Pause button
		pause = createPushButton(compositeBR, ID_PAUSE, GrammarTestToolPlugin.getResourceString("GrammarTesttool.pause"), buttonListener,
			4);
		pause.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.pause"));
	    pause.setEnabled(false);
		// Clear button
		clear = createPushButton(compositeBR, ID_CLEAR, GrammarTestToolPlugin.getResourceString("GrammarTesttool.clear"), buttonListener,
			4);
		clear.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.clear"));
		clear.setEnabled(false);
		// Save As button
		saveAs = createPushButton(compositeBR, ID_SAVEAS, GrammarTestToolPlugin.getResourceString("GrammarTesttool.saveAs"), buttonListener,
			4);
		saveAs.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.saveAs"));
		saveAs.setEnabled(false);

		// Ties F1 on this dialog to the enumerate help topic.
		WorkbenchHelp.setHelp(composite, ENUMVIEW);  // F1 context help id


		return dialogArea;
	}

	// responds to mouse button selection by user
	protected void buttonPressed(int id)
	{
	 	// if close button pressed
		if (id == IDialogConstants.CLOSE_ID)
		{	//close dialog
			if (m_fTesting)
			{
				gramtest.setStopTest(true);
				gramtest.setPauseTest(false);
			}
			close();
		}
		else if (id == ID_ENUMERATE)  //enumerate button was pressed
		{
			// runs the enumeration outside the UI thread
			class EnumThread extends Thread
			{
				private String rule;
				private int numSentences;
				private int maxWords;

				EnumThread(String rule, int numSentences, int maxWords)
				{
					this.rule = rule;
					this.numSentences = numSentences;
					this.maxWords = maxWords;
				}

				public void run()
				{
					gramtest.enumerate(rule, numSentences, maxWords);
				}
			}

			// Registers before the thread starts so the first callbacks already reach this dialog.
			gramtest.registerListener(this);

			// The buttons switch to the running state before the input is checked. On invalid
			// input, showErrorMessage returns the buttons to the idle state.
			m_fTesting = true;
			holdTestResult = null;
	  		stop.setEnabled(true);
	 		pause.setEnabled(true);
	 		enumerate.setEnabled(false);


			// try-catch used in case values typed in are improper
			try
			{
				// check for valid entries for number of random sentences and maximum words
 	  			if ((Integer.parseInt(numRandomSentences.getText()) >= 0) && (Integer.parseInt(numMaxWordsPerSentence.getText()) >= 0) )
			  	{
					// check for a valid selection for rule name
   					if (ruleNameCombo.getSelectionIndex() != -1)
               		{
		               	// The element is the absolute File saved while filling the combo, so the
		               	// rule passed on is a full path.
		               	String theRule = ruleVector.get(ruleNameCombo.getSelectionIndex()).toString();

		               	int nEnum = Integer.parseInt(numRandomSentences.getText());
		               	int nWords = Integer.parseInt(numMaxWordsPerSentence.getText());

						// The thread runs one enumeration. Results come back only through
						// onLineTested and onTestComplete.
						new EnumThread(theRule, nEnum, nWords).start();
					}
	 		 		else
					{	showErrorMessage(GrammarTestToolPlugin.getResourceString("GrammarTesttool.noRuleSelected"));  //error dlg
					}
			  	}
			  	else
			  	{	showErrorMessage(GrammarTestToolPlugin.getResourceString("GrammarTesttool.invalidParameterValue"));  //error dlg
			 	}
			}
			catch (NumberFormatException excep)
			{
				showErrorMessage(GrammarTestToolPlugin.getResourceString("GrammarTesttool.invalidParameterValue"));  //error dlg
			}
		}
		else if (id == ID_STOP)	//stop button was pressed
		{
			// The stop flag stays set until onTestComplete clears it.
			gramtest.setStopTest(true);
			testResultsList.add(GrammarTestToolPlugin.getResourceString("GrammarTesttool.stopEnumSeparator"));
			stop.setEnabled(false);
			enumerate.setEnabled(true);
		}
		else if (id == ID_PAUSE)	//pause/resume button was pressed
		{
			clear.setEnabled(true);
			saveAs.setEnabled(true);

			if (!gramtest.isPaused())
			{ //not currently paused
			   pause.setText(GrammarTestToolPlugin.getResourceString("GrammarTesttool.resume"));
			   pause.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.resume"));
			   gramtest.setPauseTest(true);
			   testResultsList.add(GrammarTestToolPlugin.getResourceString("GrammarTesttool.pauseEnumSeparator"));
			}
			else  //currently pause, so resume
			{
				pause.setText(GrammarTestToolPlugin.getResourceString("GrammarTesttool.pause"));
				pause.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.pause"));
				gramtest.setPauseTest(false);
				testResultsList.add(GrammarTestToolPlugin.getResourceString("GrammarTesttool.resumeEnumSeparator"));
				// Shows the line cached while paused, since it was not added to the list when it
				// arrived.
				if (holdTestResult != null)
				{	testResultsList.add(holdTestResult);
					holdTestResult = null;
				}
			}
		}
		else if (id == ID_CLEAR)   //clear results button was pressed
		{
			testResultsList.removeAll();
			clear.setEnabled(false);
			saveAs.setEnabled(false);
		}
		else if (id == ID_SAVEAS)	//show file dialog to save
		{
			boolean b = true;
			String filename = null;
		    String path = null;

			while (b)
			{
				FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
				fd.open();

				filename = fd.getFileName();

				if ((filename != null) && (filename != ""))
				{	// set path and file extension
					// The file path is built by joining the dialog's filter path and the file name
					// with the platform path separator.
					path = fd.getFilterPath() + File.separator + filename;


					//check that file does not already exist
					File test = new File(path);
					if (!test.exists())
					{	//file does not exist, okay to write
						String[] strings = testResultsList.getItems();
						writeFile(path, strings);
						b = false;
					}
					else
					{	//file already exists
				   		// Declining leaves the existing file untouched and ends the save.
				   		boolean yes = MessageDialog.openQuestion(null, null, GrammarTestToolPlugin.getResourceString("GrammarTesttool.overwriteFile"));

						if (yes)
						{
							String[] strings = testResultsList.getItems();
							writeFile(path, strings);
						}
						b = false;
					}
				}
				else
				{	b = false;
				}
			}
		}
		else if(id == ID_SHOWPROB)
		{
			if(showProb.getSelection())
				gramtest.setShowProbabilities(true);
			else
				gramtest.setShowProbabilities(false);
		}
		else if(id == ID_SHOWANNOT)
		{
			if(showAnnot.getSelection())
				gramtest.setShowAnnotation(true);
			else
				gramtest.setShowAnnotation(false);
		}
		else //let superclass handle
		{
			// Ids not handled here are passed to ToolsBasicDialog.
			super.buttonPressed(id);
		}
	}

	//writes file with given name and path to test results list box
	private void writeFile(String path, String [] strings)
	{
			// Writes one list item per line, using the platform line separator. An IOException is
			// printed and reported to the user in an error dialog.
			FileWriter fw = null;
			BufferedWriter out = null;
			try
			{
				fw = new FileWriter(path);
				out = new BufferedWriter(fw);

				for (int i=0;i<strings.length;++i)
				{	out.write(strings[i], 0, strings[i].length());
					out.newLine();
				}
			}
			catch (IOException e)
			{	e.printStackTrace();
				MessageDialog.openError(myShell, GrammarTestToolPlugin.getResourceString("GrammarTesttool.enumerateTitle"), e.getMessage());
			}
			finally
			{
				try
				{
					// The buffered writer is closed first so its contents are flushed to fw.
					if (out != null)
						out.close();
				}
				catch (IOException e)
				{
				}
				try
				{
				  if (fw != null)
					  fw.close();
				}
				catch (IOException e)
				{
				}
			}
	}

	// called from JGramTest to update results
	public void onLineTested()
	{
		// Runs on the enumeration thread. syncExec makes that thread wait until the list is
		// updated on the UI thread, so lines are added in the order they are produced.
		Display display = Display.getDefault();
		display.syncExec(new Runnable()
		{
			public void run()
			{
				if (testResultsList.isDisposed())
					return;
				if (showProb.getSelection())	 //want to display probabilities in addition to sentences
				{
					// While paused or stopped, lines are not listed. Only the most recent one is
					// kept in holdTestResult, and each new line overwrites it.
					if (!gramtest.isPaused() && !gramtest.isStopped())   // but not paused or stopped
					{
						 // The probability text is joined to the sentence with no separator added
						 // here.
						 testResultsList.add(gramtest.getProbability() + gramtest.getLineResult());
					}
					else  // caching the test results while paused
				    {
						holdTestResult = gramtest.getProbability() + gramtest.getLineResult();
				    }
				}
				else   // just want to display test results - sentences
				{
					if (!gramtest.isPaused() && !gramtest.isStopped())	 // but not paused or stopped
					{
			 			testResultsList.add(gramtest.getLineResult());
			 		}
			 		else  // caching the test results while paused
		 			{
		 				holdTestResult = gramtest.getLineResult();
		 			}
				}
			}
		});

 	}

 	// called from JGramTest when testing complete
 	public void onTestComplete()
 	{
		Display display = Display.getDefault();
		display.syncExec(new Runnable()
		{
			public void run()
			{
		 		if (testResultsList.isDisposed())
		 			return;
		 		// Stop and pause are reset here so the next run does not start out stopped or
		 		// paused.
		 		m_fTesting = false;
		 		testResultsList.add(listSeparator);
		 		enumerate.setEnabled(true);
		 		stop.setEnabled(false);
		 		pause.setEnabled(false);
		 		clear.setEnabled(true);
		 		saveAs.setEnabled(true);
		 		// reset stop and pause
		 		gramtest.setStopTest(false);
		 		gramtest.setPauseTest(false);
		 		pause.setText(GrammarTestToolPlugin.getResourceString("GrammarTesttool.pause"));
			}
		});


 	}

 	// shows invalid entry dialog error
   public void showErrorMessage(String g)
	{
		// A new image is made for each message and disposed once the modal dialog has closed.
		Image image = ImageDescriptor.createFromFile(TestWithTextDialog.class, "images/gtt.gif").createImage();
		MessageDialog errorDlg = new MessageDialog(
			myShell,
			GrammarTestToolPlugin.getResourceString("GrammarTesttool.enumerateTitle"),
			image,
			g,
			MessageDialog.ERROR,
			new String[] { IDialogConstants.OK_LABEL },
			0);

		errorDlg.open();
		// ensure that enumerate button is enabled for retry
		m_fTesting = false;
		stop.setEnabled(false);
		pause.setEnabled(false);
		enumerate.setEnabled(true);
		image.dispose();
	}

	// creates a text field tagged with the given id
	protected Text createTextField(Composite composite, int id, String initialText, int textLimit, ModifyListener listener,
		int widthHint, int heightHint, int style)
	{
		Text text = new Text(composite, style);
		// Zero means no text limit. Zero size hints below leave the layout's default size.
		if (textLimit != 0)
		{
			text.setTextLimit(textLimit);
		}
		if (initialText != null)
		{
			text.setText(initialText);
		}

		GridData data = new GridData();
		if (widthHint != 0)
		{
			data.widthHint = widthHint;
		}
		if (heightHint != 0)
		{
			data.heightHint = heightHint;
		}
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		text.setLayoutData(data);
		// The id stored here is what buttonListener reads to route events to buttonPressed.
		text.setData(new Integer(id));

		if (listener != null)
		{
			text.addModifyListener(listener);
		}
		return text;
	}

	// creates a composite with a grid layout of the given spacing and columns
	protected Composite createComposite(Composite composite, int horizontalSpacing, int numColumns)
	{
		Composite newComposite = new Composite(composite, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = horizontalSpacing;
		layout.numColumns = numColumns;
		newComposite.setLayout(layout);

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		newComposite.setLayoutData(data);
		return newComposite;
	}

	// creates a read-only combo box tagged with the given id
	protected Combo createComboBox(Composite composite, int id, String initialItem, int textLimit, ModifyListener listener,
		int widthHint, int heightHint)
	{
		Combo combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		// Only positive limits and hints are applied.
		if (textLimit > 0)
		{
			combo.setTextLimit(textLimit);
		}
		// A null or empty initial item leaves the combo empty with nothing selected.
		if (initialItem != null && initialItem.length() > 0)
		{
			combo.add(initialItem);
			combo.select(0);
		}

		GridData data = new GridData();
		if (widthHint > 0)
		{
			data.widthHint = widthHint;
		}
		if (heightHint > 0)
		{
			data.heightHint = heightHint;
		}
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		combo.setLayoutData(data);
		// The id stored here is what buttonListener reads to route events to buttonPressed.
		combo.setData(new Integer(id));

		if (listener != null)
		{
			combo.addModifyListener(listener);
		}
		return combo;
	}

	/**
	 * Forwards selection events to buttonPressed using the Integer id stored on the widget.
	 * Widgets without an Integer id are ignored.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter()
	{	public void widgetSelected(SelectionEvent e)
		{
			// get the id stored on the widget
	    	Object data = e.widget.getData();

	    	if (data != null && data instanceof Integer)
	    	{
	    		buttonPressed(((Integer) data).intValue());
	    	}
	    }
	};

	/**
	 * Turns on the annotation check box only when a file named after the selected rule with a
	 * ".fsg" extension is listed under a key ending in "bnf".
	 */
	private ModifyListener ruleListener = new ModifyListener()
    {
	    public void modifyText(ModifyEvent e)
	    {
            String key = null;
	        File[] val = null;
	    	int index = 0;
	    	// Despite its name, a true value enables the annotation check box (see below).
	    	disableShowAnnot = false;
	    	for (Enumeration en = GrammarToolView.gramList.keys(); en.hasMoreElements();)
			{
				key = (String)en.nextElement();
				val = (File[])GrammarToolView.gramList.get(key);
			
				// Compares the text after the last dot, ignoring case. A key with no dot gives
				// lastIndexOf -1, so the whole key is compared.
				if (key.substring(key.lastIndexOf(".")+1, key.length()).equalsIgnoreCase("bnf"))
				{
					for (index = 0; index < val.length; index++)
					{
						File g = new File(val[index].toString());

						// Matches when the part after the last File.separator equals the combo
						// text plus ".fsg", e.g. "digits" matches ".../digits.fsg".
						if (val[index].toString().substring(val[index].toString().lastIndexOf(File.separator) + 1, val[index].toString().length()).equals(ruleNameCombo.getText() + ".fsg"))
						{
	    					//Note:  *.fsg and *.bnf files appear in the grammar tree (and gramList).
	    					//Annotations only occur in *.fsg files.  So this check verifies that a
	    					//*.fsg file exists; if it doesn't, disable the "show annotation" button.
							disableShowAnnot = true;
							// Leaves only the inner loop. Later keys are still scanned, but the
							// flag stays true once set.
							break;
						}
					}
				}
			}

			showAnnot.setEnabled(disableShowAnnot);
	    }
    };
}
