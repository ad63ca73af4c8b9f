/*
 * Runs the speech test tools against a test command server started in a child JVM for the whole
 * class, with four free ports passed to it as system properties and stub host tools placed first
 * on its PATH. The actions open modal dialogs, so each test registers when callbacks before
 * running the action; those callbacks fire from the dialog's nested event loop, drive its widgets
 * and may register further callbacks for the dialogs they open in turn. Results are copied into
 * one-element arrays inside the callbacks and asserted only after the action returns. The checks
 * cover the results text, the saved results files, the error shown when a save fails and the
 * server folder being emptied after each run.
 */
package com.ibm.voicetools.tests.vvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.voicetools.tests.ide.Ui;
import com.ibm.voicetools.vvt.CTSMResultsDialog;
import com.ibm.voicetools.vvt.CTTSResultsDialog;

/**
 * The speech test tools from the Voice Toolkit perspective's test tools action set, with the
 * project's test server started on this machine (ports and folder from its settings, the stand-in
 * test host tools on its PATH): a recognition test and a synthesis test show and save their
 * results; the configuration file wizard edits a file.
 */
public class TestToolsTest {

	/**
	 * The command server process, shared by all tests and destroyed after the last one.
	 */
	static Process server;
	/**
	 * Temporary folder handed to the server as vvt.dir; the tests expect it to be empty after
	 * every run.
	 */
	static File serverDir;
	/**
	 * Workspace project that holds the audio and grammar files the tests select.
	 */
	static IProject project;

	@BeforeClass
	public static void startServer() throws Exception {
		serverDir = Files.createTempDirectory("vvt-server").toFile();
		ProcessBuilder command = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				new File("105_vvt/target/classes").getAbsolutePath(), "-Dvvt.dir=" + serverDir);
		// For each port, a ServerSocket on port 0 gets a free port from the system and is closed
		// at once so the server can bind it; the number is set as a property of this JVM, where
		// the readiness loop below reads the command port, and passed to the server as a -D
		// option.
		for (String name : new String[] { "vvt.port.command", "vvt.port.transferTo", "vvt.port.transferFrom", "vvt.port.remove" }) {
			ServerSocket free = new ServerSocket(0);
			System.setProperty(name, String.valueOf(free.getLocalPort()));
			free.close();
			command.command().add("-D" + name + "=" + System.getProperty(name));
		}
		// The main class goes after every JVM option, since java passes anything after it to the
		// program as arguments.
		command.command().add("com.ibm.voicetools.vvt.VVTCommandServer");
		// The stub tools come first on PATH, so the server finds them before any other tools of
		// the same names.
		command.environment().put("PATH", new File("stubs/vvt-tools/bin").getAbsolutePath() + ":" + System.getenv("PATH"));
		server = command.inheritIO().start();
		// Waits up to 100 × 100 ms = 10 s for the command port to accept a connection; after that
		// the tests go on whether or not it ever did.
		for (int i = 0; i < 100; i++)
			try (Socket s = new Socket("localhost", Integer.getInteger("vvt.port.command"))) {
				break;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("vvttest");
		if (!project.exists())
			project.create(null);
		project.open(null);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * A file is created only when missing, so a file left by an earlier test keeps its first
	 * contents.
	 */
	static IFile file(String name, byte[] data) throws Exception {
		IFile file = project.getFile(name);
		if (!file.exists())
			file.create(new ByteArrayInputStream(data), true, null);
		return file;
	}

	/** Runs an action of the test tools action set, as its menu item does. */
	static void runAction(String id, IFile selected) throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// The test tools action set must be shown in the active page; the check goes through the
		// internal WorkbenchPage to read the page's action sets.
		assertTrue("the perspective shows the test tools", Arrays.stream(((org.eclipse.ui.internal.WorkbenchPage) window.getActivePage())
				.getActionSets()).anyMatch(set -> set.getId().equals("com.ibm.voicetools.vvt.TestToolsActionSet")));
		// Builds the action's delegate from the actionSets extension registry, as the workbench
		// does for a menu item; the proxy Action stands in for the menu's action and carries its
		// id.
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets"))
			for (IConfigurationElement action : set.getChildren("action"))
				if (action.getAttribute("id").equals(id)) {
					IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) action.createExecutableExtension("class");
					Action proxy = new Action() {
					};
					proxy.setId(id);
					delegate.init(window);
					// With no file given, the delegate gets an empty selection rather than null.
					delegate.selectionChanged(proxy, selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
					delegate.run(proxy);
					return;
				}
		throw new AssertionError("no action " + id);
	}

	/** When a shell with this title opens, runs the step on it (from the nested event loop of the dialog). */
	static void when(String title, Consumer<Shell> step) {
		Display display = Display.getCurrent();
		// The first look comes after 200 ms, then one every 100 ms; after 300 looks, about 30 s,
		// it stops silently and the step never runs.
		display.timerExec(200, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText())) {
						// The step runs on the UI thread inside the dialog's modal loop, so it may
						// open further dialogs and register further when callbacks.
						step.accept(shell);
						return;
					}
				if (++tries < 300)
					display.timerExec(100, this);
			}
		});
	}

	/**
	 * Collects matching descendants depth-first; the parent itself is never included.
	 */
	static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type));
		}
		return found;
	}

	static Text textWithTip(Shell shell, String tip) {
		// Fields are found by their tooltip text; get() throws if no field has this tooltip.
		return all(shell, Text.class).stream().filter(t -> tip.equals(t.getToolTipText())).findFirst().get();
	}

	static void press(Shell shell, String label) {
		all(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
	}

	static void pressId(Shell shell, int id) {
		all(shell, Button.class).stream().filter(b -> Integer.valueOf(id).equals(b.getData())).findFirst().get().notifyListeners(SWT.Selection, new Event());
	}

	static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.Modify, new Event());
	}

	/** Expands and selects the item of this path in the tree, as a click does. */
	static void select(Tree tree, String... path) {
		// Walks the path one level at a time, expanding each level but the last with an Expand
		// event first, so a tree that fills its children on expand has them before the next name
		// is searched.
		TreeItem[] items = tree.getItems();
		for (int i = 0; i < path.length; i++) {
			final String name = path[i];
			TreeItem item = Arrays.stream(items).filter(it -> it.getText().equals(name)).findFirst().get();
			if (i < path.length - 1) {
				Event expand = new Event();
				expand.item = item;
				tree.notifyListeners(SWT.Expand, expand);
				item.setExpanded(true);
				items = item.getItems();
			} else {
				// The last item is selected and a Selection event naming it is sent, since
				// selecting it in code alone sends no event.
				tree.setSelection(item);
				Event selection = new Event();
				selection.item = item;
				tree.notifyListeners(SWT.Selection, selection);
			}
		}
	}

	/** Names the file for the recorded audio in the CTTS wizard, through its Browse button. */
	static void chooseAudioFile(Shell wizard, String name) {
		// Registered before Browse is pressed, because the Save As dialog is modal and the press
		// returns only after it has closed.
		when("Save As", saveAs -> {
			select(all(saveAs, Tree.class).get(0), "vvttest");
			// the parent folder (filled by the tree), the file name, the title area's message
			type(all(saveAs, Text.class).get(1), name);
			pressId(saveAs, IDialogConstants.OK_ID);
		});
		press(wizard, "Browse...");
	}

	/** Saves the results over /dev/full, as over a file on a full disk, agreeing to replace it; returns the error shown. */
	static String saveToAFullDisk(Shell results, BiConsumer<String, String> saveLogFile, String text) {
		// Answers Yes to the overwrite question, and 500 ms later takes every shell the results
		// shell still owns as the error dialog, joining its labels' text and closing it. /dev/full
		// can be opened, but writing to it fails with no space left, so the save has to report an
		// error. Returns null if no such shell appeared.
		String[] error = new String[1];
		when("Overwrite Results File", question -> {
			results.getDisplay().timerExec(500, () -> {
				if (!results.isDisposed())
					for (Shell shell : results.getShells()) {
						error[0] = all(shell, org.eclipse.swt.widgets.Label.class).stream().map(l -> l.getText()).reduce("", String::concat);
						shell.close();
					}
			});
			press(question, "&Yes");
		});
		// The save runs on this thread and returns only after the question and the error dialog
		// have both closed.
		saveLogFile.accept("/dev/full", text);
		return error[0];
	}

	@Test
	public void recognitionTestRunsOnTheServerAndSavesItsResults() throws Exception {
		// 16000 bytes of 0xff: at 8 kHz mu-law, one byte per sample, that is 2.000 s of silence,
		// the length the results must show.
		byte[] audio = new byte[16000];
		Arrays.fill(audio, (byte) 0xff);
		IFile speech = file("speech.ulw", audio);
		file("drink.fsg", "drink grammar".getBytes());
		// Written beside the server folder, not inside it, so it does not affect the check that
		// the server folder is empty.
		File saved = new File(serverDir.getParentFile(), "ctsm-results-" + System.nanoTime() + ".txt");
		String[] shown = new String[2];
		// The host dialog opens first when the action runs, and the options dialog after it.
		when("Test Server", host -> {
			type(all(host, Text.class).get(0), "localhost");
			pressId(host, IDialogConstants.OK_ID);
		});
		when("Recognition Test (CTSM) Options", options -> {
			assertEquals(speech.getLocation().toOSString(), textWithTip(options, "The audio file (.ulw, .au or .mulaw) played to the recognizer").getText());
			type(textWithTip(options, "The recognition engine type, starting with asr"), "asrtest");
			when("Choose a Grammar File", grammars -> {
				select(all(grammars, Tree.class).get(0), "vvttest", "drink.fsg");
				// The chooser's last text field holds the grammar's weight, 50 as in the results
				// line checked below.
				type(all(grammars, Text.class).get(all(grammars, Text.class).size() - 1), "50");
				pressId(grammars, IDialogConstants.OK_ID);
			});
			press(options, "Add...");
			when("Recognition Test Results", results -> {
				shown[0] = all(results, StyledText.class).get(0).getText();
				((CTSMResultsDialog) results.getData()).saveLogFile(saved.getPath(), shown[0]);
				// The second save goes to a full disk and must leave an error message behind.
				shown[1] = saveToAFullDisk(results, ((CTSMResultsDialog) results.getData())::saveLogFile, shown[0]);
				pressId(results, IDialogConstants.OK_ID);
			});
			press(options, "Run");
			pressId(options, IDialogConstants.CANCEL_ID);
		});
		runAction("com.ibm.voicetools.vvt.ctsm", speech);
		assertNotNull("the results were not shown", shown[0]);
		assertTrue(shown[0], shown[0].contains("2.000 s of 8 kHz mu-law"));
		// 13 bytes is the length of "drink grammar", the grammar file's contents.
		assertTrue(shown[0], shown[0].matches("(?s).*grammar: \\S*drink.fsg  type gram  weight 50  13 bytes.*"));
		assertTrue(shown[0], shown[0].contains("engine: asrtest  connect mode: Call"));
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("calls: 1  recognitions: 0"));
		assertNotNull("a save to a full disk is not reported", shown[1]);
		// The server must delete each uploaded file once the run is over.
		assertEquals("the uploaded files are removed", 0, serverDir.list().length);
	}

	@Test
	public void synthesisTestShowsSavesAndPlaysItsRecording() throws Exception {
		File saved = new File(serverDir.getParentFile(), "ctts-results-" + System.nanoTime() + ".txt");
		String[] shown = new String[2];
		String[] recordings = new String[1];
		when("Synthesis Test (CTTS)", wizard -> {
			chooseAudioFile(wizard, "hello.ulaw");
			type(textWithTip(wizard, "Enter the host name of the test server"), "localhost");
			all(wizard, StyledText.class).get(0).setText("hello world");
			when("Synthesis Test Results", results -> {
				shown[0] = all(results, StyledText.class).get(0).getText();
				// The combo lists the recordings' paths; the one button with an image is pressed
				// to play the selected recording.
				recordings[0] = String.join(" ", all(results, Combo.class).get(0).getItems());
				all(results, Button.class).stream().filter(b -> b.getImage() != null).findFirst().get().notifyListeners(SWT.Selection, new Event());
				((CTTSResultsDialog) results.getData()).saveLogFile(saved.getPath(), shown[0]);
				shown[1] = saveToAFullDisk(results, ((CTTSResultsDialog) results.getData())::saveLogFile, shown[0]);
				pressId(results, IDialogConstants.OK_ID);
			});
			pressId(wizard, IDialogConstants.FINISH_ID);
		});
		runAction("com.ibm.voicetools.vvt.ctts", null);
		assertNotNull("the results were not shown", shown[0]);
		assertTrue(shown[0], shown[0].contains("phrase 1: hello world"));
		// Both recordings must be listed, the .pcm one first and then the .ulaw file named in the
		// wizard.
		assertTrue(recordings[0], recordings[0].matches("\\S*/hello.pcm \\S*/hello.ulaw"));
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("s of speech recorded"));
		assertNotNull("a save to a full disk is not reported", shown[1]);
		IFile recorded = project.getFile("hello.ulaw");
		assertTrue("the recording is in the workspace", recorded.exists());
		// More than 4000 bytes, that is over half a second of 8 kHz mu-law audio.
		assertTrue(recorded.getLocation().toFile().length() > 4000);
		assertEquals(0, serverDir.list().length);
	}

	@Test
	public void incompleteOptionsAndAnUnreachableServerAreReported() throws Exception {
		// 8000 zero bytes give an existing audio file; the options then name it with .wav appended
		// to have it refused.
		IFile speech = file("short.ulw", new byte[8000]);
		String[] errors = new String[2];
		boolean[] finish = new boolean[3];
		when("Test Server", host -> {
			// A name under the reserved .invalid domain never resolves, so no test server can
			// answer there.
			type(all(host, Text.class).get(0), "nohost.invalid");
			pressId(host, IDialogConstants.OK_ID);
		});
		when("Recognition Test (CTSM) Options", options -> {
			Text audio = textWithTip(options, "The audio file (.ulw, .au or .mulaw) played to the recognizer");
			type(audio, speech.getLocation().toOSString() + ".wav");
			type(textWithTip(options, "The recognition engine type, starting with asr"), "");
			when("Error", error -> {
				errors[0] = all(error, org.eclipse.swt.widgets.Label.class).stream().map(l -> l.getText()).reduce("", String::concat);
				error.close();
			});
			press(options, "Run");
			// complete options, but no test server at that host
			type(audio, speech.getLocation().toOSString());
			type(textWithTip(options, "The recognition engine type, starting with asr"), "asr");
			// The grammar entry is added to the list directly, in its own format of quoted path
			// and weight, without the Add dialog.
			all(options, org.eclipse.swt.widgets.List.class).get(0).add("\"" + speech.getLocation() + "\" 10");
			when("Test Server Connection Error", error -> {
				errors[1] = all(error, org.eclipse.swt.widgets.Label.class).stream().map(l -> l.getText()).reduce("", String::concat);
				error.close();
			});
			press(options, "Run");
			pressId(options, IDialogConstants.CANCEL_ID);
		});
		runAction("com.ibm.voicetools.vvt.ctsm", speech);
		assertTrue(errors[0], errors[0].contains("The audio file must be a .ulw, .au or .mulaw file.")
				&& errors[0].contains("Enter an engine type.") && errors[0].contains("Add at least one grammar."));
		assertTrue(errors[1], errors[1].contains("No results came from the test server on nohost.invalid."));

		when("Synthesis Test (CTTS)", wizard -> {
			chooseAudioFile(wizard, "check.ulaw");
			type(textWithTip(wizard, "Enter the host name of the test server"), "localhost");
			// Finish state with the audio file and host filled in, before the page switches to
			// script mode.
			finish[0] = Ui.enabled(wizard, IDialogConstants.FINISH_ID);
			Button script = all(wizard, Button.class).stream().filter(b -> b.getText().startsWith("Script:")).findFirst().get();
			Button commandLine = all(wizard, Button.class).stream().filter(b -> b.getText().startsWith("Command line:")).findFirst().get();
			script.setSelection(true);
			commandLine.setSelection(false);
			// Both mode switches send Selection to the script button; the page's listener reads
			// the selections set just before.
			script.notifyListeners(SWT.Selection, new Event());
			finish[1] = Ui.enabled(wizard, IDialogConstants.FINISH_ID);
			// back to the command line: the page keeps its mode for the next test
			script.setSelection(false);
			commandLine.setSelection(true);
			script.notifyListeners(SWT.Selection, new Event());
			pressId(wizard, IDialogConstants.CANCEL_ID);
		});
		runAction("com.ibm.voicetools.vvt.ctts", null);
		assertTrue("audio file, host and phrase complete the page", finish[0]);
		assertFalse("script mode needs a script file", finish[1]);

		// A fresh wizard with only the host filled in: Finish must stay disabled, so the earlier
		// test's audio file is not carried over.
		when("Synthesis Test (CTTS)", wizard -> {
			type(textWithTip(wizard, "Enter the host name of the test server"), "localhost");
			finish[2] = Ui.enabled(wizard, IDialogConstants.FINISH_ID);
			pressId(wizard, IDialogConstants.CANCEL_ID);
		});
		runAction("com.ibm.voicetools.vvt.ctts", null);
		assertFalse("the audio file of the earlier test does not complete the page", finish[2]);
	}

	@Test
	public void recognitionTestOnAGrammarInAnAudioFolderListsTheGrammar() throws Exception {
		// The folder is created only once; the grammar inside it is what the action gets as its
		// selection.
		if (!project.getFolder("audio").exists())
			project.getFolder("audio").create(true, true, null);
		IFile grammar = file("audio/drink.fsg", "drink grammar".getBytes());
		String[] fields = new String[2];
		when("Test Server", host -> {
			type(all(host, Text.class).get(0), "localhost");
			pressId(host, IDialogConstants.OK_ID);
		});
		when("Recognition Test (CTSM) Options", options -> {
			fields[0] = textWithTip(options, "The audio file (.ulw, .au or .mulaw) played to the recognizer").getText();
			fields[1] = String.join(" ", all(options, org.eclipse.swt.widgets.List.class).get(0).getItems());
			pressId(options, IDialogConstants.CANCEL_ID);
		});
		runAction("com.ibm.voicetools.vvt.ctsm", grammar);
		// A grammar as the selection fills the grammar list and leaves the audio field empty; its
		// list entry is the quoted path followed by a space and no weight.
		assertEquals("", fields[0]);
		assertEquals("\"" + grammar.getLocation() + "\" ", fields[1]);
	}

	@Test
	public void configurationFileWizardEditsTheFile() throws Exception {
		File config = File.createTempFile("vvt", ".cfg");
		Files.write(config.toPath(), "channels=1\n".getBytes());
		// The wizard comes from the new-wizard registry by id; WizardDialog.open blocks until it
		// closes, so every callback is registered first.
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("ConfigurationFile").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		when("Test Tools Configuration File", page -> {
			type(all(page, Text.class).get(0), config.getPath());
			when("Configuration File", edit -> {
				StyledText text = all(edit, StyledText.class).get(0);
				assertEquals("channels=1", text.getText().trim());
				text.setText("channels=4\ntrials=2");
				// the save asks its question in a Swing dialog; answer it from another thread
				new Thread(() -> {
					// The save question is a Swing dialog, which no SWT shell search can see, so
					// this thread polls the AWT windows up to 200 × 100 ms = 20 s and clicks Yes
					// once.
					for (int i = 0; i < 200; i++) {
						for (java.awt.Window w : java.awt.Window.getWindows())
							if (w.isShowing() && w instanceof javax.swing.JDialog)
								for (java.awt.Component c : all(((javax.swing.JDialog) w).getContentPane()))
									if (c instanceof javax.swing.JButton && "Yes".equals(((javax.swing.JButton) c).getText())) {
										// The click goes through invokeLater, because Swing
										// components must be used only on the AWT event thread.
										javax.swing.SwingUtilities.invokeLater(((javax.swing.JButton) c)::doClick);
										return;
									}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							return;
						}
					}
				}).start();
				// OK is pressed only after the thread has started, because the save question opens
				// during OK and holds this thread until it is answered.
				pressId(edit, IDialogConstants.OK_ID);
			});
			pressId(page, IDialogConstants.FINISH_ID);
		});
		new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
		assertEquals("channels=4\ntrials=2", new String(Files.readAllBytes(config.toPath())).trim());
	}

	/**
	 * Swing counterpart of the SWT search: every descendant depth-first, the parent excluded.
	 */
	static List<java.awt.Component> all(java.awt.Container parent) {
		List<java.awt.Component> found = new ArrayList<>();
		for (java.awt.Component c : parent.getComponents()) {
			found.add(c);
			if (c instanceof java.awt.Container)
				found.addAll(all((java.awt.Container) c));
		}
		return found;
	}
}
