package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Test;

/** The audio quality window, opened by the navigator action or the action set, run through the stand-in analyser. */
public class AudioAnalysisTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		project.delete(true, true, null);
	}

	@Test
	public void analyzeAFileFromTheNavigator() throws Exception {
		project = Fixtures.project("analysis");
		IFile wav = Fixtures.tone(project, "tone.wav");
		final String[] result = new String[1];
		Fixtures.when("Audio File Quality Analysis", shell -> {
			Fixtures.press(shell, "Start");
			Fixtures.once(() -> shell.isDisposed() || Fixtures.shows(shell, "Test failure"), () -> {
				result[0] = shell.isDisposed() ? "closed" : "Test failure";
				if (!shell.isDisposed())
					Fixtures.press(shell, "Close");
			});
		});
		Fixtures.run("com.ibm.voicetools.audio.analysis.LaunchSNRFromNavigator", wav);
		// the stand-in of the native analyser answers every test with a failure
		assertEquals("Test failure", result[0]);
	}

	@Test
	public void testTheMicrophoneFromTheActionSet() throws Exception {
		project = Fixtures.project("analysis");
		final String[] result = new String[1];
		Fixtures.when("Microphone Quality Analysis", shell -> {
			Fixtures.press(shell, "Start");
			Fixtures.once(() -> Fixtures.shows(shell, "Test failure"), () -> {
				result[0] = "Test failure";
				Fixtures.press(shell, "Close");
			});
		});
		Fixtures.run("com.ibm.voicetools.audio.analysis.TestMicAction");
		assertEquals("Test failure", result[0]);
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
