package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.tests.speech.MRCPGrammarTestToolTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The prompt builder, the Prompt Manager view, the .vap editors and the navigator action. */
public class PromptManagerTest {

	static final String VIEW = "com.ibm.voicetools.audiomanager.PromptView";

	private IProject project;
	private IFile manifest;

	/** A project with the prompt builder (as voice portlet projects get it) builds the manifest of a VoiceXML file. */
	@Before
	public void buildTheManifest() throws Exception {
		project = Fixtures.project("prompts");
		IProjectDescription description = project.getDescription();
		ICommand command = description.newCommand();
		command.setBuilderName("com.ibm.voicetools.audiomanager.APM");
		description.setBuildSpec(new ICommand[] { command });
		project.setDescription(description, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		Fixtures.file(project, "hello.vxml", "<vxml version=\"2.0\"><form><block>\n"
				+ "<prompt><audio src=\"hello.wav\">Hello there</audio></prompt>\n"
				+ "<prompt><audio src=\"bye.wav\">Goodbye</audio></prompt>\n" + "</block></form></vxml>\n");
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		Fixtures.spinUntil(() -> false, 500); // the builder's updates of the view
		manifest = project.getFile("AudioPrompt.vap");
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.page().closeAllEditors(false);
		IViewPart view = Fixtures.page().findView(VIEW);
		if (view != null)
			Fixtures.page().hideView(view);
		project.delete(true, true, null);
	}

	static Tree tree(IViewPart view) {
		return Fixtures.find(Fixtures.area(view), Tree.class);
	}

	@Test
	public void navigatorActionShowsTheManifest() throws Exception {
		String[] lines = new String(Files.readAllBytes(manifest.getLocation().toFile().toPath()), StandardCharsets.UTF_8).split("\n");
		assertEquals(2, lines.length);
		assertEquals("\"/prompts/hello.vxml\" \"hello.wav\" \"Hello there\" ", lines[0]);

		Fixtures.run("com.ibm.voicetools.audiomanager.LaunchPromptManager", manifest);
		Tree tree = tree(Fixtures.page().findView(VIEW));
		assertEquals(1, tree.getItemCount());
		TreeItem voice = tree.getItem(0);
		assertTrue(voice.getText(), voice.getText().endsWith("hello.vxml"));
		assertEquals(2, voice.getItemCount());
		assertEquals("hello.wav", voice.getItem(0).getText(2));
		assertEquals("Hello there", voice.getItem(0).getText(3));
		assertEquals("Goodbye", voice.getItem(1).getText(3));

		// a click on a row, then the view's context menu on the rows
		tree.setSelection(voice.getItem(0));
		Event click = new Event();
		click.item = voice.getItem(0);
		tree.notifyListeners(SWT.Selection, click);
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		assertEquals("Select All", tree.getMenu().getItem(2).getText());
	}

	@Test
	public void handWrittenLinesWithoutTextOrInUpperCaseAreListed() throws Exception {
		// the voice file's extension in upper case, the first prompt with no quoted text
		Files.write(manifest.getLocation().toFile().toPath(),
				"\"/prompts/HELLO.VXML\" \"hello.wav\" \n\"/prompts/HELLO.VXML\" \"bye.wav\" \"Goodbye\" \n".getBytes(StandardCharsets.UTF_8));
		manifest.refreshLocal(IResource.DEPTH_ZERO, null);
		Fixtures.run("com.ibm.voicetools.audiomanager.LaunchPromptManager", manifest);
		TreeItem voice = tree(Fixtures.page().findView(VIEW)).getItem(0);
		assertEquals(2, voice.getItemCount());
		assertEquals("", voice.getItem(0).getText(3));
		// checking the voice file checks its prompts
		Fixtures.check(voice);
		assertTrue(voice.getItem(0).getChecked() && voice.getItem(1).getChecked());
	}

	@Test
	public void editingAndDeletingTheVoiceFileUpdateTheManifest() throws Exception {
		project.getFile("hello.vxml").setContents(new java.io.ByteArrayInputStream(
				"<vxml><form><block><audio src=\"hello.wav\">Hello again</audio></block></form></vxml>\n".getBytes()), true, false, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		String[] lines = new String(Files.readAllBytes(manifest.getLocation().toFile().toPath()), StandardCharsets.UTF_8).split("\n");
		assertEquals(1, lines.length);
		assertEquals("\"/prompts/hello.vxml\" \"hello.wav\" \"Hello again\" ", lines[0]);
		// with its last voice file gone the manifest is empty, and is deleted
		project.getFile("hello.vxml").delete(true, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		assertTrue(!manifest.getLocation().toFile().exists());
	}

	@Test
	public void manifestEditorOpensTheViewToGenerateAndPlay() throws Exception {
		IViewPart navigator = Fixtures.page().showView("org.eclipse.ui.views.ResourceNavigator");
		((ISetSelectionTarget) navigator).selectReveal(new StructuredSelection(manifest));
		IDE.openEditor(Fixtures.page(), manifest);
		assertEquals("com.ibm.voicetools.audiomanager.Editor", Fixtures.page().getActiveEditor().getSite().getId());
		IViewPart view = Fixtures.page().findView(VIEW);
		Tree tree = tree(view);
		TreeItem hello = tree.getItem(0).getItem(0);

		// check the prompt, generate its audio by text to speech, then play it
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, "Local Speech Engine");
		hello.setChecked(true);
		Event e = new Event();
		e.item = hello;
		e.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, e);
		IAction generate = action(view, "Generate the audio of the checked prompts by text to speech");
		assertTrue(generate.isEnabled());
		generate.run();
		assertTrue("generated", project.getFile("hello.wav").exists());
		assertTrue("marked as recorded", hello.getImage(1) != null);

		// the player keeps its clip open after the end; the stand-in device writes what it played out
		File played = File.createTempFile("played", ".wav");
		played.delete();
		System.setProperty("voicetools.audio.output", played.getPath());
		IAction play = action(view, "Play the checked prompts");
		try {
			play.run();
			assertEquals("Stop playing", play.getToolTipText());
			assertTrue("played to the end", Fixtures.spinUntil(() -> "Play the checked prompts".equals(play.getToolTipText()), 10000));
		} finally {
			System.clearProperty("voicetools.audio.output");
		}
		assertTrue("what was played reached the device's output", played.length() > 1000);

		// with the MRCP engine the WAV holds the speech alone, not the header of the server's .au file
		for (TreeItem prompt : tree.getItem(0).getItems()) {
			prompt.setChecked(prompt != hello);
			e.item = prompt;
			tree.notifyListeners(SWT.Selection, e);
		}
		MRCPGrammarTestToolTest.startServerAndChooseEngine();
		try {
			generate.run();
		} finally {
			MRCPGrammarTestToolTest.stopServer();
		}
		String wav = new String(Files.readAllBytes(project.getFile("bye.wav").getLocation().toFile().toPath()), StandardCharsets.ISO_8859_1);
		assertTrue("spoken", wav.length() > 4000);
		assertTrue("the samples alone, no .au header", !wav.contains(".snd"));
	}

	/** Playing several checked prompts plays each of them once, in order, and ends with the view ready to play again. */
	@Test
	public void playsEveryCheckedPromptInOrderOnce() throws Exception {
		// u-law prompts of 0.3 s and 0.5 s, as the MRCP engine writes them (the player converts them for the device)
		String[] names = { "hello.wav", "bye.wav" };
		int[] lengths = { 2400, 4000 };
		for (int i = 0; i < names.length; i++) {
			AudioInputStream pcm = new AudioInputStream(new ByteArrayInputStream(new byte[lengths[i] * 2]), new AudioFormat(8000, 16, 1, true, false), lengths[i]);
			AudioSystem.write(AudioSystem.getAudioInputStream(AudioFormat.Encoding.ULAW, pcm), AudioFileFormat.Type.WAVE,
					project.getFile(names[i]).getLocation().toFile());
		}
		Fixtures.run("com.ibm.voicetools.audiomanager.LaunchPromptManager", manifest);
		IViewPart view = Fixtures.page().findView(VIEW);
		for (TreeItem prompt : tree(view).getItem(0).getItems())
			Fixtures.check(prompt);
		IAction play = action(view, "Play the checked prompts");

		// the device's output file holds what its last line played: each prompt in turn, then the view offers Play again
		File played = File.createTempFile("played", ".wav");
		System.setProperty("voicetools.audio.output", played.getPath());
		try {
			for (int run = 0; run < 3; run++) {
				played.delete();
				List<Long> frames = new ArrayList<>();
				play.run();
				assertTrue("played to the end", Fixtures.spinUntil(() -> {
					try {
						long n = AudioSystem.getAudioFileFormat(played).getFrameLength();
						if (frames.isEmpty() || frames.get(frames.size() - 1) != n)
							frames.add(n);
					} catch (Exception e) { // not written yet
					}
					return "Play the checked prompts".equals(play.getToolTipText());
				}, 10000));
				assertEquals(Arrays.asList(2400L, 4000L), frames);
			}
		} finally {
			System.clearProperty("voicetools.audio.output");
		}
	}

	@Test
	public void tunerEditorMarksWordsToRetain() throws Exception {
		IDE.openEditor(Fixtures.page(), manifest, "com.ibm.voicetools.audiomanager.TunerEditor");
		Table table = Fixtures.find(Fixtures.area(Fixtures.page().getActiveEditor()), Table.class);
		table.setSelection(0);
		for (MenuItem item : table.getMenu().getItems())
			if ("Retain".equals(item.getText()))
				item.notifyListeners(SWT.Selection, new Event());
		assertEquals("retain", table.getItem(0).getText(4));
	}

	/** The view toolbar's action with this tool tip. */
	static IAction action(IViewPart view, String toolTip) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && toolTip.equals(((ActionContributionItem) item).getAction().getToolTipText()))
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError("no action " + toolTip);
	}
}
