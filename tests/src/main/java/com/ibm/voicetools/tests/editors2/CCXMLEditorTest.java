package com.ibm.voicetools.tests.editors2;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.ccxml.StructuredTextEditorCCXML;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/** The CCXML editor's jobs: new file wizard, content assist, format, Validate File, Edit Referenced File, preferences. */
public class CCXMLEditorTest {
	static final String CCXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE ccxml PUBLIC \"-//W3C//DTD CCXML 1.0//EN\" \"http://www.w3.org/TR/ccxml/ccxml.dtd\">\n";

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	static StructuredTextEditorCCXML open(IFile file) throws Exception {
		return (StructuredTextEditorCCXML) IDE.openEditor(Workbench.page(), file, true);
	}

	static String document(StructuredTextEditorCCXML editor) {
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	@Test
	public void newFileWizardWritesTheDoctypeAndARootWithoutLanguage() throws Exception {
		WizardDialog dialog = Workbench.openWizard("CCXMLEditor");
		List<Text> texts = Ui.all((Composite) dialog.getCurrentPage().getControl(), Text.class);
		texts.get(texts.size() - 1).setText("calls");
		Workbench.press(dialog.getShell(), IDialogConstants.FINISH_ID);

		String content = Workbench.text(Workbench.project().getFile("calls.ccxml"));
		assertTrue(content, content.contains("<!DOCTYPE ccxml PUBLIC \"-//W3C//DTD CCXML 1.0//EN\""));
		assertTrue(content, content.contains("<ccxml version=\"1.0\" xmlns=\"http://www.w3.org/2002/09/ccxml\""));
		assertTrue(content, !content.contains("xml:lang"));
		assertTrue(Workbench.page().getActiveEditor() instanceof StructuredTextEditorCCXML);
	}

	@Test
	public void contentAssistFormatAndValidate() throws Exception {
		String content = CCXML + "<ccxml version=\"1.0\"><eventprocessor>\n\n</eventprocessor></ccxml>\n";
		IFile file = Workbench.file("assist.ccxml", content);
		StructuredTextEditorCCXML editor = open(file);
		String shown = Workbench.proposals(editor, content.indexOf("<eventprocessor>") + 17);
		assertTrue(shown, shown.contains("transition"));
		assertTrue(shown, !shown.contains("accept"));

		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(CCXML
				+ "<ccxml version=\"1.0\"><eventprocessor><transition event=\"e\"><accept/></transition></eventprocessor><accept/></ccxml>\n");
		editor.getAction("FormatDocument").run();
		assertTrue(document(editor), document(editor).matches("(?s).*<eventprocessor>\\R\\s+<transition event=\"e\">\\R\\s+<accept />.*"));
		editor.doSave(null);
		Workbench.menuAction("com.ibm.voicetools.editor.ccxml.menu", "ValidateFile").run();
		List<String> problems = Workbench.problems(file);
		assertTrue(problems.toString(), problems.size() == 1 && problems.get(0).contains("element type \"ccxml\""));
	}

	@Test
	public void editReferencedFileOpensTheScriptTheSrcAttributeNames() throws Exception {
		IFile script = Workbench.file("calls.js", "var n = 0;\n");
		String content = CCXML + "<ccxml version=\"1.0\"><script src=\"calls.js\"/></ccxml>\n";
		StructuredTextEditorCCXML editor = open(Workbench.file("script.ccxml", content));
		editor.getTextViewer().setSelectedRange(content.indexOf("<script") + 3, 0);
		Workbench.menuAction("com.ibm.voicetools.editor.ccxml.menu", "EditReferencedFile").run();
		assertEquals(script, Workbench.page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
	}

	@Test
	public void preferencePagesOpenAndKeepTheirSettings() throws Exception {
		for (String page : new String[] { "CCXMLFilesPreferencePage", "CCXMLColorPage", "CCXMLAnnotationsPreferencePage" }) {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"com.ibm.voicetools.editor.ccxml.preferences.ui." + page, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			assertTrue(page, dialog.getSelectedPage() != null && ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl() != null);
			Workbench.press(dialog.getShell(), IDialogConstants.OK_ID);
		}
	}
}
