package com.ibm.voicetools.tests.analysis;

import static com.ibm.voicetools.tests.ide.Ui.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The trace analyzer: MRCP server traces imported into a new .wta file and analyzed in its editor. */
public class TraceAnalyzerTest {

	static final String WIZARD = "com.ibm.voicetools.analysis.wizards.WTANewFileWizard";
	static final String EDITOR = "com.ibm.voicetools.analysis.editors.WTAEditor";

	private IProject project;

	private IPerspectiveDescriptor perspective;

	@Before
	public void setUp() {
		perspective = Ui.page().getPerspective();
	}

	/**
	 * Closes the editors and the Trace Analyzer perspective the editor opened (its views, the Outline, would
	 * live on in it) and goes back to the perspective the test began in.
	 */
	@After
	public void tearDown() throws Exception {
		Ui.page().closeAllEditors(false);
		IPerspectiveDescriptor opened = Ui.page().getPerspective();
		Ui.page().setPerspective(perspective);
		if (opened != perspective)
			Ui.page().closePerspective(opened, false, false);
		project.delete(true, true, null);
	}

	/** Runs the new trace analysis file wizard on a folder of trace logs; returns the editor it opens. */
	static IEditorPart importTraces(IProject project, String name) throws Exception {
		return importTraces(project, name, "trace.log");
	}

	/** The same, with the folder's trace.log named log. */
	static IEditorPart importTraces(IProject project, String name, String log) throws Exception {
		File dir = Files.createTempDirectory("traces").toFile();
		Path from = new File("002_ibm/src/test/resources/traces").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(f))
					Files.copy(f, Files.createDirectories(dir.toPath().resolve(from.relativize(f)).getParent())
							.resolve(f.getFileName().toString().equals("trace.log") ? log : f.getFileName().toString()));
		}
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARD).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Ui.when("New Trace Analysis File", shell -> {
			Ui.find(shell, Text.class, t -> ".wta".equals(t.getText())).setText(name);
			Ui.press(shell, "Next >");
			Button folder = Ui.choose(shell, "A folder of trace logs");
			Control[] page = folder.getParent().getChildren();
			Text path = (Text) page[Arrays.asList(page).indexOf(folder) + 2];
			path.setText(dir.getPath());
			path.notifyListeners(SWT.KeyUp, new Event());
			Ui.press(shell, "Finish");
		});
		new WizardDialog(Ui.page().getWorkbenchWindow().getShell(), wizard).open();
		assertTrue("the editor opens on the new file",
				Ui.spinUntil(() -> Ui.page().getActiveEditor() != null && EDITOR.equals(Ui.page().getActiveEditor().getSite().getId()), 30000));
		return Ui.page().getActiveEditor();
	}

	/**
	 * Runs the action with java.io.tmpdir, where the player's copy of the audio goes, a folder of this test's
	 * own (another run of these tests may share /tmp); answers the folder.
	 */
	static File ownTmp(Runnable action) throws java.io.IOException {
		File own = Files.createTempDirectory("played").toFile();
		String tmp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", own.getPath());
		try {
			action.run();
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		return own;
	}

	/** The text of the label that follows the label with this caption. */
	static String value(Composite parent, String caption) {
		return ((Label) Ui.after(parent, caption)).getText();
	}

	static List<String> column(Table table, int column) {
		List<String> values = new ArrayList<>();
		for (TableItem item : table.getItems())
			values.add(item.getText(column));
		return values;
	}

	@Test
	public void importedTracesAreFilteredToRecognitionsAndStatistics() throws Exception {
		project = Ui.project("traces");
		IEditorPart editor = importTraces(project, "calls.wta");
		assertTrue(project.getFile("calls.wta").exists());
		assertTrue(project.getFolder("calls.wta.dat").exists());
		assertEquals("com.ibm.voicetools.analysis.logAnalyzerPerspective", Ui.page().getPerspective().getId());

		Composite window = editor.getSite().getShell();
		Tree outline = Ui.find(window, Tree.class, t -> t.getItemCount() == 2 && "All Sessions".equals(t.getItem(1).getText()));
		List<String> sessions = new ArrayList<>();
		for (TreeItem item : outline.getItem(1).getItems())
			sessions.add(item.getText());
		assertEquals("the outline lists the sessions", Arrays.asList("1.1001", "2.1002", "3.1003", "4.1004"), sessions);
		outline.setSelection(outline.getItem(1).getItem(0));
		outline.notifyListeners(SWT.Selection, new Event());
		Table grammars = Ui.find(Ui.tab(window, "Grammars"), Table.class, t -> true);
		assertEquals("the selected session's grammar and its recognitions", "1", grammars.getItem(0).getText(1));
		assertTrue(grammars.getItem(0).getText(0).contains("<item>yes</item>"));
		Table recognitions = Ui.find(Ui.tab(window, "Recognitions"), Table.class, t -> true);
		assertEquals("nothing shows before a filter", 0, recognitions.getItemCount());

		Text tag = (Text) Ui.after(window, "Logging tag:");
		tag.setText("order-app");
		Ui.press(window, "Filter");
		assertEquals(Arrays.asList("1.1001", "2.1002"), column(recognitions, 1));
		assertEquals(Arrays.asList("yes", ""), column(recognitions, 6));
		assertEquals(Arrays.asList("success", "no-match"), column(recognitions, 13));
		recognitions.setSelection(1);
		recognitions.notifyListeners(SWT.Selection, new Event());
		recognitions.getMenu().notifyListeners(SWT.Show, new Event());
		List<String> offered = new ArrayList<>();
		for (MenuItem item : recognitions.getMenu().getItems())
			if (item.getMenu() != null && Arrays.asList("Play", "Analyze", "Export Audio").contains(item.getText()))
				for (MenuItem audio : item.getMenu().getItems())
					if (audio.isEnabled())
						offered.add(item.getText() + " > " + audio.getText());
		assertEquals("a recognition without a recording has no audio to play", Arrays.asList(), offered);

		tag.setText("");
		Text start = (Text) Ui.after(window, "Start time:");
		start.setText(new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS")
				.format(new SimpleDateFormat("MM/dd/yy HH:mm z").parse("10/12/05 14:15 EDT")));
		start.notifyListeners(SWT.KeyUp, new Event());
		Ui.press(window, "Filter");
		assertEquals(Arrays.asList("3.1003"), column(recognitions, 1));
		assertEquals(Arrays.asList("no"), column(recognitions, 6));

		Composite statistics = Ui.tab(window, "Statistics");
		assertEquals("4", value(statistics, "Sessions:"));
		assertEquals("3", value(statistics, "Recognitions:"));
		assertEquals("2 (66.67%)", value(statistics, "Successful:"));
		assertEquals("1 (33.33%)", value(statistics, "No match:"));
	}

	/** A folder whose log has rolled over (trace_<date>.log, no trace.log yet): the rolled log is imported. */
	@Test
	public void aRolledTraceLogIsImported() throws Exception {
		project = Ui.project("traces");
		Ui.when("Import Error", shell -> shell.close());
		IEditorPart editor = importTraces(project, "rolled.wta", "trace_05.10.12_14.30.00.log");
		Tree outline = Ui.find(editor.getSite().getShell(), Tree.class,
				t -> t.getItemCount() == 2 && "All Sessions".equals(t.getItem(1).getText()));
		assertEquals(4, outline.getItem(1).getItemCount());
	}

	@Test
	public void recognitionTablePlaysImportsTranscriptionsAndChecksThem() throws Exception {
		project = Ui.project("traces");
		IEditorPart editor = importTraces(project, "calls.wta");
		Composite window = editor.getSite().getShell();
		((Text) Ui.after(window, "Session ID:")).setText("1.1001");
		Ui.press(window, "Filter");
		Table recognitions = Ui.find(Ui.tab(window, "Recognitions"), Table.class, t -> true);
		recognitions.setSelection(0);
		recognitions.notifyListeners(SWT.Selection, new Event());

		long before = System.currentTimeMillis() - 1000;
		File tmp = ownTmp(() -> menu(recognitions.getMenu(), "Play", "Media Converter Audio"));
		File[] played = tmp.listFiles(
				f -> f.getName().startsWith("mrcp") && f.getName().endsWith(".alw") && f.lastModified() >= before);
		assertEquals("the utterance is handed to the player", 1, played.length);
		assertEquals(1600, played[0].length());

		project.getFile("calls.xcr").create(new java.io.ByteArrayInputStream(
				"File,Extension,Recognition,Confidence,Recognition SI,Transcription SI,Transcription\nCWV/audio/1.1001.1.ep.pcm,.ulw,yes,87,,,yes\n"
						.getBytes(StandardCharsets.UTF_8)), true, null);
		Ui.when("Select a Transcription File", shell -> {
			Table files = Ui.find(shell, Table.class, t -> true);
			Ui.spinUntil(() -> files.getItemCount() > 0, 10000);
			files.setSelection(0);
			Event click = new Event();
			click.item = files.getItem(0);
			files.notifyListeners(SWT.Selection, click);
			Ui.press(shell, "OK");
		});
		menu(recognitions.getMenu(), "Transcriptions", "Import...");
		assertEquals("yes", recognitions.getItem(0).getText(7));

		recognitions.setSelection(0);
		menu(recognitions.getMenu(), "Check Transcriptions");
		assertEquals("CA", recognitions.getItem(0).getText(28));

		Ui.when("Select a Transcription File", shell -> {
			Table files = Ui.find(shell, Table.class, t -> true);
			Ui.spinUntil(() -> files.getItemCount() > 0, 10000);
			files.setSelection(0);
			Event click = new Event();
			click.item = files.getItem(0);
			files.notifyListeners(SWT.Selection, click);
			Ui.when("File Exists", question -> Ui.press(question, "Yes"));
			Ui.press(shell, "OK");
		});
		menu(recognitions.getMenu(), "Transcriptions", "Export...");
		List<String> exported = Files.readAllLines(project.getFile("calls.xcr").getLocation().toFile().toPath());
		assertEquals("CWV/audio/1.1001.1.mc.asr.pcm,.alw,yes,87,yes,,yes", exported.get(1));
	}

	@Test
	public void synthesisOfTheTraceIsReplayed() throws Exception {
		project = Ui.project("traces");
		IEditorPart editor = importTraces(project, "calls.wta");
		Table syntheses = Ui.find(Ui.tab(editor.getSite().getShell(), "TTS"), Table.class, t -> true);
		MenuItem all = Arrays.stream(syntheses.getMenu().getItems()).filter(i -> "Show All Sessions".equals(i.getText())).findFirst().get();
		all.setSelection(true);
		all.notifyListeners(SWT.Selection, new Event());
		int row = column(syntheses, 3).indexOf("Do you want to pay now?");
		assertEquals("4.1004", syntheses.getItem(row).getText(0).trim());

		long before = System.currentTimeMillis() - 1000;
		syntheses.setSelection(row);
		File tmp = ownTmp(() -> syntheses.notifyListeners(SWT.MouseDoubleClick, new Event()));
		File[] played = tmp.listFiles(
				f -> f.getName().startsWith("mrcp") && f.getName().endsWith(".alw") && f.lastModified() >= before);
		assertEquals("the synthesized audio is handed to the player", 1, played.length);
		assertEquals(1200, played[0].length());
	}

	@Test
	public void aCollectorJarIsImportedAndCopiedAndAFolderWithoutTracesRefused() throws Exception {
		project = Ui.project("traces");
		File jar = File.createTempFile("collector", ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("logs/server1/trace.log"));
			out.write(Files.readAllBytes(new File("002_ibm/src/test/resources/traces/trace.log").toPath()));
		}
		File empty = Files.createTempDirectory("nologs").toFile();
		String[] refused = new String[1];
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARD).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Ui.when("New Trace Analysis File", shell -> {
			Ui.find(shell, Text.class, t -> ".wta".equals(t.getText())).setText("jar.wta");
			Ui.press(shell, "Next >");
			Button folder = Ui.choose(shell, "A folder of trace logs");
			List<Control> page = Arrays.asList(folder.getParent().getChildren());
			Text path = (Text) page.get(page.indexOf(folder) + 2);
			path.setText(empty.getPath());
			path.notifyListeners(SWT.KeyUp, new Event());
			Button finish = Ui.find(shell, Button.class, b -> "Finish".equals(b.getText().replace("&", "")));
			refused[0] = finish.isEnabled() ? "Finish enabled" : ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
			Button file = Ui.choose(shell, "A collector jar file");
			Text jarPath = (Text) page.get(page.indexOf(file) + 2);
			jarPath.setText(jar.getPath());
			jarPath.notifyListeners(SWT.KeyUp, new Event());
			Button copy = Ui.find(shell, Button.class, b -> "Copy the source trace data into the data folder".equals(b.getText()));
			copy.setSelection(true);
			Ui.press(shell, "Finish");
		});
		new WizardDialog(Ui.page().getWorkbenchWindow().getShell(), wizard).open();
		assertEquals("The folder holds no trace logs (trace*.log).", refused[0]);
		assertTrue(Ui.spinUntil(() -> Ui.page().getActiveEditor() != null, 30000));
		assertTrue("the jar is copied beside the data", project.getFolder("jar.wta.dat").getFile(jar.getName()).getLocation().toFile().isFile());
		Tree outline = Ui.find(Ui.page().getActiveEditor().getSite().getShell(), Tree.class,
				t -> t.getItemCount() == 2 && "All Sessions".equals(t.getItem(1).getText()));
		assertEquals(4, outline.getItem(1).getItemCount());
	}
}
