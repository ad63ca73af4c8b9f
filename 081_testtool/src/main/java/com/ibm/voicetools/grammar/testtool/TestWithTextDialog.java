/*
 * Runs a grammar rule against either one typed string or each line of a chosen text file, and
 * lists every result in a scrollable list that can be cleared or saved to a file. The rule combo
 * is filled from GrammarToolView.gramList, and a Vector is filled in the same loop, so the combo's
 * selection index picks the grammar file handed to the shared static JGramTest. String tests run
 * at once inside buttonPressed. File tests run on a TestFileThread that reports back through
 * onLineTested and onTestComplete, and both callbacks are moved onto the UI thread with syncExec.
 * Stop and pause are set as flags on the JGramTest, and the callbacks read those flags to decide
 * whether a line result is shown or held back.
 */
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
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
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
 * Dialog for the Test With Text function
 */
public class TestWithTextDialog extends ToolsBasicDialog implements JGramTestListener

{
	
	//  Shell variable for parent
	private Shell myShell = null;
	
	// Dialog Buttons
	private Button close = null; 
	private Button saveAs = null;
	private Button runTest = null;
	private Button testStringButton = null;
	private Button testFileButton = null;
	private Button browse = null;
	private Button stop = null;
	private Button pause = null;
	private Button clear = null;
	
	// Main dialog controls
	private Label ruleNameLabel = null;
	private Label testResultsLabel = null;
	private List testResultsList = null;
	private Text testString = null;
	private Text testFile = null;
	private Group options = null;
	private Combo ruleNameCombo = null;
	
	// Needed for process functions
	private String selectedRule = null;
	/**
	 * Keeps the latest line result that arrived while the test was paused or stopped. It is
	 * cleared when a pause starts and added back to the list on resume, so at most one held line
	 * is ever shown.
	 */
	private String holdTestResult = null;
	/**
	 * Runs parallel to the combo items: entry i is the absolute grammar file for combo item i,
	 * because both are added in the same loop in createDialogArea.
	 */
	private Vector ruleVector = new Vector();
	
	// Dialog control IDs
	private static final int ID_CLEAR =	60;
	private static final int ID_SAVEAS = 61;
	private static final int ID_RULENAME =	62;
	private static final int ID_TESTSTRING =	63;
	private static final int ID_TEXTTOTEST = 64;
	private static final int ID_TESTFILE =	65;
	private static final int ID_FILETOTEST = 66;
	private static final int ID_BROWSE =	67;
	private static final int ID_STOP =	68;
	private static final int ID_PAUSE =	69;
	private static final int ID_RUNTEST =	70;
	
    /**
     * Static, so every instance of this dialog shares it; each constructor replaces it with a
     * newly loaded JGramTest.
     */
    static JGramTest gramtest = null;
	 /**
	  * Set to true just before a file-test thread starts, and back to false in onTestComplete.
	  */
	 static boolean m_fTesting = false;

	
    private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.doc"; //$NON-NLS-1$
	private static final String PREFIX = PLUGIN_ID + "."; //$NON-NLS-1$
	/**
	 * Context help ID attached to the dialog area in createDialogArea.
	 */
	private static final String TEXTVIEW = PREFIX	+ "grammar_tool_text"; //$NON-NLS-1$ 
	
    /**
     * Reads the widget's data as an Integer control ID, so every widget this listener is attached
     * to must carry its ID that way, as the create helpers below set it.
     */
    private SelectionAdapter buttonListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            buttonPressed(((Integer)e.widget.getData()).intValue() );
        }
    };	

    private ModifyListener inputAdded = new ModifyListener()
    {
        public void modifyText(ModifyEvent e)
        {
            // Checks only the widget that fired. For example, typing "a" into the string field
            // enables Run Test, and deleting it back to "" disables it again.
            if ((e.widget == testString && !testString.getText().equals("")) || 
                (e.widget == testFile && !testFile.getText().equals("")))
                { runTest.setEnabled(true); }
            else { runTest.setEnabled(false); }
        }	
    };
    
    /**
     * Construct instance of dialog
     * Sets up the dialog frame and image
     * @param parent
     *	Parent shell for this dialog
     * @param ruleName
     *	Rule to preselect in the rule list
     */
    TestWithTextDialog(Shell parent, String ruleName)
    {
        super(parent);
        // Kept as the parent for the error dialogs opened by showErrorMessage.
        myShell = parent;
    
        setImage(ImageDescriptor.createFromFile(TestWithTextDialog.class,
                "images/gtt.gif").createImage());
        setTitle(GrammarTestToolPlugin.getResourceString("GrammarTesttool.textTitle" ));
    
        // Used later by createDialogArea to preselect this rule in the combo.
        selectedRule = ruleName;
        gramtest = new JGramTest();
        // Loaded once here, before any test can be run from this dialog.
        gramtest.load();
    }
    
/**
 * Needed to override for the custom button layout
 */
protected void createButtonsForButtonBar(Composite parent)
{
    // Create the clear, save as, run test, stop, pause and close buttons in the button bar
    clear = createButton(parent, ID_CLEAR, GrammarTestToolPlugin.getResourceString("GrammarTesttool.clear"), true);
	clear.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.clear"));
	// Clear, Save As, Run Test, Stop and Pause all start disabled and are enabled later, as input
	// is typed or results appear; only Close starts enabled.
	clear.setEnabled(false);
    saveAs = createButton(parent, ID_SAVEAS, GrammarTestToolPlugin.getResourceString("GrammarTesttool.saveAs"), true);
	saveAs.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.saveAs"));
	saveAs.setEnabled(false);
    runTest = createButton(parent, ID_RUNTEST, GrammarTestToolPlugin.getResourceString("GrammarTesttool.runTest"), true);
	runTest.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.runTest"));
	runTest.setEnabled(false);
    stop = createButton(parent, ID_STOP, GrammarTestToolPlugin.getResourceString("GrammarTesttool.stop"), true);
	stop.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.stop"));
	stop.setEnabled(false);
    pause = createButton(parent, ID_PAUSE, GrammarTestToolPlugin.getResourceString("GrammarTesttool.pause"), true);
	pause.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.pause"));
	pause.setEnabled(false);
    close = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	close.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.close"));
}

/**
 * Creates the entire dialog box
 */
protected Control createDialogArea(Composite parent) 
{
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setBackground(null);
    
    Composite textComp = null;
    GridData gd;
	
    ruleNameLabel = createLabel( composite, 
    	GrammarTestToolPlugin.getResourceString("GrammarTesttool.ruleName2"));
    
    ruleNameCombo = createComboBox( composite, ID_RULENAME, null, 256, null, 0, 0 );
    textComp = null;
    int idx = 0;
    
    // List every grammar file of every project, without its file extension
    Enumeration itr = GrammarToolView.gramList.keys();
    while(itr.hasMoreElements()) {
    	String k = (String) itr.nextElement();
    	File[] flist = (File[]) GrammarToolView.gramList.get(k);
    	for (int i=0; i<flist.length; ++i) {
    		// Drops the last four characters of the name. For example, "yes.xyz" has length 7, so
    		// substring(0, 3) gives "yes".
    		int nLth = flist[i].getName().length();
    		ruleNameCombo.add(flist[i].getName().substring(0, nLth-4));
    		// Added at the same index as the combo item, which keeps the lookup in ID_RUNTEST
    		// aligned.
    		ruleVector.add(flist[i].getAbsoluteFile());
    	}
    }
    
    // If the rule is not in the list, indexOf returns -1, so nothing is selected and Run Test
    // later reports that no rule is selected.
    ruleNameCombo.select(ruleNameCombo.indexOf(selectedRule));
    ruleNameCombo.pack();
    
    options = createGroup(composite, GrammarTestToolPlugin.getResourceString("GrammarTesttool.options"), 3, 4);

    testStringButton = createRadioButton(options, ID_TESTSTRING, GrammarTestToolPlugin.getResourceString("GrammarTesttool.testWithString"), buttonListener );
    // String mode is the default, which matches the file field and Browse being created disabled
    // further down.
    testStringButton.setSelection(true);
    testString = createTextField(options, ID_TEXTTOTEST, null, 256, inputAdded, 0 );
    testString.setFocus();
    // Depends on createTextField having already set a GridData, which is widened here to span the
    // two remaining columns.
    gd = (GridData) testString.getLayoutData();
    gd.horizontalSpan = 2;
    gd.horizontalAlignment = GridData.FILL;
    testString.setLayoutData(gd);
    testString.addTraverseListener
      (
        new TraverseListener ()
        {
          public void keyTraversed (TraverseEvent e)
          {
            if (e.detail == SWT.TRAVERSE_RETURN) 
              {  
                e.doit = true;
                // Pressing Return runs the test directly; setting detail to TRAVERSE_NONE keeps
                // SWT from also treating the key as default-button activation.
                e.detail = SWT.TRAVERSE_NONE;
                buttonPressed (ID_RUNTEST);
              }  
          }
        }
      );
    testString.addKeyListener(
      // This listener is set up so that the test result field gets focus
      // once the user hits the down arrow key
      new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if( e.keyCode == SWT.ARROW_DOWN ) 
            { testString.setSelection( testString.getText().length()+1 );
              testResultsList.setFocus(); }  
        }
      }
    );

    testFileButton = createRadioButton(options, ID_TESTFILE, GrammarTestToolPlugin.getResourceString("GrammarTesttool.testWithFile"), buttonListener );
    // Given a 250-pixel width hint and a horizontal scroll bar so that long paths stay editable.
    testFile = createTextField(options, ID_FILETOTEST, null, 256, inputAdded, 250, SWT.BORDER | SWT.H_SCROLL );
    testFile.setEnabled(false);
    testFile.addTraverseListener
      (
        new TraverseListener ()
        {
          public void keyTraversed (TraverseEvent e)
          {
            if (e.detail == SWT.TRAVERSE_RETURN) 
              {  
                e.doit = true;
                // Same Return handling as the string field, so Return starts a file test.
                e.detail = SWT.TRAVERSE_NONE;
                buttonPressed (ID_RUNTEST);
              }  
          }
        }
      );
    testFile.addKeyListener(
      // This listener is set up so that the test result field gets focus
      // once the user hits the down arrow key
      new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          if (e.keyCode == SWT.ARROW_DOWN)
            {
              testFile.setSelection( testFile.getText().length()+1 );
              testResultsList.setFocus();
            }
        }
      }
    );
    browse = createPushButton(options, ID_BROWSE, GrammarTestToolPlugin.getResourceString("GrammarTesttool.browse"), 
    		buttonListener, GridData.FILL);
	browse.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.browse"));
	browse.setEnabled(false);

    testResultsLabel = createLabel(composite, GrammarTestToolPlugin.getResourceString("GrammarTesttool.testResults"));
    gd = new GridData();
    gd.horizontalSpan = SWT.FILL;
    testResultsLabel.setLayoutData(gd);

    // Each test result, separator line and resumed line becomes one item here, and Save As writes
    // these items out as lines.
    testResultsList = new List(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    gd = new GridData();
    gd.widthHint = 400;
    gd.heightHint = 200;
    testResultsList.setLayoutData(gd);
	
	// Set context help for this part of the dialog
	WorkbenchHelp.setHelp(parent, TEXTVIEW);

    return composite;
}

/**
 * Method that handles events from the various buttons on the dialog
 */
protected void buttonPressed(int buttonId) 
{
    String fileName;
    switch (buttonId) 
    {
        case ID_CLEAR:
            // With the list emptied, Clear and Save As are disabled until new results arrive.
            testResultsList.removeAll();
		    clear.setEnabled(false);
		    saveAs.setEnabled(false);
            break;	
        case ID_SAVEAS:
            FileDialog dialog;
            String outputFile = null;
            boolean done = false;
            // The flag is set at the start of the body, so the loop runs exactly once.
            while (!done)
            {
                // The save dialog is shown only once
                done = true;
                dialog = new FileDialog(this.getShell(), SWT.SAVE);
                dialog.open();
                fileName = dialog.getFileName();
                // getFileName returns null when the user cancels the save dialog.
                if ( fileName != null && fileName != "" ) 
                {
                    // Joins the chosen directory and file name with a backslash separator.
                    String copyFileName = dialog.getFilterPath() + "\\" + fileName; 
    
                    File copyFile = new File( copyFileName );
                    if ( copyFile.exists() )
                    { 
                        // If the user declines the overwrite question, nothing is written.
                        if (MessageDialog.openQuestion(null, null, 
                            GrammarTestToolPlugin.getResourceString("GrammarTesttool.overwriteFile")))
                          {
                                writeFile( copyFileName, testResultsList.getItems() );
                          } 
                    } else 
                    { 
                        writeFile( copyFileName, testResultsList.getItems() );
                    }	
                }
            }
            break;
        case ID_TESTFILE:
            // Switching to file mode makes Run Test's state depend on the file field rather than
            // the string field.
            if (testFile.getText().equals("")) 
              { runTest.setEnabled(false); }
            else
              { runTest.setEnabled(true); }
            testString.setEnabled(false);
            testFile.setEnabled(true);
            browse.setEnabled(true);
            testFile.setFocus();
            break;
        case ID_BROWSE:
            FileDialog browseDialog = new FileDialog( this.getShell(), SWT.OPEN );
            // open returns null on cancel; the field is then cleared, which fires inputAdded and
            // disables Run Test.
            String file = browseDialog.open();
            if( file!=null )
              { testFile.setText(file);
                runTest.setFocus(); }
            else { testFile.setText("");
                   testFile.setFocus(); }
            break;
        case ID_TESTSTRING:
            if (testString.getText().equals(""))
              { runTest.setEnabled(false); }
            else
              { runTest.setEnabled(true); }

            testString.setEnabled(true);
            testFile.setEnabled(false);
            browse.setEnabled(false);
            // Returning to string mode also disables Stop and Pause, which apply only to file
            // tests.
            stop.setEnabled(false);
            pause.setEnabled(false);
            testString.setFocus();
            break;
        case ID_STOP:
            // Once the stop flag is set, onLineTested holds results instead of listing them; Run
            // Test is enabled again so a new run can start.
            gramtest.setStopTest(true);
            testResultsList.add(GrammarTestToolPlugin.getResourceString("GrammarTesttool.stopTestSeparator"));
            stop.setEnabled(false);
            runTest.setEnabled(true);
            break;
        case ID_PAUSE:
            clear.setEnabled(true);
            saveAs.setEnabled(true);
            // Toggles between paused and running, and swaps the button label and tooltip to match.
            if (!gramtest.isPaused())
            {
			pause.setText(GrammarTestToolPlugin.getResourceString("GrammarTesttool.resume"));
			pause.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.resume"));
                gramtest.setPauseTest(true);
                // Drops any earlier held line, so on resume only a result that arrived during this
                // pause is shown.
                holdTestResult = null;
                testResultsList.add(GrammarTestToolPlugin.getResourceString("GrammarTesttool.pauseTestSeparator"));
            }
            else
            {
			pause.setText(GrammarTestToolPlugin.getResourceString("GrammarTesttool.pause"));
			pause.setToolTipText(GrammarTestToolPlugin.getResourceString("Tooltip.pause"));
                gramtest.setPauseTest(false);
                testResultsList.add(GrammarTestToolPlugin.getResourceString("GrammarTesttool.resumeTestSeparator"));
                // The line held while paused is shown after the resume separator.
                if (holdTestResult != null) 
                    { testResultsList.add(holdTestResult); }
            }
            break;
        case ID_RUNTEST:
            int idx = ruleNameCombo.getSelectionIndex();
            if (idx < 0) { showErrorMessage("GrammarTesttool.noRuleSelected"); break; }
            // Using the combo index on the parallel vector gives the File, whose toString is its
            // absolute path.
            String ruleName = ruleVector.get(idx).toString();
            if (testString.isEnabled())
            {
                String toTest = testString.getText();
                // Input made only of whitespace is rejected with an error instead of being tested.
                if (toTest.trim().length() != 0)
                {
                    String result = gramtest.TestString( ruleName, toTest);
                    testResultsList.add(result);
                    clear.setEnabled(true);
                    saveAs.setEnabled(true);
                }
                else
                  { showErrorMessage("GrammarTesttool.noTestString"); }
                // Selecting all of the text lets the next test string be typed straight over the
                // previous one.
                testString.selectAll();
                testString.setFocus();

            }
            else
            {
                String theTestFile = testFile.getText();
                File f = new File(theTestFile);
                // The path must name an existing regular file with at least one byte; otherwise an
                // error is shown.
                if ((f.isFile()) && (f.length() != 0))
                  { 

                		// Registered before the thread starts, so that the first line result
                		// already reaches this dialog.
                		gramtest.registerListener( this );
                    	m_fTesting = true; 
                   	stop.setEnabled(true); 
                	pause.setEnabled(true); 
                	runTest.setEnabled(false); 

                        // The file is tested on its own thread so the dialog stays responsive;
                        // results come back through the listener callbacks.
                        Thread t = new TestFileThread(ruleName, theTestFile);
                        t.start();

                  }
		else
                {
                  showErrorMessage("GrammarTesttool.noTestFile");
                  testFile.setFocus();
                } 
            }
            break;  
        case IDialogConstants.CLOSE_ID:
            this.close();
            break;
        default:
            // Any other ID, such as the radio buttons' own handling, falls through to the base
            // dialog.
            super.buttonPressed(buttonId);
            break;
    }
}

    /**
      * Method to write the test results to a file
      */
     private void writeFile (String fileName, String[] testResults)
     {
         // Writes one result per line, ending each with the platform line separator. An
         // IOException is printed and shown in an error dialog, and both writers are closed in
         // finally whether or not the writing succeeded.
         FileWriter fw = null;
         BufferedWriter bw = null;
         try
         {
               fw = new FileWriter(fileName);
               bw = new BufferedWriter(fw);
               for (int x=0; x<testResults.length; x++)
               {
                 bw.write(testResults[x], 0, testResults[x].length());
                 bw.newLine();
               }
         }
         catch (IOException e)
           {e.printStackTrace();
            MessageDialog.openError(getShell(), GrammarTestToolPlugin.getResourceString("GrammarTesttool.textTitle"), e.getMessage());}
         finally
           { try { if (bw != null) bw.close(); } catch (IOException e) {}
             try { if (fw != null) fw.close(); } catch (IOException e) {} 
           }
     }

    class TestFileThread extends Thread 
    {
        /**
         * Rule file path and test file path, fixed when the thread is constructed.
         */
        String theRuleName = null;
		 String theFileName = null;

        TestFileThread(String ruleName, String fileName) { super(); theRuleName = ruleName; theFileName = fileName; }

        public void run() {
			 // Blocks this worker thread for the whole file test while JGramTest calls the
			 // listener methods.
			 gramtest.TestFile( theRuleName, theFileName);
        }
    }


  /**
   * We override the interface for JGramTestListener which notifies of a
   * processed line.
   */
   public void onLineTested()
   {
        // Called from the worker thread, so the widget work is run on the UI thread; syncExec
        // makes the worker wait until the list is updated.
        Display.getDefault().syncExec( new Runnable()
        {
              public void run()
              {
                  // The dialog may be closed while the file test is still running; returning here
                  // avoids touching a disposed list.
                  if (testResultsList.isDisposed()) return;
                  // While paused or stopped, each new result overwrites the held one instead of
                  // being listed, so only the most recent line is kept.
                  if (gramtest.isPaused() || gramtest.isStopped())
 					       holdTestResult = gramtest.getLineResult();
	  else 
						testResultsList.add( gramtest.getLineResult() );
              }
        }
        );
   }

   public void onTestComplete()
   {
        Display.getDefault().syncExec( new Runnable()
        {
              public void run()
              {
				// Cleared before the disposal check, so the flag resets even when the dialog has
				// already been closed.
				m_fTesting = false;
				if (runTest.isDisposed()) return;
                		runTest.setEnabled( true ); 
				stop.setEnabled( false ); 
				pause.setEnabled( false ); 
				clear.setEnabled(true);
 				saveAs.setEnabled(true);

		    		System.out.println( "Text File Test Complete" );
				// Resetting both flags and the Pause label means the next file test starts neither
				// stopped nor paused.
				gramtest.setStopTest( false );
				gramtest.setPauseTest( false );
				pause.setText(GrammarTestToolPlugin.getResourceString("GrammarTesttool.pause"));
              }
        }
        );
   }

   public void showErrorMessage(String msgKey)
   {
		Shell temp = null;
        // A new title image is created on each call and disposed once the modal dialog has
        // returned.
        org.eclipse.swt.graphics.Image titleImage = ImageDescriptor.createFromFile(
			TestWithTextDialog.class,
			"images/gtt.gif").createImage();

		MessageDialog mDialog = new MessageDialog(
			this.myShell,
			GrammarTestToolPlugin.getResourceString("GrammarTesttool.textTitle"),
			titleImage, 
			GrammarTestToolPlugin.getResourceString(msgKey), 
			MessageDialog.ERROR,
			new String[] { IDialogConstants.OK_LABEL }, 0);
        // Blocks until the user presses OK, which is the only button.
        mDialog.open();
        titleImage.dispose();
   }
    
/**
 * Builds a Text with the given style bits. A limit or width of 0 means no limit or width hint is
 * set, the control ID is stored as data, and the modify listener is attached only when one is
 * given.
 */
protected Text createTextField(Composite parent, int textId, String init, int textLimit, ModifyListener modifyListener, int width, int extraOps ) 
{
    Text text = new Text(parent, extraOps );
    if( textLimit != 0 ) text.setTextLimit( textLimit );
    if( init != null ) text.setText( init );
    GridData gd = new GridData();
    if ( width != 0 ) gd.widthHint = width;
    gd.horizontalAlignment = GridData.BEGINNING;
    gd.grabExcessHorizontalSpace = true;
    text.setLayoutData(gd);
    text.setData( new Integer(textId) );
    if( modifyListener != null ) text.addModifyListener(modifyListener);
    return text;
}

/**
* Helper method to create a combo box
*/
protected Combo createComboBox(Composite parent, int textId, String init, int textLimit, ModifyListener modifyListener, int width, int height ) 
{
    // Read-only, so the user can pick only rules that are already in the list and cannot type a
    // new one.
    Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY );
    if( textLimit > 0 ) combo.setTextLimit( textLimit );
    // An initial value is added and selected only when it is non-empty; otherwise the combo starts
    // empty with no selection.
    if( init != null && init.length() > 0 ) { combo.add( init ); combo.select( 0 ); }

    GridData gd = new GridData();
    if ( width > 0 ) gd.widthHint = width;
    if ( height > 0 ) gd.heightHint = height;
    gd.horizontalAlignment = GridData.BEGINNING;
    gd.grabExcessHorizontalSpace = true;
    combo.setLayoutData(gd);
    combo.setData( new Integer(textId) );
    if( modifyListener != null ) combo.addModifyListener(modifyListener);
    return combo;
}

}
