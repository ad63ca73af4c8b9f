/*
 * Plays the audio in a BufferedInputStream once as a Java Sound Clip on its own thread. start()
 * spawns a thread that runs run(). run wraps the stream in an AudioInputStream, opens a Clip,
 * starts it and polls every 500 ms until the clip stops. The stream and clip can be released from
 * the player thread, from the clip's STOP listener or from stop(), so each release step nulls its
 * field after closing it.
 */
package com.ibm.voicetools.audio.analysis;

import com.ibm.voicetools.ide.Log;

import java.io.BufferedInputStream;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JOptionPane;

public class PlayTone implements Runnable {

	AudioInputStream audioInputStream = null;

	BufferedInputStream bis = null;

	AudioFormat format;

	String errStr;

	Clip clip = null;

	Thread thread;

	public static File file = null;

	private int NO_ERROR = 0;

	private int NO_AUDIO = 1;

	private int NOT_SUPPORTED = 2;

	public PlayTone(BufferedInputStream bis)  {
		this.bis = bis;
	}

	// plays the clip
	public void start() {
		errStr = null;
		thread = new Thread(this);
		thread.setName(AnalysisPlugin.getResourceString("PlayTone.playTone")); //$NON-NLS-1$
		thread.start();
	}

	/**
	 * Clearing thread and closing the clip ends playback; the wait loop then sees isPlaying() as
	 * false because clip is null.
	 */
	public void stop() {
		thread = null;
		closeAllInputStreams();
	}

	private void shutDown(String dlgTitle, String message) {
		errStr = message;
		// The error is logged and shown in a dialog only when both title and message are non-null;
		// shutDown(null, null) just releases resources.
		if (errStr != null && dlgTitle != null) {
			Log.log(this,errStr);
			JOptionPane.showMessageDialog(null, errStr, dlgTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		if (thread != null) {
			thread=null;
		}
		closeAllInputStreams();
	}

	/**
	 * Close failures are ignored and each field is nulled. Calling this twice, as the STOP
	 * listener and run both do, therefore does nothing the second time.
	 */
	private void closeAllInputStreams() {
		if (audioInputStream != null) {
			try {
				audioInputStream.close();
			} catch (Exception e) {
			}
			audioInputStream = null;
		}
		if (bis != null) {
			try {
				bis.close();
			} catch (Exception e) {
			}
			bis = null;
		}
		if (clip != null) {
			try {
				clip.close();
			} catch (Exception e) {
			}
			clip = null;
		}
	}

	private boolean isPlaying() {
		// Reading clip into a local once keeps the null check and isActive on the same object if
		// another thread nulls the field in between.
		Clip c = clip;
		return c != null && c.isActive();
	}

	public void run() {

		int errCode = NO_ERROR;

		if (bis != null) {

			createAudioInputStream();
			if (audioInputStream == null) {
				Log.log(this,AnalysisPlugin.getResourceString("PlayTone.aisNull"));
				return;
			}

			format = audioInputStream.getFormat();
			DataLine.Info info = new DataLine.Info(Clip.class, format);

			try {
				clip = (Clip) AudioSystem.getLine(info);
				clip.open(audioInputStream);
				clip.addLineListener(new LineListener() {
					public void update(LineEvent event) {
						// Only a STOP event releases resources; all other line events are ignored.
						if (event.getType() == LineEvent.Type.STOP) {
							shutDown(null, null);
						}
					}
				});
			} catch (Exception ex) {
				shutDown(AnalysisPlugin.getResourceString("PlayTone.audioError"), AnalysisPlugin.getResourceString("PlayTone.col")); //$NON-NLS-1$ //$NON-NLS-2$
				Log.log(this,AnalysisPlugin.getResourceString("PlayTone.openClip")
						+ ex);
				return;
			}
			clip.start();
			// If stop() has already cleared thread, the wait loop is skipped and resources are
			// released at once.
			if (thread != null) {
				// Sit and loop until the clip finishes playing
				while (isPlaying()) {
					try {
						// Checking every 500 ms means the thread can outlive the end of the clip
						// by up to half a second.
						Thread.sleep(500);
					} catch (Exception ex) {
						shutDown(AnalysisPlugin
								.getResourceString("PlayTone.audioError"),
								AnalysisPlugin
										.getResourceString("PlayTone.audioErrorMsg"));
						Log.log(this,ex);
						break;
					}
				}
			}
			shutDown(null, null);
		} else 
			Log.log(this,AnalysisPlugin.getResourceString("PlayTone.bisNull"));
	}

	public void createAudioInputStream() {
		try {
			// On failure the streams are closed and audioInputStream stays null, which run checks
			// before going on.
			audioInputStream = AudioSystem.getAudioInputStream(bis);
		} catch (Exception e) {
			closeAllInputStreams();
			Log.log(this,AnalysisPlugin.getResourceString("PlayTone.createAIS")
					+ e);
			return;
		}
	}

}
