/*
 * Runs an audio-quality test on either a recorded audio file or a live input device, and shows the
 * status, quality rating and gain advice in an SWT dialog. The constructor's mode picks one of
 * three layouts in createDialogArea. The Start button toggles between StartTest and a stop.
 * StartTest configures the JAudCtrl controller, registers this window through RegisterListener and
 * starts the run, and onTestCompleted later turns the JAdvResults codes into localized text on the
 * UI thread. The flags m_fTesting and m_fClose are shared by the UI thread, a progress thread that
 * appends dots and, for file tests, a 60-second timeout timer, so close sets m_fClose and cancels
 * the timer before the widgets go away. Files whose header Java Sound cannot read are treated as
 * raw PCM and need their settings chosen through RawFormatDialog.
 */
package com.ibm.voicetools.audio.analysis;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Main dialog which defines and controls the behavior 
 * of the audio quality GUI
 */
public class AudioAnalysisToolWindow extends ToolsBasicDialog implements JAudCtrlListener {

	/** Possible test types */
	private static final int TESTTYPE_UNKNOWN=0;
	/**
	 * Passed to SetTestType and SetLibraryData so the controller knows whether StartTest set up a
	 * file test or a live-device test.
	 */
	private static final int TESTTYPE_FILEAUDIO=1;
	private static final int TESTTYPE_LIVEAUDIO=2;

	/** Public data formats */
	public static final int FORMAT_INTEL=100;
	/**
	 * Raw PCM encodings. AddPCMInfo matches RawFormatDialog.m_iRawFormat against these to describe
	 * the chosen settings, and m_iRawFormat starts as FORMAT_INTEL.
	 */
	public static final int FORMAT_MOTOROLA=101;
	public static final int FORMAT_MULAW=102;
	public static final int	FORMAT_ALAW=103;
	/**
	 * Modes for the four-argument constructor. createDialogArea builds the normal layout for
	 * MODE_NORMAL, the file layout for MODE_FILE, and the device layout for both MODE_MIC and
	 * MODE_LINEIN.
	 */
	public static final int MODE_NORMAL=1000;
	public static final int MODE_FILE=1001;
	public static final int MODE_MIC=1002;
	public static final int MODE_LINEIN=1003;

	/** Quality */
	private static final int QUALITY_UNKNOWN=0;
	/**
	 * Quality codes read from m_advresults.m_iQuality in onTestCompleted. Any value outside 3 to
	 * 7, including 0, is shown as unknown together with an explanation.
	 */
	private static final int QUALITY_POOR=3;
	private static final int QUALITY_FAIR=4;
	private static final int QUALITY_GOOD=5;
	private static final int QUALITY_VERYGOOD=6;
	private static final int QUALITY_EXCELLENT=7;
	/** Gain levels */
	private static final int GAIN_ON_TARGET=0;
	/**
	 * Gain codes read from m_advresults.m_iGainValue. GAIN_UNKNOWN, like any unlisted value, adds
	 * no gain advice to the quality text.
	 */
	private static final int GAIN_TOO_LOW=1;
	private static final int GAIN_CLIPPING=2;
	private static final int GAIN_UNKNOWN=3;
	/** Test status */
	private static final int TEST_RUNNING=1;
	/**
	 * Compared with m_advresults.m_iTestStatus after a run. TEST_RUNNING or any unlisted value
	 * leaves the status label empty.
	 */
	private static final int TEST_COMPLETE=2;
	private static final int TEST_TIMEDOUT=3;
	private static final int TEST_FAILURE=4;

	/** Global data */
	private JAudCtrl audctrl = null;			// Controller object
	/**
	 * Created once and reused. ClearStatus empties it before each run, onTestCompleted fills it
	 * through GetAdvResults, and getAdvResults hands out this same object.
	 */
	private JAdvResults m_advresults = new JAdvResults();		// Advanced results data object
	private int m_NumOfInputDevices = 0;	// Number of input devices
	private int m_iLiveSampleRate = 8000;	// Sample rate of incoming data
	/**
	 * Raw settings passed to SetFile for files without a readable header. CheckSampleRate sets
	 * both to 0 when the header gives a supported rate.
	 */
	private int m_iRawSampleRate = 8000;
	private int m_iRawFormat = FORMAT_INTEL;
	private int m_iTestTimeout = -1;

	/**
	 * Set to true in every live-device StartTest, which selects the 30-second controller timeout.
	 */
	private boolean m_fAdjustLevel = false;	// Whether we're adjusting recording level
	private boolean m_fMicDevice = false;
	/**
	 * True from StartTest until the run is stopped, times out or completes. onTestCompleted shows
	 * results only while it is true, and the progress thread loops on it.
	 */
	private boolean m_fTesting = false;
	/**
	 * Set by close and never cleared. The progress thread and onTestCompleted check it so they
	 * stop touching the widgets of a closing dialog.
	 */
	private boolean m_fClose = false;
	/**
	 * Chooses the file branch of StartTest. MODE_NORMAL, MODE_FILE and the file radio leave it
	 * true; MODE_MIC, MODE_LINEIN and the microphone radio clear it.
	 */
	private boolean m_fFileAudio = true;
	private int m_iDialogMode = MODE_NORMAL;
	private String m_sFileName = null;
	/**
	 * Read only in createButtonsForButtonBar. It therefore affects the Start button only when
	 * CheckSampleRate clears it while the dialog area is being built, before the button bar
	 * exists.
	 */
	private boolean m_fEnableStart = true;

	/** Members */
	private Font font;
	private Text  textAudFileName = null;
	private Text scriptText = null;

	private Combo combosoundDrivers = null;
	private Combo comboSampleRate = null;
  
	private Button radioAudioFile = null;
	private Button radioMic = null;

	private Button browseFile = null;
	private Button play = null;
	private Button pause = null;
	private Button stop = null;
	private Button start = null;
	private Button exit = null;
	Button  buttonDetails = null;
	private Button autolevel = null;

	private Slider micSlider = null;

	private Label spacer = null;
	private Label SampleRateLabel = null;
	private Label statusMsg = null;
	private Label qualityMsg = null;
	private Label detailMsg = null;

	private Group groupResults = null;
	private Group groupAudioSource = null;

	private Composite micComp = null;
	private Composite fileComposite = null;

	/**
	 * Becomes true after the first AddPCMInfo. It keeps the settings label and button from being
	 * added twice, and from then on it makes openFile do nothing.
	 */
	private boolean pcmDialogStarted = false;
	private String pcmString = null;
	private Label pcmSelections = null;
	private Composite dArea = null;


	// Button events
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent evt) {
			// Each widget given this listener must carry its handler id as Integer data, as
			// createTextField stores it. The id is then routed to buttonPressed.
			Widget obj = evt.widget;
			Integer value = (Integer) obj.getData();
			int button = value.intValue();
			buttonPressed(button);
		}
	};
	private SelectionAdapter radioListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent evt) {
			// Uses the same Integer id lookup as buttonListener, but routes to radioSelected.
			Widget obj = evt.widget;
			Integer value = (Integer) obj.getData();
			int button = value.intValue();
			radioSelected(button);
		}
	};
	//////////////////////////////////////////////////////////////////
	// Keep the Return key from triggering the default button
	//////////////////////////////////////////////////////////////////
	private TraverseListener traverseListener =
		new TraverseListener() {
		  public void keyTraversed(TraverseEvent event) {
				// Setting detail to TRAVERSE_NONE cancels the Return traversal, so the default
				// Start button is not pressed. doit stays true, so the key still reaches the
				// focused widget.
				if (event.detail == SWT.TRAVERSE_RETURN)
		    {
					event.doit = true;
					event.detail = SWT.TRAVERSE_NONE;
				}
			}
		};

	// Handler id's for event processing
	private static final int ID_AUDIO_FILE = 40;		// Test type - file audio file
	private static final int ID_MICROPHONE = 41;		// Test type -microphone
	private static final int ID_BROWSE = 42;			// Browse button
	private static final int ID_8K = 43;				// Sample rate settings
	private static final int ID_11K = 44;			  
	private static final int ID_STOP = 45;
	private static final int ID_DETAILS = 46;
	private static final int ID_START = 47;
	private static final int ID_CHANGE_SETTINGS = 48;
	private static final int ID_AUDIOFILENAME= 70;
	private static final int ID_SOUNDDRIVER = 71;
	private static final int ID_SAMPLERATE = 72;
	private static final int ID_DISPLAYSCRIPT=73;

	/**
	 * Parent shell, which openFile also uses as the parent of the workspace file chooser.
	 */
	private Shell myShell;

	private String title;
	
	private Button displayScriptButton;
	
	private Button SampleRate8KButton;
	private Button SampleRate11KButton;
	
	private static final String PLUGIN_ID="com.ibm.voicetools.audio.doc";
	private static final String PREFIX="com.ibm.voicetools.audio.doc."; //$NON-NLS-1$

	/**
	 * Help context ids. The button bar gets the file id for MODE_FILE and the device id for every
	 * other mode, while createDialogArea sets them only on the file and device layouts.
	 */
	private static final String FILEAUDIO=PREFIX+"file_audio"; //$NON-NLS-1$
	private static final String MICAUDIO=PREFIX+"audio_device"; //$NON-NLS-1$

	/**
	 * Opens over the active workbench window and loads the controller before any widget exists.
	 * The layout is MODE_NORMAL, and the title is stored in the title field rather than passed to
	 * setTitle.
	 */
	AudioAnalysisToolWindow() {
		super(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()
				.getShell());
		myShell = (PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()
				.getShell());
		title=(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title"));
		audctrl = new JAudCtrl();
		audctrl.load();
		m_iDialogMode = MODE_NORMAL;
	}

	/**
	 * The caller supplies the parent shell and the live sample rate, which createMicTestDialog
	 * uses to preselect a rate button. For MODE_FILE the name must be non-null, because it is
	 * copied here and createFileTestDialog cuts the file part from it. MODE_LINEIN leaves
	 * m_fMicDevice false, and that is the value ConfigureMixerForDevice later receives.
	 */
	AudioAnalysisToolWindow(int mode, String name,Shell shell,int iSampleRate) {
		super(shell);
		myShell = shell;
		audctrl = new JAudCtrl();
		audctrl.load();
		m_iDialogMode = mode;
		m_iLiveSampleRate = iSampleRate;

		switch(mode) {
			case MODE_NORMAL:
				setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title"));
				break;
			case MODE_FILE:
				setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_file"));
				m_sFileName = new String(name);
				break;
			case MODE_MIC:
				setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_mic"));
				m_fMicDevice = true;
				m_fFileAudio = false;
				break;
			case MODE_LINEIN:
				setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_linein"));
				m_fFileAudio = false;
				break;
		}
		// A missing or unreadable icon is ignored, so the dialog still opens without an image.
		try {
			ImageDescriptor bbi = ImageDescriptor.createFromFile(
					AudioAnalysisToolWindow.class, "images/audqual.gif");
			setImage(bbi.createImage());
		}catch(Exception e){}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		// Start is the default button. JFace builds the dialog area before the button bar, so a
		// Start that CheckSampleRate disabled during layout takes effect here.
		start=createButton(parent,ID_START,
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.start"),true);
		start.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.start"));
		start.setFocus();
		if(!m_fEnableStart){
			start.setEnabled(false);
		}
		exit=createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		exit.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.exit"));
		if(m_iDialogMode == MODE_FILE) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, FILEAUDIO);
		} else {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, MICAUDIO);
		}
	}
       
	private Control createFileTestDialog(Composite parent) {		
		// Builds the file layout inside a composite nested by the base class. fileComposite is
		// kept so AddPCMInfo can later append its label and button to it.
		fileComposite = (Composite) super.createDialogArea(parent);

		
		// Shows only the file part of the path. With '\\' as separator, 'C:\\audio\\test.wav'
		// gives 'test.wav'; a name with no separator gives lastIndexOf -1, so substring(0) keeps
		// the whole name.
		String name = m_sFileName.substring(m_sFileName.lastIndexOf(File.separatorChar)+1);
		groupAudioSource = createGroup(fileComposite, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.audiosource"), 1, 1);
		textAudFileName=createTextField(groupAudioSource,ID_AUDIOFILENAME, name,256,null, 300, SWT.BORDER|SWT.H_SCROLL|SWT.READ_ONLY);
		textAudFileName.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.audiofile"));

		ModifyListener listener = null;
		groupResults = createGroup(fileComposite, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Results"), 2, GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Create widgets
		createLabel(groupResults, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Status"));  //$NON-NLS-1$
		statusMsg = new Label(groupResults, SWT.NONE); 
		GridData gridData = new GridData();
		gridData.widthHint = 250;
		gridData.horizontalAlignment = GridData.FILL;
		statusMsg.setLayoutData(gridData);
		Label temp = createLabel(groupResults, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Quality")); //$NON-NLS-1$
		GridData tempData = new GridData(GridData.BEGINNING);
		tempData.heightHint = 40;
		temp.setLayoutData(tempData);
		// A wrapping label spanning four rows, because onTestCompleted can put several lines of
		// quality and gain advice here.
		qualityMsg = new Label(groupResults, SWT.WRAP);
		GridData qualityData = new GridData(GridData.BEGINNING);
		qualityData.widthHint = 250;
		qualityData.verticalAlignment = GridData.FILL;
		qualityData.verticalSpan = 4;
		qualityMsg.setLayoutData(qualityData);

		buttonDetails=createPushButton(groupResults, ID_DETAILS, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Details"), buttonListener, SWT.NULL); //$NON-NLS-1$
		GridData gridDetails = (GridData) buttonDetails.getLayoutData();
		gridDetails.horizontalAlignment = GridData.BEGINNING;
		buttonDetails.setLayoutData(gridDetails);
		buttonDetails.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.details"));
		// Stays disabled until onTestCompleted has results for AdvResultsDialog.
		buttonDetails.setEnabled(false);
		// Runs after statusMsg exists because it may write a status message. It may also open
		// RawFormatDialog before this dialog is shown.
		CheckSampleRate();
		return fileComposite;
	}

	private Control createMicTestDialog(Composite parent) {
		micComp = (Composite) super.createDialogArea(parent);
		
		groupAudioSource=createGroup(micComp,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.audiosource"),3, GridData.FILL_HORIZONTAL);
		
		boolean fQuiet=false;
		ModifyListener listener = null;

		// Sound devices
		m_NumOfInputDevices=audctrl.GetNumInputDevices();
		String[] inputNames=new String[m_NumOfInputDevices];
		combosoundDrivers=createComboBox(groupAudioSource,ID_SOUNDDRIVER,null,50,listener, 175, SWT.None);
		combosoundDrivers.setData(new GridData(GridData.FILL_BOTH));
		for(int iInput=0;iInput<m_NumOfInputDevices;iInput++) {
			inputNames[iInput]=audctrl.GetInputDeviceName(iInput,fQuiet);
			combosoundDrivers.add(inputNames[iInput]);
		}
		combosoundDrivers.select(0);
		combosoundDrivers.addTraverseListener(traverseListener);
		
		GridData gridDrivers = (GridData) combosoundDrivers.getLayoutData();
		gridDrivers.horizontalSpan=1;
		combosoundDrivers.setLayoutData(gridDrivers);
		combosoundDrivers.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.audiodevice"));

		 // Sample rate
		createSpacer(groupAudioSource);
		Composite sampleRateComp = createComposite(groupAudioSource, 1, 1);
		GridData gridComp = (GridData) sampleRateComp.getLayoutData();
		gridComp.horizontalAlignment = GridData.END;
		sampleRateComp.setLayoutData(gridComp);

		SampleRate8KButton=createRadioButton(sampleRateComp, ID_8K,AnalysisPlugin.getResourceString("RawFormatDialog.8K"), radioListener);
		GridData grid1 = (GridData) SampleRate8KButton.getLayoutData();
		grid1.horizontalAlignment = GridData.FILL_HORIZONTAL;
		SampleRate8KButton.setLayoutData(grid1);
		SampleRate8KButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.livesamplerate"));
		SampleRate8KButton.addTraverseListener(traverseListener);

		SampleRate11KButton=createRadioButton(sampleRateComp, ID_11K,AnalysisPlugin.getResourceString("RawFormatDialog.11K"), radioListener);
		GridData grid2 = (GridData) SampleRate11KButton.getLayoutData();
		grid2.horizontalAlignment = GridData.FILL_HORIZONTAL;
		SampleRate11KButton.setLayoutData(grid2);
		SampleRate11KButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.livesamplerate"));
		SampleRate11KButton.addTraverseListener(traverseListener);
		
		// Any rate other than 8000 selects the 11K button, while m_iLiveSampleRate keeps its value
		// until one of the two buttons is clicked.
		if(m_iLiveSampleRate ==8000) {
			SampleRate8KButton.setSelection(true);
		} else {
			SampleRate11KButton.setSelection(true);
		}
		
		
		displayScriptButton=createPushButton(groupAudioSource, ID_DISPLAYSCRIPT, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.DisplayScript"), buttonListener, SWT.NULL);
		GridData scriptButtonGrid = (GridData) displayScriptButton.getLayoutData();
		scriptButtonGrid.horizontalAlignment = GridData.BEGINNING;
		scriptButtonGrid.horizontalSpan=3;
		displayScriptButton.setLayoutData(scriptButtonGrid);
		displayScriptButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.displayscript"));
		
		
		
		// Builds the same results widgets as the file layout, so onTestCompleted and ClearStatus
		// work the same for both.
		groupResults=createGroup(micComp, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Results"),2, GridData.FILL_HORIZONTAL);
		// Create widgets
		createLabel(groupResults, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Status")); 
		statusMsg = new Label(groupResults, SWT.NONE); 
		GridData gridData = new GridData();
		gridData.widthHint = 250;
		gridData.horizontalAlignment = GridData.FILL;
		statusMsg.setLayoutData(gridData);
		Label temp = createLabel(groupResults, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Quality"));  
		GridData tempData = new GridData(GridData.BEGINNING);
		tempData.heightHint = 40;
		temp.setLayoutData(tempData);
		qualityMsg = new Label(groupResults, SWT.WRAP);  
		GridData qualityData = new GridData(GridData.BEGINNING);
		qualityData.widthHint = 250;
		qualityData.verticalAlignment = GridData.FILL;
		qualityData.verticalSpan = 4;
		qualityMsg.setLayoutData(qualityData);
		buttonDetails=createPushButton(groupResults, ID_DETAILS, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Details"), buttonListener, SWT.NULL); 
		GridData gridDetails = (GridData) buttonDetails.getLayoutData();
		gridDetails.horizontalAlignment = GridData.BEGINNING;
		buttonDetails.setLayoutData(gridDetails);
		buttonDetails.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.details"));
		buttonDetails.setEnabled(false);

		return micComp;
	}

	private Control createNormalDialog(Composite parent) {

		// Main area including panels and audio source selection
		Group group = createGroup(parent, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.audiosource"),2, GridData.BEGINNING);
		// Places widgets straight into the given dialog area, which also becomes fileComposite for
		// AddPCMInfo. m_fFileAudio stays true until the microphone radio is clicked.
		Composite comp = createComposite(group,2,2);
		fileComposite = parent;
 		radioAudioFile=createRadioButton(comp, ID_AUDIO_FILE,
				AnalysisPlugin.getResourceString("RawFormatDialog.audiofile"), radioListener);
		GridData grid1 = (GridData) radioAudioFile.getLayoutData();
		grid1.verticalSpan=4;
		grid1.verticalAlignment=GridData.BEGINNING;
 		radioAudioFile.setLayoutData(grid1);
 		
 		textAudFileName=createTextField(comp,ID_AUDIOFILENAME, null,256,null, 250, SWT.BORDER);
  		
 		browseFile=createPushButton(comp,ID_BROWSE,AnalysisPlugin.getResourceString("AAT.Browse"),buttonListener,SWT.NONE);
		GridData gridBrowse = (GridData) browseFile.getLayoutData();
		gridBrowse.verticalSpan=3;
 		browseFile.setLayoutData(gridBrowse);

 		radioMic=createRadioButton(comp, ID_MICROPHONE,
				AnalysisPlugin.getResourceString("AAT.Microphone"), radioListener);
		radioMic.setEnabled(true);
		GridData grid2 = (GridData) radioMic.getLayoutData();
		grid2.verticalSpan=4;
		grid2.verticalAlignment=GridData.BEGINNING;
		radioMic.setLayoutData(grid2);

		// Sound devices
 		boolean fQuiet=false;
		int iInputDevsFound=0;
 		// Fills the device list the same way as createMicTestDialog, but the count is not stored
 		// in m_NumOfInputDevices.
 		iInputDevsFound=audctrl.GetNumInputDevices();
 		String[] inputNames=new String[iInputDevsFound];
 		combosoundDrivers=createComboBox(comp,ID_SOUNDDRIVER,null,50,null, 0, SWT.None);
 		combosoundDrivers.setData(new GridData(GridData.FILL_BOTH));
 		for(int iInput=0;iInput<iInputDevsFound;iInput++) {
 			inputNames[iInput]=audctrl.GetInputDeviceName(iInput,fQuiet);
 			combosoundDrivers.add(inputNames[iInput]);
 		}
 		combosoundDrivers.select(0);
    	GridData grid3 = (GridData) combosoundDrivers.getLayoutData();
		grid3.verticalSpan=4;
		grid3.verticalAlignment=GridData.CENTER;
		combosoundDrivers.setLayoutData(grid3);
 		
 		// Sample rate
    	Composite sampleRate = createComposite(comp, 0, 2);
 		SampleRateLabel = createLabel(sampleRate,AnalysisPlugin.getResourceString("AAT.Sample_Rate"));
 		GridData grid35 = (GridData) SampleRateLabel.getLayoutData();
		grid35.verticalSpan=4;
 		SampleRateLabel.setLayoutData(grid35);
 		
 		// The item order 8000, 11025, 22050 must match the index switch in StartTest. The combo
 		// stays disabled until the microphone radio is chosen.
 		comboSampleRate = createComboBox(sampleRate,ID_SAMPLERATE,AnalysisPlugin.getResourceString("AAT.8000_Hz"), 50,null, 25, SWT.NONE);
 		comboSampleRate.add(AnalysisPlugin.getResourceString("AAT.11025_Hz"));
 		comboSampleRate.add(AnalysisPlugin.getResourceString("AAT.22050_Hz"));
 		comboSampleRate.setEnabled(false);
    	GridData grid4 = (GridData) comboSampleRate.getLayoutData();
    	grid4.widthHint=50;
		grid4.verticalSpan=4;
    	comboSampleRate.setLayoutData(grid4);
		
     	displayScriptButton=createPushButton(comp,ID_DISPLAYSCRIPT,AnalysisPlugin.getResourceString("AAT.Display_Script"),buttonListener,SWT.NONE);
		GridData grid5 = (GridData) displayScriptButton.getLayoutData();
		grid5.verticalSpan=4;
		grid5.horizontalAlignment=GridData.END;
     	displayScriptButton.setLayoutData(grid5);

    	// Results
     	groupResults=createGroup(parent, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Results"),2, GridData.BEGINNING);
 		createLabel(groupResults, AnalysisPlugin.getResourceString("AAT.Status")); 
 		statusMsg = createLabel(groupResults, "");  
 		GridData status = (GridData) statusMsg.getLayoutData();
 		status.widthHint=300;
 		statusMsg.setLayoutData(status);
 		createLabel(groupResults, AnalysisPlugin.getResourceString("AAT.Quality"));  
 		// In this layout qualityMsg is a plain label of fixed width, not the wrapping label used
 		// by the other layouts.
 		Label quality=qualityMsg=createLabel(groupResults, "");  
 		GridData qual = (GridData) quality.getLayoutData();
 		qual.widthHint=300;
 		quality.setLayoutData(qual);
 		spacer=createSpacer( groupResults);
     	spacer=createSpacer( groupResults);
     	buttonDetails=createPushButton(groupResults,ID_DETAILS,AnalysisPlugin.getResourceString("AAT.Details..."),buttonListener,SWT.NONE); 
 		detailMsg = createLabel(groupResults, "");  
 		GridData details = (GridData) detailMsg.getLayoutData();
 		details.widthHint=300;
 		detailMsg.setLayoutData(details);
 		
     	return parent;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		  // The file and device layouts call the base createDialogArea again, so they sit in a
		  // composite nested within dialogArea; the normal layout fills dialogArea itself. A mode
		  // outside the four constants returns null.
		  Composite dialogArea = (Composite) super.createDialogArea(parent);
		  Composite mainComposite = null;
		  
		  if( m_iDialogMode == MODE_NORMAL) {
		    mainComposite = (Composite)createNormalDialog(dialogArea);
		  } else if(m_iDialogMode == MODE_FILE) {
		    mainComposite = (Composite)createFileTestDialog(dialogArea);
		    PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, FILEAUDIO);
		  } else if(m_iDialogMode == MODE_MIC || m_iDialogMode==MODE_LINEIN) {
		    mainComposite = (Composite)createMicTestDialog(dialogArea);
		    PlatformUI.getWorkbench().getHelpSystem().setHelp(mainComposite, MICAUDIO);
		  }
		  
		  return mainComposite;
	}

      
	/**
	 * Classifies m_sFileName, which must be non-null, by its header rate. A rate of 0 means Java
	 * Sound could not read a format, so the file is treated as raw and AddPCMInfo asks for its
	 * settings. 8000, 11025 or 22050 clears the raw settings. Any other rate, such as 16000 or
	 * AudioSystem.NOT_SPECIFIED, reports an unsupported file.
	 */
	private void CheckSampleRate() {
		float samplerate=0;
		
		File f = new File(m_sFileName);
		if(f.exists()) {
			samplerate = getSampleRate(f);
			if(samplerate==0){
				AddPCMInfo();
			}
			else if(samplerate == 8000 | samplerate == 11025 | samplerate == 22050) {
				// Clears raw settings left from an earlier file. For a header file, StartTest
				// itself passes 0 to SetFile.
				m_iRawSampleRate = 0;
				m_iRawFormat = 0;
			} else {
				statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Unsupported")); 
				m_fEnableStart = false;
			}
		} else {
			statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.FileError")); 
		}
	}

	/**
	 * Opens RawFormatDialog, then reads the rate and format from that class's static fields and
	 * writes them into a label. For example, the resource prefix is followed by '8000 Hz   ' and
	 * the Intel label. The label and the change-settings button are created on the first call
	 * only; later calls from ID_CHANGE_SETTINGS just rewrite the text.
	 */
	private void AddPCMInfo() {
		RawFormatDialog pcmDialog = new RawFormatDialog(this);
		pcmDialog.open();

		if(!pcmDialogStarted) {
			pcmSelections=createLabel(fileComposite); 
			createPushButton(fileComposite,ID_CHANGE_SETTINGS, 
					AnalysisPlugin.getResourceString("AAT.changeSettings"),
					buttonListener, 1)
					.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.changeSettings"));
		}
		pcmString=AnalysisPlugin.getResourceString("RawFormatDialog.pcmSettings");
		pcmString=pcmString+new Integer(RawFormatDialog.m_iRawSampleRate).toString()+" Hz   ";
		// A format outside the four FORMAT_ constants adds no encoding text.
		switch(RawFormatDialog.m_iRawFormat) {
			case FORMAT_INTEL:
				pcmString=pcmString+AnalysisPlugin.getResourceString("RawFormatDialog.intelPcmLabel2"); 
				break;
			case FORMAT_MOTOROLA:
				pcmString=pcmString+AnalysisPlugin.getResourceString("RawFormatDialog.motorolaPcmLabel2"); 
				break;
			case FORMAT_MULAW:
				pcmString=pcmString+AnalysisPlugin.getResourceString("RawFormatDialog.muLawLabel2"); 
				break;
			case FORMAT_ALAW:
				pcmString=pcmString+AnalysisPlugin.getResourceString("RawFormatDialog.aLawLabel2"); 
				break;
		}
		pcmSelections.setText(pcmString);
		// Sizes the label directly to its new text; no layout pass runs here.
		pcmSelections.setSize(pcmSelections.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		pcmDialogStarted=true;
	}


	/////////////////////////////////////////////////////////////
	// radioSelected
	/////////////////////////////////////////////////////////////
	protected void radioSelected(int iSource) {
		// Source radios exist only in the normal layout and rate radios only in the device layout,
		// so each case touches only the widgets of the layout that created it.
		switch(iSource) {
		case ID_AUDIO_FILE:  // browse
			combosoundDrivers.setEnabled(false);
			comboSampleRate.setEnabled(false);
			browseFile.setEnabled(true);
			m_fFileAudio = true;
			m_fMicDevice = false;
			break;
		case ID_MICROPHONE:  // analyze microphone
			m_fMicDevice = true;
			m_fFileAudio = false;
			combosoundDrivers.setEnabled(true);
			comboSampleRate.setEnabled(true);
			browseFile.setEnabled(false);
			break;
		case ID_8K:  
			m_iLiveSampleRate = 8000;
			break;
		case ID_11K:
			m_iLiveSampleRate = 11025;
			break;
		default:
			break;
		}
	}

	/////////////////////////////////////////////////////////////
	// textChanged
	/////////////////////////////////////////////////////////////
	private void textChanged(int id) {
		// Only the file-name field id re-validates the file; other ids are ignored.
		switch(id) {
			case ID_AUDIOFILENAME:
				CheckSampleRate();
				break;
		}
	}

	/**
	 * Maps 8000, 11025 or 22050 to a RawFormatDialog label and selects each combo item whose text
	 * equals it. Any other rate leaves rate null, so no item matches and the selection stays as it
	 * was.
	 */
	private void SetSampleRate(int iRate) {
		int i;
		String rate=null;
		
		switch(iRate) {
			case 8000:
				rate=new String(AnalysisPlugin.getResourceString("RawFormatDialog.8K")); 
				break;
			case 11025:
				rate=new String(AnalysisPlugin.getResourceString("RawFormatDialog.11K")); 
				break;
			case 22050:
				rate=new String(AnalysisPlugin.getResourceString("RawFormatDialog.22K")); 
				break;
		}
		for(i=0;i<comboSampleRate.getItemCount();i++) {
			if(comboSampleRate.getItem(i).equals(rate)) {
				comboSampleRate.select(i);
			}
		}
	}


	/////////////////////////////////////////////////////////////
	// openFile
	/////////////////////////////////////////////////////////////
	protected void openFile(String sFilter) {
		// Acts only for an empty filter and only before raw settings were ever shown. The
		// workspace chooser offers five audio extensions; the chosen file's full location is
		// shown, stored and checked by CheckSampleRate. Cancelling leaves resource null and
		// changes nothing.
		IFile resource = null;
		if ((sFilter.equals("")) && (!pcmDialogStarted)) { 
			ToolsGotoResourceDialog dialog = new ToolsGotoResourceDialog(myShell,new String[]{"*.au","*.wav","*.pcm","*.ulw","*.vox"},
							AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Choose")); 
			dialog.allowFileCreation(false);
			dialog.open();

			if (dialog.getReturnCode() == Dialog.OK) {
				resource = (IFile) dialog.getSelection();
			}

			if (resource != null) {
				m_sFileName = resource.getLocation().toString(); 
				textAudFileName.setText(m_sFileName);
				CheckSampleRate();
			}
      }
		
	}
	private void ClearStatus() {
		// Blanks both result labels and empties the results object, so a new run never shows data
		// from an older one.
		statusMsg.setText("");  
		qualityMsg.setText("");  
		m_advresults.Clear();
	}
	/////////////////////////////////////////////////////////////
	// StartTest
	/////////////////////////////////////////////////////////////
	private void StartTest(boolean fContinue) {	
		// Configures the controller for the current source, registers this window and starts the
		// run, then switches Start to a Stop label and launches a thread that animates the status
		// text. For files, a 60-second timer marks the test failed if no completion arrives first;
		// for live devices, the controller gets its own 30-second timeout.
		String dll=null;
		String libinit=null;
		
		ClearStatus();
		if(m_fFileAudio) {
			audctrl.onFileAudio(m_fFileAudio);
			audctrl.SetTestType(TESTTYPE_FILEAUDIO);
			dll=AnalysisPlugin.getResourceString("AAT.fileanalysisdll");
			libinit=AnalysisPlugin.getResourceString("AAT.initstr");
			audctrl.SetLibraryData(dll,libinit,TESTTYPE_FILEAUDIO);
			// Set a 60 second timer
			int delay = 60; 
			// The timer is armed before the file is checked, so the missing-file path below must
			// cancel it again.
			audctrl.SetTimeout(delay);
			timer = new Timer();
			// Runs on the Timer thread, so it looks up a shell and uses syncExec to reach the
			// widgets on the UI thread. Clearing m_fTesting first makes a late onTestCompleted
			// skip its result display.
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					Shell shell = null;
					IWorkbenchWindow[] ww = null;
					try {
					     ww = PlatformUI.getWorkbench().getWorkbenchWindows();
					     // Uses only the first workbench window. Any failure leaves shell null,
					     // and the timeout then does nothing.
					     IWorkbenchWindow w = ww[0];
					     IWorkbenchPage p = w.getActivePage();
					     shell = w.getShell();
					}catch(Exception ex) {
					     ex.printStackTrace();
					}
					
					if (shell != null) {
						shell.getDisplay().syncExec(new Runnable() {
							public void run() {
								m_fTesting = false;
								audctrl.StopTest();
								ClearStatus();
								statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.testfailed")); 
								qualityMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.undetermined")); 
							}
						});
					}
				}
			}, delay * 1000);

			int sampleRate=0,format=0;
			// Only the normal layout has an editable name field; other modes keep the name given
			// or picked earlier.
			if(m_iDialogMode == MODE_NORMAL) {
				m_sFileName = textAudFileName.getText();
			}
			File f = new File(m_sFileName);
			if(f.exists()) {
				// A readable header gives rate and format 0 so the controller reads the header. A
				// headerless file uses the raw settings chosen through RawFormatDialog.
				if(!(getSampleRate(f) == 0)) {
					sampleRate = 0;
					format = 0;
				} else {
					sampleRate = m_iRawSampleRate;
					format = m_iRawFormat;
				}
				audctrl.SetFile(f.toString(),sampleRate,format);
			} else {
				statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.FileError")); 
				// Returning here skips RegisterListener and StartTest, so no run starts and Start
				// keeps its label.
				timer.cancel();
				timer=null;
				return;
			}

		} else {
			// The combo index doubles as the device index. m_fMicDevice is true for MODE_MIC or
			// the microphone radio and false for line-in.
			audctrl.ConfigureMixerForDevice(combosoundDrivers.getSelectionIndex(),m_fMicDevice);
			audctrl.SetTestType(TESTTYPE_LIVEAUDIO);
			dll=AnalysisPlugin.getResourceString("AAT.micanalysisdll");
			audctrl.SetLibraryData(dll,"",TESTTYPE_LIVEAUDIO);
			// comboSampleRate exists only in the normal layout; the device layout uses the rate
			// set by its radios or the constructor. In the normal combo, index 1 gives 11025 Hz,
			// and an index of -1 sets no rate here.
			if(comboSampleRate == null) {
				audctrl.SetSampleRate(m_iLiveSampleRate);
			} else {
				int index=comboSampleRate.getSelectionIndex();
				switch(index){
					case 0:
						audctrl.SetSampleRate(8000);
						break;
					case 1:
						audctrl.SetSampleRate(11025);
						break;
					case 2:
						audctrl.SetSampleRate(22050);
						break;
				}
			}

			// Enable automatic recording level adjustments
			m_fAdjustLevel=true;
			// The flag is set true just above, so the 30-second timeout is the one used.
			audctrl.EnableAdjustRecLevel(m_fAdjustLevel);
			if(m_fAdjustLevel) {
				audctrl.SetTimeout(30);
			} else {
				audctrl.SetTimeout(-1);
			}
		}
		// Registered before StartTest so that a completion reported by the controller reaches
		// onTestCompleted.
		audctrl.RegisterListener(this);

		// Start test
		audctrl.StartTest(false);
		m_fTesting = true;			
		buttonDetails.setEnabled(false);
		// buttonPressed compares this label text to decide whether the next press starts or stops
		// a test.
		start.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.stop")); 
		start.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.stop"));
		if(m_fFileAudio) {
			statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.analyzing")); 
		} else {
			statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.begin")); 
		}
		qualityMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.computing")); 
		// Appends one dot to the status every 2 seconds until the test ends or the dialog closes.
		// The check is repeated inside syncExec because either flag can change during the sleep,
		// after which the widgets may be gone.
		class ProgressThread extends Thread {
			ProgressThread() {}
			@Override
			public void run() {
				while(m_fTesting && !m_fClose){
					try { 
						Thread.sleep(2000);
						Display.getDefault().syncExec(new Runnable() {
						     public void run(){
						    	if (m_fTesting && !m_fClose) {
						    	 	String temp = statusMsg.getText();
						    	 	statusMsg.setText(temp + "."); //$NON-NLS-1$
						    	}
						     }
						   });
					} catch (InterruptedException ie) { }
				}
			}
		}
		new ProgressThread().start();
	}


	// Handle button presses
	@Override
	protected void buttonPressed(int iButton) {
		// Dispatches on the id that buttonListener read from the widget; ids not handled here fall
		// through to the base dialog.
		String documentFilter = "";

		switch(iButton) {
	        case IDialogConstants.CLOSE_ID:
	        	 this.close();
	             break;
			case ID_START:
				// Any pending file-test timer is cancelled on every Start or Stop press; a new
				// start arms a fresh one in StartTest.
				if(timer!=null) {
					timer.cancel();
					timer=null;
				}
				// The press is ignored unless the Start button holds focus.
				if(start.isFocusControl()==false){
					break;
				}	
				// A test runs only for a file source with a non-empty name, or for a live device.
				// Anything else reports a file error.
				if((m_fFileAudio && !textAudFileName.getText().equals("")) || !m_fFileAudio) {
					// start test?
					if(start.getText().equals(
							AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.start"))) {  
	    				StartTest(false);
	    				break;
	    			}
					// On stop, m_fTesting is cleared before StopTest, so any later onTestCompleted
					// skips its results and the progress thread ends.
					m_fTesting=false;
					audctrl.StopTest();
					ClearStatus();
					statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.cancelled")); 
					qualityMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.undetermined")); 
				} else {
					statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.FileError")); 
				}
				break;
			case ID_BROWSE:
	  			openFile(documentFilter);
	  			break;
			case ID_DETAILS:
				// AdvResultsDialog receives this window, whose getAdvResults returns the data of
				// the last completed test.
				AdvResultsDialog advDialog = new AdvResultsDialog(this);
				advDialog.open();
				break;
			case ID_CHANGE_SETTINGS:
				AddPCMInfo();
				break;
			case ID_DISPLAYSCRIPT:
				// Here dArea is the whole shell, so resizing it grows or shrinks the window around
				// the script text.
				dArea=this.getDialogArea().getParent().getShell();
				if(displayScriptButton.getText().equalsIgnoreCase
					(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.DisplayScript"))) {  
						// The show path adds the script text to the source group with a bold copy
						// of its font. That font is owned here and is disposed on hide or on
						// close.
						scriptText= new Text(groupAudioSource, 2123);
				 		GridData scriptGrid = new GridData();
				 		scriptGrid.widthHint=285;
				 		scriptText.setLayoutData(scriptGrid);
				 		FontData fd =scriptText.getFont().getFontData()[0];
				 		int style = fd.getStyle();
		 				style |= SWT.BOLD; 
		 				fd.setStyle(style);
		 				font = new Font(scriptText.getDisplay(),fd);
				 		scriptText.setFont(font);
				 		scriptText.setEnabled(false);
				 		scriptText.setText(AnalysisPlugin.getResourceString("ScriptDialog.script"));  
				 		displayScriptButton.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.HideScript")); 
				 		displayScriptButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.hidescript"));
				 		dArea.setSize(dArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
						// Without this break, the label check below would see the Hide text and
						// remove the script at once.
						break;
     			}
				if(displayScriptButton.getText().equalsIgnoreCase
					(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.HideScript"))) { 
						// The hide path undoes the show path: it disposes the font and the text
						// before the shell is resized to fit.
						font.dispose();
						scriptText.dispose();
						dArea.setSize(dArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
						displayScriptButton.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.DisplayScript")); 
						displayScriptButton.setSize(displayScriptButton.computeSize(SWT.DEFAULT,SWT.DEFAULT));
						displayScriptButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.displayscript"));
				}
				break;
			default:
				super.buttonPressed(iButton);
   			   break;
       }
	}

	
	
	protected Label createLabel(Composite parent) {
		// Creates a bare label with no text and no layout data, which AddPCMInfo fills in
		// afterwards.
		Label label = new Label (parent, SWT.NONE);
		return label;
	}

	/////////////////////////////////////////////////////////////
	// createLabel
	/////////////////////////////////////////////////////////////
	@Override
	protected Label createLabel(Composite parent, String text) {	
		// Overrides the base helper so that labels get BEGINNING alignment through the
		// three-argument form.
		Label label = createLabel (parent,text,GridData.BEGINNING);
		return label;
	}

	/////////////////////////////////////////////////////////////
	// createLabel
	/////////////////////////////////////////////////////////////
	protected Label createLabel(Composite parent, String text, int align) {
		// Each label from this helper gets a fresh GridData with align as its horizontal
		// alignment; a null text leaves the label blank.
		Label label = new Label (parent, SWT.NONE);
		if (text != null)
			label.setText(text);
		GridData data = new GridData();
		data.horizontalAlignment = align;
		label.setLayoutData(data);
		return label;
	}

	/////////////////////////////////////////////////////////////
	// createTextField
	/////////////////////////////////////////////////////////////
	protected Text createTextField(Composite parent, int id,
		  String text, int limit,
		  ModifyListener listener, int width, int style){
		// A limit of 0 means no text limit and a width of 0 means no width hint. The id stored as
		// Integer data is what the selection listeners read.
		Text field = new Text(parent, style);

		if (limit != 0) {
			field.setTextLimit(limit);
		}
		if (text != null)
			field.setText(text);
		GridData data = new GridData();
		if (width != 0)
			data.widthHint = width;
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		field.setLayoutData(data);
		Integer integer = new Integer (id);
		field.setData(integer);
		if (listener != null)
			field.addModifyListener(listener);
		return field;
	}

	/** Timer used to enable a method to be called after a given delay */
	private Timer timer = null;
	/////////////////////////////////////////////////////////////
	// onTestComplete
	/////////////////////////////////////////////////////////////
	public void onTestCompleted() {
		// Completion callback for a test started in StartTest. It cancels the file timeout,
		// returns early while closing, and does all widget work inside syncExec on the UI thread.
		// Results appear only if m_fTesting is still true, so a stop or timeout that already
		// cleared it keeps its own messages.
		if(timer!=null) {
			timer.cancel();
			timer=null;
		}
		if(m_fClose) {
			return;
		}
		Display.getDefault().syncExec(new Runnable() {
		     public void run(){
		    	// The Start label is reset and the results are fetched even after a stop or
		    	// timeout, so the next press starts a new test.
		    	start.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.start"));
				start.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.start"));
				audctrl.GetAdvResults(m_advresults);
				// Only live tests report a mixer level; file tests store 0.
				if(!m_fFileAudio) {
					m_advresults.m_iMixerLevel = audctrl.GetMixerLevel();
				} else {
					m_advresults.m_iMixerLevel = 0;
				}
				if(m_fTesting) {
					String resultString = "";
					// The pattern '#.00' gives two decimals and drops a leading zero, so 0.3
					// seconds shows as '.30' and -4.5 dB shows as '-4.50'.
					DecimalFormat df = new DecimalFormat("#.00");
					switch (m_advresults.m_iTestStatus) {
					case TEST_COMPLETE:
						resultString = AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.testcomplete"); 
						break;
					case TEST_TIMEDOUT:
						resultString = AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.testtimedout"); 
						break;
					case TEST_FAILURE:
						resultString = AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.testfailure"); 
						break;
					}
					// Set quality
					String qualityString;
					switch (m_advresults.m_iQuality) {
					case QUALITY_POOR:
						qualityString = AnalysisPlugin.getResourceString("AdvResultsDialog.Poor"); 
						break;
					case QUALITY_FAIR:
						qualityString = AnalysisPlugin.getResourceString("AdvResultsDialog.Fair"); 
						break;
					case QUALITY_GOOD:
						qualityString = AnalysisPlugin.getResourceString("AdvResultsDialog.Good"); 
						break;
					case QUALITY_VERYGOOD:
						qualityString = AnalysisPlugin.getResourceString("AdvResultsDialog.VeryGood"); 
						break;
					case QUALITY_EXCELLENT:
						qualityString = AnalysisPlugin.getResourceString("AdvResultsDialog.Excellent");  //$NON-NLS-1$
						break;
					case QUALITY_UNKNOWN:
					default:
						qualityString = AnalysisPlugin.getResourceString("AdvResultsDialog.Unknown")+"\n"; //$NON-NLS-1$ //$NON-NLS-2$
						// Explain why the quality could not be determined
						if(m_advresults.m_dTotalSeconds<0.5) {  
							// Checks run in order, and only the first failing one is reported:
							// under 0.5 s of data, then under 0.5 s of silence, then under 1.0 s
							// of speech. For example, 2 s of data with 0.2 s of silence reports
							// the silence message. If none fails, only the unknown text remains.
							qualityString = qualityString+
								AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.datalength") +  //$NON-NLS-1$
									" "+df.format(m_advresults.m_dTotalSeconds) +" "+ //$NON-NLS-1$ //$NON-NLS-2$
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.belowmsg")+"\n" +  //$NON-NLS-1$ //$NON-NLS-2$
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.reqmsg");  //$NON-NLS-1$
						} else {
							// data length okay check for Silence
							if(m_advresults.m_dSilenceSeconds<0.5) {
								qualityString = qualityString+
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.silencemsg")+"\n" +  //$NON-NLS-1$ //$NON-NLS-2$
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.reqmsg");  //$NON-NLS-1$
							} else {
								if(m_advresults.m_dSpeechSeconds<1.0) {
									qualityString = qualityString+
											AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.speechmsg")+"\n" + //$NON-NLS-1$ //$NON-NLS-2$
											AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.speechreq");  //$NON-NLS-1$
								}
							}
						}
					}
					// add gain info
					switch (m_advresults.m_iGainValue) {
					case GAIN_ON_TARGET:
						// On-target gain gets advice only for qualities 3 to 6 with an adjustment
						// below -3.0 dB. For example, -4.5 appends the '-4.50' recommendation and
						// the decrease text; excellent or unknown quality never gets it.
						if(((m_advresults.m_iQuality == QUALITY_POOR) ||
								(m_advresults.m_iQuality == QUALITY_FAIR) ||
								(m_advresults.m_iQuality == QUALITY_GOOD) ||
								(m_advresults.m_iQuality == QUALITY_VERYGOOD)) &&
								(m_advresults.m_dGainAdjustment<-3.0)) {
							qualityString += "\n" +AnalysisPlugin.getResourceString("AAT.recommend")+" "+ //$NON-NLS-1$ //$NON-NLS-2$
								df.format(m_advresults.m_dGainAdjustment)+ " "+  //$NON-NLS-1$
								AnalysisPlugin.getResourceString("AAT.gain")+" ";   //$NON-NLS-1$ //$NON-NLS-2$
							if(m_advresults.m_dGainAdjustment>0) {
								qualityString += AnalysisPlugin.getResourceString("AAT.increase");   //$NON-NLS-1$
							} else {
								qualityString += AnalysisPlugin.getResourceString("AAT.decrease");   //$NON-NLS-1$
							}
						}
						break;
					case GAIN_TOO_LOW:
						// Too-low gain, like clipping below, always adds a recommendation with the
						// dB value; the sign of the adjustment picks the increase or decrease
						// text.
						qualityString += " "+AnalysisPlugin.getResourceString("AAT.gaintoolow") +"\n" + //$NON-NLS-1$ //$NON-NLS-2$
							AnalysisPlugin.getResourceString("AAT.recommend") +" "+ //$NON-NLS-1$ //$NON-NLS-2$
							df.format(m_advresults.m_dGainAdjustment)+ " "+ //$NON-NLS-1$
							AnalysisPlugin.getResourceString("AdvResultsDialog.dB")+" "+ //$NON-NLS-1$ //$NON-NLS-2$
							AnalysisPlugin.getResourceString("AAT.gain")+" ";   //$NON-NLS-1$ //$NON-NLS-2$
						if(m_advresults.m_dGainAdjustment>0) {
							qualityString += AnalysisPlugin.getResourceString("AAT.increase");   //$NON-NLS-1$
						} else {
							qualityString += AnalysisPlugin.getResourceString("AAT.decrease");   //$NON-NLS-1$
						}
						break;
					case GAIN_CLIPPING:
						qualityString += " "+AnalysisPlugin.getResourceString("AAT.clipping") +"\n" + //$NON-NLS-1$ //$NON-NLS-2$
							AnalysisPlugin.getResourceString("AAT.recommend") +" "+ //$NON-NLS-1$ //$NON-NLS-2$
							df.format(m_advresults.m_dGainAdjustment)+ " "+ //$NON-NLS-1$
							AnalysisPlugin.getResourceString("AdvResultsDialog.dB")+" "+ //$NON-NLS-1$ //$NON-NLS-2$
							AnalysisPlugin.getResourceString("AAT.gain")+" ";   //$NON-NLS-1$ //$NON-NLS-2$
						if(m_advresults.m_dGainAdjustment>0) {
							qualityString += AnalysisPlugin.getResourceString("AAT.increase");   //$NON-NLS-1$
						} else {
							qualityString += AnalysisPlugin.getResourceString("AAT.decrease");   //$NON-NLS-1$
						}
						break;
					}
					// An unlisted test status leaves resultString empty, so the status label is
					// blanked.
					statusMsg.setText(resultString);
					qualityMsg.setText(qualityString);
					BufferedInputStream bstream = null;
					try {
					// The completion sound plays on its own PlayTone thread, so the UI thread is
					// not held.
					bstream = new BufferedInputStream(AudioAnalysisToolWindow.class.getResourceAsStream("sounds/done.wav"));
					}catch(Exception ee){
						Log.log(this, ee);
					}
					if(bstream!=null)
					new PlayTone(bstream).start();
					else Log.log(this,"Done sound file not found");
					// Cleared last, which also ends the progress thread, and Details becomes
					// usable for these results.
					m_fTesting = false;
					buttonDetails.setEnabled(true);
				}
		     }
		   });
	}

    /**
     * Public so other code can store the raw encoding that StartTest passes to SetFile for
     * headerless files.
     */
    public void setM_iRawFormat(int raw_format) {
		m_iRawFormat = raw_format;
	}

	/**
	 * Stores the raw rate that StartTest passes to SetFile when the file has no readable header.
	 */
	public void setM_iRawSampleRate(int rawSampleRate) {
		m_iRawSampleRate = rawSampleRate;
	}

	/**
	 * Returns the path given to the constructor or picked through openFile, or the text of the
	 * name field after a normal-layout start.
	 */
	public String getFileName() {
		return m_sFileName;
	}

	/**
	 * Returns the live results object itself, which the next ClearStatus empties.
	 */
	public JAdvResults getAdvResults() {
		return m_advresults;
	}

	@Override
	public boolean close() {
		// Set before anything else so the progress thread and a pending onTestCompleted stop using
		// widgets.
		m_fClose = true;
		if(m_fTesting){
			audctrl.StopTest();
		}
		// Else the file test's 60 second timeout would write to the disposed widgets.
		if(timer!=null) {
			timer.cancel();
			timer=null;
		}
		// The bold script font is disposed only once the shell has really closed, because
		// super.close may refuse and leave the script text on screen.
		boolean closed = super.close();
		if(closed && font!=null && !font.isDisposed()) {
			font.dispose();
		}
		return closed;
	}
	
	
	@Override
	protected Control getDialogArea() {
		// Caches the area in dArea; the script toggle in buttonPressed later replaces it with the
		// shell.
		dArea=(Composite) super.getDialogArea();
		return super.getDialogArea();
	}
	
	public float getSampleRate(File candidate)
	{
         // Returns the header rate that Java Sound reports, or 0 when the file is missing or its
         // format cannot be read. Callers treat 0 as a raw PCM file.
         float sampleRate = 0;
         
         if (candidate.exists()) {
             AudioFormat audioFormat;
             try {
            	   AudioInputStream audioin =
            	     AudioSystem.getAudioInputStream(candidate);
            	   audioFormat = audioin.getFormat();
            	   @SuppressWarnings("unused")
				int sampleSizeBits = audioFormat.getSampleSizeInBits();
            	   sampleRate = audioFormat.getSampleRate();
            	   audioin.close();
	             } catch (IOException pe) {
	            	 
	             } catch (UnsupportedAudioFileException uafe){
	            	 
	             }                  
         }
         return sampleRate;
}
}
