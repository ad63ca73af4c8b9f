package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.audio.AudioCapture;
import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioFormatConverter;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.audio.analysis.SNR;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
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

/**
 * Implement audio recording capabilities.
 */

public class SWTAudioRecorder extends EditorPart implements AudioEventListener {
	
	AudioPlayback	playback = null;
	AudioCapture	capture = null;
	DurationInfo	durationInfo = null;
	IFile selectedFile = null;
	

	AudioFormat.Encoding encoding = AudioFormat.Encoding.ULAW;
	
    public double duration, seconds;
	AudioInputStream audioInputStream = null;
    FileInputStream fis = null;
    BufferedInputStream bis = null;
    String fileExt = null;
	


	public Shell ourShell;
	public Display display;
	public Image shellImage;		// the main icon
	
	
	public float sampleRate = 8000.0f;
	private static final int RANGE = 100;			// scroll will range from 0 - 100
	private static final int THUMB = 5;
	private static final int MAX = RANGE + THUMB;	// Maximum selectable value

	Button recordButton, playButton, stopButton, analyzeButton;
	private  Label 			spacer = null;
	Group                 	rateGroup = null,
	                      	compGroup = null,
							lengthGroup = null;
	Button              	EightHz = null,
	                    	ElevenHz = null;
	Composite				settingsComposite = null;
	Composite				buttonComposite = null;
	
	Button 					mulawButton = null, alawButton = null; 
	
	private String fileName = ""; 
	public String fullPathDestination = "";

	private String mediaFile = null;
    Label durationLabel, secondsLabel;
	Label noFormatSelected = null;
	
	Text label_textField;
	//
    static final String STATUS = RecorderPlugin.getResourceString("SWTAudioRecorder.status"),
                 IDLE = RecorderPlugin.getResourceString("SWTAudioRecorder.idle"),
                 PREPRECORD = RecorderPlugin.getResourceString("SWTAudioRecorder.preparingRecord"),
                 RECORDING = RecorderPlugin.getResourceString("SWTAudioRecorder.recording"),
                 PREPPLAY = RecorderPlugin.getResourceString("SWTAudioRecorder.preparingPlay"),
                 PLAYING = RecorderPlugin.getResourceString("SWTAudioRecorder.playing");

	boolean audioWindowClosed = false;
	static boolean createFile = false,
			createAudioFile = false;
	boolean mic   = true,
	        isOpenFile = false,
			newFileToPlay = true,
			recording = false,
			playing = false, 
			pausing = false,
			warnOverwrite = false,
			resume = false;
	
	int statusCode;
	Slider sliderbar;
	Composite durationComposite;
	
	AudioFormatSelectionDialog audioFormatDialog;
	
		
	
	public SWTAudioRecorder() {
		
		super();
		playback = new AudioPlayback(this);
		capture = new AudioCapture(this);
		durationInfo = new DurationInfo(this);
		
	}
	
	public void init(IEditorSite site,  IEditorInput input)
	throws PartInitException {
		 setSite(site);
		 setInput(input);
		if (getEditorInput() instanceof IFileEditorInput) {
			selectedFile = ((IFileEditorInput) input).getFile();
			this.setPartName(selectedFile.getName());
			// open() runs before createPartControl, so the widgets are still null here.
			// enableButton tolerates that.
			this.open(selectedFile.getLocation().toString());
		}
	}
	
    /**
     *  Stores the new file name and path, and
     *  sets buttons accordingly.
	 */     
	public void open(String fullPath) {
		File audioFile = new File(fullPath);
		String inputLeafName = audioFile.getName();
		saveFileName(inputLeafName);
		// The full path must be stored before openFile. With a non-empty name, openFile takes the
		// media path from fullPathDestination.
		saveFullPath(fullPath);
		// createAudioFile is static. When set, the file is prepared for recording instead of being
		// opened for playback.
		if (createAudioFile){
			setButtonsForRecord();
		} else {
			openFile(inputLeafName);
		}
	}	
	/**
	 * Make record buttons available
	 */
	public void setButtonsForRecord(){
		enableButton(stopButton, false);
		enableButton(recordButton, true);
		enableButton(playButton, isOpenFile);
	}
	
	/**
	 * Implementation for opening audiofile. Can be called from several locations.
	 */
	protected void openFile(String fullPath) {


		
		String 			inputLeafName = fileName;
		IFile 			file = null;

		if(fullPath.equals("")) {
	        ToolsGotoResourceDialog gotoResourceDialog = 
	        new ToolsGotoResourceDialog(
	            ourShell, new String[] { "*.au", "*.wav", "*.ulw", "*.vox", "*.alw"},
	            RecorderPlugin.getResourceString("SWTAudioRecorder.OpenFileTitle"));
			gotoResourceDialog.allowFileCreation(false);
	        gotoResourceDialog.open();
	        
	        int ret = gotoResourceDialog.getReturnCode();   
	        
	        // If the dialog is cancelled, mediaFile keeps its previous value. A null value ends
	        // the method below.
	        if (ret == Window.OK)
	            file = (IFile) gotoResourceDialog.getSelection();
	        
	        if (file != null) {
	            inputLeafName = file.getName();
	            mediaFile = file.getLocation().toString();
			}
		}
		else {
			mediaFile = fullPathDestination;
		}

		if (mediaFile == null) 
		    return;

	    seconds = 0.0;
	    
	    //  Update File name and path
	    saveFileName(inputLeafName);
	    saveFullPath(mediaFile);

	    //  Enable Play
	    this.isOpenFile = true;
	    newFileToPlay = true;
		// An existing media file must be confirmed before a recording replaces it.
		warnOverwrite = true;				// warn if save overwrites existing media	    
	}

	public void  setSampleRate(float sRate) {
		 
		sampleRate = sRate;

		// Any rate other than exactly 8000 selects the 11025 radio button. Both buttons must
		// already exist.
		if ( sampleRate == 8000.0f ) {
			EightHz.setSelection(true);
			ElevenHz.setSelection(false);
		}
		// assume 11 Khz
		else {
			ElevenHz.setSelection(true);
			EightHz.setSelection(false);
		}

		if ( playback != null ) {
			playback.setFrameRate(sRate);
			// Playback and capture both get the same value as frame rate and sample rate.
			playback.setSampleRate(sRate);
		}

        if ( capture != null ) {
			capture.setSampleRate(sRate);
			capture.setFrameRate(sRate);
		}
	}

	/**
	 * Called by Audio Playback and Capture Objects.  Audio Objects
	 * report completion status for a playback or capture.
	 */ 
	public void onComplete(int statusCode) {
		this.statusCode = statusCode;
		//
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Status codes 1 and 8 are not reported as errors. Every other code shows its
				// message from AudioConstants.
				if(statusCode != 1 && statusCode != 8) {
					JOptionPane.showMessageDialog(
						null, AudioConstants.getErrorMessage(statusCode),
						RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"),
						JOptionPane.INFORMATION_MESSAGE);
				}			
				// Make sure the application wasn't terminated
				if(!audioWindowClosed && !pausing) {
					stop();		
					enableButton(analyzeButton,true);
					enableButton(EightHz, true);
					enableButton(ElevenHz, true);
					enableButton(recordButton,true);
					enableButton(playButton,true);	
					// The compression buttons come back only when the compression group is
					// enabled, that is, for raw ulw, vox or alw files.
					if(compGroup.getEnabled()) {
						enableButton(mulawButton, true);
						enableButton(alawButton, true);
					}
				}
			}
		}); 
	}
	
	/**
	 * Called by AudioCapture and AudioPlayback objects with duration information.  
	 * Update the current audio recorder window with the duration.
	 */
	public void updateDuration(double duration) {
		this.duration = duration;
		//
	    Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(!audioWindowClosed) {
					setDuration(duration);
					setSeconds(seconds);
					setSliderBar(seconds, duration);
				}
			}
		});
	}
	/**
	 * Called by the DurationInfo object to update the current audio recorder window 
	 * with the duration.
	 */
	public void updateDuration() {
	    Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(!audioWindowClosed) {
					setDuration(duration);
					setSeconds(seconds);
					setSliderBar(seconds, duration);
				}
			}
		});
	}

	/**
	 * Creates the SWT controls for this workbench part.
	 * @param parent the parent control
	 */
	public void createPartControl(Composite parent) {
	
		seconds = 0.0;
		// A new recording starts with zero length. An existing file gets its length from
		// enableProperButtons.
		if(createAudioFile) duration = 0.0;
		
		// Create main display panel for audio recorder
		Composite conversionComp = createComposite(parent, 4);
		spacer = createALine(conversionComp);

		spacer = createALine(conversionComp);
		
		createTimeComposite(conversionComp);

		spacer = createLabel(conversionComp,"               ");
		
		createSettingsComposite(conversionComp);
		spacer = createSpacer(settingsComposite); 
		// The rate radio buttons must exist before the default rate is applied.
		setDefaultSampleRate();
		saveFileName(fileName);
		noFormatSelected = createLabel(conversionComp, "      " 
				+RecorderPlugin.getResourceString("AudioFormatSelectionDialog.cancelPressed"));
		noFormatSelected.setVisible(false);
		spacer = createSpacer(conversionComp);
		spacer = createSpacer(conversionComp);	
		createSlider(conversionComp);		
		updateDuration();	

		createButtonComposite(conversionComp);
		// Initialize looks and listeners
		setStatus(IDLE); 
		enableProperButtons();		
		//when opening a raw file - ask what kind of format it is
		if (fileName.endsWith("pcm")) {
			//ask for the format to use
			audioFormatDialog = new AudioFormatSelectionDialog(ourShell,
				RecorderPlugin.getResourceString(
					"SWTAudioRecorder.audioFormatSelection"),
				RecorderPlugin.getResourceString(
				"SWTAudioRecorder.rawFileMessage"),selectedFile,this);

			audioFormatDialog.open(null);   
			if (audioFormatDialog.getReturnCode() == Window.CANCEL) {
				enableButton(playButton, false);
				enableButton(analyzeButton, false);
				noFormatSelected.setVisible(true);					
				return;
			}
		}
			
		createAudioFile = false;
		createFile = false;
	
		WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.audio.doc.audio_recorder");
	}
	
	/**
	 * 
	 * Enable Record and Play Buttons based on the AudioFile selected
	 */
	private void enableProperButtons(){
		
		enableButton(stopButton, false);
		enableButton(recordButton, true);
		enableButton(playButton, isOpenFile);
		recordButton.setFocus();
			
		File file;	

		try	{
			AudioFileFormat.Type filetype;
			// selectedFile must be non-null. This part of the editor works only with workspace
			// file inputs.
			file = selectedFile.getLocation().toFile();					
			AudioFileFormat toi = AudioSystem.getAudioFileFormat(file);		
			filetype = toi.getType();			
			// Only WAVE files offer a rate choice. Other readable formats hide the rate group.
			if(filetype.equals(AudioFileFormat.Type.WAVE))								{
				enableButton(EightHz, true);
				enableButton(ElevenHz, true);
			}
			else rateGroup.setVisible(false);
			
			compGroup.setEnabled(false);
			enableButton(mulawButton, false);
			enableButton(alawButton, false);
			
		} catch (UnsupportedAudioFileException e)
			{rateGroup.setVisible(false);}
		 catch (IOException g) {  // blank file
				if(selectedFile.getLocation().toFile().length() == 0) {
					String ext = selectedFile.getFileExtension().toLowerCase();
					if(ext.equalsIgnoreCase("au")) {
						compGroup.setEnabled(false);
						enableButton(mulawButton, false);
						enableButton(alawButton, false);
						rateGroup.setVisible(false);
					}
					else if(ext.equalsIgnoreCase("wav")) {
						compGroup.setEnabled(false);
						enableButton(mulawButton, false);
						enableButton(alawButton, false);
						rateGroup.setVisible(true);
					}
					else if(ext.equalsIgnoreCase("vox") || ext.equalsIgnoreCase("ulw")  || ext.equalsIgnoreCase("alw")) {
						compGroup.setEnabled(true);
						rateGroup.setVisible(false);
					}
				}
					
			}				

		// Play and analyze make sense only when the file has content. Only then is the duration
		// read.
		if(selectedFile.getLocation().toFile().length() == 0) {
			enableButton(playButton, false);
			enableButton(analyzeButton, false);
		}	
		else {
			
			// File has contents
			enableButton(playButton, true);
			enableButton(recordButton, true);
			enableButton(analyzeButton, true);
			getDuration();
		}

	}
	/**
	 * Create buttons for play, stop, record and analyze audio
	 * @param parent	parent composite for layout
	 */
	 private void createButtonComposite(Composite parent) {
		
		 buttonComposite = createComposite(parent, 5);
		 
		playButton = new Button(buttonComposite, SWT.PUSH);
		playButton.setToolTipText(
			RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel"));
		try {
			// The class is loaded once and cached in recorderClass for all three button images. If
			// loading fails, the button shows a text label instead.
			playButton.setImage(
				ImageDescriptor.createFromFile(
					(recorderClass == null)
						? (recorderClass =
							Class.forName(
							"com.ibm.voicetools.audio.recorder.SWTAudioRecorder"))
							: recorderClass,
					"images/play.gif").createImage());
		} catch (Exception e2) {
			playButton.setText(
				RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel"));
		}
		playButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				play();			
				enableButton(analyzeButton, false);
			}
		});
		
		spacer=createLabel(buttonComposite, "                ");
	
		stopButton = new Button(buttonComposite, SWT.PUSH);
		stopButton.setToolTipText(
			RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel"));
		try {
			stopButton.setImage(
				ImageDescriptor.createFromFile(
					(recorderClass == null)
					? (recorderClass =
						Class.forName("com.ibm.voicetools.audio.recorder.SWTAudioRecorder"))
						: recorderClass,
					"images/stop.gif").createImage());
		} catch (Exception e2) {
			stopButton.setText(
				RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel") );
		}

		spacer=createLabel(buttonComposite, "                ");
		stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				stop();
				enableButton(analyzeButton, true);
			}
		});
				
		recordButton = new Button(buttonComposite, SWT.PUSH);
		recordButton.setToolTipText(
			RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel"));
		
			  try {
					 recordButton.setImage(
						 ImageDescriptor.createFromFile(
								 (recorderClass == null)
							? (recorderClass =
									 Class.forName("com.ibm.voicetools.audio.recorder.SWTAudioRecorder"))
									: recorderClass,
									"images/record.gif").createImage());
				} catch (Exception e3) {
					recordButton.setText(
						  RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel"));
				}
				recordButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						record();
					}
				});
				
				spacer=createLabel(parent);
		
				analyzeButton = new Button(parent, SWT.PUSH);
				analyzeButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudio"));
				analyzeButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudioTooltip"));
						
				analyzeButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						
		        		File audioFile = new File(fullPathDestination);
		        		try {	        	
				          	// An empty file is rejected with a message. Any exception from the
				          	// analysis is reported.
				          	if (audioFile.length() > 0) {
							
							SNR.LaunchFileAnalysis(fullPathDestination, ourShell);
			        			
				          	} else {
				          		MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeTitle"), RecorderPlugin.getResourceString("SWTAudioRecorder.fileIsEmpty"));
				          	}
		        		} catch(Exception ee){
		        			MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeTitle"), ee.toString());
		        		}
					}
				});
		
	}
	 
	 private void createSlider(Composite parent) {

			sliderbar = new Slider(parent, SWT.NONE);
			// With MAX = RANGE + THUMB = 105 and a thumb of 5, the selection spans 0 to 100,
			// matching RANGE.
			sliderbar.setMaximum(MAX); 

			sliderbar.setSelection(0); 
			sliderbar.setIncrement(THUMB); 
			sliderbar.setPageIncrement(THUMB * 2); 
			sliderbar.setThumb(THUMB); 
			GridData grabData = new GridData();
			grabData.widthHint=260;
			grabData.horizontalSpan=4;
			sliderbar.setLayoutData(grabData);
			if (disableSliderBar()) { 
				sliderbar.setEnabled(false);
			}else {
				sliderbar.setEnabled(true);
			}
			
			sliderbar.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					 // Seeking is ignored while recording or playing. The timer is stopped so it
					 // does not overwrite the chosen position.
					 if (!recording && !playing) {	 		
				        int index = sliderbar.getSelection(); 
						// The slider index is turned into seconds. For example, index 50 of a 4.0
						// s file gives 2.0 s.
						double tempSeconds = (duration * index)/RANGE;
						durationInfo.stop();
						setSeconds( tempSeconds );
						setSliderBar( tempSeconds, duration ); 
			        } 
				}
			});	
	}
	
	/**
	 * Create composite for radio buttons to control compression, and sample rate
	 * values for recording
	 * @param parent	parent composite for layout
	 */
	private void createSettingsComposite(Composite parent) {
		
		settingsComposite = createComposite(parent, 1);
		compGroup = new Group(settingsComposite, SWT.NONE);
		compGroup.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.CompressionSettings"));
		compGroup.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.CompressionTip"));
		GridLayout layout = new GridLayout();

		layout.numColumns = 2;
		compGroup.setLayout(layout);
		
		compGroup.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		mulawButton = new Button(compGroup, SWT.RADIO);
		mulawButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.mulawSetting"));
		
		alawButton = new Button(compGroup, SWT.RADIO);
		alawButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.alawSetting"));
		
		if(encoding == AudioFormat.Encoding.ULAW) {
			mulawButton.setSelection(true);
		}else if (encoding == AudioFormat.Encoding.ALAW) {
			alawButton.setSelection(true);
		}
		
		rateGroup = new Group(settingsComposite, SWT.NONE);
		rateGroup.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.sampleRate"));
		rateGroup.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.setRecordingSampleRate"));
		GridLayout layout1 = new GridLayout();

		layout1.numColumns = 2;
		rateGroup.setLayout(layout1);
		
		rateGroup.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// The integers 55 and 56 are stored as widget data on the buttons.
		EightHz = createRadioButton( rateGroup, 55, "&8000 Hz  " ,rateListener);
		ElevenHz = createRadioButton( rateGroup, 56, "&11025 Hz  " ,rateListener);
		rateGroup.setVisible(true);
	
	}
	/**
	 * Create composite for time values of duration & position to display the 
	 * current values of the time slider bar.
	 * @param parent	parent composite for layout
	 */
	private void createTimeComposite(Composite parent) {

		
		Composite timeComp = createComposite(parent, 2);

		Group group = createGroup(timeComp,
			RecorderPlugin.getResourceString("SWTAudioRecorder.Position"),1,
			GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
        // These initial texts show the raw double value. setDuration and setSeconds later replace
        // them with localized formatting.
        secondsLabel = createDifferentLabel (group, seconds +
		    RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			    
		lengthGroup = createGroup(timeComp,
			RecorderPlugin.getResourceString("SWTAudioRecorder.Length"),1,
			GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
		durationLabel = createDifferentLabel (lengthGroup, duration + 
		    RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
	}	

   /**
    * Obtain the duration of the audio file.
    */
	private void getDuration() {
		
        if (selectedFile != null && selectedFile.getLocation().toFile().isFile()) {            		

	       try {
	     	   //gather audioInputStream
	        	fis = new FileInputStream(selectedFile.getLocation().toFile());
	        	bis = new BufferedInputStream(fis);
	        	//if audio file is too big wait for audioInputSteram to get created.
	        	if(selectedFile.getLocation().toFile().length()> 200000){
					Thread.sleep(3000);
	        	}
				audioInputStream = AudioSystem.getAudioInputStream(bis);
			}catch(Exception g) {
				closeAllInputStreams();
				fileExt = selectedFile.getFileExtension();
				if (g instanceof UnsupportedAudioFileException) {
					// For these extensions an unreadable header is treated as raw audio. It is
					// decoded at the current sample rate, so the rate must be set before the
					// duration is read.
					if (fileExt.equalsIgnoreCase("ulw") || 
						fileExt.equalsIgnoreCase("vox") ||
						fileExt.equalsIgnoreCase("au") ||
						fileExt.equalsIgnoreCase("alw") ||
						fileExt.equalsIgnoreCase("wav")) {
						AudioFormatConverter afc = 
											new AudioFormatConverter();
						afc.setSampleRate(sampleRate);
						afc.setFrameRate(sampleRate);
						 audioInputStream 
								= afc.getAudioInputStream(selectedFile.getLocation().toOSString());
					}
					else {Log.log(this,"createAudioInputStream: " + g);}
				}

			}
		}
		if(audioInputStream != null) {
			// The frame count is converted to whole milliseconds, then to seconds. For example,
			// 16000 frames at 8000 frames per second give 2000 ms, which is 2.0 s. Fractions of a
			// millisecond are truncated.
			duration = (long)(audioInputStream.getFrameLength() * 1000L / 
			audioInputStream.getFormat().getFrameRate());
			duration = duration/1000.00;
			updateDuration(duration);
		}
		// Streams are always closed afterwards, so the fields are null outside this method.
		closeAllInputStreams();	
	}
	/**
    * closes all input and audio input streams and sets them equal to null
    */
	public void closeAllInputStreams() {	
	
		if (audioInputStream != null) {
			 try {	
					audioInputStream.close();		 
				} catch(Exception e) {}
				audioInputStream = null;
		}
		
		if (fis != null) {
			 try {	
					fis.close();		 
				} catch(Exception e) {}
				 fis = null;
			 }
		
		if (bis != null) {
			 try {	     
					bis.close();		 
				} catch(Exception e) {}
				bis = null;
			}
	}
	 
	/**
	 * Determine if slider bar should be disabled
	 * @return		Return true to turn off sliderbar
	 */
	public boolean disableSliderBar() {
		
		File file;		
		long audioLength;
		boolean status = false;
		
		file = new File(fullPathDestination);
		
		audioLength = file.length();
		
		// Files over 2048000 bytes get a fixed slider. A missing file has length 0, so its slider
		// stays enabled.
		if(audioLength > 2048000) { status = true;}
		
		return status;
	}
	
	public void setDefaultSampleRate() {

		// Read default audio format from the lexicon manager
		LexiconManager lexManager;
		
		if (selectedFile != null)
			lexManager = new LexiconManager(selectedFile.getProject());
		else		
			lexManager = new LexiconManager();

		// The encoding from the lexicon settings chooses which compression radio button is
		// selected when the settings are built.
		AudioFormat lexic = lexManager.getAudioFormat();	
		
		encoding = lexic.getEncoding();
		if (AudioFormat.Encoding.ULAW.equals(encoding)) {
			mulawButton.setSelection(true);
			alawButton.setSelection(false);
		} else if (AudioFormat.Encoding.ALAW.equals(encoding)) {
			alawButton.setSelection(true);
			mulawButton.setSelection(false);
		}
		
		// Rates of 11000 or more snap to 11025. Anything lower becomes 8000.
		if (lexic != null && lexic.getSampleRate() >= 11000 ) {
			this.sampleRate = 11025.0f;
	    	ElevenHz.setSelection(true);
			EightHz.setSelection(false);
		} else {
			this.sampleRate = 8000.0f;
	    	EightHz.setSelection(true);
			ElevenHz.setSelection(false);
		}
	}
	
	public void displayConfigureDialog() {
		audioFormatDialog =
			new AudioFormatSelectionDialog(ourShell,
				RecorderPlugin.getResourceString("SWTAudioRecorder.audioFormatSelection"),
				null, selectedFile, this);

	    audioFormatDialog.open(null);       
	    // After a format change, the next play starts from the beginning.
	    newFileToPlay = true;
	}
	
	/**
	 * Update the duration label
	 */
	public void setDuration(double duration) {

		
		if (durationLabel != null) {
			NumberFormat nf = NumberFormat.getInstance();
			try {
				durationLabel.setText(nf.format(duration) + " " +
					RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			} catch (Exception e) {};
		}
	}
	
	/**
	 * Update the position label
	 */
	public void setSeconds(double seconds) {
		
		if (secondsLabel != null) {
			NumberFormat nf = NumberFormat.getInstance();
			try {

				secondsLabel.setText(nf.format(seconds) + " " +
					RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			} catch (Exception e) {};
		}
		// The position is stored even when the label does not exist yet.
		this.seconds = seconds;
	}
	
	/**
	 * Update slider bar as spoken audio is recorded and played.
	 */
    public void setSliderBar( double audioSeconds, double duration ) {

		// A disabled slider keeps its thumb where it is.
		if ( sliderbar.isEnabled()){
			// The position is shown as a percentage of RANGE. For example, 1.5 s of 3.0 s gives
			// 50. For 0 of 0 the quotient is NaN, which the int cast turns into 0.
			sliderbar.setSelection((int)((audioSeconds/duration) * RANGE));
			
		}
	} 
	/**
	 * Enable or disable the specified button.
	 * @param which	the button to control
	 * @param status	true to enable, false to disable button
	 */
	final void enableButton(Button which, boolean status) {
		if (which != null)
			which.setEnabled(status);
	}

	/**
	 * Manage the Play button, controlling the Playback object to start playback,
	 * resume play after a pause, and stop play after file is played to the end.
	 */
	final void play() {
		// if no file is set, prompt for one
		if(mediaFile == null) {
			openFile("");
			return;
		}
		File file = new File(mediaFile);		
		
		if(file.length() <= 0)
			return;
		// call to start playback
		if(playing) { 
			MessageDialog.openError(ourShell,
								RecorderPlugin.getResourceString("SWTAudioRecorder.playbackBusy"),
								RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"));
			return;
		}

		//if file is large make it so you can't move slider bar
		if ( disableSliderBar() ) {
			sliderbar.setEnabled(false);
		} else {
			sliderbar.setEnabled(true);
		}
		enableButton(recordButton, false);
		enableButton(stopButton, true);				
		enableButton(playButton, false);
		enableButton(EightHz, false);
		enableButton(ElevenHz, false);
		enableButton(mulawButton, false);
		enableButton(alawButton, false);
		
		setStatus(PREPPLAY);
		setStatus(PLAYING);
		
		playback.setTargetFile(mediaFile);				// set file name
		try {
			AudioSystem.getAudioFileFormat(selectedFile.getLocation().toFile());
		} catch (UnsupportedAudioFileException e) {
				if (mulawButton.getSelection()) {
					// When Java Sound cannot read the file header, the compression radio buttons
					// decide how the raw data is decoded.
					playback.setTargetFormat(3); // ulaw
				} else {
					playback.setTargetFormat(7); // alaw
				}
		} catch ( IOException g ) {
			g.printStackTrace();
		}

		try{ 
			Thread.sleep(1000); 
		}catch(Exception g) 
		{}
				
		// A newly opened or reconfigured file always starts from the beginning. Otherwise play
		// continues from the slider position.
		if(newFileToPlay) {
			// If new file selected stop currently playing file and start playing new file
			playback.stop();
			playback.start();
			newFileToPlay = false;
		}
		else {
			// The offset uses the same units as getPlaybackposition. For example, 2.5 seconds
			// becomes 2500 ms and then 2500000. If resume fails, playback restarts from the
			// beginning.
			resume = playback.resume((long)(seconds * 1000) * 1000);
			if(!resume){
				playback.start();
			}			
		}

		playing = true;
		pausing = false;
		durationInfo.start();
	}
	
	/**
	 *  Send signal for capture server to capture audio
	 */
	final void record() {

		File file;
		
		file = new File(fullPathDestination);
		
		if(recording) {
			MessageDialog.openError(ourShell,
								RecorderPlugin.getResourceString("SWTAudioRecorder.recorderBusy"),
								RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"));
			return;
		}
 
		/**
		 *  Warn user before erasing existing media file
		 */  
 		if(warnOverwrite && file.length() > 0) {
			 if(file != null && file.exists()) {
				 if(!MessageDialog.openQuestion(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.warningTitle"), 
						 RecorderPlugin.getResourceString("SWTAudioRecorder.overwriteWarning")))
					return;
					enableButton(analyzeButton, false);				
			 }
		}
		
		// Stop whatever is playing right now.
		playback.stop();
		
		// set state of buttons and controls
		recording = true;
		enableButton(stopButton, true);
		enableButton(recordButton, false);
		enableButton(playButton, false);
		setStatus(PREPRECORD);
		setStatus(RECORDING);
				
		enableButton(mulawButton, false);
		enableButton(alawButton, false);
		
		mediaFile = fullPathDestination;
				
		// Configure the output
		capture.setTargetFile(fullPathDestination);
		capture.setSampleRate(sampleRate);
		try {
			AudioFileFormat toi = AudioSystem.getAudioFileFormat(selectedFile.getLocation().toFile());
			AudioFormat format = toi.getFormat();
			String encoding = format.getEncoding().toString();
			encoding = encoding.toUpperCase();
			
			// An AU file maps to format 4. Otherwise encoding names are matched by prefix after
			// upper-casing: PCM to 2, ULAW to 3 and ALAW to 7.
			if (AudioFileFormat.Type.AU.equals(toi.getType())) {
				capture.setTargetFormat(4);
			} else if (encoding.startsWith("PCM")) {
				capture.setTargetFormat(2);
			} else if (encoding.startsWith("ULAW")) {
				capture.setTargetFormat(3);
			} else if (encoding.startsWith("ALAW")) {
				capture.setTargetFormat(7);
			}
		} catch (UnsupportedAudioFileException e) {
				if (mulawButton.getSelection()) {
					capture.setTargetFormat(3); // ulaw
				} else {
					capture.setTargetFormat(7); // alaw
				}
		} catch ( IOException g ) {
			// zero length file
			if(selectedFile.getLocation().toFile().length() == 0 ) {
				String ext = selectedFile.getFileExtension().toLowerCase();
				if(ext.equalsIgnoreCase("au")) {
					capture.setTargetFormat(4);
				}
				else if(ext.equalsIgnoreCase("wav")) {
					capture.setTargetFormat(2);
				}
				else if(ext.equalsIgnoreCase("vox") || ext.equalsIgnoreCase("ulw")) {
					capture.setTargetFormat(3);
				}
				else {
					capture.setTargetFormat(7);
				}
			}
			
		}
		// Start server to capture the audio
		capture.start();
		durationInfo.start();
		warnOverwrite = true;
	}
	
	/**
    *  Pause playback or recording of an audio file
    */
	private void pause() {
			playback.pause();
			durationInfo.stop();
			// Setting pausing makes onComplete skip its button reset while paused.
			playing = false;
			pausing = true;
		enableButton(stopButton, false);
		enableButton(recordButton, true);
		enableButton(playButton, true);
		enableButton(analyzeButton,true);
		enableButton(EightHz, true);
		enableButton(ElevenHz, true);
			
		setStatus(IDLE);
		// refresh the navigator
		RecorderPlugin.doNavigatorRefresh();
	}
		
    /**
	 *	Stop playing or capturing the playing file.
	 */
	final void stop() {
		
				
		// Pause the audio if playing
		if(playback.isAudioPlaybackActive())
			{pause(); return;}
	
		// Clearing pausing lets a later onComplete reset the buttons again.
		pausing = false;
		
		enableButton(stopButton, false);
        setStatus(IDLE);
		
		// Stop active playback & capture 
		playback.stop();
		capture.stop();
		
		// Update state variables
		seconds = 0;
		updateDuration();
		durationInfo.stop();	
		recording = false;
		playing = false;
		RecorderPlugin.doNavigatorRefresh();
		// These flags are static and shared by every recorder editor. Clearing them here keeps a
		// later open from being treated as a new recording.
		createAudioFile = false;
		createFile = false;
	}		

	/**
	 *  Save the file name and show it in the text field
	 */
	public void saveFileName(String fileName) {
		this.fileName = fileName;	
	    if (label_textField != null) {
            label_textField.setText(this.fileName );        
	    }
	}
	/**
	 *  save the Full path
	 */
	public void saveFullPath( String filePath ) {
		this.fullPathDestination = filePath; 
	}
	
	public void setStatus(String statusMsg) {
		AudioEditorActionBarContributor.setRecorderStatus(statusMsg);
	}

	/**
	 * Create a composite to add further controls.
	 */
	private Composite createButtonGroup (Composite parent, int columns) {
		Composite group = new Composite(parent, SWT.LEFT);
	
		// GridLayout
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 20;
		layout.numColumns = columns;
		group.setLayout(layout);
		
		// GridData
	    parent.setData( new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL ));
	
		return group;
	}

    /**
	 * Utility method to create a composite wrapper for
	 * a set of controls.
	 */
	private Composite createComposite(Composite parent, int numColumns) {
	
		Composite composite = new Composite(parent, SWT.NONE);

		// GridLayout
		GridLayout layout = new GridLayout();;
		layout.numColumns = numColumns;
		layout.verticalSpacing = 2;
		composite.setLayout(layout);

		// GridData 
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		
		return composite;
	}


	/**
	 * Utility method that creates a specialized label.
	 */
	private Label createDifferentLabel (Composite parent, String label) {
		Label l = new Label(parent, SWT.LEFT);
		l.setText(label);
		
		GridData labelData = new GridData();
		labelData.widthHint=100;
		l.setLayoutData(labelData);
					
		return l;
	}	
	/**
	 * Create a group of controls.
	 */
	protected Group createGroup(
		Composite parent,
		String title,
		int columns,
		int groupStyle) {
		
		Group group = new Group(parent, SWT.NULL);
		if (title != null) {
			group.setText(title);		
		}			
	
		// GridLayout
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		group.setLayout(layout);

		// GridData
		GridData data = new GridData();
		data.horizontalAlignment = groupStyle;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
	
		return group;
	}


	/**
	 * Utility method that creates a standard label.
	 */
	protected Label createLabel(Composite parent) {
		Label label = new Label(parent, SWT.NULL);	
		return label;
	}
	
	protected Label createSpacer(Composite parent) {
		return createLabel(parent);
	}
			
	private Label createLabel (Composite parent, String label) {
		Label l = new Label(parent, SWT.LEFT);
		l.setText(label);		
		GridData grabData = new GridData();
		grabData.horizontalAlignment=GridData.FILL;
		l.setLayoutData(grabData);

		return l;
	}	


	/**
	 * Utility method that creates a standard radio button 
	 * and sets its data.
	 */
	protected Button createRadioButton(
		Composite parent,
		int data,
		String label,
		SelectionListener listener) {
	
		Button button = new Button(parent, SWT.RADIO);
		if (label != null) {
			button.setText(label);
	    }   
		if (listener != null) {
			button.addSelectionListener(listener);
		}
		GridData graspData = new GridData();
		graspData.verticalAlignment = GridData.CENTER;
		button.setLayoutData(graspData);
	   // The integer is kept as widget data. Nothing in this class reads it back.
	   button.setData(new Integer(data));
		
		return button;
	}
	
	private Composite createSliderGroup (Composite parent, int columns) {
		Composite group = new Composite(parent, SWT.NULL);
	
		// GridLayout
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		group.setLayout(layout);
		
		// GridData			
	    group.setLayoutData( new GridData( GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL ));
	
		return group;
	}

    /**
	 * Utility method that creates an empty label spanning the row
	 * to separate controls on the page
	 */
	protected Label createALine(Composite parent) {

		// GridData
		GridData gridData = new GridData();
		gridData.horizontalSpan = 4;
					
		Label line = new Label(parent, SWT.NULL);
		line.setLayoutData(gridData);
		
		return line;
	}
	
	/**
	 * Utility method that creates an initialized edit text field
	 */
	protected Text createTextField(Composite parent, String value, int widthHint) {
		// Create text field
		Text textField = new Text(parent, SWT.BORDER | SWT.H_SCROLL | SWT.READ_ONLY);
		if (value != null) {
			textField.setText(value);
		}
		
		// GridData
		GridData grabData = new GridData();
		if(widthHint != 0)
		    grabData.widthHint = widthHint;

		grabData.horizontalAlignment = GridData.BEGINNING;

		grabData.grabExcessHorizontalSpace = true; 
		textField.setLayoutData(grabData);
		return textField;
	}

	
    private SelectionAdapter rateListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            // This fires for both the deselected and the selected button. The rate is taken from
            // EightHz's current state, so both events set the same value.
            if ( EightHz.getSelection() ) {
            		setSampleRate(8000.0f);               
	        } else { // [assume 11 KHz ]
                setSampleRate(11025.0f);                
            }
        }
    };

	/**
	 * Called when the editor is closed to
	 * stop any running playback or capture
	 */
	public void dispose() {
	
		// The parent is disposed before the delete question, so the question opens with a null
		// parent shell.
		super.dispose();
		File file = selectedFile.getLocation().toFile();

		//take the extension from the file name
		String ext = "";
		// The extension is taken only when the last dot has at least one character after it.
		// "x.wav" yields "wav", while a name ending in "." yields "".
		int lastChar = file.toString().lastIndexOf(".");
		if ((lastChar > 0) && (lastChar <= (file.toString().length() - 2)))	
		        ext = file.toString().substring(lastChar + 1);

		if((ext.equalsIgnoreCase("au") ||
						ext.equalsIgnoreCase("wav") || 
						ext.equalsIgnoreCase("vox"))  
						&& file.length()==0)	{
			//build delete question
						boolean del = MessageDialog.openQuestion(null,
							selectedFile.getFullPath().toString() ,
							RecorderPlugin.getResourceString("SWTAudioRecorder.zeroLengthFile")); 
			
						if (del) {
							//retry deletion while the file may still be in use
							int waitTime = 5;  //millisecond wait period
							int maxCounter = 50;  //total milliseconds to keep trying
							int currentCount = 0;									
							// Only the gc call sits under the else. The sleep and the counter run
							// after every failed delete, so with a 5 ms wait and a 50 ms limit the
							// loop gives up after about ten retries.
							while (!file.delete()) {						
								if (currentCount >= maxCounter) 
									break;
								else
									System.gc();
									try {								
										Thread.sleep(waitTime);
									} catch (InterruptedException e1) {
										//pass
									}
								currentCount += waitTime;
							}
							
							// Refreshes the project so the workspace notices the file removed from
							// disk.
							try {
								selectedFile.getProject().refreshLocal(
								IResource.DEPTH_INFINITE,null);
							} catch (CoreException e2) {
								e2.printStackTrace();
							}										
						}						
					}
		
		
		// Stop any operations in progress if application window is closed
		audioWindowClosed = true;
		
		playback.stop();
		capture.stop();		
		durationInfo.stop();
		recording = false;
		playing = false;		
	}	
	
	/**
	 * Saving is not supported.
	 */
	public void doSave(IProgressMonitor monitor) {
		//pass
	}
	/**
	 * Disabled
	 */
	public void doSaveAs() {
		// pass
	}
	/**
	 * Cached class used to load the button images
	 */
	static Class recorderClass;
	
	/**
	 * For a marker that will be present inside
	 * a project file.  
	 */
public void gotoMarker(IMarker marker) {
		//pass
	}
	/**
	 * The recorder never has unsaved changes
	 */
public boolean isDirty() {
		return false;
	}
	/**
	 * Not allowed
	 */
public boolean isSaveAsAllowed() {
		return false;
	}
	/**
	 * Set focus.  The recorder does nothing
	 */
	public void setFocus() {
		// pass
	}


	/**
	 * Timer to track the length of time spent
	 * recording audio or playing audio.
	 */
	class DurationInfo implements Runnable {
	
		SWTAudioRecorder	swtRecorder = null;
		long			milliseconds = 0;
		private Thread 	thread;
		int count = 0;
		
		public DurationInfo(SWTAudioRecorder swtRecorder) {
			super();
			this.swtRecorder = swtRecorder;
		}
	
		/**
		 * Start the thread and reset the position
		 * unless playback is being resumed
		 */
		public void start() {
			// Create thread for timer
			thread = new Thread(this);
			count++;
			thread.setName("DurationInfo");
			thread.start();			
			// Unless playback is resuming, the position restarts from zero. run() also zeroes it
			// when the thread begins.
			if (!resume) {swtRecorder.seconds = 0;}
		}
	
		public void stop() {
			if (thread != null) {
				thread.interrupt();
			}
			thread = null;
			// Resetting count makes the next start show a zero position on its first tick again.
			count = 0;
		}
	
		/*
		 * Clock continuously updates current frame count, current position 
		 * in seconds and updates the SWTAudioRecorder window
		 */
		public void run() {
			swtRecorder.seconds = 0;
			
			// When recording, the clock waits until capture is actually active. An interrupt from
			// stop() breaks the wait.
			if(recording) {			
				// Do not start timer until recording starts
				while(!capture.isAudioCaptureActive()) {
					try { Thread.sleep(10); } catch (Exception e) {break;}
				}
			}
		
			// stop() clears this field and interrupts the sleep below, which ends the loop.
			while (thread != null) {
			
				if(playback.isAudioPlaybackActive()) {
					// count is raised by start() and by the first window update. The first tick
					// after a start therefore always shows 0 rather than a stale playback
					// position.
					if (count > 1) 
						milliseconds = playback.getPlaybackposition()/1000;
					else
						milliseconds = 0;
				}
				else {
					
					if(capture.isAudioCaptureActive())
						milliseconds = capture.getAudioCaptureposition()/1000;
				}
				swtRecorder.seconds = (double)milliseconds/1000.0;	
				try { Thread.sleep(100); } catch (Exception e) {break;}	
				updateAudioRecorderWindow();
			}			
			// One last update pushes the final position after the loop ends.
			updateAudioRecorderWindow();
		}
	
		/*
		 * Update the seconds displayed on the current recorder window
		 */
		public void updateAudioRecorderWindow() {
		
			if(swtRecorder != null) {
				
				if (count <= 1) {
					milliseconds = 0;
					count++;
				}
				swtRecorder.updateDuration();
				
			}
		}
	}


}
