/*
 * Tests Migrate Lexicon by running its popup menu action on chosen files and answering its wizard
 * and any Overwrite question from timed handlers. migrate builds the action from the extension
 * registry and passes it the selection. It registers the dialog handlers before run, because the
 * wizard is modal, and returns the summary text the wizard shows. The tests then check the copies
 * in Migrated Lexicons, the untouched originals and the summary's Migrated and Skipped lines.
 */
package com.ibm.voicetools.tests.editors2;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IActionDelegate;
import org.junit.Test;

/**
 * Migrate Lexicon on lexicon files: the speech recognition lexicons of a language whose phoneme set
 * changed get a converted copy in the folder Migrated Lexicons; the summary tells what was done.
 */
public class LexiconMigrationTest {
	/**
	 * A Spanish recognition lexicon; the test expects its phonemes to change in migration.
	 */
	static final String SPANISH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<lexicon version=\"1.0\" xml:lang=\"es-ES\" alphabet=\"x-ibmasr\">\n"
			+ "<lexeme><spelling>hola</spelling><phoneme>AA BF</phoneme></lexeme>\n</lexicon>\n";
	/**
	 * The same lexicon declared as ISO-8859-1, with a spelling containing a character outside
	 * ASCII, to check that the copy keeps the file's encoding.
	 */
	static final String LATIN = SPANISH.replace("UTF-8", "ISO-8859-1").replace("hola", "a\u00f1o");

	/** Runs Migrate Lexicon on the files; answers the summary the wizard shows at its end. */
	static String migrate(String overwriteAnswer, IFile... files) throws Exception {
		// If more than one contribution carries the id, the last one found is used.
		IActionDelegate migrate = null;
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			if ("com.ibm.voicetools.migration.lexicon.lxml".equals(e.getAttribute("id")))
				migrate = (IActionDelegate) e.getChildren("action")[0].createExecutableExtension("class");
		Action action = new Action() { };
		action.setId("com.ibm.voicetools.migration.lexicon.popup");
		migrate.selectionChanged(action, new StructuredSelection(files));
		// A one-element array, because the wizard handler lambda fills in the summary.
		String[] summary = new String[1];
		if (overwriteAnswer != null)
			Workbench.whenOpen("Overwrite", shell -> Workbench.press(shell, overwriteAnswer));
		Workbench.whenOpen("Lexicon Migration", shell -> {
			// Next leads to the summary page, whose first StyledText is read before Finish closes
			// the wizard.
			Workbench.press(shell, IDialogConstants.NEXT_ID);
			summary[0] = Ui.all(shell, StyledText.class).get(0).getText();
			Workbench.press(shell, IDialogConstants.FINISH_ID);
		});
		// Blocks while the modal wizard is open; the handlers do their work inside it, so the
		// summary is set by the time this returns.
		migrate.run(action);
		return summary[0];
	}

	@Test
	public void migrationWritesTheConvertedPhonemesInTheTargetFolder() throws Exception {
		IFile spanish = Workbench.file("hola.lxml", SPANISH);
		IFile english = Workbench.file("hello.lxml", SPANISH.replace("es-ES", "en-US"));
		IFile latin = Workbench.project().getFile("anio.lxml");
		// Created from ISO-8859-1 bytes directly, because Workbench.file always writes UTF-8.
		latin.create(new ByteArrayInputStream(LATIN.getBytes("ISO-8859-1")), true, null);
		String summary = migrate(null, spanish, english, latin);

		String migrated = Workbench.text(Workbench.project().getFile("Migrated Lexicons/hola.lxml"));
		assertTrue(migrated, migrated.contains("<phoneme>A_S _BF</phoneme>"));
		assertEquals(SPANISH, Workbench.text(spanish));
		// The English lexicon needs no migration, so it gets no copy.
		assertFalse(Workbench.project().getFile("Migrated Lexicons/hello.lxml").exists());
		assertTrue(summary, summary.contains("Migrated/Editors2/hola.lxml"));
		assertTrue(summary, summary.contains("Skipped/Editors2/hello.lxml --> No migration needed"));
		// Read as ISO-8859-1 bytes from disk to show that the migrated copy keeps the original
		// encoding.
		String latinCopy = new String(Files.readAllBytes(Workbench.project().getFile("Migrated Lexicons/anio.lxml").getLocation().toFile().toPath()), "ISO-8859-1");
		assertTrue(latinCopy, latinCopy.contains("<spelling>a\u00f1o</spelling><phoneme>A_S _BF</phoneme>"));
	}

	@Test
	public void anExistingMigratedCopyIsKeptWhenTheUserSaysNo() throws Exception {
		IFile spanish = Workbench.file("adios.lxml", SPANISH);
		// The folder must exist before a copy can be put in it, and on a later run it already may.
		if (!Workbench.project().getFolder("Migrated Lexicons").exists())
			Workbench.project().getFolder("Migrated Lexicons").create(true, true, null);
		// A placeholder copy whose content must survive when the user declines to overwrite.
		Workbench.file("Migrated Lexicons/adios.lxml", "x");
		String summary = migrate(IDialogConstants.NO_LABEL, spanish);

		assertEquals("x", Workbench.text(Workbench.project().getFile("Migrated Lexicons/adios.lxml")));
		assertTrue(summary, summary.contains("Skipped/Editors2/adios.lxml --> Not overwritten"));
	}
}
