/*
 * Builds a user version "3.0" that holds a copy of the default VoiceXML DTD with its own key and
 * name and no web URL. It then drives the new-file wizard page by page: the file name on the first
 * page, the catalog choice on the second, and the DTD selected in the third page's tree. It checks
 * the preview text and, after Finish, the file written into the shared Editors project, then
 * removes the DTD and version again and closes the editors.
 */
package com.ibm.voicetools.tests.editors;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.registry.LanguageSpec;
import com.ibm.voicetools.editor.registry.LanguageVersion;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The new VoiceXML file wizard with a DTD chosen from the language catalog: a user DTD with no web address is
 * named in the doctype by its file name, and the wizard shows the new file's content for the chosen DTD.
 */
public class NewFileWizardTest {

	@Test
	public void aChosenUserDTDWithoutWebAddressIsNamedByItsFile() throws Exception {
		LanguageSpec userVoiceXML = LanguageCatalog.findLanguageForContentTypeId(LanguageCatalogTest.VXML, true);
		LanguageVersion version = new LanguageVersion("3.0", null);
		version.setUserDefined(true);
		userVoiceXML.addVersion(version);
		// The copy starts from the default DTD; with the web URL set to null below, the doctype's
		// system id is expected to be the file name "vxml.dtd" rather than a web address.
		LanguageDTD dtd = new LanguageDTD(LanguageCatalog.getDefaultDTDForContentType(LanguageCatalogTest.VXML));
		dtd.setKey("-//TEST//DTD VOICEXML 3.0//EN");
		dtd.setName("Test VoiceXML 3.0");
		dtd.setWebUrl(null);
		version.addDTD(dtd);

		Wizard wizard = (Wizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("VoiceXMLEditor").createWizard();
		((org.eclipse.ui.INewWizard) wizard).init(PlatformUI.getWorkbench(), new StructuredSelection(VoiceXMLEditorTest.project()));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> texts = Ui.all((Composite) wizard.getStartingPage().getControl(), Text.class);
		// The last text field on the first page takes the name; "chosen" is given without an
		// extension and the file is later found as chosen.vxml.
		texts.get(texts.size() - 1).setText("chosen");
		Ui.press(dialog.getShell(), IDialogConstants.NEXT_ID);
		IWizardPage modes = dialog.getCurrentPage();
		// The second button on the modes page is taken to be the choose-from-catalog option;
		// setSelection fires no event, hence the Selection event sent next.
		Button chooseFromCatalog = Ui.all((Composite) modes.getControl(), Button.class).get(1);
		chooseFromCatalog.setSelection(true);
		chooseFromCatalog.notifyListeners(SWT.Selection, new Event());
		Ui.press(dialog.getShell(), IDialogConstants.NEXT_ID);
		Composite select = (Composite) dialog.getCurrentPage().getControl();
		Tree tree = Ui.all(select, Tree.class).get(0);
		// The search starts at the first top-level item, unlike the preference page, where it
		// starts at the second.
		TreeItem item = LanguageCatalogTest.find(tree, tree.getItems()[0], "Test VoiceXML 3.0");
		tree.setSelection(item);
		Event selected = new Event();
		selected.item = item;
		tree.notifyListeners(SWT.Selection, selected);
		// The first text on the selection page is read as the preview; its version "3.0" comes
		// from the version name given above, not from the copied DTD.
		String preview = Ui.all(select, Text.class).get(0).getText();
		assertTrue(preview, preview.contains("<vxml version=\"3.0\""));
		Ui.press(dialog.getShell(), IDialogConstants.FINISH_ID);

		IFile file = VoiceXMLEditorTest.project().getFile("chosen.vxml");
		String content = VoiceXMLEditorTest.text(file);
		assertTrue(content, content.contains("<!DOCTYPE vxml PUBLIC \"-//TEST//DTD VOICEXML 3.0//EN\" \"vxml.dtd\">"));
		// The DTD is removed before its version.
		dtd.remove();
		version.remove();
		VoiceXMLEditorTest.page().closeAllEditors(false);
	}
}
