/*
 * Collects the settings for a CTSM test run in a modal SWT dialog, turns them into one ctsm
 * command line and runs that command on a remote host over sockets. createDialogArea builds the
 * widgets, and initializeValues fills them from the preference store. The grammar list holds
 * entries of the form "path" weight, built by addAsrDataToList and edited by the button listeners.
 * On Run (the relabelled OK button), okPressed calls validatePage, which saves the fields to
 * preferences and checks them. buildCTSMCommand then uploads the audio file and every listed
 * grammar through fileTransfer and records the server-side names. executeCTSMCommand sends the
 * command, and cleanUpFilesFromServer removes the uploads, so it depends on buildCTSMCommand
 * having filled transferredFileList.
 */
package com.ibm.voicetools.vvt;

import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Lets the user input the parameters needed to run a CTSM test 
 * It collects the following information: 
 * 1. audio file(s) from which to obtain audio for testing 
 * 2. grammar file(s) that have reference rules for comparison Optional information: 
 * 3. frame size 
 * 4. audio offset 
 * 5. prompt offset 
 * 6. clone id 
 * 7. n-best 
 * 8. idle counter 
 * 9. connect mode
 */
public class CTSMRunOptions extends ToolsBasicDialog implements Listener {
	/**
	 * addAsrDataToList refuses new entries once the list holds this many or more.
	 */
	private int ASRDATALISTMAX = 20;

	/**
	 * Full path of the file passed to the constructor, or empty when none was given;
	 * initializeValues routes it to the audio field or to the grammar list by its extension.
	 */
	private String filename = ""; //$NON-NLS-1$
	private String shortfilename = ""; //$NON-NLS-1$

	/**
	 * Used as the audio offset whenever the audio file ends in ".au": initializeValues sets it on
	 * open, and validatePage sets it when the user confirms the missing-offset dialog.
	 */
	static final String WINDOW_TITLE = VVTToolsPlugin.getResourceString("CTSMApp.ctsmRunOptionsTitle"); //$NON-NLS-1$
	static final String AUDIO_OFFSET_AUFILE = "24"; //$NON-NLS-1$
	/**
	 * Each of the three socket calls connects to hostname on one of these ports: fileTransfer uses
	 * the transfer port, executeCTSMCommand uses the command port and cleanUpFilesFromServer uses
	 * the clean-up port.
	 */
	static final int transferToPort = TransferToServer.TRANSFER_TO_SERVER_PORT;
	static final int commandServerPort = VVTCommandServer.VVT_COMMAND_SERVER_PORT;
	static final int cleanUpFilesPort = RemoveFilesFromServer.REMOVE_FILES_FROM_SERVER_PORT;
	/**
	 * Word placed before each grammar file name inside the quoted -g argument that
	 * buildCTSMCommand writes.
	 */
	static final String asrDataType = "gram"; //$NON-NLS-1$

	/**
	 * Host for all three socket connections, and the host name shown in the connection error
	 * message.
	 */
	private String hostname = ""; //$NON-NLS-1$

	/**
	 * Its enabled state follows the connect mode selection, and buildCTSMCommand adds -d only when
	 * the box is both checked and enabled.
	 */
	Button uniqueLog;
	private Button eventLoopMode;
	private Button recycleChannels;
	private Button unicode;
	private Button playFlag;
	private Button audioFileBrowseButton;
	private Button grammarFileBrowseButton;
	private Button asrDataAddButton;
	private Button asrDataWeightAddButton;
	/**
	 * Its four items are added in a fixed order, and the preference stores only the selected
	 * index, so reordering the items changes what a saved index means.
	 */
	Combo connectMode;
	private Combo nbest;
	Text audioFileLocation;
	private Text cloneId;
	private Text frameSize;
	Text asrDataWeight;
	private Text idleCounter;
	private Text numberOfChannels;
	private Text audioOffset;
	private Text promptOffset;
	private Text pollTime;
	private Text stopTime;
	private Text numberOfTrialsPerChannel;
	private Text engineType;
	private Text poolPath;
	private Text appPath;
	private Label poolPathLabel;
	private Label appPathLabel;
	private Label engineTypeLabel;
	private Label audioFileLabel;
	private Label label_textField;
	private Label cloneIdLabel;
	private Label frameSizeLabel;
	private Label audioOffsetLabel;
	private Label promptOffsetLabel;
	private Label pollTimeLabel;
	private Label idleCounterLabel;
	private Label stopTimeLabel;
	private Label nbestLabel;
	private Label numberOfTrialsPerChannelLabel;
	private Label numberOfChannelsLabel;

	private Label asrDataListLabel;

	/**
	 * Each item is a double-quoted absolute path, a space and a weight that may be empty. The
	 * weight, build and clean-up code all cut an item at its first and last double quote, so paths
	 * containing quotes would split wrongly.
	 */
	List asrDataList;

	/**
	 * Reassigned many times in createDialogArea, where it always points at the container that
	 * receives the next widgets.
	 */
	private Composite composite, buttonComposite;
	// command line sent to the CTSM server
	private String ctsmCommand;
	
	/**
	 * Compiled grammar files found by the latest addAsrDataToList lookup; each one becomes its own
	 * list entry.
	 */
	private File[] fsgFiles;
	private String[] fsgFileNames;
	IFile grammarFile = null;
	/**
	 * Server-side names of uploaded files. Index 0 is the audio file and index i + 1 is grammar
	 * item i, so the length is the item count plus one. A slot stays null when that item's
	 * transfer threw.
	 */
	private String[] transferredFileList;
	// Checks whether to use AIX fsg dir
	boolean AIXfsg = true;
	private Shell ourShell;
	private Display display;
	/**
	 * Shared by getFsgFiles and getAIXFsgFiles to list only compiled grammar files.
	 */
	private static final FilterExt FSGFILTER = new FilterExt("fsg"); //$NON-NLS-1$
	
	/**
	 * Accepts a file when its name ends with the given text. The test is a plain suffix match, so
	 * with "fsg" both "a.fsg" and "afsg" pass, and the directory argument is ignored.
	 */
	static class FilterExt implements FilenameFilter {
	    private String ext;
	    
	    public FilterExt(String ext) {
	            this.ext = ext;
	    }
	    public boolean accept(File dir, String name) {
	    	return name.endsWith(ext);
	    }   
	}
	/**
	* Constructor for CTSMRunOptions
	*/
	public CTSMRunOptions(Shell ourShell, IFile grammarFile, String hostname) {
		// The dialog borrows the parent shell's window icon; the cast to Decorations gives access
		// to getImage.
		super(ourShell, WINDOW_TITLE, ((Decorations) ourShell).getImage());
		this.ourShell = ourShell;
		// With no starting file, filename stays empty and grammarFile stays null; initializeValues
		// then passes the empty name on, and nothing is added to the list.
		if (grammarFile != null) {
			// Concatenating with an empty string turns the workspace location path into its text
			// form.
			this.filename = grammarFile.getLocation() + ""; //$NON-NLS-1$
			this.shortfilename = grammarFile.getName();
			this.grammarFile = grammarFile;
		}
		this.hostname = hostname;
		
		// The AIX_BUILD flag is read from the toolkit plugin's store, not from the VVTToolsPlugin
		// store that holds the CTSM settings. If either the plugin or its store is missing, AIXfsg
		// keeps its default.
		if (VoiceToolkitPlugin.getDefault() != null) {
			IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();
			if (store != null)
				AIXfsg = store.getBoolean("AIX_BUILD"); //$NON-NLS-1$
		}
	}

	/**
	 * Records the real shell and its display before the superclass configures it. ourShell later
	 * parents the connection error dialog in okPressed.
	 */
	protected void configureShell(Shell newShell) {
		ourShell = newShell;
		display = ourShell.getDisplay();
		super.configureShell(ourShell);
	}

	/**
	 * Builds a two-column composite under parent and returns it.
	 */
	private Composite createButtonGroup(Composite parent) {
		Composite grp = new Composite(parent, SWT.LEFT);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;

		grp.setLayout(layout);
		parent.setData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));

		return grp;
	}

	/**
	 * Wraps the content in a titled SWT group that fills its cell horizontally and vertically and
	 * takes spare horizontal space.
	 */
	private Composite createGroup(Composite parent, String text) {
		// create a group widget
		Group group = new Group(parent, SWT.SHADOW_NONE);
		group.setText(text);
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);

		return (Composite) group;
	}

	/**
	 * Builds a composite with the given number of columns that fills its cell horizontally.
	 */
	private Composite createSliderGroup(Composite parent, int numColumns) {
		Composite outerContainer = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();

		layout.numColumns = numColumns;

		outerContainer.setLayout(layout);

		outerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		return outerContainer;
	}

	/**
	 * Builds a left-aligned radio button with default grid data.
	 */
	private Button createRadioButton(Composite parent, String label) {
		// create the widget
		Button button = new Button(parent, SWT.LEFT | SWT.RADIO);
		button.setText(label);

		// layout
		button.setLayoutData(new GridData());

		return button;
	}

	/**
	 * Every container in this dialog comes from here. It uses two pixels of vertical spacing and
	 * fills its cell without grabbing extra space, so callers that need stretching replace the
	 * layout data afterwards, as groupsComp does.
	 */
	private Composite createComposite(Composite parent, int numColumns) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Set numColumns in order to use GridLayout (g.l.)
		gridLayout.numColumns = numColumns;
		// Vertical spacing for g.l.
		gridLayout.verticalSpacing = 2;
		// Set the layout for this Composite to gridLayout
		group.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		group.setLayoutData(gridData);
		return group;
	}

	/**
	 * Registers this dialog as a Modify listener. handleEvent does nothing, so typing triggers no
	 * extra work; validation happens only in validatePage.
	 */
	private Text createTextField(Composite parent) {
		// create the widget
		Text textField = new Text(parent, SWT.SINGLE | SWT.BORDER);
		textField.addListener(SWT.Modify, this);

		// layout
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		textField.setLayoutData(gridData);

		return textField;
	}

	/**
	 * Also registers this dialog for Selection events, which go to the empty handleEvent. The real
	 * button actions come from the SelectionAdapters that callers attach.
	 */
	private Button createPushButton(Composite parent, String label) {
		// create the widget
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, this);

		// layout
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		button.setLayoutData(gridData);

		return button;
	}
	
	/**
	 * Adds an empty label that only takes up one grid cell. In a two-column composite, label,
	 * spacer, field, button gives a label row and then a field row, which is how each option puts
	 * its caption above its input.
	 */
	private void tabForward(Composite parent) {
		Label temp = new Label(parent, SWT.LEFT);
		new GridData();
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		temp.setLayoutData(gridData);
	}
	/**
	 * Creates the dialog area
	 */
	protected Control createDialogArea(Composite parent) {
		// Ties the dialog to a help context id, so the platform help key opens the CTSM page.
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.telephony.doc.ctsmapp"); //$NON-NLS-1$

		// A single column that stacks all the sections top to bottom; its first two-column child
		// holds the audio file row.
		Composite overallComposite = createComposite(parent, 1);
		this.composite = createComposite(overallComposite, 2);

		audioFileLabel = createLabel(composite, VVTToolsPlugin.getResourceString("CTSMApp.audioFileLocation")); //$NON-NLS-1$
		audioFileLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.audioFileInfo")); //$NON-NLS-1$

		this.tabForward(composite);

		audioFileLocation = createTextField(composite);
		audioFileLocation.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.audioFileInfo")); //$NON-NLS-1$

		audioFileBrowseButton = createPushButton(composite, VVTToolsPlugin.getResourceString("VVTTools.browseButton")); //$NON-NLS-1$
		audioFileBrowseButton.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.audioFileBrowse")); //$NON-NLS-1$
		audioFileBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A fileType of 0 selects the audio filters. A null result (Cancel) leaves the
				// current text unchanged, but note that browsePressed also overwrites the weight
				// field when the user presses OK.
				IResource ourFile = browsePressed(VVTToolsPlugin.getResourceString("CTSMApp.chooseAudioFile"), 0); //$NON-NLS-1$
				if (ourFile != null) {
					String ourFileName = ourFile.getLocation().toOSString();
					audioFileLocation.setText(ourFileName);
				}
			}
		});

		// Two columns: the grammar list on the left and the weight field and its buttons on the
		// right.
		Composite groupsComp = createComposite(overallComposite, 2);
		// have to override the default GridData() constructor values
		groupsComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		this.composite = createComposite(groupsComp, 1);
		this.composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		
		asrDataListLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.asrDataList")); //$NON-NLS-1$
		asrDataListLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.asrDataListInfo")); //$NON-NLS-1$

		// SWT.SINGLE allows at most one selected item, so the selection loops below see zero or
		// one entry.
		asrDataList = new List(this.composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		asrDataList.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.asrDataListInfo")); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		// Size hints keep the list about 400 by 80 pixels even when it is empty.
		gd.widthHint = 400;
		gd.heightHint = 80;
		asrDataList.setLayoutData(gd);
		
		this.composite = createComposite(groupsComp, 1);
		this.composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_FILL));

		Label lab = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.asrDataWeight")); //$NON-NLS-1$
		lab.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.asrDataWeightInfo")); //$NON-NLS-1$

		asrDataWeight = createTextField(this.composite);
		asrDataWeight.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.asrDataWeightInfo")); //$NON-NLS-1$
		// Three characters is just enough for the upper bound 100 that verifyDataWeight accepts.
		asrDataWeight.setTextLimit(3);
		
		asrDataWeightAddButton = createPushButton(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.changeDataWeightButton")); //$NON-NLS-1$
		asrDataWeightAddButton.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.changeDataWeightButtonInfo")); //$NON-NLS-1$
		asrDataWeightAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Replaces the weight of the selected entries. Each entry is removed, then rebuilt
				// from its path and the new weight, and appended at the end. Example: with "80"
				// typed, the entry "/p/a.fsg" 50 becomes "/p/a.fsg" 80 and moves to the bottom. An
				// empty weight passes verifyDataWeight and leaves "/p/a.fsg" followed by a bare
				// space.
				if (verifyDataWeight(asrDataWeight.getText().trim())) {
					String[] selectedItems = asrDataList.getSelection();
					for (int i=0; i<selectedItems.length; i++) {
						String selectedItem = selectedItems[i];
						String fileName = selectedItem.substring(selectedItem.indexOf('\"') + 1, selectedItem.lastIndexOf('\"'));
						int index = asrDataList.indexOf(selectedItem);
						asrDataList.remove(index);
						selectedItem = "\"" + fileName + "\" " + asrDataWeight.getText().trim(); //$NON-NLS-1$ //$NON-NLS-2$
						selectedItems[i] = selectedItem;
					}
					// setSelection clears any old selection and selects the first rebuilt item;
					// select then adds the rest, so every rebuilt entry ends up selected.
					if (selectedItems.length > 0) {
						asrDataList.add(selectedItems[0]);
						asrDataList.setSelection(asrDataList.getItemCount() - 1);
						for (int i=1; i<selectedItems.length; i++) {
							asrDataList.add(selectedItems[i]);
							asrDataList.select(asrDataList.getItemCount() - 1);
						}
					}
				}
			}
		});

		// have to add an empty label to make the buttons align vertically
		tabForward(this.composite);

		asrDataAddButton = createPushButton(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.addButton")); //$NON-NLS-1$
		asrDataAddButton.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.addButtonInfo")); //$NON-NLS-1$
		asrDataAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				String fileName = ""; //$NON-NLS-1$
				
				// The weight is checked before the file dialog opens, then read again afterwards,
				// because browsePressed copies the dialog's own weight into the field when the
				// user presses OK.
				String weight = asrDataWeight.getText().trim();
				if (verifyDataWeight(weight)) {
					// Assigns the field, so the starting grammar file is replaced; Cancel leaves
					// the field null and nothing is added.
					grammarFile = browsePressed(VVTToolsPlugin.getResourceString("CTSMApp.chooseGrammarFile"), 1); //$NON-NLS-1$
					weight = asrDataWeight.getText().trim();
					if (grammarFile != null) {
						fileName = grammarFile.getLocation().toOSString();
						addAsrDataToList(weight, fileName, grammarFile);
					}
				}
			}
		});

		Button asrDataDeleteButton = createPushButton(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.deleteButton")); //$NON-NLS-1$
		asrDataDeleteButton.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.deleteButtonInfo")); //$NON-NLS-1$
		asrDataDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Removes each selected entry by its text, going backwards; List.remove(String)
				// removes the first item equal to that text.
				String[] selectedItems = asrDataList.getSelection();
				for (int i=selectedItems.length-1; i>=0; i--)
					asrDataList.remove(selectedItems[i]);
			}
		});

		// Pool path row: a label above a text field, with spacer labels to keep the two-column
		// grid aligned.
		this.composite = createComposite(overallComposite, 2);

		poolPathLabel = createLabel(composite, VVTToolsPlugin.getResourceString("CTSMApp.poolPath")); //$NON-NLS-1$
		poolPathLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.poolPath")); //$NON-NLS-1$

		this.tabForward(composite);

		poolPath = createTextField(composite);
		poolPath.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.poolPath")); //$NON-NLS-1$

		this.tabForward(composite);

		// Application path row, laid out the same way as the pool path row.
		this.composite = createComposite(overallComposite, 2);

		appPathLabel = createLabel(composite, VVTToolsPlugin.getResourceString("CTSMApp.appPath")); //$NON-NLS-1$
		appPathLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.appPath")); //$NON-NLS-1$

		this.tabForward(this.composite);

		appPath = createTextField(this.composite);
		appPath.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.appPath")); //$NON-NLS-1$

		// Check boxes
		Composite checkBoxComp = createComposite(overallComposite, 3);
		this.composite = createComposite(checkBoxComp, 1);
		uniqueLog = new Button(this.composite, SWT.CHECK);
		uniqueLog.setText(VVTToolsPlugin.getResourceString("CTSMApp.uniqueLog")); //$NON-NLS-1$
		recycleChannels = new Button(this.composite, SWT.CHECK);
		recycleChannels.setText(VVTToolsPlugin.getResourceString("CTSMApp.recycleChannels")); //$NON-NLS-1$
		playFlag = new Button(this.composite, SWT.CHECK);
		playFlag.setText(VVTToolsPlugin.getResourceString("CTSMApp.playFlag")); //$NON-NLS-1$
		this.composite = createComposite(checkBoxComp, 1);
		this.composite = createComposite(checkBoxComp, 1);
		eventLoopMode = new Button(this.composite, SWT.CHECK);
		eventLoopMode.setText(VVTToolsPlugin.getResourceString("CTSMApp.eventLoopMode")); //$NON-NLS-1$
		unicode = new Button(this.composite, SWT.CHECK);
		unicode.setText(VVTToolsPlugin.getResourceString("CTSMApp.unicode")); //$NON-NLS-1$

		// Seven columns for the seven two-cell option blocks created below (n-best, connect mode,
		// clone id, idle counter, frame size, audio offset and prompt offset), so they sit in one
		// row.
		Composite optionsComp = createComposite(overallComposite, 7);
		this.composite = createComposite(optionsComp, 2);
		nbestLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.nbest")); //$NON-NLS-1$
		tabForward(this.composite);
		nbest = new Combo(this.composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Items "0" to "10" are added in order, so each index equals its value, and the stored
		// CTSM_NBEST index maps straight back to the same n-best value.
		for (int i = 0; i < 11; i++)
			nbest.add(Integer.toString(i));

		tabForward(this.composite);
		this.composite = createComposite(optionsComp, 2);
		label_textField = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.connectMode")); //$NON-NLS-1$
		tabForward(this.composite);
		connectMode = new Combo(this.composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		connectMode.add(VVTToolsPlugin.getResourceString("CTSMApp.connectModeCall")); //$NON-NLS-1$
		connectMode.add(VVTToolsPlugin.getResourceString("CTSMApp.connectModeSpeech")); //$NON-NLS-1$
		connectMode.add(VVTToolsPlugin.getResourceString("CTSMApp.connectModeUtterance")); //$NON-NLS-1$
		connectMode.add(VVTToolsPlugin.getResourceString("CTSMApp.connectModeDt")); //$NON-NLS-1$
		connectMode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Runs on each selection change and enables the unique log box only when the
				// chosen item's text equals the resource string it is compared with;
				// initializeValues repeats the same test when the dialog opens.
				if (connectMode.getItem(connectMode.getSelectionIndex()).equals(
						VVTToolsPlugin.getResourceString("CTTSApp.connectModeUtterance"))) { //$NON-NLS-1$
					uniqueLog.setEnabled(true);
				}
				else {
					uniqueLog.setEnabled(false);
				}
			}
		});
		tabForward(this.composite);
		this.composite = createComposite(optionsComp, 2);
		cloneIdLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.cloneId")); //$NON-NLS-1$
		cloneIdLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.cloneIdInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		cloneId = createTextField(this.composite);
		cloneId.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.cloneIdInfo")); //$NON-NLS-1$
		// Four characters matches the range 0 to 9998 that validatePage enforces.
		cloneId.setTextLimit(4);
		tabForward(this.composite);
		this.composite = createComposite(optionsComp, 2);
		idleCounterLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.idleCounter")); //$NON-NLS-1$
		idleCounterLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.idleCounterInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		idleCounter = createTextField(this.composite);
		idleCounter.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.idleCounterInfo")); //$NON-NLS-1$
		idleCounter.setTextLimit(10);
		tabForward(this.composite);
		this.composite = createComposite(optionsComp, 2);
		frameSizeLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.frameSize")); //$NON-NLS-1$
		frameSizeLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.frameSizeInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		frameSize = createTextField(this.composite);
		frameSize.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.frameSizeInfo")); //$NON-NLS-1$
		frameSize.setTextLimit(10);
		tabForward(this.composite);
		this.composite = createComposite(optionsComp, 2);
		audioOffsetLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.audioOffset")); //$NON-NLS-1$
		audioOffsetLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.audioOffsetInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		audioOffset = createTextField(this.composite);
		audioOffset.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.audioOffsetInfo")); //$NON-NLS-1$
		audioOffset.setTextLimit(10);
		tabForward(this.composite);
		this.composite = createComposite(optionsComp, 2);
		promptOffsetLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.promptOffset")); //$NON-NLS-1$
		promptOffsetLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.promptOffsetInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		promptOffset = createTextField(this.composite);
		promptOffset.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.promptOffsetInfo")); //$NON-NLS-1$
		promptOffset.setTextLimit(10);

		// Six columns, of which the five run-setting blocks below use five (stop time, poll time,
		// channels, trials and engine type).
		Composite runComp = createComposite(overallComposite, 6);
		this.composite = createComposite(runComp, 2);
		stopTimeLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.stopTime")); //$NON-NLS-1$
		stopTimeLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.stopTimeInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		stopTime = createTextField(this.composite);
		stopTime.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.stopTimeInfo")); //$NON-NLS-1$
		stopTime.setTextLimit(10);
		tabForward(this.composite);
		this.composite = createComposite(runComp, 2);
		pollTimeLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.pollTime")); //$NON-NLS-1$
		pollTimeLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.pollTimeInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		pollTime = createTextField(this.composite);
		pollTime.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.pollTimeInfo")); //$NON-NLS-1$
		pollTime.setTextLimit(10);
		tabForward(this.composite);
		this.composite = createComposite(runComp, 2);
		numberOfChannelsLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.numberOfChannels")); //$NON-NLS-1$
		numberOfChannelsLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.numberOfChannelsInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		numberOfChannels = createTextField(this.composite);
		numberOfChannels.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.numberOfChannelsInfo")); //$NON-NLS-1$
		// Three characters holds up to 999; validatePage then limits the value to 1 to 512.
		numberOfChannels.setTextLimit(3);
		tabForward(this.composite);
		this.composite = createComposite(runComp, 2);
		numberOfTrialsPerChannelLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.numberOfTrialsPerChannel")); //$NON-NLS-1$
		numberOfTrialsPerChannelLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.numberOfTrialsPerChannelInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		numberOfTrialsPerChannel = createTextField(this.composite);
		numberOfTrialsPerChannel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.numberOfTrialsPerChannelInfo")); //$NON-NLS-1$
		numberOfTrialsPerChannel.setTextLimit(10);
		tabForward(this.composite);

		this.composite = createComposite(runComp, 2);
		engineTypeLabel = createLabel(this.composite, VVTToolsPlugin.getResourceString("CTSMApp.engineType")); //$NON-NLS-1$
		engineTypeLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.engineTypeInfo")); //$NON-NLS-1$
		tabForward(this.composite);
		engineType = createTextField(this.composite);
		engineType.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.engineTypeInfo")); //$NON-NLS-1$

		this.tabForward(this.composite);

		this.composite = createComposite(overallComposite, 1);
		// Bottom label showing the asterisk resource text under all the sections.
		label_textField = createLabel(this.composite, VVTToolsPlugin.getResourceString("VVTTools.asterisk")); //$NON-NLS-1$
		// Must come after every widget exists, because it writes into them and adds entries to the
		// grammar list.
		initializeValues();
		return overallComposite;
	}

	/**
	 * Only the label of the standard OK button changes, so pressing "Run" still arrives in
	 * okPressed.
	 */
	protected Control createButtonBar(Composite parent) {
		Composite ourComp = (Composite) super.createButtonBar(parent);
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setText(VVTToolsPlugin.getResourceString("VVTTools.runButton")); //$NON-NLS-1$
		return ourComp;
	}

	/**
	 * An empty or null weight is accepted. Any other value must parse to an integer from 1 to 100:
	 * "0" and "101" fail the range test, "abc" fails in parseInt, and "100" passes. A failure
	 * shows an error dialog and returns false.
	 */
	public boolean verifyDataWeight(String dataWeightString) {

		String outputValue = ""; //$NON-NLS-1$
		String title = VVTToolsPlugin.getResourceString("VVTTools.errorTitle"); //$NON-NLS-1$

		// Verify that the data weight is an integer between 1 and 100.  If not, return a message
		if (dataWeightString != null && !dataWeightString.equals("")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(dataWeightString) < 1 || Integer.parseInt(dataWeightString) > 100)
					outputValue = VVTToolsPlugin.getResourceString("CTSMApp.asrDataWeightError"); //$NON-NLS-1$
			} catch (Exception ioe) {
				outputValue = VVTToolsPlugin.getResourceString("CTSMApp.asrDataWeightError"); //$NON-NLS-1$
			}
		}
		if (!outputValue.equals("")) { //$NON-NLS-1$
			MessageDialog.openError(getShell(), title, outputValue);
			return false;
		}
		return true;

	}
	/**
	 * Loads the last saved values into the fields, then places the starting file. The audio test
	 * matches paths ending in ".ulw", ".au" or ".mulaw". Example: a .gram file under a folder
	 * named "audio" goes to the grammar list. An empty filename goes to
	 * addAsrDataToList, which adds nothing for it.
	 */
	private void initializeValues() {
		// All the CTSM fields come from the VVTToolsPlugin store, which validatePage writes back
		// on each Run.
		IPreferenceStore store = VVTToolsPlugin.getDefault().getPreferenceStore();

		appPath.setText(store.getString("CTSM_APP_PATH").trim()); //$NON-NLS-1$
		poolPath.setText(store.getString("CTSM_POOL_PATH").trim()); //$NON-NLS-1$
		engineType.setText(store.getString("CTSM_ENGINE_TYPE").trim()); //$NON-NLS-1$
		audioOffset.setText(store.getString("CTSM_AUDIO_OFFSET").trim()); //$NON-NLS-1$
		promptOffset.setText(store.getString("CTSM_PROMPT_OFFSET").trim()); //$NON-NLS-1$
		cloneId.setText(store.getString("CTSM_CLONE_ID").trim()); //$NON-NLS-1$
		frameSize.setText(store.getString("CTSM_FRAME_SIZE").trim()); //$NON-NLS-1$
		numberOfTrialsPerChannel.setText(store.getString("CTSM_NUMBER_OF_TRIALS").trim()); //$NON-NLS-1$
		numberOfChannels.setText(store.getString("CTSM_NUMBER_OF_CHANNELS").trim()); //$NON-NLS-1$
		idleCounter.setText(store.getString("CTSM_IDLE_COUNTER").trim()); //$NON-NLS-1$
		pollTime.setText(store.getString("CTSM_POLL_TIME").trim()); //$NON-NLS-1$
		stopTime.setText(store.getString("CTSM_STOP_TIME").trim()); //$NON-NLS-1$
		// A missing integer preference reads as 0, so on first use both combos select their first
		// item; this keeps the later getItem(getSelectionIndex()) calls from seeing -1.
		connectMode.select(store.getInt("CTSM_CONNECT_MODE")); //$NON-NLS-1$
		nbest.select(store.getInt("CTSM_NBEST")); //$NON-NLS-1$
		eventLoopMode.setSelection(store.getBoolean("CTSM_EVENT_LOOP_MODE")); //$NON-NLS-1$
		uniqueLog.setSelection(store.getBoolean("CTSM_UNIQUE_LOG")); //$NON-NLS-1$
		recycleChannels.setSelection(store.getBoolean("CTSM_RECYCLE_CHANNELS")); //$NON-NLS-1$
		unicode.setSelection(store.getBoolean("CTSM_UNICODE_MODE")); //$NON-NLS-1$
		playFlag.setSelection(store.getBoolean("CTSM_PLAY_FLAG")); //$NON-NLS-1$

		// A file whose path looks like audio goes into the audio field; anything else is treated as grammar data
		if (filename.endsWith(".ulw") || filename.endsWith(".au") || filename.endsWith(".mulaw")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			audioFileLocation.setText(filename);
		else
			addAsrDataToList("", filename, grammarFile); //$NON-NLS-1$

		// An ".au" starting file overrides the stored audio offset with the fixed AU offset.
		if (filename.endsWith(".au")) { //$NON-NLS-1$
			audioOffset.setText(AUDIO_OFFSET_AUFILE);
		}

		// the unique log option only applies to the utterance connect mode
		if (connectMode.getItem(connectMode.getSelectionIndex()).equals(VVTToolsPlugin.getResourceString("CTTSApp.connectModeUtterance"))) { //$NON-NLS-1$
			uniqueLog.setEnabled(true);
		}
		else {
			uniqueLog.setEnabled(false);
		}
	}

	/**
	 * The list limit is checked first, before the extension. For a source grammar (.bnf, .jsg,
	 * .jsgf, .gram, .grxml), the compiled .fsg files are looked up in the build directory and one
	 * entry is added per file found. A .fsg name is added as it is, for example "/g/x.fsg" with
	 * weight 50 becomes "/g/x.fsg" 50. Any other extension adds nothing and shows no message.
	 */
	public void addAsrDataToList(String weight, String fileName, IFile grammarFile) {
		String outputValue = ""; //$NON-NLS-1$
		String title = VVTToolsPlugin.getResourceString("VVTTools.errorTitle"); //$NON-NLS-1$
		File tempFile = new File(fileName);
		
		if (asrDataList.getItemCount() >= ASRDATALISTMAX)
			outputValue = VVTToolsPlugin.getResourceString("CTSMApp.reachedDataListMax"); //$NON-NLS-1$
		else if (fileName.endsWith(".bnf") || fileName.endsWith(".jsg") || fileName.endsWith(".jsgf") || fileName.endsWith(".gram") || fileName.endsWith(".grxml")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// Use the AIX build directory when AIXfsg is set, otherwise the default build directory.
			if(AIXfsg)
				fsgFiles = getAIXFsgFiles(grammarFile);
			else
				fsgFiles = getFsgFiles(grammarFile);
			// A missing directory gives null, and a directory with no matching files gives an
			// empty array; both produce the not-found message with the grammar's path.
			if (fsgFiles == null || fsgFiles.length == 0) {
				Log.log(this, "fsgFiles.length ==0");
				outputValue = VVTToolsPlugin.getResourceString("CTSMApp.fsgGrammarNotFound") + " " + fileName; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				// Every .fsg file in the searched directory is added, each with the same weight.
				fsgFileNames = new String[fsgFiles.length];
				for (int k = 0; k < fsgFiles.length; k++) {
					fsgFileNames[k] = fsgFiles[k].getAbsolutePath();
					asrDataList.add("\"" + fsgFileNames[k] + "\" " + weight);	 //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		else if (fileName.endsWith(".fsg")) { //$NON-NLS-1$
			asrDataList.add("\"" + fileName + "\" " + weight); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A dialog is shown only when one of the branches above set a message.
		if (!outputValue.equals("")) //$NON-NLS-1$
			MessageDialog.openError(getShell(), title, outputValue);

	}

    /**
     * Returns null when the build directory for the grammar does not exist; otherwise returns the
     * matching files, in the order File.listFiles gives them, with no sorting.
     */
    public static File[] getFsgFiles(IFile grammarFile) {
    	String fsgDirString = BNFCompilerPlugin.getTargetDirectory(grammarFile);
        File fsgDir = new File(fsgDirString);
        if (!fsgDir.exists())
        	return null;
        return fsgDir.listFiles(FSGFILTER);
    }
    //Gets fsg files from AIX build directory
    public static File[] getAIXFsgFiles(IFile grammarFile) {
        	// Same lookup as getFsgFiles, but in the directory that BNFCompilerPlugin reports for
        	// AIX builds.
        	String fsgDirString = BNFCompilerPlugin.getAIXTargetDirectory(grammarFile);
            File fsgDir = new File(fsgDirString);
            if (!fsgDir.exists())
            	return null;
            return fsgDir.listFiles(FSGFILTER);
    }
	/**
	 * The command is rebuilt from scratch on each call. The order is -a audio, one -g per grammar,
	 * -l 3, then the optional -Q, -q, -c, -f, -i, -p, -s, -n and -t, then the fixed -b and -m,
	 * then -T, -o and -O, -P, and finally the -u, -r, -e and -d flags. Each file is uploaded while
	 * the command is built, so this method does network I/O.
	 */
	public void buildCTSMCommand() {
		String audioFile = ""; //$NON-NLS-1$
		String dataWeight = ""; //$NON-NLS-1$
		String cleanUpFiles = ""; //$NON-NLS-1$
		String duration = ""; //$NON-NLS-1$
		// Sized for the audio file at index 0 plus one slot per grammar entry.
		transferredFileList = new String[asrDataList.getItemCount() + 1];
		ctsmCommand = "ctsm "; //$NON-NLS-1$

		// Transfer the audio file
		Log.log(this, "transferring audio file");
		// Uploads the audio file; the reply's sFileName is the server-side name that goes into -a
		// and into the clean-up list.
		FileInfo fileInfo = fileTransfer(audioFileLocation.getText().trim());
		// Store the file name - will be used later to delete the files from the server.
		transferredFileList[0] = fileInfo.sFileName;
		// Add the file name of the transferred file here
		ctsmCommand += " -a " + "\"" + fileInfo.sFileName + "\""; //$NON-NLS-1$ //$NON-NLS-2$

		Log.log(this, "transferring grammar files: " + asrDataList.getItemCount());
		// Transfer each grammar file and add it to the command
		for (int i = 0; i < asrDataList.getItemCount(); i++) {
			try {
				Log.log(this, "file: " + i);
				String asrItem = asrDataList.getItem(i);
				Log.log(this, "asrItem: " + asrItem);
				// Since the string format is "filename" weight, take off the filename
				Log.log(this, "getting weight");
				// The weight is everything after the last quote, including its leading space. For
				// "/g/x.fsg" 50 uploaded as /tmp/x.fsg, this yields " 50", and the argument
				// becomes -g "gram "/tmp/x.fsg"  50" with two spaces before the weight.
				String weight = asrItem.substring(asrItem.lastIndexOf('\"') + 1, asrItem.length());
				Log.log(this, "getting filename");
				// This local variable hides the filename field; it holds the path between the
				// first and last quotes of the entry.
				String filename = asrItem.substring(asrItem.indexOf('\"') + 1, asrItem.lastIndexOf('\"'));
				Log.log(this, "weight: " + weight);
				Log.log(this, "filename: " + filename);
				// The fsg file must be transferred to the server
				fileInfo = fileTransfer(filename);
				transferredFileList[i + 1] = fileInfo.sFileName;
				Log.log(this, "new filename: " + fileInfo.sFileName);
				ctsmCommand += " -g " + "\"" + asrDataType + " " + "\"" + fileInfo.sFileName + "\" " + weight + "\"";	 //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e1) {
				Log.log(this, "buildCTSMCommand(): " + e1);
			}
		}
		// log level
		ctsmCommand += " -l " + "3"; //$NON-NLS-1$ //$NON-NLS-2$

		String appPathStr = appPath.getText().trim();
		if (appPathStr != null && !appPathStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -Q " + "\"" + appPathStr + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		String poolPathStr = poolPath.getText().trim();
		if (poolPathStr != null && !poolPathStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -q " + "\"" +  poolPathStr + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		String cloneIdStr = cloneId.getText().trim();	
		if (cloneIdStr != null && !cloneIdStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -c " + cloneIdStr; //$NON-NLS-1$
		}
		String frameSizeStr = frameSize.getText().trim();
		if (frameSizeStr != null && !frameSizeStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -f " + frameSizeStr; //$NON-NLS-1$
		}
		String idleCounterStr = idleCounter.getText().trim();
		if (idleCounterStr != null && !idleCounterStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -i " + idleCounterStr; //$NON-NLS-1$
		}
		String pollTimeStr = pollTime.getText().trim();
		if (pollTimeStr != null && !pollTimeStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -p " + pollTimeStr; //$NON-NLS-1$
		}
		String stopTimeStr = stopTime.getText().trim();
		if (stopTimeStr != null && !stopTimeStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -s " + stopTimeStr; //$NON-NLS-1$
		}
		String numberOfChannelsStr = numberOfChannels.getText().trim();
		if (numberOfChannelsStr != null && !numberOfChannelsStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -n " + numberOfChannelsStr; //$NON-NLS-1$
		}
		String numberOfTrialsStr = numberOfTrialsPerChannel.getText().trim();
		if (numberOfTrialsStr != null && !numberOfTrialsStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -t " + numberOfTrialsStr; //$NON-NLS-1$
		}
		// nbest is always specified
		ctsmCommand += " -b " + nbest.getItem(nbest.getSelectionIndex()); //$NON-NLS-1$
		// The connect mode is sent as the item's displayed text.
		ctsmCommand += " -m " + connectMode.getItem(connectMode.getSelectionIndex()); //$NON-NLS-1$
		String engineTypeStr = engineType.getText().trim();
		if (engineTypeStr != null && !engineTypeStr.equals("")) { //$NON-NLS-1$
			ctsmCommand += " -T " + engineTypeStr; //$NON-NLS-1$
		}
		String audioOffsetStr = audioOffset.getText().trim();
		if (audioOffsetStr != null && !audioOffsetStr.equals("")) //$NON-NLS-1$
			ctsmCommand += " -o " + audioOffsetStr; //$NON-NLS-1$
		String promptOffsetStr = promptOffset.getText().trim();
		if (promptOffsetStr != null && !promptOffsetStr.equals("")) //$NON-NLS-1$
			ctsmCommand += " -O " + promptOffsetStr; //$NON-NLS-1$
		// -P always appears, as 1 or 0, unlike the on/off flags below, which appear only when set.
		if (playFlag.getSelection())
			ctsmCommand += " -P " + "1"; //$NON-NLS-1$ //$NON-NLS-2$
		else
			ctsmCommand += " -P " + "0"; //$NON-NLS-1$ //$NON-NLS-2$
		if (unicode.getSelection())
			ctsmCommand += " -u "; //$NON-NLS-1$
		if (recycleChannels.getSelection())
			ctsmCommand += " -r "; //$NON-NLS-1$
		if (eventLoopMode.getSelection())
			ctsmCommand += " -e "; //$NON-NLS-1$
		// A checked box that was disabled by the connect mode adds nothing.
		if (uniqueLog.getSelection() && uniqueLog.isEnabled())
			ctsmCommand += " -d "; //$NON-NLS-1$
		Log.log(this, "ctsm command: " + ctsmCommand);
	}

	/**
	 * Reads the whole file into a FileInfo, sends it as a serialized object to the transfer port,
	 * waits five seconds and reads the server's FileInfo reply, which replaces the local one. Any
	 * exception is only logged. The result is null if it fails before the FileInfo is built, and
	 * the local object, holding the local path, if it fails later.
	 */
	public FileInfo fileTransfer(String fileToSend) {
		FileInputStream aFIS = null;
		int bytesRead;
		FileInfo fileInfo = null;
		Socket mySocket = null;
		try {
			File f = new File(fileToSend);
			aFIS = new FileInputStream(fileToSend);
			// The file length is cast to int and sizes the buffer; bytesRead is only logged.
			int len = (int) f.length();
			Log.log(this, "The file length ==" + len);
			fileInfo = new FileInfo();
			fileInfo.sFileName = fileToSend;
			fileInfo.shortFileName = f.getName();
			fileInfo.iFileLength = len;

			fileInfo.abData = new byte[fileInfo.iFileLength];
			bytesRead = aFIS.read(fileInfo.abData);
			Log.log(this, "iBytesRead ==" + bytesRead);
			ObjectOutputStream out = null;
			ObjectInputStream userIn = null;

			mySocket = new Socket(hostname, transferToPort);
			out = new ObjectOutputStream(mySocket.getOutputStream());
			// Replies are read through the restricted stream, so any class other than the three
			// allowed ones fails the read and ends in the catch below.
			userIn = createFileInfoInputStream(mySocket.getInputStream());

			out.writeObject(fileInfo);
			out.flush();
			// wait before reading the server's reply
			Thread.sleep(5000);
			// From here on fileInfo is the server's reply, and its sFileName is the name the ctsm
			// command must use.
			fileInfo = (FileInfo) userIn.readObject();
			Log.log(this, "new filename == " + fileInfo.sFileName);
			userIn.close();
			out.close();
			aFIS.close();
		} catch (Exception e) {
			Log.log(this, "fileTransfer(): " + e);
		} finally {
			// Runs on both the success and the failure path. Closing a stream or socket that is
			// already closed has no effect, so the earlier close calls do not clash with this one.
			closeQuietly(aFIS, mySocket);
		}
		return fileInfo;
	}

	/**
	 * Opens an object stream that only resolves the classes used by the
	 * server replies (FileInfo and its field types).
	 */
	private ObjectInputStream createFileInfoInputStream(InputStream in) throws IOException {
		// resolveClass is consulted for each class descriptor in the stream. Any name other than
		// the FileInfo class, String or byte array ("[B") throws InvalidClassException before the
		// class is loaded, and each caller's catch block logs that exception.
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(FileInfo.class.getName()) && !name.equals("[B") && !name.equals(String.class.getName())) //$NON-NLS-1$
					throw new InvalidClassException(name, "unexpected class in stream"); //$NON-NLS-1$
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Either argument may be null. IOExceptions from close are swallowed, so clean-up in a finally
	 * block cannot replace the exception the caller already logged.
	 */
	private static void closeQuietly(InputStream in, Socket socket) {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Executes the ctsm command on the server
	 * */
	public String executeCTSMCommand() {
		// Sends the command as a single line on an autoflushing writer, then reads one FileInfo
		// reply and decodes its bytes as UTF-8. A null reply or any exception gives the empty
		// string, which okPressed treats as a server connection failure.
		String output = ""; //$NON-NLS-1$
		String encodingName = "UTF-8";
		Socket mySocket = null;
		try {
			PrintWriter socketOut = null;
			ObjectInputStream userIn = null;
			
			// Each run opens a new connection to the command port; no connection is kept between
			// calls.
			mySocket = new Socket(hostname, commandServerPort);
			socketOut = new PrintWriter(mySocket.getOutputStream(), true);
			userIn = createFileInfoInputStream(mySocket.getInputStream());
			Log.log(this, "ctsm command: " + ctsmCommand);
			socketOut.println(ctsmCommand);
			FileInfo fileInfo = (FileInfo) userIn.readObject();
			if (fileInfo == null)
				output = "";
			else
				output = new String(fileInfo.abData, encodingName);
			Log.log(this, "ctsm output: " + output);
			// pause before closing the connection
			Thread.sleep(2000);
			socketOut.close();
			userIn.close();
		} catch (Exception e) {
			output = "";
			Log.log(this, "executeCTSMCommand(): " + e);
		} finally {
			closeQuietly(null, mySocket);
		}
		return output;
	}

	/**
	 * Deletes all temporarily copied files from the server
	 * */
	public void cleanUpFilesFromServer() {
		// Sends a CommandInfo named "cleanupfiles" with the whole transferredFileList and its
		// length. If buildCTSMCommand has not run yet, the list is null, and the resulting
		// exception is logged here.
		String cleanUpFiles = "cleanupfiles"; //$NON-NLS-1$
		CommandInfo commandInfo = null;
		Socket mySocket = null;
		try {
			commandInfo = new CommandInfo();
			commandInfo.sCommand = cleanUpFiles;
			commandInfo.fileList = transferredFileList;
			commandInfo.iNumberOfFiles = transferredFileList.length;

			ObjectOutputStream out = null;
			ObjectInputStream userIn = null;

			// Opens a new connection to the clean-up port; the input stream is opened but no reply
			// object is read from it.
			mySocket = new Socket(hostname, cleanUpFilesPort);
			out = new ObjectOutputStream(mySocket.getOutputStream());
			userIn = createFileInfoInputStream(mySocket.getInputStream());

			out.writeObject(commandInfo);
			out.flush();
			// wait before closing the connection
			Thread.sleep(5000);
			userIn.close();
			out.close();
		} catch (Exception e) {
			Log.log(this, "cleanUpFilesFromServer(): " + e);
		} finally {
			closeQuietly(null, mySocket);
		}
	}

	/**
	 * super.okPressed is never called, so the dialog stays open after a run and can be run again
	 * with changed values. When validation fails, only the error dialog appears, and the navigator
	 * is still refreshed.
	 */
	protected void okPressed() {

		if (validatePage()) {
			// With a null device, SWT uses the current display; the cursor is disposed once the
			// run and the clean-up finish.
			Cursor hourGlass = new Cursor(null, SWT.CURSOR_WAIT);
			getShell().setCursor(hourGlass);
			buildCTSMCommand();
			String cmdOutput = executeCTSMCommand();
			// An empty reply means the run failed. The uploads are still removed before the
			// connection error is shown.
			if (cmdOutput == null || cmdOutput.equals("")) { //$NON-NLS-1$

				cleanUpFilesFromServer();
				MessageDialog.openError(
					ourShell,
					VVTToolsPlugin.getResourceString("VVTTools.serverConnectionErrorTitle"), //$NON-NLS-1$
					VVTToolsPlugin.getResourceString("VVTTools.serverConnectionErrorMsg1") //$NON-NLS-1$
					+ " " //$NON-NLS-1$
					+ hostname
					+ VVTToolsPlugin.getResourceString("VVTTools.serverConnectionErrorMsg2")); //$NON-NLS-1$
			}
			else {
				CTSMResultsDialog resultsDialog = new CTSMResultsDialog(getShell(), cmdOutput);
				resultsDialog.open();
				// The wait cursor is set again for the clean-up that follows the results dialog.
				getShell().setCursor(hourGlass);
				cleanUpFilesFromServer();
			}
			getShell().setCursor(null);
			hourGlass.dispose();
		}
		// Refreshes the navigator whether or not validation passed.
		VVTToolsPlugin.doNavigatorRefresh();
	}
	/**
	* Saves the entered values as preferences and verifies that
	* 1. a value for the audio file path has been provided
	* 2. there are no non-integer values
	* 3. a valid value for engine type has been provided
	* 4. the grammar data list is not empty
	*
	* @returns boolean -  true if above conditions met
	*                     false otherwise
	*/
	public boolean validatePage() {

		// All fields are written to preferences before any check, so even rejected values come
		// back the next time the dialog opens. Every failed check appends its message, and one
		// error dialog lists them all. Example: frame size "0" passes, "40" fails and "80" passes.
		IPreferenceStore store = VVTToolsPlugin.getDefault().getPreferenceStore();

		boolean returnValue = true;
		boolean openConfirmReturn=true;
		String title = VVTToolsPlugin.getResourceString("VVTTools.errorTitle"); //$NON-NLS-1$
		String outputValue = ""; //$NON-NLS-1$

		String audioFile = audioFileLocation.getText().trim();
		File au = new File(audioFile);
		String engineTypeStr = engineType.getText().trim();
		store.setValue("CTSM_ENGINE_TYPE",engineTypeStr); //$NON-NLS-1$
		String audioOffsetStr = audioOffset.getText().trim();
		store.setValue("CTSM_AUDIO_OFFSET",audioOffsetStr); //$NON-NLS-1$
		String promptOffsetStr = promptOffset.getText().trim();
		store.setValue("CTSM_PROMPT_OFFSET",promptOffsetStr); //$NON-NLS-1$
		String cloneIdStr = cloneId.getText().trim();
		store.setValue("CTSM_CLONE_ID",cloneIdStr); //$NON-NLS-1$
		String frameSizeStr = frameSize.getText().trim();
		store.setValue("CTSM_FRAME_SIZE",frameSizeStr); //$NON-NLS-1$
		String numberOfTrialsStr = numberOfTrialsPerChannel.getText().trim();
		store.setValue("CTSM_NUMBER_OF_TRIALS",numberOfTrialsStr); //$NON-NLS-1$
		String numberOfChannelsStr = numberOfChannels.getText().trim();
		store.setValue("CTSM_NUMBER_OF_CHANNELS",numberOfChannelsStr); //$NON-NLS-1$
		String idleCounterStr = idleCounter.getText().trim();
		store.setValue("CTSM_IDLE_COUNTER",idleCounterStr); //$NON-NLS-1$
		String pollTimeStr = pollTime.getText().trim();
		store.setValue("CTSM_POLL_TIME",pollTimeStr); //$NON-NLS-1$
		String stopTimeStr = stopTime.getText().trim();
		store.setValue("CTSM_STOP_TIME",stopTimeStr); //$NON-NLS-1$
		store.setValue("CTSM_CONNECT_MODE",connectMode.getSelectionIndex()); //$NON-NLS-1$
		store.setValue("CTSM_NBEST",nbest.getSelectionIndex()); //$NON-NLS-1$
		
		store.setValue("CTSM_UNIQUE_LOG",uniqueLog.getSelection()); //$NON-NLS-1$
		store.setValue("CTSM_EVENT_LOOP_MODE",eventLoopMode.getSelection()); //$NON-NLS-1$
		store.setValue("CTSM_UNICODE_MODE",unicode.getSelection()); //$NON-NLS-1$
		store.setValue("CTSM_RECYCLE_CHANNELS",recycleChannels.getSelection()); //$NON-NLS-1$
		store.setValue("CTSM_PLAY_FLAG",playFlag.getSelection()); //$NON-NLS-1$

		// An empty audio path skips the extension, offset and existence checks, since they all sit
		// in the else branch.
		if (audioFile == null || audioFile.equals("")) { //$NON-NLS-1$
			outputValue = VVTToolsPlugin.getResourceString("CTSMApp.audioFileRequired") + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
			returnValue = false;
		} else {
			if (audioFile.endsWith(".ulw") || audioFile.endsWith(".au") ||  audioFile.endsWith(".mulaw")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				//  Do nothing   
			} else {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidAudioFileName") + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
            // If this is an AU file, then the audio offset should have a valid value.  If not, display a confirmation dialog.
			if ((audioFile.endsWith(".au")) && ((audioOffsetStr == null) || (audioOffsetStr.equals("")))) { //$NON-NLS-1$ //$NON-NLS-2$
                // For an ".au" file with an empty offset, Cancel fails validation. OK puts the AU
                // offset into the field, and buildCTSMCommand reads it from there as -o 24, though
                // the preference saved above stays empty.
                openConfirmReturn = MessageDialog.openConfirm(
                    getShell(),                    //Parent Shell
                    VVTToolsPlugin.getResourceString("CTSMApp.audioOffsetNeededTitle"), //Title: //$NON-NLS-1$
                    VVTToolsPlugin.getResourceString("CTSMApp.audioOffsetNeededMsg") + "\n"); //Message: //$NON-NLS-1$ //$NON-NLS-2$
                if ( !openConfirmReturn ) { 
                   returnValue = false;
                }
				else {
					audioOffset.setText(AUDIO_OFFSET_AUFILE);
				}
            }
			// Check to verify that the audio file exists
			if (!au.exists()) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.audioFileNotFound") + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}

		// Offsets must parse as integers of zero or more; text that is not a number takes the same
		// message through the catch.
		if (audioOffsetStr != null && !audioOffsetStr.equals("")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(audioOffsetStr) < 0) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidAudioOffset") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidAudioOffset") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}
		if (promptOffsetStr != null && !promptOffsetStr.equals("")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(promptOffsetStr) < 0) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidPromptOffset") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidPromptOffset") + "\n";				 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}

		// check for valid engine type
		if (engineTypeStr == null || engineTypeStr.equals("")) { //$NON-NLS-1$
			outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("VVTTools.missingEngineType") + "\n";			 //$NON-NLS-1$ //$NON-NLS-2$
			returnValue = false;
		} else if (!engineTypeStr.startsWith("asr")) { //$NON-NLS-1$
			outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidEngineType") + "\n";			 //$NON-NLS-1$ //$NON-NLS-2$
			returnValue = false;
		}

		// At least one grammar entry is required, because buildCTSMCommand adds one -g for each
		// entry.
		if (asrDataList.getItemCount() < 1) {
			outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.asrDataListEmpty") + "\n";		 //$NON-NLS-1$ //$NON-NLS-2$
			returnValue = false;
		}
		if (cloneIdStr != null && !cloneIdStr.equals("")) { //$NON-NLS-1$
			try {
				// The clone id must lie from 0 to 9998, which fits the four-character limit on the
				// field.
				if (Integer.parseInt(cloneIdStr) < 0 || Integer.parseInt(cloneIdStr) > 9998) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidCloneId") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidCloneId") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}
		if (frameSizeStr != null && !frameSizeStr.equals("")) { //$NON-NLS-1$
			try {
				// A frame size of 0 is accepted on its own; any other value must be at least 80.
				if ( (Integer.parseInt(frameSizeStr) != 0) && (Integer.parseInt(frameSizeStr) < 80) ) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidFrameSize") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidFrameSize") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}

		if (numberOfTrialsStr != null && !numberOfTrialsStr.equals("")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(numberOfTrialsStr) < 0) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("VVTTools.invalidTrials") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("VVTTools.invalidTrials") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}
		if (numberOfChannelsStr != null && !numberOfChannelsStr.equals("")) { //$NON-NLS-1$
			try {
				// The channel count must lie from 1 to 512.
				if (Integer.parseInt(numberOfChannelsStr) < 1 || Integer.parseInt(numberOfChannelsStr) > 512) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidChannels") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidChannels") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}
		// Idle counter, stop time and poll time accept any integer of zero or more, and empty
		// skips each check.
		if (idleCounterStr != null && !idleCounterStr.equals("")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(idleCounterStr) < 0) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidIdleCounter") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidIdleCounter") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}
		if (stopTimeStr != null && !stopTimeStr.equals("")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(stopTimeStr) < 0) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidStopTime") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidStopTime") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}
		if (pollTimeStr != null && !pollTimeStr.equals("")) { //$NON-NLS-1$
			try {
				if (Integer.parseInt(pollTimeStr) < 0) {
					outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidPollTime") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
					returnValue = false;
				}
			} catch (Exception ioe) {
				outputValue = outputValue + "\n" + VVTToolsPlugin.getResourceString("CTSMApp.invalidPollTime") + "\n";					 //$NON-NLS-1$ //$NON-NLS-2$
				returnValue = false;
			}
		}
		// One dialog shows every collected message; each message is preceded by a blank line
		// except the required-audio-file one.
		if (!returnValue)
			MessageDialog.openError(getShell(), title, outputValue);

		return returnValue;
	}

	/**
	* Handle events - unused
	*/
	public void handleEvent(Event event) {
	}

	/**
	 * A fileType of 0 shows the audio filters (.ulw and .mulaw only, although validatePage also
	 * accepts .au); any other value shows the grammar filters. On OK the chosen file is returned,
	 * and the dialog's data weight is copied into the weight field, even for an audio pick. Cancel
	 * returns null.
	 */
	protected IFile browsePressed(String title, int fileType) {
		IFile selectedResource = null;
		Object[] results = null;
		final String[] AUDIO_FILTER_EXTENSIONS = { "*.ulw", "*.mulaw" }; //$NON-NLS-1$ //$NON-NLS-2$
		final String[] GRAMMAR_FILTER_EXTENSIONS = { "*.bnf", "*.jsg", "*.jsgf", "*.gram", "*.fsg", "*.grxml" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		String[] FILTER_EXTENSIONS;
		
		if (fileType == 0)
			FILTER_EXTENSIONS = AUDIO_FILTER_EXTENSIONS;
		else
			FILTER_EXTENSIONS = GRAMMAR_FILTER_EXTENSIONS;

		GrammarFileDialog dlg = new GrammarFileDialog(getShell(), FILTER_EXTENSIONS, fileType, title);
		dlg.allowFileCreation(false);
		dlg.open();
		if (dlg.getReturnCode() == Window.OK) {
			selectedResource = (IFile) dlg.getSelection();
			this.asrDataWeight.setText(dlg.getDataWeight());
		}
		if (selectedResource != null)
			return selectedResource;
		else
			return null;
	}

	/**
	 * Clears the maximize and resize bits, so the dialog keeps its computed size.
	 */
	protected int getShellStyle() {
		return super.getShellStyle() & ~(SWT.MAX | SWT.RESIZE);
	}

	/**
	 * @see org.eclipse.jface.window.Window#open()
	 */
	public int open() {
		// Adds nothing to the superclass; the return value is the Window return code.
		return super.open();

	}
}
