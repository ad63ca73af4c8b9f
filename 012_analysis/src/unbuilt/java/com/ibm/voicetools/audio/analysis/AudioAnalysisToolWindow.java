/*
 * Runs an audio quality test inside a workbench dialog, either on an audio file or on live input
 * from a sound device, and reports status, a quality rating and gain advice. The mode given to the
 * constructor picks one of three layouts built by createDialogArea. Flags such as m_fFileAudio and
 * m_fMicDevice, set there or by radio buttons, steer StartTest toward a file or a live setup of
 * the JAudCtrl. StartTest registers the dialog as the control's listener and starts the run;
 * onTestCompleted later moves onto the UI thread, copies results into a JAdvResults and formats
 * them. The m_fTesting and m_fClose flags are shared by button handling, the completion callback
 * and close, and decide whether results are shown, dropped, or the run is stopped.
 */
package com.ibm.voicetools.audio.analysis;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Implements JAudCtrlListener so that, once StartTest registers it, the audio control can report
 * the end of a run through onTestCompleted.
 */
public class AudioAnalysisToolWindow extends ToolsBasicDialog implements JAudCtrlListener {
	//constants for testing type
	/** 
	 * the UNKNOWN testtype
	 */
	private static final int	TESTTYPE_UNKNOWN = 0;

	/** 
	 * the Audio File testtype
	 */
	private static final int	TESTTYPE_FILEAUDIO = 1;

	/** 
	 * the Live Audio testtype
	 */
	private static final int	TESTTYPE_LIVEAUDIO = 2;

	//Format constants
	/** 
	 * the raw audio format - intel
	 */
	public static final int		FORMAT_INTEL = 100;

	/** 
	 * the raw audio format - motorola
	 */
	public static final int		FORMAT_MOTOROLA = 101;

	/** 
	 * the raw audio format - mulaw
	 */
	public static final int		FORMAT_MULAW = 102;

	/** 
	 * the raw audio format - alaw
	 */
	public static final int		FORMAT_ALAW = 103;

	// Mode constants
	/** 
	 * the Normal Mode
	 */
	public static final int		MODE_NORMAL = 1000;

	/** 
	 * the File Audio Mode
	 */
	public static final int		MODE_FILE = 1001;

	/** 
	 * the Live Audio Mic Mode
	 */
	public static final int		MODE_MIC = 1002;

	/** 
	 * the Live Audio Line Mode
	 */
	public static final int		MODE_LINEIN = 1003;

	//audio quality constants
	/** 
	 * the unknown quality
	 */
	private static final int	QUALITY_UNKNOWN = 0;

	/** 
	 * the POOR quality
	 */
	private static final int	QUALITY_POOR = 3;

	/** 
	 * the FAIR quality
	 */
	private static final int	QUALITY_FAIR = 4;

	/** 
	 * the GOOD quality
	 */
	private static final int	QUALITY_GOOD = 5;

	/** 
	 * the VERYGOOD quality
	 */
	private static final int	QUALITY_VERYGOOD = 6;

	/** 
	 * the EXCELLENT quality
	 */
	private static final int	QUALITY_EXCELLENT = 7;

	//constants for gain setting
	/** 
	 * the ON TARGET gain
	 */
	private static final int	GAIN_ON_TARGET = 0;

	/** 
	 * the TOO LOW gain
	 */
	private static final int	GAIN_TOO_LOW = 1;

	/** 
	 * the CLIPPING gain
	 */
	private static final int	GAIN_CLIPPING = 2;

	/** 
	 * the UNKNOWN gain
	 */
	private static final int	GAIN_UNKNOWN = 3;

	//status
	/** 
	 * the RUNNING status
	 */
	private static final int TEST_RUNNING = 1;

	/** 
	 * the COMPLETE status
	 */
	private static final int TEST_COMPLETE = 2;

	/** 
	 * the TIMEDOUT status
	 */
	private static final int TEST_TIMEDOUT = 3;

	/** 
	 * the FAILURE status
	 */
	private static final int TEST_FAILURE = 4;

	/**
	 * Audio control that performs the analysis; each constructor creates it and calls load before
	 * any layout asks it for devices.
	 */
	private JAudCtrl audctrl;
	/**
	 * One results object reused across runs: ClearStatus empties it and onTestCompleted refills it
	 * through GetAdvResults.
	 */
	private JAdvResults m_advresults = new JAdvResults();

	private int m_NumOfInputDevices = 0;
	/**
	 * Live sample rate in Hz. StartTest uses it only when no sample-rate combo exists, which is
	 * the live-input layout, and the 8K and 11K radios set it to 8000 or 11025.
	 */
	private int m_iLiveSampleRate = 8000;
	/**
	 * Raw PCM settings that StartTest passes to SetFile for files whose header gives no rate;
	 * CheckSampleRate zeroes both when the header rate is supported.
	 */
	private int m_iRawSampleRate = 8000;
	private int m_iRawFormat = FORMAT_INTEL;
	private int m_iTestTimeout = -1;

	private boolean m_fAdjustLevel = false;
	private boolean m_fMicDevice = false;

	/**
	 * True from StartTest until a result is shown or the user stops the run; onTestCompleted
	 * formats results only while it is set, and close stops the control only when it is set.
	 */
	boolean m_fTesting = false;
	/**
	 * Set first in close so that a completion callback arriving afterwards skips all widget work.
	 */
	boolean m_fClose = false;

	/**
	 * Chooses file analysis over live input in StartTest; it starts true and is cleared by the
	 * microphone and line-in modes and by the Microphone radio.
	 */
	private boolean m_fFileAudio = true;

	private int m_iDialogMode = MODE_NORMAL;
	private String m_sFileName = null;

	/**
	 * Cleared by CheckSampleRate for an unsupported header rate; it is read only when the Start
	 * button is created, so it must be set before the button bar is built.
	 */
	private boolean m_fEnableStart = true;

	/**
	 * Bold font made when the script is shown; it is disposed when the script is hidden or in
	 * close, since an SWT Font holds a native resource.
	 */
	private Font font;

	private Text textAudFileName=null;
	private Text scriptText=null;
	private Combo combosoundDrivers=null;
	private Combo comboSampleRate=null;
	private Button radioAudioFile=null,radioMic=null,browseFile=null,play=null,
	pause=null,stop=null,start=null,exit=null,autolevel=null;
	Button buttonDetails=null;
	private Slider micSlider=null;
	private Label spacer=null,
	SampleRateLabel=null,
	qualityMsg=null,
	detailMsg=null;
	Label statusMsg = null;
	private Group groupResults=null,
	groupAudioSource=null;
	private Composite micComp=null;
	private Composite fileComposite=null;

	private boolean 
	pcmDialogStarted=false;
	private String pcmString=null;	
	private Label pcmSelections;
	private Composite dArea=null;

	/**
	 * Sends push buttons to buttonPressed using the Integer id stored as each widget's data; a
	 * widget without Integer data would fail the cast here.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent evt) {
			int id = ((Integer)((Widget)evt.widget).getData()).intValue();
			buttonPressed(id);
		}
	};

	private SelectionAdapter radioListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent evt) {
			int id = ((Integer)((Widget)evt.widget).getData()).intValue();
			// SWT sends a selection event to the radio being cleared as well as to the one being
			// chosen; acting only on the selected one keeps radioSelected from running twice per
			// click.
			if (((Button)evt.widget).getSelection() == true)
				radioSelected(id);
		}
	};

	private TraverseListener traverseListener = new TraverseListener() {
		public void keyTraversed(TraverseEvent event) {
			// Turns a Return traversal into no traversal, so Enter pressed on the device combo or
			// a rate radio does not activate the default Start button.
			if (event.detail == SWT.TRAVERSE_RETURN ) {
				event.doit = true;
				event.detail = SWT.TRAVERSE_NONE;
			}
		}
	};

	/**
	 * Widget ids stored as widget data and switched on in buttonPressed and radioSelected; the ids
	 * from 70 up tag the text and combo fields.
	 */
	private static final int 
	ID_AUDIO_FILE = 40,
	ID_MICROPHONE = 41,
	ID_BROWSE = 42,
	ID_8K = 43,
	ID_11K = 44,
	ID_STOP = 45,
	ID_DETAILS = 46,
	ID_START = 47,
	ID_CHANGE_SETTINGS = 48,
	ID_AUDIOFILENAME = 70,
	ID_SOUNDDRIVER = 71,
	ID_SAMPLERATE = 72,
	ID_DISPLAYSCRIPT = 73;
	private Shell myShell;
	private String title;
	private Button displayScriptButton;
	private Button SampleRate8KButton;
	private Button SampleRate11KButton;
	
	/**
	 * Help context ids built from the documentation plugin id; FILEAUDIO serves file mode and
	 * MICAUDIO serves the other modes.
	 */
	private static final String PLUGIN_ID = "com.ibm.voicetools.audio.doc";
	private static final String PREFIX = PLUGIN_ID + ".";
	private static final String FILEAUDIO = PREFIX + "file_audio";
	private static final String MICAUDIO = PREFIX + "audio_device";

	/**
	 * Opens in normal mode with the active workbench window's shell as parent, so a workbench
	 * window must be active.
	 */
	AudioAnalysisToolWindow () {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		myShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		title=AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title");
		setTitle(title);
		audctrl = new JAudCtrl();
		audctrl.load();
		m_iDialogMode = MODE_NORMAL;
	}

	/**
	 * Builds the dialog for one of the MODE constants. sPath is read only in MODE_FILE, and
	 * iLiveSampleRate seeds the rate the 8K and 11K radios show.
	 */
	AudioAnalysisToolWindow (
			int iDialogMode,
			String sPath,
			Shell shell,
			int iLiveSampleRate) {
		super(shell);

		myShell=shell;
		audctrl = new JAudCtrl();
		audctrl.load();
		m_iDialogMode = iDialogMode;
		m_iLiveSampleRate = iLiveSampleRate;

		switch(iDialogMode)
		{
		case MODE_NORMAL:
			setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title"));
			break;
		case MODE_FILE:
			setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_file"));
			// In file mode the path must be non-null, since copying a null String throws, and
			// createFileTestDialog also needs it to lie under the workspace root.
			m_sFileName = new String(sPath);
			break;
		case MODE_MIC:
			setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_mic"));
			// Microphone mode sets both flags, so StartTest takes the live branch and tells
			// ConfigureMixerForDevice it is a microphone; line-in clears only m_fFileAudio.
			m_fMicDevice = true;
			m_fFileAudio = false;
			break;
		case MODE_LINEIN:
			setTitle(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_linein"));
			m_fFileAudio = false;
			break;
		default:
			break;
		}
		// A missing or unreadable icon is ignored and the dialog opens without one.
		try {
			setImage(ImageDescriptor.createFromFile(AudioAnalysisToolWindow.class, "images/audqual.gif").createImage());
		} catch (Exception e) {}
	}
	/**
	 * Start is created as the default button and given focus, which buttonPressed requires before
	 * it acts on a press. It is disabled when CheckSampleRate has already rejected the file's
	 * rate.
	 */
	protected void createButtonsForButtonBar(Composite p) {
		start = createButton(p,ID_START,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.start"),true);
		start.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.start"));
		start.setFocus();
		if(m_fEnableStart == false)
		{
		    start.setEnabled(false);
		}
		exit = createButton(p,IDialogConstants.CLOSE_ID,IDialogConstants.CLOSE_LABEL, false);
		exit.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.exit"));
		// The button bar gets the file help context in file mode and the audio-device context in
		// every other mode, normal mode included.
		if(m_iDialogMode == MODE_FILE)
			WorkbenchHelp.setHelp(p, FILEAUDIO);
		else
			WorkbenchHelp.setHelp(p,MICAUDIO);

	}
	/**
	 * Builds the dialog area for testing an audio file.
	 * @return - the dialog composite
	 */
	private Control createFileTestDialog(Composite parent) {
		// Creates this layout's own area inside the composite that createDialogArea already made.
		fileComposite = (Composite) super.createDialogArea(parent);

		String workspace =  AnalysisPlugin.getWorkspace().getRoot().
		getLocation().toOSString();
		// Shows the path relative to the workspace: with root /ws and file /ws/proj/a.wav the
		// field shows proj/a.wav. m_sFileName must start with the root plus one separator
		// character for this cut to be right.
		String m_fileName=m_sFileName.substring(workspace.length() + 1);

	/*  AUDIO SOURCE BOX  */
		groupAudioSource = createGroup(fileComposite,
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.audiosource"),1,GridData.BEGINNING);

		// Read-only because in file mode the file is fixed by the constructor; this layout has no
		// Browse button.
		textAudFileName=createTextField(groupAudioSource,ID_AUDIOFILENAME,
				m_fileName,256,(ModifyListener)null,300,SWT.READ_ONLY|SWT.HORIZONTAL|
				SWT.BORDER);
		textAudFileName.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.audiofile")); //$NON-NLS-1$
		
	//RESULTS BOX
		Composite nullparent=null;
		groupResults = createGroup(fileComposite,
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Results"),
				2,GridData.HORIZONTAL_ALIGN_BEGINNING);

		createLabel(groupResults,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Status"));

		// statusMsg must exist before CheckSampleRate runs at the end, since that check may write
		// the unsupported-rate message into it.
		statusMsg=new Label(groupResults,SWT.NULL);
		GridData gridData1;
		gridData1 = new GridData();
		gridData1.widthHint = 250;
		gridData1.horizontalAlignment = GridData.FILL;
		statusMsg.setLayoutData(gridData1);

		Label qualityTag = createLabel(groupResults,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Quality"));
		GridData gridData;
		gridData = new GridData(GridData.BEGINNING);
		gridData.heightHint = 40;
		qualityTag.setLayoutData(gridData);

		// Wrapping label spanning four rows, because onTestCompleted can put several lines of
		// quality and gain advice here.
		qualityMsg=new Label(groupResults,SWT.WRAP);
		gridData = new GridData(GridData.BEGINNING);
		gridData.widthHint = 250;
		gridData.verticalAlignment = GridData.FILL;
		gridData.verticalSpan = 4;
		qualityMsg.setLayoutData(gridData);

		buttonDetails=createPushButton(groupResults,ID_DETAILS,
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Details"),
				buttonListener,SWT.NONE);

		gridData = (GridData) buttonDetails.getLayoutData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		buttonDetails.setLayoutData(gridData);
		buttonDetails.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.details"));
		// Details stays disabled until onTestCompleted has filled m_advresults.
		buttonDetails.setEnabled(false);

		// Runs last so the raw PCM summary and Change Settings button that AddPCMInfo appends to
		// fileComposite land below the results group, and so it can clear m_fEnableStart, which
		// createButtonsForButtonBar reads.
		CheckSampleRate();
		return fileComposite;
	}

	/**
	 * Builds the live-input layout for the microphone and line-in modes: device combo, 8K and 11K
	 * radios, a script toggle and the results box. It creates no sample-rate combo, and StartTest
	 * detects this layout by comboSampleRate being null.
	 */
	private Control createMicTestDialog(Composite parent) {
		micComp = (Composite) super.createDialogArea(parent);

	/*  AUDIO SOURCE BOX  */
		groupAudioSource = createGroup(micComp,
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.audiosource"),3,GridData.FILL_HORIZONTAL );


		GridData gridData;
		GridData gridData3;
//		Init the combo box
		m_NumOfInputDevices = audctrl.GetNumInputDevices();
		String [] sCurrDevice = new String[m_NumOfInputDevices];
		boolean fDefaultDevice = false;

		combosoundDrivers=createComboBox(groupAudioSource,ID_SOUNDDRIVER,null,
				50,null,175,0);

		gridData3=new GridData(GridData.FILL_BOTH);
		combosoundDrivers.setData(gridData3);
		for (int i = 0;i < m_NumOfInputDevices; i++)
		{
			sCurrDevice[i] = audctrl.GetInputDeviceName(i, fDefaultDevice);
			combosoundDrivers.add(sCurrDevice[i]);
		}
		combosoundDrivers.select(0);
		combosoundDrivers.addTraverseListener(traverseListener);

		gridData = (GridData) combosoundDrivers.getLayoutData();
		gridData.horizontalSpan=1;
		combosoundDrivers.setLayoutData(gridData);
		combosoundDrivers.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.audiodevice")); //$NON-NLS-1$


		createSpacer(groupAudioSource);

		Composite radioParent=createComposite(groupAudioSource,1,1);
		gridData = (GridData) radioParent.getLayoutData();
		gridData.horizontalAlignment=GridData.END;
		radioParent.setLayoutData(gridData);

		SampleRate8KButton=createRadioButton(radioParent,ID_8K,AnalysisPlugin.getResourceString("RawFormatDialog.8K"),radioListener);
		gridData = (GridData) SampleRate8KButton.getLayoutData();
		gridData.horizontalAlignment = GridData.FILL_HORIZONTAL;
		SampleRate8KButton.setLayoutData(gridData);
		SampleRate8KButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.livesamplerate"));
		SampleRate8KButton.addTraverseListener(traverseListener);


		SampleRate11KButton=createRadioButton(radioParent,ID_11K,AnalysisPlugin.getResourceString("RawFormatDialog.11K"),radioListener);
		gridData = (GridData) SampleRate11KButton.getLayoutData();
		gridData.horizontalAlignment = GridData.FILL_HORIZONTAL;
		SampleRate11KButton.setLayoutData(gridData);
		SampleRate11KButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.livesamplerate"));
		SampleRate11KButton.addTraverseListener(traverseListener);

		// Any rate other than 8000 shows the 11K radio as selected; for example 22050 shows 11K
		// while m_iLiveSampleRate stays 22050 until a radio is clicked.
		if(m_iLiveSampleRate==8000)
		{
			SampleRate8KButton.setSelection(true);
		}
		else
		{
			SampleRate11KButton.setSelection(true);
		}


		displayScriptButton=createPushButton(groupAudioSource,ID_DISPLAYSCRIPT,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.DisplayScript"),buttonListener,SWT.NONE);
		gridData = (GridData) displayScriptButton.getLayoutData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.horizontalSpan = 3;
		displayScriptButton.setLayoutData(gridData);
		displayScriptButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.displayscript"));


	//RESULTS BOX
		groupResults = createGroup(micComp,
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Results"),
				2,GridData.FILL_HORIZONTAL );

		createLabel(groupResults,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Status"));

		statusMsg=new Label(groupResults,SWT.NULL);
		GridData gridData1;
		gridData1 = new GridData();
		gridData1.widthHint = 250;
		gridData1.horizontalAlignment = GridData.FILL;
		statusMsg.setLayoutData(gridData1);

		Label qualityTag = createLabel(groupResults,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Quality"));
		gridData = new GridData(GridData.BEGINNING);
		gridData.heightHint = 40;
		qualityTag.setLayoutData(gridData);

		qualityMsg=new Label(groupResults,SWT.WRAP);
		gridData = new GridData(GridData.BEGINNING);
		gridData.widthHint = 250;
		gridData.verticalAlignment = GridData.FILL;
		gridData.verticalSpan = 4;
		qualityMsg.setLayoutData(gridData);

		buttonDetails=createPushButton(groupResults,ID_DETAILS,
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Details"),
				buttonListener,SWT.NONE);
		gridData = (GridData) buttonDetails.getLayoutData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		buttonDetails.setLayoutData(gridData);
		buttonDetails.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.details"));
		buttonDetails.setEnabled(false);

		return micComp;
	}
	/**
	 * Builds the combined layout in which radios choose between a workspace file, with a name
	 * field and Browse, and a device with a sample-rate combo. fileComposite points at the source
	 * composite here, so a PCM summary would be added inside the audio source box.
	 */
	private Control createNormalDialog(Composite parent) {

		GridData gridData;
	//AUDIO SOURCE BOX
		Group audioSource=createGroup(parent,
								AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.audiosource"),2,GridData.BEGINNING);
		Composite audiosourceparent=createComposite(audioSource,2,2);
		fileComposite = audiosourceparent;

		radioAudioFile=createRadioButton(audiosourceparent,ID_AUDIO_FILE,AnalysisPlugin.getResourceString("RawFormatDialog.audiofile"),radioListener);
		gridData = (GridData) radioAudioFile.getLayoutData();
		gridData.verticalSpan = 4;
		gridData.verticalAlignment = GridData.BEGINNING;
		radioAudioFile.setLayoutData(gridData);

		textAudFileName=createTextField(audiosourceparent,
								ID_AUDIOFILENAME,(String)null,256,null,250,SWT.BORDER);
		browseFile=createPushButton (audiosourceparent,ID_BROWSE,
								AnalysisPlugin.getResourceString("AAT.Browse"),buttonListener,SWT.NONE);

		gridData = (GridData) browseFile.getLayoutData();
		gridData.verticalSpan = 3;
		browseFile.setLayoutData(gridData);


		radioMic=createRadioButton(audiosourceparent,ID_MICROPHONE,
								AnalysisPlugin.getResourceString("AAT.Microphone"),radioListener);
		radioMic.setEnabled(true);
		gridData = (GridData) radioMic.getLayoutData();
		gridData.verticalSpan = 4;
		gridData.verticalAlignment = GridData.BEGINNING;
		radioMic.setLayoutData(gridData);

		// Init the combo box
		int iNumDevices = audctrl.GetNumInputDevices();
		String [] sCurrDevice = new String[iNumDevices];
		boolean fDefaultDevice = false;

		combosoundDrivers=createComboBox(audiosourceparent,ID_SOUNDDRIVER,null,
								50,null,0,0);

		gridData=new GridData(GridData.FILL_BOTH);
		combosoundDrivers.setData(gridData);
		for (int i = 0;i < iNumDevices; i++)
		{
			sCurrDevice[i] = audctrl.GetInputDeviceName(i, fDefaultDevice);
			combosoundDrivers.add(sCurrDevice[i]);
		}
		combosoundDrivers.select(0);


		gridData = (GridData) combosoundDrivers.getLayoutData();
		gridData.verticalSpan = 4;
		gridData.verticalAlignment = GridData.CENTER;
		combosoundDrivers.setLayoutData(gridData);


		Composite labelSampleRate=createComposite(audiosourceparent,0,2);

		SampleRateLabel=createLabel(labelSampleRate,
								AnalysisPlugin.getResourceString("AAT.Sample_Rate"));
		gridData = (GridData) SampleRateLabel.getLayoutData();
		gridData.verticalSpan = 4;
		SampleRateLabel.setLayoutData(gridData);

		// Items are added in the order 8000, 11025, 22050 Hz, which StartTest maps back by index
		// 0, 1, 2; reordering them changes the rate sent to the control.
		comboSampleRate=createComboBox(labelSampleRate,ID_SAMPLERATE,
								AnalysisPlugin.getResourceString("AAT.8000_Hz"),50,null,25,0);

		comboSampleRate.add(AnalysisPlugin.getResourceString("AAT.11025_Hz"));
		comboSampleRate.add(AnalysisPlugin.getResourceString("AAT.22050_Hz"));

		// The rate combo starts disabled and is only enabled by choosing the Microphone radio.
		comboSampleRate.setEnabled(false);
		gridData = (GridData) comboSampleRate.getLayoutData();
		gridData.widthHint = 50;
		gridData.verticalSpan = 4;
		comboSampleRate.setLayoutData(gridData);


		displayScriptButton=createPushButton(audiosourceparent,ID_DISPLAYSCRIPT,AnalysisPlugin.getResourceString("AAT.Display_Script"),buttonListener,SWT.NONE);

		gridData = (GridData) displayScriptButton.getLayoutData();
		gridData.verticalSpan = 4;
		gridData.horizontalAlignment = GridData.END;
		displayScriptButton.setLayoutData(gridData);

//RESULTS BOX
		groupResults=createGroup(parent,
								AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Results"),
								2,GridData.BEGINNING);

		createLabel(groupResults,AnalysisPlugin.getResourceString("AAT.Status"));

		statusMsg=createLabel(groupResults,"");

		gridData = (GridData) statusMsg.getLayoutData();
		gridData.widthHint = 300;
		statusMsg.setLayoutData(gridData);

		createLabel(groupResults,AnalysisPlugin.getResourceString("AAT.Quality"));

		Label qualityText=qualityMsg=createLabel(groupResults,"");

		gridData = (GridData) qualityText.getLayoutData();
		gridData.widthHint = 300;
		qualityText.setLayoutData(gridData);

		spacer=createSpacer(groupResults);

		spacer=createSpacer(groupResults);
		buttonDetails=createPushButton(groupResults,ID_DETAILS,AnalysisPlugin.getResourceString("AAT.Details..."),buttonListener,SWT.NONE);

		detailMsg=createLabel(groupResults,"");

		gridData = (GridData) detailMsg.getLayoutData();
		gridData.widthHint = 300;
		detailMsg.setLayoutData(gridData);

		// Returns the parent it was given, which createDialogArea then returns as the dialog area.
		return parent;

	}

	/**
	 * Lets the superclass create the standard area, then fills it with the layout for
	 * m_iDialogMode; for a mode outside the four constants no layout is built and null is
	 * returned.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite =(Composite)super.createDialogArea(parent);
		Composite c=null;
		if (m_iDialogMode==MODE_NORMAL)
		{
			c=(Composite) createNormalDialog(composite);
		}
		else if (m_iDialogMode==MODE_FILE)
		{
			c=(Composite) createFileTestDialog(composite);
			WorkbenchHelp.setHelp(c, FILEAUDIO);
		}
		else if (m_iDialogMode==MODE_MIC||m_iDialogMode==MODE_LINEIN)
		{
			c=(Composite) createMicTestDialog(composite);
			WorkbenchHelp.setHelp(c,MICAUDIO);
		}
		return c;
	}

	/**
	 * Reads the sample rate from the file header; files without one
	 * ask for the raw PCM settings.
	 */
	private void CheckSampleRate()
	{
		int s;
		// A header rate of 0 means no usable header, so the raw PCM settings are asked for. 8000,
		// 11025 and 22050 are accepted and zero the raw fields so SetFile uses the header, while
		// any other rate, such as 16000, shows the unsupported message and disables Start.
		if((s=audctrl.GetSampleRateFromFile(m_sFileName))==0)
    		AddPCMInfo();
		else if(s==8000 | s==11025 | s==22050)
		{
			m_iRawSampleRate = 0;
			m_iRawFormat = 0;
		}
		else
		{
			statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Unsupported"));
			m_fEnableStart = false;
		}
	}

	/**
	 * Opens the raw format dialog, then shows a one-line summary of the chosen rate and encoding
	 * next to a Change Settings button. The summary reads RawFormatDialog's static fields, not
	 * this dialog's m_iRawSampleRate and m_iRawFormat.
	 */
	private void AddPCMInfo()
	{
		RawFormatDialog rfDialog = new RawFormatDialog(this);
		rfDialog.open();
		// The label and button are created only on the first call; later calls, from Change
		// Settings, only rewrite the label text.
		if(!pcmDialogStarted)
		{
			pcmSelections=createLabel(fileComposite);
			Button changeSettings=createPushButton(fileComposite,ID_CHANGE_SETTINGS,
				AnalysisPlugin.getResourceString("AAT.changeSettings"),
				buttonListener,SWT.BEGINNING);
			changeSettings.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.changeSettings"));
		}

		pcmString = AnalysisPlugin.getResourceString("RawFormatDialog.pcmSettings");
		// For example a rate of 8000 with FORMAT_MULAW gives the settings prefix, then "8000 Hz"
		// followed by three spaces, then the mu-law label; an encoding outside the four constants
		// appends nothing.
		pcmString+=new Integer(RawFormatDialog.m_iRawSampleRate).toString()+" Hz   ";
		switch(RawFormatDialog.m_iRawFormat)
		{
			case FORMAT_INTEL:
				pcmString+=AnalysisPlugin.getResourceString("RawFormatDialog.intelPcmLabel2");
				break;
			case FORMAT_MOTOROLA:
				pcmString+=AnalysisPlugin.getResourceString("RawFormatDialog.motorolaPcmLabel2");
				break;
			case FORMAT_MULAW:
				pcmString+=AnalysisPlugin.getResourceString("RawFormatDialog.muLawLabel2");
				break;
			case FORMAT_ALAW:
				pcmString+=AnalysisPlugin.getResourceString("RawFormatDialog.aLawLabel2");
				break;
		}
		pcmSelections.setText(pcmString);
		// The label is sized to its new text directly, because no layout pass is requested here.
		pcmSelections.setSize(pcmSelections.computeSize(-1,-1));

		// Once set, openFile no longer shows the file chooser.
		pcmDialogStarted=true;

	}
	/**
	 * ID_AUDIO_FILE and ID_MICROPHONE exist only in the normal layout, where the combos and Browse
	 * button they toggle are created. ID_8K and ID_11K exist only in the live layout and just set
	 * the live rate.
	 */
	protected void radioSelected(int id) {
		switch (id) {
			case ID_AUDIO_FILE:
				combosoundDrivers.setEnabled(false);
				comboSampleRate.setEnabled(false);
				browseFile.setEnabled(true);
				m_fFileAudio = true;
				m_fMicDevice = false;
				break;
			case ID_MICROPHONE:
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
		}
	}
	/**
	 * Reruns the header rate check when called with the file name field's id; other ids are
	 * ignored.
	 */
	private void textChanged(int id) {
		if(id==ID_AUDIOFILENAME)
		{
			CheckSampleRate();
		}
	}
	/**
	 * Selects the rate combo item whose text equals the label for iSampleRate; a rate other than
	 * 8000, 11025 or 22050 leaves the label null, so no item matches and the selection is
	 * unchanged.
	 */
	private void SetSampleRate(int iSampleRate)
	{
		String SampleRateString = null,
		fileReturn = null;

		switch(iSampleRate)
		{
			case 8000:
				SampleRateString = AnalysisPlugin.getResourceString("RawFormatDialog.8K");
				break;
			case 11025:
				SampleRateString = AnalysisPlugin.getResourceString("RawFormatDialog.11K");
				break;
			case 22050:
				SampleRateString = AnalysisPlugin.getResourceString("RawFormatDialog.22K");
				break;
		}
		for(int i = 0;i < comboSampleRate.getItemCount(); i++)
		{
			if(comboSampleRate.getItem(i).equals(SampleRateString))
				comboSampleRate.select(i);
		}
	}

	/**
	 * Shows the workspace file chooser only when called with an empty name and before any raw PCM
	 * settings were entered; otherwise it does nothing. A chosen file's absolute location becomes
	 * m_sFileName and the field text, and then its header rate is checked.
	 */
	protected void openFile(String m_fileName) {

    IResource file=null;
	if(m_fileName.equals("")&&pcmDialogStarted==false)
	{
		ToolsGotoResourceDialog dialog = new ToolsGotoResourceDialog(
				myShell,
				new String[] {"*.au", "*.wav", "*.pcm", "*.ulw"}, 
				AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.Choose"));
		dialog.allowFileCreation(false);
	    dialog.open();
	    // Cancelling leaves file null, so nothing changes.
	    if (dialog.getReturnCode() == Window.OK) {
			file = (IFile) dialog.getSelection();
	    }
			if(file!=null)
			{
				m_sFileName = file.getLocation().toString();
				textAudFileName.setText(m_sFileName);
				CheckSampleRate();
			}
		}
	}
/**
 * ClearStatus
 * Clear the advanced results in the simple fields of this
 * dialog.
 */
	private void ClearStatus() {
		statusMsg.setText("");
		qualityMsg.setText("");
		m_advresults.Clear();
	}

/**
 * StartTest
 * This is called when the user presses START.
 */
	private void StartTest(boolean fAutoTest) {
		// The previous run's text and results are cleared before the new run is set up.
		ClearStatus();
		if(m_fFileAudio)
		{
			audctrl.onFileAudio(m_fFileAudio);
			audctrl.SetTestType(TESTTYPE_FILEAUDIO);

			// The analysis library and its init string come from resource keys; file runs get a
			// timeout of 60 and live runs 30, in whatever unit SetTimeout expects.
			String sLibName = AnalysisPlugin.getResourceString("AAT.fileanalysisdll");
			String sLibInit = AnalysisPlugin.getResourceString("AAT.initstr");
			audctrl.SetLibraryData(sLibName, sLibInit, TESTTYPE_FILEAUDIO);
			audctrl.SetTimeout(60);

			// Only the normal layout has an editable name field; in file mode m_sFileName from the
			// constructor is used, since the field there shows only a workspace-relative name.
			if (m_iDialogMode == MODE_NORMAL)
				m_sFileName = textAudFileName.getText();
			File file = new File(m_sFileName);
			if (file.exists())
			{
				// A file with a readable header rate is passed with 0, 0 so its header applies; a
				// headerless file gets the raw rate and format entered through the PCM settings.
				if(audctrl.GetSampleRateFromFile(file.toString())!=0)
				{
					audctrl.SetFile(file.toString(), 0, 0);
				}
				else
					audctrl.SetFile(file.toString(), m_iRawSampleRate, m_iRawFormat);
			}
			else
			{
				statusMsg.setText(
					AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.FileError"));
			}
		}
		else
		{
			// Configures the device selected in the combo, or index 0 when none is selected. Line-in mode
			// passes false here because only MODE_MIC sets m_fMicDevice.
			audctrl.ConfigureMixerForDevice(Math.max(0, combosoundDrivers.getSelectionIndex()), m_fMicDevice); // Uses the selected device
			audctrl.SetTestType(TESTTYPE_LIVEAUDIO);
			String sLibName = AnalysisPlugin.getResourceString("AAT.micanalysisdll");
			audctrl.SetLibraryData(sLibName, "", TESTTYPE_LIVEAUDIO);
			// comboSampleRate is null in the live-input layout, so the radio-chosen
			// m_iLiveSampleRate is used. In the normal layout indexes 0, 1 and 2 map to 8000,
			// 11025 and 22050, and no selection (-1) sets no rate.
			if (comboSampleRate==null)
				audctrl.SetSampleRate(m_iLiveSampleRate);
			else
			{
				switch (comboSampleRate.getSelectionIndex())
				{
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

			//The recording level is always adjusted automatically.
			m_fAdjustLevel = true;
			audctrl.EnableAdjustRecLevel(m_fAdjustLevel);

			// The flag was set just above, so live runs always use a timeout of 30.
			if (m_fAdjustLevel)
				audctrl.SetTimeout(30);
			else
			    audctrl.SetTimeout(-1);
		}

		//Register for updates from the audio control
		audctrl.RegisterListener(this);
		// Started only after registration, so the end of the run reaches onTestCompleted.
		audctrl.StartTest(false);

		//Adjust the appearance of this dialog.
		m_fTesting = true;
		// m_fTesting is set only after StartTest returns, and onTestCompleted shows results only
		// while it is true. The Start button now reads Stop, and buttonPressed uses that label to
		// decide whether a press starts or stops a run.
		buttonDetails.setEnabled(false);
		start.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.stop" ));
		start.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.stop"));

		if(m_fFileAudio)
			statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.analyzing")); 
		else
			statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.begin"));
		qualityMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.computing"));

		//start the progress thread.
		ProgressThread ptest = new ProgressThread();
		// A new ProgressThread is created and started for each run.
		ptest.start();

	}

	/**
	 * Routes each button id: Browse, Start or Stop, Details, Close, Change Settings and the script
	 * toggle; any other id goes to the superclass.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case ID_BROWSE:
				openFile("");
				break;
			case ID_START:
				// Start acts only while it holds focus; createButtonsForButtonBar gives it focus
				// when the dialog opens.
				if(start.isFocusControl())
				{
				// Proceeds for file audio with a non-empty name field, or when the microphone flag
				// is set; otherwise only the file error text is shown.
				if((m_fFileAudio==true && !textAudFileName.getText().equals(""))||
						m_fMicDevice == true)
				{
					// The label is the run state: the Start label begins a test, and anything
					// else, the Stop label set by StartTest, stops it.
					if(start.getText().equals(
						AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.start" )))
                    {
                        StartTest(false);
                    }
					else
					{
						//Called when the STOP button is pressed
						m_fTesting = false;
						// m_fTesting is cleared before StopTest so that a completion callback
						// leaves the cancelled and undetermined text in place and does not enable
						// Details. The label goes back to Start only in onTestCompleted.
						audctrl.StopTest();
						ClearStatus();
						statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.cancelled"));
						qualityMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.undetermined"));
					}
				}
				else
					statusMsg.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.FileError"));
            	}
				break;
            case ID_DETAILS: {
				AdvResultsDialog advDlg = new AdvResultsDialog(this);
				advDlg.open();
				break;
			}
			
            case IDialogConstants.CLOSE_ID: {
				// close also stops a running test and frees the script font.
				close();
				break;
			}

			case ID_CHANGE_SETTINGS: {
				AddPCMInfo();
				break;
			}
			case ID_DISPLAYSCRIPT: {
					// The shell is kept in dArea so it can be resized to fit once the script box
					// appears or goes.
					dArea=this.getDialogArea().getParent().getShell();
					// The button label is the toggle state: the Display Script label means the box
					// is currently hidden.
					if(displayScriptButton.getText().equalsIgnoreCase(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.DisplayScript")))
					{
						// A fresh read-only, wrapping Text is created in the button's parent on
						// each show and disposed on each hide.
						scriptText=new Text(displayScriptButton.getParent(),SWT.BORDER|SWT.WRAP|SWT.READ_ONLY|SWT.MULTI|SWT.BEGINNING);
						GridData gData = new GridData();
						gData.widthHint=285;
						gData.heightHint=90;
						scriptText.setLayoutData(gData);

						FontData fList[] = scriptText.getFont().getFontData();
						// Derives a bold variant from the text's first FontData; the resulting
						// Font must be disposed, which the hide branch and close do.
						FontData f = fList[0];
						f.setStyle(SWT.BOLD | f.getStyle());
						font=new Font(scriptText.getDisplay(),f);
						scriptText.setFont(font);
						scriptText.setEnabled(false);
						scriptText.setText(AnalysisPlugin.getResourceString("ScriptDialog.script"));
						displayScriptButton.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.HideScript"));
						displayScriptButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.hidescript"));
						dArea.setSize(dArea.computeSize(-1,-1));

						
					}
					else
					{
						if(displayScriptButton.getText().equalsIgnoreCase(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.HideScript")))
						{
							// Frees the bold font and the text box; both are recreated the next
							// time the script is shown.
							font.dispose();
							scriptText.dispose();
							dArea.setSize(dArea.computeSize(-1,-1));
							displayScriptButton.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.DisplayScript"));
							displayScriptButton.setSize(displayScriptButton.computeSize(-1,-1));
							displayScriptButton.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.displayscript"));
					
						}
					}
				break;
			}
			default: {
				super.buttonPressed(buttonId);
				break;
			}
		}
	}


	/**
	 * Bare label with no text and no layout data; AddPCMInfo uses it for the PCM summary and sizes
	 * it itself.
	 */
	protected Label createLabel(Composite parent) {
		Label newLabel;
		newLabel=new Label(parent,SWT.NONE);
		return newLabel;
	}

	protected Label createLabel(Composite parent, String name) {
		return createLabel(parent, name, GridData.BEGINNING);
	}

	/**
	 * A null name leaves the label empty; each label gets new GridData with the given horizontal
	 * alignment.
	 */
	protected Label createLabel(Composite parent, String name, int horizontalAlignment) {
		Label newLabel;
		newLabel=new Label(parent,SWT.NONE);
		if (name != null)
			newLabel.setText(name);

		GridData gridData = new GridData();
		gridData.horizontalAlignment = horizontalAlignment;	
		newLabel.setLayoutData(gridData);

		return newLabel;
	}
    /**
     * A textLimit or widthHint of 0 means no limit or no hint. The id is stored as the widget's
     * data, as for the buttons, and a null changeHandler adds no listener.
     */
    protected Text createTextField(Composite parent,
			    int id,
			    String defaultValue,
			    int textLimit, 
			    ModifyListener changeHandler,
			    int widthHint,
			    int style) {
				Text text;
				text=new Text(parent,style);
				if (textLimit != 0)
					text.setTextLimit(textLimit);
				if (defaultValue != null)
					text.setText(defaultValue);
				GridData gridData = new GridData();
				if (widthHint != 0)
					gridData.widthHint = widthHint;
				gridData.horizontalAlignment = GridData.BEGINNING;
				gridData.grabExcessHorizontalSpace = true;
				text.setLayoutData(gridData);
				text.setData(new Integer(id));
				if (changeHandler != null)
					text.addModifyListener(changeHandler);
				return text;
			}


	/**
	 * Called by the audio control when a run ends. It does nothing once the dialog is closing;
	 * otherwise it runs on the SWT UI thread through syncExec, which blocks the caller until the
	 * widgets are updated.
	 */
	public void onTestCompleted() {
		if (!m_fClose)
		Display.getDefault().syncExec(new Runnable() {public void run() {
			// The Start label is restored on every completion, even for a run the user stopped, so
			// the next press starts a new run.
			start.setText(AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.start"));
			start.setToolTipText(AnalysisPlugin.getResourceString("Tooltip.start"));
			audctrl.GetAdvResults(m_advresults);
			// Mixer level applies only to live input; file runs record 0.
			if (!m_fFileAudio)
				m_advresults.m_iMixerLevel = audctrl.GetMixerLevel();
			else
				m_advresults.m_iMixerLevel = 0;
			// Results are shown only for a run still in progress; a stopped run keeps its
			// cancelled text.
			if (m_fTesting)
			{
					String sStatus = "";

					// "#.00" always prints two decimals but no leading zero: 0.25 prints as .25
					// and -4.5 as -4.50.
					NumberFormat twoDigit=new DecimalFormat("#.00"); //$NON-NLS-1$

					switch (m_advresults.m_iTestStatus)
					{
						case TEST_COMPLETE:
							sStatus =
								AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.testcomplete");
							break;
						case TEST_TIMEDOUT:
							sStatus =
								AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.testtimedout");
							break;
						case TEST_FAILURE:
							sStatus =
								AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.testfailure");
							break;
					}
					String sQuality = "";
					switch (m_advresults.m_iQuality)
					{
						case QUALITY_POOR:
							sQuality = AnalysisPlugin.getResourceString("AdvResultsDialog.Poor");
							break;
						case QUALITY_FAIR:
							sQuality = AnalysisPlugin.getResourceString("AdvResultsDialog.Fair");
							break;
						case QUALITY_GOOD:
							sQuality = AnalysisPlugin.getResourceString("AdvResultsDialog.Good");
							break;
						case QUALITY_VERYGOOD:
							sQuality = AnalysisPlugin.getResourceString("AdvResultsDialog.VeryGood");
							break;
						case QUALITY_EXCELLENT:
							sQuality = AnalysisPlugin.getResourceString("AdvResultsDialog.Excellent");
							break;
						// For an unknown rating only the first unmet requirement is explained,
						// checked in order: m_dTotalSeconds under 0.5, m_dSilenceSeconds under
						// 0.5, m_dSpeechSeconds under 1.0. For example, 2.0 total with 0.3 silence
						// reports the silence message.
						default:

							sQuality = AnalysisPlugin.getResourceString("AdvResultsDialog.Unknown") + "\n";

							//Put details of why quality is unknown in the quality result
							if (m_advresults.m_dTotalSeconds < 0.5)
							{
								sQuality +=	 AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.datalength") +
									" " +
									twoDigit.format(m_advresults.m_dTotalSeconds) + " " +
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.belowmsg") + "\n" +
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.reqmsg");
								break;
							}
							if (m_advresults.m_dSilenceSeconds < 0.5)
							{
								sQuality += AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.silencemsg") + "\n" +
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.reqmsg");
								break;
							}
							if (m_advresults.m_dSpeechSeconds < 1.0)
								sQuality += AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.speechmsg") + "\n" +
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.speechreq");
							break;
					}

					switch (m_advresults.m_iGainValue)
					{
						case GAIN_ON_TARGET:
							if (m_advresults.m_iQuality == QUALITY_POOR ||
								m_advresults.m_iQuality == QUALITY_FAIR ||
								m_advresults.m_iQuality == QUALITY_GOOD ||
								m_advresults.m_iQuality == QUALITY_VERYGOOD)
							{
								// Advice for an on-target gain is added only for ratings from poor
								// to very good with an adjustment below -3.0. Since that value is
								// negative, the decrease wording is always used; for example -4.5
								// gives the recommend text, -4.50, the gain text and decrease.
								if (m_advresults.m_dGainAdjustment < -3.0)
								{
									sQuality += "\n" +
									AnalysisPlugin.getResourceString("AAT.recommend") + " " +
									twoDigit.format(m_advresults.m_dGainAdjustment) + " " +
									AnalysisPlugin.getResourceString("AAT.gain") + " ";
									if (m_advresults.m_dGainAdjustment > 0)
										sQuality +=
											AnalysisPlugin.getResourceString("AAT.increase");
									else
										sQuality +=
											AnalysisPlugin.getResourceString("AAT.decrease");
								}
							}
							break;
						// Too low and clipping both name the problem, then recommend the
						// adjustment in dB, with increase for a positive value and decrease for
						// zero or negative.
						case GAIN_TOO_LOW:
							sQuality += 
								" " + AnalysisPlugin.getResourceString("AAT.gaintoolow") + "\n" +
								AnalysisPlugin.getResourceString("AAT.recommend") + " " +
								twoDigit.format(m_advresults.m_dGainAdjustment) + " " +
								AnalysisPlugin.getResourceString("AdvResultsDialog.dB") + " " +
								AnalysisPlugin.getResourceString("AAT.gain") + " ";
							if (m_advresults.m_dGainAdjustment > 0)
								sQuality +=
									AnalysisPlugin.getResourceString("AAT.increase");
							else
								sQuality +=
									AnalysisPlugin.getResourceString("AAT.decrease");
							break;
						case GAIN_CLIPPING:
							sQuality +=
								" " + AnalysisPlugin.getResourceString("AAT.clipping") + "\n" +
								AnalysisPlugin.getResourceString("AAT.recommend") + " " +
								twoDigit.format(m_advresults.m_dGainAdjustment) + " " +
								AnalysisPlugin.getResourceString("AdvResultsDialog.dB") + " " +
								AnalysisPlugin.getResourceString("AAT.gain") + " ";
							if (m_advresults.m_dGainAdjustment > 0)
								sQuality +=
									AnalysisPlugin.getResourceString("AAT.increase");
							else
								sQuality +=
									AnalysisPlugin.getResourceString("AAT.decrease");
							break;
					}

					statusMsg.setText(sStatus);
					qualityMsg.setText(sQuality);

					// Play DONE sound
					BufferedInputStream soundFileStream = null;
					// A failure to open the done sound is logged and the result display carries
					// on; the stream is handed to a PlayTone that is started separately.
					try {
						soundFileStream = 
							new BufferedInputStream(AudioAnalysisToolWindow.class.getResourceAsStream("sounds/done.wav"));
					} catch (Exception e) {
						Log.log(this, e);
					}
					if (soundFileStream != null)
					{
						PlayTone pt = new PlayTone(soundFileStream);
						pt.start();
					}
					else
						Log.log(this, "Done sound file not found");

					// Ends the run, so the next Start press begins a fresh test and Details can
					// now show m_advresults.
					m_fTesting = false;
					buttonDetails.setEnabled(true);
			}
		}});
	}

	/**
	 * Set the raw PCM format and rate that StartTest passes to SetFile for headerless files.
	 */
	public void setM_iRawFormat(int m_iRawFormat) {
		this.m_iRawFormat = m_iRawFormat;
	}

	public void setM_iRawSampleRate(int m_iRawSampleRate) {
		this.m_iRawSampleRate = m_iRawSampleRate;
	}

	/**
	 * The absolute path in file mode and after browsing; in normal mode it may still be null
	 * before a file is chosen or a run starts.
	 */
	public String getFileName() {
		return m_sFileName;
	}

	/**
	 * Returns the results object itself, which later runs clear and refill.
	 */
	public JAdvResults getAdvResults() {
		return m_advresults;
	}

	/**
	 * m_fClose is set first so an onTestCompleted arriving during shutdown skips its UI work. A
	 * running test is stopped before the widgets go away, and a script font still alive is
	 * disposed afterwards.
	 */
	public boolean close() {
		m_fClose = true;
		if (m_fTesting)
			audctrl.StopTest();
		boolean closed = super.close();
		if (font != null && !font.isDisposed())
			font.dispose();
		return closed;
	}

	/**
	 * Also records the area in dArea as a side effect; the script toggle later replaces it with
	 * the shell.
	 */
	protected Control getDialogArea() {
		dArea=(Composite) super.getDialogArea();
		return super.getDialogArea();
	}


}
