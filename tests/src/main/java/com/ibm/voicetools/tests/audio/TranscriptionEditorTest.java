/*
 * Drives the transcription editor through its real workbench widgets. One test makes a .xcr file
 * with the new manifest wizard and adds an entry with the add wizard; the other opens a
 * hand-written .xcr and plays, transcribes, reorders and removes its entries. Each test creates
 * its own project, and tearDown deletes it after closing the editors and clearing the audio output
 * property. Results are checked both in the editor's List and in the saved file, which lines()
 * reads back.
 */
package com.ibm.voicetools.tests.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/** The transcription editor on .xcr manifests, the new manifest wizard and the add-to-manifest wizard. */
public class TranscriptionEditorTest {

	static final String EDITOR = "com.ibm.voicetools.transcription.TranscriptionEditor";

	private IProject project;

	@After
	public void tearDown() throws Exception {
		// Only playTranscribeReorderAndRemove sets this property, and it never clears it itself,
		// so clearing it here still happens when that test fails midway.
		System.clearProperty("voicetools.audio.output");
		Fixtures.page().closeAllEditors(false);
		project.delete(true, true, null);
	}

	static Shell window() {
		return Fixtures.page().getWorkbenchWindow().getShell();
	}

	static String[] lines(IFile file) throws Exception {
		// The split accepts both LF and CRLF endings, and String.split drops trailing empty
		// strings, so "a\r\nb\r\n\r\n" gives two lines, not three.
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8).split("\r?\n");
	}

	@Test
	public void newManifestGetsAnEntryFromTheAddWizard() throws Exception {
		project = Fixtures.project("transcription");
		IFile wav = Fixtures.tone(project, "one.wav");
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.ibm.voicetools.transcription.NewAudioManifestWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		// The handler is registered before open(), which blocks until the wizard closes, so
		// nothing placed after open() could fill in the page.
		Fixtures.when("New Audio Manifest", shell -> {
			Fixtures.find(shell, Text.class, t -> ".xcr".equals(t.getText())).setText("calls.xcr");
			Fixtures.press(shell, "Finish");
		});
		new WizardDialog(window(), wizard).open();

		IEditorPart editor = Fixtures.page().getActiveEditor();
		assertEquals(EDITOR, editor.getSite().getId());
		String uri = wav.getLocationURI().toString();
		// An array, so that the lambda can store the widths it measures; they are checked only
		// after the dialog has closed.
		final int[] browse = new int[2];
		Fixtures.when("Add to Manifest", shell -> {
			// the Browse buttons of the file and directory pages
			String[] pages = { "Audio files", "All audio files of a directory" }, tips = { "Choose audio files", "Choose a directory" };
			// Visits both Browse pages and backs out of each, leaving the URI page as the one that
			// finishes the wizard.
			for (int i = 0; i < 2; i++) {
				Fixtures.choose(shell, pages[i]);
				Fixtures.press(shell, "Next >");
				browse[i] = Fixtures.button(shell, tips[i]).getSize().x;
				Fixtures.press(shell, "< Back");
			}
			Fixtures.choose(shell, "A URI");
			Fixtures.press(shell, "Next >");
			Fixtures.find(shell, Text.class, t -> "The URI of the audio file".equals(t.getToolTipText())).setText(uri);
			Fixtures.press(shell, "Finish");
		});
		// This press opens the add wizard handled by the callback above; the entry it adds makes
		// the editor dirty until it is saved.
		Fixtures.press(Fixtures.area(editor), "Add...");
		assertTrue("Browse buttons fit their label", browse[0] > 30 && browse[1] > 30);
		assertEquals(Arrays.asList(uri), Arrays.asList(Fixtures.find(Fixtures.area(editor), List.class).getItems()));
		assertTrue(editor.isDirty());
		Fixtures.page().saveEditor(editor, false);
		String[] lines = lines(project.getFile("calls.xcr"));
		// The header line plus the one added entry; only the first column of that entry is
		// checked.
		assertEquals(2, lines.length);
		assertTrue(lines[1], lines[1].startsWith(uri + ","));
	}

	@Test
	public void playTranscribeReorderAndRemove() throws Exception {
		project = Fixtures.project("transcription");
		// an absolute path, as the file and directory pages of the add wizard give, and a relative one; a blank last line
		String one = Fixtures.tone(project, "one.wav").getLocation().toString();
		Fixtures.tone(project, "two.wav");
		// The trailing blank line must not become an entry: the list below holds exactly the two
		// files.
		IFile xcr = Fixtures.file(project, "calls.xcr", "File,Extension,Recognition,Confidence,Recognition SI,Transcription SI,Transcription,\n"
				+ one + ",.wav,hello,0.9,,,\n" + "two.wav,.wav,goodbye,0.8,,,\n\n");
		// The temporary file is deleted at once, so it exists only if playback writes it; its
		// length shows whether anything was played.
		File played = File.createTempFile("played", ".wav");
		played.delete();
		System.setProperty("voicetools.audio.output", played.getPath());
		IEditorPart editor = IDE.openEditor(Fixtures.page(), xcr, EDITOR);
		Composite shell = Fixtures.area(editor);
		List list = Fixtures.find(shell, List.class);
		assertEquals(Arrays.asList(one, "two.wav"), Arrays.asList(list.getItems()));
		Text typed = Fixtures.find(shell, Text.class, t -> "hello".equals(t.getText()));

		Fixtures.when("Transcription", s -> Fixtures.press(s, "OK")); // "The audio file cannot be found."
		Fixtures.press(shell, "Play");
		// The condition never holds, so this only lets 1500 ms pass while playback runs.
		Fixtures.spinUntil(() -> false, 1500);
		typed.setText("hello there");
		Fixtures.press(shell, "Accept"); // stops the playback, stores the text, goes on to two.wav
		// A canonical WAV header is 44 bytes, so any larger file holds played samples.
		assertTrue("the first file was played", played.length() > 44);
		assertEquals(1, list.getSelectionIndex());
		// Deleted again so that the next length check can only be met by the second file's
		// playback.
		played.delete();
		Fixtures.press(shell, "Play");
		Fixtures.spinUntil(() -> false, 1500);
		Fixtures.press(shell, "Play"); // plays it again: the device writes what the first play's line played
		assertTrue("the second file was played", Fixtures.spinUntil(() -> played.length() > 44, 5000));

		// two.wav is the selected row at index 1, so Move Up swaps it to the top.
		Fixtures.press(shell, "Move Up");
		assertEquals(Arrays.asList("two.wav", one), Arrays.asList(list.getItems()));
		assertEquals("the moved file's text is shown", "goodbye", typed.getText());
		typed.setText("goodbye there");
		Fixtures.press(shell, "Accept"); // stores the text for the moved file, not its neighbour
		list.select(0);
		list.notifyListeners(SWT.Selection, new Event());
		// Row 0 is now two.wav; the Selection event makes the editor see it as selected before
		// Remove drops it.
		Fixtures.press(shell, "Remove");
		assertEquals(Arrays.asList(one), Arrays.asList(list.getItems()));

		Fixtures.page().saveEditor(editor, false);
		String[] lines = lines(xcr);
		assertEquals(2, lines.length);
		// Only one.wav remains, and the "hello there" stored by the first Accept is in its last
		// column; two.wav's edited text went with the removed row.
		assertEquals(one + ",.wav,hello,0.9,,,hello there", lines[1]);
	}
}
