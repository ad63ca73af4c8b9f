/*
 * Exercises the pronunciation pool features inside a running workbench: the new-file wizard,
 * editor actions, the builder and the PPL writer. One project that carries only the pool builder
 * is created before all tests and deleted after them. Each test writes its own files into it
 * through Projects, then drives the wizard, the PoolEditor, a full build or LexiconWriter. It then
 * checks file text, markers or the active editor. Tests reuse that one project, so files written
 * by one test stay in the workspace for the tests that follow.
 */
package com.ibm.voicetools.tests.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconWriter;
import com.ibm.voicetools.manager.pool.PoolEditor;
import com.ibm.voicetools.manager.pool.WizardNewPoolFileCreationPage;
import com.ibm.voicetools.tests.ide.Ui;

/** The pronunciation pool (.pbs/.pbsp): new-file wizard, editor actions, builder and the PPL writer. */
public class PoolTest {

	/**
	 * Set once before all tests and deleted after them; every test adds files to this same
	 * project.
	 */
	private static IProject project;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Projects.create("poolTest", "com.ibm.voicetools.manager.pool.pbs");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Projects.delete(project);
	}

	/**
	 * Returns the "PoolFile" wizard with its dialog created but never opened. Creating the dialog
	 * builds the pages, and they must exist before the first page's file name can be set. Callers
	 * close it through getContainer().getShell(). A failure to instantiate the wizard becomes an
	 * AssertionError, so the test fails at once.
	 */
	private static INewWizard openWizard(String fileName) {
		INewWizard wizard = null;
		try {
			wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("PoolFile").createWizard();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The project as selection makes it the folder the new file goes into, which is where the
		// tests' project.getFile checks look.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		new WizardDialog(Projects.page().getWorkbenchWindow().getShell(), wizard).create();
		((WizardNewPoolFileCreationPage) wizard.getPages()[0]).setFileName(fileName);
		return wizard;
	}

	@Test
	public void newWizardCreatesAndOpensThePool() throws Exception {
		// No extension is typed; the check below expects the wizard to have added ".pbs".
		INewWizard wizard = openWizard("names");
		assertTrue(wizard.performFinish());
		wizard.getContainer().getShell().close();
		// Lets queued UI events run so the editor opened on finish is the active one before the
		// checks.
		Projects.spin(200);
		assertTrue(project.getFile("names.pbs").exists());
		assertTrue(Projects.page().getActiveEditor() instanceof PoolEditor);
	}

	@Test
	public void wizardKeepsPbspAndRefusesAnotherExtension() throws Exception {
		INewWizard wizard = openWizard("phrases.pbsp");
		assertTrue(wizard.performFinish());
		wizard.getContainer().getShell().close();
		assertTrue(project.getFile("phrases.pbsp").exists());
		wizard = openWizard("names.wrd");
		// Arranged before performFinish, because the "Invalid File Name" message that the .wrd
		// name brings up appears during that call and is answered with OK.
		Dialogs.answer("Invalid File Name", "OK");
		assertFalse(wizard.performFinish());
		wizard.getContainer().getShell().close();
		Projects.spin(200);
		assertFalse(project.getFile("names.wrd").exists());
	}

	@Test
	public void sortAndLineNumberActions() throws Exception {
		// The expected result is plain character order: an apostrophe (0x27) precedes 'a' (0x61),
		// so the quoted "'new york'" line comes first, then apple, then zebra.
		IFile file = Projects.file(project, "sort.pbs", "zebra Z IY B R AH\napple AE P AH L\n'new york' N UW Y AO R K\n");
		PoolEditor editor = (PoolEditor) Projects.open(file);
		editor.getAction("PBSSortAction").run();
		assertEquals("'new york' N UW Y AO R K\napple AE P AH L\nzebra Z IY B R AH\n",
				editor.getDocumentProvider().getDocument(editor.getEditorInput()).get());
		// Checked against the starting state, whatever it is; the second toggle puts it back for
		// the later tests.
		boolean numbers = editor.hasLineNumbers();
		editor.getAction("ToggleLineNumbersAction").run();
		assertEquals(!numbers, editor.hasLineNumbers());
		editor.getAction("ToggleLineNumbersAction").run();
	}

	@Test
	public void builderMarksMalformedLines() throws Exception {
		// In bad.pbs the second line starts with spaces and the third has an apostrophe in an
		// unquoted word, while the first is well formed. worse.pbs holds only the apostrophe line.
		// tabbed.pbs separates word and phonemes with tabs.
		IFile file = Projects.file(project, "bad.pbs", "hello HH AH L OW\n  indented IH N\nit's IH T S\n");
		IFile worse = Projects.file(project, "worse.pbs", "it's IH T S\n");
		Projects.file(project, "tabbed.pbs", "hello\tHH AH L OW\n'new york'\tN UW Y AO R K\n");
		// Runs the pool builder over all three files before returning, so markers and the .wrd
		// output can be read right away.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// markerLines sorts the marker line numbers and joins them with commas, so "2,3" means the
		// second and third lines are marked and the first is not.
		assertEquals("2,3", Projects.markerLines(file, "com.ibm.voicetools.manager.pool.pbsmarker"));
		assertEquals("a pool checked after a bad one", "1", Projects.markerLines(worse, "com.ibm.voicetools.manager.pool.pbsmarker"));
		// The builder writes a .wrd file next to the pool, holding the word column of each entry
		// with quotes kept, and it accepts tab-separated entries.
		assertEquals("hello\n'new york'\n", Projects.text(project.getFile("tabbed.wrd")));
	}

	@Test
	public void builderChecksAPoolSavedWithoutAFinalNewline() throws Exception {
		IFile file = Projects.file(project, "unended.pbs", "hello HH AH L OW\nit's IH T S\n");
		PoolEditor editor = (PoolEditor) Projects.open(file);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// Removes only the final character, the last newline, so the saved text ends in "it's IH T
		// S" with no line end.
		document.replace(document.getLength() - 1, 1, "");
		editor.doSave(null); // the workspace's build runs in the background, the editor open
		// the build of the save appends the newline and marks the file anew; line 2's marker alone may be the first build's
		assertTrue(Ui.waitFor(() -> {
			try {
				// Requiring that no auto-build job is queued or running keeps the marker check
				// from passing between the first build and the one that rewrites the file.
				return Projects.text(file).endsWith("\n") && Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0
						&& "2".equals(Projects.markerLines(file, "com.ibm.voicetools.manager.pool.pbsmarker"));
			} catch (Exception e) {
				// Reading the file while the builder rewrites it can throw; that counts as not
				// done, so the polling goes on.
				return false;
			}
		}));
	}

	@Test
	public void writerAppendsEntriesToPoolAndWordFile() throws Exception {
		IFile file = Projects.file(project, "written.pbs", "apple AE P AH L\n");
		Projects.file(project, "written.wrd", "apple\n");
		// The "PPL" writer is looked up with a null first argument.
		LexiconWriter writer = LexiconWriter.getWriter(null, "PPL");
		String path = file.getLocation().toOSString();
		// A result of 0 means the entry was written. The multi-word word is appended, quoted, to
		// both the pool and its word file.
		assertEquals(0, writer.writePronunciationToFile(Locale.US, path, new Lexicon("new york", "N UW Y AO R K", 16)));
		assertEquals("apple AE P AH L\n'new york' N UW Y AO R K\n", Projects.text(file));
		assertEquals("apple\n'new york'\n", Projects.text(project.getFile("written.wrd")));
		// REPLACE_DUPLICATE changes the existing entry's pronunciation in place and keeps entry
		// order; the second replace shows quoted multi-word keys are matched as well.
		assertEquals(0, writer.writePronunciationToFile(Locale.US, path, new Lexicon("apple", "AE P L", 16), LexiconWriter.REPLACE_DUPLICATE));
		assertEquals("apple AE P L\n'new york' N UW Y AO R K\n", Projects.text(file));
		assertEquals(0, writer.writePronunciationToFile(Locale.US, path, new Lexicon("new york", "N UW Y AO K", 16), LexiconWriter.REPLACE_DUPLICATE));
		assertEquals("apple AE P L\n'new york' N UW Y AO K\n", Projects.text(file));
	}

	@Test
	public void composeAndPlayFromThePoolEditor() throws Exception {
		IFile file = Projects.file(project, "compose.pbs", "world\n");
		PoolEditor editor = (PoolEditor) Projects.open(file);
		editor.getSelectionProvider().setSelection(new TextSelection(0, 0));
		// Registered before the action runs, because the action opens the modal compose dialog and
		// does not return until it closes.
		Dialogs.when("Compose Pronunciation", shell -> {
			Dialogs.press(shell, "Generate Pronunciation");
			Dialogs.press(shell, "OK");
		});
		editor.getAction("PBSCreatePronunciationAction").run();
		String text = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		// Only the shape of the generated pronunciation is checked: uppercase symbols separated by
		// spaces after the word.
		assertTrue(text, text.matches("world [A-Z][A-Z ]*\n"));

		// Projects.played points audio output at a temp file. More than 1000 bytes is taken as
		// real sound, well past a bare 44-byte WAV header.
		File played = Projects.played(() -> {
			editor.getSelectionProvider().setSelection(new TextSelection(0, 0));
			editor.getAction("PBSPlayPronunciationAction").run();
		});
		assertTrue(played.length() > 1000);
	}
}
