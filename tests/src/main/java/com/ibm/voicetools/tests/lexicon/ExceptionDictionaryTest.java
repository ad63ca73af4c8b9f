/*
 * Tests the .eci exception dictionary: its new-file wizard, editor actions, builder and writer,
 * all against one project that is made before the first test and deleted after the last. The
 * wizard tests create the dialog without opening it and call performFinish directly instead of
 * pressing buttons. The editor tests run named actions on an opened ECIEditor. The builder and
 * writer tests compare markers and file text. Each test writes its own file names, so results from
 * one do not leak into another.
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
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconWriter;
import com.ibm.voicetools.manager.eci.ECIEditor;
import com.ibm.voicetools.manager.eci.ECIWriter;
import com.ibm.voicetools.manager.eci.WizardNewECIFileCreationPage;

/** The exception dictionary (.eci): new-file wizard, editor actions, builder and the ECI writer. */
public class ExceptionDictionaryTest {

	/**
	 * Set once in createProject and shared by every test, so no test may delete it.
	 */
	private static IProject project;

	@BeforeClass
	public static void createProject() throws Exception {
		project = Projects.create("eciTest", "com.ibm.voicetools.manager.eci.eci");
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		Projects.delete(project);
	}

	@Test
	public void newWizardCreatesAndOpensTheDictionary() throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("ExceptionDictionary").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(Projects.page().getWorkbenchWindow().getShell(), wizard);
		// create builds the pages without opening the dialog, so the file name can be set and
		// performFinish called from the test thread.
		dialog.create();
		((WizardNewECIFileCreationPage) wizard.getPages()[0]).setFileName("names");
		assertTrue(wizard.performFinish());
		dialog.close();
		Projects.spin(200);
		assertTrue(project.getFile("names.eci").exists());
		assertTrue(Projects.page().getActiveEditor() instanceof ECIEditor);
	}

	@Test
	public void wizardRefusesAnotherExtension() throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("ExceptionDictionary").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(Projects.page().getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		((WizardNewECIFileCreationPage) wizard.getPages()[0]).setFileName("names.txt");
		// Scheduled before performFinish, because the modal error dialog that finishing opens
		// keeps performFinish from returning until OK is pressed.
		Dialogs.answer("Invalid File Name", "OK");
		assertFalse(wizard.performFinish());
		dialog.close();
		assertFalse(project.getFile("names.txt").exists());
	}

	@Test
	public void sortAndLineNumberActions() throws Exception {
		// The lines are out of order and include a blank line, which the expected result shows the
		// sort drops.
		IFile file = Projects.file(project, "sort.eci", "zebra `[.1zi]\n\napple `[.1a]\nmango `[.1mA]\n");
		ECIEditor editor = (ECIEditor) Projects.open(file);
		editor.getAction("ECISortAction").run();
		assertEquals("apple `[.1a]\nmango `[.1mA]\nzebra `[.1zi]\n",
				((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()).get());
		// Toggled twice so the editor ends in the line-number state it started in.
		boolean numbers = editor.hasLineNumbers();
		editor.getAction("ToggleLineNumbersAction").run();
		assertEquals(!numbers, editor.hasLineNumbers());
		editor.getAction("ToggleLineNumbersAction").run();
	}

	@Test
	public void builderMarksMalformedLines() throws Exception {
		IFile file = Projects.file(project, "bad.eci", "hello `[.1hEl]\n  indented `[.1In]\nlonely\nbroken `[.1a\n");
		IFile good = Projects.file(project, "good.eci", "apple `[.1a]\n");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals("2,3,4", Projects.markerLines(file, "com.ibm.voicetools.manager.eci.ecimarker"));
		// good.eci is built in the same pass as bad.eci and must pick up none of its markers.
		assertEquals("a file checked after a bad one", "", Projects.markerLines(good, "com.ibm.voicetools.manager.eci.ecimarker"));
		// Rewriting the file with only its good line and building again must remove the old
		// markers.
		Projects.file(project, "bad.eci", "hello `[.1hEl]\n");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals("", Projects.markerLines(file, "com.ibm.voicetools.manager.eci.ecimarker"));
	}

	@Test
	public void writerAppendsAndReplacesEntries() throws Exception {
		IFile file = Projects.file(project, "written.eci", "apple `[.1a]\n");
		LexiconWriter writer = LexiconWriter.getWriter(null, "ECI");
		String path = file.getLocation().toOSString();
		// The pronunciation "hEl o" is written as one bracketed token per space-separated part,
		// `[.1hEl] `[.1o], and 0 is returned when the write succeeds.
		assertEquals(0, writer.writePronunciationToFile(Locale.US, path, new Lexicon("hello", "hEl o", 32)));
		assertEquals("apple `[.1a]\nhello `[.1hEl] `[.1o]\n", Projects.text(file));
		// With REPLACE_DUPLICATE, the existing apple line is rewritten in place instead of a
		// second apple line being appended.
		assertEquals(0, writer.writePronunciationToFile(Locale.US, path, new Lexicon("apple", "Ap", 32), LexiconWriter.REPLACE_DUPLICATE));
		assertEquals("apple `[.1Ap]\nhello `[.1hEl] `[.1o]\n", Projects.text(file));
		// For a path that is not an .eci file the writer returns 64 instead of 0.
		assertEquals(64, writer.writePronunciationToFile(Locale.US, path.replace(".eci", ".txt"), new Lexicon("a", "a", 32)));
		// Overriding getLocale switches the writer to the Japanese line format: the word, then
		// "futsuumeishi", then the pronunciation exactly as given.
		LexiconWriter japanese = new ECIWriter() {
			public Locale getLocale() {
				return Locale.JAPAN;
			}
		};
		assertEquals(0, japanese.writePronunciationToFile(Locale.JAPAN, path, new Lexicon("tokyo", "to o kyo", 32)));
		assertEquals("apple `[.1Ap]\nhello `[.1hEl] `[.1o]\ntokyo futsuumeishi to o kyo\n", Projects.text(file));
	}

	@Test
	public void playPronunciationOfTheCaretLine() throws Exception {
		IFile file = Projects.file(project, "play.eci", "hello `[.1hE] `[.1lo]\n");
		ECIEditor editor = (ECIEditor) Projects.open(file);
		File played = Projects.played(() -> {
			editor.getSelectionProvider().setSelection(new TextSelection(0, 0));
			editor.getAction("ECIPlayPronunciationAction").run();
		});
		// The size check only shows that more than a trivial amount of audio was written.
		assertTrue(played.length() > 1000);
	}
}
