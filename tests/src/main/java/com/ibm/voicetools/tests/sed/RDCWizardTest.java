/*
 * Drives the RDC wizard on a VoiceXML file in the shared "OlderEditors" project. The file is
 * opened in a StructuredTextEditor with the caret placed after a block. whenOpen timers then
 * answer the wizard's shells as they appear, and the action is run from the editor's VoiceXML
 * menu. The test checks the resulting document and the component files copied into the project.
 * file and VXML are also used by other test classes, and closeEditors discards unsaved changes
 * after each test.
 */
package com.ibm.voicetools.tests.sed;

import static com.ibm.voicetools.tests.ide.Ui.all;
import static com.ibm.voicetools.tests.ide.Ui.press;

import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.io.ByteArrayInputStream;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.junit.After;
import org.junit.Test;

/** The RDC wizard, from the VoiceXML editor's menu: choose a component, finish, see it inserted and copied. */
public class RDCWizardTest {
	/**
	 * XML declaration plus the VoiceXML 2.1 DOCTYPE, as a prefix for file contents that should
	 * count as having a doctype.
	 */
	static final String VXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE vxml PUBLIC \"-//W3C//DTD VOICEXML 2.1//EN\" \"http://www.w3.org/TR/voicexml21/vxml.dtd\">\n";

	/**
	 * Created on first use and opened each time; it is never deleted here, so files persist across
	 * tests and classes.
	 */
	static IProject project() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("OlderEditors");
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	/**
	 * Overwrites an existing file, so tests can rewrite the same name with new content.
	 */
	static IFile file(String name, String content) throws Exception {
		IFile file = project().getFile(name);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content.getBytes("UTF-8")), true, false, null);
		else
			file.create(new ByteArrayInputStream(content.getBytes("UTF-8")), true, null);
		return file;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The action of this id in the active editor's VoiceXML menu. */
	static org.eclipse.jface.action.IAction menuAction(String id) {
		// Contributions from the active editor can come wrapped in SubContributionItem, so inner
		// unwraps both the menu and the item before the casts.
		IMenuManager menu = (IMenuManager) inner(((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow())
				.getMenuBarManager().find("com.ibm.voicetools.editor.vxml.menu"));
		return ((ActionContributionItem) inner(menu.find(id))).getAction();
	}

	static IContributionItem inner(IContributionItem item) {
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	/** Runs the step on a visible shell with this title, holding a List or not, once it opens. */
	static void whenOpen(String title, boolean holdingList, java.util.function.Consumer<Shell> step) {
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && title.equals(shell.getText()) && all(shell, List.class).isEmpty() != holdingList) {
						step.accept(shell);
						return;
					}
				if (++tries < 100)
					display.timerExec(200, this);
			}
		});
	}

	/** Opens this file with the caret after </block>, inserts the confirm component with the RDC wizard and returns the document. */
	static String insertConfirm(String name, String content) throws Exception {
		// Fixes the locale to en_US, which yields the en_US component paths the tests expect.
		com.ibm.voicetools.ide.VoiceToolkitPlugin.getDefault().getPreferenceStore().setValue("DEFAULT_LOCALE", "en_US");
		IFile file = file(name, content);
		StructuredTextEditor editor = (StructuredTextEditor) IDE.openEditor(page(), file, true);
		// "</block>" is 8 characters, plus 1 for the following newline, so the caret lands at the
		// start of the blank line inside the form.
		editor.getTextViewer().setSelectedRange(content.indexOf("</block>") + 9, 0);

		String title = VoiceXMLResourceHandler.getString("RDCWizardDialogTitle");
		// Registered before the menu action runs, because the action opens the wizard modally and
		// blocks.
		whenOpen(title, true, wizard -> {
			List components = all(wizard, List.class).get(0);
			components.setSelection(java.util.Arrays.asList(components.getItems()).indexOf("confirm"));
			// Setting the selection fires no listeners, so a Selection event is sent for the
			// wizard to take up "confirm".
			components.notifyListeners(SWT.Selection, new Event());
			// Answers with OK the dialog with the same title but no List that comes up while
			// Finish runs.
			whenOpen(title, false, confirm -> press(confirm, IDialogConstants.OK_ID));
			try {
				press(wizard, IDialogConstants.FINISH_ID);
			} finally {
				if (!wizard.isDisposed())
					wizard.close();
			}
		});
		menuAction("RDCWizard").run();

		// Read after the action returns, once the wizard has closed and its insertion is in the
		// editor's document.
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	@After
	public void closeEditors() {
		// Closing without saving drops the insertion, so each test starts from the content it
		// writes itself.
		page().closeAllEditors(false);
	}

	@Test
	public void rdcWizardInsertsTheSubdialogIntoTheFormAndCopiesItsFiles() throws Exception {
		String text = insertConfirm("rdc.vxml", VXML + "<vxml version=\"2.1\" xmlns=\"http://www.w3.org/2001/vxml\">\n<form id=\"main\">\n<block>Hello</block>\n\n</form>\n</vxml>\n");
		// The pattern allows the subdialog name "confirm" or "confirm1", and requires the param
		// and filled elements inside it before the form ends.
		assertTrue(text, text.matches("(?s).*<form id=\"main\">.*<subdialog name=\"confirm1?\" src=\"reusable_comp/XML/subdialogs/confirm/en_US/confirm.vxml\">.*"
				+ "\\s*<param name=\"paramSubdialogObj\" expr=\"objEn_USConfirmDef_XML\"/>\\s*<filled>.*</subdialog>\\s*</form>.*"));
		assertTrue(text, text.contains("<script src=\"reusable_comp/XML/subdialogs/confirm/en_US/confirm.es\""));
		assertTrue(text, text.contains("var objEn_USConfirmDef_XML = new Confirm();"));
		IFile copied = project().getFile("reusable_comp/XML/subdialogs/confirm/en_US/confirm.vxml");
		assertTrue(copied.exists());
		// The "\A" delimiter makes next() return the whole copied file.
		assertTrue(new Scanner(copied.getContents()).useDelimiter("\\A").next().contains("<return namelist=\"answer\"/>"));
	}

	@Test
	public void rdcWizardKeepsADefinitionThatOpensTheScriptBody() throws Exception {
		// The script already assigns objEn_USConfirmDef_XML without "var"; the wizard must keep
		// that definition and add no "var" one.
		String text = insertConfirm("rdc2.vxml", VXML + "<vxml version=\"2.1\" xmlns=\"http://www.w3.org/2001/vxml\">\n<script src=\"reusable_comp/XML/subdialogs/confirm/en_US/confirm.es\">"
				+ "objEn_USConfirmDef_XML = new Confirm;</script>\n<form id=\"main\">\n<block>Hello</block>\n\n</form>\n</vxml>\n");
		assertTrue(text, text.contains("<subdialog name=\"confirm"));
		assertTrue(text, !text.contains("var objEn_USConfirmDef_XML"));
	}
}
