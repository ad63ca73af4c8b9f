/*
 * Exercises the VoiceXML-JSP editor inside a running workbench. The first test creates a .jsv page
 * with the new-file wizard and replaces its text. It then asks the XML partition's assist
 * processor for proposals, runs cleanup while pressWhenOpen answers its dialog, saves, and checks
 * the Java translation that builds write. The other two tests check the problem marker that an
 * unterminated JSP element gets: once by calling the validation framework by reflection, and once
 * by waiting for the build and validation that follow a save in a web project. closeEditors runs
 * after each test, so no editor carries over.
 */
package com.ibm.voicetools.tests.jsv;

import static com.ibm.voicetools.tests.ide.Ui.all;
import static com.ibm.voicetools.tests.ide.Ui.press;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.jsv.StructuredTextEditorJSV;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.After;
import org.junit.Test;

/** The VoiceXML-JSP editor: a page made by its new-file wizard, edited with content assist and cleanup, built by the JSV builder. */
public class JSVEditorTest {
	/**
	 * Returns the JSVPages project, creating it if absent. create with only a monitor gives a
	 * plain project with no natures, and open does nothing harmful if the project is already open.
	 */
	static IProject project() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("JSVPages");
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Presses the button of the next dialog that opens over the workbench window. */
	static void pressWhenOpen(int id) {
		// Display.getCurrent is null off the UI thread, so this must be called from it.
		Display display = Display.getCurrent();
		// The workbench shell is excluded, so only a newly opened shell can be pressed.
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The first check runs after 300 ms and later ones every 200 ms, up to 100 checks, which
		// is about 300 + 99 × 200 = 20,100 ms. The checks run only while the event loop spins, for
		// example inside a modal dialog.
		display.timerExec(300, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell != main && shell.isVisible()) {
						press(shell, id);
						return;
					}
				if (++tries < 100)
					display.timerExec(200, this);
			}
		});
	}

	static String text(IFile file) throws Exception {
		try (Scanner s = new Scanner(file.getContents(), "UTF-8")) {
			// \A matches only at the start of input, so a single token spans the whole file; an
			// empty file has no token and yields an empty string.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	static IContentAssistProcessor processor(AbstractTextEditor editor, String partition) throws Exception {
		// getSourceViewerConfiguration is protected in AbstractTextEditor, so it is called through
		// reflection with access forced on.
		Method m = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
		m.setAccessible(true);
		SourceViewerConfiguration configuration = (SourceViewerConfiguration) m.invoke(editor);
		// The cast requires a StructuredTextEditorJSV, and the assistant returns null if no
		// processor is registered for this partition type.
		return configuration.getContentAssistant(((StructuredTextEditorJSV) editor).getTextViewer()).getContentAssistProcessor(partition);
	}

	static java.util.List<String> proposals(IContentAssistProcessor processor, StructuredTextEditorJSV editor, int offset) {
		java.util.List<String> names = new ArrayList<>();
		ICompletionProposal[] proposals = processor.computeCompletionProposals(editor.getTextViewer(), offset);
		// A processor may return null instead of an empty array, and the loop guard turns that
		// case into an empty list.
		for (int i = 0; proposals != null && i < proposals.length; i++)
			names.add(proposals[i].getDisplayString());
		return names;
	}

	@After
	public void closeEditors() {
		// Passing false skips the save prompt, so unsaved edits left by a failed test are
		// discarded.
		page().closeAllEditors(false);
	}

	/** Opens the new wizard of this id on the resource (none: an empty selection), non-blocking. */
	static WizardDialog openWizard(String id, IResource selected) throws Exception {
		// findWizard returns null for an unknown id, which makes this line throw a
		// NullPointerException.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
		// A null resource becomes an empty selection, so the wizard gets no container from the
		// selection.
		wizard.init(PlatformUI.getWorkbench(), selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void newJsvPageIsEditedWithVoiceXmlAndJspAssistCleanedUpAndBuilt() throws Exception {
		IProject project = project();
		WizardDialog dialog = openWizard("VoiceXMLJSPEditor", project);
		// Index 1 is taken as the file-name field, which relies on the order in which the wizard
		// page creates its text fields.
		Text name = all(dialog.getShell(), Text.class).get(1);
		name.setText("welcome");
		press(dialog.getShell(), IDialogConstants.FINISH_ID);

		IFile file = project.getFile("welcome.jsv");
		assertTrue(file.exists());
		// The file text serves as the failure message, so a wrong template shows up in the report.
		assertTrue(text(file), text(file).contains("<vxml"));
		assertTrue(page().getActiveEditor() instanceof StructuredTextEditorJSV);
		StructuredTextEditorJSV editor = (StructuredTextEditorJSV) page().getActiveEditor();

		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// The form id is unquoted and a bare '<' sits on its own line: assist is asked at the '<',
		// and cleanup is expected to quote the id.
		document.set("<%@ page contentType=\"application/voicexml+xml\" %>\n<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE vxml PUBLIC \"-//W3C//DTD VOICEXML 2.1//EN\" \"http://www.w3.org/TR/voicexml21/vxml.dtd\">\n"
				+ "<vxml version=\"2.1\">\n<form id=main>\n<block><prompt>Hello <%= request.getParameter(\"who\") %></prompt></block>\n<\n</form>\n</vxml>\n");
		// Adding 1 places the offset just after the bare '<', where element names are proposed.
		int offset = document.get().indexOf("<\n</form>") + 1;
		java.util.List<String> names = proposals(processor(editor, "org.eclipse.wst.xml.XML_DEFAULT"), editor, offset);
		assertTrue(names.toString(), names.contains("field"));
		assertTrue(names.toString(), names.contains("jsp:include"));
		// Deletes the '<' and its newline, which are two characters starting at offset - 1, so
		// cleanup and the build see well-formed markup.
		document.replace(offset - 1, 2, "");

		// Scheduled before the action runs, because run does not return while its dialog is open
		// and the timer has to press OK from inside that dialog's loop.
		pressWhenOpen(IDialogConstants.OK_ID);
		editor.getAction("CleanupDocument").run();
		String cleaned = document.get();
		assertTrue(cleaned, cleaned.contains("<form id=\"main\">"));
		// Cleanup has to leave the JSP expression exactly as written while it rewrites the markup
		// around it.
		assertTrue(cleaned, cleaned.contains("<%= request.getParameter(\"who\") %>"));
		editor.doSave(null);
		// the saved page is translated where a full build puts it
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		// Join waits for the auto-build started by the save, so the translation exists by the time
		// it is checked.
		assertTrue(project.getFolder("JspTranslations").getFile("_welcome_jsv.java").exists());

		IFile broken = project.getFile("broken.jsv");
		// The scriptlet is never closed, so this page cannot be translated, yet the full build
		// must still translate welcome.jsv.
		broken.create(new ByteArrayInputStream("<vxml><% int i = 0;\n</vxml>\n".getBytes("UTF-8")), true, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IFile translated = project.getFolder("JspTranslations").getFile("_welcome_jsv.java");
		assertTrue(translated.exists());
		String java = text(translated);
		assertTrue(java, java.contains("out.print(request.getParameter(\"who\"));"));
		// The markup is emitted as Java string literals, so its quotes appear escaped in the
		// translated source.
		assertTrue(java, java.contains("<form id=\\\"main\\\">") && java.contains("<prompt>Hello \");"));
		assertFalse(project.getFolder("JspTranslations").getFile("_broken_jsv.java").exists());
		// After the wizard, the save and the full build, the spec still holds exactly one builder.
		assertEquals(1, project.getDescription().getBuildSpec().length);
	}

	@Test
	public void validatorMarksTheErrorsOfAPageWhenTheWorkbenchValidates() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("JSVValidated");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile page = project.getFile("broken.jsv");
		page.create(new ByteArrayInputStream("<vxml>\n<form>\n<% int i = 0;\n</form>\n</vxml>\n".getBytes("UTF-8")), true, null);
		// WTP's validation decides once which validators a project needs; reopening the project has it look again
		project.close(null);
		project.open(null);
		// Validate of the project's context menu: WTP's validation framework, which the tests bundle reaches by name
		Class<?> framework = Platform.getBundle("org.eclipse.wst.validation").loadClass("org.eclipse.wst.validation.ValidationFramework");
		framework.getMethod("validate", IProject[].class, boolean.class, boolean.class, IProgressMonitor.class)
				.invoke(framework.getMethod("getDefault").invoke(null), new IProject[] {project}, true, false, new NullProgressMonitor());
		// With includeSubtypes set and DEPTH_ZERO, this finds every problem-type marker on this
		// file alone.
		IMarker[] markers = page.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		// A result of -1 would mean the marker carries no line number.
		assertEquals(3, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY, -1));
		assertTrue(markers[0].getAttribute(IMarker.MESSAGE, ""), markers[0].getAttribute(IMarker.MESSAGE, "").startsWith("JSP translation error: Unterminated JSP element"));
	}

	@Test
	public void aPageOfAWebProjectIsMarkedWhenSaved() throws Exception {
		// File > New > Project... > Web > Web Project, then a VoiceXML JSP page in its WebContent folder
		WizardDialog dialog = openWizard("PortletProjectCreation", null);
		// The first text field is taken as the project name.
		all(dialog.getShell(), Text.class).get(0).setText("JSVWeb");
		press(dialog.getShell(), IDialogConstants.FINISH_ID);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("JSVWeb");
		// Selecting WebContent makes the wizard create the page there, which is the path where
		// markers are looked up below.
		dialog = openWizard("VoiceXMLJSPEditor", project.getFolder("WebContent"));
		all(dialog.getShell(), Text.class).get(1).setText("x");
		press(dialog.getShell(), IDialogConstants.FINISH_ID);

		StructuredTextEditorJSV editor = (StructuredTextEditorJSV) page().getActiveEditor();
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("<vxml>\n<form>\n<block><%= request.getParameter(\"who\")\n</form>\n</vxml>\n");
		editor.doSave(null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		Class<?> framework = Platform.getBundle("org.eclipse.wst.validation").loadClass("org.eclipse.wst.validation.ValidationFramework");
		// join on the framework singleton waits for the validation triggered by the save, so the
		// markers are in place before they are read.
		framework.getMethod("join", IProgressMonitor.class).invoke(framework.getMethod("getDefault").invoke(null), new NullProgressMonitor());
		IMarker[] markers = project.getFile("WebContent/x.jsv").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		assertEquals(3, markers[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertTrue(markers[0].getAttribute(IMarker.MESSAGE, ""), markers[0].getAttribute(IMarker.MESSAGE, "").startsWith("JSP translation error: Unterminated JSP element"));
	}
}
