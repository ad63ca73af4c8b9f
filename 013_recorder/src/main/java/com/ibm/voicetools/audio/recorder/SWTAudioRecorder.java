/*
 * An Eclipse editor that plays an audio file, or records over it, and shows the play position and
 * total length in seconds with a slider. init works out the file from the editor input and calls
 * open, which stores the name and full path. createPartControl then builds the widgets and probes
 * the file with Java Sound to choose which sample-rate and compression controls apply and to
 * compute the length. The play, stop and record buttons drive the AudioPlayback and AudioCapture
 * objects, which report back through onComplete. A DurationInfo thread polls their positions and
 * pushes them to the labels through updateDuration on the display thread. Shared flags and the
 * seconds and duration fields tie these steps together, so the order of calls matters.
 */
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
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.part.EditorPart;

public class SWTAudioRecorder extends EditorPart implements AudioEventListener  {

		/**
		 * Both audio objects get this editor as their AudioEventListener in the constructor, so
		 * they can report completion through onComplete.
		 */
		AudioPlayback playback = null;
		AudioCapture capture = null;
		DurationInfo durationInfo = null;
		
		IFile selectedIFile = null;
		File selectedFile = null;
		
		// set default encoding
		AudioFormat.Encoding encoding = AudioFormat.Encoding.ULAW;  
				
		/**
		 * Both values are in seconds. The DurationInfo thread writes seconds while the display
		 * thread reads it for the labels and the slider.
		 */
		public double duration;
		public double seconds;		
		AudioInputStream audioInputStream = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		String fileExt = null;

		// shell elements
	    public Shell  ourShell;
	    public Display display;
	    public Image  shellImage;
		/**
		 * Kept in step with the EightHz and ElevenHz radio buttons by setSampleRate and
		 * setDefaultSampleRate, and passed to capture and to the format converter.
		 */
		public float sampleRate = 8000.0f;  // default is 8000.0f
		private static final int RANGE = 100;  // begin/end range on slider
		private static final int THUMB = 5;	   // slider thumb size
		/**
		 * With a maximum of 105 and a thumb of 5, the slider selection runs from 0 to 100, so
		 * dividing the selection by RANGE gives a fraction of the file length.
		 */
		private static final int MAX = RANGE + THUMB;  // the Maximum value of the slider
		// button elements
	    Button recordButton;
	    Button playButton;
	    Button stopButton;
	    Button analyzeButton;
	    
		private Label spacer = null;
		
		//GROUPS
		Group rateGroup = null;
		Group compGroup = null;
		Group lengthGroup = null;
		
		// RateGroup button elements
		Button EightHz = null;
		Button ElevenHz = null;
		
		Composite settingsComposite = null;
		Composite buttonComposite = null;
		
		//CompGroup button elements
		Button mulawButton = null;
		Button alawButton = null;
		
		//file names
		private String fileName = "";
		/**
		 * The path that record writes to, that analysis reads, and that disableSliderBar measures.
		 */
		public String fullPathDestination = "";
		/**
		 * Stays null until openFile succeeds or record sets it; while it is null, play opens a
		 * file dialog instead of playing.
		 */
		private String mediaFile = null;
		
		
		// text fields
	    Label durationLabel;
		Label secondsLabel;
		Label noFormatSelected = null;
		Text label_textField;

		// constants
		static final String STATUS = RecorderPlugin.getResourceString("SWTAudioRecorder.status");
		static final String IDLE = RecorderPlugin.getResourceString("SWTAudioRecorder.idle");
		static final String PREPRECORD = RecorderPlugin.getResourceString("SWTAudioRecorder.preparingRecord");
		static final String RECORDING = RecorderPlugin.getResourceString("SWTAudioRecorder.recording");
		static final String PREPPLAY = RecorderPlugin.getResourceString("SWTAudioRecorder.preparingPlay");
		static final String PLAYING = RecorderPlugin.getResourceString("SWTAudioRecorder.playing");


		// flags
		boolean audioWindowClosed = false;
		/**
		 * Static, so these flags are shared by every recorder editor. They are read during open
		 * and createPartControl and cleared at the end of setup and in stop.
		 */
		static boolean createFile = false;
		static boolean createAudioFile = false;
		boolean mic = true;  // true if using the microphone
		boolean isOpenFile = false;  // true if a file has been opened
		/**
		 * When true, the next play restarts from the beginning instead of resuming at seconds.
		 * openFile and displayConfigureDialog set it.
		 */
		boolean newFileToPlay = true;
		boolean recording = false;
		boolean playing = false;
		boolean pausing = false;
		/**
		 * Once a file has been opened or recorded, the next record asks before overwriting a
		 * non-empty file.
		 */
		boolean warnOverwrite= false;
		/**
		 * Holds the result of the last playback.resume call. DurationInfo.start reads it to decide
		 * whether to reset seconds to zero.
		 */
		boolean resume = false;
	    /**
	     * onComplete stores its argument here so the anonymous Runnable run on the display thread
	     * can read it.
	     */
	    int statusCode;

		// objects
	    Slider sliderbar;
	    Composite durationComposite;
		AudioFormatSelectionDialog audioFormatDialog;

	    /**
	     * Constructor for SWTAudioRecorder.
	     */
	    public SWTAudioRecorder() {
	    	
	    	// These objects exist before any widgets do, so their callbacks can arrive before
	    	// createPartControl. That is why the UI helpers check for null widgets.
	    	playback = new AudioPlayback(this);
	    	capture = new AudioCapture(this);
	    	durationInfo = new DurationInfo(this);
	
	   }
	    
		/**
		 * Initialize the Audio editor.
		 */
		public void init(IEditorSite site, IEditorInput input) throws PartInitException {
			// A workspace file gives both an IFile and a java.io.File. An external location gives
			// only the File, and selectedIFile stays null; later code tests selectedIFile to tell
			// the two cases apart.
			setSite(site);
			setInput(input);
			IEditorInput editorInput = getEditorInput();
			
			if ( editorInput instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput)input).getFile();
				selectedIFile = file;
				selectedFile = file.getLocation().toFile();
				setPartName(selectedIFile.getName());
				open(selectedIFile.getLocation().toString());
			} else if ( editorInput instanceof ILocationProvider ) {
				ILocationProvider lp = (ILocationProvider) input;
				IPath path = lp.getPath(lp);
				selectedIFile = null;
				if ( path != null ) {
						selectedFile = path.toFile();
						// The last path segment, the bare file name, becomes the editor tab title.
						setPartName(path.segment(path.segmentCount()-1));
						open(path.toString());
				}					
			} 			
		}
		
		/**
		 * Stores the bare name and the full path. Unless a new audio file is being created,
		 * openFile then marks the file as opened for playback.
		 */
		public void open(String fileName) {	    	
	    
			// set file name in labels
			File filePath = new File(fileName);
			String name = filePath.getName();
			saveFileName(name);
			saveFullPath(fileName);
			
			if (createAudioFile) {
			    setButtonsForRecord();
			} else {
			    openFile(name);
			}
			
	    } 
	    
	    /**
	     * Play is enabled only if a file has already been opened.
	     */
	    public void setButtonsForRecord() {
	    	enableButton(stopButton, false);
	    	enableButton(recordButton, true);
	        enableButton(playButton, isOpenFile);
	    }
	    				
		/**
		 * An empty name shows a workspace dialog filtered to audio extensions. Any other name
		 * keeps the current fileName and uses fullPathDestination as the media path that open
		 * already saved.
		 */
		protected void openFile(String theFileName) {
		    IFile res = null;
		    
		    String name = fileName;
		    if (theFileName.equals("")) {
			    ToolsGotoResourceDialog dialog = new ToolsGotoResourceDialog(ourShell,
			    	new String[] {"*.au", "*.wav", "*.ulw", "*.vox", "*.alw"},
			    	RecorderPlugin.getResourceString("SWTAudioRecorder.OpenFileTitle")); //$NON-NLS-1$
			    dialog.allowFileCreation(false);
			    dialog.open();
			    // If the dialog is cancelled, res stays null and mediaFile keeps its earlier
			    // value.
			    if (dialog.getReturnCode() == Dialog.OK)
			    	res = (IFile)dialog.getSelection();
			    if (res != null) {
			    	name = res.getName();
			    	mediaFile = res.getLocation().toString();
			    }
			} else { 
				mediaFile = fullPathDestination;
			}
			// With no media path, the method returns here and leaves the playback state untouched.
			if (mediaFile == null)
				return;

			
			// reset the playback position
			seconds = 0;
			saveFileName(name);		
			saveFullPath(mediaFile);
			// Marking a new file resets playback to the start and turns on the overwrite prompt
			// for the next recording.
			isOpenFile = true;
			newFileToPlay = true;
			warnOverwrite=true;
			
		}
		    
		/**
		 * Only exactly 8000 selects the 8000 Hz button; any other value, such as 11025, selects
		 * the 11025 Hz button.
		 */
		public void setSampleRate(float value) {
		    sampleRate = value;
		    
		    if (value == 8000.0f) {
		        EightHz.setSelection(true);
		        ElevenHz.setSelection(false);
		    } else {
		        ElevenHz.setSelection(true);
		        EightHz.setSelection(false);
		    }
		    
			// Both the frame rate and the sample rate are set to the same value on playback and on
			// capture.
			if (playback != null) {
				playback.setFrameRate(value);
				playback.setSampleRate(value);
			}
			
			if (capture != null) {
				capture.setSampleRate(value);
				capture.setFrameRate(value);
			}
			
		}
		
		/**
		 * Called by the audio objects, which may be off the display thread, so the work is run
		 * synchronously on the SWT display. Status codes 1 and 8 show no message dialog.
		 */
		public void onComplete(int status) {
			statusCode = status;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					
					if ( statusCode != 1 && statusCode != 8 ) {
						JOptionPane.showMessageDialog(null,AudioConstants.getErrorMessage(statusCode),RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"),JOptionPane.INFORMATION_MESSAGE);
					} 
					// After the editor is closed, or while playback is paused, the controls are
					// left as they are. Otherwise stop resets state and the controls are enabled
					// again.
					if ( !audioWindowClosed && !pausing ) {
						stop();
						
						enableButton(analyzeButton, true);
						enableButton(EightHz, true);
						enableButton(ElevenHz, true);
						enableButton(recordButton, true);
						enableButton(playButton, true);
						// The compression buttons are re-enabled only if enableProperButtons left
						// their group enabled.
						if (compGroup.getEnabled() == true) {
							enableButton(mulawButton, true);
						    enableButton(alawButton, true);
						}
						
					}
				}});
		}
	
		// Update duration and position labels and the slider
		public void updateDuration(double length) {
			// Stores the new length and then refreshes the labels and the slider on the display
			// thread. Updates are skipped once the editor has been disposed.
			this.duration = length;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!audioWindowClosed) {
						setDuration(duration);
						setSeconds(seconds);
						setSliderBar(seconds, duration);
					}
				}});
		}
		
		/**
		 * Refreshes the labels and the slider from the current duration and seconds fields without
		 * changing them.
		 */
		public void updateDuration() {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!audioWindowClosed) {
						setDuration(duration);
						setSeconds(seconds);
						setSliderBar(seconds, duration);
					}
				}});
		}
		
	    public void createPartControl(Composite theShell) {
	        
	    	// The position always starts at zero. The length starts at zero only for a new
	    	// recording; otherwise it keeps its value until getDuration recomputes it.
	    	seconds=0;
	    	if (createAudioFile) {
	    		duration=0;
	    	}
	    		
	    	// The four columns match the horizontal span of 4 used by createALine and
	    	// createSlider, so those widgets fill a whole row.
	    	Composite outerComposite = createComposite(theShell, 4);
	    	
	    			spacer = createALine(outerComposite);
	    			spacer = createALine(outerComposite);

        			// create the time composite
	    			createTimeComposite(outerComposite);
	    			
	    			spacer = createLabel(outerComposite, "               ");
			    	
	    			// create the settings composite
					createSettingsComposite(outerComposite);
					
	    			spacer = createSpacer(settingsComposite);
					
					// This must run after createSettingsComposite, because it selects the radio
					// buttons created there.
					setDefaultSampleRate();
	
					saveFileName(fileName);
					
					// Stays hidden unless the user cancels the raw-format dialog below.
					noFormatSelected = createLabel(outerComposite, "      " + RecorderPlugin.getResourceString("AudioFormatSelectionDialog.cancelPressed"));
					noFormatSelected.setVisible(false);
					
					spacer = createSpacer(outerComposite);
					spacer = createSpacer(outerComposite);
					
					// create the slider bar
					createSlider(outerComposite);
					
					// set initial labels
					updateDuration();
					
					// create the record, play, and stop buttons
					createButtonComposite(outerComposite);
			
					setStatus(IDLE);  
    				// The buttons and settings groups must exist first; this also probes the file
    				// and computes its length.
    				enableProperButtons();  // set the properbuttons
    				
    				
					// if file is pcm type then display format dialog window
					if ( fileName.endsWith("pcm") ) { 				
				    	// Files whose names end in "pcm" carry no header, so the user picks a
				    	// format in this dialog.
				    	audioFormatDialog = new AudioFormatSelectionDialog(ourShell,
	    						RecorderPlugin.getResourceString("SWTAudioRecorder.audioFormatSelection"),
	    						RecorderPlugin.getResourceString("SWTAudioRecorder.rawFileMessage"),selectedIFile, this);
				    	audioFormatDialog.open(null);
						if (audioFormatDialog.getReturnCode() == Dialog.CANCEL) {
							enableButton(playButton, false);
							enableButton(analyzeButton, false);
							noFormatSelected.setVisible(true);
							// Returning here skips clearing the static flags and registering the
							// help context.
							return;
						} 
					}
					
					// reset flags
					createAudioFile = false;
					createFile = false;
					
					// create context sensitive help
					PlatformUI.getWorkbench().getHelpSystem().setHelp(
									theShell, "com.ibm.voicetools.audio.doc.audio_recorder");  //$NON-NLS-1$
			}
		
		/**
		 * Sets the buttons and settings groups from what Java Sound reports about selectedFile.
		 * For example, an empty "clip.vox" enables compression, hides the rate group and disables
		 * play and analyze. A readable non-empty WAVE file enables both rate buttons, disables
		 * compression and computes the length.
		 */
		private void enableProperButtons() {
			enableButton(stopButton, false);
			enableButton(recordButton, true);
			enableButton(playButton, isOpenFile); // only true if a file is opened
			
			recordButton.setFocus();

	
			// determine if Audio file
			AudioFileFormat aff = null;
			try {
				// Java Sound now reports an empty file as an unsupported format, not an I/O error.
				if (selectedFile.length() == 0) throw new IOException();
				aff = AudioSystem.getAudioFileFormat(selectedFile);
				
				// input is a real Audio file
				// see if it is a WAV file
				String fileType = aff.getType().toString();
				// Only WAVE files keep the sample-rate choice; every other recognised type hides
				// the rate group.
				if (fileType.equals("WAVE")) { // AudioFileFormat.Type.WAVE //$NON-NLS-1$
					enableButton(EightHz, true);
					enableButton(ElevenHz, true);
				} else {
					rateGroup.setVisible(false);
				}
				
			    // A file with a header fixes its own encoding, so the compression choice is
			    // disabled.
			    compGroup.setEnabled(false);
			    enableButton(mulawButton, false);
			    enableButton(alawButton, false);
			    
	 		} catch (UnsupportedAudioFileException e) { 
				// input is not an Audio File					
				rateGroup.setVisible(false);
			} catch (IOException e) {	
				// Only an empty file is classified by extension. Other I/O errors leave the groups
				// as they were built.
				if (selectedFile.length() == 0) {			
				
	            String ext = "";
	            if (selectedIFile!=null) {
	            	// A workspace file supplies its extension directly. An external file takes the
	            	// text after the last dot, or "" if there is no dot.
	            	ext = selectedIFile.getFileExtension().toLowerCase();
	            } else {
	                int dotLoc = selectedFile.toString().lastIndexOf('.');
	                if ( dotLoc > -1 )
	                    ext = selectedFile.toString().substring(dotLoc+1);
	            }
	            
	            if (ext.equalsIgnoreCase("au")) {
	                compGroup.setEnabled(false);
	                enableButton(mulawButton, false);
	                enableButton(alawButton, false);
	                rateGroup.setVisible(false);
	                
	            } else if (ext.equalsIgnoreCase("wav")) {
	                compGroup.setEnabled(false);
	                enableButton(mulawButton, false);
	                enableButton(alawButton, false);
	                rateGroup.setVisible(true);
	                
	            } else if (ext.equalsIgnoreCase("vox") || ext.equalsIgnoreCase("ulw") || ext.equalsIgnoreCase("alw")) {
	                compGroup.setEnabled(true);
	                rateGroup.setVisible(false);
	            }
	            
	           }
			}
			          
			// if file size = 0, then disable Play and Analyze button
	        if (selectedFile.length() == 0) {  
				// There is nothing to play or analyse in a zero-length file.
				enableButton(playButton, false);
				enableButton(analyzeButton, false);
			} else {
				enableButton(playButton, true);
				enableButton(recordButton, true);
				enableButton(analyzeButton, true);
				// Only a non-empty file has its length read from the audio stream.
				getDuration();	//get file duration
			}
		}
					
		private void createButtonComposite(Composite theShell) {
			// Five columns: play, a spacer, stop, a spacer and record. The analyze button goes in
			// the parent composite instead.
			buttonComposite = createComposite(theShell, 5);			
 
			// create the play button
			playButton = new Button(buttonComposite,SWT.PUSH);
			playButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel"));
			try {
				// If the image cannot be loaded, the catch block falls back to a text label. The
				// same pattern is used for stop and record.
				ImageDescriptor isd = ImageDescriptor.createFromFile(SWTAudioRecorder.class, "images/play.gif");
				playButton.setImage(isd.createImage());
				// Images are operating-system resources, so each one is disposed together with its
				// button.
				disposeImageWith(playButton, playButton.getImage());

			} catch (Exception x2) { 
				playButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel"));   //$NON-NLS-1$
			}
			
			playButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Analysis is disabled while playing. The stop handler enables it again.
					SWTAudioRecorder.this.play();
    				enableButton(analyzeButton, false);
				}});
			
			spacer = createLabel(buttonComposite, "                ");
			
			// create the stop button
			stopButton = new Button(buttonComposite,SWT.PUSH);
			stopButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel"));
			try {
				ImageDescriptor isd = ImageDescriptor.createFromFile(SWTAudioRecorder.class, "images/stop.gif");
				stopButton.setImage(isd.createImage());
				disposeImageWith(stopButton, stopButton.getImage());

			} catch (Exception x2) { 
				stopButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel"));  //$NON-NLS-1$
			}

			spacer = createLabel(buttonComposite, "                ");
			
			stopButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SWTAudioRecorder.this.stop();
					enableButton(analyzeButton, true);
				}});		
			
			// create the record button

			recordButton = new Button(buttonComposite,SWT.PUSH);
			recordButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel"));
			try {
				ImageDescriptor isd = ImageDescriptor.createFromFile(SWTAudioRecorder.class, "images/record.gif");
				recordButton.setImage(isd.createImage());
				disposeImageWith(recordButton, recordButton.getImage());

			} catch (Exception x2) { 
				recordButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel"));
			}
			recordButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					SWTAudioRecorder.this.record();
				}});
					
			spacer = createLabel(theShell);
			
			analyzeButton = new Button(theShell, SWT.PUSH);
			analyzeButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudio"));  //$NON-NLS-1$
			analyzeButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudioTooltip"));
			analyzeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Analysis uses fullPathDestination and runs only on a non-empty file. Any
					// exception is shown in an error dialog.
					File f = new File(fullPathDestination);
					try {
		                if (f.length() > 0) 
		                	SNR.LaunchFileAnalysis(fullPathDestination, ourShell);
		                else
		                	MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeTitle"), RecorderPlugin.getResourceString("SWTAudioRecorder.fileIsEmpty"));
					} catch (Exception x) {
						MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeTitle"), String.valueOf(x));
					}
				}});
		}
		
		/**
		 * Dragging the slider while idle moves the position in proportion to the length. For
		 * example, a 20-second file with the selection at 50 gives 20*50/100 = 10 seconds.
		 */
		private void createSlider(Composite theShell) {
			sliderbar = new Slider(theShell, SWT.NONE);
			// This is the max range
			sliderbar.setMaximum( MAX );
			sliderbar.setSelection(0);
			sliderbar.setIncrement(THUMB);
			sliderbar.setPageIncrement(2*THUMB);
			sliderbar.setThumb(THUMB);
			GridData data = new GridData();
			data.widthHint = 260;
			data.horizontalSpan = 4;
			sliderbar.setLayoutData(data);
			sliderbar.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
					    // While recording or playing, slider events are ignored so that the
					    // thread's position updates win.
					    if (!SWTAudioRecorder.this.recording && !SWTAudioRecorder.this.playing ) {
					        int sel = sliderbar.getSelection() ;
							double lengthInSec = duration;
							double current = lengthInSec*sel/RANGE;
							// The polling thread is stopped first, so it cannot overwrite the
							// position the user has chosen.
							durationInfo.stop();
							setSeconds(current);
							setSliderBar(current, duration);	//proportionally set bar					                					
						}
					}
				});
			// Files over 2048000 bytes get a disabled slider.
			if ( disableSliderBar() ){
				sliderbar.setEnabled(false);
			} else {
				sliderbar.setEnabled(true);
			}
		}
		
		private void createSettingsComposite(Composite theShell) {
			// create the Settings composite
			settingsComposite = createComposite(theShell, 1);		

		    // create the compression group
	        compGroup = new Group(settingsComposite, SWT.NONE);
	        compGroup.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.CompressionSettings"));
	        compGroup.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.CompressionTip"));
		    GridLayout layout = new GridLayout();
		    layout.numColumns = 2;
	        compGroup.setLayout(layout);
		    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			compGroup.setLayoutData(data);
			
			mulawButton = new Button(compGroup,SWT.RADIO);
			mulawButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.mulawSetting"));
			
			alawButton = new Button(compGroup,SWT.RADIO);
			alawButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.alawSetting"));
						
			// The buttons start from the encoding field, which is ULAW by default.
			// setDefaultSampleRate may change the selection afterwards.
			if (encoding == AudioFormat.Encoding.ULAW) {
				mulawButton.setSelection(true);
			} else if (encoding == AudioFormat.Encoding.ALAW) {
				alawButton.setSelection(true);
			}  
						
			// create the rate group
	        rateGroup = new Group(settingsComposite, SWT.NONE);
	        rateGroup.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.sampleRate"));
	        rateGroup.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.setRecordingSampleRate"));
		    GridLayout layout2 = new GridLayout();
		    layout2.numColumns = 2;
	        rateGroup.setLayout(layout2);
		    GridData data2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			rateGroup.setLayoutData(data2);			
			
			// The leading ampersand makes the following digit the keyboard mnemonic. The integer
			// keys are stored as widget data by createRadioButton.
			EightHz = createRadioButton(rateGroup, 55, "&8000 Hz  ", rateListener);
			ElevenHz = createRadioButton(rateGroup, 56, "&11025 Hz  ", rateListener);
			rateGroup.setVisible(true);
			
	    }
	    
	    /**
	     * The Position and Length groups sit side by side in two columns; their labels are updated
	     * later by setSeconds and setDuration.
	     */
	    private void createTimeComposite(Composite theShell) {
	    	// create Duration/Length Composite
	    	Composite durationComposite = createComposite(theShell, 2);
	    	
	    	// create position group
			Group positionGroup = createGroup(durationComposite,RecorderPlugin.getResourceString("SWTAudioRecorder.Position"),1,GridData.BEGINNING);
			secondsLabel = createDifferentLabel(positionGroup,seconds + RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			// create length group
			lengthGroup = createGroup(durationComposite,RecorderPlugin.getResourceString("SWTAudioRecorder.Length"),1,GridData.BEGINNING);
			durationLabel = createDifferentLabel(lengthGroup,duration + RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
	    }
	    
		/**
		 * Opens the file through Java Sound to read its frame count. If the format is unsupported,
		 * a file with a known extension is converted at the current sampleRate. A file with any
		 * other extension only logs the error. Streams are closed on every path through the
		 * method.
		 */
		private void getDuration() {
			
			if (selectedFile != null && selectedFile.isFile()) {
				try {              
					// get input stream for playback of audio
					fis = new FileInputStream(selectedFile); 
					bis = new BufferedInputStream(fis);
		          
					// if file is large, wait to let all streams open (3 seconds)
					if ( selectedFile.length() > 200000) {
						// Files over 200000 bytes wait 3 seconds before the stream is parsed.
						Thread.sleep(3000);
					}
					audioInputStream = AudioSystem.getAudioInputStream(bis);
				} catch (Exception e) {
	
	                // The failed streams are closed before the converter opens the file again by
	                // path.
	                closeAllInputStreams();
	                
	                // pcm file and no specific format is defined
	                if (selectedIFile!=null) {
	                	fileExt = selectedIFile.getFileExtension();
	                } else {  // raw file with any extension
		                int dotLoc = selectedFile.toString().lastIndexOf('.');
		                if ( dotLoc > -1 )
		                    fileExt = selectedFile.toString().substring(dotLoc+1);
		                else
		                    fileExt = "";
	                }
	                    
	                // if unsupported format, initialize converter
	                if (e instanceof UnsupportedAudioFileException ) {
	                    
	                    if (fileExt.equalsIgnoreCase("ulw") || fileExt.equalsIgnoreCase("vox") || fileExt.equalsIgnoreCase("au") || fileExt.equalsIgnoreCase("alw")  || fileExt.equalsIgnoreCase("wav")) {
						    AudioFormatConverter afConverter = new AudioFormatConverter();
						    afConverter.setSampleRate(sampleRate);
						    afConverter.setFrameRate(sampleRate);
						    audioInputStream = afConverter.getAudioInputStream(selectedFile.toString());
					    } else {
					    	// put warning on console
	        				Log.log(this, "createAudioInputStream: " + e);
					    }
	                }
	            }
			}
		    
			// if an audioInputStream was created, compute duration
			if (audioInputStream != null) {
				// The length is truncated to whole milliseconds. For example, 12345 frames at 8000
				// frames per second give 12345000/8000 = 1543.125, truncated to 1543, which is
				// 1.543 seconds.
				duration = (long)(((audioInputStream.getFrameLength()*1000L)/audioInputStream.getFormat().getFrameRate()))/1000.0;
				updateDuration(duration);
			}
			
			// This also nulls audioInputStream, so a later call starts clean.
			closeAllInputStreams();
		}
		
		/**
		 * Each stream is closed with its exceptions ignored and then set to null, so calling this
		 * again does nothing.
		 */
		public void closeAllInputStreams() {
            if (audioInputStream != null) {
            	 try {
            		audioInputStream.close();
            	 } catch (Exception e) {}
            	audioInputStream = null;
            }
            
            if (fis != null) {
           	 try {
                fis.close();
           	 } catch (Exception e) {}
                fis = null;
            }
            
            if (bis != null) {
           	 try {
                bis.close();
           	 } catch (Exception e) {}
                bis = null;
            }
		}
		
		// disable if file is too large
		public boolean disableSliderBar() {
			// A path that does not exist has length 0, so its slider stays enabled.
			boolean disableBar = false;

			File audioFile = new File(fullPathDestination);
			if ( audioFile.length() > 2048000 ) {
				disableBar = true;
			}
			return disableBar;
		}
		
	    // set sampling rate buttons based on current default
		public void setDefaultSampleRate() {
			
			// Reads the default format from a LexiconManager, for the file's project when there is
			// an IFile or a default one otherwise. The result sets the encoding field, the
			// compression radios and the sample-rate radios. Only the sampleRate field is updated;
			// playback and capture receive rates only through setSampleRate.
			float defaultSampleRate = 8000.0f;
			AudioFormat workingAudioFormat = null;
			
			LexiconManager lexMgr = null; 
			if ( selectedIFile != null ) {  // a PCM file
				lexMgr = new LexiconManager(selectedIFile.getProject());
			} else {
				lexMgr = new LexiconManager();				
			}
			
			workingAudioFormat = lexMgr.getAudioFormat();
			encoding = workingAudioFormat.getEncoding();
			// Only ALAW changes the compression radios; any other encoding leaves the ULAW
			// selection made at creation.
			if (encoding == AudioFormat.Encoding.ALAW) {
				alawButton.setSelection(true);
				mulawButton.setSelection(false);
			}
				
			// Any rate of 11000 or more counts as 11025 Hz; anything lower counts as 8000 Hz.
			if (workingAudioFormat != null && workingAudioFormat.getSampleRate() >= 11000.0f) {
				defaultSampleRate = 11025.0f;
				ElevenHz.setSelection(true);
				EightHz.setSelection(false);
			} else {
				defaultSampleRate = 8000.0f;
				EightHz.setSelection(true);
				ElevenHz.setSelection(false);
			}
			sampleRate = defaultSampleRate;
		}

		public void displayConfigureDialog() {
			audioFormatDialog = new AudioFormatSelectionDialog(ourShell,
					RecorderPlugin.getResourceString("SWTAudioRecorder.audioFormatSelection"),
					null,
					selectedIFile,this);
			audioFormatDialog.open(null);

			// After the format may have changed, the next play restarts from the beginning instead
			// of resuming.
			newFileToPlay = true;
		}

		public void setDuration(double currentDuration) {
	 		if (durationLabel != null) {
			    // Formatted with the default locale, so in an English locale 2.5 shows as "2.5"
			    // followed by the seconds suffix.
			    NumberFormat format = NumberFormat.getInstance();
			    
			    try {
			    	durationLabel.setText(format.format(currentDuration) + " " + RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			    } catch (Exception x) {} //do nothing
			}
		}
		
		public void setSeconds(double currentSeconds) {
	 		if (secondsLabel != null) {
			    NumberFormat format = NumberFormat.getInstance();
			    
			    try {
			    	secondsLabel.setText(format.format(currentSeconds) + " " + RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			    } catch (Exception x) {} //do nothing
			}
	 		
	 		// The field is stored even when the label does not exist yet.
	 		this.seconds = currentSeconds;
		}
		
		public void setSliderBar(double currentSeconds, double currentDuration) {
			if (sliderbar.isEnabled()) {
		        // For example, 5 seconds into a 20-second file gives (5/20)*100 = 25. A zero
		        // duration with zero seconds gives NaN, which the int cast turns into 0.
		        int value = (int)((currentSeconds / currentDuration) * RANGE);
				sliderbar.setSelection(value);
			}
		}
		
		private void enableButton(Button button, boolean enable) {
			// Buttons that have not been created yet are skipped, so callers may run before the
			// widgets exist.
			if (button != null) {
				button.setEnabled(enable);
			}
		}

		private void disposeImageWith(Button button, final Image image) {
			// Disposing the button also disposes the image it holds.
			button.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}

		// Action Listeners
		private SelectionAdapter rateListener = new SelectionAdapter() {
			// Both rate buttons share this listener. It reads which button is selected rather than
			// which button fired.
			public void widgetSelected(SelectionEvent e) { 
				if ( EightHz.getSelection() ){
					setSampleRate(8000.0f);
				}else{
					setSampleRate(11025.0f);
				}
		}};

		
		private void play() {	

			// With no media chosen, play opens the file dialog and returns; the user must press
			// play again.
			if (mediaFile == null) {
				openFile(""); //$NON-NLS-1$
				return;
			}

			// check for errant empty file
			File audioFile = new File(mediaFile);
			// A zero-length media file is silently ignored.
			if (audioFile.length() > 0) {
    	
				// A second play while already playing shows an error and leaves playback running.
				if (playing) {
					MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), RecorderPlugin.getResourceString("SWTAudioRecorder.playbackBusy"));
					return; // already playing
				} else {
					if ( disableSliderBar() ){
						sliderbar.setEnabled(false);
					} else {
						sliderbar.setEnabled(true);
					}
					// Record, play and all setting buttons are disabled while playing; stop
					// re-enables them through pause or onComplete.
					enableButton(recordButton, false);
					enableButton(stopButton, true);
					enableButton(playButton, false);
					enableButton(EightHz, false);
					enableButton(ElevenHz, false);
					enableButton(mulawButton, false);
					enableButton(alawButton, false);
					setStatus(PREPPLAY);
					setStatus(PLAYING);
					playback.setTargetFile(mediaFile);
				   
					// If Java Sound cannot identify the file, the compression radio selects the
					// playback target format. A known type keeps the format that playback already
					// has.
					try {
						// check if file type is known, if not
						// set target format from the compression setting
						AudioSystem.getAudioFileFormat(audioFile);
				
					} catch (UnsupportedAudioFileException e) {
						if (mulawButton.getSelection()) {
							playback.setTargetFormat(3);
						} else {
							playback.setTargetFormat(7);
						}
					} catch (java.io.IOException e) {
						e.printStackTrace();
					}
				
					// let streams open before starting playback
					try {
						// Waits one second so the streams can open before playback starts.
						Thread.sleep(1000);
					} catch (Exception e) {
						//do nothing
					}
			    
				  	// start playing
					if (newFileToPlay) {
						// A new file is stopped and then started from the beginning, and the flag
						// is cleared so later presses resume instead.
						playback.stop();
					    playback.start();
					    newFileToPlay = false;
					} else {
						// The position in seconds is multiplied by 1000 twice. For example, 2.5
						// seconds becomes 2500 and then 2500000. If the resume fails, playback
						// starts again from the beginning.
						long resumeFrom = (long)(seconds*1000);
						resume = playback.resume(resumeFrom*1000);
						if(!resume){
							playback.start();
						}
					}					
					playing = true;
					pausing = false;
					// Must come after resume is set, because start keeps seconds only when the
					// resume succeeded.
					durationInfo.start();
				}
			}
		}
				
		private void record() {
		    // Recording always targets fullPathDestination, which is not necessarily the file last
		    // played.
		    File audioFile = new File(fullPathDestination);  // target file
		    
			if (recording) {
				// already recording
				MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"),  RecorderPlugin.getResourceString("SWTAudioRecorder.recorderBusy"));
				return; 
			// check if file already exists and is positive length	
			} else if (warnOverwrite && audioFile.length() > 0 && audioFile!=null && audioFile.exists()) {  
				// Declining the prompt returns before any state changes.
				if (!MessageDialog.openQuestion(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.warningTitle"), RecorderPlugin.getResourceString("SWTAudioRecorder.overwriteWarning"))) {  //$NON-NLS-0$
					return; //cancel
				}
			// Analysis is disabled only when an existing file is about to be overwritten.
			enableButton(analyzeButton, false);
		    }
			// stop playback and prepare for recording
			playback.stop(); 
			recording = true;
			enableButton(stopButton, true);
			enableButton(recordButton, false);
			enableButton(playButton, false);
			setStatus(PREPRECORD);  //$NON-NLS-1$
			setStatus(RECORDING);  //$NON-NLS-1$
			enableButton(mulawButton, false);
	        enableButton(alawButton, false);			

	        // start new audio capture
			mediaFile = fullPathDestination;  // set mediaFile equal to fullpath
		
			capture.setTargetFile(fullPathDestination);
			// Only the sample rate is passed to capture here; setSampleRate also sets the frame
			// rate.
			capture.setSampleRate(sampleRate);   

			try {
				// check if file type is known
				// set target format from the file's encoding
				if (audioFile.length() == 0) throw new IOException();
				AudioFileFormat targetFileFormat = AudioSystem.getAudioFileFormat(audioFile);
				// This local shadows the encoding field, which stays unchanged. An AU file gets 4;
				// any other file whose encoding starts with neither PCM nor ULAW leaves the
				// capture's target format as it was.
				String encoding = targetFileFormat.getFormat().getEncoding().toString().toUpperCase();
				if (AudioFileFormat.Type.AU.equals(targetFileFormat.getType())) {
					capture.setTargetFormat(4);  
				} else if (encoding.startsWith("PCM")){
					capture.setTargetFormat(2);  
				} else if (encoding.startsWith("ULAW")){
					capture.setTargetFormat(3);  
				}
			} catch (UnsupportedAudioFileException e) {
			
				// An unrecognised existing file takes its target format from the compression
				// radio.
				if (mulawButton.getSelection()) {
					capture.setTargetFormat(3);
				} else {
					capture.setTargetFormat(7);
				}
	        } catch (java.io.IOException e) {
	        	// Only an empty target uses the extension. For example, "greeting.vox" gives 3,
	        	// "greeting.wav" gives 2, and an unlisted extension gives 7. Other I/O errors
	        	// leave the format unchanged.
	        	if (audioFile.length() == 0) {	   
	        		String	fileExt = "";
	                int dotLoc = fullPathDestination.lastIndexOf('.');
	                if ( dotLoc > -1 )
	                    fileExt = fullPathDestination.substring(dotLoc+1);
					if (fileExt.equalsIgnoreCase("au")) {
						capture.setTargetFormat(4);  
					} else if (fileExt.equalsIgnoreCase("wav") ){
						capture.setTargetFormat(2);  
					} else if (fileExt.equalsIgnoreCase("vox") || fileExt.equalsIgnoreCase("ulw")) {
						capture.setTargetFormat(3);  
					} else {
    					capture.setTargetFormat(7);
	        		}
	             }
			}

			// recording is already true here, so the DurationInfo thread waits until capture
			// reports it is active before reading positions.
			capture.start();
			durationInfo.start();
			// Any later recording to this path asks before overwriting it.
			warnOverwrite = true;
		}
		
		/**
		 * Keeps the playback position so that the next play can resume; pausing makes onComplete
		 * leave the controls alone.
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
			setStatus(IDLE);  //$NON-NLS-1$

	
	        // refresh the workbench to see the new file
			RecorderPlugin.doNavigatorRefresh();	
		}
		
		/**
		 * While playback is active, stop only pauses it. Otherwise it ends both playback and
		 * capture, resets the position to zero, stops the polling thread and clears the creation
		 * flags.
		 */
		private void stop() {
		    if (playback.isAudioPlaybackActive()) {
		        pause();
		    } else {
		        pausing = false;
		        enableButton(stopButton, false);
	            setStatus(IDLE);  //$NON-NLS-1$
	    		playback.stop();
			    capture.stop();
			    seconds= 0.0;
			    // Must come after seconds is zeroed, so that the labels and the slider show the
			    // start.
			    updateDuration();
			    durationInfo.stop();
			    recording = false;
			    playing = false;
	
			    // refresh the workbench here to see the new file
				RecorderPlugin.doNavigatorRefresh();	
			
				createAudioFile = false;
				createFile = false;
			}
		}
		
		/**
		 * The text field is updated only when it exists; the name is stored either way.
		 */
		public void saveFileName(String filename) {
			this.fileName = filename;
			if (label_textField != null) {
				label_textField.setText(fileName);
			}
		}
		
		public void saveFullPath(String fullPath) {
			fullPathDestination = fullPath;
		}

		/**
		 * The status text is held by the action bar contributor, not by this editor.
		 */
		public void setStatus(String state) {
			AudioEditorActionBarContributor.setRecorderStatus( state );
		}
		
		/**
		 * This editor is never dirty and saving does nothing, because recordings are written by
		 * the capture object.
		 */
		public void doSave(IProgressMonitor monitor) {
		}
		
		public void doSaveAs() {
		}
		
		public void gotoMarker(IMarker marker) {
		}
		
		public boolean isDirty() {
			return false;
		}
		
		public boolean isSaveAsAllowed() {
			return false;
		}
		
		public void setFocus() {}

		private Composite createButtonGroup(Composite parent, int columns) {

			Composite composite= new Composite(parent, SWT.LEFT);
			GridLayout buttonGroup = new GridLayout();
			buttonGroup.horizontalSpacing = 20;

			buttonGroup.numColumns = columns;

			composite.setLayout(buttonGroup);

			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);

			parent.setData(data);
			return composite;
		}

		/**
		 * Create a composite
		 */
		private Composite createComposite(Composite parent, int columns) {
			// SWT.NULL is zero, so the composite has no style bits. It fills its grid cell in both
			// directions.
			Composite composite= new Composite(parent, SWT.NULL);
			 
			GridLayout layout = new GridLayout();

			layout.numColumns = columns;
			layout.verticalSpacing = 2;
			composite.setLayout(layout);
			
			GridData data = new GridData();
			data.verticalAlignment = GridData.FILL;
			data.horizontalAlignment = GridData.FILL;
			composite.setLayoutData(data);
			return composite;
		}
		
		/** 
		 * Create the label. 
		 */
		private Label createDifferentLabel(Composite lengthGroup,String initialText) {
			// The fixed 100-pixel width keeps the label from resizing as numbers change.
			Label label = new Label(lengthGroup, SWT.LEFT);
			label.setText(initialText);	
			GridData data = new GridData();
			data.widthHint = 100;
			label.setLayoutData(data);
			return label;
		}		
		
		/**
		 * A null text leaves the group untitled. Extra horizontal space is given to the group.
		 */
		protected Group createGroup(Composite parent, String text, int columns, int hAlign) {
			Group g = new Group(parent, SWT.NONE);
			if (text != null) {
				g.setText(text);
			}
			GridLayout layout = new GridLayout();
			layout.numColumns = columns;
			g.setLayout(layout);
			GridData data = new GridData();
			data.horizontalAlignment = hAlign;
			data.grabExcessHorizontalSpace = true;
			g.setLayoutData(data);
			return g;
		}
		
		protected Label createLabel(Composite parent) {
			Label label = new Label(parent, SWT.NONE);
			return label;
		}		
	
		/**
		 * An empty label fills one grid cell, pushing the next widget to the following cell.
		 */
		protected Label createSpacer(Composite parent) {
			return createLabel(parent);
		}

		private Label createLabel(Composite lengthGroup,String initialText) {
			Label label = new Label(lengthGroup, SWT.LEFT);
			label.setText(initialText);	
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			label.setLayoutData(data);
			return label;
		}		

		/**
		 * Either the label or the listener may be null. The key is stored as the button's data.
		 */
		protected Button createRadioButton(Composite parent, int key, String label, SelectionListener listener) {
			Button button= new Button(parent, SWT.RADIO);
			if (label != null)
				button.setText(label);
			if (listener != null)
				button.addSelectionListener(listener);
			
			GridData data = new GridData();
			data.verticalAlignment = GridData.BEGINNING;
			button.setLayoutData(data);

			button.setData(new Integer(key));
			return button;
		}
		
		private Composite createSliderGroup(Composite parent, int columns) {

			Composite composite = new Composite(parent, SWT.NULL);
			GridLayout buttonGroup = new GridLayout();

			buttonGroup.numColumns = columns;

			composite.setLayout(buttonGroup);

			GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
			composite.setLayoutData(data);
			return composite;
		}

		/**
		 * An empty label spanning four columns produces a blank row in the four-column outer
		 * composite.
		 */
		protected Label createALine(Composite parent)
		{
			GridData data;

			data = new GridData();
			data.horizontalSpan = 4;
			Label label = new Label(parent, SWT.NONE);
			label.setLayoutData(data);

			return label;
		}
		
		protected Text createTextField(Composite parent, String initialText, int width) {
			Text textField = new Text(parent, SWT.BORDER | SWT.H_SCROLL | SWT.READ_ONLY);
			if (initialText != null) {
				textField.setText(initialText);
			}
			GridData data = new GridData();
			if (width !=0) {
				data.widthHint = width;
			}
			data.horizontalAlignment = GridData.BEGINNING;
			data.grabExcessHorizontalSpace = true;
			textField.setLayoutData(data);
			return textField;
		}
		
	    
		public void dispose() {
		    // The parent part is disposed before the empty-file check and the audio cleanup below.
		    super.dispose();
		    
			// get extension
			String ext = "";  //$NON-NLS-1$
		    int i = 0;
		    File f = selectedFile;
			// An extension is taken only if a dot appears after the first character with at least
			// one character after it. For example, "/tmp/x.au" gives "au".
			i = f.toString().lastIndexOf("."); //$NON-NLS-1$
			if (i > 0 && i <= f.toString().length()-2 ) {
	          ext =  f.toString().substring(i+1);
			}
		   
		    // offer to delete an empty audio file
            if (ext.equalsIgnoreCase("au") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("vox")) {    
        		// Only au, wav and vox files of zero length trigger the delete prompt.
        		if (f.length()==0) {
        	        if (MessageDialog.openQuestion(null, f.toString(), RecorderPlugin.getResourceString("SWTAudioRecorder.zeroLengthFile"))) {
						int count=0;
						int max = 50;
						int interval=5;
						// count rises by 5 up to 50, so there are at most 10 attempts with about 5
						// ms between them. The gc call runs before each wait.
						while (!f.delete() && (count < max)) { 
							System.gc();
				   			try	{
								Thread.sleep(interval); 
							} catch (InterruptedException e) {}
						   	count=count+interval;
						}
								
						// Only workspace files refresh their project, so the deletion shows up in
						// the workspace.
						if ( selectedIFile!=null ) {
							IProject iproject = selectedIFile.getProject();   	    			
							try {
								iproject.refreshLocal(IProject.DEPTH_INFINITE, null);
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
                	}
                }
            }
		    		    	
       		// Set before stopping the audio, so any completion or duration callbacks that arrive
       		// later skip the disposed widgets.
       		audioWindowClosed = true;  // to avoid updates after closing
    		playback.stop();
    		capture.stop();
    	    durationInfo.stop();
    	    recording = false;
    	    playing = false;
		}
		
	/**
	 * An inner class, so run reads the outer editor's recording, capture and playback fields
	 * directly. It writes the position into swtRecorder.seconds about every 100 ms.
	 */
	class DurationInfo implements Runnable {
		private Thread thread;
		SWTAudioRecorder swtRecorder = null;
		long milliseconds = 0;
		/**
		 * Counts start calls since the last stop, plus one more bump in updateAudioRecorderWindow.
		 * While it is 1 or less, playback positions are reported as zero.
		 */
		int count=0;
	
		public DurationInfo(SWTAudioRecorder rec) {
			swtRecorder = rec;
		}
		
		public void start() {
			// The previous thread is interrupted, and the loop exits when its sleep is
			// interrupted. Its loop test reads the shared field, which now points to the new
			// thread.
			if (thread != null) {
				thread.interrupt();
			}
			thread = new Thread(this);
			count++;
			thread.setName("DurationInfo"); //$NON-NLS-1$
			thread.start() ;
			// After a successful resume, seconds is kept; otherwise it restarts from zero.
			if (!resume) {
				swtRecorder.seconds = 0.0;
			}
		}

		public void stop() {
			if (thread != null) {
				thread.interrupt();
			}
			// Nulling the field ends the run loop at its next check, even if the interrupt arrives
			// outside the sleep.
			thread = null;
			count=0;
		}

		public void run() {
			// This overwrites the value start kept when resuming, so the labels show zero until
			// the first poll.
			swtRecorder.seconds = 0.0;
				
			// if recording, wait for audio capture to start, then start
			// thread for time info during audio capture
			if (recording) {
				// This waits until capture reports itself active, polling every 10 ms, and stops
				// waiting if interrupted.
				while (!capture.isAudioCaptureActive()) {
					try {
						Thread.sleep(10);
					} catch (Exception e) { 
						break;
					}			
				}
			} 
			while (thread != null) {
				if ( playback.isAudioPlaybackActive()) {
					// On the first pass after a start, count is 1 and playback reports 0.
					// updateAudioRecorderWindow then raises it to 2, so later passes report the
					// real position.
					if(count>1) {
						milliseconds = playback.getPlaybackposition()/1000;
					} else {
						milliseconds = 0;
					}
				} else if (capture.isAudioCaptureActive()) {
					// position of recording
					milliseconds = capture.getAudioCaptureposition()/1000; 
				}

				// Positions from the audio objects are divided by 1000 into milliseconds, then by
				// 1000.0 into seconds. For example, 2500000 gives 2500 milliseconds, or 2.5
				// seconds.
				swtRecorder.seconds = milliseconds/1000.0;
				
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					break;
				}
				updateAudioRecorderWindow();
			}
			// One last refresh after the loop ends shows the final position.
			updateAudioRecorderWindow();
		}
	    
		public void updateAudioRecorderWindow() {
			if (swtRecorder != null) {
				// On the first refresh after a start, the reported position is forced to zero and
				// count is advanced past 1.
				if(count<=1) {
					milliseconds = 0;
					count++;
				}
				swtRecorder.updateDuration();
			}
		}	

	}
}
