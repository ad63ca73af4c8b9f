/*
 * Shows a prompt text above play, stop and record image buttons, and records audio into one file
 * and plays it back. The constructor points an AudioCapture and an AudioPlayback at the same path
 * and passes the dialog itself to both as their AudioEventListener. Button presses reach
 * widgetSelected, which picks an action by the Integer id on the pressed widget. The recording,
 * playing and paused flags decide what each press does. stop() resets those flags and the button
 * states, and it also runs on close and from onComplete.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.audio.AudioCapture;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AudioEditDialog extends ToolsBasicDialog implements AudioEventListener
{
	/**
	 * Ids that tell the three buttons apart in widgetSelected; any other id is passed to the
	 * superclass handler.
	 */
	final static int RECORD=1;
	final static int PLAY=2;
	final static int STOP=3;
	
	/**
	 * Created once when the class loads and shared by every instance of the dialog.
	 */
	static Image imageMenu = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/spkr.gif").createImage();
	static Image imageRecord = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/record.gif").createImage();
	static Image imageRecording = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/recording.gif").createImage();
	static Image imagePlay = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/play.gif").createImage();
	static Image imagePause = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/pause.gif").createImage();
	static Image imageStop = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/stop.gif").createImage();

	AudioCapture capture;
	AudioPlayback playback;
	Button buttonPlay;
	Button buttonRecord;
	Button buttonStop;
	String file;
	String text;
	/**
	 * Read only in createDialogArea; after any stop() the play button is enabled whatever this
	 * was.
	 */
	boolean enablePlayButton=false;
	/**
	 * playing stays true while paused, so paused only has meaning when playing is true.
	 */
	boolean paused=false;
	boolean playing=false;
	boolean recording=false;

	public AudioEditDialog(Shell parentShell, String title, String file, String text, boolean enablePlay) 
	{
		super(parentShell, title, imageMenu);

		this.file=file;
		this.text=text;
		enablePlayButton = enablePlay;
		// Capture and playback share one path, so a new recording replaces the audio that playback
		// reads.
		playback = new AudioPlayback(this);
		playback.setTargetFile(file);
		
		capture = new AudioCapture(this);
		capture.setTargetFile(file);
	}

	public boolean close() 
	{
		// Halts any running capture or playback before the window goes away.
		this.stop();
		return super.close();
	}

	public void onComplete(int completionStatus) 
	{
		// While paused, a completion report is ignored, so the dialog stays paused and can still
		// resume.
		if (paused)
			return;

		Shell shell = getShell();
		// stop() changes widgets, which SWT allows only on the display thread, hence syncExec; a
		// missing or disposed shell skips it.
		if (shell != null && !shell.isDisposed())
			shell.getDisplay().syncExec(new StopAudio());
	}

	public void updateDuration(double msOfAudioSaved) 
	{
	}

	public void widgetDefaultSelected(SelectionEvent e) 
	{
		super.widgetDefaultSelected(e);
	}

	public void widgetSelected(SelectionEvent e) 
	{
		// Expects the widget's data to be an Integer id; the buttons are created with PLAY, STOP
		// or RECORD.
		int selection = ((Integer)e.widget.getData()).intValue();
		if (selection == RECORD ) 
		{ 
			//go directly to record mode
			if (recording) 
			{
				// stop recording
				stop();
			} 
			else 
			{
				// start recording
				if (playing) 
				{
					// stop playing
					stop();
				}
				// An existing file needs a yes before it is overwritten; on no, the method
				// returns, but any playback stopped above stays stopped.
				File f = new File(file);
				if (  (f.exists()) &&  
						(!MessageDialog.openQuestion(getShell(), CallFlowResourceHandler.getString("PromptConfig.QuestionTitle"),//$NON-NLS-1$
								CallFlowResourceHandler.getString("PromptConfig.QuestionMessage") ) )  )//$NON-NLS-1$
			
					return;//if they hit no on the question. 
				
				// Play stays disabled and stop enabled for the whole recording; the flag is set
				// before capture.start().
				buttonPlay.setEnabled(false);
				buttonRecord.setImage(imageRecording);
				
				//may want to play message "You have %1 seconds to record message after the beep "
				recording = true;
				buttonStop.setEnabled(true);
				capture.start();
			}
		}
		// play mode
		else if(selection == PLAY)
		{ 
			// Example: the first press starts playback with the pause image, the second pauses it
			// (paused true, play image), and the third resumes.
			if (playing) 
			{
				if (paused) 
				{
					buttonPlay.setImage(imagePause);
					paused = false;
					// Resumes from the position that playback reports, not from the start.
					playback.resume(playback.getPlaybackposition());
				}
				else 
				{
					buttonPlay.setImage(imagePlay);
					paused = true;
					playback.pause();
				}
			} 
			else 
			{
				if (recording) 
				{
					// stop recording
					stop();
				}
				// Record stays disabled while playback runs, until stop() re-enables it.
				buttonRecord.setEnabled(false);
				buttonPlay.setImage(imagePause);
				playing = true;
				paused = false;
				buttonStop.setEnabled(true);
				playback.start();
			}
		}
		else if (selection == STOP) 
		{
			stop();
		}
		else 
		{
			super.widgetSelected(e);
		}

	}

	/**
	 * Returns parent without adding buttons, so there is no OK or Cancel; closing the shell still
	 * goes through close() and stop().
	 */
	protected Control createButtonBar(Composite parent) 
	{
		//cancel button is not needed in this dialog
		return parent;
	}

	protected Control createContents(Composite parent) 
	{
		Control control = super.createContents(parent);
		
		// Help context id shown when help is requested over the dialog area.
		String contextToBeUsed = "com.ibm.voicetools.callflow.doc.audio_rec";

		if (contextToBeUsed != null) 
			dialogArea
					.addHelpListener(new HelpListener() 
					{
						public void helpRequested(HelpEvent e) 
						{
							PlatformUI.getWorkbench().getHelpSystem()
									.displayHelp(contextToBeUsed);
						}
					});
		
		return control;
	}

	protected Control createDialogArea(Composite parent) 
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(text);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// With SWT.WRAP, this width hint makes long prompt text wrap instead of widening the
		// dialog.
		gd.widthHint = 180;
		label.setLayoutData(gd);

		createSpacer(composite);

		// Buttons
		Composite imageComposite = createComposite(composite, 1, 3);
		buttonPlay = createPushButton(imageComposite,PLAY, null, this, 1);
		buttonPlay.setImage(imagePlay);
		buttonPlay.setEnabled(enablePlayButton);
		buttonStop = createPushButton(imageComposite,STOP, null, this, 1);
		buttonStop.setImage(imageStop);
		// Stop starts disabled because nothing is running yet.
		buttonStop.setEnabled(false);
		buttonRecord = createPushButton(imageComposite,RECORD, null, this, 1);
		buttonRecord.setImage(imageRecord);

		return composite;
	}

	private void stop() 
	{
		// Both branches are checked, and each re-enables play and record once its activity ends.
		if (recording) 
		{
			buttonStop.setEnabled(false);
			buttonRecord.setImage(imageRecord);
			recording = false;
			capture.stop();
			buttonRecord.setEnabled(true);
			buttonPlay.setEnabled(true);
		}
		if (playing) 
		{
			buttonStop.setEnabled(false);
			buttonPlay.setImage(imagePlay);
			playing = false;
			paused = false;
			playback.stop();
			buttonRecord.setEnabled(true);
			buttonPlay.setEnabled(true);
		}

	}

	/**
	 * Wraps stop() so it can be handed to Display.syncExec.
	 */
	class StopAudio implements Runnable 
	{
		public StopAudio() 
		{
		}

		public void run() 
		{
			stop();
		}
	}
}
