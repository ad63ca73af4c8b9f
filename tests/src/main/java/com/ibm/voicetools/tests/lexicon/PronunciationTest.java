/*
 * Tests composing pronunciations through the engine that Projects.create selects. It covers the
 * ECI editor action, the Swing IPA keyboard, the Pronunciation wizard writing into a pool file,
 * and LexiconManager's library calls. Modal SWT dialogs are answered by handlers registered
 * through Dialogs.when before the call that opens them. The LexiconComposer frame is found by
 * scanning Frame.getFrames and driven on the AWT event thread through SwingUtilities.invokeLater.
 * Results are checked by the shape of the inserted text, because generated phonemes depend on the
 * engine.
 */
package com.ibm.voicetools.tests.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.voicetools.engines.EngineGrammarTestListener;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconAudio;
import com.ibm.voicetools.lexicon.LexiconComposer;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.manager.eci.ECIEditor;
import com.ibm.voicetools.tests.callflow.CallFlowTest;

/** Composing a pronunciation with the selected engine and applying it to an editor or a file. */
public class PronunciationTest {

	/**
	 * A project without builders, so no build rewrites or marks the files these tests write.
	 */
	private static IProject project;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Projects.create("pronunciationTest");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Projects.delete(project);
	}

	@Test
	public void composedPronunciationIsAppliedToTheEditor() throws Exception {
		IFile file = Projects.file(project, "compose.eci", "hello\n");
		ECIEditor editor = (ECIEditor) Projects.open(file);
		// the word on the caret line
		Dialogs.when("Compose Pronunciation", shell -> {
			Dialogs.press(shell, "Generate Pronunciation");
			Dialogs.press(shell, "OK");
		});
		editor.getSelectionProvider().setSelection(new TextSelection(0, 0));
		editor.getAction("ECICreatePronunciationAction").run();
		String text = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		// The expected line is the word, a space, a group "`[.1…]", and then zero or more further
		// " `[…]" groups.
		assertTrue(text, text.matches("hello `\\[\\.1[^\\]]+\\]( `\\[[^\\]]+\\])*\n"));
	}

	@Test
	public void pronunciationComposedOnTheIpaKeyboard() throws Exception {
		// The file is empty, so the word comes from what is typed into the dialog rather than from
		// the caret line.
		IFile file = Projects.file(project, "keyboard.eci", "");
		ECIEditor editor = (ECIEditor) Projects.open(file);
		// A one-element array lets the Swing callback hand the typed symbols back, since lambdas
		// can only capture effectively final locals.
		String[] typed = new String[1];
		Dialogs.when("Compose Pronunciation", shell -> {
			Dialogs.texts(shell, new ArrayList<Text>()).get(0).setText("ah");
			// Once the keyboard frame is visible, the clicks run on the AWT thread, because Swing
			// components must only be touched there.
			Dialogs.once(() -> composer() != null, () -> SwingUtilities.invokeLater(() -> {
				// the first symbol key, then OK
				JFrame frame = composer();
				for (Component c : frame.getContentPane().getComponents())
					if (c instanceof JButton && c.getClass().getName().startsWith(LexiconComposer.class.getName() + "$")) {
						((JButton) c).doClick();
						break;
					}
				// The first content component is read as the field holding the composed symbols,
				// before OK closes the frame.
				typed[0] = ((JTextField) frame.getContentPane().getComponent(0)).getText();
				// The keyboard's OK button sits two panels deep, so the search descends JPanel
				// inside JPanel and matches on the text "OK".
				for (Component c : frame.getContentPane().getComponents())
					if (c instanceof JPanel)
						for (Component b : ((JPanel) c).getComponents())
							if (b instanceof JPanel)
								for (Component o : ((JPanel) b).getComponents())
									if (o instanceof JButton && "OK".equals(((JButton) o).getText()))
										((JButton) o).doClick();
			}));
			// The dialog's OK waits until symbols were captured and the keyboard has closed, so
			// the composed text has reached the dialog first.
			Dialogs.once(() -> typed[0] != null && composer() == null, () -> Dialogs.press(shell, "OK"));
			// Opens the keyboard; both once handlers above are already registered, so they are in
			// place when it appears.
			Dialogs.press(shell, "Compose with IPA...");
		});
		editor.getSelectionProvider().setSelection(new TextSelection(0, 0));
		editor.getAction("ECICreatePronunciationAction").run();
		String text = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		assertTrue(typed[0], typed[0].length() > 0);
		// One symbol key gives exactly one bracket group, with no further groups allowed.
		assertTrue(text, text.matches("ah `\\[\\.1[^\\]]+\\]\n"));
	}

	/** The IPA keyboard while it is shown. */
	private static JFrame composer() {
		// The visibility test makes a closed keyboard count as gone, which the wait before the
		// dialog's OK relies on.
		for (Frame f : Frame.getFrames())
			if (f instanceof LexiconComposer && f.isVisible())
				return (JFrame) f;
		return null;
	}

	/** Types the word in the compose dialog, generates its pronunciation and presses OK. */
	private static void composeWhenAsked(String word) {
		Dialogs.when("Compose Pronunciation", shell -> {
			Dialogs.texts(shell, new ArrayList<Text>()).get(0).setText(word);
			Dialogs.press(shell, "Generate Pronunciation");
			Dialogs.press(shell, "OK");
		});
	}

	/** Picks the file in the resource chooser with this title: its project in the tree, then its name in the list. */
	private static void chooseWhenAsked(String title, IFile file) {
		// Setting the tree selection fires no listeners, so a Selection event carrying the item is
		// sent to make the chooser fill its table for that project.
		Dialogs.when(title, shell -> {
			Tree tree = find(shell, Tree.class);
			for (TreeItem item : tree.getItems())
				if (item.getText().equals(file.getProject().getName())) {
					tree.setSelection(item);
					Event e = new Event();
					e.item = item;
					tree.notifyListeners(SWT.Selection, e);
				}
			Table table = find(shell, Table.class);
			// The table fills after the tree event is handled, so the row is selected only once
			// the file name is listed.
			Dialogs.once(() -> item(table, file.getName()) != null, () -> {
				TableItem item = item(table, file.getName());
				table.setSelection(item);
				Event e = new Event();
				e.item = item;
				table.notifyListeners(SWT.Selection, e);
				Dialogs.press(shell, "OK");
			});
		});
	}

	private static TableItem item(Table table, String text) {
		for (TableItem item : table.getItems())
			if (item.getText().equals(text))
				return item;
		return null;
	}

	/**
	 * A depth-first search in child order that returns the first control of the type; the parent
	 * itself is not tested, and the result is null if none matches.
	 */
	private static <T> T find(org.eclipse.swt.widgets.Composite parent, Class<T> type) {
		for (org.eclipse.swt.widgets.Control c : parent.getChildren()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof org.eclipse.swt.widgets.Composite) {
				T t = find((org.eclipse.swt.widgets.Composite) c, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@Test
	public void pronunciationWizardComposesIntoAPoolFile() throws Exception {
		IFile pool = Projects.file(project, "wizard.pbs", "apple AE P AH L\n");
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("Pronunciation").createWizard();
		// An empty selection gives the wizard no pool, so the pool must come from the chooser.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(Projects.page().getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		// Both handlers are set before performFinish: the compose dialog is answered with
		// "seattle", and the chooser picks the pool.
		composeWhenAsked("seattle");
		chooseWhenAsked("Choose a pool file", pool);
		assertTrue(wizard.performFinish());
		dialog.close();
		// The composed entry is appended after the existing one, with the earlier content
		// unchanged.
		assertEquals("apple AE P AH L\nseattle S IY AE DX AX L\n", Projects.text(pool)); // every sound of espeak-ng's phonemes
	}

	@Test
	public void libraryCallsGoThroughTheSelectedEngine() throws Exception {
		LexiconManager manager = new LexiconManager(project);
		Lexicon[] prons = manager.getPronunciation(new Lexicon("hello"), 32);
		assertTrue(prons[0].getPronunciationString().length() > 0);
		LexiconAudio audio = manager.getAudioFromText("hello");
		assertTrue(audio.getBytes().length > 0);
		manager.playPronunciation(prons[0]);

		IFile pool = project.getFile("generated.pbs");
		// 0 signals success; the manager writes through the OS path, so the workspace is refreshed
		// to take in the new file.
		assertEquals(0, manager.generatePool(project, pool.getLocation().toOSString(), new ArrayList<String>(Arrays.asList("hello", "world"))));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		String text = Projects.text(pool);
		assertTrue(text, text.matches("hello \\S.*\nworld \\S.*\n"));
		// a word without a pronunciation is still written, and the user is told of it
		List<String> shown = new ArrayList<String>();
		// Collects the text of each message box the manager shows. The empty word must raise
		// exactly one, and the call still returns 0.
		CallFlowTest.answerMessageBoxes(shown);
		assertEquals(0, manager.generatePool(project, pool.getLocation().toOSString(), new ArrayList<String>(Arrays.asList("hello", ""))));
		assertEquals(1, shown.size());

		IFile eci = Projects.file(project, "added.eci", "");
		assertEquals(0, manager.addPronunciationToDictionary(eci.getLocation().toOSString(), new Lexicon("hello")));
		// The dictionary line reuses the form "`[.1…]" with the same pronunciation the engine
		// returned earlier.
		assertEquals("hello `[.1" + prons[0].getPronunciationString() + "]\n", Projects.text(eci));

		// words the recognizer does not know leave the list; those the project's pools do not hold come back
		Projects.file(project, "names.pbs", "qwxzvbn K W IH K S\n");
		// Pool and word file both list qwxzvbn, so the project's pools hold it.
		Projects.file(project, "names.wrd", "qwxzvbn\n");
		ArrayList<String> words = new ArrayList<String>(Arrays.asList("hello", "qwxzvbn", "zqpfjkw"));
		// Traced: hello is known and stays; qwxzvbn and zqpfjkw are unknown and leave the list. Of
		// those, only zqpfjkw is absent from the pools, so only it is returned.
		assertEquals(Arrays.asList("zqpfjkw"), manager.checkVocabulary(project, words));
		assertEquals(Arrays.asList("hello"), words);

		// No grammars and a listener that ignores every callback; only a non-null result is
		// required.
		assertNotNull(manager.testGrammars(new String[0], new EngineGrammarTestListener() {
			public void engineState(float stateTime) {}
			public void setAudioLevel(float level) {}
			public void status(int messageType, String statusString, String[] paramList) {}
			public void wordRecognized(Hashtable gzrObject) {}
			public void wordRejected(Hashtable rejectionTable) {}
		}));
	}
}
