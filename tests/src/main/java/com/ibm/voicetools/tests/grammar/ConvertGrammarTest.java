/*
 * Writes a JSGF grammar into a fresh project, runs the Convert Grammar popup action on it and then
 * on the BNF it produced, and checks the output paths and text. convert() creates the action
 * delegate from the popupMenus extension registry, so the contributed class runs without any menu.
 * Message boxes titled Verify Pronunciation are closed while the test runs. Afterwards editors are
 * closed unsaved and the project is deleted.
 */
package com.ibm.voicetools.tests.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Convert Grammar (the grammar files' context menu): a JSGF grammar to BNF in Converted Files, and that
 * BNF back to JSGF, opened in the JSGF editor.
 */
public class ConvertGrammarTest {

	/**
	 * Set by the test so tearDown can delete the project, and null if the test failed before
	 * creating it.
	 */
	private IProject project;

	@Before
	public void setUp() {
		Fixtures.dismissMessages("Verify Pronunciation");
	}

	@After
	public void tearDown() throws Exception {
		Fixtures.stopDismissing();
		Fixtures.page().closeAllEditors(false);
		if (project != null)
			project.delete(true, true, null);
	}

	@Test
	public void convertsAJsgfGrammarToBnfAndBack() throws Exception {
		project = Fixtures.project("Conversions");
		IFile jsgf = Fixtures.file(project, "colors.jsgf", "#JSGF V1.0;\ngrammar colors;\npublic <color> = red | light green;\n");

		convert(jsgf);
		IFile bnf = project.getFile("Converted Files/colors.bnf");
		assertTrue(bnf.exists());
		// Whitespace is collapsed and trimmed, so only the rule text is compared and not the
		// converter's line layout.
		assertEquals("<<color>> = red | light green.", Fixtures.text(bnf).replaceAll("\\s+", " ").trim());

		convert(bnf);
		// Converting a file that already sits in Converted Files nests the output one Converted
		// Files folder deeper.
		IFile back = project.getFile("Converted Files/Converted Files/colors.jsgf");
		assertTrue(back.exists());
		// The file text is the failure message, so a mismatch shows what was written.
		assertTrue(Fixtures.text(back), Fixtures.text(back).replaceAll("\\s+", " ").contains("public <color> = red | light green;"));
		// The JSGF output is expected to be opened in the JSGF source editor.
		IEditorPart editor = Fixtures.page().getActiveEditor();
		assertEquals("com.ibm.voicetools.grammar.jsgf.srceditor.GrammarSEFEditor", editor.getClass().getName());
	}

	/** Runs the Convert Grammar action on the file as its context menu does. */
	private static void convert(IFile file) throws Exception {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			if ("com.ibm.voicetools.grammar.ConvertContribution".equals(contribution.getAttribute("id"))) {
				IActionDelegate delegate = (IActionDelegate) contribution.getChildren("action")[0].createExecutableExtension("class");
				// An empty Action serves as the IAction handed to the delegate, and its state is
				// never read.
				Action action = new Action() {
				};
				delegate.selectionChanged(action, new StructuredSelection(file));
				delegate.run(action);
				// Only the first matching contribution and its first action element are run.
				return;
			}
		throw new AssertionError("no Convert Grammar action");
	}
}
