/*
 * Drives the new audio file wizard and the recorder editor as a user would, then checks the saved
 * files with javax.sound. The audio tests point the voicetools.audio.input and
 * voicetools.audio.output properties at temporary WAV files; the assertions expect the recorder to
 * read the input file and to write what it plays to the output file. Every dialog handler is
 * queued with Fixtures.when before the call that opens the dialog, because that call blocks until
 * the dialog closes and the handler runs from its event loop.
 */
package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.engines.EnginesPlugin;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/** The new audio file wizard and the audio recorder editor: record from the stand-in device, then play. */
public class AudioRecorderTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		// Cleared so that the next test starts without the audio files of this one.
		System.clearProperty("voicetools.audio.input");
		System.clearProperty("voicetools.audio.output");
		// Editors close without asking to save before their files are deleted with the project.
		Fixtures.page().closeAllEditors(false);
		project.delete(true, true, null);
	}

	static Shell window() {
		return Fixtures.page().getWorkbenchWindow().getShell();
	}

	/** Runs the new audio file wizard (id AudioRecorder) for this file name and audio source. */
	static void newAudioFile(IProject project, String name, String source, String phrase) throws Exception {
		// The wizard comes from the new-wizard registry by its id and gets the project as its
		// selection.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("AudioRecorder").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		// Queued first: open() below does not return until the wizard closes.
		Fixtures.when("New Audio File", shell -> {
			// The name field is taken as the first Text whose content starts with a dot.
			Fixtures.find(shell, Text.class, t -> t.getText().startsWith(".")).setText(name);
			Fixtures.press(shell, "Next >");
			Fixtures.choose(shell, source);
			if (phrase != null)
				Fixtures.find(shell, org.eclipse.swt.custom.StyledText.class).setText(phrase);
			Fixtures.press(shell, "Finish");
		});
		new WizardDialog(window(), wizard).open();
	}

	@Test
	public void recordFromTheDeviceThenPlay() throws Exception {
		project = Fixtures.project("recorder");
		// 4000 frames: half a second at 8000 Hz.
		File input = Fixtures.tone(File.createTempFile("microphone", ".wav"), 8000);
		System.setProperty("voicetools.audio.input", input.getPath());
		File played = File.createTempFile("played", ".wav");
		// The file is deleted so that it has no length until playback writes it.
		played.delete();
		System.setProperty("voicetools.audio.output", played.getPath());

		newAudioFile(project, "hello.au", "Record the audio", null);
		IEditorPart recorder = Fixtures.page().getActiveEditor();
		assertEquals("com.ibm.voicetools.audio.recorder.SWTAudioRecorder", recorder.getSite().getId());
		IFile hello = project.getFile("hello.au");
		Composite area = Fixtures.area(recorder);

		Fixtures.press(area, "Record");
		// Only pumps UI events for a second and a half while recording runs.
		Fixtures.spinUntil(() -> false, 1500);
		Fixtures.press(area, "Stop");
		File recorded = hello.getLocation().toFile();
		// Play becoming enabled is taken as the sign that the save has finished.
		assertTrue("saved", Fixtures.spinUntil(() -> Fixtures.button(area, "Play").isEnabled(), 10000));
		// recorded, then converted to u-law in place: the header counts every byte of the file
		assertEquals(recorded.length(), AudioSystem.getAudioFileFormat(recorded).getByteLength());
		AudioInputStream in = AudioSystem.getAudioInputStream(recorded);
		assertEquals(AudioFormat.Encoding.ULAW, in.getFormat().getEncoding());
		assertEquals(8000f, in.getFormat().getSampleRate(), 0);
		// A second and a half at 8000 Hz is 12000 frames; the bounds leave room for start and stop
		// delays.
		assertTrue("about a second and a half", in.getFrameLength() > 8000 && in.getFrameLength() < 20000);
		in = AudioSystem.getAudioInputStream(new AudioFormat(8000, 16, 1, true, false), in);
		byte[] b = new byte[2000];
		in.read(b);
		int loud = 0;
		for (int i = 0; i < b.length; i += 2)
			loud = Math.max(loud, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
		assertTrue("the device's input was recorded", loud > 5000);

		Fixtures.press(area, "Play"); // u-law, played as PCM on the device; plays to the end, then the recorder stops
		// 16000 bytes is one second of 8000 Hz 16-bit mono.
		assertTrue("the recording was played", Fixtures.spinUntil(() -> played.length() > 16000, 10000));
	}

	@Test
	public void newAudioFileFromATypedPhrase() throws Exception {
		project = Fixtures.project("recorder");
		// the speech engine chosen on the Speech Engines preference page speaks the phrase
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, "Local Speech Engine");
		newAudioFile(project, "phrase.wav", "Speak this text (text to speech):", "hello world");
		assertEquals("com.ibm.voicetools.audio.recorder.SWTAudioRecorder", Fixtures.page().getActiveEditor().getSite().getId());
		AudioInputStream in = AudioSystem.getAudioInputStream(project.getFile("phrase.wav").getLocation().toFile());
		// More frames than a quarter of the frame rate, so more than a quarter second of speech.
		assertTrue("spoken", in.getFrameLength() > in.getFormat().getFrameRate() / 4);
	}

	@Test
	public void aPhraseThatCannotBeSavedIsReported() throws Exception {
		project = Fixtures.project("recorder");
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, "Local Speech Engine");
		final boolean[] told = new boolean[1];
		// Queued before the wizard runs; the error dialog titled "Audio Recorder" opens while it
		// finishes.
		Fixtures.when("Audio Recorder", shell -> {
			told[0] = Fixtures.shows(shell, "The audio format is not supported");
			Fixtures.press(shell, "OK");
		});
		// speech is saved as .au or .wav only
		newAudioFile(project, "phrase.ulw", "Speak this text (text to speech):", "hello world");
		assertTrue("the failed save is reported", told[0]);
		// The prompt is titled with the file's OS path; it is queued before the editors close so
		// it is answered Yes.
		Fixtures.when(project.getFile("phrase.ulw").getLocation().toOSString(), shell -> Fixtures.press(shell, "Yes"));
		Fixtures.page().closeAllEditors(false);
	}

	@Test
	public void audioFileNamesNeedAnAudioExtensionAndEmptyFilesMayGo() throws Exception {
		project = Fixtures.project("recorder");
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("AudioRecorder").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		final boolean[] refused = new boolean[1];
		Fixtures.when("New Audio File", shell -> {
			Text name = Fixtures.find(shell, Text.class, t -> t.getText().startsWith("."));
			name.setText("greeting.txt");
			refused[0] = !Fixtures.button(shell, "Next >").isEnabled();
			name.setText("greeting"); // no extension: .au is added (.wav in multimodal projects)
			Fixtures.press(shell, "Next >");
			Fixtures.press(shell, "Finish");
		});
		// The wizard is opened here, not through newAudioFile, because the handler checks Next
		// between two names.
		new WizardDialog(window(), wizard).open();
		assertTrue("a .txt name is refused", refused[0]);
		IFile greeting = project.getFile("greeting.au");
		assertTrue(greeting.exists());
		// closed without a recording: the recorder offers to delete the empty file
		Fixtures.when(greeting.getLocation().toOSString(), shell -> Fixtures.press(shell, "Yes"));
		Fixtures.page().closeAllEditors(false);
		assertTrue(!greeting.exists());
	}
}
