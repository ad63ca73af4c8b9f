/*
 * Drives the CCXML editor as a user would, through the shared Workbench helpers: the new file
 * wizard, content assist, formatting, the Validate File and Edit Referenced File menu actions, and
 * three preference pages. Each test makes or opens a file in the Editors2 project and acts on the
 * editor that opens. It then checks the saved text, the proposals, the problem markers or the
 * editor that became active. The @After method closes every editor unsaved, so no test starts with
 * another test's editor or unsaved edits.
 */
package com.ibm.voicetools.tests.editors2;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.ccxml.StructuredTextEditorCCXML;
import com.ibm.voicetools.editor.ccxml.preferences.CCXMLColorManager;
import com.ibm.voicetools.editor.vxml.StructuredTextEditorVXML;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/** The CCXML editor's jobs: new file wizard, content assist, format, Validate File, Edit Referenced File, preferences. */
public class CCXMLEditorTest {
	/**
	 * Holds only the XML declaration and the DOCTYPE; each test appends its own ccxml root, so the
	 * header text is the same in every file.
	 */
	static final String CCXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE ccxml PUBLIC \"-//W3C//DTD CCXML 1.0//EN\" \"http://www.w3.org/TR/ccxml/ccxml.dtd\">\n";

	@After
	public void closeEditors() {
		// Passing false discards unsaved changes instead of asking, so a test that left its editor
		// dirty cannot block the next one with a save prompt.
		Workbench.page().closeAllEditors(false);
	}

	static StructuredTextEditorCCXML open(IFile file) throws Exception {
		// The cast holds only if the workbench maps .ccxml files to this editor; any other editor
		// fails the test here with a ClassCastException.
		return (StructuredTextEditorCCXML) IDE.openEditor(Workbench.page(), file, true);
	}

	static String document(StructuredTextEditorCCXML editor) {
		// Reads the live document buffer, which can hold unsaved edits and so differ from the file
		// on disk.
		return editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
	}

	@Test
	public void newFileWizardWritesTheDoctypeAndARootWithoutLanguage() throws Exception {
		WizardDialog dialog = Workbench.openWizard("CCXMLEditor");
		List<Text> texts = Ui.all((Composite) dialog.getCurrentPage().getControl(), Text.class);
		// The wizard page's last Text is the file name field; the test names the file "calls" and
		// expects the wizard to add the .ccxml extension.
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
		// "<eventprocessor>" is 16 characters, so adding 17 lands just after the first newline, on
		// the empty line inside the element.
		String shown = Workbench.proposals(editor, content.indexOf("<eventprocessor>") + 17);
		assertTrue(shown, shown.contains("transition"));
		// The assertion expects accept to be offered only deeper, inside a transition, not
		// directly in an eventprocessor.
		assertTrue(shown, !shown.contains("accept"));

		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(CCXML
				+ "<ccxml version=\"1.0\"><eventprocessor><transition event=\"e\"><accept/></transition></eventprocessor><accept/></ccxml>\n");
		editor.getAction("FormatDocument").run();
		// (?s) lets . cross lines and \R matches any line break; the formatter is expected to put
		// transition on its own indented line and to write the empty tag as <accept />.
		assertTrue(document(editor), document(editor).matches("(?s).*<eventprocessor>\\R\\s+<transition event=\"e\">\\R\\s+<accept />.*"));
		// Saves before validating so the file holds the formatted text when Validate File runs.
		editor.doSave(null);
		Workbench.menuAction("com.ibm.voicetools.editor.ccxml.menu", "ValidateFile").run();
		List<String> problems = Workbench.problems(file);
		// The <accept/> placed directly in the ccxml root is expected to be the only problem, with
		// a message naming the ccxml element type.
		assertTrue(problems.toString(), problems.size() == 1 && problems.get(0).contains("element type \"ccxml\""));
	}

	@Test
	public void editReferencedFileOpensTheScriptTheSrcAttributeNames() throws Exception {
		IFile script = Workbench.file("calls.js", "var n = 0;\n");
		String content = CCXML + "<ccxml version=\"1.0\"><script src=\"calls.js\"/></ccxml>\n";
		StructuredTextEditorCCXML editor = open(Workbench.file("script.ccxml", content));
		// Adding 3 puts the caret inside the tag name ("<sc|ript"), so the action acts on the
		// script element and its src attribute.
		editor.getTextViewer().setSelectedRange(content.indexOf("<script") + 3, 0);
		Workbench.menuAction("com.ibm.voicetools.editor.ccxml.menu", "EditReferencedFile").run();
		// The opened editor's input must adapt to the very IFile created for calls.js.
		assertEquals(script, Workbench.page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
	}

	@Test
	public void editReferencedFileOpensAVoiceXMLFileWithoutError() throws Exception {
		Workbench.file("order.vxml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vxml version=\"2.1\"><form><block>Hi</block></form></vxml>\n");
		String content = CCXML + "<ccxml version=\"1.0\"><eventprocessor><transition event=\"e\"><dialogstart src=\"order.vxml\"/></transition></eventprocessor></ccxml>\n";
		StructuredTextEditorCCXML editor = open(Workbench.file("dialog.ccxml", content));
		List<Throwable> logged = new java.util.ArrayList<>();
		// Records only log entries that carry an exception, so status messages that carry no
		// exception do not fail the test.
		ILogListener listener = (status, plugin) -> { if (status.getException() != null) logged.add(status.getException()); };
		Platform.addLogListener(listener);
		// The try/finally removes the listener even when the action throws, so it cannot collect
		// entries from later tests.
		try {
			editor.getTextViewer().setSelectedRange(content.indexOf("<dialogstart") + 3, 0);
			Workbench.menuAction("com.ibm.voicetools.editor.ccxml.menu", "EditReferencedFile").run();
		} finally {
			Platform.removeLogListener(listener);
		}
		assertTrue(Workbench.page().getActiveEditor() instanceof StructuredTextEditorVXML);
		assertTrue(logged.toString(), logged.isEmpty());
	}

	@Test
	public void preferencePagesOpenAndKeepTheirSettings() throws Exception {
		// A one-element array, because the dialog handler lambda cannot assign to a local
		// variable.
		boolean[] saveFailed = { false };
		// Workbench.whenOpen checks every 100 ms, up to 200 times, for a visible shell with this
		// title; if the save error appears, the flag is set and the shell is closed so the test
		// does not hang.
		Workbench.whenOpen("Problem Saving Preferences", shell -> { saveFailed[0] = true; shell.close(); });
		for (String page : new String[] { "CCXMLFilesPreferencePage", "CCXMLColorPage", "CCXMLAnnotationsPreferencePage" }) {
			PreferenceDialog dialog = open(page);
			assertTrue(page, dialog.getSelectedPage() != null && control(dialog) != null);
			if (page.equals("CCXMLFilesPreferencePage")) {
				// Choosing the custom DTD option enables its path field, which the loop below then
				// fills; disabled or read-only fields are left alone.
				Workbench.press(dialog.getShell(), "Custom DTD");
				for (Text t : Ui.all(control(dialog), Text.class))
					if (t.isEnabled() && t.getEditable())
						t.setText("/tmp/my-ccxml.dtd");
			} else if (page.equals("CCXMLColorPage")) {
				Combo styles = Ui.all(control(dialog), Combo.class).get(0);
				styles.select(java.util.Arrays.asList(styles.getItems()).indexOf("Tag names"));
				// Selecting an item through code does not fire SWT selection listeners, so the
				// event is sent by hand to make the page show the Tag names style.
				styles.notifyListeners(SWT.Selection, new Event());
				Workbench.press(dialog.getShell(), "B&old");
			}
			// by its label: the Files page's radio buttons carry the data 0 and 1 too
			Workbench.press(dialog.getShell(), "Apply and Close");
		}
		// Checked after the loop, so a save failure on any of the three pages fails the test.
		assertTrue(!saveFailed[0]);
		// Reopening the page shows whether the custom DTD path was kept after Apply and Close.
		PreferenceDialog dialog = open("CCXMLFilesPreferencePage");
		assertTrue(Ui.all(control(dialog), Text.class).stream().anyMatch(t -> "/tmp/my-ccxml.dtd".equals(t.getText())));
		Workbench.press(dialog.getShell(), "Cancel");
		// Reads the color manager's own file from disk, where the bold setting for the tag name
		// style should now be stored.
		String colors = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(CCXMLColorManager.getXMLColorManager().getFilename())), "UTF-8");
		// Finds the first color element for tagName whatever the order of its attributes; the bold
		// check then looks only inside that tag.
		java.util.regex.Matcher tagName = java.util.regex.Pattern.compile("<color[^>]*name=\"tagName\"[^>]*>").matcher(colors);
		assertTrue(colors, tagName.find() && tagName.group().contains("bold=\"true\""));
	}

	/**
	 * Overloads the IFile open: this one opens a preference page by the end of its id, which gets
	 * the ccxml preferences prefix.
	 */
	static PreferenceDialog open(String page) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.ibm.voicetools.editor.ccxml.preferences.ui." + page, null, null);
		// Not blocking lets the test go on and press the page's buttons while the dialog stays
		// open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static Composite control(PreferenceDialog dialog) {
		// Casts the selected page to reach its SWT control, which the tests search for Text and
		// Combo widgets.
		return (Composite) ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
	}
}
