/*
 * Runs the grammar test tool against a speech server process that the class starts once on a free
 * port and selects as the MRCP engine, restoring the previously selected engine afterwards. Each
 * test builds its own project, synthesizes any audio it needs through the selected engine, writes
 * a .gsxml test file and then drives editors, wizards and menus by firing SWT Selection events on
 * widgets found by recursive search. Modal dialogs are handled by timer callbacks
 * (whenWizardOpens, answer), which must be set up before the action that opens the dialog. spin
 * pumps the UI event loop while waiting for jobs or saved files, and most checks read the saved
 * files back as text.
 */
package com.ibm.voicetools.tests.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineSynthAudio;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.grammar.testtool.batch.GrammarTestJob;
import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;

/**
 * The grammar test editor with the MRCP engine on the stand-in speech server: a .gsxml test of grammars
 * against a folder of speech runs as a job; each utterance's result, checked against its transcription,
 * the run's accuracy and its problems are written back. A run left unfinished resumes; its transcriptions
 * open in the transcription editor; the new test file wizard and the add and modify entry wizards make a test; a test
 * is exported as a VoiceTest script. The grammar builder marks a grammar the server cannot compile on the
 * line of the error.
 */
public class BatchGrammarTestTest {

	/**
	 * An SRGS XML grammar accepting coffee, tea or hot chocolate with an optional "please"; "tea
	 * please" is in it, "the weather is nice today" and "hot coffee" are not.
	 */
	static final String DRINK = "<?xml version=\"1.0\"?>\n<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" version=\"1.0\""
			+ " xml:lang=\"en-US\" root=\"drink\"><rule id=\"drink\"><one-of><item>coffee</item><item>tea</item>"
			+ "<item>hot chocolate</item></one-of><item repeat=\"0-1\">please</item></rule></grammar>\n";
	/**
	 * The header of the transcription CSV. In the rows written after it, the file name is the
	 * first field and the transcription the seventh: "tea.au,,,,,,tea please" splits into tea.au,
	 * five empty fields and "tea please".
	 */
	static final String XCR_HEADER = "Filename,Encoding,Recognized Phrase,Confidence,Interpretation,Transcription Interpretation,Transcription,.\n";

	static Process server;
	static int port;
	static String previousEngine;

	@BeforeClass
	public static void startServerAndChooseEngine() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed so the server
		// process can bind that port itself.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// The server jar runs on the same JVM as the tests, and inheritIO sends its output to the
		// test's console.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
				new File("stubs/mrcp-server/target/mrcp-server.jar").getAbsolutePath(), String.valueOf(port)).inheritIO().start();
		// Gives the server time to start listening; nothing else waits for it before the
		// preferences point the engine at it.
		Thread.sleep(1500);
		IPreferenceStore mrcp = MRCPEnginesPlugin.getDefault().getPreferenceStore();
		mrcp.setValue("recognizerURL", "rtsp://localhost:" + port + "/media/recognizer");
		mrcp.setValue("synthesizerURL", "rtsp://localhost:" + port + "/media/synthesizer");
		mrcp.setValue("locale", "en_US");
		IPreferenceStore engines = EnginesPlugin.getDefault().getPreferenceStore();
		// Remembered so that stopServer can select the earlier engine again.
		previousEngine = engines.getString(EnginesPlugin.PREF_SELECTED_ENGINE);
		engines.setValue(EnginesPlugin.PREF_SELECTED_ENGINE, "MRCP Speech Server");
	}

	@AfterClass
	public static void stopServer() {
		// The engine choice is restored before the process is destroyed.
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, previousEngine);
		server.destroy();
	}

	/**
	 * Loops until the deadline passes or done holds, dispatching pending UI events and sleeping 20
	 * ms whenever the queue is empty. done is called once more at the end, so the result reflects
	 * the state at return. It must run on the UI thread, because Display.getCurrent is null on any
	 * other thread.
	 */
	static boolean spin(long ms, Callable<Boolean> done) throws Exception {
		Display d = Display.getCurrent();
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !done.call())
			if (!d.readAndDispatch())
				Thread.sleep(20);
		return done.call();
	}

	/** Waits until no grammar test job is left. */
	static boolean runEnds() throws Exception {
		// find(null) returns every job, so this waits up to three minutes for all GrammarTestJob
		// instances to finish.
		return spin(180000, () -> java.util.Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j instanceof GrammarTestJob));
	}

	static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A project left over from an earlier run is deleted first, because create fails when the
		// project already exists.
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		return project;
	}

	static IFile file(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		// create fails if the file already exists, so each name can be used once per project.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	static String text(IFile file) throws Exception {
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	/** A folder of the engine's speech of each sentence (file name, sentence, ...) with its transcriptions. */
	static File speech(IProject project, String transcriptions, String... files) throws Exception {
		// Creates the "audio" folder, so this can be called only once per project.
		IFolder audio = project.getFolder("audio");
		audio.create(true, true, null);
		// The cast requires the selected engine to synthesize speech, which holds once
		// startServerAndChooseEngine has selected the MRCP engine.
		IEngineSynthAudio synth = (IEngineSynthAudio) EnginesPlugin.getSelectedEngine().getEngineImplementation();
		synth.synthInitialize();
		// files alternates names and sentences, so it steps by two: ("tea.au", "tea please")
		// writes the speech of "tea please" into tea.au.
		for (int i = 0; i < files.length; i += 2) {
			File f = audio.getFile(files[i]).getLocation().toFile();
			assertTrue(synth.synthWriteFileFromTTS(f, files[i + 1], null));
			// More than 4000 bytes means real speech was written; the failure message gives the
			// file and its size.
			assertTrue(f + ": " + f.length(), f.length() > 4000);
		}
		File dir = audio.getLocation().toFile();
		// Written with java.io, outside the workspace API, so the refresh to depth one lets the
		// workspace see it along with the synthesized files.
		Files.write(new File(dir, "audio.xcr").toPath(), (XCR_HEADER + transcriptions).getBytes(StandardCharsets.UTF_8));
		audio.refreshLocal(1, null);
		return dir;
	}

	static String row(String grammar, String grammarType, String audio, String audioType, File xcr) {
		// The attributes are written in the order grammar, audio, grammar_type, audio_type,
		// transcription, and the transcription path is the File's toString.
		return "<Folders grammar=\"" + grammar + "\" audio=\"" + audio + "\" grammar_type=\"" + grammarType + "\" audio_type=\""
				+ audioType + "\" transcription=\"" + xcr + "\"/>";
	}

	/** The text in the named column of the first row of the first table under parent that has that column. */
	static String cell(Composite parent, String column) {
		// Depth first: a matching table directly under parent wins, otherwise each child composite
		// is searched; a match found there is searched again to be returned.
		for (Control c : parent.getChildren()) {
			if (c instanceof Table)
				for (int i = 0; i < ((Table) c).getColumnCount(); i++)
					if (((Table) c).getColumn(i).getText().equals(column))
						return ((Table) c).getItem(0).getText(i);
			if (c instanceof Composite && cell((Composite) c, column) != null)
				return cell((Composite) c, column);
		}
		return null;
	}

	static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : parent.getChildren()) {
			// With a null text the first control of the type matches; with a text, only a Button
			// whose label equals it can match, since any other control compares against null.
			if (type.isInstance(c) && (text == null || text.equals(c instanceof Button ? ((Button) c).getText() : null)))
				return type.cast(c);
			if (c instanceof Composite && find((Composite) c, type, text) != null)
				return find((Composite) c, type, text);
		}
		return null;
	}

	static void press(Control control) {
		// Firing Selection does not change a radio button's state, so it is set first; handlers
		// that read getSelection then see it chosen.
		if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0)
			((Button) control).setSelection(true);
		control.notifyListeners(SWT.Selection, new Event());
	}

	/** Chooses the item of this text of the table's pop-up menu (or of a cascade in it). */
	static void choose(Table table, String text, int row) {
		// Selecting the row and firing Selection lets the menu's actions see it as the chosen row
		// before the item is fired.
		table.setSelection(row);
		table.notifyListeners(SWT.Selection, new Event());
		// Only the menu's top-level items are compared, by their exact text.
		for (MenuItem item : table.getMenu().getItems())
			if (item.getText().equals(text)) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no menu item " + text);
	}

	static Table table(Composite parent, String column) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Table)
				for (int i = 0; i < ((Table) c).getColumnCount(); i++)
					if (((Table) c).getColumn(i).getText().equals(column))
						return (Table) c;
			if (c instanceof Composite && table((Composite) c, column) != null)
				return table((Composite) c, column);
		}
		return null;
	}

	/** Once the next wizard dialog opens, takes these steps in it and presses Finish. */
	static void whenWizardOpens(java.util.function.Consumer<WizardDialog> steps) {
		// Polls every 300 ms until the active shell belongs to a WizardDialog; JFace stores the
		// dialog as its shell's data. It must be called before the press that opens the dialog,
		// since that press blocks and only the timer runs inside the dialog's event loop.
		Display d = Display.getCurrent();
		d.timerExec(300, new Runnable() {
			public void run() {
				Shell s = d.getActiveShell();
				if (s == null || !(s.getData() instanceof WizardDialog)) {
					d.timerExec(300, this);
					return;
				}
				steps.accept((WizardDialog) s.getData());
				// Button text keeps its mnemonic ampersand, so the label must be "&Finish".
				press(find(s, Button.class, "&Finish"));
			}
		});
	}

	/** Chooses the entry type of this label on an entry wizard's page and types the location. */
	static void choose(IWizardPage page, String type, String location) {
		// Presses the radio button of that label, then types the location into the first Text on
		// the page.
		press(find((Composite) page.getControl(), Button.class, type));
		find((Composite) page.getControl(), Text.class, null).setText(location);
	}

	/** Answers the next question dialog of this title with its button of this label. */
	static void answer(String title, String button) {
		// Retries every 300 ms until a visible shell with that title exists, then presses its
		// button; like whenWizardOpens, it must be set up before the call that opens the question.
		Display d = Display.getCurrent();
		d.timerExec(300, new Runnable() {
			public void run() {
				for (Shell shell : d.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						press(find(shell, Button.class, button));
						return;
					}
				d.timerExec(300, this);
			}
		});
	}

	@Test
	public void runsATestFromTheEditorAndWritesBackResultsAndAccuracy() throws Exception {
		IProject project = project("batchtest");
		IFile grammar = file(project, "drink.grxml", DRINK);
		IFile broken = file(project, "broken.grxml", "<grammar><rule id=\"x\">");
		// what each file says, and what its transcription says it says; ((...)) is speech out of the grammar
		File dir = speech(project, "tea.au,,,,,,tea please\ncoffee.au,,,,,,tea please\nweather.au,,,,,,((the weather is nice today))\n"
				+ "cocoa.au,,,,,,((hot coffee))\n", "tea.au", "tea please", "coffee.au", "coffee please", "weather.au",
				"the weather is nice today", "cocoa.au", "hot chocolate");
		File xcr = new File(dir, "audio.xcr");
		// The first row tests the grammar against the whole folder of four utterances, the second
		// tests the broken grammar against tea.au alone: five tests in all.
		IFile test = file(project, "drinks.gsxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gsxml><TestData>"
				+ row(grammar.getLocation().toString(), "file", dir.toString(), "directory", xcr)
				+ row(broken.getLocation().toString(), "file", new File(dir, "tea.au").toString(), "file", xcr) + "</TestData></gsxml>\n");

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		GrammarTestToolEditor editor = (GrammarTestToolEditor) IDE.openEditor(page, test, GrammarTestToolEditor.editorID);
		assertTrue("Run is disabled", editor.getDataTab().getRunButton().isEnabled());
		press(editor.getDataTab().getRunButton());
		// Five "<test " elements split the text into six pieces; the editor must also have saved
		// the results.
		assertTrue("the run did not end", spin(180000, () -> text(test).split("<test ").length == 6 && !editor.isDirty()));
		assertTrue(runEnds());

		String saved = text(test);
		// The folder's utterances get indexes 1 to 4 in some order, and the broken grammar's
		// tea.au is index 5.
		assertTrue(saved, saved.matches("(?s).*tea\\.au\" index=\"[1-4]\">.*?result=\"Correct Accept\".*"));
		// coffee.au was recognized as "coffee please" while its transcription says "tea please",
		// an in-grammar phrase, so it is a false accept in grammar.
		assertTrue(saved, saved.matches("(?s).*coffee\\.au\" index=\"\\d\">.*?utterance=\"coffee please\".*?result=\"False Accept \\(In\\)\".*"));
		assertTrue(saved, saved.matches("(?s).*weather\\.au\" index=\"\\d\">.*?result=\"Correct Reject\".*"));
		// cocoa.au was recognized as hot chocolate, but its transcription is marked out of
		// grammar, so it is a false accept out of grammar.
		assertTrue(saved, saved.matches("(?s).*cocoa\\.au\" index=\"\\d\">.*?result=\"False Accept \\(Out\\)\".*"));
		assertTrue(saved, saved.matches("(?s).*tea\\.au\" index=\"5\">.*?result=\"Failure\".*"));
		assertTrue(saved, saved.matches("(?s).*<grammar [^>]*enabled=\"false\" file=\"[^\"]*broken\\.grxml\".*"));
		// the broken grammar's compile and recognition are problems of the test file
		IMarker[] problems = test.findMarkers("com.ibm.voicetools.grammar.testtool.batch.problem", true, 0);
		assertEquals(2, problems.length);
		// the recognized phrases went into the transcription file
		assertTrue(text(project.getFile("audio/audio.xcr")), text(project.getFile("audio/audio.xcr")).contains("coffee.au,,coffee please,"));

		// the run's accuracy: 2 of the 4 scored utterances are right, the failure is not scored
		Composite results = editor.getResultsTab().getControl().getParent();
		assertEquals("50%", cell(results, "Accuracy"));
		// The one error is the failed recognition against the broken grammar.
		assertEquals("1", cell(results, "Errors"));

		// File > Export > VoiceTest Script: the test as a VoiceTest script for Linux and its command file, as the
		// editor's VoiceTest... button writes them; the script runs with voiceTest against the speech server
		IWizard export = PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.ibm.voicetools.grammar.testtool.batch.wizard.VoiceTestExportWiz").createWizard();
		((IExportWizard) export).init(PlatformUI.getWorkbench(), new StructuredSelection(test));
		// The script goes into the project folder, the parent of the audio folder.
		File script = new File(dir.getParentFile(), "drinks.sh");
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), export);
		// Opened without blocking so the test can fill in the page and press Finish itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		find(dialog.getShell(), Text.class, null).setText(script.getPath());
		// Set up before Finish, whose question titled "VoiceTest Script" is answered with its
		// Linux button.
		answer("VoiceTest Script", "Linux");
		press(find(dialog.getShell(), Button.class, "&Finish"));
		assertEquals("./voiceTest.sh -ex on -redOutput drinks.scr -commandFile drinks.txt", new String(Files.readAllBytes(script.toPath())));
		String commands = new String(Files.readAllBytes(new File(dir.getParentFile(), "drinks.txt").toPath()));
		// The content id is the grammar path's String.hashCode in hex; the recognize commands
		// refer to the grammar by the same id.
		String id = Integer.toHexString(grammar.getLocation().toString().hashCode());
		assertTrue(commands, commands.startsWith("define -content-id " + id + " -grammar " + grammar.getLocation() + "\r\n"));
		assertTrue(commands, commands.contains("recognize -new-audio-channel true -grammar session:" + id + " -audioASR " + dir + "/cocoa.au\r\n"));
		File voiceTest = new File(dir.getParentFile(), "voiceTest.sh");
		// The script calls ./voiceTest.sh, so this writes one that runs the voiceTest class from
		// the built jars against this server's recognizer URL, passing the script's arguments on
		// through "$@".
		Files.write(voiceTest.toPath(), ("exec " + new File(System.getProperty("java.home"), "bin/java") + " -cp "
				+ new File("006_ibm/target/com.ibm.voicetools.engines.mrcp-5.0.0.jar").getAbsolutePath() + ":"
				+ new File("001_pkg/target/com.ibm.speech.pkg-5.0.0.jar").getAbsolutePath()
				+ " com.ibm.voice.server.pt.voiceTest -asrUrl rtsp://localhost:" + port + "/media/recognizer \"$@\"\n").getBytes());
		voiceTest.setExecutable(true);
		// Run in the project folder so that the relative drinks.scr and drinks.txt resolve; all
		// output goes to drinks.log.
		Process run = new ProcessBuilder("sh", "drinks.sh").directory(dir.getParentFile()).redirectErrorStream(true)
				.redirectOutput(new File(dir.getParentFile(), "drinks.log")).start();
		assertTrue(run.waitFor(120, java.util.concurrent.TimeUnit.SECONDS));
		String recognized = new String(Files.readAllBytes(new File(dir.getParentFile(), "drinks.scr").toPath()));
		// Each recognized utterance is listed in drinks.scr with its phrase, ACCEPT and a number.
		assertTrue(recognized, recognized.matches("(?s).*\\d: coffee please \\[ACCEPT::\\d+\\].*"));
		assertTrue(recognized, recognized.matches("(?s).*\\d: tea please \\[ACCEPT::\\d+\\].*"));
		// The commands file is split on CRLF, the line ending every command uses.
		assertEquals(commands, 7, commands.split("\r\n").length);
		page.closeEditor(editor, false);
	}

	@Test
	public void resumesAnUnfinishedRunAndEditsItsTranscriptions() throws Exception {
		IProject project = project("batchresume");
		IFile grammar = file(project, "drink.grxml", DRINK);
		File dir = speech(project, "tea.au,,,,,,tea please\n", "tea.au", "tea please");
		File xcr = new File(dir, "audio.xcr");
		// The recorded run below lists tea.au with index 1 but no result, which makes it an
		// unfinished run.
		String g = grammar.getLocation().toString(), a = new File(dir, "tea.au").toString();
		// a run that stopped before its audio was tested
		IFile test = file(project, "unfinished.gsxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gsxml><TestData>"
				+ row(g, "file", dir.toString(), "directory", xcr) + "</TestData><GrammarTest id=\"000001\" date=\"today\"><mrcp_settings/>"
				+ "<folders grammar=\"" + g + "\" audio=\"" + dir + "\" grammar_type=\"file\" audio_type=\"directory\" transcription=\"" + xcr
				+ "\"><grammar file=\"" + g + "\"/><audio file=\"" + a + "\" index=\"1\"/></folders></GrammarTest></gsxml>\n");

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		GrammarTestToolEditor editor = (GrammarTestToolEditor) IDE.openEditor(page, test, GrammarTestToolEditor.editorID);
		Composite results = editor.getResultsTab().getControl().getParent();
		// Set up before Resume so that the question titled "Grammar Test" gets its Yes.
		answer("Grammar Test", "&Yes");
		choose(table(results, "Accuracy"), "Resume", 0);
		// Resuming is done once the result of tea.au is saved and the editor is clean.
		assertTrue("not resumed", spin(120000, () -> text(test).contains("result=\"Correct Accept\"") && !editor.isDirty()));
		assertTrue(runEnds());
		// Still one GrammarTest element: the resumed run fills in the existing run instead of
		// adding another.
		assertEquals(1, text(test).split("<GrammarTest ").length - 1);
		// the run's reports, contributed through the report extension point, are in its Plot menu
		java.util.List<String> reports = new java.util.ArrayList<>();
		// Report names are taken from the cascade under the Plot item of the results table's menu.
		for (MenuItem item : table(results, "Accuracy").getMenu().getItems())
			if (item.getText().equals("Plot"))
				for (MenuItem report : item.getMenu().getItems())
					reports.add(report.getText());
		assertEquals(java.util.Arrays.asList("Correct Accept / False Accept Report", "False Reject / False Accept Report"), reports);

		// Edit Transcription of the tested utterance opens the transcription file
		choose(table(results, "Transcription"), "Edit Transcription", 0);
		IEditorPart transcriptions = page.getActiveEditor();
		assertEquals("com.ibm.voicetools.transcription.TranscriptionEditor", transcriptions.getSite().getId());
		assertEquals("audio.xcr", transcriptions.getEditorInput().getName());
		page.closeAllEditors(false);
	}

	@Test
	public void theNewTestFileWizardAndTheAddEntryWizardMakeATest() throws Exception {
		IProject project = project("batchnew");
		IFile grammar = file(project, "drink.grxml", DRINK);
		project.getFolder("audio").create(true, true, null);
		IFile audio = project.getFile("audio/tea.au");
		// 800 zero bytes are enough here: the wizards only need a file and its folder to exist.
		audio.create(new ByteArrayInputStream(new byte[800]), true, null);

		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("RecoTestFile").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		// Opened without blocking so that the test can name the file and press Finish.
		dialog.open();
		((org.eclipse.ui.dialogs.WizardNewFileCreationPage) dialog.getCurrentPage()).setFileName("drinks");
		press(find(dialog.getShell(), Button.class, "&Finish"));
		IFile test = project.getFile("drinks.gsxml");
		assertTrue(test.exists());
		IEditorPart active = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		assertTrue(active instanceof GrammarTestToolEditor);
		GrammarTestToolEditor editor = (GrammarTestToolEditor) active;
		// A new, empty test has nothing to run.
		assertTrue(!editor.getDataTab().getRunButton().isEnabled());

		// Add...: the grammar file, then the audio folder
		whenWizardOpens(add -> {
			IWizardPage grammarPage = add.getCurrentPage();
			choose(grammarPage, "File", grammar.getLocation().toString());
			add.showPage(grammarPage.getNextPage());
			choose(add.getCurrentPage(), "Directory", audio.getParent().getLocation().toString());
		});
		Composite data = (Composite) editor.getDataTab().getControl();
		// The press opens the add wizard, which the callback registered above fills in and
		// finishes.
		press(find(data, Button.class, "Add..."));
		assertTrue(editor.isDirty());
		assertTrue(editor.getDataTab().getRunButton().isEnabled());
		// The grammar and the audio folder make a single row of the test.
		assertEquals(1, editor.getDataTab().getGrammarTableViewer().getTable().getItemCount());
		editor.doSave(null);
		assertTrue(text(test), text(test).matches("(?s).*<Folders [^>]*audio_type=\"directory\"[^>]*grammar_type=\"file\".*"));

		// a click in the row's audio cell, then Browse...: the audio becomes the one file
		TableViewer rows = editor.getDataTab().getGrammarTableViewer();
		// Editing the row's audio cell, column 1, shows its cell editor with the Browse... button
		// pressed below.
		rows.editElement(rows.getElementAt(0), 1);
		whenWizardOpens(modify -> choose(modify.getCurrentPage(), "File", audio.getLocation().toString()));
		press(find(data, Button.class, "Browse..."));
		editor.doSave(null);
		// The chosen file replaces the folder as the row's audio, and its type becomes file.
		assertTrue(text(test), text(test).matches("(?s).*<Folders audio=\"" + audio.getLocation() + "\" audio_type=\"file\".*"));
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(editor, false);
	}

	@Test
	public void aGrammarWithASyntaxErrorGetsABuilderMarkerOnItsLine() throws Exception {
		IProject project = project("builtgrammar");
		IProjectDescription description = project.getDescription();
		ICommand builder = description.newCommand();
		builder.setBuilderName("com.ibm.voicetools.grammar.builder.bnf");
		description.setBuildSpec(new ICommand[] { builder });
		project.setDescription(description, null);

		IFile grammar = file(project, "answer.gram", "#ABNF 1.0;\nlanguage en-US;\nroot $answer;\n\npublic $answer = yes | (no;\n");
		IMarker[] marker = new IMarker[1];
		// Waits up to 30 s for the automatic build; if several error markers exist, the last one
		// found is kept.
		assertTrue("no marker", spin(30000, () -> {
			for (IMarker m : grammar.findMarkers("com.ibm.voicetools.grammar.builder.grammarmarker", false, 0))
				if (m.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR)
					marker[0] = m;
			return marker[0] != null;
		}));
		assertEquals(5, marker[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals("')' expected", marker[0].getAttribute(IMarker.MESSAGE, ""));
		project.delete(true, true, null);
	}
}
