package com.ibm.voicetools.tests.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineSynthAudio;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.engines.mrcp.jgramtest.JGramTestMRCP;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.grammar.testtool.mrcp.LaunchMRCPGrammarTestTool;
import com.ibm.voicetools.grammar.testtool.mrcp.MRCPGrammarToolView;
import com.ibm.voicetools.grammar.testtool.mrcp.TestWithSpeechDialog;
import com.ibm.voicetools.manager.pool.PoolEditor;

/**
 * The MRCP grammar test view with the MRCP engine on the stand-in speech server: a grammar sent
 * from the navigator's "Test Grammar on MRCP" is compiled; the compiled package then takes text
 * (as Test with Text does), lists its sentences in the Enumerate dialog and takes speech the engine
 * synthesized (as Test with Speech does). The package of a grammar with words outside espeak-ng's
 * dictionary gives the view's Lexicon those words, and the pool editor's Fill Pronunciations takes
 * the engine's baseforms, all in the recognizer phones of the engine's IPA table.
 */
public class MRCPGrammarTestToolTest {

	static Process server;
	static String previousEngine;

	@BeforeClass
	public static void startServerAndChooseEngine() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
				new File("stubs/mrcp-server/target/mrcp-server.jar").getAbsolutePath(), String.valueOf(port)).inheritIO().start();
		Thread.sleep(1500);
		IPreferenceStore mrcp = MRCPEnginesPlugin.getDefault().getPreferenceStore();
		mrcp.setValue("recognizerURL", "rtsp://localhost:" + port + "/media/recognizer");
		mrcp.setValue("synthesizerURL", "rtsp://localhost:" + port + "/media/synthesizer");
		mrcp.setValue("locale", "en_US"); // the language chosen on the MRCP preference page
		IPreferenceStore engines = EnginesPlugin.getDefault().getPreferenceStore();
		previousEngine = engines.getString(EnginesPlugin.PREF_SELECTED_ENGINE);
		engines.setValue(EnginesPlugin.PREF_SELECTED_ENGINE, "MRCP Speech Server");
	}

	@AfterClass
	public static void stopServer() {
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, previousEngine);
		server.destroy();
	}

	static void spin(long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
		Display d = Display.getCurrent();
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !done.call())
			if (!d.readAndDispatch())
				Thread.sleep(20);
	}

	static List<Control> controls(Control c) {
		List<Control> found = new ArrayList<>();
		found.add(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				found.addAll(controls(child));
		return found;
	}

	static Button button(List<Control> controls, String text) {
		for (Control c : controls)
			if (c instanceof Button && text.equals(((Button) c).getText()) && c.isVisible())
				return (Button) c;
		throw new AssertionError("no button " + text);
	}

	static void press(Button b) {
		if ((b.getStyle() & SWT.CHECK) != 0)
			b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** When a shell with this title opens, runs the steps on it (from the UI thread's event loop). */
	static void when(String title, java.util.function.Consumer<Shell> steps) {
		Display d = Display.getCurrent();
		d.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : d.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						steps.accept(shell);
						return;
					}
				d.timerExec(300, this);
			}
		});
	}

	static List<String> sorted(List<String> lines) {
		List<String> s = new ArrayList<>(lines);
		Collections.sort(s);
		return s;
	}

	/** Enumerates with these numbers of random sentences and words per sentence; the lines listed. */
	static List<String> enumerate(List<Control> controls, String sentences, String words) throws Exception {
		List<Text> texts = new ArrayList<>();
		org.eclipse.swt.widgets.List results = null;
		for (Control c : controls)
			if (c instanceof Text)
				texts.add((Text) c);
			else if (c instanceof org.eclipse.swt.widgets.List)
				results = (org.eclipse.swt.widgets.List) c;
		texts.get(0).setText(sentences);
		texts.get(1).setText(words);
		int start = results.getItemCount();
		org.eclipse.swt.widgets.List list = results;
		press(button(controls, "Enumerate"));
		spin(60000, () -> list.getItemCount() > start && list.getItem(list.getItemCount() - 1).equals("----------"));
		return new ArrayList<>(Arrays.asList(list.getItems()).subList(start, list.getItemCount() - 1));
	}

	static IFile file(String name, String text) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mrcptest");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile(name);
		if (!file.exists())
			file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		return file;
	}

	static String grammar(String items) {
		return "<?xml version=\"1.0\"?>\n<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" version=\"1.0\" xml:lang=\"en-US\""
				+ " root=\"r\"><rule id=\"r\">" + items + "</rule></grammar>";
	}

	/** Test Grammar on MRCP, from the navigator: the view and the grammar's row once it is compiled. */
	static TableItem compiled(IFile grammar, IViewPart[] view) throws Exception {
		LaunchMRCPGrammarTestTool action = new LaunchMRCPGrammarTestTool();
		action.selectionChanged(null, new StructuredSelection(grammar));
		action.run((org.eclipse.jface.action.IAction) null);
		view[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.ibm.voicetools.grammar.testtool.mrcp.MRCPGrammarToolView");
		assertTrue(view[0] instanceof MRCPGrammarToolView);
		final TableItem[] row = new TableItem[1];
		spin(60000, () -> {
			for (TableItem item : MRCPGrammarToolView.grammarTable.getItems())
				if (item.getData("sessionID") != null && item.getText().endsWith(grammar.getName()))
					row[0] = item;
			return row[0] != null;
		});
		assertNotNull("the grammar was not compiled", row[0]);
		return row[0];
	}

	/** The recognizer phones: the last column of the MRCP engine's IPA table. */
	static Set<String> recognizerPhones() throws Exception {
		Set<String> phones = new HashSet<>();
		byte[] table = MRCPEnginesPlugin.getDefault().getBundle()
				.getResource("com/ibm/voicetools/engines/mrcp/table/ipatable_en_US.utf8").openStream().readAllBytes();
		for (String line : new String(table, "UTF-8").split("\n")) {
			String[] columns = line.split("\t");
			if (columns.length == 4 && !columns[3].equals("-"))
				phones.add(columns[3]);
		}
		return phones;
	}

	@Test
	public void testsAGrammarWithTextAndSpeech() throws Exception {
		IFile grammar = file("drink.grxml", grammar("<one-of><item>coffee</item><item>tea</item><item>hot chocolate</item>"
				+ "</one-of><item repeat=\"0-1\">please</item>"));
		IViewPart[] view = new IViewPart[1];
		TableItem row = compiled(grammar, view);
		String pkg = (String) row.getData("pkgName");
		String session = (String) row.getData("sessionID");

		// Test with Text: the compiled package holds the grammar's sentences
		JGramTestMRCP gramtest = new JGramTestMRCP();
		gramtest.load();
		assertEquals("valid: hot chocolate please", gramtest.TestString(pkg, "hot chocolate please", 1252));
		assertEquals("invalid: please coffee", gramtest.TestString(pkg, "please coffee", 1252));

		// Enumerate, with the dialog's options: 0 random sentences lists every sentence, then the
		// words-per-sentence limit, then random sentences with their probabilities
		List<List<String>> runs = new ArrayList<>();
		when("Enumerate", dialog -> {
			List<Control> controls = controls(dialog);
			try {
				runs.add(enumerate(controls, "0", "25"));
				runs.add(enumerate(controls, "0", "1"));
				press(button(controls, "Show probabilities"));
				runs.add(enumerate(controls, "4", "25"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				dialog.close();
			}
		});
		// Select All and Deselect All check and uncheck every row
		for (String all : new String[] { "Deselect All", "Select All", "Deselect All" }) {
			press(button(controls(view[0].getSite().getShell()), all));
			for (TableItem item : MRCPGrammarToolView.grammarTable.getItems())
				assertEquals(all, all.startsWith("Select"), item.getChecked());
		}
		row.setChecked(true);
		press(button(controls(view[0].getSite().getShell()), "Enumerate"));
		assertEquals(3, runs.size());
		assertEquals(Arrays.asList("coffee", "coffee please", "hot chocolate", "hot chocolate please", "tea", "tea please"), sorted(runs.get(0)));
		assertEquals(Arrays.asList("coffee", "tea"), sorted(runs.get(1)));
		assertEquals(4, runs.get(2).size());
		for (String line : runs.get(2))
			assertTrue(line, line.matches("0\\.\\d+ (coffee|tea|hot chocolate)( please)?"));

		// Test with Speech: the engine speaks a sentence into a file, the recognizer hears it
		IEngineSynthAudio synth = (IEngineSynthAudio) EnginesPlugin.getSelectedEngine().getEngineImplementation();
		synth.synthInitialize();
		File audio = File.createTempFile("speech", ".au");
		assertTrue(synth.synthWriteFileFromTTS(audio, "tea please", null));
		IRecognizer recognizer = EnginesPlugin.getSelectedEngine().getEngineImplementation().getRecognizer();
		final IRecognitionResult[] heard = new IRecognitionResult[1];
		recognizer.addRecognitionListener(new IRecognitionListener() {
			public void compileCompleted(ICompileResult result) {
			}

			public void recognitionCompleted(IRecognitionResult result) {
				heard[0] = result;
			}
		});
		recognizer.startSession();
		recognizer.testGrammars(new String[] { grammar.getLocation().toOSString() }, audio, 1);
		assertNotNull(heard[0]);
		assertTrue(heard[0].getStatus().getMessage(), heard[0].getStatus().isOK());
		assertEquals("tea please", heard[0].getParsedNLSML()[0].input.text);
		assertEquals("000", heard[0].getCompletionCause());
		// speech outside the grammar: a no-match, not an error
		assertTrue(synth.synthWriteFileFromTTS(audio, "the weather is nice today", null));
		heard[0] = null;
		recognizer.testGrammars(new String[] { grammar.getLocation().toOSString() }, audio, 1);
		assertTrue(heard[0].getStatus().getMessage(), heard[0].getStatus().isOK());
		assertEquals("001", heard[0].getCompletionCause());
		// silence (a .au header, then 2 s of 8 kHz u-law silence): a no-input, not an error
		byte[] silence = new byte[24 + 16000];
		java.nio.ByteBuffer.wrap(silence).putInt(0x2e736e64).putInt(24).putInt(16000).putInt(1).putInt(8000).putInt(1);
		Arrays.fill(silence, 24, silence.length, (byte) 0xff);
		Files.write(audio.toPath(), silence);
		heard[0] = null;
		recognizer.testGrammars(new String[] { grammar.getLocation().toOSString() }, audio, 1);
		assertTrue(heard[0].getStatus().getMessage(), heard[0].getStatus().isOK());
		assertEquals("002", heard[0].getCompletionCause());
		assertTrue(session.startsWith("session:grammar"));
		recognizer.stopSession();
	}

	@Test
	public void testWithSpeechTakesResultsWhilePausedAndStops() throws Exception {
		IFile grammar = file("order.grxml", grammar("<one-of><item>coffee</item><item>tea</item></one-of><item repeat=\"0-1\">please</item>"));
		IViewPart[] view = new IViewPart[1];
		compiled(grammar, view).setChecked(true);
		IEngineSynthAudio synth = (IEngineSynthAudio) EnginesPlugin.getSelectedEngine().getEngineImplementation();
		synth.synthInitialize();
		File dir = Files.createTempDirectory("speech").toFile(), first = new File(dir, "tea0.au");
		assertTrue(synth.synthWriteFileFromTTS(first, "tea please", null));
		// twelve recordings: their reports, held while paused, come to more than a kilobyte
		List<String> audios = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			File audio = new File(dir, "tea" + i + ".au");
			if (i > 0)
				Files.copy(first.toPath(), audio.toPath());
			audios.add(audio.getPath());
		}
		int[] tested = { -1 };
		List<String> shown = new ArrayList<>();
		when("Test with Speech", shell -> {
			TestWithSpeechDialog dialog = (TestWithSpeechDialog) shell.getData();
			List<Control> controls = controls(shell);
			try {
				for (String audio : audios)
					dialog.getAudioFileList().addFile(audio);
				press(button(controls, "Run"));
				press(button(controls, "Pause"));
				Field run = TestWithSpeechDialog.class.getDeclaredField("totalTestsRun");
				Field left = TestWithSpeechDialog.class.getDeclaredField("numAudioTested");
				run.setAccessible(true);
				left.setAccessible(true);
				spin(120000, () -> run.getInt(dialog) == audios.size() && left.getInt(dialog) == 0);
				tested[0] = left.getInt(dialog) == 0 ? run.getInt(dialog) : -1;
				// Stop takes the recognizer, which a result still waiting to be written would hold
				if (tested[0] == audios.size()) {
					press(button(controls, "Stop"));
					for (Control c : controls)
						if (c instanceof org.eclipse.swt.widgets.List)
							shown.addAll(Arrays.asList(((org.eclipse.swt.widgets.List) c).getItems()));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				shell.close();
			}
		});
		press(button(controls(view[0].getSite().getShell()), "Test with Speech..."));
		assertEquals("results handled while paused", audios.size(), tested[0]);
		assertTrue(shown.toString(), shown.contains("Number of tests: " + audios.size()));
		assertEquals("---------- end of speech test ----------", shown.get(shown.size() - 1));
	}

	@Test
	public void stopDuringARecognitionWithSemanticInterpretation() throws Exception {
		IFile grammar = file("halt.grxml", grammar("<one-of><item>coffee</item><item>tea</item></one-of>"));
		IViewPart[] view = new IViewPart[1];
		compiled(grammar, view).setChecked(true);
		IEngineSynthAudio synth = (IEngineSynthAudio) EnginesPlugin.getSelectedEngine().getEngineImplementation();
		synth.synthInitialize();
		File dir = Files.createTempDirectory("speech").toFile(), first = new File(dir, "coffee0.au");
		assertTrue(synth.synthWriteFileFromTTS(first, "coffee", null));
		Files.copy(first.toPath(), new File(dir, "coffee1.au").toPath());
		boolean[] hung = { false }, stopped = { false };
		List<String> shown = new ArrayList<>(), again = new ArrayList<>();
		Display d = Display.getCurrent();
		when("Test with Speech", shell -> {
			TestWithSpeechDialog dialog = (TestWithSpeechDialog) shell.getData();
			List<Control> controls = controls(shell);
			org.eclipse.swt.widgets.List results = null;
			for (Control c : controls)
				if (c instanceof org.eclipse.swt.widgets.List)
					results = (org.eclipse.swt.widgets.List) c;
			try {
				for (File audio : dir.listFiles())
					dialog.getAudioFileList().addFile(audio.getPath());
				press(button(controls, "Run"));
				Field field = TestWithSpeechDialog.class.getDeclaredField("testThread");
				field.setAccessible(true);
				Thread test = (Thread) field.get(dialog);
				// Stop while the first file is being recognized (semantic interpretation is on by default)
				for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
						&& !Arrays.toString(test.getStackTrace()).contains("testGrammars");)
					Thread.sleep(2);
				// a watchdog: if Stop has not returned within 20 s, it runs the display's waiting
				// runnables itself, so that the run goes on and the case fails
				Method pending = org.eclipse.swt.widgets.Synchronizer.class.getDeclaredMethod("runAsyncMessages", boolean.class);
				pending.setAccessible(true);
				Object synchronizer = d.getSynchronizer();
				Thread watchdog = new Thread(() -> {
					try {
						for (int i = 0; i < 200 && !stopped[0]; i++)
							Thread.sleep(100);
						hung[0] = !stopped[0];
						while (!stopped[0]) {
							try {
								pending.invoke(synchronizer, true);
							} catch (Exception e) {
							}
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
					}
				});
				watchdog.start();
				press(button(controls, "Stop"));
				stopped[0] = true;
				shown.addAll(Arrays.asList(results.getItems()));
				// the next run, started as a user would, is recognized to its end
				org.eclipse.swt.widgets.List list = results;
				int start = list.getItemCount();
				spin(500, () -> false);
				press(button(controls, "Run"));
				spin(120000, () -> list.getItemCount() > start + 2 && list.getItem(list.getItemCount() - 1).equals("---------- end of speech test ----------"));
				again.addAll(Arrays.asList(list.getItems()).subList(start, list.getItemCount()));
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				shell.close();
			}
		});
		press(button(controls(view[0].getSite().getShell()), "Test with Speech..."));
		assertTrue("Stop waited for the recognition, which waited for the display", !hung[0]);
		assertEquals("---------- end of speech test ----------", shown.get(shown.size() - 1));
		assertTrue(again.toString(), again.contains("Number of tests: 2"));
		assertEquals("---------- end of speech test ----------", again.get(again.size() - 1));
	}

	@Test
	public void lexiconAndFilledPronunciationsInRecognizerPhones() throws Exception {
		// "seattle" is in espeak-ng's dictionary, "blorf" and "zorbles" are not: the compiler adds them
		IFile grammar = file("odd.grxml", grammar("<one-of><item>seattle</item><item>blorf</item><item>zorbles</item></one-of>"));
		IViewPart[] view = new IViewPart[1];
		TableItem row = compiled(grammar, view);

		// the row's Lexicon (the file its save dialog names): an entry for each added word
		File lexicon = new File(Files.createTempDirectory("lexicon").toFile(), "added.lxml");
		Method write = MRCPGrammarToolView.class.getDeclaredMethod("writeLexiconFile", String.class, HashMap.class);
		write.setAccessible(true);
		write.invoke(view[0], lexicon.getPath(), ((ICompiledGrammar) row.getData("package")).getPKGWords());
		Set<String> phones = recognizerPhones();
		List<String> spelled = new ArrayList<>();
		Matcher entry = Pattern.compile("<spelling>(.*)</spelling>\\s*<phoneme>(.*)</phoneme>").matcher(new String(Files.readAllBytes(lexicon.toPath()), "UTF-8"));
		while (entry.find()) {
			spelled.add(entry.group(1));
			for (String phone : entry.group(2).trim().split(" "))
				assertTrue(entry.group(), phones.contains(phone));
		}
		assertEquals(Arrays.asList("blorf", "zorbles"), sorted(spelled));

		// the grammar sent again on its own (as from its editor's menu) keeps its one row
		LaunchMRCPGrammarTestTool.run(grammar);
		int rows = 0;
		for (TableItem item : MRCPGrammarToolView.grammarTable.getItems())
			if (item.getText().endsWith(grammar.getName()))
				rows++;
		assertEquals(1, rows);

		// Pool editor > Fill Pronunciations: every sound of each word (no stray ";", t# whole, @L as @ l,
		// a nasal vowel as its vowel)
		PoolEditor pool = (PoolEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				file("fill.pbsp", "seattle\npencil\nblorf\ncroissant\n"));
		pool.getSelectionProvider().setSelection(new TextSelection(0, 0));
		pool.getAction("PBSFillPronunciationAction").run();
		assertEquals("seattle s i: a t# @ l\npencil p E n s @ l\nblorf b l O: r f\ncroissant k w A: s A:\n",
				pool.getDocumentProvider().getDocument(pool.getEditorInput()).get());
		pool.close(false);
	}
}
