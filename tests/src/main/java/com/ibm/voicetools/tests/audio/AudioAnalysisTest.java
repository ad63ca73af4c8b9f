package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.After;
import org.junit.Test;

/** The audio quality window, opened by the navigator action or the action set, run through the stand-in analyser. */
public class AudioAnalysisTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		System.clearProperty("voicetools.audio.input");
		project.delete(true, true, null);
	}

	/** An utterance: a second and a half of a loud tone, then a second of silence (16-bit mono WAV, 8000 Hz). */
	static File utterance(File file) throws Exception {
		byte[] b = new byte[2 * 20000];
		for (int i = 0; i < 12000; i++) {
			int v = (int) (10000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(8000, 16, 1, true, false), 20000),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** Starts the test in the window of this title; the status and quality it ends with. */
	static String[] analyze(String title, String actionId, Object... selection) throws Exception {
		final String[] result = new String[1];
		Fixtures.when(title, shell -> {
			Fixtures.press(shell, "Start");
			Fixtures.once(() -> shell.isDisposed() || !Fixtures.shows(shell, "Computing..."), () -> {
				result[0] = shell.isDisposed() ? "closed"
						: Fixtures.shows(shell, "Test complete") + " " + Fixtures.shows(shell, "Excellent");
				if (!shell.isDisposed())
					Fixtures.press(shell, "Close");
			});
		});
		Fixtures.run(actionId, selection);
		return result;
	}

	@Test
	public void analyzeAFileFromTheNavigator() throws Exception {
		project = Fixtures.project("analysis");
		IFile wav = project.getFile("utterance.wav");
		utterance(wav.getLocation().toFile());
		wav.refreshLocal(IResource.DEPTH_ZERO, null);
		// speech over digital silence: the test completes with an excellent signal-to-noise ratio
		assertEquals("true true", analyze("Audio File Quality Analysis", "com.ibm.voicetools.audio.analysis.LaunchSNRFromNavigator", wav)[0]);
	}

	@Test
	public void closingDuringAFileTestLeavesNoTimeout() throws Exception {
		project = Fixtures.project("analysis");
		// ten minutes of silence, still being analysed when the window closes
		IFile wav = project.getFile("silence.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[2 * 8000 * 600]), new AudioFormat(8000, 16, 1, true, false),
				8000 * 600), AudioFileFormat.Type.WAVE, wav.getLocation().toFile());
		wav.refreshLocal(IResource.DEPTH_ZERO, null);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Fixtures.when("Audio File Quality Analysis", shell -> {
			Fixtures.press(shell, "Start");
			Fixtures.press(shell, "Close");
		});
		Fixtures.run("com.ibm.voicetools.audio.analysis.LaunchSNRFromNavigator", wav);
		// no timer is left to report the stopped test on the closed window a minute later
		assertTrue(Fixtures.spinUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")), 2000));
	}

	@Test
	public void testTheMicrophoneFromTheActionSet() throws Exception {
		project = Fixtures.project("analysis");
		System.setProperty("voicetools.audio.input", utterance(File.createTempFile("microphone", ".wav")).getPath());
		assertEquals("true true", analyze("Microphone Quality Analysis", "com.ibm.voicetools.audio.analysis.TestMicAction")[0]);
	}

	@Test
	public void anEmptyFileIsNotAnalyzed() throws Exception {
		project = Fixtures.project("analysis");
		IFile empty = Fixtures.file(project, "empty.wav", "");
		final boolean[] told = new boolean[1];
		Fixtures.when("Audio File Quality Analysis", shell -> {
			told[0] = Fixtures.shows(shell, "The audio file is empty.");
			Fixtures.press(shell, "OK");
		});
		Fixtures.run("com.ibm.voicetools.audio.analysis.LaunchSNRFromNavigator", empty);
		assertTrue(told[0]);
	}
}
