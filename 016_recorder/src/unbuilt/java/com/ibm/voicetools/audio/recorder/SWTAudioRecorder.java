/*
 * Provides an Eclipse editor that records audio into, and plays back, the workspace file it is
 * opened on, with position and length readouts, a seek slider and a sample-rate choice. init
 * stores the file, and open and openFile record its name and path; createPartControl then builds
 * the widgets, takes a default rate from the project and measures the file through getDuration.
 * Button handlers drive an AudioPlayback and an AudioCapture, while the inner DurationInfo thread
 * polls their position every 100 ms and pushes it to the labels and slider through
 * Display.syncExec. onComplete takes the finishing status code and resets the controls, and
 * dispose stops everything and offers to delete an empty recording.
 */
package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.audio.AudioCapture;
import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioFormatConverter;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.utilities.ToolsGotoResourceDialog;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.NumberFormat;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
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

public class SWTAudioRecorder extends EditorPart 
										 implements AudioEventListener
{
	AudioPlayback playback = null;
	AudioCapture capture = null;
	DurationInfo durationInfo = null;
	
	IFile selectedFile = null;
	/**
	 * duration is the file length in seconds and seconds the current position. seconds is written
	 * by the DurationInfo thread and by the slider, and both are read on the UI thread when the
	 * labels are refreshed.
	 */
	public double duration; 
	public double seconds;
	/**
	 * These streams are opened only inside getDuration to measure the file; closeAllInputStreams
	 * closes and nulls them afterwards.
	 */
	AudioInputStream audioInputStream = null;
	FileInputStream fis = null;
	BufferedInputStream bis = null;
	String fileExt = null;

	public Shell ourShell;
	public Display display;
	public Image shellImage;
	/**
	 * Used for capture and for decoding the fallback formats in getDuration; the radio buttons
	 * offer only 8000 and 11025.
	 */
	public float sampleRate = 8000.0f;

	/**
	 * The slider's maximum is MAX and its thumb is THUMB, so its selection runs from 0 to MAX
	 * minus THUMB, which equals RANGE; the selection is therefore a percentage of duration.
	 */
	private static final int RANGE = 100;
	private static final int THUMB = 5;
	private static final int MAX = 105; //RANGE + 5

	Button recordButton;
	Button playButton;
	Button stopButton;
	Button analyzeButton;
	private Image playImage, stopImage, recordImage;
	private Label spacer = null;

	Group rateGroup = null;  
	Group lengthGroup = null;
	Button EightHz = null;
	Button ElevenHz = null;

	private String fileName = "";
	public String fullPathDestination ="";
	private String mediaFile = null;
	Label durationLabel;
	Label secondsLabel;
	Label noFormatSelected = null;
	//SWT Text Fields
	Text label_textField;
	
	static final String STATUS		= RecorderPlugin.getResourceString("SWTAudioRecorder.status");
	static final String IDLE		= RecorderPlugin.getResourceString("SWTAudioRecorder.idle");
	static final String PREPRECORD 	= RecorderPlugin.getResourceString("SWTAudioRecorder.preparingRecord");
	static final String RECORDING	= RecorderPlugin.getResourceString("SWTAudioRecorder.recording");
	static final String PREPPLAY 	= RecorderPlugin.getResourceString("SWTAudioRecorder.preparingPlay");
	static final String PLAYING		= RecorderPlugin.getResourceString("SWTAudioRecorder.playing");
		
	/**
	 * Set in dispose so that callbacks queued through syncExec after closing skip the disposed
	 * labels and buttons.
	 */
	boolean audioWindowClosed = false;
	/**
	 * Static, so shared by every instance of the editor; this class reads them to treat the file
	 * as a new recording and clears them once the controls are built or when stop resets.
	 */
	static boolean createFile = false;
	static boolean createAudioFile = false;
	boolean mic = true;    
	/**
	 * isOpenFile enables Play once a file path is known; newFileToPlay makes the next play start
	 * from the beginning instead of resuming at seconds; warnOverwrite makes record ask before
	 * replacing a non-empty file.
	 */
	boolean isOpenFile = false;
	boolean newFileToPlay = true;
    /**
     * recording and playing refuse a second record or play; pausing tells onComplete that playback
     * was paused rather than finished, so it must not reset; resume holds whether the last resume
     * call succeeded and keeps DurationInfo.start from zeroing the position.
     */
    boolean recording = false;
    boolean playing = false;
    boolean pausing = false;
    boolean warnOverwrite = false;
    boolean resume = false;
    Slider  sliderbar;
	Composite durationComposite;
	AudioFormatSelectionDialog audioFormatDialog;
	/**
	 * Radio buttons fire a selection event both when checked and when unchecked, so the early
	 * return drops the event from the button being cleared and the rate is set once per change.
	 */
	private SelectionAdapter rateListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// radio button ids: 55 = 8000 Hz, 56 = 11025 Hz
			Button button = (Button) e.widget;
			if (!button.getSelection())
				return;
			if (((Integer) button.getData()).intValue() == 55)
				setSampleRate(8000.0f);
			else
				setSampleRate(11025.0f);
		}
	};
	/**
	 * Copy of the code given to onComplete, kept in a field so the Runnable passed to syncExec can
	 * read it.
	 */
	int statusCode;
	
	/**
	 * Each helper receives this editor; all three are created before any widget exists and are
	 * reused for every play and record.
	 */
	public SWTAudioRecorder()
	{
		playback = new AudioPlayback(this);
		capture = new AudioCapture(this);
		durationInfo = new DurationInfo(this);
	}

	/**
	 * Only file-backed inputs set selectedFile and open the file; createPartControl and dispose
	 * dereference selectedFile, so the editor relies on such an input.
	 */
	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException
	{
		setSite(site);
		setInput(input);
		if (getEditorInput() instanceof IFileEditorInput) {
			selectedFile = ((IFileEditorInput) input).getFile();
			this.setPartName(selectedFile.getName());
			open(selectedFile.getLocation().toString());
		}
	}
	
	/**
	 * Records the file's name and absolute path, then either treats it as a fresh recording when
	 * the static createAudioFile flag is set or marks it opened through openFile. When called from
	 * init the buttons do not exist yet and enableButton skips them, so only the names and flags
	 * take effect.
	 */
	public void open (String file)
	{
		String title = new File(file).getName();
		saveFileName(title);
		saveFullPath(file);
		if(createAudioFile)
			setButtonsForRecord();
		else
			openFile(title);		
	}
	
	/**
	 * Method to set buttons state when recording a new file
	 */
	public void setButtonsForRecord()
	{
		enableButton(stopButton, false);
		enableButton(recordButton,true);
		enableButton(playButton,isOpenFile);
	}
	/**
	 * With an empty name, a workspace dialog filtered to audio extensions lets the user pick a
	 * file; otherwise the stored full path is used. Return code 0 is OK; on cancel mediaFile keeps
	 * its earlier value, and if that is still null nothing changes.
	 */
	protected void openFile(String filename)
	{
		IFile file = null;
		String theName = this.fileName;
		
		if (filename.equals(""))
		{
			ToolsGotoResourceDialog openDialog = new ToolsGotoResourceDialog(ourShell, new String[] {"*.au","*.wav","*.ulw","*.vox"}, RecorderPlugin.getResourceString("SWTAudioRecorder.OpenFileTitle"));
			openDialog.allowFileCreation(false);
			openDialog.open();
			if(openDialog.getReturnCode() == 0) // Window.OK
		    {
		    	file = (IFile)openDialog.getSelection();
		    }
		    if (file != null)
			{
				theName = file.getName();
				mediaFile = file.getLocation().toString();
			}
		}
	  	else
			mediaFile = fullPathDestination;
		
		if (mediaFile == null)
			return;
		// Opening a file resets the position, and newFileToPlay makes the next play start from the
		// top.
		seconds = 0.0;

	  	saveFileName(theName);
	  	saveFullPath(mediaFile);
	  	isOpenFile = true;
	  	newFileToPlay = true;
	  	
	  	// We have just opened this file, so if the user asks to overwrite
	  	// it then we should warn them..
	  	warnOverwrite = true;
	}

	/**
	 * Any value other than 8000 checks the 11025 button, though sampleRate keeps the exact value
	 * given. The rate is pushed to both the player and the recorder so playback and the next
	 * capture agree.
	 */
	public void setSampleRate(float value)
	{
		sampleRate = value;
		if (value == 8000.0f)
		{
			EightHz.setSelection(true);
			ElevenHz.setSelection(false);
		}
		else
		{
			ElevenHz.setSelection(true);
			EightHz.setSelection(false);
		}
		if (playback != null)
		{
			playback.setFrameRate(value);
			playback.setSampleRate(value); 
		}
		if (capture != null)
		{
			capture.setSampleRate(value);
			capture.setFrameRate(value);
		}
	}

	/**
	 * The body runs on the SWT UI thread through syncExec, which blocks the caller until it
	 * finishes, so this may be called from another thread. Codes 1 and 8 show no message; any
	 * other code shows the text from AudioConstants in a Swing dialog. Unless the editor is closed
	 * or playback was only paused, stop resets state and the controls return to idle.
	 */
	public void onComplete(int code)
	{
		statusCode = code;
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
		    {
				if (statusCode != 1 && statusCode != 8)
					JOptionPane.showMessageDialog(null, AudioConstants.getErrorMessage(statusCode),
							RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), JOptionPane.INFORMATION_MESSAGE);
				if (!audioWindowClosed)
		        {
					if (!pausing)
					{
        				stop();
						enableButton(analyzeButton,true);
        				enableButton(EightHz,true);
						enableButton(ElevenHz,true);
		  				enableButton(recordButton,true);
		  				enableButton(playButton,true);
		  			}
		        }
		    }
        });
	}

	/**
	 * Stores the new length, then refreshes both labels and the slider on the UI thread; skipped
	 * once the editor is disposed.
	 */
	public void updateDuration(double value)
	{
		duration = value;

		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
	        {
				//Don't want to update if the dialog has been closed
				if(!audioWindowClosed) 
				{
					setDuration(duration);
					setSeconds(seconds);
			    	setSliderBar(seconds,duration);
				}
	        }
         });
	}
	

	/**
	 * Same refresh without changing duration; DurationInfo calls it on every tick, and stop calls
	 * it after zeroing seconds.
	 */
	public void updateDuration()
	{
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
	        {
				//Don't want to update if the dialog has been closed
				if(!audioWindowClosed)
				{
					setDuration(duration);
					setSeconds(seconds);
			    	setSliderBar(seconds,duration);
				}
	        }
         });
	}

	/**
	 * Builds a four-column grid holding the position and length readouts, the rate group, a hidden
	 * no-format notice, the seek slider, the play, stop and record buttons and the analyze button.
	 * The final block adapts these controls to the file: its name ending, whether it is raw, and
	 * whether it is empty.
	 */
	public void createPartControl(Composite parent)
	{
		Composite buttonComposite = null;

		Composite composite = createComposite(parent,4);
		spacer = createSpacer(composite);
		// Each spacer spans all four columns, so it fills a whole empty row.
		GridData gridData2 = new GridData();
	    gridData2.horizontalSpan = 4;
	    spacer.setLayoutData(gridData2);
	    spacer = createSpacer(composite);
	    gridData2.horizontalSpan = 4;
	    spacer.setLayoutData(gridData2);

	    // A new recording starts with zero length; otherwise duration keeps any value already
	    // measured.
	    seconds = 0;
	    if(createAudioFile)
			duration = 0;
		Composite timeComposite = createComposite(composite,3);
		secondsLabel = createDifferentLabel(createGroup(timeComposite,(RecorderPlugin.getResourceString("SWTAudioRecorder.Position")),1,GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL),  String.valueOf(seconds)+RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
		spacer = createSpacer(timeComposite);
		lengthGroup = createGroup(timeComposite,(RecorderPlugin.getResourceString("SWTAudioRecorder.Length")),1,GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
		durationLabel = createDifferentLabel(lengthGroup,  String.valueOf(duration)+RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
		

		spacer = createLabel(composite,"        ");	
		spacer = createLabel(composite,"        ");

		rateGroup = createGroup(createComposite(composite,1),RecorderPlugin.getResourceString("SWTAudioRecorder.sampleRate"),2, GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
		rateGroup.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.setRecordingSampleRate"));
		EightHz = createRadioButton(rateGroup,55,"&8000 Hz  ",rateListener);
	    ElevenHz = createRadioButton(rateGroup,56,"&11025 Hz  ",rateListener);
	    // Must run after both radio buttons exist, because it checks one of them.
	    setDefaultSampleRate();
	    saveFileName(fileName);
	    
	    spacer = createSpacer(composite);
	    gridData2.horizontalSpan = 4;
	    spacer.setLayoutData(gridData2);
	    noFormatSelected = createLabel(composite,"      " +RecorderPlugin.getResourceString("AudioFormatSelectionDialog.cancelPressed"));
	    noFormatSelected.setVisible(false);
	    
	    spacer = createSpacer(composite);
	    gridData2.horizontalSpan = 4;
	    spacer.setLayoutData(gridData2);
		
		// Dragging maps the selection back to seconds: selection 50 on a 12.4 s file gives 50 ×
		// 12.4 / 100 = 6.2 s, which becomes the resume point for the next play.
		sliderbar = new Slider(composite,SWT.NONE);
		sliderbar.setMaximum(MAX);
		sliderbar.setSelection(0);
		sliderbar.setIncrement(THUMB);
		sliderbar.setPageIncrement(THUMB*2);
		sliderbar.setThumb(THUMB);
		GridData gridData17 = new GridData();
		gridData17.widthHint = (260);
		gridData17.horizontalSpan = 4;
		sliderbar.setLayoutData(gridData17);
		new File(selectedFile.getLocation().toOSString());
		// Files larger than 2,048,000 bytes get a disabled slider, and setSliderBar then leaves it
		// untouched.
		if (disableSliderBar())
			sliderbar.setEnabled(false);
		else
			sliderbar.setEnabled(true);
		updateDuration();
		sliderbar.addSelectionListener (new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				setSeconds(sliderbar.getSelection() * duration / RANGE);
			}
		});
		
		buttonComposite = createComposite(composite,5);
		playButton = new Button(buttonComposite, SWT.PUSH);
		playButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel"));
		// If the image cannot be loaded the button falls back to a text label; the image is kept
		// in a field so dispose can free it.
		try {
			playButton.setImage(playImage = ImageDescriptor.createFromFile(SWTAudioRecorder.class,"images/play.gif").createImage());
		}
		catch (Exception ex) { playButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.playLabel")); }
		playButton.addSelectionListener (new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				play();
			}
		});
		spacer = createLabel(buttonComposite,"           ");
		stopButton = new Button(buttonComposite, SWT.PUSH);
		stopButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel"));
		try {
			stopButton.setImage(stopImage = ImageDescriptor.createFromFile(SWTAudioRecorder.class,"images/stop.gif").createImage());
		}
		catch (Exception ex) { stopButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.stopLabel")); }
		stopButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				stop();
			}
		});

		spacer = createLabel(buttonComposite,"           ");
		recordButton = new Button(buttonComposite, SWT.PUSH);
		recordButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel"));
		try {
			recordButton.setImage(recordImage = ImageDescriptor.createFromFile(SWTAudioRecorder.class,"images/record.gif").createImage());
		}
		catch (Exception ex) { recordButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.recordLabel")); }
		recordButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				record();
			}
		});
		
		setStatus(IDLE);
		enableButton(stopButton,false);
		enableButton(recordButton,true);
		enableButton(playButton,isOpenFile);
		recordButton.setFocus();
		
		spacer = createSpacer(composite);
		spacer = createSpacer(composite);
		analyzeButton = new Button(composite, SWT.PUSH);
		analyzeButton.setText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudio"));
		analyzeButton.setToolTipText(RecorderPlugin.getResourceString("SWTAudioRecorder.analyzeAudioTooltip"));
		analyzeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				displayConfigureDialog();
			}
		});
		
		// Recording is offered only for names ending in au, wav or vox, and the sample-rate choice
		// only for wav; the test is on the name's last characters, not on a parsed extension.
		if (!fileName.endsWith("au") && !fileName.endsWith("wav") && !fileName.endsWith("vox") && recordButton != null)
			recordButton.setVisible(false);
		if (fileName.endsWith("wav"))
		{
			enableButton(EightHz, true);
			enableButton(ElevenHz, true);
		}
	    else 
	    	rateGroup.setVisible(false);
		
			//Open Audio Format Dialog for raw file format
		if(fileName.endsWith("pcm"))
		{
			// A raw file needs its format chosen first. Return code 1 means the dialog was
			// cancelled: play and analyze stay disabled, the notice appears, and the method
			// returns before the empty-file check, the flag reset and the help registration.
			audioFormatDialog = new AudioFormatSelectionDialog(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.audioFormatSelection"), RecorderPlugin.getResourceString("SWTAudioRecorder.rawFileMessage"), selectedFile, this);
			audioFormatDialog.open(null);
			if(audioFormatDialog.getReturnCode() == 1)
			{
				enableButton(playButton, false);
				enableButton(analyzeButton, false);
				noFormatSelected.setVisible(true);
				return;
			}
				
		}
		
	    // An empty file is a new recording with nothing yet to play or analyze; a non-empty file
	    // has its length measured.
	    if (selectedFile.getLocation().toFile().length() == 0)
		{
	    	//create a new file
	    	enableButton(playButton,false);
	    	enableButton(analyzeButton, false);
	    	
		}
		else
		{
		  // open up a file	
	    	enableButton(playButton, true);
			enableButton(recordButton, true);
			enableButton(analyzeButton,true);
			getDuration(); 
		 }
		// Both static flags are cleared so that the next editor opened does not inherit new-file
		// mode.
		createAudioFile = false;
		createFile = false;
		WorkbenchHelp.setHelp(
				parent,
		"com.ibm.voicetools.audio.doc.audio_recorder");
	}

	
	/**
	 * Opens the file through Java Sound. If Java Sound rejects the format and the extension is
	 * ulw, vox or au, AudioFormatConverter decodes it at the current sampleRate instead. Other
	 * failures leave audioInputStream null and duration unchanged, and the streams are closed at
	 * the end on every path.
	 */
	private void getDuration() {
		if(selectedFile!=null && selectedFile.getLocation().toFile().isFile())
		{
			try {
				fis = new FileInputStream(selectedFile.getLocation().toFile());
				bis = new BufferedInputStream( fis );
				audioInputStream = AudioSystem.getAudioInputStream(bis);
			} 
			catch (Exception e) 
			{
				closeAllInputStreams();
				fileExt = selectedFile.getFileExtension();
				if(e instanceof UnsupportedAudioFileException)
				{	
					if((fileExt.equalsIgnoreCase("ulw"))||(fileExt.equalsIgnoreCase("vox"))||(fileExt.equalsIgnoreCase("au")))
					{
						AudioFormatConverter afc = new AudioFormatConverter();
						afc.setSampleRate(sampleRate);
						afc.setFrameRate(sampleRate);
						audioInputStream = afc.getAudioInputStream(selectedFile.getLocation().toOSString());
					}
					else
					{
						Log.log(this,"createAudioInputStream: "+e);
					}
				}
			}
		}
		if(audioInputStream != null)
		{
			// Frames times 1000 over frame rate gives milliseconds, truncated to a whole number by
			// the long cast, then turned back into seconds: 12345 frames at 8000 frames/s give
			// 12345000 / 8000 = 1543.125, truncated to 1543, so 1.543 s.
			duration  = (long) ((audioInputStream.getFrameLength() * 1000) /
		            audioInputStream.getFormat().getFrameRate() ) / 1000.0;
	    	updateDuration(duration);
		}	
	    closeAllInputStreams();
	}
	/**
	 * Closes each stream that is open, ignoring close errors, and nulls it, so a second call or a
	 * call with nothing open does nothing.
	 */
	public void closeAllInputStreams()
	{
		if(audioInputStream != null)
		{
			try {
				audioInputStream.close();
			}
			catch (Exception e) 
			{}
			audioInputStream = null;
		}
		if(fis != null)
		{
			try{
				fis.close();
			} 
            catch (Exception e) 
			{}
			fis = null;
		}
		if(bis != null)
		{
			try{
				bis.close();
			} 
            catch (Exception e) 
			{}
			bis = null;
		}
	}
	/**
	 * Compares the size of the file at fullPathDestination with 2 × 1024 × 1000 = 2,048,000 bytes;
	 * a missing file has length 0 and so keeps the slider enabled.
	 */
	public boolean disableSliderBar()
	{
		boolean disableFlag = false;
		File aFile = new File(fullPathDestination);
		
		if (aFile.length() > 2 * 1024 * 1000) //2MB
			disableFlag =  true;
		else
			disableFlag =  false;
		return disableFlag;
	}
	/**
	 * A project rate of 11000 or more selects 11025; anything lower, no project format or no file
	 * selects 8000. For example, a 16000 Hz project records at 11025. Unlike setSampleRate this
	 * only sets the field and the buttons; record passes sampleRate to capture itself.
	 */
	public void setDefaultSampleRate()
	{
		//Check for sample rate of the project
		AudioFormat defaultFormat = null;
		if(selectedFile != null)
		{
			defaultFormat = new LexiconManager(selectedFile.getProject()).getAudioFormat();
			if(defaultFormat != null)
			{
				float projectRate = defaultFormat.getSampleRate();
				if(projectRate>=11000)
				{
					sampleRate = 11025.0f;
					ElevenHz.setSelection(true);
					EightHz.setSelection(false);
				}
				else
				{
					sampleRate = 8000.0f; 	
					EightHz.setSelection(true);
					ElevenHz.setSelection(false);
				}
			}
			else
			{
				sampleRate = 8000.0f; 	
				EightHz.setSelection(true);
				ElevenHz.setSelection(false);
			}
		}
		else
		{
			sampleRate = 8000.0f; 	
			EightHz.setSelection(true);
			ElevenHz.setSelection(false);
		}
		
	}
	
	/**
	 * newFileToPlay is set so the next play starts from the beginning rather than resuming.
	 */
	public void displayConfigureDialog()
	{
		audioFormatDialog = new AudioFormatSelectionDialog(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.audioFormatSelection"), null, selectedFile, this);
		audioFormatDialog.open(null);
		newFileToPlay = true;
	}
	
	/**
	 * Formats with the default locale's NumberFormat, so separators and decimal places follow it;
	 * errors from setting the text are ignored.
	 */
	public void setDuration(double value)
	{
		if (durationLabel != null)
		{
			NumberFormat nf = NumberFormat.getInstance();
			try
			{	
				durationLabel.setText(nf.format(value) + " " + RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			}
			catch(Exception ex)
			{}
		}
	}
	/**
	 * The field is updated even when the label does not exist yet.
	 */
	public void setSeconds(double value)
	{
		if (secondsLabel != null)
		{
			NumberFormat nf = NumberFormat.getInstance();
			try
			{
				secondsLabel.setText(nf.format(value) + " " + RecorderPlugin.getResourceString("SWTAudioRecorder.sec"));
			}
			catch(Exception ex)
			{}
		}
		this.seconds = value;	
	}

	/**
	 * Converts the position to a truncated percentage: 3.0 s of 12.0 s gives 25. Only an enabled
	 * slider is moved, so large files show no progress on it.
	 */
	public void setSliderBar(double sec , double dur)
	{
		
		if(sliderbar.isEnabled())
		{
			int value = (int)((sec / dur) * (100));
			sliderbar.setSelection(value);
		}

	}
	
	/**
	 * Accepts null so it can be called before the widgets are created.
	 */
	final void enableButton(Button aButton, boolean enable)
    {
		if (aButton != null)
		  aButton.setEnabled(enable);
    }

    /**
     * Does nothing when the chosen file exists but is empty. With no file chosen it only opens the
     * file dialog, and the user must press Play again. Pressing Play while already playing shows
     * an error.
     */
    final void play()
    {
		if(mediaFile == null || new File(mediaFile).length() > 0)
		{		
	    	if(mediaFile == null) 
	    	{
					openFile("");
	    	}
	    	else if (playing)
	    	{
				MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.playbackBusy"), RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"));
				return;
	    	}
	    	else 
	    	{    
		    	//play the file	 
		    	if(disableSliderBar())
					sliderbar.setEnabled(false);
				else
					sliderbar.setEnabled(true);
				enableButton(recordButton,false);
				enableButton(stopButton,true);
				enableButton(playButton,false);
				enableButton(EightHz,false);
				enableButton(ElevenHz,false);
			
				setStatus(PREPPLAY);
				setStatus(PLAYING);
			
		    	// The one-second sleep runs on the UI thread, so the window does not respond
		    	// during it.
		    	playback.setTargetFile(mediaFile);
		    	try{
		    		// wait a second before starting playback
		    		Thread.sleep(1000);
		    	}
		    	catch(Exception ex){}
		 		// A new file is stopped and restarted from the top. Otherwise playback resumes at
		 		// seconds, converted to milliseconds and multiplied by 1000 again, so 2.5 s is
		 		// passed as 2500000; if resume reports failure, playback starts from the
		 		// beginning.
		 		if(newFileToPlay) 
		  		{
		  			playback.stop();
		 			playback.start();
		 			newFileToPlay = false;
		 		}
		  		else	// resume
		  		{
		  			long pos = (long)(seconds*1000);
		  			resume = playback.resume(pos*1000);
		  			if (!resume)
		  				playback.start();
		  		}
		  		playing = true;
		 		pausing = false;
		 		// Started after the flags are set; DurationInfo.start reads resume to decide
		 		// whether to keep seconds.
		 		durationInfo.start();
	    	}
		}
    }

	/**
	 * Refuses while already recording. When warnOverwrite is set and the target file has content,
	 * the user must confirm, and declining leaves everything unchanged. Playback is stopped before
	 * capture starts.
	 */
	final void record()
	{
		int loop = 0;
		File gotFile = new File(fullPathDestination);

	    if (recording)
	    {
	    	MessageDialog.openError(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.recorderBusy"), RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"));
	    	return;
	    }
	    else if (warnOverwrite && (gotFile.length() > 0) && (gotFile != null)   && gotFile.exists()  )
	    {
			if (!MessageDialog.openQuestion(ourShell, RecorderPlugin.getResourceString("SWTAudioRecorder.warningTitle"), RecorderPlugin.getResourceString("SWTAudioRecorder.overwriteWarning")))
				return;
			else
				enableButton(analyzeButton,false);
	  	}
	  	playback.stop();
	  	recording = true;

	  	enableButton(stopButton,true);
	  	enableButton(recordButton,false);
	  	enableButton(playButton,false);
	  	setStatus(PREPRECORD);
	  	setStatus(RECORDING);
	  	// mediaFile now names the recording, so a later play uses it.
	  	mediaFile = fullPathDestination;
	  	capture.setTargetFile(fullPathDestination);
	  	capture.setSampleRate(sampleRate); 
    	capture.start();
    	durationInfo.start();
    	// Any further recording into this file asks before overwriting.
    	warnOverwrite = true;
	}

	/**
	 * The position is kept, and pausing makes onComplete skip its reset; the controls go back to
	 * idle and the navigator is refreshed.
	 */
	private void pause()
	{
		playback.pause();
		playing = false;
		pausing = true;
		enableButton(stopButton,false);
		enableButton(recordButton,true);
		enableButton(playButton,true);
		enableButton(analyzeButton,true);
		enableButton(EightHz,true);
		enableButton(ElevenHz,true);
		setStatus(IDLE);
		RecorderPlugin.doNavigatorRefresh();
	}

    /**
     * Acts as pause while playback is active, so pressing Stop during play keeps the position.
     * Otherwise playback and capture both stop, the position returns to 0, the poller ends and the
     * static new-file flags are cleared.
     */
    final void stop()
	{
    if (playback.isAudioPlaybackActive())
    {
    	pause();
    }
    else // playback is not active
    {
  	  pausing = false;
	  enableButton(stopButton,false);
	  setStatus(IDLE);
	  playback.stop();
	  capture.stop();
	  seconds = 0.0;
	  updateDuration();
  	  durationInfo.stop();
  	  recording = false;
  	  playing = false;
  	  RecorderPlugin.doNavigatorRefresh();
  	  createAudioFile = false;
  	  createFile = false;
    }
	}

	
	
    /**
     * The name stored here is what createPartControl tests to decide which controls to show.
     */
    public void saveFileName(String label)
    {
		fileName =label;
		
		if(label_textField != null)
			label_textField.setText(fileName);
    }


	public void saveFullPath(String file)
	{
		fullPathDestination = file;
	}


	/**
	 * Status text is shown through the action bar contributor, not in this editor's widgets.
	 */
	public void setStatus(String text)
	{	
		AudioEditorActionBarContributor.setRecorderStatus(text);
	}
	
	
	/**
	 * The extension is taken after the last dot only when that dot is not first and at least one
	 * character follows it: for /d/a.wav the dot at index 4 and length 8 give wav. An empty au,
	 * wav or vox file prompts for deletion.
	 */
	public void dispose()
	{
		super.dispose();
		File file = selectedFile.getLocation().toFile();
		String extension = "";
		int i = 0;
		i = file.toString().lastIndexOf('.');
		if (i > 0 && i <= file.toString().length()-2 ) {    
			extension = file.toString().substring(i+1);
		}
		if	((extension.equalsIgnoreCase("au") ||
				(extension.equalsIgnoreCase("wav"))) ||
				(extension.equalsIgnoreCase("vox")))
		{
			if(file.length() == 0)
			{
		    	// ask if the user wants to delete
		    	if (MessageDialog.openQuestion(null, selectedFile.getFullPath().toString(), RecorderPlugin.getResourceString("SWTAudioRecorder.zeroLengthFile"))) {
		    		boolean deleted = false;
		    		int i2 = 50;
		    		int pause = 5;
		    		// Deletion is retried while count stays under 50, in steps of 5, giving up to
		    		// 11 attempts with 10 pauses of 5 ms; each pause follows a garbage collection,
		    		// which gives unreachable file handles a chance to close.
		    		for (int count = 0; !(deleted = file.delete()) && count < i2; count += pause) {
		    			System.gc();
		    			try {
		    				Thread.sleep(pause);
		    			} catch (InterruptedException e) {}
		    		}
		    		//Refresh the project now
		    		try {
						// Depth 2 is IResource.DEPTH_INFINITE, so the whole project is
						// resynchronised with the file system after the delete.
						selectedFile.getProject().refreshLocal(2,null);
					} catch (CoreException e) {
						e.printStackTrace();
					}
		    	}
			}	
		}	
		// Set before stopping, so syncExec callbacks that arrive during shutdown skip the disposed
		// widgets.
		audioWindowClosed = true;
		
		playback.stop();
		capture.stop();
		durationInfo.stop();
		this.recording = false;
		this.playing = false;
		// Images are operating-system resources created in createPartControl and must be freed
		// explicitly.
		if (playImage != null) playImage.dispose();
		if (stopImage != null) stopImage.dispose();
		if (recordImage != null) recordImage.dispose();

		
	}

	public void doSave(IProgressMonitor monitor) {
	}
 
	public void doSaveAs() {
	}
 
	public void gotoMarker(IMarker marker) {
	}

	/**
	 * The target file is handed straight to the capture, so the editor never reports unsaved
	 * changes and its save methods do nothing.
	 */
	public boolean isDirty() {
			return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	public void setFocus() {
	}

	private Composite createButtonGroup(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.LEFT);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 20;
		layout.numColumns = columns;
		composite.setLayout(layout);
		parent.setData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL));
		return composite;	
	}
	/**
	 * Every composite fills its cell in both directions, with 2 pixels between rows.
	 */
	private Composite createComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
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
	private Label createDifferentLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.widthHint = 100;
		label.setLayoutData(data);
		return label;
	}
	/**
	 * The alignment argument is stored as the horizontal alignment, and the group takes spare
	 * width.
	 */
	protected Group createGroup(Composite parent, String name, int columns, int alignment) {
		Group group = new Group(parent, SWT.NONE);
		if (name != null) {
			group.setText(name);
		}
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		group.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = alignment;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		return group;
	}
	protected Label createLabel(Composite parent) {
		return new Label(parent, SWT.NONE);
	}

	private Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}
	/**
	 * The id is stored as the button's data, where rateListener reads it to choose the rate.
	 */
	protected Button createRadioButton(Composite parent, int id, String name, SelectionListener listener) {
		Button button = new Button(parent, SWT.RADIO);
		if (name != null) 
			button.setText(name);
		if (listener != null) 
			button.addSelectionListener(listener);
		GridData data = new GridData();
		data.verticalAlignment = GridData.CENTER;
		button.setLayoutData(data);
		button.setData(new Integer(id));
		return button;	
	}
	private Composite createSliderGroup(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		composite.setLayoutData(data);
		return composite;
	}
	protected Label createSpacer(Composite parent) {
		return createLabel(parent);
	}
	/**
	 * Creates a read-only bordered field; a width hint of 0 keeps the default width.
	 */
	protected Text createTextField(Composite parent, String initialValue, int widthHint) {
		Text text = new Text(parent, SWT.BORDER | SWT.H_SCROLL | SWT.READ_ONLY);
		if (initialValue != null) 
			text.setText(initialValue);
		GridData data = new GridData();
		if (widthHint != 0) 
			data.widthHint = widthHint;
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		text.setLayoutData(data);
		return text;
	}
	/**
	 * Polls the player or recorder position on its own thread and pushes it to the editor through
	 * updateDuration. The Thread object in thread acts as the run flag, so start and stop can be
	 * called repeatedly. count suppresses the first tick after each start, so the display begins
	 * at 0.
	 */
	class DurationInfo implements Runnable
	{
	    private Thread thread;
		/**
		 * count is 1 after start and 2 after the first tick; only above 1 is the real playback
		 * position read.
		 */
		int count = 0;
		SWTAudioRecorder swtRecorder = null;
		long  milliseconds = 0;		// Playback Current position in milliseconds

		public DurationInfo(SWTAudioRecorder swtRecorder)	
		{
			this.swtRecorder = swtRecorder;
		}

		/**
		 * A new thread is created on every start; any old one sees thread no longer equal to
		 * itself and ends. seconds is zeroed unless the last play was a successful resume.
		 */
		public void start()
		{
			thread = new Thread(this);
			++count;
			thread.setName("DurationInfo");
			thread.start();	
			if (!resume)
				swtRecorder.seconds = 0;
		}


		/**
		 * The interrupt wakes the thread from its sleep, nulling thread ends its loop, and count
		 * returns to 0 so the next start again skips its first tick.
		 */
		public void stop()
		{
			if (thread != null)
				thread.interrupt();
			thread = null;
			count = 0;
		}


		public void run()
		{
			swtRecorder.seconds = 0;

			// When recording, waits in 10 ms steps until capture has actually begun; an interrupt
			// ends the wait.
			if (recording)
			{
				while (!capture.isAudioCaptureActive())
				{
					try
					{
						Thread.sleep(10);
					}
					catch(Exception ex) {break;}
				}
			}
			// The loop ends when stop() nulls thread or start() replaces it. The interrupt also breaks the 100 ms sleep.
			while(thread == Thread.currentThread())
			{

				// Positions are treated as microseconds and divided by 1000 to get milliseconds.
				// Playback is checked first, and if neither is active the last value is kept.
				if (playback.isAudioPlaybackActive())
				{
					if (count > 1)
						milliseconds = playback.getPlaybackposition()/1000;
					else
						milliseconds=0;
				}
				else if (capture.isAudioCaptureActive())
				{
					milliseconds = capture.getAudioCaptureposition()/1000;
				}

				// For example, 3,250,000 becomes 3250 ms and then 3.25 s.
				swtRecorder.seconds = milliseconds/1000.0;
				try
	    		{
					Thread.sleep(100);
	    		}
	    		catch(Exception ex) {break;}
				// An interrupt during the sleep leaves the loop before this update; the call after
				// the loop makes a final refresh either way.
				updateAudioRecorderWindow();
			}
			updateAudioRecorderWindow();
		}
		/**
		 * On the first tick after start the position is forced to 0 and count moves past 1; then
		 * the labels and slider are refreshed on the UI thread.
		 */
		public void updateAudioRecorderWindow()
		{
			if (swtRecorder != null)
			{
				if (count <= 1)
				{
					milliseconds = 0;
					count++;
				}
				swtRecorder.updateDuration();
			}
		}
	}
}
