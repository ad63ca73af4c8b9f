/*
 * Provides an Eclipse editor that records audio into, and plays back, the workspace file it is
 * opened on. It shows the current position and length, a position slider, play, stop and record
 * buttons, a sample-rate choice and an analysis launcher. init stores the file path through open.
 * createPartControl then builds the widgets and, unless a new file is being created, starts
 * playback at once. play and record pass the path to AudioPlayback or AudioCapture and start a
 * DurationInfo thread that polls their position and pushes it to the labels and slider through
 * Display.syncExec. dispose stops everything and offers to delete an empty .au or .wav file.
 */
package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.audio.AudioCapture;
import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.audio.analysis.SNR;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.File;
import java.text.NumberFormat;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.EditorPart;

public class SWTAudioRecorder extends EditorPart implements AudioEventListener {

// Our main member objects to handle capture and playback
	AudioPlayback 			playback 	= null;
	/**
	 * Both audio objects get this editor as their listener, so their completion and duration
	 * callbacks arrive in onComplete and updateDuration, often from a thread other than the UI
	 * thread.
	 */
	AudioCapture 			capture 	= null;
	DurationInfo			durationInfo = null;
	/**
	 * Track length and current position in seconds. The DurationInfo thread, the audio callbacks
	 * and the UI thread all read and write them.
	 */
	public double			duration;
	public double			seconds;
	IFile					selectedFile = null;
	public Shell			ourShell;
	public Display			display;
	public Image			shellImage;
	/**
	 * Starts at 8000 and is overwritten by setDefaultSampleRate when the widgets are built. record
	 * passes it to the capture object before each take.
	 */
	public float			sampleRate = 8000.0f;
	private static final int RANGE = 100;
	private static final int THUMB = 5;
	/**
	 * The slider maximum is the range plus the thumb width, so the selectable values run from 0 to
	 * 100 (105 minus the 5-wide thumb). setSliderBar and the slider listener both treat a
	 * selection as a percentage of the duration.
	 */
	private static final int MAX = RANGE + THUMB;	

// SWT - member objects 
	Button		recordButton, playButton, stopButton, analyzeButton;
	private Image playImage, stopImage, recordImage;
	private Label spacer= null;
	Group		rateGroup = null;
	Group		lengthGroup = null;
	Button		EightHz = null;
	Button		ElevenHz = null;
	private String 	fileName = "";
	/**
	 * The absolute path being recorded into. The analysis button, the overwrite check and
	 * disableSliderBar all read it.
	 */
	public String 	fullPathDestination = "";
	/**
	 * The path handed to playback. It stays null until openFile or record sets it, and play reads
	 * it before anything else.
	 */
	private String 	mediaFile = null;
	Label		durationLabel;
	Label		secondsLabel;
	Label  		noFormatSelected = null;
	Text		label_textField;
	
	static final String STATUS =
		RecorderPlugin.getResourceString("SWTAudioRecorder.status");
	static final String IDLE =
		RecorderPlugin.getResourceString("SWTAudioRecorder.idle");
	static final String PREPRECORD =
		RecorderPlugin.getResourceString("SWTAudioRecorder.preparingRecord");
	static final String RECORDING =
		RecorderPlugin.getResourceString("SWTAudioRecorder.recording");
	static final String PREPPLAY =
		RecorderPlugin.getResourceString("SWTAudioRecorder.preparingPlay");
	static final String PLAYING =
		RecorderPlugin.getResourceString("SWTAudioRecorder.playing");

	boolean 	audioWindowClosed = false;
	/**
	 * These flags are static, so one value spans every recorder editor. open reads createAudioFile
	 * to choose between preparing a recording and opening an existing file, and both
	 * createPartControl and stop clear them.
	 */
	static boolean 		createFile = false;
	static boolean 		createAudioFile = false;
	boolean mic  = true;
	boolean isOpenFile = false;
	/**
	 * When true, the next play starts from the beginning. When false, play tries to resume at
	 * seconds. openFile, the slider listener and displayConfigureDialog set it, and play clears it
	 * after a fresh start.
	 */
	boolean newFileToPlay = true;

	boolean recording = false;
	boolean playing = false;
	boolean pausing = false;
	/**
	 * Set once a file has been opened or a take recorded, so every later record into a non-empty
	 * file asks before overwriting.
	 */
	boolean warnOverwrite = false;
	/**
	 * Holds the result of the last playback.resume call. DurationInfo.start only resets seconds
	 * when this is false.
	 */
	boolean resume=false;
	Slider  sliderbar;
	Composite durationComposite;
	
	AudioFormatSelectionDialog audioFormatDialog;
 
	/**
	 * All three helpers are created before the editor is initialised, so init can use them through
	 * open before any widget exists.
	 */
	public SWTAudioRecorder() {
		playback = new AudioPlayback(this);
		capture = new AudioCapture(this);
		durationInfo = new DurationInfo(this);
	}

	/**
	 * Only file-backed input is handled. Any other input leaves selectedFile null, which
	 * createPartControl and dispose later dereference.
	 */
	public void init( IEditorSite site, IEditorInput input ) throws PartInitException
	{
		setSite( site );
		setInput(input);
		if ( getEditorInput() instanceof IFileEditorInput) {
			selectedFile = ((IFileEditorInput) input).getFile();
			setTitle(selectedFile.getName());
			open(selectedFile.getLocation().toString());
		}
	}
	
	/**
	 * Runs during init, before createPartControl, so the buttons it touches may still be null;
	 * enableButton ignores those. For an existing file it passes the non-empty name to openFile,
	 * which then adopts the saved full path without showing a dialog.
	 */
	public void open(String fullPathData) {
			String filename = (new File(fullPathData)).getName();		
			saveFileName(filename);
			saveFullPath(fullPathData);
			if (createAudioFile) 
				setButtonsForRecord();
			else openFile(filename);
		}
	
	public void setButtonsForRecord() {
			enableButton(stopButton, false);
			enableButton(recordButton, true);
			enableButton(playButton, isOpenFile);
	}

	/**
	 * With an empty name a workspace resource dialog limited to four audio extensions is shown,
	 * and mediaFile is taken from the chosen file. With any other name mediaFile becomes
	 * fullPathDestination. If mediaFile is still null afterwards, for example because the dialog
	 * was cancelled before any file was ever opened, nothing changes.
	 */
	protected void openFile(String filename) {
		String savedName = fileName; // the saved copy is stored again unless a file is chosen
		IFile passedinFile = null;
		if (filename.equals("")) {
			ToolsGotoResourceDialog gotoDialog = new ToolsGotoResourceDialog(ourShell, new String[] {"*.au", "*.wav", "*.pcm", "*.ulw"}, RecorderPlugin.getResourceString("SWTAudioRecorder.OpenFileTitle"));
			gotoDialog.allowFileCreation(false);
            gotoDialog.open();
            if (gotoDialog.getReturnCode() == gotoDialog.OK) {
            	passedinFile = ((IFile)gotoDialog.getSelection());
            }
            if (passedinFile != null) {
				savedName = passedinFile.getName();
				mediaFile = passedinFile.getLocation().toString();
			}
		} else
			mediaFile = fullPathDestination;
		if (mediaFile == null) {
			return;
		} else {
			// Opening a file resets the position and marks it as new, so the next play starts at
			// zero and the next record warns about overwriting.
			seconds = 0.0;  
			saveFileName(savedName);
			saveFullPath(mediaFile);
			isOpenFile = true;
			newFileToPlay = true;
			warnOverwrite = true;
		}
	}

// Set sample rate (sets flag, set buttons, and tell playback and capture)
	public void setSampleRate(float rate) {
		sampleRate = rate;
		// Only exactly 8000 selects the 8 kHz button. Any other rate selects the 11025 button,
		// while the given rate is still passed on unchanged to playback and capture.
		if (sampleRate == 8000f) {
			EightHz.setSelection(true);
			ElevenHz.setSelection(false);
		} else {
			ElevenHz.setSelection(true);
			EightHz.setSelection(false);
		}

		if (playback != null) {
			playback.setFrameRate(rate);
			playback.setSampleRate(rate);
		}
		if (capture != null) {
			capture.setSampleRate(rate);
			capture.setFrameRate(rate);
		}
	}
	
	/**
	 * The anonymous Runnable below reads the status through this field. A status of 1 is treated
	 * as success; any other code shows a Swing message box with the text from AudioConstants.
	 */
	int statusCode;
	public void onComplete(int statusCode) {
		this.statusCode = statusCode;
		// syncExec blocks the calling audio thread until the UI work is finished. If playback was
		// only paused, the editor stays in its paused state rather than being fully stopped.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (SWTAudioRecorder.this.statusCode != 1) {
					JOptionPane.showMessageDialog(null, AudioConstants.getErrorMessage(SWTAudioRecorder.this.statusCode),
								RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), 
									JOptionPane.INFORMATION_MESSAGE);
				}
				if (!audioWindowClosed && !pausing) {
					stop();
					enableButton(analyzeButton, true);
					enableButton(EightHz, true);
					enableButton(ElevenHz, true);
				}
			}
		});		
	}

	/**
	 * Stores the new length first, then refreshes the labels and slider on the UI thread. The
	 * refresh is skipped once dispose has set audioWindowClosed, so no disposed widget is touched.
	 */
	public void updateDuration(double durationDS) {
		duration = durationDS;
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (!audioWindowClosed) {
					setDuration(duration);
					setSeconds(seconds);
					setSliderBar(seconds, duration);
				}
			}
		});		
	}

	/**
	 * Refreshes from the current fields without changing them. The DurationInfo thread, stop and
	 * the slider listener all call it.
	 */
	public void updateDuration() {	
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (!audioWindowClosed) {
					setDuration(duration);
					setSeconds(seconds);
					setSliderBar(seconds, duration);
				}
			}
		});		
	}
	
	// Construct the SWT window.   
	public void createPartControl(Composite parent) {
		
		Composite top = null;
		File previousFile = null;

		// The top composite has four columns. Each spacer gets a four-column span so that it fills
		// a whole row. The one GridData object is shared by all of these spacers.
		top = createComposite(parent, 4);
		spacer= createSpacer(top);
		GridData newGD = new GridData();
		newGD.horizontalSpan = 4;
		spacer.setLayoutData(newGD);
		spacer= createSpacer(top);
		newGD.horizontalSpan = 4;
		spacer.setLayoutData(newGD);

		seconds=0;
		// A new recording has no length yet. An existing file keeps whatever duration was last
		// reported.
		if (createAudioFile)
			duration =0;
		Composite durationComposite = createComposite(top, 3);
		Group posTimeGroup = createGroup(durationComposite, RecorderPlugin.getResourceString("SWTAudioRecorder.Position"), 1, 544);
			secondsLabel = createDifferentLabel(posTimeGroup, seconds +  RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
		spacer= createSpacer(durationComposite);
		lengthGroup = createGroup(durationComposite, RecorderPlugin.getResourceString("SWTAudioRecorder.Length"), 1, 544);
			durationLabel = createDifferentLabel(lengthGroup, duration +  RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
		spacer= createLabel(top, "        ");
		spacer= createLabel(top, "        ");
		
		Composite tempComposite = createComposite(top, 1);
		rateGroup = createGroup(tempComposite, RecorderPlugin.getResourceString("SWTAudioRecorder.sampleRate"), 2, 544);
		rateGroup.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.setRecordingSampleRate"));
		EightHz =  createRadioButton(rateGroup, 55, "&8000 Hz  ",rateListener);
		ElevenHz = createRadioButton(rateGroup, 56, "&11025 Hz  ",rateListener);
		// Radio selection has to follow the creation of both buttons, because setDefaultSampleRate
		// writes into both of them.
		setDefaultSampleRate();
		
		saveFileName(fileName);
		spacer = createSpacer(top);
		newGD.horizontalSpan = 4;
		spacer.setLayoutData(newGD);

		// Kept hidden unless the user cancels the raw-format dialog further down.
		noFormatSelected = createLabel(top, "      " + RecorderPlugin.getResourceString("AudioFormatSelectionDialog.cancelPressed")); 
		noFormatSelected.setVisible(false);

    	spacer= createSpacer(top);
 		newGD.horizontalSpan = 4;
		spacer.setLayoutData(newGD);

		sliderbar = new Slider(top, SWT.NONE);
		sliderbar.setMaximum(MAX);
		sliderbar.setSelection(0);
		sliderbar.setIncrement(5);
		sliderbar.setPageIncrement(10);
		sliderbar.setThumb(THUMB);
		GridData newGD2 = new GridData();
	    newGD2.widthHint = 260;	
		newGD2.horizontalSpan = 4;
		sliderbar.setLayoutData(newGD2);
		
		// selectedFile must be non-null here, which only holds when init received file input.
		previousFile = new File( (selectedFile.getLocation().toOSString()));
		if (!disableSliderBar())
			sliderbar.setEnabled(true);
		else
			sliderbar.setEnabled(false);
	
		updateDuration();
		
		// Dragging the slider stops playback and marks the file as new, then converts the
		// percentage into seconds. For example, selection 50 with an 8-second duration gives 4.0
		// s.
		sliderbar.addSelectionListener(new SelectionListener() {

			//Someone clicked on the control.
			public void widgetSelected(SelectionEvent event) {
				Slider b = (Slider)event.widget;
				int nColor = b.getSelection();
				resume = false;
				playback.stop();
				newFileToPlay = true;
				double position = ((double)nColor / (double)RANGE) * duration;
				seconds = (position) ;
				updateDuration();
			}

			//Someone pressed the enter key when the control had focus.
			//Duplicate the behavior of selecting with the mouse.
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});
	
//Add support for the (4) buttons on the Audio Recorder window.
		Composite buttons = createComposite(top, 5);
		
    	playButton = new Button(buttons, SWT.PUSH);
 			playButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel"));
			try {
				// The class object is cached in recorderClass by the first button and reused by
				// the others. If the image cannot be loaded, the exception is caught and the
				// button shows a text label instead.
				playButton.setImage(playImage = ImageDescriptor.createFromFile(recorderClass == null ? (recorderClass = classForName("com.ibm.voicetools.audio.recorder.SWTAudioRecorder")) : recorderClass, "images/play.gif").createImage());
			} catch (Exception e) {
				playButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel"));
			}
		playButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				play();
			}
		});
		spacer= createLabel(buttons, "           ");

		stopButton = new Button(buttons, SWT.PUSH);
		stopButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel"));
		try { 
			stopButton.setImage(stopImage = ImageDescriptor.createFromFile(recorderClass == null ? (recorderClass = classForName("com.ibm.voicetools.audio.recorder.SWTAudioRecorder")) : recorderClass, "images/stop.gif").createImage());
		} catch (Exception e){
			stopButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel"));
		}
		stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				stop();
			}
		});
		
		spacer= createLabel(buttons, "           ");
        
		recordButton = new Button(buttons, SWT.PUSH);
		recordButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel"));
		try {
			recordButton.setImage(recordImage = ImageDescriptor.createFromFile(recorderClass == null ? (recorderClass = classForName("com.ibm.voicetools.audio.recorder.SWTAudioRecorder")) : recorderClass, "images/record.gif").createImage());
		} catch (Exception e) {
			recordButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel"));
		}
		recordButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				record();
			}
		});
		// After the initial state is set, play is available only once a file has been opened,
		// while record and stop start as enabled and disabled.
		setStatus(IDLE);
		
		enableButton(stopButton, false);
		enableButton(recordButton, true);
		//play is only available once a file has been opened
		enableButton(playButton, isOpenFile);
		recordButton.setFocus();
		
		spacer = createSpacer(top);
		spacer = createSpacer(top);
		analyzeButton = new Button(top, SWT.PUSH);
		analyzeButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudio"));
		analyzeButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudioTooltip"));
		analyzeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				File file = new File(fullPathDestination);
				try {
					// File.length returns 0 for a missing file as well as an empty one, so both
					// show the empty-file error instead of launching the analysis.
					if (file.length() > 0)
						SNR.LaunchFileAnalysis(fullPathDestination, ourShell);
					else 
						MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeTitle"), RecorderPlugin.getResourceString("SWTAudioRecorder.fileIsEmpty")); 
				} catch (Exception e) {
					MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeTitle"), e.toString());
				}
			}
		});
		
		// Recording is offered only for names ending in au or wav, so the record button is hidden
		// for every other type.
		if (!(fileName.endsWith("au") || fileName.endsWith("wav"))) {
			if (recordButton != null) {
				recordButton.setVisible(false);
			}
		}
		if (fileName.endsWith("pcm") || fileName.endsWith("ulw")) {
			rateGroup.setVisible(false);
		} else {
			enableButton(EightHz, true);
			enableButton(ElevenHz, true);
		}
		// Raw pcm or ulw data has no header, so a format must be chosen first. On cancel, play and
		// analyze are disabled, the notice is shown, and the method returns before autoplay, the
		// clearing of the static flags and the help registration.
		if (fileName.endsWith("ulw") || fileName.endsWith("pcm")) {
			// raw files need their audio format chosen before they can be played
			audioFormatDialog = new AudioFormatSelectionDialog(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.audioFormatSelection"),
			  										RecorderPlugin.getResourceString("SWTAudioRecorder.rawFileMessage"), selectedFile, this);
			audioFormatDialog.open(null);
			if (audioFormatDialog.getReturnCode() == audioFormatDialog.CANCEL) {
				enableButton(playButton, false);
				enableButton(analyzeButton, false);
				noFormatSelected.setVisible(true);
				return;				
			}
		}	

    	File file = new File(fullPathDestination); 
		// An empty or missing target file cannot be played or analysed, so a new recording starts
		// with only record enabled.
		if( file.length() == 0 ) {
		   enableButton(playButton, false);	   
		   enableButton(analyzeButton, false);
		}
	
		// An existing file starts playing as soon as the editor opens. Analysis and rate changes
		// stay locked until onComplete or pause re-enables them.
		if (!createAudioFile) {
            play();
            enableButton(analyzeButton, false);
		    enableButton(EightHz, false);
		    enableButton(ElevenHz, false);
		}
		// Cleared so that the next editor opened does not inherit the create-new-file mode.
		createAudioFile = false;
		createFile = false;
		
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.audio.doc" + ".audio_recorder");

	}   // createPartControl()

	/**
	 * Files longer than 2,048,000 bytes get a disabled slider, and setSliderBar then stops moving
	 * it. Missing files report length 0 and keep it enabled.
	 */
	public boolean disableSliderBar() {
		int k;
		boolean disable = false;
		File previousFile = new File(fullPathDestination);
		if (previousFile.length() > 2048000) {
			disable = true;
		}
		return disable;
	}

	/**
	 * If the project's lexicon audio format has a rate of 11000 or more, 11025 is chosen;
	 * otherwise 8000. Only the field and the radio buttons are set here, so capture receives the
	 * rate later through record.
	 */
	public void setDefaultSampleRate() {
		if (selectedFile != null) {
			LexiconManager lm = new LexiconManager(selectedFile.getProject());
			AudioFormat _audioFormat = lm.getAudioFormat();
			if (_audioFormat != null) {
				float localRate = _audioFormat.getSampleRate();
				if (localRate >= 11000) {
					sampleRate = 11025f;
					ElevenHz.setSelection(true);
					EightHz.setSelection(false);
					return;
				}
			}
		}
		sampleRate = 8000f;
		EightHz.setSelection(true);
		ElevenHz.setSelection(false);
	}
	
	/**
	 * Letting the user pick a new raw format also marks the file as new, so the next play restarts
	 * with that format instead of resuming.
	 */
	public void displayConfigureDialog() {
  		audioFormatDialog = new AudioFormatSelectionDialog(ourShell,RecorderPlugin.getResourceString("SWTAudioRecorder.audioFormatSelection"), 
													null, selectedFile, this);
    	audioFormatDialog.open(null);
    	newFileToPlay = true;
    }

	/**
	 * A radio group fires a selection event on both the button being cleared and the one being
	 * set. The getSelection check makes only the newly selected button change the rate.
	 */
	private SelectionAdapter rateListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			Button buttonPushed = (Button) e.widget;
			if (buttonPushed.getSelection()) {
				setSampleRate(buttonPushed == EightHz ? 8000f : 11025f);
			}
		}
	};


	/**
	 * Formats with the default-locale NumberFormat. Any exception from the label, for example a
	 * disposed widget, is ignored.
	 */
	public void setDuration(double dur) {
		if ( durationLabel != null )
		{
			NumberFormat formatter = NumberFormat.getInstance();
			try {
				durationLabel.setText(formatter.format(dur)+" "+ RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			} catch (Exception e) {}
		}
	}

	public void setSeconds(double sec) {
		if ( secondsLabel != null )
		{
			NumberFormat formatter = NumberFormat.getInstance();
			try {
				secondsLabel.setText(formatter.format(sec)+" "+ RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			} catch (Exception e) {}
		}
		// The position is stored even when the label does not exist yet.
		seconds = sec;
	}
	
	/**
	 * Maps the position to a percentage, for example 3 s of 12 s gives 25. With both values zero
	 * the division yields NaN, which the int cast turns into 0.
	 */
	public void setSliderBar(double seconds, double duration) {
		if (sliderbar.isEnabled()) {
			sliderbar.setSelection((int)((seconds / duration) * 100));
		}
	}

	/**
	 * Null-safe because several callers run before the buttons are created.
	 */
	final void enableButton(Button button, boolean enabled) {
		if ( button != null )
		{
			button.setEnabled(enabled);
		}
	}

	/**
	 * If playback is already running an error is shown. Otherwise the buttons are locked for the
	 * play state, and either a fresh start or a resume at seconds is made. playing is then set and
	 * the DurationInfo poller is started.
	 */
	final void play() {
		File file = new File(mediaFile); 
		if( file.length() == 0 ) 
			return;
		if (mediaFile == null) {
			openFile("");
		} else if (playing) {
			MessageDialog.openError( ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"),RecorderPlugin.getResourceString("SWTAudioRecorder.playbackBusy"));
			return;
		} else {
			if (disableSliderBar())
				sliderbar.setEnabled(false);
			else 
				sliderbar.setEnabled(true);
			enableButton(recordButton, false);
			enableButton(stopButton, true);
			enableButton(playButton, false);
			enableButton(EightHz, false);
			enableButton(ElevenHz, false);
			setStatus(PREPPLAY);
			setStatus(PLAYING);
			playback.setTargetFile(mediaFile);
			try {
				// When play is triggered from a button, this one-second wait runs on the SWT UI
				// thread and holds the window for that time.
				Thread.sleep(1000);
			} catch (Exception e) {}
  			if (newFileToPlay) {
				playback.stop();
				playback.start();
				newFileToPlay = false;
			} else {
			// Converts seconds to milliseconds and then multiplies by a further 1000. For example,
			// 2.5 s becomes 2,500,000, the same scale DurationInfo divides by a million to get
			// seconds. If the resume fails, playback starts from the beginning.
			long val = (long)(seconds * 1000);
			val *= 1000;
			resume = playback.resume(val);
			if (!resume)
				playback.start();
			}
			playing = true;
			pausing = false;
			durationInfo.start();
		}   // else
	}

	/**
	 * Refuses to run while a recording is already active. Asks before overwriting a non-empty file
	 * once warnOverwrite is set, then stops any playback and starts capture into
	 * fullPathDestination at the chosen rate.
	 */
	final void record() {
		int messageValue = 0;
		File file = new File(fullPathDestination);
		if (recording) {
			MessageDialog.openError( ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"),RecorderPlugin.getResourceString("SWTAudioRecorder.recorderBusy"));
			return;
		}
		if (warnOverwrite && file.length() > 0) {
			if (file != null && file.exists()) {
				if (!MessageDialog.openQuestion(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.warningTitle"),RecorderPlugin.getResourceString("SWTAudioRecorder.overwriteWarning")))
					return;
				enableButton(analyzeButton, false);
			}
		}

		playback.stop();
		recording = true;
		enableButton(stopButton, true);
		enableButton(recordButton, false);
		enableButton(playButton, false);
		setStatus(PREPRECORD);
		setStatus(RECORDING);
		// Pointing mediaFile at the recording target means the next play uses the fresh take.
		mediaFile = fullPathDestination;
		capture.setTargetFile(fullPathDestination);
		capture.setSampleRate(sampleRate);
		capture.start();
		durationInfo.start();
		warnOverwrite = true;
	}

	/**
	 * Pauses playback but leaves the DurationInfo thread running. With neither playback nor
	 * capture active it keeps reporting the last position, so the labels stay where playback
	 * stopped and a later play can resume from there.
	 */
	private void pause() {
			playback.pause();
			playing = false;
			pausing = true;
			enableButton(stopButton, false);
			enableButton(recordButton, true);
			enableButton(playButton, true);
			enableButton(analyzeButton, true);
			enableButton(EightHz, true);
			enableButton(ElevenHz, true);
			setStatus(IDLE);
			RecorderPlugin.doNavigatorRefresh();
	}

	/**
	 * The stop button acts as pause while playback is active. Otherwise it ends capture and
	 * playback, resets the position to zero, stops the poller and clears the static create flags.
	 */
	final void stop() {
		if (playback.isAudioPlaybackActive()) {
			pause();
		} else {
			pausing = false;
			playback.stop();
			capture.stop();
			seconds=0;
			updateDuration();
			durationInfo.stop();
			recording = false;
			playing = false;
			enableButton(stopButton, false);
			enableButton(recordButton, true);
			enableButton(playButton, true);
			setStatus(IDLE);
			RecorderPlugin.doNavigatorRefresh();
			createAudioFile = false;
			createFile = false;
		}	
	}	// stop()
	
	/**
	 * Polls the playback or capture position on its own thread and pushes it to the window about
	 * every 100 ms. The thread field decides whether the loop keeps running, so both stop and a
	 * new start end the previous loop.
	 */
	class DurationInfo implements Runnable {
		SWTAudioRecorder swtRecorder = null;
		private Thread thread;
		/**
		 * count stays at 1 after start until the first window update raises it to 2. Until then
		 * playback positions are reported as zero, so the first tick after a start always shows 0.
		 */
		long milliseconds = 0;
		int count = 0;
		
		public DurationInfo(SWTAudioRecorder swtRecorder) {
			this.swtRecorder = swtRecorder;
		}
		
		/**
		 * Each call creates a new thread and replaces the field, so an older thread left running,
		 * for example after pause, exits at its next loop check.
		 */
		public void start() {
			thread = new Thread(this);
			count++;
			thread.setName("DurationInfo");
			thread.start();
			if (!resume) 
				swtRecorder.seconds = 0;
		}
		
		/**
		 * Interrupting wakes the thread from its sleep, and the catch clause there breaks the
		 * loop. Nulling the field ends the loop even if the interrupt is missed.
		 */
		public void stop() {
			if (thread != null) {
				thread.interrupt();
			}
			thread = null;
			count = 0;
		}
		
		public void run() {	
			swtRecorder.seconds = 0;
			// For a recording, the loop waits in 10 ms steps until capture reports active, so the
			// first readings are real capture positions. An interrupt ends the wait early.
			if (recording) {
				while (!capture.isAudioCaptureActive()) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						break;
					}
				}
			}
			// Positions are divided by a thousand twice to give seconds. If neither device is
			// active, the previous milliseconds value is reused.
			while (thread == Thread.currentThread()) {
				if (playback.isAudioPlaybackActive()) {
					if (count > 1)
						milliseconds = playback.getPlaybackposition() / 1000;
					else 
						milliseconds = 0;
				} else if (capture.isAudioCaptureActive()) {
						milliseconds = capture.getAudioCaptureposition() / 1000;
				}

				swtRecorder.seconds = (double) milliseconds / 1000;
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					break;
				}
				updateAudioRecorderWindow();
			}
			// A final refresh after the loop ends leaves the labels showing the last known
			// position.
			updateAudioRecorderWindow();
		}
		
		/**
		 * While count is 1 or less, milliseconds is zeroed and count raised, which is what holds
		 * the first tick at zero.
		 */
		public void updateAudioRecorderWindow() {
			if (swtRecorder != null) {
				if (count > 1) {
				} else {
					milliseconds = 0;
					count++;
				}
				swtRecorder.updateDuration();
			}
		}
	}

	/**
	 * label_textField is only written if it exists; until then only the field changes.
	 */
	public void saveFileName(String file) {
		fileName = file;
		if ( label_textField != null )
			label_textField.setText(fileName);
	}
	public void saveFullPath(String full) {
		fullPathDestination = full;
	}

	/**
	 * The status text goes to the action bar contributor rather than to a widget inside this
	 * editor.
	 */
	public void setStatus(String status) {
		AudioEditorActionBarContributor.setRecorderStatus(status);
	}

//  Interface members of EditorPart that we are required to implement.

	public void doSaveAs() {}

	public void doSave(IProgressMonitor progressMonitor) {}

	/**
	 * Edits are written straight to the file by capture, so the editor never reports unsaved
	 * changes and the save methods do nothing.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isDirty() {
		return false;
	}	
	
	public void setFocus() {}
	public void gotoMarker(IMarker marker) {}

	/**
	 * Builds a left-aligned composite with 20-pixel column spacing and stores a GridData object as
	 * the parent's data.
	 */
	private Composite createButtonGroup(Composite parent, int numColumns) {
		Composite group = new Composite(parent, SWT.LEFT);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing= 20;
		layout.numColumns = numColumns;
		group.setLayout(layout);
		parent.setData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL));
		return group;
	}
	  
	private Composite createComposite(Composite parent, int numColumns) {
		Composite tempComposite = new Composite(parent, SWT.NONE);
		GridLayout gdLayout = new GridLayout();
		gdLayout.numColumns = numColumns;
		gdLayout.verticalSpacing = 2;
		tempComposite.setLayout(gdLayout);
		GridData gdData = new GridData();
		gdData.verticalAlignment = GridData.FILL;
		gdData.horizontalAlignment = GridData.FILL;
		tempComposite.setLayoutData(gdData);
		return tempComposite;
	}

	private Label createDifferentLabel(Composite parent, String text)
	{
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.widthHint = 100;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * The style argument is used as the group's horizontal alignment, and the group takes any
	 * extra horizontal space.
	 */
	protected Group createGroup(Composite parent, String lbl, int cols, int style) {
		Group group = new Group(parent, SWT.NONE);
		if (lbl != null)
			group.setText(lbl);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		group.setLayout(layout);
		GridData data = new GridData ();
		data.horizontalAlignment = style;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		return group; 
	}

	protected Label createLabel(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		return label;
	}

	private Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data= new GridData ();
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}

	/**
	 * The integer tag is attached as the button's data. The listener is optional and added only
	 * when given.
	 */
	protected Button createRadioButton(Composite parent, int data, String text, SelectionListener listener) {
		Button button= new Button(parent, SWT.RADIO);
		if (text !=null) 
			button.setText(text);
		if (listener != null)
			button.addSelectionListener(listener);
		GridData gd = new GridData ();
	    gd.verticalAlignment = GridData.CENTER;
		button.setLayoutData(gd);
		Integer dataInt = new Integer(data);
		button.setData(dataInt);
		return button;
	}

	private Composite createSliderGroup(Composite parent, int numColumns) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		group.setLayoutData(data);
		return group;
	}

	protected Label createSpacer(Composite parent) {
		Label spacer = createLabel(parent);
		return spacer;
	}

	/**
	 * A read-only bordered text field. A width of 0 means no width hint is set.
	 */
	protected Text createTextField(Composite parent, String text, int width)
	{
		Text textField = new Text(parent, SWT.BORDER|SWT.H_SCROLL|SWT.READ_ONLY);  
		if ( text != null ) {
			textField.setText(text);
		}
		GridData data = new GridData();
		if ( width != 0 )
			data.widthHint = width;
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		textField.setLayoutData(data);
		return textField;
	}

	/**
	 * An au or wav file left at zero bytes triggers a prompt offering to delete it. If accepted,
	 * deletion is retried while the garbage collector runs between tries, so open handles can be
	 * released.
	 */
	public void dispose() {
	    super.dispose();
		int i = 0;
		int maxDeleteAttempts = 50;
		int attemptIntervalMS = 5;
		File file = selectedFile.getLocation().toFile();
	    String ext = "";
		int mid= 0; 
	 	mid= file.toString().lastIndexOf(".");
	    // The extension is taken only when the last dot is not the first character and at least
	    // one character follows it. Otherwise ext stays empty and no deletion prompt appears.
	    if (0 < mid && mid <= (file.toString().length()-2) ) {
	     	ext= file.toString().substring(mid+1);	
	    } 	
	    if (ext.equalsIgnoreCase("au") || ext.equalsIgnoreCase("wav"))
	    {
			if (file.length() == 0)
			{
	    	    if ( MessageDialog.openQuestion(null, selectedFile.getFullPath().toString(),
	    	    										RecorderPlugin.getResourceString("SWTAudioRecorder.zeroLengthFile")) )
	    	    {
	    	    	// i counts elapsed milliseconds in steps of 5, so delete is tried up to 11
	    	    	// times, at i = 0, 5 and so on up to 50, with a 5 ms sleep between tries.
	    	    	while (!file.delete() && i < maxDeleteAttempts) { //retry, collecting garbage so open handles get released
	    	    		System.gc();
	    	    		try {
		    	    		Thread.sleep(attemptIntervalMS);
						} catch (InterruptedException e) {}
		    	    	i += attemptIntervalMS;
	    	    	}
	    	    	try {
						// Depth 2 is IResource.DEPTH_INFINITE, so the whole project is
						// resynchronised after the delete. A CoreException is only printed.
						selectedFile.getProject().refreshLocal(2, null);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
	    	}
		}
	    // Setting the flag before stopping the audio makes any callbacks fired by the stop skip
	    // their widget updates. The images were made with createImage, so they must be disposed
	    // here to free their native resources.
	    audioWindowClosed = true;
        playback.stop();
		if (playImage != null) playImage.dispose();
		if (stopImage != null) stopImage.dispose();
		if (recordImage != null) recordImage.dispose();
		capture.stop();
		durationInfo.stop();
		recording = false;
		playing = false;
	}	 
 
/**
 * Fetches a class object by name.
 */
static Class recorderClass;
/**
 * Turns a ClassNotFoundException into a NoClassDefFoundError, so the unchecked error escapes the
 * catch blocks around the image loading.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
