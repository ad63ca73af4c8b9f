/*
 * Turns a text phrase, given directly or read from a file, into speech through the project's
 * lexicon engine and writes it to an audio file whose encoding is chosen by the output name's
 * ending. The constructors trim the phrase and pick the target format. start() then synthesizes,
 * saves and records the outcome in errorMessage and audBytes, which the getters return afterwards.
 * Failures are logged and reported in an information dialog queued on the SWT display.
 */
package com.ibm.voicetools.audiomanager;

import com.ibm.voicetools.audio.AudioFormatConverter;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.LexiconAudio;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;

import javax.sound.sampled.AudioInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * This class takes input = String, transforms to Text Block, and very simply
 * creates an audio file using the TTS Engine.
 * </p>
 * <p>
 * The encoding of the audio file is determined by the extension of the file
 * name passed in. <li> .au = au encoding <li> .vox = vox encoding <li> .wav =
 * wave encoding
 * </p>
 */
public class TTSOut {
	private String textPhrase = null;

	private IResource resource;

	private String outputFile;

	private Thread thread;

	/**
	 * Caps the phrase length in characters: the String constructor cuts to exactly this, while the
	 * file reader only stops adding lines once it is reached.
	 */
	private final int MAX_INPUTFILE_SIZE = 512;

	/**
	 * Kept as the format code when the output name ends in none of the three recognised suffixes.
	 */
	int targetFormat = 13;

	byte[] audBytes = null;
	String errorMessage = null;

	public TTSOut(File inPhrase, String outputfile, IResource resource) throws Exception {
		this("", outputfile, resource);

		if (inPhrase != null) {
			// read File
			FileReader fr = new FileReader(inPhrase);
			BufferedReader br = new BufferedReader(fr);
			try {
				String line;
				// The check runs before each append, so the last line can push past the cap: 500
				// characters plus a 40-character line gives 541, with no later truncation.
				while ((line = br.readLine()) != null && (textPhrase.length() < MAX_INPUTFILE_SIZE)) {
					// Every line, including the first, is preceded by a space, so the phrase
					// starts with a blank.
					textPhrase = textPhrase + " " + line;
				}
			} finally {
				br.close();
			}
			;
		}
	}

	public TTSOut(String inPhrase, String outputfile, IResource resource) throws Exception {
		textPhrase = inPhrase;
		if (textPhrase.length() > MAX_INPUTFILE_SIZE) {
			// truncate the phrase
			textPhrase = textPhrase.substring(0, MAX_INPUTFILE_SIZE);
		}

		outputFile = outputfile;
		this.resource = resource;

		// select encoding from the file extension
		if (outputFile.toLowerCase().endsWith("au")) {
			targetFormat = 4;
		} else if (outputFile.toLowerCase().endsWith("vox")) {
			targetFormat = 6;
		} else if (outputFile.toLowerCase().endsWith("wav")) {
			targetFormat = 2;

		}
	}

	public static boolean isAvailable(IProject project) {

		try {

			// Synthesizing a null phrase is used as a probe: a null result or a missing engine
			// means no TTS is available.
			if (new LexiconManager(project).getAudioFromText(null) == null) {
				return false;
			}

		} catch (EngineNotFoundException e) {

			return false;
		}

		return true;
	}

	public void start() {

		// Cleared so that a value from an earlier call is not taken as this call's result.
		errorMessage = null;
		try {
			LexiconAudio audio = new LexiconManager((resource == null) ? null : resource.getProject()).getAudioFromText(textPhrase);
			byte[] bytes = (audio == null) ? null : audio.getBytes();
			if (bytes != null) {
				// The audio goes to outputFile in the encoding its extension names.
				AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(bytes), audio.getFormat(), bytes.length / audio.getFormat().getFrameSize());
				AudioFormatConverter.saveAudioStreamToFile(ais, outputFile, targetFormat);
				// Set only after the save returns, so it stays as before when synthesis or saving
				// fails.
				audBytes = bytes;
			}

			if (bytes != null) {
				// "1" is the success marker that getErrorMessage returns; any other value is an
				// error text.
				errorMessage = "1";
			} else {
				errorMessage = LexiconManager.getResourceString("LexiconManager.exceptionNoTTSEngine");
				Log.log(this, errorMessage);
				// The dialog is queued with asyncExec on the SWT display, and run() reads
				// errorMessage when it executes, not when it is queued.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(null, PromptViewPlugin.getResourceString("ProcessVoiceFiles.title"), errorMessage);
					}
				});
			}

		} catch (EngineNotFoundException e) {
			errorMessage = e.getMessage();
			Log.log(this, e);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(null, PromptViewPlugin.getResourceString("ProcessVoiceFiles.title"), errorMessage);
				}
			});
		} catch (Exception e) {
			errorMessage = LexiconManager.getResourceString("LexiconManager.exceptionNoTTSEngine");
			Log.log(this, e);
			// This overwrites the message set two lines above, so the dialog shows the exception's
			// own text.
			errorMessage = e.getMessage();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(null, PromptViewPlugin.getResourceString("ProcessVoiceFiles.title"), errorMessage);
				}
			});
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public byte[] getAudioStreamBytes() {
		return audBytes;
	}

	public static void main(String args[]) {

		try {

			new TTSOut("this is a test 1 2 3", "test.au", null).start();

		} catch (Exception e) {

			Log.log(null, e);
		}

	}
}
