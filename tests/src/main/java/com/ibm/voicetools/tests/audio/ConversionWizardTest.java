package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

/** The audio conversion wizard, opened by its action set's action: .wav to .ulw in the target folder. */
public class ConversionWizardTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		project.delete(true, true, null);
	}

	@Test
	public void convertWavFilesToUlaw() throws Exception {
		project = Fixtures.project("conversion");
		Fixtures.tone(project, "tone.wav");
		// 11 kHz audio is refused: the wizard converts 8 kHz 16-bit audio only
		IFile eleven = project.getFile("eleven.wav");
		Fixtures.tone(eleven.getLocation().toFile(), 11025);
		project.refreshLocal(IResource.DEPTH_ONE, null);
		final String[] summary = new String[1];
		Fixtures.when("Audio Conversion", shell -> {
			Fixtures.press(shell, "Next >");
			Tree tree = Fixtures.find(shell, Tree.class);
			for (TreeItem file : Fixtures.expand(tree.getItem(0)))
				Fixtures.check(file);
			Fixtures.press(shell, "Next >");
			Fixtures.press(shell, "Next >"); // u-law is the one conversion for .wav files
			Fixtures.choose(shell, "ulw");
			Fixtures.press(shell, "Next >");
			Fixtures.press(shell, "Next >"); // converts
			summary[0] = Fixtures.find(shell, StyledText.class).getText();
			Fixtures.press(shell, "Finish");
		});
		Fixtures.run("com.ibm.voicetools.conversion.audio.AudioConversionAction");

		assertTrue(summary[0], summary[0].contains("Converted: /conversion/tone.wav"));
		assertTrue(summary[0], summary[0].contains("Failed: /conversion/eleven.wav"));
		IFile ulw = project.getFile("ConvertedAudio/tone.ulw");
		assertTrue(ulw.exists());
		assertEquals(4000, ulw.getLocation().toFile().length()); // half a second, a byte a sample
		assertTrue(!project.getFile("ConvertedAudio/eleven.ulw").exists());
	}
}
