/*
 * Drives the lexicon editor as a user would, through the shared Workbench helpers: the new lexicon
 * wizard, Import and Compose Pronunciation, conversion of .pbs pronunciation files, assist, format
 * and validation. Dialogs that the actions open as modal are answered by handlers registered with
 * Workbench.whenOpen before the action runs. Conversion is run through convert, which makes the
 * popup menu action from the extension registry and runs it on the file. The @After method closes
 * every editor unsaved, so no test starts with another test's editor or unsaved edits.
 */
package com.ibm.voicetools.tests.editors2;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.lxml.StructuredTextEditorLXML;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** The lexicon editor's jobs: new lexicon wizard, import and conversion of pronunciation files, assist, format, validate. */
public class LexiconEditorTest {
	/**
	 * A recognition lexicon header left open; tests append lexemes and the closing </lexicon>.
	 */
	static final String ASR_LEXICON = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE lexicon PUBLIC \"-//VOICE TOOLKIT//DTD LEXICON 1.0//EN\" \"lexicon.dtd\">\n"
			+ "<lexicon version=\"1.0\" xml:lang=\"en-US\" alphabet=\"x-ibmasr\">\n";

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	static StructuredTextEditorLXML open(IFile file) throws Exception {
		return (StructuredTextEditorLXML) IDE.openEditor(Workbench.page(), file, true);
	}

	static String document(StructuredTextEditorLXML editor) {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	@Test
	public void newLexiconWizardWritesARecognitionLexiconAndOpensIt() throws Exception {
		WizardDialog dialog = Workbench.openWizard("LexiconEditor");
		List<Text> texts = Ui.all((Composite) dialog.getCurrentPage().getControl(), Text.class);
		texts.get(texts.size() - 1).setText("words");
		Workbench.press(dialog.getShell(), IDialogConstants.FINISH_ID);

		IFile file = Workbench.project().getFile("words.lxml");
		String content = Workbench.text(file);
		assertTrue(content, content.contains("<!DOCTYPE lexicon PUBLIC \"-//VOICE TOOLKIT//DTD LEXICON 1.0//EN\""));
		// The wizard is expected to add case-sensitive="false" right after the alphabet attribute.
		assertTrue(content, content.matches("(?s).*<lexicon version=\"1.0\"[^>]* alphabet=\"x-ibmasr\"\\s+case-sensitive=\"false\">.*"));
		assertTrue(Workbench.page().getActiveEditor() instanceof StructuredTextEditorLXML);
	}

	@Test
	public void importPronunciationFileAddsItsWordsToTheOpenLexicon() throws Exception {
		// Each line of a .pbs file is "spelling | phonemes"; here there are two words, one lexeme
		// each.
		Workbench.file("names.pbs", "hello | HH AX L OW\nworld | W ER L DD\n");
		StructuredTextEditorLXML editor = open(Workbench.file("import.lxml", ASR_LEXICON + "</lexicon>\n"));
		// Registered before the action runs, since the modal dialog blocks run(); the polling
		// timer still fires inside the dialog's event loop.
		Workbench.whenOpen("Import Pronunciation File", shell -> {
			Text name = Ui.all(shell, Text.class).get(0);
			name.setText("names.pbs");
			Workbench.press(shell, IDialogConstants.OK_ID);
		});
		Workbench.menuAction("com.ibm.voicetools.editor.lxml.menu", "ImportPronunciationFile").run();

		String text = document(editor);
		assertTrue(text, text.matches("(?s).*<lexeme>\\s*<spelling>hello</spelling>\\s*<phoneme>HH AX L OW</phoneme>\\s*</lexeme>.*"));
		assertTrue(text, text.contains("<spelling>world</spelling>"));

		// the same words again: a spelling the lexicon has gets no second lexeme or pronunciation
		Workbench.whenOpen("Import Pronunciation File", shell -> {
			Ui.all(shell, Text.class).get(0).setText("names.pbs");
			Workbench.press(shell, IDialogConstants.OK_ID);
		});
		Workbench.menuAction("com.ibm.voicetools.editor.lxml.menu", "ImportPronunciationFile").run();
		// The second import must leave the document unchanged character for character.
		assertEquals(text, document(editor));
	}

	@Test
	public void composedPronunciationGoesIntoTheOpenLexicon() throws Exception {
		com.ibm.voicetools.tests.editors.VoiceXMLPronunciationTest.chooseTheLocalEngine();
		StructuredTextEditorLXML editor = open(Workbench.file("mylex.lxml", ASR_LEXICON + "</lexicon>\n"));
		Workbench.whenOpen("Compose Pronunciation", shell -> {
			Ui.all(shell, Text.class).get(0).setText("glimmerfox");
			// Generate Pronunciation fills the phoneme field from the local engine before OK takes
			// the result.
			Workbench.press(shell, "Generate Pronunciation");
			Workbench.press(shell, IDialogConstants.OK_ID);
		});
		Workbench.menuAction("com.ibm.voicetools.editor.lxml.menu", "ComposePronunciation").run();
		String text = document(editor);
		// Any non-empty phoneme string is accepted, since the exact phonemes come from the engine.
		assertTrue(text, text.matches("(?s).*<lexeme>\\s*<spelling>glimmerfox</spelling>\\s*<phoneme>[^<]+</phoneme>\\s*</lexeme>.*"));
	}

	@Test
	public void convertWritesALexiconOfThePoolFileBesideIt() throws Exception {
		IFile pool = Workbench.file("pool.pbs", "yes | Y EH S\n");
		// The lexicon is written beside the pool file with the same base name: pool.pbs gives
		// pool.lxml.
		convert(pool);

		String lexicon = Workbench.text(Workbench.project().getFile("pool.lxml"));
		assertTrue(lexicon, lexicon.contains("alphabet=\"x-ibmasr\""));
		assertTrue(lexicon, lexicon.matches("(?s).*<spelling>yes</spelling>\\s*<phoneme>Y EH S</phoneme>.*"));
	}

	static void convert(IFile file) throws Exception {
		// Only a popupMenus contribution with exactly this id is run; if none matches, the method
		// does nothing.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			if ("com.ibm.voicetools.editor.lxml.ui.convert".equals(e.getAttribute("id"))) {
				IActionDelegate convert = (IActionDelegate) e.getChildren("action")[0].createExecutableExtension("class");
				// Action is abstract, so an empty subclass stands in for the menu action passed to
				// the delegate.
				convert.selectionChanged(new Action() { }, new StructuredSelection(file));
				convert.run(new Action() { });
			}
	}

	@Test
	public void convertWritesNothingWhenTheUserSaysNoToSavingOrClosesTheMergeQuestion() throws Exception {
		IFile pool = Workbench.file("kept.pbs", "yes | Y EH S\n");
		// The pool file is opened in the plain text editor and changed but not saved, so
		// conversion has to ask about saving first.
		ITextEditor editor = (ITextEditor) IDE.openEditor(Workbench.page(), pool, "org.eclipse.ui.DefaultTextEditor");
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("no | N OW\n");
		Workbench.whenOpen("Convert Pronunciation File", shell -> Workbench.press(shell, IDialogConstants.NO_LABEL));
		convert(pool);
		// Answering No to saving writes no lexicon at all.
		assertTrue(!Workbench.project().getFile("kept.lxml").exists());

		// Closing without saving drops the unsaved edit before the second case.
		Workbench.page().closeAllEditors(false);
		IFile lexicon = Workbench.file("kept.lxml", ASR_LEXICON + "</lexicon>\n");
		// With kept.lxml already present the dialog asks about merging; closing its shell counts
		// as no answer, and the lexicon must stay as it was.
		Workbench.whenOpen("Convert Pronunciation File", Shell::close);
		convert(pool);
		assertEquals(ASR_LEXICON + "</lexicon>\n", Workbench.text(lexicon));
	}

	@Test
	public void contentAssistOffersTheChildrenOfALexeme() throws Exception {
		String content = ASR_LEXICON + "<lexeme>\n\n</lexeme>\n</lexicon>\n";
		StructuredTextEditorLXML editor = open(Workbench.file("assist.lxml", content));
		// "<lexeme>" is 8 characters, so adding 9 passes the first newline and puts the caret on
		// the empty line inside the element.
		String shown = Workbench.proposals(editor, content.indexOf("<lexeme>") + 9);
		assertTrue(shown, shown.contains("spelling") && shown.contains("phoneme"));
		// Proposals are joined with a space after each, so the trailing space catches only a
		// proposal whose text ends in lexeme, not a closing-tag proposal.
		assertTrue(shown, !shown.contains("lexeme "));
		// a tag name begun inside an element is completed
		String typed = ASR_LEXICON + "<lexeme>\n<spe\n</lexeme>\n</lexicon>\n";
		// Adding 4 puts the caret right after "<spe", where the partial tag name is completed.
		shown = Workbench.proposals(open(Workbench.file("named.lxml", typed)), typed.indexOf("<spe") + 4);
		assertTrue(shown, shown.contains("spelling"));
	}

	@Test
	public void formatIndentsAndValidateMarksWhatTheDTDDoesNotAllow() throws Exception {
		IFile file = Workbench.file("format.lxml", ASR_LEXICON + "<lexeme><spelling>a</spelling><sound/></lexeme></lexicon>\n");
		StructuredTextEditorLXML editor = open(file);
		editor.getAction("FormatDocument").run();
		// The formatter is expected to put lexeme on its own indented line and spelling on the
		// next one.
		assertTrue(document(editor), document(editor).matches("(?s).*\\R\\s+<lexeme>\\R\\s+<spelling>a</spelling>.*"));
		editor.doSave(null);

		Workbench.menuAction("com.ibm.voicetools.editor.lxml.menu", "ValidateFile").run();
		List<String> problems = Workbench.problems(file);
		// Exactly one problem must name the sound element, which the lexicon DTD does not allow
		// there.
		assertEquals(problems.toString(), 1, problems.stream().filter(p -> p.contains("sound")).count());
	}
}
