/*
 * Runs the recorder's popup actions through Fixtures.run, converting a half-second 8000 Hz tone to
 * .ulw and back. The reverse conversion writes onto the existing tone.wav, so its overwrite prompt
 * is answered Yes before the format of the result is checked.
 */
package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.After;
import org.junit.Test;

/** The recorder's convert-audio popup actions: .wav to raw u-law (.ulw) and back. */
public class ConvertActionTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		project.delete(true, true, null);
	}

	@Test
	public void convertToUlawAndBack() throws Exception {
		project = Fixtures.project("convert");
		IFile wav = Fixtures.tone(project, "tone.wav");
		Fixtures.run("com.ibm.voicetools.audio.recorder.popupmenu.2ulaw", wav);
		IFile ulw = project.getFile("tone.ulw");
		assertTrue(ulw.exists());
		// 8000 Hz times half a second is 4000 samples, one byte each.
		assertEquals(4000, ulw.getLocation().toFile().length()); // headerless, a byte a sample

		// tone.wav exists: the action asks before converting over it
		final boolean[] asked = new boolean[1];
		// Queued before the action runs, so it is already waiting when the prompt opens.
		Fixtures.when("Convert Audio", shell -> {
			asked[0] = true;
			Fixtures.press(shell, "Yes");
		});
		Fixtures.run("com.ibm.voicetools.audio.recorder.popupmenu.ulaw2wav", ulw);
		assertTrue(asked[0]);
		AudioInputStream back = AudioSystem.getAudioInputStream(wav.getLocation().toFile());
		assertEquals(8000f, back.getFormat().getSampleRate(), 0);
		assertEquals(16, back.getFormat().getSampleSizeInBits());
		// All 4000 samples come back, one 16-bit frame each.
		assertEquals(4000, back.getFrameLength());
	}
}
