package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog to obtain the pronunciation of a word from a recording or an audio file.
 * This dialog can be opened and closed multiple times.
 */
public class LexiconRecorder extends ToolsBasicDialog
{
	// related objects
	private LexiconWorker worker;
	/**
	 * Project whose resources the audio-file browser in getAudioFile() offers.
	 */
	private IProject project;
	
	// the following fields define the current viewed record
	private String word;
	private int phonology;
	/**
	 * At most one of recording and playing is true: play() stops a recording first, record() stops
	 * playback first, and switching audio source clears both.
	 */
	private boolean recording = false;
	private boolean playing = false;
	/**
	 * True until the audio-file radio is chosen; decides whether record() asks for a file or
	 * passes null to startRecording.
	 */
	private boolean microphone = true;
	
	// dialog widgets to view or edit; may be null
	private Label labelWord = null;
	private Text textWord = null;
	private Text textPronunciation;
	private Button checkUseSpelling = null;
	private Button buttonHear;
	private Button buttonPlay;
	private Button buttonStop;
	private Button buttonRecord;
	private Label labelStatus = null;
	private Button radioMicrophone = null;
	private Button radioAudioFile = null;	
	private Label labelPressRecord;

	// listeners for widgets
	private SelectionAdapter buttonListener = new ButtonListener(this);
	private SelectionAdapter radioListener = new RadioListener(this);
	
	// button identifiers
	private static final int ID_WORDTEXT = 30;
	private static final int ID_USESPELLING = 32;
	private static final int ID_PRONUNCIATIONTEXT = 40;
	private static final int ID_HEAR = 42;
	private static final int ID_MICROPHONE = 50;
	private static final int ID_AUDIOFILE = 52;
	private static final int ID_SELECTFILE = 54;

	// strings from resource bundles
	private static final String TEXT_TITLE = 
			LexiconManager.getResourceString("LexiconRecorder.title");
	private static final String TEXT_WORDLABEL = 
			LexiconManager.getResourceString("LexiconRecorder.labelWord");
	private static final String TEXT_USESPELLING = 
			LexiconManager.getResourceString("LexiconRecorder.labelUseSpelling");
	private static final String TEXT_GETAUDIO = 
			LexiconManager.getResourceString("LexiconRecorder.labelGetAudio");
	private static final String TEXT_MICROPHONE = 
			LexiconManager.getResourceString("LexiconRecorder.choiceMicrophone");
	private static final String TEXT_AUDIOFILE = 
			LexiconManager.getResourceString("LexiconRecorder.choiceAudioFile");
	private static final String TEXT_SELECTFILE = 
			LexiconManager.getResourceString("LexiconRecorder.buttonSelectFile");
	private static final String TEXT_HEAR = 
			LexiconManager.getResourceString("LexiconRecorder.buttonHear");
	private static final String TEXT_IPALABEL = 
			LexiconManager.getResourceString("LexiconDialog.labelIPA");
    private static final String TEXT_VXMLLABEL = 
                LexiconManager.getResourceString("LexiconDialog.labelVXML");
    private static final String TEXT_RECOLABEL = 
                LexiconManager.getResourceString("LexiconDialog.labelRecognition");
    private static final String TEXT_SYNTHLABEL = 
                LexiconManager.getResourceString("LexiconDialog.labelSynthesizer");
	private static final String TEXT_PRONUNCIATIONLABEL = 
			LexiconManager.getResourceString("LexiconRecorder.labelPronunciation");
	private static final String TEXT_SELECTFILETITLE = 
			LexiconManager.getResourceString("LexiconRecorder.titleSelectFile");
	private static final String TEXT_PRESSRECORD = 
			LexiconManager.getResourceString("LexiconRecorder.labelPressRecordToSelectFile");
	private static final String TEXT_STATUSIDLE = 
			LexiconManager.getResourceString("LexiconRecorder.statusIdle");
	private static final String TEXT_STATUSPREPARING = 
			LexiconManager.getResourceString("LexiconRecorder.statusPreparing");
	private static final String TEXT_STATUSLOADING = 
			LexiconManager.getResourceString("LexiconRecorder.statusLoading");
	private static final String TEXT_STATUSRECORDING = 
			LexiconManager.getResourceString("LexiconRecorder.statusRecording");
	private static final String TEXT_STATUSREADING = 
			LexiconManager.getResourceString("LexiconRecorder.statusReading");
	private static final String TEXT_STATUSPLAYING = 
			LexiconManager.getResourceString("LexiconRecorder.statusPlaying");
	private static final String TEXT_STATUSSTOPPING = 
			LexiconManager.getResourceString("LexiconRecorder.statusStopping");
	private static final String TEXT_STATUSSTOPPED = 
			LexiconManager.getResourceString("LexiconRecorder.statusStopped");
	private static final String TEXT_STATUSEMPTY = 
			"                                        ";

	private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";

	private static final String PREFIX = PLUGIN_ID + ".";

	private static final String PRONUNCIATION = PREFIX + "Pronunciation";

	/**
	 * Cached once and shared by all instances; used only to locate the images next to this class.
	 */
	static Class recorderClass;

/**
 * LexiconRecorder constructor.
 * @param parentShell org.eclipse.swt.widgets.Shell
 */
protected LexiconRecorder(Shell parentShell, LexiconWorker worker, IProject project) {
	super(parentShell, TEXT_TITLE);
	
	this.worker = worker;
	this.project = project;

	try {
		// A missing image only leaves the dialog without an icon, so any failure is ignored.
		Class clazz = recorderClass == null ? 
			(recorderClass = Class.forName("com.ibm.voicetools.lexicon.LexiconRecorder")) : recorderClass;
		ImageDescriptor imageDesc = ImageDescriptor.createFromFile(clazz, "images/pronunciation.gif");
		setImage(imageDesc.createImage());
	} catch (Exception ex) {}
}
/**
 * When a button is pressed, determine which one and take appropriate action.
 * Overrides implementation by ToolsBasicDialog.
 *
 * @param id the id attached to the button by the code creating it.
 */
protected void buttonPressed(int id) {
	// Only the Hear button is handled here; every other id, including the dialog's own buttons,
	// goes to the superclass.
	switch (id) {
		case ID_HEAR:
			// play the sound
			String text = getPronunciation();
			// Nothing is spoken for an empty pronunciation, which is the case until a recording
			// succeeds.
			if (text.length() > 0) {
				setWaitCursor(true);
				// speak it using correct phonology
				if (phonology == 32) {
					worker.saySPR(text);
				} else {
					if (phonology == 1) {
						text = worker.convertVXMLtoIPA(text);
					} else {
						text = worker.convertPPLtoIPA(text);
					}
					worker.sayIPA(text);
				}
				setWaitCursor(false);
			}
			break;
		default:
			super.buttonPressed(id);
			break;
	}
}
/**
 * Do actions required when this dialog is closed.
 * Attempts to turn off any playing or recording activity.
 */
public boolean close() {
	// The listener is cleared first so no done callback reaches a closing dialog; activity stopped
	// here yields no pronunciation.
	worker.setListener(null);
	if (playing) {
		worker.stopPlaying();
		playing = false;
	}
	if (recording) {
		worker.stopRecording();
		recording = false;
	}
	return super.close();
}
/**
 * Create contents of dialog area.
 * Overrides implementation by ToolsBasicDialog.
 * @param parent org.eclipse.swt.widgets.Composite
 * @return org.eclipse.swt.widgets.Control
 */
protected Control createDialogArea(Composite parent) {
	// create empty part of dialog above buttons
	Composite composite = (Composite)super.createDialogArea(parent);

	// create a composite for top part of dialog under the prompt
	Group groupTop = createGroup(composite, TEXT_WORDLABEL, 1, 4);

	// create a group for the word
	textWord = createTextField(groupTop, ID_WORDTEXT, word, 100, null, 220);
	// The word is only shown; it comes from open() and is passed to the worker when a recording
	// stops.
	textWord.setEditable(false);

	// use larger font for spelling
	FontData [] fontData = textWord.getFont().getFontData();
	// Enlarges the first font entry by 4 points, e.g. a 9-point font becomes 13.
	fontData[0].setHeight(fontData[0].getHeight() + 4);
	Font wordFont = new Font(null, fontData[0]);
	textWord.setFont(wordFont);
	disposeWith(textWord, wordFont);
	if (getShell().getImage() != null)
		disposeWith(getShell(), getShell().getImage());

	// create a check box to indicate whether spelling should be used
	checkUseSpelling = createCheckBox(
		groupTop, ID_USESPELLING, TEXT_USESPELLING, 1);
	// Spelling-assisted recognition is the default; useSpelling() also returns true when there is
	// no check box.
	checkUseSpelling.setSelection(true);
	createSpacer(composite);

	// only offer choice of audio file if supported
    Group groupAudio =
        createGroup(composite, TEXT_GETAUDIO, 1, 4);


        // Without audio-file support the radio buttons and press-record label stay null and
        // microphone stays true, so radioSelected is never reached.
        if (worker.supportsPronunciationFromAudioFile()) {
// create radio buttons with title and control buttons
	radioMicrophone =
		createRadioButton(groupAudio, ID_MICROPHONE, TEXT_MICROPHONE, radioListener);
	radioAudioFile =
		createRadioButton(groupAudio, ID_AUDIOFILE, TEXT_AUDIOFILE, radioListener);

	// label for record button in case audio file selected
	labelPressRecord = createLabel(groupAudio, TEXT_PRESSRECORD);
	}


	// create a composite to hold buttons and status
	Composite composite3 = createComposite(groupAudio, 1, 5);

	// create the play button with an image and add it to the group
	buttonPlay = new Button(composite3, SWT.PUSH | SWT.LEFT);
	buttonPlay.setToolTipText(LexiconManager.getResourceString("LexiconRecorder.buttonPlay"));
	
	try {
		   
	    Class clazz = recorderClass == null ?
	        (recorderClass = Class.forName("com.ibm.voicetools.lexicon.LexiconRecorder")) : recorderClass;
	    ImageDescriptor imageDesc = ImageDescriptor.createFromFile(clazz, "images/play.gif");
	    Image image = imageDesc.createImage();
	    buttonPlay.setImage(image);
	    disposeWith(buttonPlay, image);

	  } catch (Exception e) {
	    Log.dbg("Can't find play.gif. Use text: " + e);
	    buttonPlay.setText(LexiconManager.getResourceString("LexiconRecorder.buttonPlay"));
	  }   

	buttonPlay.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			play();
		}
	});
	// Play stays disabled until a stop leaves a recording to play.
	buttonPlay.setEnabled(false);
	
	createSpacer(composite3);

	// create the stop button and add it to the group
	buttonStop = new Button(composite3, SWT.PUSH | SWT.LEFT);
	buttonStop.setToolTipText(LexiconManager.getResourceString("LexiconRecorder.buttonStop"));
	try {
		   
	    Class clazz = recorderClass == null ?
	        (recorderClass = Class.forName("com.ibm.voicetools.lexicon.LexiconRecorder")) : recorderClass;
	    ImageDescriptor imageDesc = ImageDescriptor.createFromFile(clazz, "images/stop.gif");
	    Image image = imageDesc.createImage();
	    buttonStop.setImage(image);
	    disposeWith(buttonStop, image);

	  } catch (Exception e) {
	    Log.dbg("Can't find stop.gif. Use text: " + e);
	    buttonStop.setText(LexiconManager.getResourceString("LexiconRecorder.buttonStop"));
	  }   
	
	buttonStop.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			stop();
		}
	});
	// Stop is enabled only while recording or playing has started.
	buttonStop.setEnabled(false);

	createSpacer(composite3);
	
	// create the record button and add it to the group
	buttonRecord = new Button(composite3, SWT.PUSH | SWT.LEFT);
	buttonRecord.setToolTipText(LexiconManager.getResourceString("LexiconRecorder.buttonRecord"));
	
	try {
		   
	    Class clazz = recorderClass == null ?
	        (recorderClass = Class.forName("com.ibm.voicetools.lexicon.LexiconRecorder")) : recorderClass;
	    ImageDescriptor imageDesc = ImageDescriptor.createFromFile(clazz, "images/record.gif");
	    Image image = imageDesc.createImage();
	    buttonRecord.setImage(image);
	    disposeWith(buttonRecord, image);

	  } catch (Exception e) {
	    Log.dbg("Can't find record.gif. Use text: " + e);
	    buttonRecord.setText(LexiconManager.getResourceString("LexiconRecorder.buttonRecord"));
	  }  
	
	buttonRecord.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			record();
		}
	});

	
	// create a status label
	labelStatus = createLabel(groupAudio, TEXT_STATUSEMPTY);


	createSpacer(composite);

	// create a composite to hold the field and button; title depends on phonology
	String phonoLabel;
	// Phonology only picks the group title here; 0 and other unlisted values get the generic
	// pronunciation label.
	if (phonology == 1) {
		phonoLabel = TEXT_VXMLLABEL;
	} else if (phonology == 16) {
		phonoLabel = TEXT_RECOLABEL;
	} else if (phonology == 32) {
		phonoLabel = TEXT_SYNTHLABEL;
	} else {
		phonoLabel = TEXT_PRONUNCIATIONLABEL;
	}
	Group composite2Group = createGroup(composite, phonoLabel, 2, 4);

	// create a field to display generated phonic spelling.
	String spelling = "";
	// Starts blank on every open and is filled only from a recording in stop().
	textPronunciation =
		createTextField(composite2Group, ID_PRONUNCIATIONTEXT, spelling, 100, null, 180);
	textPronunciation.setEditable(false);

	// create a button to hear word
	buttonHear = createPushButton(composite2Group, ID_HEAR, TEXT_HEAR, buttonListener, 3);
	// Hear is usable only when the worker reports a synthesizer.
	buttonHear.setEnabled(worker.isSynthesizerAvailable());

	// preset to record pronunciation
	if (radioMicrophone != null) {
		// SWT sends no selection event for setSelection, so radioSelected is called directly to
		// reset the controls.
		radioMicrophone.setSelection(true);
		radioSelected(ID_MICROPHONE);
	}

    // set up to link to help for this dialog
	WorkbenchHelp.setHelp(parent, PRONUNCIATION);

	return composite;
}
/**
 * Process playing done callback from worker.
 *
 * @return boolean true to state that have processed
 */
public boolean donePlaying(final boolean normalTermination) {
	// do on the display thread
	if (normalTermination)
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				stop(false);
			}
		});
	return true;
}
/**
 * Process recording done callback from worker.
 *
 * @return boolean true to state that have processed
 */
public boolean doneRecording(final boolean normalTermination) {
	// do on the display thread
	if (normalTermination)
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				stop(false);
			}
		});
	return true;
}
/**
 * Get an audio file to be input.
 *
 * @return the audio file name or null.
 */
protected String getAudioFile() {
	String audioFile = null;

	// get list of files to browse for
	String [] filters = { "*.wav", "*.au" };
	String message = LexiconManager.getResourceString("LexiconRecorder.titleSelectFile");
	ToolsGotoResourceDialog fileDialog = new ToolsGotoResourceDialog(getShell(), filters, message, project);
	fileDialog.allowFileCreation(false);
	fileDialog.open();
	// Null is returned when the browser is cancelled or nothing is selected; record() then does
	// nothing.
	if (fileDialog.getReturnCode() == fileDialog.OK) {
		IResource file = fileDialog.getSelection();
		audioFile = file != null ? file.getLocation().toOSString() : null;
	}

	return audioFile;
}
/**
 * Get the pronunciation shown.
 * @return the pronunciation string or null if no field
 */
private String getPronunciation() {
	return textPronunciation != null ? textPronunciation.getText() : null;
}
/**
 * Do actions required when this dialog is closed using the ok button.
 * Return pronunciation that was selected or null if cancelled.
 */
protected void okPressed() {
	// The result must be set before super.okPressed closes the dialog; open() returns it.
	setResult(getPronunciation());
	super.okPressed();
}
/**
 * Open the dialog.
 * Convenience method with first argument given.
 *
 * @param word java.lang.String to edit or null if none supplied
 * @return String updated pronunciation or null if cancelled
 */
public String open(String word) {
	// Phonology 0 gives the generic label, PPL-to-IPA conversion for Hear, and pronunciation shown
	// unconverted.
	return open(word, 0);
}
/**
 * Open the dialog.
 * This method may be called repeatedly.
 *
 * @param word java.lang.String to edit or null if none supplied
 * @param phonology is type used
 * @return String updated pronunciation or null if cancelled
 */
public String open(String word, int phonology) {
	// treat as cancelled if have no worker from subclass
	String returnValue = null;

	// initialize object displays
	this.word = word;
	this.phonology = phonology;

	// open the dialog if have something to do
	if (worker != null) {
		// With no worker the dialog is not shown and null is returned, as if cancelled.
		setWaitCursor(false);
		returnValue = (String)super.open(null);
	}
	
	return returnValue;	
}
/**
 * Play the recorded audio.
 *
 */
final void play() {
	// prepare audio
	buttonRecord.setEnabled(false);
	buttonStop.setEnabled(false);
	buttonPlay.setEnabled(false);
	// Stopping a recording here also computes its pronunciation before playback starts.
	if (recording) {
		stop();
	}

	// ready to listen to playing
	worker.setListener(this);
	playing = true;
	if (worker.playRecording() == 0) {
		buttonStop.setEnabled(true);
		buttonStop.setFocus();
		setStatus(TEXT_STATUSPLAYING);
	} else {
		playing = false;
		worker.setListener(null);
		buttonPlay.setEnabled(true);
		setStatus(TEXT_STATUSEMPTY);
	}
	
	// enable record
	buttonRecord.setEnabled(true);
}
/**
 * When a radio button is selected, determine which one and take appropriate action.
 *
 * @param id the id attached to the radio button by the code creating it.
 */
protected void radioSelected(int id) {
	switch (id) {
		// microphone or audio file for pronunciation
		case ID_MICROPHONE :
		case ID_AUDIOFILE :
			// Switching source stops whatever runs on the old one; flags are cleared directly, so
			// an interrupted recording yields no pronunciation.
			if (radioMicrophone.getSelection()) {
				labelPressRecord.setVisible(false);
				if (!microphone) {
					if (recording) {
						recording = false;
						worker.stopRecording();
						setOKButtonEnabled(true);
					}
					if (playing) {
						playing = false;
						worker.stopPlaying();
					}
					microphone = true;
				}
			} else
			if (radioAudioFile.getSelection()) {
				labelPressRecord.setVisible(true);
				if (microphone) {
					if (recording) {
						recording = false;
						worker.stopRecording();
						setOKButtonEnabled(true);
					}
					if (playing) {
						playing = false;
						worker.stopPlaying();
					}
					microphone = false;
				}
			}

			// reset controls
			if (!recording && !playing) {
				buttonStop.setEnabled(false);
				setStatus(TEXT_STATUSEMPTY);
				buttonRecord.setEnabled(true);
				buttonRecord.setFocus();
			}
			break;
	}
}
/**
 * Record the audio input.
 *
 */
final void record() {
	// get input from file if no microphone
	String audioFile = null;
	// For file input the user chooses first; cancelling leaves every control and state untouched.
	if (!microphone) {
		audioFile = getAudioFile();
		if (audioFile == null) {
			return;
		}
	}

	if (playing) {
		stop();
	}
	// prepare audio
	buttonRecord.setEnabled(false);
	buttonPlay.setEnabled(false);
	// OK stays disabled while recording so a pronunciation cannot be accepted mid-recording;
	// stop() enables it again.
	setOKButtonEnabled(false);
	setStatus(microphone ? TEXT_STATUSPREPARING : TEXT_STATUSLOADING);

	// ready to listen to recording
	worker.setListener(this);
	recording = true;
	// The listener is set before starting so doneRecording is not missed; a nonzero result rolls
	// back to the idle state.
	if (worker.startRecording(audioFile) == 0) {
		buttonStop.setEnabled(true);
		buttonStop.setFocus();
		setStatus(microphone ? TEXT_STATUSRECORDING : TEXT_STATUSREADING);
	} else {
		recording = false;
		worker.setListener(null);
		setOKButtonEnabled(true);
		buttonRecord.setEnabled(true);
		setStatus(TEXT_STATUSEMPTY);
	}
}
/**
 * Set the pronunciation.
 *
 * @param text java.lang.String to set
 */
private void setPronunciation(String text) {
	if (textPronunciation != null) {
		// Worker output is PPL; it is shown as VXML for phonology 1, as ECI for 32, and unchanged
		// otherwise.
		if (phonology == 1) {
			// show as vxml if edited as vxml
			text = worker.convertPPLtoVXML(text);
		} else
		if (phonology == 32) {
			// show in native form if edited as SPR
			text = worker.convertPPLtoECI(text);
		}
		textPronunciation.setText(text);
	}
}
/**
 * Set status word.
 * Enables status label on this dialog if to be used.
 *
 * @param text java.lang.String
 */
private void setStatus(String text) {
	if (labelStatus != null) {
		labelStatus.setText(text);
	}
}
/**
 * Set cursor state.
 *
 * @param state need wait cursor
 */
private void setWaitCursor(boolean state) {
	LexiconManager.setWaitCursor(getShell(), state);
}
/**
 * Stop playing or reading.
 *
 */
final void stop() {
	stop(true);
}
/**
 * Stop playing or reading.
 * If supplied flag is true, input or output is interrupted.
 *
 * @param interrupt flag true to interrupt input or output; false otherwise
 */
private void stop(boolean interrupt) {
	// stop listening to recording
	worker.setListener(null);
	buttonStop.setEnabled(false);

	// handle only if something to stop
	if (recording || playing) {
		setStatus(TEXT_STATUSSTOPPING);

		// handle recording obtained
		if (recording) {
			recording = false;
			if (interrupt) {
				worker.stopRecording();
			}
			setStatus(TEXT_STATUSSTOPPED);

			// try pronunciation from recording, to start with using spelling if specified
			String pronunciation = null;
			// Spelling-assisted recognition is tried first; a null result falls back to
			// recognition from the recording alone.
			if (useSpelling()) {
				pronunciation = worker.getPronunciationFromRecording(word, true);
			}
			// else use recording only if no pronunciation with word
			if (pronunciation == null) {
				pronunciation = worker.getPronunciationFromRecording(word, false);
			}
			// A null or empty result shows a message and keeps the previous pronunciation.
			if (pronunciation == null || pronunciation.length() <= 0)
				showMessage(LexiconManager.getResourceString("LexiconRecorder.badPronunciation"),
					1);
			else
				setPronunciation(pronunciation);
		}

		// handle done playing
		if (playing) {
			playing = false;
			if (interrupt) {
				worker.stopPlaying();
			}
			setStatus(TEXT_STATUSSTOPPED);
		}

		// enable display if have recording
		buttonPlay.setEnabled(true);
	}
	setOKButtonEnabled(true);
	buttonRecord.setEnabled(true);
	buttonRecord.setFocus();
	// This overwrites the stopping and stopped statuses, so the label ends blank after every stop.
	setStatus(TEXT_STATUSEMPTY);
}
/**
 * Return true if spelling is to be used to optimize pronunciation.
 *
 * @return boolean
 */
private boolean useSpelling() {
	return checkUseSpelling != null ? checkUseSpelling.getSelection() : true;
}
/**
 * Dispose the given resource when the given control is disposed.
 *
 * @param control the control owning the resource
 * @param resource the resource to dispose
 */
private void disposeWith(Control control, final Resource resource) {
	control.addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			resource.dispose();
		}
	});
}
}
