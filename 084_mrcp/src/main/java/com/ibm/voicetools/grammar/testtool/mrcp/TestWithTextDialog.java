/*
 * Dialog that runs a grammar, picked from the grammars it was opened with, against one typed
 * phrase or against each line of a chosen text file, lists each result and optionally its semantic
 * interpretation, and can save that list to a file. A typed phrase is tested synchronously on the
 * UI thread through the engine held in gramtest. A file test runs on a background thread, and the
 * engine calls back onLineTested per line and onTestComplete at the end; both move their work to
 * the UI thread with syncExec. buttonPressed dispatches on the integer ID each control carries and
 * disables the input controls while a file test runs. The engine must be created and loaded in the
 * constructor before any test, and the most recent phrases and files are kept in the plugin's
 * dialog settings and reloaded into the editable combos after each run.
 */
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
import org.eclipse.jface.dialogs.IDialogSettings;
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
 * The <code>TestWithTextDialog</code> shows a dialog for testing a grammar with a
 * text string or with a file of test strings.  This dialog is
 * invoked from an event in the Grammars View.
 */
// ////////////////////////////////////////////////////////////
// CLASS: TestWithTextDialog
// ////////////////////////////////////////////////////////////
public class TestWithTextDialog extends ToolsBasicDialog implements JGramTestListener
{         
	// code page of the current locale
    private int codepage = 0;

    /**
     * Parent shell passed in at construction; used as the owner of the error dialogs opened by
     * showErrorMessage.
     */
    private Shell myShell = null;

	// Controls
	private Button close = null;
	private Button saveAs = null;
	private Button runTest = null;
	private Button testStringButton = null;
	private Button testFileButton = null;
	private Button browse = null;
	private Button stop = null;
	private Button pause = null;
	private Button clear = null;
	private Button showSeman = null;
	private Label grammarNameLabel = null;
	private Label testResultsLabel = null;
	private List testResultsList = null;
	private Combo testString = null;
	private Combo testFile = null;
	private Group options = null;
	private Combo grammarNameCombo = null;
       
    /**
     * Table rows the dialog was opened for; only their text is read, to fill the grammar combo.
     */
    private TableItem selectedGrammars[] = null;
    /**
     * Last line result that onLineTested received while the engine was paused or stopped; the
     * resume branch of ID_PAUSE prints it and the pause branch resets it to null.
     */
    private String holdTestResult = null;
    /**
     * Semantic interpretation held alongside holdTestResult under the same conditions, filled only
     * when the semantic check box is selected.
     */
    private String holdTestResultSem = null;
	
	// Constants
	private static final int ID_CLEAR = 60;
	/**
	 * Control IDs used by buttonPressed; each is stored as the control's Integer data so
	 * buttonListener can recover it, and the values must stay distinct from one another and from
	 * the dialog's standard button IDs.
	 */
	private static final int ID_SAVEAS = 61;
	private static final int ID_RULENAME = 62;
	private static final int ID_TESTSTRING = 63;
	private static final int ID_TEXTTOTEST = 64;
	private static final int ID_TESTFILE = 65;
	private static final int ID_FILETOTEST = 66;
	private static final int ID_BROWSE = 67;

	/**
	 * Stop, Pause and Run Test IDs; Run Test is also sent directly by traverseListener when Return
	 * is pressed.
	 */
	private static final int ID_STOP = 68;
	private static final int ID_PAUSE = 69;
	private static final int ID_RUNTEST = 70;
	private static final int ID_SHOWSEMAN = 71;
    
    // Other class data
    static JGramTestMRCP gramtest = null;
    /**
     * Set to true when a file test starts and back to false by onTestComplete.
     */
    static boolean m_fTesting = false;
    
    /**
     * Number of recent phrases and files kept in the dialog settings; the stored arrays always
     * have this many slots, with empty strings for unused ones.
     */
    public static int NUM_TO_SAVE = 5;

	// Dialog Settings section
	private IDialogSettings settings;
	
	// other instance data
	private boolean viewDisposed = false;
	/**
	 * Set once the Close button is pressed; the listeners and engine callbacks check it so they do
	 * not touch widgets of a closing dialog.
	 */
	private boolean disableshowSeman = false;
   	
	// Other Help Strings
	 private static final String PLUGIN_ID = "com.ibm.voicetools.grammar.testtool.mrcp.doc";
	 private static final String PREFIX = PLUGIN_ID + ".";  //$NON-NLS-1$
	 /**
	  * Help context ID attached to the dialog area in createDialogArea.
	  */
	 private static final String TEXTVIEW = PREFIX + "mrcp_tool_text";


	private SelectionAdapter buttonListener = new SelectionAdapter()
	{
		// Each control this listener is attached to carries its ID as an Integer in its data; the
		// cast unboxes it to the int that buttonPressed switches on, so a control without such
		// data would fail here.
		public void widgetSelected(SelectionEvent e)
		{
			if(!viewDisposed)
			{
				buttonPressed((Integer) e.widget.getData());
			}
		}
	};
     
    private TraverseListener traverseListener = new TraverseListener()
	{       
		public void keyTraversed( TraverseEvent e )
		{        
			// If Enter was pressed, then run test
			if( e.detail == SWT.TRAVERSE_RETURN )
			{
				// Return is turned into TRAVERSE_NONE so no traversal action follows the key, and
				// the test is started only when Run Test is currently enabled, which keeps Return
				// from running a test that has no input.
				e.doit = true;
				e.detail = SWT.TRAVERSE_NONE;
				if( runTest.isEnabled())
					buttonPressed( ID_RUNTEST );
			}
			
		}  
	};
    
	private ModifyListener inputAdded = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			// Run Test is enabled only by non-empty input in whichever combo fired the event; any
			// other case, including a combo emptied by the user, disables it.
			if (e.widget == testString && !"".equals(testString.getText().trim()))
			{
				runTest.setEnabled(true);
				String str = testString.getText().trim();
				// A phrase that ends with a backslash keeps Run Test disabled, for example "abc\"
				// disables it, while "a\b" has its last backslash at index 1 of 3 and leaves it
				// enabled.
				int index = str.lastIndexOf("\\"); //$NON-NLS-1$
				if (index != -1)
				{
					if (index < str.length()-1 )
						runTest.setEnabled(true);
					else
						runTest.setEnabled(false);
				}
			}
			else if (e.widget == testFile && !"".equals(testFile.getText().trim()))
			{
				runTest.setEnabled(true);
			}
			else
			{
				runTest.setEnabled(false);
			}
		}
	};

	/**
	 * Constructs a TestWithTextDialog for the selected grammars.
	 */
	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: Constructor
	// //////////////////////////////////////////////////////////////////////////
	TestWithTextDialog( Shell shell, TableItem[] grammars )	
	{
		// The icon and title are set here, and the engine is created before any widget exists, so
		// it is ready by the time a button can be pressed.
		super(shell);
         
		myShell = shell;
		ImageDescriptor ide = ImageDescriptor.createFromFile( TestWithTextDialog.class, "images/gttMRCP.gif" );
        setImage( ide.createImage() );
        setTitle( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.textTitle" ));
    
        selectedGrammars = grammars;    
		
		// Create the engine; this must be done before any test methods are invoked
		gramtest = new JGramTestMRCP();
		gramtest.load();

		String propertypeName = "testString";
		// Dialog settings of the plugin; they persist the recent phrase and file arrays read by
		// updateTestStrings and updateTestFile.
		settings = MRCPTestToolPlugin.getDefault().getDialogSettings();

		settings.put(propertypeName, true);


        // The current locale's code page is parsed as an integer and passed to every engine test
        // call; a non-numeric code page string makes parseInt throw NumberFormatException and the
        // dialog is not constructed.
        String codeset = VoiceToolkitPlugin.getDefault().getCurrentLocale();
        VoiceToolkitLocale vlocale = new VoiceToolkitLocale();
        if (vlocale != null)
            codepage = Integer.parseInt(vlocale.getCodePageFromLocale(codeset));

	}

	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: createButtonsForButtonBar
	// //////////////////////////////////////////////////////////////////////////
	protected void createButtonsForButtonBar(Composite parent)
	{        
	                
		// Run Test is the default button and starts disabled; inputAdded and the radio handlers
		// enable it once there is something to test.
		runTest = createButton(parent, ID_RUNTEST,
				MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.runTest" ), true);
		runTest.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.runTest" ));
		runTest.setEnabled(false);						
		
		runTest.addTraverseListener(traverseListener);
		
		// Close uses the standard CLOSE_ID, which buttonPressed handles in its default branch by
		// stopping the engine before closing.
		close = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
			close.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.close" ));
        
	}

	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: createDialogArea
	// //////////////////////////////////////////////////////////////////////////
	protected Control createDialogArea(Composite parent)
	{        
		GridLayout layout = null;
		GridData data = null;

		// The area is a two-column grid: the grammar label and combo form the first row, and the
		// options group and results composite below each span both columns.
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setBackground(null);
	
		layout = new GridLayout();
		layout.horizontalSpacing = 5;          
		layout.numColumns = 2;
		composite.setLayout(layout);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;             
		composite.setLayoutData(data);           
     
		// When Enter key is pressed we want then run test
		composite.addTraverseListener(traverseListener);

		// Labels
		grammarNameLabel = createLabel(composite, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.grammarName2"));
		data = new GridData();
		data.horizontalSpan = 1;
		grammarNameLabel.setLayoutData(data);

		// Combo Boxes
		// grammars combo
		grammarNameCombo = createComboBox(composite, ID_RULENAME, null, 256, null, 0, 0);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 1;
		grammarNameCombo.setLayoutData(data);
		// Populate
      	int selectedGrammarIndex = 0;
        for (int i = 0; i < selectedGrammars.length; i++)   
           grammarNameCombo.add(selectedGrammars[i].getText().trim());
        grammarNameCombo.select(selectedGrammarIndex);
		grammarNameCombo.pack();

		// Group options
		options = createGroup(composite, MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.options" ), 3, GridData.FILL);
		layout = new GridLayout();
		layout.horizontalSpacing = 5;          
		layout.numColumns = 3;
		options.setLayout(layout);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;            
		options.setLayoutData(data);

		// Radio Buttons
		testStringButton = createRadioButton(options, ID_TESTSTRING,
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.testWithString"), buttonListener);
		data = (GridData) testStringButton.getLayoutData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		testStringButton.setLayoutData(data);
		// Phrase mode is the starting mode; buttonPressed tells the modes apart by whether
		// testString is enabled, not by which radio is selected.
		testStringButton.setSelection(true);
	        
		// Editable combo, so the user can type a new phrase or pick a recent one; inputAdded keeps
		// Run Test's enabled state in step with its text.
		testString = createComboBox2(options, ID_TEXTTOTEST, null, 256, inputAdded, 0, 0);
		testString.setFocus();
		data = (GridData) testString.getLayoutData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		testString.setLayoutData(data);
		testString.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.testWithString" ));
		// Populate with saved strings
		testString.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {							
				char keyCode = evt.character;
			}   
		});
		// Fills the phrase combo with the saved recent phrases.
		updateTestStrings();
		
		// Empty label that fills the third cell of the first row, so the file radio starts the
		// second row.
		Label label2 = new Label(options, SWT.NONE);
		testFileButton = createRadioButton(options, ID_TESTFILE,
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.testWithFile"), buttonListener);
		data = (GridData) testFileButton.getLayoutData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		testFileButton.setLayoutData(data);
		
		// File combo with a width hint of 250; it stays disabled until the file radio is chosen.
		testFile = createComboBox2(options, ID_FILETOTEST, null, 256, inputAdded, 250, 0);
		testFile.setEnabled(false);
		testFile.setToolTipText(  MRCPTestToolPlugin.getResourceString( "Tooltip.testWithFile" ));
		// Populate with saved files
		testFile.addKeyListener( new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {							
				char keyCode = evt.character;
				if (keyCode == SWT.CR)
				{
					System.out.println("cr pressed in t1"); //$NON-NLS-1$
				}
			}   
		});
		// Fills the file combo with the saved recent file paths.
		updateTestFile();

		// Browse button for test file
		browse = createPushButton(options, ID_BROWSE,
				MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.browse"), buttonListener,
				GridData.FILL);
		data = (GridData) testFileButton.getLayoutData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		testFileButton.setLayoutData(data);
		browse .setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.browsetextfile" ));
		browse.setEnabled(false);
		
		// The check box is routed through buttonListener, so toggling it reaches the ID_SHOWSEMAN
		// case, which passes the state to the engine.
		showSeman =
				createCheckBox(
						options,
						ID_SHOWSEMAN,
						MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.sematicInter"),
				        1
				);
		data = (GridData) showSeman.getLayoutData();
		data.horizontalSpan = 2;
		showSeman.setLayoutData(data);
		showSeman.addSelectionListener(buttonListener);
		showSeman.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.showseman" ));

		// Composite
		Composite composite1 = createComposite(composite, 0, 1);            
		layout = new GridLayout();
		layout.horizontalSpacing = 5;          
		layout.numColumns = 2;
		composite1.setLayout(layout);
		data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		composite1.setLayoutData(data);
   
		// Labels
		testResultsLabel = createLabel( composite1, MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.testResults" ));
		data = new GridData();
		data.horizontalSpan = 2;
		testResultsLabel.setLayoutData( data );
		
		// List
		testResultsList = new List( composite1, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
		GridLayout layout1 = new GridLayout();
		data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
		testResultsList.setLayoutData(data);
		
		// Composite
		Composite composite2 = createComposite(composite1, 0, 1);            
		layout = new GridLayout();
       	layout.horizontalSpacing = 5;          
        layout.numColumns = 1;
        composite2.setLayout(layout);
		data = new GridData();
		data.horizontalSpan = 1;               	
		data.horizontalAlignment = GridData.FILL;
		composite2.setLayoutData(data);        
		// Buttons
		stop = createPushButton( composite2, ID_STOP, MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.stop" ), buttonListener, GridData.FILL );
		stop.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.stop" ));
		// Stop and Pause are enabled only while a file test is running.
		stop.setEnabled(false);
		data = (GridData) stop.getLayoutData();
        data.verticalAlignment = GridData.FILL;
        stop.setLayoutData( data );

		pause = createPushButton( composite2, ID_PAUSE, MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.pause" ), buttonListener, GridData.FILL);
		pause.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.pause" ));
		pause.setEnabled(false);
		data = (GridData) pause.getLayoutData();
        data.verticalAlignment = GridData.FILL;
        pause.setLayoutData( data );

		clear = createPushButton( composite2, ID_CLEAR, MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.clear" ), buttonListener, GridData.FILL );
		clear.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.clear" ));
		// Clear and Save As become usable once there is at least one result in the list.
		clear.setEnabled(false);
		data = (GridData) clear.getLayoutData();
        data.verticalAlignment = GridData.FILL;
        clear.setLayoutData( data );

		saveAs = createPushButton( composite2, ID_SAVEAS, MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.saveAs" ), buttonListener, GridData.FILL );
		saveAs.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.saveAs" ));
		saveAs.setEnabled(false);
		data = (GridData) saveAs.getLayoutData();
        data.verticalAlignment = GridData.FILL;
        saveAs.setLayoutData( data );
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, TEXTVIEW);
        
		return composite;
	}

	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: updateTestStrings
	// Adds the saved test strings from the dialog settings
	// //////////////////////////////////////////////////////////////////////////
	protected void updateTestStrings()
	{
		String str = null;
		// The new array is discarded at once; settings.getArray returns null when nothing has been
		// stored yet, and then the combo stays empty.
		String[] list = new String[NUM_TO_SAVE];
		list = settings.getArray("testWithTextStrings"); //$NON-NLS-1$
		if (list != null)
		{        
			// The fixed bound relies on the stored array having NUM_TO_SAVE slots, as
			// storePhraseList always writes it; empty slots are skipped so they add no blank
			// entries.
			for (int i = 0; i < NUM_TO_SAVE; i ++)
			if (!"".equals(list[i]))   //$NON-NLS-1$
			{
				str = list[i];
				testString.add(str);                    
			}
		}
	}
	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: updateTestFile
	// Adds the saved test files from the dialog settings
	// //////////////////////////////////////////////////////////////////////////
	protected void updateTestFile()
	{
		String str = null;
		String[] list = new String[NUM_TO_SAVE];
		// Same as updateTestStrings, but for the recent file paths kept under their own settings
		// key.
		list = settings.getArray("testWithTextFiles"); //$NON-NLS-1$      
		if (list != null)
		{
			for (int i = 0; i < NUM_TO_SAVE; i ++)
			if (!"".equals(list[i]))   //$NON-NLS-1$
			{
				str = list[i];
				testFile.add(str);
			}
		}
	}
	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: ButtonPressed
	// //////////////////////////////////////////////////////////////////////////
	protected void buttonPressed(int status)
	{
		String filePath;
		String string;
		int nSelect = -1;
		boolean bDone;

		// A break inside a case ends the whole switch, which is how the validation errors below
		// abandon a run.
		switch (status) {

		// RunTest 
		case ID_RUNTEST:
            
            // Create and use a filter object to divide the alternative
            // result and the semantic result from each other.

            final SISyntaxChecker siSyntaxChecker = new SISyntaxChecker();

				if (!viewDisposed ) 
				{
					String filePathGram = null;
					// The grammar file is found by matching the combo text exactly and
					// case-sensitively against the grammar view's table rows and reading the row's
					// "pkgName" data; the combo holds trimmed text, so a row whose text has
					// leading or trailing spaces does not match.
					TableItem[] grammars = MRCPGrammarToolView.grammarTable.getItems(); 
					for (int i = 0; i < grammars.length; i++) 
					{
						if ( grammarNameCombo.getText().compareTo( grammars[i].getText() )==0 )
						{
						  filePathGram = (String)grammars[i].getData( "pkgName" );
						  break;
						}						
					}
					// A grammar with no matching row, or whose file no longer exists, stops the
					// run with an error before the engine is called.
					if( filePathGram == null || !(new File(filePathGram)).exists())
					{    
						showErrorMessage( "MRCPGrammarTesttool.invalidGrammar" );
						break;
					}
			  	  	
					// Test with text not file
					if ( testString.isEnabled() ) {
						String str = testString.getText().trim();
						if (str.trim().length() == 0) {
							showErrorMessage("MRCPGrammarTesttool.noTestString");
							break;
						}
						
						// get a single result from JGtest
						String resultinfo =null;
						// A failing engine call is logged and treated as an empty result, so one
						// empty line is still added to the list.
						try 
						{
						    resultinfo = gramtest.TestString(filePathGram, str, codepage);
						} catch (Exception e)
						{
						    Log.log(this,e.getMessage());
							resultinfo = "";
						}
						Log.log( this, "From java "+resultinfo); 

						// replace the valid or invalid prefix with the localized text
						int index= -1;
						if (resultinfo != null)
						index = resultinfo.indexOf(":");
						if (index> -1)
						{        
						// The text before the first colon is compared case-insensitively and
						// replaced by the localized word, while the colon and the rest are kept;
						// for example "invalid: foo" becomes the localized invalid text followed
						// by ": foo", and any other prefix is left unchanged.
						if (resultinfo.substring(0,index).equalsIgnoreCase("invalid"))
							resultinfo = MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.invalid" )+resultinfo.substring(index);
						else if (resultinfo.substring(0,index).equalsIgnoreCase("valid"))
							resultinfo = MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.valid" )+resultinfo.substring(index);
						}     	  		      							

                      // use a filter object to divide the alternative
                      // result and the semantic result from each other.  
                        String alternativeInterpretation = resultinfo;
                        String semanticInterpretation = null;
                        index = -1;
                        if( alternativeInterpretation != null )
                           index = alternativeInterpretation.indexOf(";");
                        // The result is split at the first semicolon after localization: the part
                        // before it is the alternative shown on its own line, and the part after
                        // it is passed through the syntax checker and shown on the next line; with
                        // no semicolon the whole result is the alternative.
                        if( index > -1 )
                        {
							alternativeInterpretation = resultinfo.substring(0,index);
                            semanticInterpretation = resultinfo.substring(index+1);
                        }
                    
                        // Add alternative interpretation data to the list
						if (alternativeInterpretation == null)
							alternativeInterpretation = "";
						testResultsList.add( alternativeInterpretation);
                        
                        // use a filter object to divide the alternative
                        // result and the semantic result from each other.  
						if( semanticInterpretation != null )
							testResultsList.add( siSyntaxChecker.check(semanticInterpretation, true) );  
                        
                        // Leave a space between this and the next run test   
                        if( showSeman.getSelection())					                                
							testResultsList.add("");
                                               				     
						// Setting the top index to the item count scrolls the list to its newest
						// entry.
						testResultsList.setTopIndex( testResultsList.getItemCount() );

						// After test adjust the button status                      
						clear.setEnabled(true);
						saveAs.setEnabled(true);
						
						// Add test phrase to the list
						storePhraseList(str);				
						// Update combo and field
						testString.removeAll();
						// The combo is rebuilt from the settings so the phrase just stored appears
						// in its list, and then the phrase is put back in the entry and selected.
						updateTestStrings();
						testString.setText(str);
						int firstIndex = testString.indexOf(str);
						testString.select(firstIndex);
						testString.setFocus();

					} 
					else
					{ // Test from Test File
						filePath = testFile.getText();

						// The path must name an existing regular file with a non-zero length; an
						// empty or missing file gives an error and nothing is started.
						if( (new File( filePath )).isFile() && (new File( filePath )).length() != 0 )
						{       
					        // Registered before the thread starts, so the engine's first
					        // onLineTested callback already reaches this dialog.
					        gramtest.registerListener(this);
						
							m_fTesting = true;	
					// After test adjust the button status
							stop.setEnabled(true);
							pause.setEnabled(true);
							// Every input control is disabled for the whole file run; Stop, the
							// Pause resume branch and onTestComplete enable them again.
							runTest.setEnabled(false);
							grammarNameCombo.setEnabled(false); 
							runTest.setEnabled(false);
							browse.setEnabled(false);
							testFile.setEnabled(false);
							testFileButton.setEnabled(false);
							testString.setEnabled(false);
							testStringButton.setEnabled(false);
							
							// Execute File test
							class TestFileThread extends Thread
							{
								String grammar;
								String tstfile;

								TestFileThread(String a_grammar, String a_tstfile)
									{ grammar=a_grammar; tstfile=a_tstfile; }
								/**
								 * Runs on the background thread so the UI stays responsive; the
								 * engine reports each line through onLineTested and the end
								 * through onTestComplete rather than through a return value.
								 */
								public void run( )
								{
								    gramtest.TestTextFile( grammar, tstfile ,codepage);
								}
							}

							TestFileThread testFileThread = new TestFileThread(filePathGram, filePath);
							testFileThread.start();
							// Add test file to the list
							String filePath2 = filePath;
							// The path is stored in the recent files list right after the thread
							// starts, not after the test completes.
							storeFileList(filePath2);	
                    	    // Update combo                     
							testFile.removeAll();
							updateTestFile();
							testFile.setText(filePath);
							int firstindex = testFile.indexOf(filePath);
							testFile.select(firstindex);  
							testFile.setFocus();
						}
						else
						{
							showErrorMessage("MRCPGrammarTesttool.noTestFile");
							testFile.setFocus();
						}                 			
					}
				}
			break;
		
		// Test by File radio
		case ID_TESTFILE :
			if (!viewDisposed ) 
			{
				// Choosing file mode enables Run Test only if the file combo already has text, and
				// it disables the phrase combo, which switches the mode that ID_RUNTEST tests
				// with.
				if ("".equals(testFile.getText().trim())){
					runTest.setEnabled(false);
				}
				else
				{
					runTest.setEnabled(true);
				}
				testString.setEnabled(false);
				testFile.setEnabled(true);
				browse.setEnabled(true);
                // Update  
				testFile.removeAll();
				updateTestFile();
				testFile.setText(testFile.getText().trim());
				int firstacindex = testFile.indexOf(testFile.getText().trim());
				testFile.select(firstacindex);
				testFile.setFocus();
			}
			break;
		// Test by Text radio    
		case ID_TESTSTRING :
			if (!viewDisposed ) 
			{
				// Choosing phrase mode reverses the file case, and it also disables Stop and
				// Pause.
				if ("".equals(testString.getText().trim())){
					runTest.setEnabled(false);
				}
				else
				{
					runTest.setEnabled(true);
				}
				testString.setEnabled(true);
				testFile.setEnabled(false);
				browse.setEnabled( false );
				stop.setEnabled(false);
				pause.setEnabled(false);
				// Update  
				testString.removeAll();
				updateTestStrings();
				testString.setText(testString.getText().trim());
				int fircindex = testString.indexOf(testString.getText());
				testString.select(fircindex);
				testString.setFocus();
			}
			break;
		
		// show semantic interpretation
		case ID_SHOWSEMAN : 
			// Only passes the check box state to the engine; single-phrase results are split at
			// their semicolon whatever this flag is, while file results show semantics only when
			// it is set.
			gramtest.setShowSematicInterpretation( showSeman.getSelection());
			break;
		// Test by File browse
		case ID_BROWSE :
			FileDialog dialog = new FileDialog( getShell(), SWT.OPEN );
			
			// If file is chosen, show the filename on the dialog area
			string = dialog.open();
			// A chosen file fills the file combo, and inputAdded then enables Run Test; cancelling
			// returns null and clears the combo, which disables Run Test.
			if (string != null )
			{
				testFile.setText( string);
				runTest.setFocus();
			}                          
			else
			{
				testFile.setText( "" );
				testFile.setFocus();
			} 
			break;
		// Stop the currently running test process
		case ID_STOP :
			// Sets the engine's stop flag for the background file thread; any line results that
			// arrive after this are held in holdTestResult by onLineTested instead of being
			// listed.
			gramtest.setStopTest(true);			
			// Printing header
			testResultsList.add( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.stopTestSeparator" ));
			testResultsList.setTopIndex( testResultsList.getItemCount() );
			stop.setEnabled(false);
			runTest.setEnabled(true);
			grammarNameCombo.setEnabled(true);

			
			// Controls are enabled again according to which radio is selected, so the user can
			// adjust inputs and run again.
			if (testStringButton.getSelection() )
			{
				testString.setEnabled( true );
                testStringButton.setEnabled(true);
			} 
			else 
			{  // File set to be testable
				testStringButton.setEnabled(true);
				testFile.setEnabled( true );
				testFileButton.setEnabled( true );
				browse.setEnabled( true );
			}
			break;
		// Pause current running test process
		case ID_PAUSE :
        	// Create and use a filter object to divide the alternative
	        // result and the semantic result from each other.

    	    final SISyntaxChecker siSyntaxChecker4  = new SISyntaxChecker();

			clear.setEnabled(true);
			saveAs.setEnabled(true);
			// Input controls are disabled in both directions of the toggle, so nothing can be
			// edited while paused, and also right after resuming, until Stop or onTestComplete
			// enables them again.
			runTest.setEnabled(false);
			browse.setEnabled(false);
			testFile.setEnabled(false);
			testFileButton.setEnabled(false);
			testString.setEnabled(false);
			testStringButton.setEnabled(false);
			grammarNameCombo.setEnabled(false); 
			// The engine's own pause flag decides the direction, and the button text flips between
			// pause and resume to match it.
			if (!gramtest.isPaused()) {
				pause.setText( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.resume" ));
				pause.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.resume" ));
				// Held results are reset at the start of a pause so only lines reported during
				// this pause are printed on resume.
				holdTestResult = null;
				holdTestResultSem = null;
				gramtest.setPauseTest(true);
			   // Printing pause header
				testResultsList.add( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.pauseTestSeparator" ));
				testResultsList.setTopIndex( testResultsList.getItemCount() );
			}
			else {
				pause.setText( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.pause" ));
				pause.setToolTipText( MRCPTestToolPlugin.getResourceString( "Tooltip.pause" ));
				gramtest.setPauseTest(false);
				testResultsList.add( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.resumeTestSeparator" ));
				// onLineTested keeps only the latest line seen while paused, so at most one held
				// line, split at its semicolon like a single-phrase result, is printed here.
				if( holdTestResult != null )
				{  
                   // use a filter object to divide the alternative
                   // result and the semantic result from each other.
        
					String alternativeInterpretation = null;
					String semanticInterpretation = null;
					// The listener has provided data from pause request
                    int index = holdTestResult.indexOf(";");
                    if( index > -1 )
                    {
                        alternativeInterpretation = holdTestResult.substring(0,index);
                        semanticInterpretation = holdTestResult.substring(index+1);
                    }

					else
						alternativeInterpretation = holdTestResult;
					// Add alternative interpretation data to the list
				    testResultsList.add( alternativeInterpretation);
                    
                    // use a filter object to divide the alternative
                    // result and the semantic result from each other.
					if( semanticInterpretation != null )
						testResultsList.add( siSyntaxChecker4.check(semanticInterpretation) );
				}	
				// The held semantic interpretation is checked with the one-argument form of check,
				// unlike the two-argument form used for live results.
				if( holdTestResultSem != null )
					testResultsList.add( siSyntaxChecker4.check(holdTestResultSem) );
                   

                // Leave a space between this and the next run test   
				if( showSeman.getSelection())					                                
					testResultsList.add("");

			}
            
			break;
		// Clears the data on the list
		case ID_CLEAR : 
			if( !viewDisposed )
			{
				// Empties the list and disables Clear and Save As until the next result arrives.
				testResultsList.removeAll();
				clear.setEnabled(false);
				saveAs.setEnabled(false);
			}    
			break;
		// Save data to the file
		case ID_SAVEAS  : 
			nSelect = 0;
			bDone = false;
			string = null;
        
			// Ask once for the file to save to
			while(!bDone)
			{
				FileDialog dialog8 = new FileDialog( getShell(), SWT.SAVE);        
				dialog8.open();
				// An empty file name, as when the save dialog is cancelled, writes nothing.
				string = dialog8.getFileName();
				if (string != null && !"".equals(string))   {    //$NON-NLS-1$
					// The full path is the dialog's filter path plus the separator plus the chosen
					// name.
					filePath = dialog8.getFilterPath() + File.separator + string;    //$NON-NLS-1$
                    File temp = new File (filePath);
                    // An existing file is overwritten only if the user answers yes; on no, nothing
                    // is written, and the loop still ends after this single pass because bDone is
                    // set below.
                    if ( temp.exists())
                    {  
   						String message = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.overwriteFile");                       
						String title = null;

						if (MessageDialog.openQuestion(null, title, message)) {
                       		writeFile(filePath,testResultsList.getItems());
							nSelect = 0;
                 			bDone = true;
						}
					}
					else
					{
						writeFile(filePath,testResultsList.getItems());           
						nSelect = 0;
						bDone = true;
					}
				}       
				bDone = true;
			}
			break;                	
            
		// Button was pressed from the dialog itself (OK, Cancel) etc
		default:
			// Close stops any running file test and marks the dialog disposed before closing, so
			// late engine callbacks return without touching widgets.
			if (status == IDialogConstants.CLOSE_ID) {                   
				gramtest.setStopTest(true);
				viewDisposed = true;
				close();				
			}
			else
				super.buttonPressed(status);
			break;
		}
	}
	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: update phrase List
	// Adds most recently used test phrase to the list
	// Doesn't add duplicate phrases to the list
	// //////////////////////////////////////////////////////////////////////////
	private void storePhraseList( String string)
	{
		// Get current strings
		String[] list = new String[NUM_TO_SAVE];
		// The recent phrase array is updated in three steps: a case-insensitive duplicate keeps it
		// unchanged, otherwise the first empty slot is filled, and when no slot is free the oldest
		// entry is dropped.
		int i = 0;
		boolean bExist = false;
		boolean bDone = false;

		// settings.getArray returns null when nothing has been stored yet; that case is handled in
		// the else branch below.
		list = settings.getArray("testWithTextStrings"); //$NON-NLS-1$
		if (list != null)
		{
			// For example, with stored ["Yes", "no", "", "", ""], the phrase "YES" matches slot 0
			// and nothing is written back.
			for (i = 0; i < NUM_TO_SAVE; i ++)
				if (!"".equals(list[i]))   //$NON-NLS-1$
				{ //not empty
					if ( list[i].equalsIgnoreCase(string)) 
					{
						bExist = true;
						break;
					}
				}               
			// Not included go for empty slot
			if ( !bExist )
			{     
				// With ["a", "b", "", "", ""] and the new phrase "c", slot 2 is the first empty
				// one and becomes "c".
				for (i = 0; i < NUM_TO_SAVE; i++)
				{
					if ("".equals(list[i]))   //$NON-NLS-1$
					{              
						list[i] = string;
						bDone = true;
						settings.put("testWithTextStrings", list); //$NON-NLS-1$
						break;
					}
		  		}
		  	}
			// All slots filled, shift all slots left and set the last one to new string
			if ( (!bExist) && (!bDone) )
			{       
				// Shifting every slot left by one drops slot 0, the oldest; for example ["a", "b",
				// "c", "d", "e"] plus "f" becomes ["b", "c", "d", "e", "f"].
				for (i = 0; i < NUM_TO_SAVE-1; i++) { list[i] = list[i+1]; }
					list[NUM_TO_SAVE-1] = string;
					settings.put("testWithTextStrings", list); //$NON-NLS-1$
			}
		} else {
			// The first stored phrase goes into slot 0 and the other slots are filled with empty
			// strings, which keeps the array at NUM_TO_SAVE entries as the readers expect.
			list = new String[NUM_TO_SAVE];
			list[0] = string;
	                
			for (int z = 1; z < NUM_TO_SAVE; z++) { list[z] = ""; } //$NON-NLS-1$

			settings.put("testWithTextStrings", list); //$NON-NLS-1$
		}
	}
	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: update file List
	// Adds most recently used test file to the list
	// Doesn't add duplicate files to the list
	// //////////////////////////////////////////////////////////////////////////
	private void storeFileList( String string)
	{
		// Get current strings
		String[] list = new String[NUM_TO_SAVE];
		int i = 0;
		boolean bExist = false;
		boolean bDone = false;

		// Same rules as storePhraseList, applied to file paths; paths that differ only in letter
		// case count as duplicates.
		list = settings.getArray("testWithTextFiles"); //$NON-NLS-1$

		if (list != null)
		{
			for (i = 0; i < NUM_TO_SAVE; i ++)
				if (!"".equals(list[i]))   //$NON-NLS-1$
				{ //not empty
					if ( list[i].equalsIgnoreCase(string)) 
					{
						bExist = true;
						break;
					}
				}               
				// Not included go for empty slot
				if ( !bExist )
				{     
					for (i = 0; i < NUM_TO_SAVE; i++)
					{
						if ("".equals(list[i]))   //$NON-NLS-1$
						{              
							list[i] = string;
							bDone = true;
							settings.put("testWithTextFiles", list); //$NON-NLS-1$
							break;
						}
					}
				}
				// All slots filled, shift all slots left and set the last one to new string
				if ( (!bExist) && (!bDone) )
				{       
					// The oldest path, in slot 0, is dropped and the new one takes the last slot.
					for (i = 0; i < NUM_TO_SAVE-1; i++) { list[i] = list[i+1]; }
						list[NUM_TO_SAVE-1] = string;
						settings.put("testWithTextFiles", list); //$NON-NLS-1$
				}
		}
		else
		 {
		        // The first stored path goes into slot 0 and the rest are padded with empty
		        // strings.
		        list = new String[NUM_TO_SAVE];
				list[0] = string;
			        
				for (int z = 1; z < NUM_TO_SAVE; z++) { list[z] = ""; } //$NON-NLS-1$

				settings.put("testWithTextFiles", list); //$NON-NLS-1$
		     }
	}
	// //////////////////////////////////////////////////////////////////////////
	// FUNCTION: writeFile
	// Writes the lines in parameter 2 to the file named in parameter 1
	// The lines are the items of the results list
	// //////////////////////////////////////////////////////////////////////////
	private void writeFile(String filePath, String[] list)
			{
				FileWriter out = null;
				BufferedWriter writer = null;
			  
				try {
					// FileWriter replaces any existing content and uses the platform's default
					// character encoding.
					out = new FileWriter(filePath);                  
					writer = new BufferedWriter(out);
					for (int i = 0; i < list.length; i++)
					{              
						// Each item is written as one line, ending with the platform line
						// separator.
						writer.write(list[i],0,list[i].length());
						writer.newLine();
					}

				} 
				catch (IOException e) { e.printStackTrace(); } 
				finally
				{
						// Both writers are closed in the finally block even after a failed write,
						// and errors while closing are ignored.
						try { if (writer != null)  { writer.close(); }} catch (IOException e) { }
						try { if (out != null) { out.close(); }} catch (IOException e) { }                 
				}
			}

	    // ///////////////////////////////////////////////////////////////////////
	    // FUNCTION: onLineTested
	    // Invoked every time the engine has parsed a line in a text file
	    // Loads and adds the line results to the list
	    // ///////////////////////////////////////////////////////////////////////
	    public void onLineTested( )
	    {     
                       
        // Called on the engine's thread; syncExec runs the body on the UI thread and blocks the
        // caller until it finishes, so lines are listed in the order the engine reports them.
        Display.getDefault().syncExec (new Runnable()
            { public void run ()
                {
                     
	        		// Returns without reading the engine when the dialog has been closed or the
	        		// list disposed.
	        		if (viewDisposed || testResultsList.isDisposed())
	        			return;
	        		// get a single result from the engine
	        		String stringParsed   = gramtest.getLineResult();	                                                  
	        		System.out.println( stringParsed );	                                                  
	                
	        		// resultinfo is set only when the line starts with a "valid" or "invalid"
	        		// prefix, so any other line result is neither listed nor held.
	        		String resultinfo = null;
					// replace the valid or invalid prefix with the localized text
					int index= -1;
					if (stringParsed != null)
					index = stringParsed.indexOf(":");
					if (index> -1)
					{        
						if (stringParsed.substring(0,index).equalsIgnoreCase("invalid"))
							resultinfo = MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.invalid" )+stringParsed.substring(index);
						else if (stringParsed.substring(0,index).equalsIgnoreCase("valid"))
							resultinfo = MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.valid" )+stringParsed.substring(index);
	        		}
                  
                    // While paused or stopped, the result overwrites holdTestResult instead of
                    // being listed, so only the most recent one survives until the resume branch
                    // of ID_PAUSE prints it.
                    if( gramtest.isPaused() || gramtest.isStopped() )
                        holdTestResult = resultinfo;                              
	        		else if ( resultinfo != null )    
                       testResultsList.add( resultinfo );
	        		
                    if (showSeman.getSelection()) 
                    {
                        // Create and use a filter object to divide the alternative
                        // result and the semantic result from each other.

                        final SISyntaxChecker siSyntaxChecker3 = new SISyntaxChecker();

                        // With semantics shown, the interpretation is held while paused or
                        // stopped; otherwise it is checked and listed when non-blank, and a blank
                        // line always follows each live line to separate the entries.
                        if( gramtest.isPaused() || gramtest.isStopped() )
                            holdTestResultSem = gramtest.getSemanticInterpretation();
                        else 
                        {
                        	String seminter = null;
	        				seminter = gramtest.getSemanticInterpretation();
                            if ( seminter != null && seminter.trim().length() > 0)
	        						testResultsList.add( siSyntaxChecker3.check(seminter, true)  );
                            testResultsList.add("");
                        }
                    }
                }
            }
        );

	    }

	    // ////////////////////////////////////////////////////////////////////
	    // FUNCTION: onTestComplete
	    // Invoked once the engine has completed parsing a file of lines
	    // displays completed message to log. Resets Run test buttons
	    // ////////////////////////////////////////////////////////////////////
	    public void onTestComplete( )
		{     
		// Also runs on the UI thread through syncExec, because the engine calls it from the file
		// test thread.
		Display.getDefault().syncExec (new Runnable()
		{ public void run ()
			{
			    // Reinitialize the utility class so next file test will work
	        	m_fTesting = false;
				if (viewDisposed || testResultsList.isDisposed())
					return;
				
		 		runTest.setEnabled(true);
				stop.setEnabled(false);
				pause.setEnabled(false);
				clear.setEnabled(true);
				saveAs.setEnabled(true);
				showSeman.setEnabled(true);
				grammarNameCombo.setEnabled(true); 
				
				// Reset buttons
				if (testStringButton.getSelection() )
				{
					testFileButton.setEnabled(true);
					testString.setEnabled(true);
	                testStringButton.setEnabled(true);
	            }
				else
				{
					testStringButton.setEnabled(true);
					testFile.setEnabled(true);
					testFileButton.setEnabled(true);
					browse.setEnabled(true);
				}
				
				runTest.setFocus(); 
				// print message
				Log.log(this, "Text File Test Complete"); //$NON-NLS-1$
	    		// Printing Term header                    
				testResultsList.add( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.TestFileEndSeparator" ));
                testResultsList.setTopIndex( testResultsList.getItemCount() );
      	            
				// The stop and pause flags are reset and the Pause label restored, so the next
				// file run starts neither stopped nor paused.
				gramtest.setStopTest(false);
		       gramtest.setPauseTest(false);
                pause.setText( MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.pause" ));
			}
		}
		);
	    }

	    // ////////////////////////////////////////////////////////////////////
        // FUNCTION: showErrorMessage
        // Displays the message for the given resource key in an error dialog
        // with the dialog title
        // ////////////////////////////////////////////////////////////////////
        public void showErrorMessage( String message )
        {  
            
            // The message argument is a resource key, not display text; it is looked up here, and
            // the error dialog uses the same title and icon as the dialog itself.
            String title = null;
            Image awImage = null;           
            ImageDescriptor id = ImageDescriptor.createFromFile(TestWithTextDialog.class,"images/gttMRCP.gif");         //$NON-NLS-1$
            awImage = id.createImage();
            title =  MRCPTestToolPlugin.getResourceString( "MRCPGrammarTesttool.textTitle" );
   	        MessageDialog iewDialog = new MessageDialog( myShell, title, awImage, MRCPTestToolPlugin.getResourceString( message ), MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
	        iewDialog.open();
			// The image is disposed once the modal dialog has returned, since each call creates
			// its own copy.
			awImage.dispose();                   
        }
    
	    /**
	     * Builds a text field whose ID is stored as Integer data, so it can use the same dispatch
	     * as the other controls; a limit or width of 0 leaves that setting at its default.
	     */
	    protected Text createTextField(Composite parent, int id, String initialValue, int limit, ModifyListener modifyListener, int uWidth, int style)
		{                	         
	        Text restext = null;           
			restext = new Text(parent,style);
			
			if( limit!=0 )
				restext.setTextLimit(limit);
			if( initialValue!=null )
				restext.setText(initialValue);
			
			GridData data = new GridData();
	
			if( uWidth!=0 )
				data.widthHint = uWidth;
			data.horizontalAlignment = GridData.BEGINNING;
			data.grabExcessHorizontalSpace = true;
			restext.setLayoutData(data);
			restext.setData(new Integer(id));
						
			if( modifyListener!=null )
				restext.addModifyListener(modifyListener);

			return restext;
		}
	
		// ////////////////////////////////////////////////////////////////////////
		// FUNCTION: createComboBox
		// ////////////////////////////////////////////////////////////////////////
		protected Combo createComboBox(Composite parent, int id, String emptyString, int limit, ModifyListener modifyListener, int uWidthHint, int uHeightHint)
				{
					// Read-only combo, so the user can only pick from its items; a null or empty
					// emptyString adds no initial item and selects nothing.
					Combo resCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);

					if( limit>0 )
					resCombo.setTextLimit(limit);
					if( (emptyString!=null) && (emptyString.length()>0) )
					{
						resCombo.add(emptyString);
						resCombo.select(0);
					}
	        
					GridData data = new GridData();
					if( uWidthHint>0 )
						data.widthHint = uWidthHint;
					if( uHeightHint>0 )
						data.heightHint = uHeightHint;
					data.horizontalAlignment = GridData.BEGINNING;
					data.grabExcessHorizontalSpace = true;
					resCombo.setLayoutData(data);
					resCombo.setData(new Integer(id));
					if( modifyListener!=null )
						resCombo.addModifyListener(modifyListener);
					return resCombo;
}           
// ////////////////////////////////////////////////////////////////////////
// FUNCTION: createComboBox2
// ////////////////////////////////////////////////////////////////////////
protected Combo createComboBox2(Composite parent, int id, String emptyString, int limit, ModifyListener modifyListener, int uWidthHint, int uHeightHint)
		{
			// Same as createComboBox but editable, which lets the phrase and file combos accept
			// typed input as well as recent entries.
			Combo resCombo = new Combo(parent,  SWT.BORDER);
		
			if( limit>0 )
			resCombo.setTextLimit(limit);
			if( (emptyString!=null) && (emptyString.length()>0) )
			{
				resCombo.add(emptyString);
				resCombo.select(0);
			}

			GridData data = new GridData();
			if( uWidthHint>0 )
			data.widthHint = uWidthHint;
			if( uHeightHint>0 )
			data.heightHint = uHeightHint;
			data.horizontalAlignment = GridData.BEGINNING;
			data.grabExcessHorizontalSpace = true;
			resCombo.setLayoutData(data);
			resCombo.setData(new Integer(id));
			if( modifyListener!=null )
			resCombo.addModifyListener(modifyListener);
			return resCombo;
		}
        
	   /**
	    * Stops any running file test whenever the dialog closes, including ways of closing that do
	    * not go through the Close button.
	    */
	   public boolean close()
	   {
          gramtest.setStopTest(true);
          return super.close();
       } 
}
