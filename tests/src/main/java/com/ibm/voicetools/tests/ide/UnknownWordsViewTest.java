/*
 * Tests the Unknown Words view. With no editor open it shows its default message page. For a
 * VoiceXML file and for a grammar file, both with the same one-of, the test runs the editor's
 * verify pronunciation action, then changes the word "zzqxwv" in the text and chooses the first
 * listed word. A Show filter on the display records the title and labels of the first shell that
 * opens and closes it asynchronously. The test expects a "Pronunciation" dialog saying the word is
 * no longer in the document.
 */
package com.ibm.voicetools.tests.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.tests.editors.VoiceXMLPronunciationTest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/** Window > Show View > Unknown Words: its default page, and the editors' word lists. */
public class UnknownWordsViewTest {

	/** With no editor that supplies a word list: the default page shows. */
	@Test
	public void showsTheDefaultPage() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// With every editor closed unsaved, no editor supplies a page, so the view is expected to
		// show its default page.
		page.closeAllEditors(false);
		PageBookView view = (PageBookView) page.showView("com.ibm.voicetools.ide.views.UnknownWords");
		assertTrue(view.getCurrentPage() instanceof MessagePage);
		assertSame(view.getDefaultPage(), view.getCurrentPage());
	}

	/** A listed word changed in the text since Verify Pronunciations: choosing it tells so (VoiceXML and grammar editors). */
	@Test
	public void choosingAWordNoLongerInTheTextSaysSo() throws Exception {
		VoiceXMLPronunciationTest.chooseTheLocalEngine();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		PageBookView view = (PageBookView) page.showView("com.ibm.voicetools.ide.views.UnknownWords");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("UnknownWords");
		if (!project.exists())
			project.create(null);
		project.open(null);
		String vxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vxml version=\"2.1\"><form><field name=\"f\"><grammar version=\"1.0\" root=\"r\">"
				+ "<rule id=\"r\"><one-of><item>hello</item><item>zzqxwv</item></one-of></rule></grammar></field></form></vxml>\n";
		String grxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" xml:lang=\"en-US\" root=\"r\">"
				+ "<rule id=\"r\"><one-of><item>hello</item><item>zzqxwv</item></one-of></rule></grammar>\n";
		// Each case gives the file name, its content and the id of the verify pronunciation action
		// in that file's text editor.
		String[][] cases = { { "stale.vxml", vxml, "VoiceXMLVerifyPronunciationActionUserAction" },
				{ "stale.grxml", grxml, "SRGXMLVerifyPronunciationActionUserAction" } };
		for (String[] c : cases) {
			IFile file = project.getFile(c[0]);
			if (!file.exists())
				file.create(new ByteArrayInputStream(c[1].getBytes("UTF-8")), true, null);
			IEditorPart editor = IDE.openEditor(page, file, true);
			// The grammar editor is a multi-page editor, so its text editor is found through the
			// adapter.
			ITextEditor text = editor instanceof ITextEditor ? (ITextEditor) editor : editor.getAdapter(ITextEditor.class);
			text.getAction(c[2]).run();
			IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
			// The six characters of "zzqxwv" become "robin" after verification, so the view still
			// lists a word the text no longer has.
			document.replace(c[1].indexOf("zzqxwv"), 6, "robin");

			List<String> shown = new ArrayList<>();
			Display display = Display.getCurrent();
			// read as it opens: a poller an earlier test left for "Pronunciation" may close it soon after
			Listener opened = e -> {
				// Only the first shell shown is read, its title first and then each label's text.
				if (e.widget instanceof Shell && shown.isEmpty()) {
					shown.add(((Shell) e.widget).getText());
					for (Label label : Ui.all((Shell) e.widget, Label.class))
						shown.add(label.getText());
					// The close is posted rather than done at once, because the filter runs while
					// the shell is still being shown.
					display.asyncExec(((Shell) e.widget)::close);
				}
			};
			// A display filter sees the Show event of any widget, including a dialog that opens
			// inside the selection handler below.
			display.addFilter(SWT.Show, opened);
			// The view's current page is an SWT List of words; selecting its first entry and
			// sending Selection is how a user chooses it.
			org.eclipse.swt.widgets.List words = (org.eclipse.swt.widgets.List) view.getCurrentPage().getControl();
			words.setSelection(0);
			words.notifyListeners(SWT.Selection, new Event());
			assertTrue(c[0], Ui.waitFor(() -> !shown.isEmpty()));
			// The filter is removed before the next case, so that case's dialog is read afresh.
			display.removeFilter(SWT.Show, opened);
			assertEquals(c[0], "Pronunciation", shown.get(0));
			assertTrue(c[0] + ": " + shown, shown.contains("The selected word is no longer in the document."));
			// The editor is closed so that the next case, or the next test, starts with no editor
			// open.
			page.closeAllEditors(false);
		}
	}
}
