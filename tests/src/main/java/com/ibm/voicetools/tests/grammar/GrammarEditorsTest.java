/*
 * Creates grammars through the ABNF new-file wizard and directly in a project, edits them through
 * the editors' documents, saves, and reads the files back to confirm each edit. The wizard dialog
 * opens without blocking: its file name and page are set in code, and its radio, text and Finish
 * widgets are found with Ui.all and sent selection events. Verify Pronunciation runs through each
 * editor's action, with the local engine chosen in setUp and Verify Pronunciation message boxes
 * closed until tearDown. The JSGF test also applies the colour preference page while capturing
 * System.err, and fails if an exception was printed.
 */
package com.ibm.voicetools.tests.grammar;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.voicetools.grammar.IGrammarDocument;

/**
 * File > New > ABNF Grammar from a word list, then editing it; editing a JSGF grammar in its editor, which takes
 * changed colour preferences; Verify Pronunciation in both marks the unknown words.
 */
public class GrammarEditorsTest {

	private IProject project;

	@Before
	public void setUp() {
		// Chosen before each test, since the pronunciation checks use the currently selected
		// engine.
		Fixtures.chooseLocalEngine();
		Fixtures.dismissMessages("Verify Pronunciation");
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.stopDismissing();
		// Editors are closed without saving so the project can be deleted.
		Fixtures.page().closeAllEditors(false);
		if (project != null)
			project.delete(true, true, null);
	}

	@Test
	public void createsAnAbnfGrammarFromAWordListAndEditsIt() throws Exception {
		project = Fixtures.project("AbnfGrammars");
		// The wizard is created from the new-wizard registry by its id, as File > New does.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("ABNFEditor").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		((WizardNewFileCreationPage) wizard.getPages()[0]).setFileName("answers.gram");
		dialog.showPage(wizard.getPages()[1]);
		// The last radio button in the dialog is taken as the word list option; the reduce keeps
		// the final element of the stream.
		Button wordListRadio = Ui.all(dialog.getShell(), Button.class).stream()
				.filter(b -> (b.getStyle() & SWT.RADIO) != 0).reduce((first, second) -> second).get();
		wordListRadio.setSelection(true);
		wordListRadio.notifyListeners(SWT.Selection, new Event());
		// The word list is the first multi-line text field, and each of its lines becomes an
		// alternative of the generated rule.
		Text wordList = Ui.all(dialog.getShell(), Text.class).stream().filter(t -> (t.getStyle() & SWT.MULTI) != 0)
				.findFirst().get();
		wordList.setText("yes\nno\nmaybe");
		for (Button b : Ui.all(dialog.getShell(), Button.class))
			if (Integer.valueOf(IDialogConstants.FINISH_ID).equals(b.getData()))
				b.notifyListeners(SWT.Selection, new Event());

		IFile grammar = project.getFile("answers.gram");
		// The file and the editor can appear after Finish returns, so both are polled.
		assertTrue(Ui.waitFor(() -> grammar.exists() && Fixtures.page().getActiveEditor() != null));
		String text = Fixtures.text(grammar);
		assertTrue(text, text.startsWith("#ABNF 1.0"));
		// With whitespace collapsed, the three words should form one parenthesised alternation in
		// the public rule.
		assertTrue(text, text.replaceAll("\\s+", " ").contains("public $rule = (yes | no | maybe);"));
		IEditorPart editor = Fixtures.page().getActiveEditor();
		assertEquals("com.ibm.voicetools.grammar.abnf.srceditor.GrammarSEFEditor", editor.getClass().getName());

		IDocument document = ((IGrammarDocument) editor).getDocument();
		// Replaces the five characters of the first occurrence of maybe.
		document.replace(document.get().indexOf("maybe"), 5, "zqpfjkw");
		editor.doSave(null);
		// The saved file on disk, not just the document, must hold the new word.
		assertTrue(Fixtures.text(grammar).contains("zqpfjkw"));

		// Pronunciation > Verify Pronunciation: the words the engine does not know get a marker
		((ITextEditor) editor).getAction("VerifyPronunciationAction").run();
		String marker = Fixtures.markers(grammar, "com.ibm.voicetools.grammar.abnf.srceditor.unknownwordmarker");
		// The markers are expected to be a single message stating a count of words; the count
		// itself is not checked.
		assertTrue(marker, marker.matches("\\d+ words have missing pronunciations\n"));
	}

	@Test
	public void editsAJsgfGrammarInItsEditor() throws Exception {
		project = Fixtures.project("JsgfGrammars");
		IFile grammar = Fixtures.file(project, "colors.jsgf", "#JSGF V1.0;\ngrammar colors;\npublic <color> = red | green;\n<other> = zqpfjkw;\n");
		IEditorPart editor = IDE.openEditor(Fixtures.page(), grammar, true);
		assertEquals("com.ibm.voicetools.grammar.jsgf.srceditor.GrammarSEFEditor", editor.getClass().getName());
		IDocument document = ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput());
		// Searching from offset 40 skips the header semicolons: the first two lines take 12 and 16
		// characters, and the ;\n found is at 56, ending the public rule, so | blue goes after
		// green.
		document.replace(document.get().indexOf(";\n", 40), 0, " | blue");
		editor.doSave(null);
		assertTrue(Fixtures.text(grammar).contains("public <color> = red | green | blue;"));
		((ITextEditor) editor).getAction("VerifyPronunciationAction").run();
		String marker = Fixtures.markers(grammar, "com.ibm.voicetools.grammar.jsgf.srceditor.unknownwordmarker");
		assertTrue(marker, marker.matches("\\d+ words have missing pronunciations\n"));

		// Window > Preferences > JSGF Grammar Colors, OK: the open editor takes the colours again without an error
		// (builds of earlier changes, which print their own errors, are over first)
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// System.err is captured only while the dialog runs, and the finally block restores it
		// even if the dialog throws.
		System.setErr(new PrintStream(err, true));
		try {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Fixtures.page().getWorkbenchWindow().getShell(),
					"com.ibm.voicetools.grammar.jsgf.preferences.ui.JSGFColorPage", null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// OK is pressed while the capture is active, so any exception the open editor prints
			// on taking the colours lands in err.
			Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
		} finally {
			System.setErr(stderr);
		}
		// The captured text is the failure message, so any printed stack trace is shown.
		assertFalse(err.toString(), err.toString().contains("Exception"));
	}
}
