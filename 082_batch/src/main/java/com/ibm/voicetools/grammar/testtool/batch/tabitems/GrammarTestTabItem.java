/*
 * Builds one tab of a multi-tab test editor. On the left is a table of grammar/audio test entries,
 * bound through a TableViewer to the document's test-data node. On the right are
 * recognizer-setting checkboxes and fields, whose states persist in the editor's test Properties
 * under properties.data.* keys. Each button and checkbox reports through one SelectionAdapter to
 * buttonPressed, keyed by the Integer stored as its widget data; afterwards validate checks the
 * test entries and checked fields and posts a status that gates Run and Voice Test. Run schedules
 * a GrammarTestJob carrying getMRCPProperties, and this tab hears its running/done events through
 * fTestRunning. Widgets are built in initialize, not the constructor, so table and field methods
 * need initialize to have run.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTest;
import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;
import com.ibm.voicetools.grammar.testtool.batch.GrammarTestJob;
import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.StatusInfo;
import com.ibm.voicetools.grammar.testtool.batch.TranscriptionManager;
import com.ibm.voicetools.grammar.testtool.batch.XCREditorInput;
import com.ibm.voicetools.grammar.testtool.batch.addwizard.AddEntryWizard;
import com.ibm.voicetools.grammar.testtool.batch.addwizard.AddNewEntryTypePage;
import com.ibm.voicetools.grammar.testtool.batch.addwizard.IEntryWizardConstants;
import com.ibm.voicetools.grammar.testtool.batch.addwizard.ModifyEntryWizard;
import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;
import com.ibm.voicetools.grammar.testtool.batch.tabitems.grammarTest.GrammarItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements IJobChangeListener so that a job scheduled by the Run button can tell this tab when
 * it starts and finishes, which is how the table buttons get locked during a run.
 */
public class GrammarTestTabItem extends AbstractTabItem implements IJobChangeListener, IDocumentConstants {

    // Default values for tool settings
    public final String DEFAULT_CONFIDENCE_SELECTED = "0";
    /**
     * Each setting has a _SELECTED flag and a _VALUE. The flag is "1" for checked and anything
     * else for unchecked, because restoring compares it with equals("1"). The value becomes the
     * field text. Both are strings so they can go straight into Properties.
     */
    public final String DEFAULT_CONFIDENCE_VALUE = "50";    
    
    public final String DEFAULT_SENSITIVITY_SELECTED = "0";
    public final String DEFAULT_SENSITIVITY_VALUE = "50";
    
    public final String DEFAULT_SPEED_VS_ACCURACY_SELECTED = "0";
    public final String DEFAULT_SPEED_VS_ACCURACY_VALUE = "50";
    
    public final String DEFAULT_COMPLETE_TIMEOUT_SELECTED = "0";
    /**
     * The timeouts default to numbers larger than the percentage settings' upper limit of 100.
     * That is fine because validate only requires the timeouts to be non-negative integers, and
     * their fields allow 10 characters rather than 3.
     */
    public final String DEFAULT_COMPLETE_TIMEOUT_VALUE = "500";
    
    public final String DEFAULT_INCOMPLETE_TIMEOUT_SELECTED = "0";
    public final String DEFAULT_INCOMPLETE_TIMEOUT_VALUE = "1000";
    
    public final String DEFAULT_NBEST_SELECTED = "0";
    /**
     * The n-best default of 1 is the low end of the 1 to 100 range that validate accepts for this
     * field.
     */
    public final String DEFAULT_NBEST_VALUE = "1";    	
    
    public final String DEFAULT_NUM_SESSIONS_SELECTED = "0";
    /**
     * The session count default of "1" also feeds getNumSessions, which starts from the length of
     * this string. Validate accepts 1 to 256 for this field.
     */
    public final String DEFAULT_NUM_SESSIONS_VALUE = "1";
    
    /**
     * Unlike the recognizer settings, auto-save and showing the results tab on run are checked
     * when no stored property exists, because their defaults are "1".
     */
    public final String DEFAULT_AUTOSAVE_SELECTED = "1";    
    public final String DEFAULT_DISPLAY_RESULTS_SELECTED = "1";

    public int totalTestsRun = 0;
    public int totalFailed = 0;
    public int numAudioTested = 0;

    /**
     * Checkbox and push-button references are kept so that buttonPressed, validate and
     * setGrammarSectionButtonState can read selections and switch enabled state. They stay null
     * until createContent runs, which is why the state and validation code test them for null.
     */
    private Button maxNBest = null;
    private Button saveAsButton = null;
    private Button clearButton = null;
    private Button restoreDefaultsButton = null;
    private Button runButton = null;
    private Button voiceTestButton = null;
    private Button browseButton = null;
    private Button addRowButton = null;
    private Button selectAllButton = null;
    private Button deselectAllButton = null;
    private Button removeSelectedButton = null;
    private Button confidenceThreshold = null;
    private Button sensitivity = null;
    private Button speedvsaccuracy = null;
    private Button speechcompletetimeout = null;
    private Button speechincompletetimeout = null;
    private Button autoSaveButton = null;
    private Button editXCRButton = null;
    private Button editManifestButton = null;
    private Button displayResultsOnRun = null;
    private Button numSessions = null;

    /**
     * Each text field pairs with the checkbox of the same name. It is enabled only while that box
     * is checked, and validate reads it only in that case.
     */
    private Text maxNBestField = null;
    private Text speedvsaccuracyField = null;
    private Text speechcompletetimeoutField = null;
    private Text speechincompletetimeoutField = null;
    private Text confidenceThresholdField = null;
    private Text sensitivityField = null;
    private Text numSessionsField = null;
    /**
     * Shows the status that validate builds. updateStatus writes to it only while it exists and is
     * not disposed.
     */
    private MessageLine fStatusLine = null;
    
    /**
     * The owning editor, which supplies the document, the test Properties shared by every setting,
     * the file for job scheduling, and the other tab items.
     */
    private GrammarTestToolEditor editor = null;

    private List testResultsList = null;
    /**
     * The SWT table that bulkTableViewer wraps. Its columns are created before the viewer so the
     * viewer works on an existing two-column table.
     */
    private Table grammarTable = null;
    private TableViewer bulkTableViewer = null;
    /**
     * Backs getAllCurrentGrammarItems, which copies whatever this list holds into a GrammarItem
     * array.
     */
    private ArrayList grammarTableItems = new ArrayList();

    /**
     * Used both as the viewer's column property names and to size the cell editor array, so its
     * two entries give two text cell editors.
     */
    private String[] columnNames = {
    	MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.0"),
    	MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.1")
    };
    
    // The shell to open most modal dialogs from.
    private Shell myShell = null;
    /**
     * Created fresh for each error dialog in showErrorMessage and disposed once that dialog
     * closes.
     */
    private Image image = null;
    // The last status (OK, info, warning, or error) that was set
    private IStatus fLastStatus = null;
    
    /**
     * Shared with the add/modify wizards and with the remove and manifest-convert actions. Calling
     * updateFolder or removeFolder after a DOM edit keeps the viewer rows in step with the
     * document.
     */
    private GrammarTableContentProvider contentProvider = null;
    /**
     * Remembers which node and column the user last touched; the browse action (id 70) reads both
     * to decide what to edit.
     */
    private GrammarTableCellModifier cellModifier = null;
    // indicates if the UI is already initialized or not. This will be true only
    // after the createContent() method has run.
    public boolean initialized = false;
    
    /**
     * Set by running and cleared by done. While true, setGrammarSectionButtonState disables
     * browse, remove, select/deselect and the edit buttons.
     */
    private boolean fTestRunning = false;

    /**
     * The one selection listener for every button. Each widget stores an Integer id with setData,
     * and this casts and unwraps it. For example, addRowButton carries 601, which buttonPressed
     * sends to addNewEntry. Any widget added here without Integer data would fail the cast.
     */
    private SelectionAdapter buttonListener = new SelectionAdapter(){
        public void widgetSelected(SelectionEvent e) {
            buttonPressed(((Integer)e.widget.getData()).intValue());
        }
    };

    /**
     * Attached to every setting field. The initialized guard matters because createSettingsSection
     * calls setText to restore stored values before the status line and the other fields exist;
     * validating then would read half-built widgets.
     */
    private ModifyListener listenerURI = new ModifyListener(){
        public void modifyText(ModifyEvent e) {
            if(initialized){
                validate();
            }
        }
    };

    /**
     * Only records the editor and shell and sets the inherited container as this tab's control.
     * Building the widgets is left to initialize.
     */
    public GrammarTestTabItem(CTabFolder parentFolder, int style, GrammarTestToolEditor editor) {
        super(parentFolder, style);
        this.editor = editor;
        myShell = parentFolder.getShell();
        setControl(container);
    }
    
    /**
     * Order matters: the inherited initialize runs first, then the widgets are built, then the
     * flag is set, and only then is the first validation run.
     */
    public void initialize()
    {
    	super.initialize();
    	// create content can be called once the header has been created in the super class
    	createContent(container);
    	// Set only after createContent, so the setText calls that restore stored values during
    	// construction do not trigger validate early.
    	initialized = true;
    	// Gives the status line and the Run/Voice Test buttons their first state, based on the
    	// document's current test data and the restored settings.
    	validate();
    	setGrammarSectionButtonState();
    }

    private void createContent(Composite parent) {
    	
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.grammar.batchtest.doc.batch_gram_data");
    	
        // A single-column grid with no margins, so the sash fills the tab and the status line
        // created later sits in a second row underneath.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));  
        
        {
            // The two sections are created in order, left then right, so the 75/25 weights set
            // below give the grammar table three quarters of the width.
            SashForm composite = new SashForm(parent, SWT.HORIZONTAL);
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
            createGrammarSection(composite);
            createSettingsSection(composite); 
            	
        	// Created on the outer parent after the sash, so it lands below the sash and spans the
        	// full width.
        	fStatusLine = new MessageLine(parent);
        	fStatusLine.setAlignment(SWT.LEFT);
        	fStatusLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        	fStatusLine.setErrorStatus(null);
        
            // Weights are applied in child order: 75 goes to the grammar section and 25 to the
            // settings section.
            composite.setWeights(new int [] {75,25});
        }
        parent.pack();
        parent.layout();
        // Sets the initial button states for the table just filled by the viewer, before any
        // selection exists.
        setGrammarSectionButtonState();
    }

    private Section createGrammarSection(Composite body) {
        
        // COMPACT together with TITLE_BAR gives the section a title bar; the table and its buttons
        // go in the client composite set below.
        Section section =  GrammarTestToolEditor.toolkit.createSection(body, ExpandableComposite.TITLE_BAR|ExpandableComposite.COMPACT);
        section.setText(MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.2"));
        section.setLayout(new GridLayout());
       
        GrammarTestToolEditor.toolkit.createCompositeSeparator(section);
       
        Composite composite =  GrammarTestToolEditor.toolkit.createComposite(section);
        // Two columns: the table spans both, and the button composite takes the first cell of the
        // next row.
        composite.setLayout(new GridLayout(2, false));

        /* Section Controls */
        section.setClient(composite);
        section.setLayoutData(new GridData(GridData.FILL_BOTH));

        {
	    	// Create the table 
	    	   grammarTable = GrammarTestToolEditor.toolkit.createTable(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	        GridData gData = new GridData(GridData.FILL_BOTH);
	        gData.horizontalSpan = 2;
	        grammarTable.setLayoutData(gData);
	        grammarTable.setHeaderVisible(true);
	        grammarTable.setLinesVisible(true);
	
	        // Column widths are read from the editor's test Properties, with "300" when a key is
	        // absent. A stored value must parse as an int for Integer.parseInt to succeed.
	        Properties properties = editor.getTestProperties();
	        // Create the columns with their stored sizes
	        TableColumn column0 = new TableColumn(grammarTable, SWT.NONE);
	        column0.setText(MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.112"));
	        String property = "properties.data.columnsize.grammar";
	        String size = properties.getProperty(property, "300");
	        column0.setWidth(Integer.parseInt(size));
	        // create a listener for when this column is resized, and store the new value
	        class myControlListener implements ControlListener {
	        	String propertyKey = null;
	        	public

				myControlListener(String s) {
					propertyKey = s;
				}

				public void controlMoved(ControlEvent e){	            	
	            }
	            public void controlResized(ControlEvent e){	            	
	            	// The event source is the column that was resized, so its current width is the
	            	// value to store.
	            	int width = ((TableColumn)e.getSource()).getWidth();
	            	Properties properties = editor.getTestProperties();
	            	try{
	            		properties.setProperty(propertyKey, new Integer(width).toString());
	            	}catch(Exception ex){
	            		ex.printStackTrace();
	            	}	            	
	            }
	        };
	        // Wired to the grammar-column key; the audio column below gets a second instance with
	        // its own key.
	        column0.addControlListener(new myControlListener(property));	        
	        TableColumn column1 = new TableColumn(grammarTable, SWT.NONE);
	        column1.setText(MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.113"));
	        property = "properties.data.columnsize.audio";
	        size = properties.getProperty(property, "300");
	        column1.setWidth(Integer.parseInt(size));        
	        column1.addControlListener(new myControlListener(property));	        
        }        
        {
        	// The following constructor uses the current grammarTable as the SWT control to contain the viewer
        	createGrammarDataTableViewer();
        }
 
        // A new composite containing the buttons below the table
    	Composite compositeRight =  GrammarTestToolEditor.toolkit.createComposite(composite);
        // Four equal-width columns, so the seven buttons below wrap into two rows in creation
        // order: add, edit manifest, select all, browse; then remove, edit transcription, deselect
        // all.
        compositeRight.setLayout(new GridLayout(4, true));
        compositeRight.setLayoutData(new GridData());

        {// add entry button
            addRowButton =  GrammarTestToolEditor.toolkit.createButton(compositeRight, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.addrow"), SWT.PUSH);
            // Id 601 sends this button to addNewEntry in buttonPressed.
            addRowButton.setData(new Integer(601));
            addRowButton.addSelectionListener(buttonListener);
            addRowButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.addrow"));
            addRowButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            addRowButton.setEnabled(true);
        }
        {// edit manifest button
            editManifestButton =  GrammarTestToolEditor.toolkit.createButton(compositeRight, MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.editManifest"), SWT.PUSH);
            // Id 200 opens or creates the grammar manifest. It starts disabled;
            // setGrammarSectionButtonState enables it only when exactly one row is selected and no
            // test is running.
            editManifestButton.setData(new Integer(200));
            editManifestButton.addSelectionListener(buttonListener);
            editManifestButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.editManifest"));
            editManifestButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            editManifestButton.setEnabled(false);
        }        
        {// select all button
            selectAllButton =  GrammarTestToolEditor.toolkit.createButton(compositeRight, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.selectall"), SWT.PUSH);
            // Id 500 selects every table row. It starts disabled and is enabled once the table has
            // rows and no test is running.
            selectAllButton.setData(new Integer(500));
            selectAllButton.addSelectionListener(buttonListener);
            selectAllButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.selectall"));
            selectAllButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            selectAllButton.setEnabled(false);
        }

        {// browse button
            browseButton =  GrammarTestToolEditor.toolkit.createButton(compositeRight, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.browse"), SWT.PUSH);
            // Id 70 starts the modify wizard for the cell last touched. Although it starts
            // enabled, the first call to setGrammarSectionButtonState disables it unless exactly
            // one row is selected.
            browseButton.setData(new Integer(70));
            browseButton.addSelectionListener(buttonListener);
            browseButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.changeDirectory"));
            browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            browseButton.setEnabled(true);
        }
        {// delete selected button
            removeSelectedButton =  GrammarTestToolEditor.toolkit.createButton(compositeRight, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.Clear_Grammar_File"), SWT.PUSH);
            // Id 45 deletes the selected rows from the document.
            removeSelectedButton.setData(new Integer(45));
            removeSelectedButton.addSelectionListener(buttonListener);
            removeSelectedButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.deleteRow"));
            removeSelectedButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            removeSelectedButton.setEnabled(false);
        }
        {// edit transcription button
            editXCRButton =  GrammarTestToolEditor.toolkit.createButton(compositeRight, MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.editXCR"), SWT.PUSH);
            // Id 92 opens, or first creates, the transcription for each selected row.
            editXCRButton.setData(new Integer(92));
            editXCRButton.addSelectionListener(buttonListener);
            editXCRButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.editXCR"));
            editXCRButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            editXCRButton.setEnabled(false);
        }
        {// deselect all button
            deselectAllButton =  GrammarTestToolEditor.toolkit.createButton(compositeRight, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.deselectall"), SWT.PUSH);
            // Id 600 clears the table selection.
            deselectAllButton.setData(new Integer(600));
            deselectAllButton.addSelectionListener(buttonListener);
            deselectAllButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.deselectall"));
            deselectAllButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            deselectAllButton.setEnabled(false);
        }
       
	    grammarTable.pack(); 
	    return section;
    }

//	Provide an accessor for external use
    public TableViewer getGrammarDataTableViewer() {
    	return bulkTableViewer;
    }
	/**
	 * Creates then initializes the TableViewer having placed it on the existing table
	 */
	private void createGrammarDataTableViewer()
	{
    	// Wraps the already-built grammarTable rather than creating a new table, so the columns
    	// made earlier become the viewer's columns.
    	bulkTableViewer = new TableViewer(grammarTable);
        // The above gets a new hashmap for efficient lookup
        bulkTableViewer.setUseHashlookup(true);
        
        // Set the table column property names
        bulkTableViewer.setColumnProperties(columnNames);
        
        //Create the cell editors
        CellEditor[] editors = new CellEditor[columnNames.length];
        // Default is a text cell editor.
        editors[0] = new TextCellEditor(grammarTable);
        // Default is a text cell editor.
        editors[1] = new TextCellEditor(grammarTable);
        // Assign the cell editors to the viewer 
        bulkTableViewer.setCellEditors(editors);
        // Set the cell modifier for the viewer
        cellModifier = new GrammarTableCellModifier(this);
        // The modifier is given this tab, and buttonPressed later reads the selected node and
        // column back from it.
        bulkTableViewer.setCellModifier(cellModifier);
        // Set the default content provider for the viewer 
        contentProvider = new GrammarTableContentProvider(bulkTableViewer);
        // The content provider is given the viewer so it can add, refresh and remove rows itself
        // when the document changes.
        bulkTableViewer.setContentProvider(contentProvider);
        // Set the default label provider for the viewer 
        bulkTableViewer.setLabelProvider(new GrammarTableLabelProvider());
        // initialize the data for the table. The data will be notified to the content provider
        bulkTableViewer.setInput(editor.getDocument().getTestDataNode());
        
        // Any change in row selection re-evaluates which table buttons are enabled.
        bulkTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public

			void selectionChanged(SelectionChangedEvent event) {
				setGrammarSectionButtonState();
			}
        	
        });
	}

    private Section createSettingsSection(Composite body) {
        	
        // Title bar only, so the settings section has no COMPACT flag.
        Section section =  GrammarTestToolEditor.toolkit.createSection(body, ExpandableComposite.TITLE_BAR);
        section.setText(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.settings"));
        section.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        GrammarTestToolEditor.toolkit.createCompositeSeparator(section);

        Composite composite =  GrammarTestToolEditor.toolkit.createComposite(section);
        section.setClient(composite);
        // Two columns, so each checkbox sits beside its text field.
        composite.setLayout(new GridLayout(2, false));
        
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
        				| GridData.GRAB_VERTICAL));

        Composite tmp = composite;
        // Captured by the focus listeners below, so every field writes into this same Properties
        // object when it loses focus.
        Properties testProp = editor.getTestProperties();
        {// confidence threshold scale
            confidenceThreshold =  GrammarTestToolEditor.toolkit.createButton(tmp, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.confidence"), SWT.CHECK);
            // Id 6111 toggles the confidence field and stores the checkbox state.
            confidenceThreshold.setData(new Integer(6111));
            confidenceThreshold.addSelectionListener(buttonListener);
            confidenceThreshold.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.confidence"));
            // Starts unchecked and disabled; the stored state read below then overrides both.
            confidenceThreshold.setSelection(false);
            confidenceThreshold.addSelectionListener(buttonListener);
            
            confidenceThresholdField =  GrammarTestToolEditor.toolkit.createText(tmp, "", SWT.BORDER);
            // Three characters fit the largest accepted value, 100.
            confidenceThresholdField.setTextLimit(3);
            GridData layout = new GridData();
            layout.widthHint = 20;
            confidenceThresholdField.setLayoutData(layout);
            confidenceThresholdField.setEnabled(false);
            confidenceThresholdField.addModifyListener(listenerURI);	
            
            // The field's text is saved on focus loss whether or not it is valid; validate reports
            // a bad value separately and does not stop it being stored.
            confidenceThresholdField.addFocusListener(new FocusListener(){
            	public

				void focusGained(FocusEvent e) {
            	}
				public

				void focusLost(FocusEvent e) {
	            	String s = confidenceThresholdField.getText();
					testProp.setProperty("properties.data.value.confidence", s);
				}
            });
            //Restore the previous selection
            String sel = testProp.getProperty("properties.data.selected.confidence", DEFAULT_CONFIDENCE_SELECTED);
            if(sel != null){
            	confidenceThreshold.setSelection(sel.equals("1"));
            	confidenceThresholdField.setEnabled(sel.equals("1"));
            }
            //Fill the field with the stored value
            String value = testProp.getProperty("properties.data.value.confidence", DEFAULT_CONFIDENCE_VALUE);
            // This setText fires listenerURI, but initialized is still false here, so no
            // validation runs yet.
            confidenceThresholdField.setText(value);
        }
        {// sensitivity
            sensitivity =  GrammarTestToolEditor.toolkit.createButton(tmp, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.sensitivity"), SWT.CHECK);
            // Id 6222 toggles the sensitivity field; the block otherwise follows the confidence
            // block step for step.
            sensitivity.setData(new Integer(6222));
            sensitivity.addSelectionListener(buttonListener);
            sensitivity.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.sensitivity"));
            sensitivity.setSelection(false);
            sensitivity.addSelectionListener(buttonListener);
            
            sensitivityField =  GrammarTestToolEditor.toolkit.createText(tmp, "", SWT.BORDER);
            sensitivityField.setTextLimit(3);
            GridData layout = new GridData();
            layout.widthHint = 20;
            sensitivityField.setLayoutData(layout);
            sensitivityField.setEnabled(false);
            sensitivityField.addModifyListener(listenerURI);
            
			sensitivityField.addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
				}
				public

				void focusLost(FocusEvent e) {
					String s = sensitivityField.getText();
					testProp.setProperty("properties.data.value.sensitivity", s);
				}
			});
            //Restore the previous selection
            String sel = testProp.getProperty("properties.data.selected.sensitivity", DEFAULT_SENSITIVITY_SELECTED);
            if(sel != null){
            	sensitivity.setSelection(sel.equals("1"));
            	sensitivityField.setEnabled(sel.equals("1"));
            }
            //Fill the field with the stored value
            String value = testProp.getProperty("properties.data.value.sensitivity", DEFAULT_SENSITIVITY_VALUE);
            sensitivityField.setText(value);
        }
        {// speedvsaccuracy
            speedvsaccuracy =  GrammarTestToolEditor.toolkit.createButton(tmp, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speedvsaccuracy"), SWT.CHECK);
            // Id 72 toggles the speed-versus-accuracy field, stored under the speedvsaccuracy
            // keys.
            speedvsaccuracy.setData(new Integer(72));
            speedvsaccuracy.addSelectionListener(buttonListener);
            speedvsaccuracy.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.speedvsaccuracy"));
            speedvsaccuracy.setSelection(false);
            speedvsaccuracy.addSelectionListener(buttonListener);
           
            speedvsaccuracyField =  GrammarTestToolEditor.toolkit.createText(tmp, "", SWT.BORDER);
            speedvsaccuracyField.setTextLimit(3);
            GridData layout = new GridData();
            layout.widthHint = 20;
            speedvsaccuracyField.setLayoutData(layout);
            speedvsaccuracyField.setEnabled(false);
            speedvsaccuracyField.addModifyListener(listenerURI);	           
            
			speedvsaccuracyField.addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
				}
				public

				void focusLost(FocusEvent e) {
					String s = speedvsaccuracyField.getText();
					testProp.setProperty("properties.data.value.speedvsaccuracy", s);
				}
			});
            //Restore the previous selection
            String sel = testProp.getProperty("properties.data.selected.speedvsaccuracy", DEFAULT_SPEED_VS_ACCURACY_SELECTED) ;
            if(sel != null){
            	speedvsaccuracy.setSelection(sel.equals("1"));
            	speedvsaccuracyField.setEnabled(sel.equals("1"));
            }
            //Fill the field with the stored value
            String value = testProp.getProperty("properties.data.value.speedvsaccuracy", DEFAULT_SPEED_VS_ACCURACY_VALUE);
            speedvsaccuracyField.setText(value);
        }    
        {// speech complete timeout
            speechcompletetimeout =  GrammarTestToolEditor.toolkit.createButton(tmp, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechcompletetimeout"), SWT.CHECK);
            // Id 73 toggles the complete-timeout field.
            speechcompletetimeout.setData(new Integer(73));
            speechcompletetimeout.addSelectionListener(buttonListener);
            speechcompletetimeout.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.speechcompletetimeout"));
            speechcompletetimeout.setSelection(false);
            speechcompletetimeout.addSelectionListener(buttonListener);
            
            // The initial "0" is replaced by the stored value or DEFAULT_COMPLETE_TIMEOUT_VALUE
            // below. The 10-character limit and 80-pixel width suit millisecond-sized numbers.
            speechcompletetimeoutField =  GrammarTestToolEditor.toolkit.createText(tmp, "0", SWT.BORDER);
            speechcompletetimeoutField.setTextLimit(10);
            GridData layout = new GridData();
            layout.widthHint = 80;
            speechcompletetimeoutField.setLayoutData(layout);
            speechcompletetimeoutField.setEnabled(false);
            speechcompletetimeoutField.addModifyListener(listenerURI);	
            
			speechcompletetimeoutField.addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
				}
				public

				void focusLost(FocusEvent e) {
					String s = speechcompletetimeoutField.getText();
					testProp.setProperty("properties.data.value.completetimeout", s);
				}
			});
            //Restore the previous selection
            String sel = testProp.getProperty("properties.data.selected.completetimeout", DEFAULT_COMPLETE_TIMEOUT_SELECTED);
            if(sel != null){
            	speechcompletetimeout.setSelection(sel.equals("1"));
            	speechcompletetimeoutField.setEnabled(sel.equals("1"));
            }
            //Fill the field with the stored value
            String value = testProp.getProperty("properties.data.value.completetimeout", DEFAULT_COMPLETE_TIMEOUT_VALUE);
            speechcompletetimeoutField.setText(value);
        }
        {// speech incomplete timeout
            speechincompletetimeout =  GrammarTestToolEditor.toolkit.createButton(tmp, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechincompletetimeout"), SWT.CHECK);
            // Id 74 toggles the incomplete-timeout field, stored under the incompletetimeout keys.
            speechincompletetimeout.setData(new Integer(74));
            speechincompletetimeout.addSelectionListener(buttonListener);
            speechincompletetimeout.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.speechincompletetimeout"));
            speechincompletetimeout.setSelection(false);
            speechincompletetimeout.addSelectionListener(buttonListener);
            
            speechincompletetimeoutField =  GrammarTestToolEditor.toolkit.createText(tmp, "0", SWT.BORDER);
            speechincompletetimeoutField.setTextLimit(10);
            GridData layout = new GridData();
            layout.widthHint = 80;
            speechincompletetimeoutField.setLayoutData(layout);
            speechincompletetimeoutField.setEnabled(false);
            speechincompletetimeoutField.addModifyListener(listenerURI);	
            
			speechincompletetimeoutField.addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
				}
				public void focusLost(FocusEvent e) {
					String s = speechincompletetimeoutField.getText();
					testProp.setProperty("properties.data.value.incompletetimeout", s);
				}
			});
            //Restore the previous selection
            String sel = testProp.getProperty("properties.data.selected.incompletetimeout", DEFAULT_INCOMPLETE_TIMEOUT_SELECTED);
            if(sel != null){
            	speechincompletetimeout.setSelection(sel.equals("1"));
            	speechincompletetimeoutField.setEnabled(sel.equals("1"));
            }
            //Fill the field with the stored value
            String value = testProp.getProperty("properties.data.value.incompletetimeout", DEFAULT_INCOMPLETE_TIMEOUT_VALUE);
            speechincompletetimeoutField.setText(value);
        }
        {// max nbest
            maxNBest =  GrammarTestToolEditor.toolkit.createButton(tmp, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.maxnbest"), SWT.CHECK);
            // Id 50 toggles the n-best field.
            maxNBest.setData(new Integer(50));
            maxNBest.addSelectionListener(buttonListener);
            maxNBest.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.maxnbest"));
            maxNBest.setSelection(false);
            maxNBest.addSelectionListener(buttonListener);
            
            maxNBestField =  GrammarTestToolEditor.toolkit.createText(tmp, "1", SWT.BORDER);
            maxNBestField.setTextLimit(3);
            GridData layout = new GridData();
            layout.widthHint = 20;
            maxNBestField.setLayoutData(layout);
            maxNBestField.setEnabled(false);
            maxNBestField.addModifyListener(listenerURI);
            
			maxNBestField.addFocusListener(new FocusListener(){
				public void focusGained(FocusEvent e) {
				}
				public void focusLost(FocusEvent e) {
					String s = maxNBestField.getText();
					testProp.setProperty("properties.data.value.nbest", s);
				}
			});
            //Restore the previous selection
            String sel = testProp.getProperty("properties.data.selected.nbest", DEFAULT_NBEST_SELECTED);
            if(sel != null){
            	maxNBest.setSelection(sel.equals("1"));
            	maxNBestField.setEnabled(sel.equals("1"));
            }
            //Fill the field with the stored value
            String value = testProp.getProperty("properties.data.value.nbest", DEFAULT_NBEST_VALUE);
            maxNBestField.setText(value);
        }              
        {// num sessions
            numSessions =  GrammarTestToolEditor.toolkit.createButton(tmp, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.numSessions"), SWT.CHECK);
            // Id 96 toggles the session-count field. Unlike the other toggles, buttonPressed also
            // rewrites this field's value property when the box changes.
            numSessions.setData(new Integer(96));
            numSessions.addSelectionListener(buttonListener);
            numSessions.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.numSessions"));
            numSessions.setSelection(false);
            numSessions.addSelectionListener(buttonListener);
            
            numSessionsField =  GrammarTestToolEditor.toolkit.createText(tmp, "1", SWT.BORDER);
            GridData layout = new GridData();
            layout.widthHint = 20;
            numSessionsField.setLayoutData(layout);
            // Three characters allow values up to 999, and validate narrows that to 1 to 256.
            numSessionsField.setTextLimit(3);
            numSessionsField.setEnabled(false);
            numSessionsField.addModifyListener(listenerURI);	

            numSessionsField.addFocusListener(new FocusListener(){
                public void focusGained(FocusEvent e) {
                }
                public void focusLost(FocusEvent e) {
                    String s = numSessionsField.getText();
                    testProp.setProperty("properties.data.value.numSessions", s);
                }
            });
            //Restore the previous selection
            String sel = testProp.getProperty("properties.data.selected.numSessions", DEFAULT_NUM_SESSIONS_SELECTED);
            if(sel != null){
            	numSessions.setSelection(sel.equals("1"));
            	numSessionsField.setEnabled(sel.equals("1"));
            }
            //Fill the field with the stored value
            String value = testProp.getProperty("properties.data.value.numSessions", DEFAULT_NUM_SESSIONS_VALUE);
            numSessionsField.setText(value);
        }              

        // Allow the run and restore defaults buttons to take up less space than the rest of the composite
        Composite runComposite =  GrammarTestToolEditor.toolkit.createComposite(tmp);
        GridLayout runLayout = new GridLayout(1,true);
        runLayout.verticalSpacing = 10;
        runComposite.setLayout(runLayout);
        GridData layout = new GridData();
        layout.horizontalSpan = 4;
        runComposite.setLayoutData(layout);
      
        {// run button
            runButton =  GrammarTestToolEditor.toolkit.createButton(runComposite, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.run"), SWT.PUSH);
            // Id 46 schedules the test job. updateButtonsEnableState disables this button whenever
            // validation reports an error.
            runButton.setData(new Integer(46));
            runButton.addSelectionListener(buttonListener);
            runButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.run"));
            runButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            runButton.setEnabled(true);
        }        
        {// voice test button
            voiceTestButton =  GrammarTestToolEditor.toolkit.createButton(runComposite, MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.VoiceTest"), SWT.PUSH);
            // Id 94 writes voice-test script files; it is gated by validation in the same way as
            // Run.
            voiceTestButton.setData(new Integer(94));
            voiceTestButton.addSelectionListener(buttonListener);
            voiceTestButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.voiceTestButton"));
            voiceTestButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            voiceTestButton.setEnabled(true);
        }
        {// default button
            restoreDefaultsButton =  GrammarTestToolEditor.toolkit.createButton(runComposite, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.defaults"), SWT.PUSH);
            // Id 71 resets every setting checkbox, field and stored property to the DEFAULT_
            // constants.
            restoreDefaultsButton.setData(new Integer(71));
            restoreDefaultsButton.addSelectionListener(buttonListener);
            restoreDefaultsButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.defaults"));
            restoreDefaultsButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            restoreDefaultsButton.setEnabled(true);
        }  
        {// autoSave
			autoSaveButton = GrammarTestToolEditor.toolkit.createButton(tmp,
					MRCPTestToolPlugin
							.getResourceString("MRCPGrammarTesttool.autosave"),
					SWT.CHECK);
            // Id 91 only persists the checkbox state. The Run case reads the live selection when
            // it builds the job.
            autoSaveButton.setData(new Integer(91));
            autoSaveButton.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.autosave"));
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 4;
            autoSaveButton.setLayoutData(gd);
            autoSaveButton.addSelectionListener(buttonListener);

            // Defaults to "1", so auto-save is on unless the user turned it off before.
            String sel = testProp.getProperty("properties.data.selected.autoSave", DEFAULT_AUTOSAVE_SELECTED);
            autoSaveButton.setSelection(sel.equals("1"));
        }
		{// display results on run
			displayResultsOnRun = GrammarTestToolEditor.toolkit.createButton(tmp,
					MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.displayResultsOnRun"),
					SWT.CHECK);
			// Id 95 persists this box; running reads it on the UI thread to decide whether to
			// switch to tab 1.
			displayResultsOnRun.setData(new Integer(95));
			displayResultsOnRun.setToolTipText(MRCPTestToolPlugin.getResourceString("Tooltip.displayResultsOnRun"));
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 4;
			displayResultsOnRun.setLayoutData(gd);
			displayResultsOnRun.addSelectionListener(buttonListener);

			String sel = testProp.getProperty("properties.data.selected.resultsTabOnRun", DEFAULT_DISPLAY_RESULTS_SELECTED);
			displayResultsOnRun.setSelection(sel.equals("1"));
		}        
        
		return section;
    }

	/**
	 * Grab the settings that are relevant to telling MRCP, and put
	 * them in a Properties object that can be passed to MRCP.
	 * The returned Properties object is never null.
	 */
	public Properties getMRCPProperties() {
		// Only checked settings are copied, each under its recognizer parameter name with the
		// field's raw text. For example, if only confidence is checked with "70", the result holds
		// one entry, confidence-threshold=70. The session count is not included; Run passes it
		// separately.
		Properties ret = null;
		ret = new Properties();
		if (confidenceThreshold.getSelection()) {
			try {
				ret.setProperty("confidence-threshold", confidenceThresholdField.getText());
			} catch(Exception e) {
			}
		}
		if (sensitivity.getSelection()) {
			try {
				ret.setProperty("sensitivity-level", sensitivityField.getText());
			} catch (Exception e) {
			}
		}
		if (speedvsaccuracy.getSelection()) {
			try {
				ret.setProperty("speed-vs-accuracy", speedvsaccuracyField.getText());
			} catch(Exception e) {
			}
		}
		if (speechcompletetimeout.getSelection()) {
			ret.setProperty("speech-complete-timeout", speechcompletetimeoutField.getText());
		}
		if (speechincompletetimeout.getSelection()) {
			ret.setProperty("speech-incomplete-timeout", speechincompletetimeoutField.getText());
		}
		if (maxNBest.getSelection()) {
			ret.setProperty("n-best-list-length", maxNBestField.getText());
		}
		return ret;
	}

	/**
	 * One switch handles every id set on the widgets. After the chosen case, validate and
	 * setGrammarSectionButtonState run; only the early returns in the voice-test case skip them.
	 */
	private void buttonPressed(int id) {
	    TableItem[] selectedTableItems = null;
        // Fetched once up front because most cases write a checkbox state or a value into it.
        Properties properties = editor.getTestProperties();
	    switch(id){
	    case 40:
	        testResultsList.removeAll();
	        clearButton.setEnabled(false);
	        saveAsButton.setEnabled(false);
	        break;
	    case 92:
	        // Works through every selected row in turn. Redraw is suspended so that several row
	        // updates repaint only once.
	        selectedTableItems = grammarTable.getSelection();
	        grammarTable.setRedraw(false);
	        for(int i = 0; i < selectedTableItems.length; i++){
	            Element data = (Element)selectedTableItems[i].getData();
	            // edit the transcription
	            String transpath = data.getAttribute("transcription");
	            String trantype = data.getAttribute("audio_type");

	            File transFile = null;

	            // A transcription counts as existing only when the transcription attribute is
	            // non-empty and the audio type is directory or manifest. A single audio file or a
	            // URI always goes to the offer to build a manifest.
	            if (transpath.length() > 0 &&
	            		(("directory".equals(trantype)) ||
	            		 ("manifest".equals(trantype)))) {
	            	// some sort of transcript exists
	            	transFile = new File(transpath);
	            } else {
	            	// don't have a transcript, need to create a manifest from the audio
	            	
	            	String audiopath = data.getAttribute("audio");
	    	    	String trantitle = MRCPTestToolPlugin.getResourceString("GrammarTest.CreateManifest.title");
	    	    	String tranmessage = MRCPTestToolPlugin.getResourceString("GrammarTest.ConvertAudioManifest.message");
	    			// If the user declines, transFile stays null and nothing is opened for this
	    			// row.
	    			boolean createResult = MessageDialog.openQuestion(myShell,trantitle,tranmessage);
	    			if(createResult){
	    				FileDialog fileDlgExp = new FileDialog(myShell, SWT.OPEN);
	    				fileDlgExp.setText(MRCPTestToolPlugin.getResourceString("GrammarTypePage.ManifestDialog.title"));
	    				fileDlgExp.setFilterNames(IEntryWizardConstants.AUDIO_MANIFEST_NAMES);
	    				fileDlgExp.setFilterExtensions(IEntryWizardConstants.AUDIO_MANIFEST_EXTS);
	    				File afile;
	    				if (audiopath.indexOf(':') < 2) {
	    					afile = new File(audiopath);
	    					afile = afile.getParentFile();
	    				} else {
	    					afile = AddNewEntryTypePage.getDefaultDirectory();
	    				}
	    				if(afile != null ){
	    					fileDlgExp.setFilterPath(afile.getAbsolutePath());
	    				}
	    				String outPath = fileDlgExp.open();
	    		        String inPath = null;
	    				if(outPath != null){
	    					// The extension is forced, so a name such as "tests" becomes
	    					// "tests.xcr".
	    					if (!outPath.endsWith(".xcr")) {
	    						outPath = outPath + ".xcr";
	    					}
		                transFile = new File(outPath);
		                // After the manifest is written, the row's audio and transcription both
		                // point to the new file and its type becomes manifest. updateFolder then
		                // redraws the row from the changed element.
		                GrammarTest.convertToManifest(myShell, outPath, audiopath);
		                transpath = transFile.getAbsolutePath();
	    		        data.setAttribute("audio", transpath);
	    		        data.setAttribute("audio_type", "manifest");
	    		        data.setAttribute("transcription", transpath);
	    		        contentProvider.updateFolder(data);
	    				} // outPath
	    			} // createResult
	            } // convert audio to manifest
	            // Null when the user declined or cancelled the file dialog. A failed open is
	            // reported per row, and the loop goes on to the next selection.
	            if (transFile != null) {
	            	try {
	            		TranscriptionManager.edit(transFile, "com.ibm.voicetools.transcription.TranscriptionEditor");
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            		String msg = MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.editFailure", transpath);
	            		showErrorMessage(msg);
	            	} // end try-catch
				} // edit
	        } // for
	        grammarTable.setRedraw(true);
	        setGrammarSectionButtonState();
            break;
	    case 200:
	        // Assumes one selected row: the button is enabled only when exactly one row is
	        // selected, so index 0 exists.
	        selectedTableItems = grammarTable.getSelection();
	        grammarTable.setRedraw(false);
	        {
	            Element data = (Element)selectedTableItems[0].getData();
	            String grampath = data.getAttribute("grammar");
	            // edit the grammar manifest, if one exists
	            boolean isManifest = GrammarTest.isGrammarManifest(grampath);
	            if(!isManifest){
					String title = MRCPTestToolPlugin.getResourceString("GrammarTest.CreateManifest.title");
					String message = MRCPTestToolPlugin.getResourceString("GrammarTest.ConvertGrammarManifest.message");
					boolean create = MessageDialog.openQuestion(myShell,title,message);
					if(create){
						FileDialog fileDlgExp = new FileDialog(myShell, SWT.OPEN);
						fileDlgExp.setText(MRCPTestToolPlugin.getResourceString("GrammarTypePage.ManifestDialog.title"));
						fileDlgExp.setFilterNames(IEntryWizardConstants.GRAMMAR_MANIFEST_NAMES);
						fileDlgExp.setFilterExtensions(IEntryWizardConstants.GRAMMAR_MANIFEST_EXTS);
						File file;
						// Unlike the audio case, the dialog starts at the grammar path itself
						// rather than its parent folder when the path looks local.
						if (grampath.indexOf(':') < 2) {
							file = new File(grampath);
						} else {
							file = AddNewEntryTypePage.getDefaultDirectory();
						}
						if(file != null ){
							fileDlgExp.setFilterPath(file.getAbsolutePath());
						}
						String outPath = fileDlgExp.open();
						File saveFile = null;
						if(outPath != null){
							// A name without the extension gets ".gmf" appended before the
							// manifest is written.
							if (!outPath.endsWith(".gmf"))
								outPath = outPath + ".gmf";
							saveFile = new File(outPath);
							GrammarTest.convertToManifest(myShell, outPath, grampath);
							grampath = saveFile.getAbsolutePath();
	    			        data.setAttribute("grammar", grampath);
	    			        data.setAttribute("grammar_type", "manifest");
	    			        contentProvider.updateFolder(data);
							}
						}
					}

				// Skipped when the path is empty. This runs whether or not a conversion just
				// happened, so an existing manifest opens directly.
				if (grampath.length() > 0) {
					try {
						// open the manifest in an editor
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						Path path = new Path(grampath);
						// getFileForLocation returns null for paths outside the workspace, so such
						// files open in the system's external editor through an XCREditorInput
						// instead of the workspace editor.
						IFile myFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path); 
						if (myFile != null) {
							IDE.openEditor(page, myFile);
						} else {
							page.openEditor(new XCREditorInput(new File(grampath)), "org.eclipse.ui.systemExternalEditor");
						}
					} catch (Exception e) {
						e.printStackTrace();
			            String msg = MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.editFailure", grampath);
			            showErrorMessage(msg);
					}
	            }
	        }
	        grammarTable.setRedraw(true);
	        setGrammarSectionButtonState();
            break;
	    case 500:
	        grammarTable.selectAll();
			setGrammarSectionButtonState();
	        break;
	    case 600:
	        grammarTable.deselectAll();
			setGrammarSectionButtonState();
	        break;   
	    // The cell modifier remembers the last cell the user touched. Column 0 opens the wizard on
	    // the grammar side, and any other column on the audio side. Nothing opens if no node has
	    // been touched.
	    case 70:
	        Node node = this.cellModifier.getSelectedNode();
	        int column = this.cellModifier.getSelectedColumn();
	        if(node != null){
	        	if(column == 0){
	        		// Browse the grammar
			        modifyEntry(node, contentProvider, 0);
	        	}else{
	        		// Browse the audio
			        modifyEntry(node, contentProvider, 1);
	        	}
	        }
            break; 
	    case 45:
            selectedTableItems = grammarTable.getSelection();
            grammarTable.setRedraw(false);
            // Each selected element is detached from its DOM parent first and then removed from
            // the viewer, so the document and the table stay in step.
            for(int i = 0; i < selectedTableItems.length; i++){
    	        Node delete = (Node)selectedTableItems[i].getData();
    	        Node parent = delete.getParentNode();
    	        parent.removeChild(delete);
    	        contentProvider.removeFolder(delete);
            }
            grammarTable.setRedraw(true);
            setGrammarSectionButtonState();
            break; 
	    case 601:
	    	// The wizard adds the new entry to the document and reports it to the same content
	    	// provider that feeds the table.
	    	addNewEntry(editor.getDocument(), contentProvider);
            break;
	    case 96:
            boolean isSelectedNumSessions = numSessions.getSelection();
            // When checked, the current field text is stored at once. When unchecked, the stored
            // value goes back to "1", so an unchecked box cannot leave a larger session count in
            // the properties.
            if(isSelectedNumSessions){
            	numSessionsField.setEnabled(true);
                numSessionsField.setFocus();
                numSessionsField.setSelection(0, numSessionsField.getText().length());//Select what was in the field
                //Set the property to the current value of the num sessions field
                properties.setProperty("properties.data.value.numSessions", numSessionsField.getText());
            }else{
            	numSessionsField.setEnabled(false);
                numSessions.setFocus();
              //Set the property to the default value of the num sessions field
                properties.setProperty("properties.data.value.numSessions", "1");
            }
            //Set whether the num sessions checkbox is selected or not
            properties.setProperty("properties.data.selected.numSessions", isSelectedNumSessions?"1":"0");
        	break;
	    case 46:
			// The next test label becomes the job id and, together with the editor input's name,
			// the job's label.
			String tmp = editor.getNextTestLabel();
            String identifier = GrammarTestJob.getJobLabel(editor.getEditorInput().getName(), tmp);				
	    	Properties runProperties = getMRCPProperties();
	    	boolean autoSave = autoSaveButton.getSelection();
	    	// The job carries everything it needs as properties: auto-save flag, editor, id, MRCP
	    	// settings, full job type and session count. schedule returns at once, and progress
	    	// comes back later through running and done.
	    	GrammarTestJob job = new GrammarTestJob( identifier, null );
	    	job.setResource(editor.getFile());
          	job.setUser( false );
          	job.setProperty( GrammarTestJob.QN_AUTOSAVE, new Boolean(autoSave));
          	job.setProperty( GrammarTestJob.QN_EDITOR, editor);
          	job.setProperty( GrammarTestJob.QN_JOBID, tmp);
          	job.setProperty( GrammarTestJob.QN_SETTINGS, runProperties);
          	job.setProperty( GrammarTestJob.QN_JOBTYPE, GrammarTestJob.JOBTYPE_FULL );
          	job.setProperty( GrammarTestJob.QN_SESSIONS, new Integer(getNumSessions()));
          	job.addJobChangeListener(editor);
        	// Tab items 0 and 1 must implement IJobChangeListener for these casts to succeed; done
        	// unregisters this tab from the job once it finishes.
        	job.addJobChangeListener((IJobChangeListener)editor.getTabItem(0));
        	job.addJobChangeListener((IJobChangeListener)editor.getTabItem(1));
          	job.setShell( myShell );
          	job.schedule();
            break;
	    case 91:
        	properties.setProperty("properties.data.selected.autoSave", autoSaveButton.getSelection()?"1":"0");        	
         	break;
	    case 95:
        	properties.setProperty("properties.data.selected.resultsTabOnRun", displayResultsOnRun.getSelection()?"1":"0");        	
         	break;
	    case 71:
	        // Every setting is reset in both places, the widgets and the stored properties, so the
	        // next session also reopens with defaults. Because initialized is true by now, each
	        // setText here triggers validate.
	        confidenceThreshold.setSelection(DEFAULT_CONFIDENCE_SELECTED.equals("1"));
	        properties.setProperty("properties.data.selected.confidence", DEFAULT_CONFIDENCE_SELECTED);
	        confidenceThresholdField.setEnabled(DEFAULT_CONFIDENCE_SELECTED.equals("1"));
            confidenceThresholdField.setText(DEFAULT_CONFIDENCE_VALUE);
            properties.setProperty("properties.data.value.confidence", DEFAULT_CONFIDENCE_VALUE);
            
	        sensitivity.setSelection(DEFAULT_SENSITIVITY_SELECTED.equals("1"));
            properties.setProperty("properties.data.selected.sensitivity", DEFAULT_SENSITIVITY_SELECTED);
            sensitivityField.setEnabled(DEFAULT_SENSITIVITY_SELECTED.equals("1"));
            sensitivityField.setText(DEFAULT_SENSITIVITY_VALUE);
            properties.setProperty("properties.data.value.sensitivity", DEFAULT_SENSITIVITY_VALUE);
            
	        speedvsaccuracy.setSelection(DEFAULT_SPEED_VS_ACCURACY_SELECTED.equals("1"));
            properties.setProperty("properties.data.selected.speedvsaccuracy", DEFAULT_SPEED_VS_ACCURACY_SELECTED);
            speedvsaccuracyField.setEnabled(DEFAULT_SPEED_VS_ACCURACY_SELECTED.equals("1"));
            speedvsaccuracyField.setText(DEFAULT_SPEED_VS_ACCURACY_VALUE);
            properties.setProperty("properties.data.value.speedvsaccuracy", DEFAULT_SPEED_VS_ACCURACY_VALUE);            
            
	        speechcompletetimeout.setSelection(DEFAULT_COMPLETE_TIMEOUT_SELECTED.equals("1"));
            properties.setProperty("properties.data.selected.completetimeout", DEFAULT_COMPLETE_TIMEOUT_SELECTED);
            speechcompletetimeoutField.setEnabled(DEFAULT_COMPLETE_TIMEOUT_SELECTED.equals("1"));
            speechcompletetimeoutField.setText(DEFAULT_COMPLETE_TIMEOUT_VALUE);
            properties.setProperty("properties.data.value.completetimeout", DEFAULT_COMPLETE_TIMEOUT_VALUE);

            speechincompletetimeout.setSelection(DEFAULT_INCOMPLETE_TIMEOUT_SELECTED.equals("1"));
            properties.setProperty("properties.data.selected.incompletetimeout", DEFAULT_INCOMPLETE_TIMEOUT_SELECTED);
            speechincompletetimeoutField.setEnabled(DEFAULT_INCOMPLETE_TIMEOUT_SELECTED.equals("1"));
            speechincompletetimeoutField.setText(DEFAULT_INCOMPLETE_TIMEOUT_VALUE);
            properties.setProperty("properties.data.value.incompletetimeout", DEFAULT_INCOMPLETE_TIMEOUT_VALUE);

            maxNBest.setSelection(DEFAULT_NBEST_SELECTED.equals("1"));
            properties.setProperty("properties.data.selected.nbest", DEFAULT_NBEST_SELECTED);
            maxNBestField.setEnabled(DEFAULT_NBEST_SELECTED.equals("1"));
            maxNBestField.setText(DEFAULT_NBEST_VALUE);
            properties.setProperty("properties.data.value.nbest", DEFAULT_NBEST_VALUE);
            
            numSessions.setSelection(DEFAULT_NUM_SESSIONS_SELECTED.equals("1"));
            properties.setProperty("properties.data.selected.numSessions", DEFAULT_NUM_SESSIONS_SELECTED);
            numSessionsField.setEnabled(DEFAULT_NUM_SESSIONS_SELECTED.equals("1"));
            numSessionsField.setText(DEFAULT_NUM_SESSIONS_VALUE);
            properties.setProperty("properties.data.value.numSessions", DEFAULT_NUM_SESSIONS_VALUE);

			// Auto-save and show-results are reset to checked, following their "1" defaults.
			autoSaveButton.setSelection(DEFAULT_AUTOSAVE_SELECTED.equals("1"));
			properties.setProperty("properties.data.selected.autoSave", DEFAULT_AUTOSAVE_SELECTED);
			displayResultsOnRun.setSelection(DEFAULT_DISPLAY_RESULTS_SELECTED.equals("1"));
			properties.setProperty("properties.data.selected.resultsTabOnRun", DEFAULT_DISPLAY_RESULTS_SELECTED);
	        break;      
	    case 6111:
            // Only the checked state is stored here; the field's value is saved by its focus
            // listener. Checking the box moves focus to the field and selects its text for
            // overtyping.
            boolean isSelectedEDC = confidenceThreshold.getSelection();
            if(isSelectedEDC){
            	confidenceThresholdField.setEnabled(true);
                confidenceThresholdField.setFocus();
                confidenceThresholdField.setSelection(0, confidenceThresholdField.getText().length());//Select what was in the field
            }else{
            	confidenceThresholdField.setEnabled(false);
                confidenceThreshold.setFocus();
            }
            //Set whether the confidence checkbox is selected or not
            properties.setProperty("properties.data.selected.confidence", isSelectedEDC?"1":"0");
        	break;
	    case 6222:
            // Same pattern as confidence: enable the field and select its text, or disable it and
            // return focus to the checkbox.
            boolean isSelectedSensitivity = sensitivity.getSelection();
            if(isSelectedSensitivity){
            	sensitivityField.setEnabled(true);
                sensitivityField.setFocus();
                sensitivityField.setSelection(0, sensitivityField.getText().length());//Select what was in the field
            }else{
            	sensitivityField.setEnabled(false);
                sensitivity.setFocus();
            }
            //Set whether the sensitivity checkbox is selected or not
            properties.setProperty("properties.data.selected.sensitivity", isSelectedSensitivity?"1":"0");
        	break;
	    case 72:
	        // Same toggle pattern for speed-versus-accuracy.
	        boolean isSelectedSPV = speedvsaccuracy.getSelection();
            if(isSelectedSPV){
            	speedvsaccuracyField.setEnabled(true);
                speedvsaccuracyField.setFocus();
                speedvsaccuracyField.setSelection(0, speedvsaccuracyField.getText().length());//Select what was in the field
            }else{
            	speedvsaccuracyField.setEnabled(false);
                speedvsaccuracy.setFocus();
            }
            //Set whether the speed v. accuracy checkbox is selected or not
            properties.setProperty("properties.data.selected.speedvsaccuracy", isSelectedSPV?"1":"0");
        	break;	   	    	
	    case 73:
	        // Same toggle pattern for the complete timeout.
	        boolean isSelectedSCT = speechcompletetimeout.getSelection();
            if(isSelectedSCT){
            	speechcompletetimeoutField.setEnabled(true);
                speechcompletetimeoutField.setFocus();
                speechcompletetimeoutField.setSelection(0, speechcompletetimeoutField.getText().length());//Select what was in the field
            }else{
            	speechcompletetimeoutField.setEnabled(false);
                speechcompletetimeout.setFocus();
            }
            //Set whether the speech complete timeout checkbox is selected or not
            properties.setProperty("properties.data.selected.completetimeout", isSelectedSCT?"1":"0");
        	break;
	    case 74:
	        // Same toggle pattern for the incomplete timeout.
	        boolean isSelectedSICT = speechincompletetimeout.getSelection();
            if(isSelectedSICT){
            	speechincompletetimeoutField.setEnabled(true);
                speechincompletetimeoutField.setFocus();
                speechincompletetimeoutField.setSelection(0, speechincompletetimeoutField.getText().length());//Select what was in the field
            }else{
            	speechincompletetimeoutField.setEnabled(false);
                speechincompletetimeout.setFocus();
            }
            //Set whether the speech incomplete timeout checkbox is selected or not
            properties.setProperty("properties.data.selected.incompletetimeout", isSelectedSICT?"1":"0");
        	break;		   
	    case 50:
	        // Same toggle pattern for n-best.
	        boolean isSelectedNB = maxNBest.getSelection();
            if(isSelectedNB){
            	maxNBestField.setEnabled(true);
                maxNBestField.setFocus();
                maxNBestField.setSelection(0, maxNBestField.getText().length());//Select what was in the field
            }else{
            	maxNBestField.setEnabled(false);
                maxNBest.setFocus();
            }
            //Set whether the n-best checkbox is selected or not
            properties.setProperty("properties.data.selected.nbest", isSelectedNB?"1":"0");
        	break; 	
	    case 94:
	    	// Uses the same checked-only settings as Run, so a voice-test script and a batch run
	    	// send the same recognizer parameters.
	    	Properties settings = getMRCPProperties();
	    	VoiceTest vt = new VoiceTest();
	    	vt.setDocument(editor.getDocument());
	    	vt.setRecoProperties(settings);
	    	String file = vt.getTargetScript(myShell);
	    	// A cancelled script choice returns at once, skipping the validate and button refresh
	    	// at the end of this method.
	    	if (file == null)
	    		return;
	    	// The files name the grammars and audio as paths of the OS the script runs on.
	    	int os = vt.getTargetOS(myShell);
	    	if (os == vt.OS_CANCEL)
	    		return;
	    	// Only a Linux choice produces Linux-style files; every other accepted OS choice
	    	// writes Windows-style files.
	    	vt.setFileOutputFormat(os == vt.OS_LINUX ? VoiceTest.FILETYPE_LINUX : VoiceTest.FILETYPE_WINDOWS);
	    	try {
				vt.createVoiceTestFiles(file);
			} catch (IOException e1) {
				// The message shows the exception's message and its toString; the batch tab stays
				// usable afterwards.
				MRCPTestToolPlugin.showErrorMessage(MRCPTestToolPlugin.getFormattedResourceString("TestDetailsTabItem.Error.VoiceTestScript", new String[] { e1.getMessage(), e1.toString() }), myShell);
				e1.printStackTrace();
			}
	    	
	        break;
	    default:
	        break;
	    }
        // Re-validates after the action, because adding, removing or converting entries and
        // toggling fields can change the run status.
        validate();
        setGrammarSectionButtonState();
	}

	/**
	 * Sets the buttons under the grammar section to be enabled or disabled based on the table's
	 * current content
	 */
	public void setGrammarSectionButtonState() {
		// syncExec runs the update on the UI thread and waits for it. This is needed because
		// running and done can be called from a job's thread, where touching SWT widgets directly
		// would fail.
		myShell.getDisplay().syncExec(new Runnable() { 
			public void run() { 
						
				// Any rows at all are enough to offer select all; the selection count is not
				// needed here.
				boolean globalEditAllowed = (grammarTable.getItemCount() > 0) ? true : false ;
		    	// there are some actions we don't want the user 
		    	// to take while a test is running
		    	if(browseButton != null){
		    		// Browse edits a single remembered cell, so it needs exactly one selected row
		    		// and an idle tab.
		    		if((grammarTable.getSelectionCount() != 1) || (fTestRunning == true)) {
		    			// only enable the browse action if one test item is selected and we are not running
		    			browseButton.setEnabled(false);
		    		} else {
		    			browseButton.setEnabled(true);
		    		}
		    	}
		    	if(removeSelectedButton != null){
		    		// Remove and deselect both need a non-empty viewer selection and no running
		    		// test.
		    		if((bulkTableViewer.getSelection().isEmpty()) || (fTestRunning == true)) {
		    			removeSelectedButton.setEnabled(false);
		    		} else {
		    			removeSelectedButton.setEnabled(true);
		    		}		    		
		    	}
		     	if(deselectAllButton != null){
		    		if((bulkTableViewer.getSelection().isEmpty()) || (fTestRunning == true)) {
		    			deselectAllButton.setEnabled(false);
		    		} else {
		    			deselectAllButton.setEnabled(true);
		    		}		    		
		    	}
		    	if(selectAllButton != null){
		    		if((globalEditAllowed == false) || (fTestRunning == true)) {
		    			selectAllButton.setEnabled(false);
		    		} else {
		    			selectAllButton.setEnabled(true);
		    		}
		    	}
		    	boolean enableEditManifestButton = false;
		    	boolean enableEditTranscriptButton = false;
		    	// Both edit buttons need exactly one selected row and no running test; whether the
		    	// target file exists is left to buttonPressed.
		    	if(!fTestRunning && grammarTable.getSelectionCount() == 1){
		    		TableItem[] selectedTableItems = grammarTable.getSelection();
		    		String grampath = selectedTableItems[0].getText(0);
		    		String audiopath = selectedTableItems[0].getText(1);
		            // always "edit", even if the manifest or transcription file doesn't exist
		    		enableEditManifestButton = true;
		            enableEditTranscriptButton = true;
		    	}
		    	if(editXCRButton != null){
			    	editXCRButton.setEnabled(enableEditTranscriptButton);
			    }
		    	if(editManifestButton != null){
			    	editManifestButton.setEnabled(enableEditManifestButton);
			    }
		    }
		});
  }
    
	public java.util.List getColumnNames() {
		// Arrays.asList gives a fixed-size list view over the column-name array.
		return Arrays.asList(columnNames);
	}

    protected void updateGrammarContextMenu(){
    }
    
	/*
	 * Returns True if every enabled item has a status that is not an error
	 * and a compiled grammar. Returns False otherwise.
	 */
    protected boolean filesOK(GrammarItem[] gi){
        // Disabled items are skipped. The first enabled item with a null status, a status equal to
        // the error label (ignoring case), or no compiled grammar makes the result false. An empty
        // array gives true.
        TableItem selectedItem = null;
        String filename = null;
        String status = null;

        for(int i = 0; i < gi.length; i++){
            if(gi[i].getEnabled()){
                status = gi[i].getStatus();
                
                if(status == null || status.equalsIgnoreCase(MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.error"))){
                    // an error label from gui is also included
                    return false;
                }
                if (gi[i].getCompiledGrammar() == null) {
                	return false;
                }
            }
        }

        return true;
    }

	/**
	 * Warns the user that something went wrong.
	 */
    public void showErrorMessage(String message){
    	// The image is loaded from a path relative to this class. MessageDialog.open blocks until
    	// the dialog closes, so the image is disposed only after it has been shown.
    	image = ImageDescriptor.createFromFile( this.getClass(), "../images/gttMRCP.gif" ).createImage();
         new MessageDialog(myShell,MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.title"),image,
             message,
             MessageDialog.ERROR,
             new String[] { IDialogConstants.OK_LABEL }, 0).open();
	    image.dispose();
    }
    /**
     * Returns the grammar items of the table.
     */
    public GrammarItem[] getAllCurrentGrammarItems(){
        // The array is sized to the list, so toArray fills it and returns it without allocating
        // another.
        GrammarItem[] theGrammarItems = new GrammarItem[grammarTableItems.size()];
        grammarTableItems.toArray(theGrammarItems);
        return theGrammarItems;
    }

    public Shell getShell(){
        return myShell;
    }

    public int getMaxNBest(){
        // The field text is trimmed and parsed whether or not the checkbox is set. For example, "
        // 5 " gives 5, while "" or "five" falls back to 1.
        int ret = 1;
        try { 
            ret = Integer.parseInt(maxNBestField.getText().trim());
        } catch (NumberFormatException e) {     
        }
        return ret;
    }
  
    public TableViewer getGrammarTableViewer(){
        return bulkTableViewer;
    }

    public Button getRunButton(){
        return runButton;
    }
    
    public void validate() {
    	// Checks run in a fixed order: no entries; then each entry's grammar and audio; then each
    	// checked field. The first failure posts its status and returns, so the status line always
    	// shows a single problem.
    	StatusInfo status = new StatusInfo();
    	
    	ArrayList testData = editor.getDocument().getGrammarTestData();
    	String value;
    	Properties p;
    	int count = 0;
    	int numGrammars = 0;
    	int numTranscriptions = 0;
    	// A document with no test entries is an error, which also disables Run and Voice Test.
    	if (testData.size() == 0) {
            status.setError(MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.noTestData")); //$NON-NLS-1$
            updateStatus(status);
            return;
    	}
    	// make sure each grammar and transcription exist and are a valid type
    	while (count < testData.size()) {
    		p = (Properties)testData.get(count);
        	// make sure grammar path is valid and contains one or more grammars
			value = p.getProperty("grammar");
			// Grammar types are "file" (must be an existing file), "uri" (not checked on disk),
			// "manifest" (must exist and list at least one grammar), and anything else is treated
			// as a directory that must hold at least one grammar.
			String type = p.getProperty("grammar_type");
			java.util.List gramFiles = new ArrayList();

			if (type.equals("file")) {
				gramFiles.add((Object)value);
				if (!new File(value).isFile()) {
					status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.grammarFileInvalid", value));
		            updateStatus(status);
		            return;
				}
        	} else if (type.equals("uri")) {
        		gramFiles.add((Object)value);
			} else if (type.equals("manifest")) {
        		// test manifest
				File manifest = new File(value);
				if (!manifest.exists()) {
		            status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.grammarManifestNotFound", value));
		            updateStatus(status);
		            return;
				}
        		// try and get list of grammars, if none fail
        		gramFiles = GrammarTest.getGrammarFilesInManifest(manifest);
        		if (gramFiles.size() == 0) {
        			status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.grammarManifestInvalid", value));
		            updateStatus(status);
		            return;
        		}
        	} else {
        		// assume directory, test if it exists, contains one or more grammars
				gramFiles = GrammarTest.getGrammarFilesInFolder(new File(value));
        		if (!(new File(value).isDirectory()) || gramFiles.size() <= 0) {
        			status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.grammarDirectoryInvalid", value));
		            updateStatus(status);
		            return;
        		}
        	}
        	// Counted across all entries; a file or a URI adds 1.
        	numGrammars += gramFiles.size();

	        // make sure transcription path is valid and contains one or more transcriptions
			value = p.getProperty("audio");
			type = p.getProperty("audio_type");
			java.util.List audioFiles = new ArrayList();
			
			// Audio goes through the same four cases, except that a manifest must also pass
			// isValidBaseLoc before its audio list is read.
			if (type.equals("file")) {
				audioFiles.add((Object)value);
				if (!new File(value).isFile()) {
					status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.audioFileInvalid", value));
		            updateStatus(status);
		            return;
				}
        	} else if (type.equals("uri")) {
        		audioFiles.add((Object)value);
			} else if (type.equals("manifest")) {
        		// test manifest
				File manifest = new File(value);
				if (!manifest.exists()) {
		            status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.audioManifestNotFound", value));
		            updateStatus(status);
		            return;
				}
				if (!GrammarTest.isValidBaseLoc(manifest)) {
		            status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.InvalidAudioManifestBaseLoc", value));
		            updateStatus(status);
		            return;
				}
        		// try and get list of audio files, if none fail
        		audioFiles = GrammarTest.getAudioFilesInManifest(manifest);
        		if (audioFiles.size() == 0) {
        			status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.audioManifestInvalid", value));
		            updateStatus(status);
		            return;
        		}
        	} else {
        		// assume directory, test if it exists, contains one or more audio files
				audioFiles = GrammarTest.getAudioFilesInFolder(new File(value));
        		if (!(new File(value).isDirectory()) || audioFiles.size() <= 0) {
        			status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.audioDirectoryInvalid", value));
		            updateStatus(status);
		            return;
        		}
        	}

        	numTranscriptions += audioFiles.size();
        	
        	// Because the totals accumulate over entries, these checks look at everything seen so
        	// far, not just the current entry.
        	if (numGrammars == 0) {
    			status.setError(MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.noGrammarFilesFound"));
	            updateStatus(status);
	            return;
        	} else if (numTranscriptions == 0) {
    			status.setError(MRCPTestToolPlugin.getResourceString("GrammarTestTabItem.noAudioFilesFound"));
	            updateStatus(status);
	            return;
        	} else if ((gramFiles == null) || gramFiles.size() == 0) {
	            status.setWarning(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.noGrammarFilesInDirectory", p.getProperty("grammar")));
	            updateStatus(status);
	            return;
        	} else if ((audioFiles == null) || audioFiles.size() == 0) {
	            status.setWarning(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.noAudioFilesInDirectory", value));
	            updateStatus(status);
	            return;
        	}
        	// Moves to the next entry only after both of its paths passed.
        	count++;
        }
    	
        // ret is set to 1 when the checked field holds an invalid value
        int ret = 0;
        if (confidenceThreshold != null && confidenceThresholdField != null && confidenceThreshold.getSelection()) {
        	String text = confidenceThresholdField.getText();
        	try {
        		// For example, "50" passes, "0" and "101" fall outside 1 to 100, and "abc" throws
        		// NumberFormatException. The last three each set the flag.
        		int intValue = new Integer(text).intValue();
        		if (intValue < 1 || intValue > 100) {
        			ret = 1;
        		}
        	} catch(NumberFormatException e) {
        		ret = 1;
        	}
        	if (ret == 1) {
                status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.invalidConfidence", "1-100"));
                updateStatus(status);
        		// On failure, focus moves into the bad field and its text is selected so it can be
        		// retyped at once.
        		confidenceThresholdField.setFocus();
        		confidenceThresholdField.setSelection(0, text.length());
        		return;
        	}
        }

        ret = 0;
        if (sensitivity != null && sensitivityField != null && sensitivity.getSelection()) {
        	String text = sensitivityField.getText();
        	try {
        		int intValue = new Integer(text).intValue();
        		if (intValue < 1 || intValue > 100) {
        			ret = 1;
        		}
        	} catch(NumberFormatException e) {
        		ret = 1;
        	}
        	if (ret == 1) {
                status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.invalidSensitivity", "1-100"));
                updateStatus(status);
        		sensitivityField.setFocus();
        		sensitivityField.setSelection(0, text.length());
        		return;
        	}
        }

        ret = 0;
        if (speedvsaccuracy != null && speedvsaccuracyField != null && speedvsaccuracy.getSelection()) {
        	String text = speedvsaccuracyField.getText();
        	try {
        		int intValue = new Integer(text).intValue();
        		if (intValue < 1 || intValue > 100) {
        			ret = 1;
        		}
        	} catch(NumberFormatException e) {
        		ret = 1;
        	}
        	if (ret == 1) {
                status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.invalidSpeedVsAccuracy", "1-100"));
                updateStatus(status);
        		speedvsaccuracyField.setFocus();
        		speedvsaccuracyField.setSelection(0, text.length());
        		return;
        	}
        }

        ret = 0;
        if (speechcompletetimeout != null && speechcompletetimeoutField != null && speechcompletetimeout.getSelection()) {
        	String text = speechcompletetimeoutField.getText();
        	try {
        		int intValue = new Integer(text).intValue();
        		// Timeouts have no upper bound: "0" passes, "-1" fails, and anything that does not
        		// parse as an int, such as "1.5", fails.
        		if (intValue < 0) {
        			ret = 1;
        		}
        	} catch(NumberFormatException e) {
        		ret = 1;
        	}
        	if (ret == 1) {
                status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.invalidCompleteTimeout", "0-n"));
                updateStatus(status);
        		speechcompletetimeoutField.setFocus();
        		speechcompletetimeoutField.setSelection(0, text.length());
        		return;
        	}
        }

        ret = 0;
        if (speechincompletetimeout != null && speechincompletetimeoutField != null && speechincompletetimeout.getSelection()) {
        	String text = speechincompletetimeoutField.getText();
        	try {
        		int intValue = new Integer(text).intValue();
        		if (intValue < 0) {
        			ret = 1;
        		}
        	} catch(NumberFormatException e) {
        		ret = 1;
        	}
        	if (ret == 1) {
                status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.invalidIncompleteTimeout", "0-n"));
                updateStatus(status);
        		speechincompletetimeoutField.setFocus();
        		speechincompletetimeoutField.setSelection(0, text.length());
        		return;
        	}
        }        
        
        ret = 0;
        if (maxNBest != null && maxNBestField != null && maxNBest.getSelection()) {
        	String text = maxNBestField.getText();
        	try {
        		int intValue = new Integer(text).intValue();
        		// N-best uses the same 1 to 100 range as the percentage settings.
        		if (intValue < 1 || intValue > 100) {
        			ret = 1;
        		}
        	} catch(NumberFormatException e) {
        		ret = 1;
        	}
        	if (ret == 1) {
        		status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.invalidNBest", "1-100"));
                updateStatus(status);
        		maxNBestField.setFocus();
        		maxNBestField.setSelection(0, text.length());
        		return;
        	}
        }        
        
        ret = 0;
        if (numSessions != null && numSessionsField != null && numSessions.getSelection()) {
            String text = numSessionsField.getText();
            try {
                int intValue = new Integer(text).intValue();
                // Sessions accept 1 to 256. Unlike the other checks, a failure here does not move
                // focus to the field.
                if (intValue < 1 || intValue > 256) {
                    ret = 1;
                }
            } catch(NumberFormatException e) {
                ret = 1;
            }
            if (ret == 1) {
                status.setError(MRCPTestToolPlugin.getFormattedResourceString("GrammarTestTabItem.invalidNumSessions", "1-256"));
                updateStatus(status);
                return;
            }
        }

        // An OK status with a blank message replaces any earlier error, which also re-enables Run
        // and Voice Test.
        updateStatus(new Status(IStatus.OK, "com.ibm.voicetools.grammar.testtool.batch", 0, " ", null));   // clears error message
    }
        
    /**
     * Update the message line and the status of the dialog. Valid values
     * for severity are <code>IStatus.OK</code>, <code>IStatus.WARNING</code>,
     * <code>IStatus.ERROR</code>.
     *
     * @param status
     * 		The status of the validation
     */
    protected void updateStatus(IStatus status) {
    	// Stored first, so getStatus returns the latest result even when the status line is gone.
    	// The buttons and the line are updated only while the line is alive.
    	fLastStatus = status;
        if (fStatusLine != null && !fStatusLine.isDisposed()) {
        	updateButtonsEnableState(status);
            fStatusLine.setErrorStatus(status);
        }
    }
    
    public IStatus getStatus(){
    	return fLastStatus;
    }
    
	/**
	 * status.matches(ERROR) tests the severity bits, so a warning or OK status leaves both buttons
	 * enabled and only an error disables them.
	 */
	protected void updateButtonsEnableState(IStatus status) {
		if (runButton != null && !runButton.isDisposed()) {
			// The validation error is of ERROR so the button must be disabled.
			runButton.setEnabled(!status.matches(IStatus.ERROR));
		}
		if (voiceTestButton != null && !voiceTestButton.isDisposed()) {
			// The validation error is of ERROR so the button must be disabled.
			voiceTestButton.setEnabled(!status.matches(IStatus.ERROR));
		}
	}
	
	
	/*
	 * --------------- Implementation of IJobChangeListener members ----------------
	 */
	
	public void aboutToRun(IJobChangeEvent event) {
	}

	public void awake(IJobChangeEvent event) {
	}

	/**
	 * Clears the running flag and refreshes the table buttons. This tab is then removed as a
	 * listener, so the finished job keeps no reference to it.
	 */
	public void done(IJobChangeEvent event) {
		// reset view to start state
		this.fTestRunning = false;
		setGrammarSectionButtonState();		
		event.getJob().removeJobChangeListener(this);		
	}

	/**
	 * Sets the flag before refreshing, so the table buttons lock while the job runs. The
	 * results-tab switch reads a checkbox, so it also runs through syncExec on the UI thread.
	 */
	public void running(IJobChangeEvent event) {
		// initialize view to a running state
		this.fTestRunning = true; //disable the grammar table viewer
        setGrammarSectionButtonState();
		// prepare the results tab for display to the user
		myShell.getDisplay().syncExec(new Runnable() { 
			public void run() { 
		        if (displayResultsOnRun.getSelection()){
		        	editor.setTabItem( 1 );
		        }
		    }
		});		
	}

	public void scheduled(IJobChangeEvent event) {
	}

	public void sleeping(IJobChangeEvent event) {
	}    
	
	/**
	 * Always true for this tab.
	 */
	public boolean getRunInBackground() {
		return true;
	}

	public int getNumSessions() {
		// Starts at the length of "1", which is 1, so an unchecked box gives one session. With the
		// box checked, "8" gives 8, while "300" or "x" gives 1.
		int ret = DEFAULT_NUM_SESSIONS_VALUE.length();
		if (numSessions != null && numSessionsField != null && numSessions.getSelection()) {
			String text = numSessionsField.getText();
			try {
				ret = new Integer(text).intValue();
				if (ret < 1 || ret > 256) {
					ret = 1;
				}
			} catch(NumberFormatException e) {
				ret = 1;
			}
			if (ret == 1) {
				return 1;
			}
		}
		return ret;
	}

    /**
     *  Show a dialog that allows user to add a new grammar or XCR entry to the test data
     */
    private AddEntryWizard addNewEntry(GrammarTestDocument document, GrammarTableContentProvider provider){
	    // The wizard is initialized with the editor's workbench and no selection, then shown
	    // modally; the method returns only after the dialog closes.
	    AddEntryWizard wizard = new AddEntryWizard(document, provider);
	    wizard.init(editor.getSite().getWorkbenchWindow().getWorkbench(), null);
	    WizardDialog dialog = new WizardDialog(myShell, wizard);
	    dialog.create();
	    dialog.open();
	    return wizard;
    }
	
    /**
     *  Show a dialog that allows user to modify a given entry in the grammar
     * 
     * @param node the data node to be modified
     * @param columnNumber the column of the node that is being modified. The column contains the grammar entry if columnNumber=0,
     * or the XCR if it is 1.
     */
    private ModifyEntryWizard modifyEntry(Node node, GrammarTableContentProvider provider, int columnNumber) {
	    // Same modal flow as addNewEntry; columnNumber tells the wizard whether the grammar side
	    // (0) or the audio side (1) of the node is being changed.
	    ModifyEntryWizard wizard = new ModifyEntryWizard(node, provider, columnNumber);
	    wizard.init(editor.getSite().getWorkbenchWindow().getWorkbench(), null);
	    WizardDialog dialog = new WizardDialog(myShell, wizard);
	    dialog.create();
	    dialog.open();
	    return wizard;
    }
}
