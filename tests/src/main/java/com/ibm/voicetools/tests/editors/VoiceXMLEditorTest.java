/*
 * Exercises the VoiceXML editor the way a user reaches it: the new-file wizard, content assist,
 * formatting, the VoiceXML menu's validation, and the actions that open referenced files. The
 * static helpers create the shared "Editors" project and its files, open editors and read file
 * text; the other editor test classes use them too. Each test writes its file with file(), opens
 * it with open(), places the caret and then runs an action by id, while closeEditors closes every
 * editor without saving after each test.
 */
package com.ibm.voicetools.tests.editors;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.vxml.StructuredTextEditorVXML;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;

/** The VoiceXML editor's jobs, reached as a user reaches them: new file wizard, editor, its menu and actions. */
public class VoiceXMLEditorTest {
	/**
	 * The header of every test document; its VoiceXML 2.1 public id makes the editor check and
	 * assist against the 2.1 DTD.
	 */
	static final String VXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE vxml PUBLIC \"-//W3C//DTD VOICEXML 2.1//EN\" \"http://www.w3.org/TR/voicexml21/vxml.dtd\">\n";

	/**
	 * Creates the project on first use and opens it on every call, so a project left closed is
	 * reopened.
	 */
	static IProject project() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Editors");
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	/**
	 * Rewrites an existing file in place or creates it, both times as UTF-8 bytes and with force
	 * set, so a test rerun starts from the given content.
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

	static StructuredTextEditorVXML open(IFile file) throws Exception {
		return (StructuredTextEditorVXML) IDE.openEditor(page(), file, true);
	}

	static String text(IFile file) throws Exception {
		// The "\\A" delimiter makes the whole stream a single token, read in the file's own
		// charset; an empty file has no token and next throws NoSuchElementException.
		return new Scanner(file.getContents(), file.getCharset()).useDelimiter("\\A").next();
	}

	@After
	public void closeEditors() {
		// Closing without saving throws away unsaved changes in the editors; the files on disk
		// keep whatever was written to them.
		page().closeAllEditors(false);
	}

	@Test
	public void newFileWizardWritesTheDefaultDTDAndOpensTheEditor() throws Exception {
		IProject project = project();
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("VoiceXMLEditor").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> texts = Ui.all((Composite) wizard.getStartingPage().getControl(), Text.class);
		texts.get(texts.size() - 1).setText("hello");
		Ui.press(dialog.getShell(), IDialogConstants.FINISH_ID);

		IFile file = project.getFile("hello.vxml");
		String content = text(file);
		// The doctype is that of the catalog's default VoiceXML DTD, 2.1 as LanguageCatalogTest
		// leaves it.
		assertTrue(content, content.contains("<!DOCTYPE vxml PUBLIC \"-//W3C//DTD VOICEXML 2.1//EN\" \"http://www.w3.org/TR/voicexml21/vxml.dtd\">"));
		assertTrue(content, content.contains("<vxml version=\"2.1\" xmlns=\"http://www.w3.org/2001/vxml\""));
		IEditorPart editor = page().getActiveEditor();
		assertTrue(editor instanceof StructuredTextEditorVXML);
		assertEquals(file, ((FileEditorInput) editor.getEditorInput()).getFile());
	}

	@Test
	public void contentAssistOffersTheElementsTheDTDAllowsThere() throws Exception {
		String content = VXML + "<vxml version=\"2.1\"><form>\n\n</form></vxml>\n";
		StructuredTextEditorVXML editor = open(file("assist.vxml", content));
		ISourceViewer viewer = editor.getTextViewer();
		// "<form>" is 6 characters and the newline after it adds 1, so +7 places the caret at the
		// start of the empty line inside form.
		viewer.setSelectedRange(content.indexOf("<form>") + 7, 0);
		editor.getAction("ContentAssistProposals").run();
		Table[] proposals = new Table[1];
		// A one-element array holds the table because a lambda cannot assign a local variable; the
		// wait ends once the popup shows at least one proposal.
		Ui.waitFor(() -> (proposals[0] = proposalTable()) != null && proposals[0].getItemCount() > 0);
		String shown = "";
		for (TableItem item : proposals[0].getItems())
			shown += item.getText() + " ";
		assertTrue(shown, shown.contains("field") && shown.contains("block") && shown.contains("subdialog"));
		// choice is not allowed directly inside form by the VoiceXML DTD, so it must be absent
		// from the proposals.
		assertTrue(shown, !shown.contains("choice"));
		proposals[0].getShell().close();
	}

	/**
	 * The completion popup is taken to be the first visible shell holding a non-empty table that
	 * is a direct child of that shell; tables nested deeper, such as in views, are skipped, and
	 * null means no popup yet.
	 */
	static Table proposalTable() {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible())
				for (Table table : Ui.all(shell, Table.class))
					if (table.getItemCount() > 0 && table.getParent() == shell)
						return table;
		return null;
	}

	@Test
	public void formatIndentsTheElements() throws Exception {
		StructuredTextEditorVXML editor = open(file("format.vxml", VXML + "<vxml version=\"2.1\"><form><block>Hello</block></form></vxml>\n"));
		editor.getAction("FormatDocument").run();
		// Formatting changes only the open document, so the text is read through the document
		// provider rather than from the file.
		String formatted = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		// (?s) lets .* cross lines and \\R matches any line break; \\s+ requires some indentation
		// without fixing its width.
		assertTrue(formatted, formatted.matches("(?s).*<vxml version=\"2.1\">\\R\\s+<form>\\R\\s+<block>Hello</block>\\R\\s+</form>\\R</vxml>.*"));
	}

	@Test
	public void validateMarksTheElementTheDTDDoesNotAllow() throws Exception {
		IFile file = file("invalid.vxml", VXML + "<vxml version=\"2.1\">\n<form>\n<choice/>\n</form>\n</vxml>\n");
		open(file);
		menuAction("ValidateFile").run();
		// as the Problems view finds them: markers of a type declared a problem
		IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		assertTrue(markers.length > 0);
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
		assertEquals(4, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertTrue(markers[0].getAttribute(IMarker.MESSAGE, ""), markers[0].getAttribute(IMarker.MESSAGE, "").contains("form"));
	}

	/** The action of this id in the editor's VoiceXML menu. */
	static org.eclipse.jface.action.IAction menuAction(String id) {
		// The window's menu manager is reached through the WorkbenchWindow class; the menu and its
		// items may come wrapped in SubContributionItem, so both are unwrapped with inner.
		IMenuManager menu = (IMenuManager) inner(((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow())
				.getMenuBarManager().find("com.ibm.voicetools.editor.vxml.menu"));
		return ((ActionContributionItem) inner(menu.find(id))).getAction();
	}

	static IContributionItem inner(IContributionItem item) {
		// Unwraps one level of SubContributionItem and returns any other item as it is.
		return item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
	}

	@Test
	public void editGrammarFileOpensTheFileTheSrcAttributeNames() throws Exception {
		IFile grammar = file("digits.grxml", "<?xml version=\"1.0\"?>\n<grammar version=\"1.0\" root=\"d\"><rule id=\"d\">one</rule></grammar>\n");
		String content = VXML + "<vxml version=\"2.1\"><form><field name=\"n\"><grammar src=\"digits.grxml\"/></field></form></vxml>\n";
		StructuredTextEditorVXML editor = open(file("grammar.vxml", content));
		// +3 puts the caret inside the tag name "<grammar", so the action works on that element;
		// its relative src names the file created beside the document.
		editor.getTextViewer().setSelectedRange(content.indexOf("<grammar") + 3, 0);
		editor.getAction("EditGrammarFile").run();
		assertEquals(grammar, page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
	}

	@Test
	public void editAudioFileRefusesAWebAddress() throws Exception {
		String content = VXML + "<vxml version=\"2.1\"><form><block><audio src=\"http://localhost/hello.wav\"/></block></form></vxml>\n";
		StructuredTextEditorVXML editor = open(file("audio.vxml", content));
		editor.getTextViewer().setSelectedRange(content.indexOf("<audio") + 3, 0);
		String[] message = new String[1];
		Display display = Display.getCurrent();
		// The timer is queued before the action because the action's run returns only after the
		// dialog closes; the timer fires inside the dialog's event loop, records the message and
		// closes the shell.
		display.timerExec(300, () -> {
			for (Shell shell : display.getShells())
				if (shell.isVisible() && "Edit Referenced File".equals(shell.getText())) {
					for (org.eclipse.swt.widgets.Label label : Ui.all(shell, org.eclipse.swt.widgets.Label.class))
						message[0] = message[0] == null || label.getText().length() > message[0].length() ? label.getText() : message[0];
					shell.close();
				}
		});
		editor.getAction("EditAudioFile").run();
		assertTrue(message[0], message[0].startsWith("Only a path relative to this file"));
		// The refusal must leave the VoiceXML editor active, with no other editor opened.
		assertEquals(editor, page().getActiveEditor());
	}
}
