/*
 * Drives the grammar conversion wizard through its pages the way a user would, then checks the
 * summary it returns and the files written under ConvertedGrammars. Each test builds a fresh
 * GrammarConversion project, stores it in the shared field, and tearDown deletes it. convert
 * selects the source type by index, ticks the files and presses Next past the remaining pages. The
 * last test also checks that unsaved edits in open editors are saved before conversion, by
 * answering the save prompt from a timer.
 */
package com.ibm.voicetools.tests.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.grammar.converter.GrammarABNF;

import java.io.StringReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** The grammar conversion wizard, opened by its action set's action: JSGF to SRGS XML, SRGS XML to SRGS ABNF. */
public class GrammarConversionTest {

	/**
	 * Action id passed to Wizard.run to open the wizard.
	 */
	static final String ACTION = "com.ibm.voicetools.conversion.grammar.GrammarConversionAction";

	private IProject project;

	@After
	public void tearDown() throws Exception {
		// Deletes the project's contents from disk too, so the next test can recreate a project
		// with the same name from scratch.
		project.delete(true, true, null);
	}

	/** Runs the wizard on the files of the source type (its index in the type list) with the default target. */
	static String convert(int sourceType, String... files) throws Exception {
		return Wizard.run(ACTION, "Grammar Conversion", shell -> {
			Wizard.press(shell, "Next >");
			Combo type = Wizard.find(shell, Combo.class);
			type.select(sourceType);
			// Combo.select does not send a Selection event in SWT, so the listeners are notified
			// by hand to make the wizard react to the new source type.
			type.notifyListeners(SWT.Selection, new Event());
			Wizard.tickFiles(shell, "GrammarConversion", files);
			Wizard.press(shell, "Next >");
			Wizard.press(shell, "Next >"); // the target the source type allows
			Wizard.press(shell, "Next >"); // converts
		});
	}

	@Test
	public void convertsJsgfToSrgsXml() throws Exception {
		project = Wizard.project("GrammarConversion");
		Wizard.file(project, "colors.jsgf", "#JSGF V1.0;\ngrammar colors;\npublic <color> = red | [light] green;\n");
		Wizard.file(project, "colors.bnf", "<<color>> = red.\n"); // the project is shown for BNF first

		// Index 1 is the JSGF source type in this wizard's type list.
		String summary = convert(1, "colors.jsgf");
		assertTrue(summary, summary.contains("Converted: /GrammarConversion/colors.jsgf"));
		// Collapsing whitespace makes the assertions independent of how the output is indented.
		String xml = Wizard.text(project.getFile("ConvertedGrammars/colors.grxml")).replaceAll("\\s+", " ");
		assertTrue(xml, xml.contains("<rule id=\"color\" scope=\"public\">"));
		// The optional [light] in the JSGF source is expected to come out as an item with repeat
		// 0-1.
		assertTrue(xml, xml.contains("<one-of> <item> red </item> <item> <item repeat=\"0-1\"> light </item> green </item> </one-of>"));
	}

	@Test
	public void convertsSrgsXmlToAbnf() throws Exception {
		project = Wizard.project("GrammarConversion");
		Wizard.file(project, "answer.grxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE grammar PUBLIC \"-//W3C//DTD GRAMMAR 1.0//EN\" \"http://www.w3.org/TR/speech-grammar/grammar.dtd\">\n"
				+ "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" xml:lang=\"en-US\" root=\"answer\">\n"
				+ "<rule id=\"answer\" scope=\"public\"><one-of><item>yes<tag>out=1;</tag></item><item><ruleref uri=\"#no\"/></item></one-of></rule>\n"
				+ "<rule id=\"no\">no <item repeat=\"0-1\">thanks</item></rule>\n</grammar>\n");

		// The rule element is never closed, so this XML is malformed and its conversion should
		// fail.
		Wizard.file(project, "broken.grxml", "<?xml version=\"1.0\"?>\n<grammar version=\"1.0\" root=\"a\"><rule id=\"a\">yes</grammar>\n");

		Wizard.file(project, "dated.grxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE grammar PUBLIC \"-//W3C//DTD GRAMMAR 1.0//EN\" \"http://www.w3.org/TR/2003/CR-speech-grammar-20031204/w3c-20031204-grammar.dtd\">\n"
				+ "<grammar version=\"1.0\" root=\"a\"><rule id=\"a\" scope=\"public\">yes</rule></grammar>\n");

		String summary = convert(2, "answer.grxml", "broken.grxml", "dated.grxml");
		assertTrue(summary, summary.contains("Converted: /GrammarConversion/answer.grxml"));
		assertTrue(summary, summary.contains("Converted: /GrammarConversion/dated.grxml")); // its DTD the editors' grammar DTD
		assertTrue(summary, summary.contains("Failed: /GrammarConversion/broken.grxml --> "));
		// A failed conversion must leave no partial output file.
		assertTrue(!project.getFile("ConvertedGrammars/broken.gram").exists());
		IFile abnf = project.getFile("ConvertedGrammars/answer.gram");
		String text = Wizard.text(abnf);
		// The header is expected to take its language from xml:lang and its root from the root
		// attribute. The tag is expected as {out=1;}, the ruleref #no as $no, and the repeat 0-1
		// item as [ thanks ].
		assertEquals("#ABNF 1.0 UTF-8; language en-US; mode voice; root $answer; "
				+ "public $answer = ( ( yes {out=1;} ) | ( $no ) ); $no = no [ thanks ];", text.replaceAll("\\s+", " ").trim());
		new GrammarABNF().read(new StringReader(text), false); // the ABNF reader takes it
	}

	@Test
	public void savesEveryChangedEditorOfTheFilesBeforeConverting() throws Exception {
		project = Wizard.project("GrammarConversion");
		Wizard.file(project, "colors.bnf", "<<color>> = red.\n");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		String[][] edits = { { "colors.jsgf", "red", "blue" }, { "sizes.jsgf", "big", "small" } };
		try {
			for (String[] edit : edits) {
				IFile file = Wizard.file(project, edit[0], "#JSGF V1.0;\ngrammar g;\npublic <a> = " + edit[1] + ";\n");
				ITextEditor editor = (ITextEditor) IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor");
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				// The edit stays unsaved, so the file on disk still holds the old word (red or
				// big).
				document.set(document.get().replace(edit[1], edit[2]));
			}
			Display display = Display.getCurrent();
			// Polls for the Save Resources dialog, first after 200 ms and then every 100 ms, for
			// up to 300 tries (about 30 seconds), and answers Yes so the edits are saved.
			display.timerExec(200, new Runnable() {
				int tries = 0;

				public void run() {
					for (Shell shell : display.getShells())
						if (shell.isVisible() && "Save Resources".equals(shell.getText())) {
							Wizard.press(shell, "Yes");
							return;
						}
					if (++tries < 300)
						display.timerExec(100, this);
				}
			});
			convert(1, "colors.jsgf", "sizes.jsgf");
		} finally {
			// Closes the editors without saving, so no leftover dirty editor prompts in later
			// tests.
			page.closeAllEditors(false);
		}
		for (String[] edit : edits) {
			// For example, colors.jsgf becomes colors.grxml. It must contain blue, the saved edit
			// rather than the original red.
			String xml = Wizard.text(project.getFile("ConvertedGrammars/" + edit[0].replace("jsgf", "grxml")));
			assertTrue(xml, xml.contains(edit[2]));
		}
	}
}
