/*
 * Exercises the VoiceXML editor's pronunciation actions against the local speech engine. The class
 * setup chooses that engine and sets the CONFIRM_UNKNOWN preference to false; each test then opens
 * a document whose grammar holds the words, selects a word or runs an action, and reads the result
 * from the Unknown Words view, the editor's document, or an audio file. Dialogs the actions open
 * are answered by timers queued before the action runs, because the action returns only once its
 * dialog has closed.
 */
package com.ibm.voicetools.tests.editors;

import com.ibm.voicetools.tests.ide.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voicetools.editor.vxml.StructuredTextEditorVXML;
import com.ibm.voicetools.editor.vxml.unknownwords.VoiceXMLEditorUnknownWordsPage;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.registry.EngineRegistryReader;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.PageBookView;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VoiceXML editor's pronunciation actions through the lexicon and the local speech engine: Verify Pronunciations
 * (the grammar words the engine does not know go to the Unknown Words view; choosing one there selects it in the
 * text) and Compose Pronunciation (the pronunciation goes into the document's ibmlexicon).
 */
public class VoiceXMLPronunciationTest {

	@BeforeClass
	public static void chooseTheLocalEngine() {
		VoiceToolkitPlugin.getDefault().getPreferenceStore().setValue("CONFIRM_UNKNOWN", false);
		// the local engine, as chosen on the speech engine preference page
		for (EngineDescriptor engine : EngineRegistryReader.getEngines())
			if (engine.getLabel().equals("Local Speech Engine"))
				EnginesPlugin.setCurrentEngine(engine);
	}

	@Test
	public void verifyListsTheWordsTheEngineDoesNotKnow() throws Exception {
		IWorkbenchPage page = VoiceXMLEditorTest.page();
		// The view is shown before the action; its current page, read after the action, is cast to
		// the editor's unknown-words page.
		PageBookView view = (PageBookView) page.showView("com.ibm.voicetools.ide.views.UnknownWords");
		String content = VoiceXMLEditorTest.VXML + "<vxml version=\"2.1\"><form><field name=\"f\"><grammar version=\"1.0\" root=\"r\">"
				+ "<rule id=\"r\"><one-of><item>hello</item><item>zzqxwv</item></one-of></rule></grammar></field></form></vxml>\n";
		StructuredTextEditorVXML editor = VoiceXMLEditorTest.open(VoiceXMLEditorTest.file("words.vxml", content));
		Ui.closeWhenOpen("Pronunciation");
		editor.getAction("VoiceXMLVerifyPronunciationActionUserAction").run();

		VoiceXMLEditorUnknownWordsPage words = (VoiceXMLEditorUnknownWordsPage) view.getCurrentPage();
		List list = (List) words.getControl();
		// hello is a word the engine knows, so only the made-up word zzqxwv is listed.
		assertEquals(1, list.getItemCount());
		assertTrue(list.getItem(0), list.getItem(0).contains("zzqxwv"));

		list.setSelection(0);
		// setSelection fires no event, so a Selection event is sent for the page's listener, which
		// selects the word in the editor.
		list.notifyListeners(SWT.Selection, new Event());
		Point selected = editor.getTextViewer().getSelectedRange();
		// The selected range gives the offset in x and the length in y; the document has not been
		// edited, so those offsets index the original content string.
		assertEquals("zzqxwv", content.substring(selected.x, selected.x + selected.y));
		page.closeAllEditors(false);
	}

	@Test
	public void composedPronunciationGoesIntoTheIbmlexicon() throws Exception {
		String content = VoiceXMLEditorTest.VXML + "<vxml version=\"2.1\"><form><field name=\"f\"><grammar version=\"1.0\" root=\"r\">"
				+ "<rule id=\"r\"><item>hello</item></rule></grammar></field></form></vxml>\n";
		StructuredTextEditorVXML editor = VoiceXMLEditorTest.open(VoiceXMLEditorTest.file("compose.vxml", content));
		// Selects the five characters of "hello" as the word to compose.
		editor.getTextViewer().setSelectedRange(content.indexOf("hello"), 5);
		Display display = Display.getCurrent();
		// Polls for the dialog first after 500 ms and then every 200 ms, up to 150 tries, about 30
		// seconds; when the dialog is found it presses Generate Pronunciation and then OK, and
		// after the last try it stops.
		display.timerExec(500, new Runnable() {
			int tries = 0;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && "Compose Pronunciation".equals(shell.getText())) {
						press(shell, "Generate Pronunciation");
						press(shell, "OK");
						return;
					}
				if (++tries < 150)
					display.timerExec(200, this);
			}
		});
		editor.getAction("VoiceXMLCreatePronunciationAction").run();
		String text = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
		// The lexicon must be the first content of vxml, with a word element for hello and a
		// non-empty pronunciation attribute.
		assertTrue(text, text.matches("(?s).*<vxml version=\"2.1\">\\s*<ibmlexicon>\\s*<word spelling=\"hello\" pronunciation=\"[^\"]+\"\\s*/>\\s*</ibmlexicon>.*"));
		VoiceXMLEditorTest.page().closeAllEditors(false);
	}

	@Test
	public void playSpeaksTheSelectedWord() throws Exception {
		// The temporary file is deleted again so the path is free and its length reads 0 until
		// audio is written there.
		File played = File.createTempFile("played", ".wav");
		played.delete();
		System.setProperty("voicetools.audio.output", played.getPath());
		String content = VoiceXMLEditorTest.VXML + "<vxml version=\"2.1\"><form><field name=\"f\"><grammar version=\"1.0\" root=\"r\">"
				+ "<rule id=\"r\"><item>hello</item></rule></grammar></field></form></vxml>\n";
		StructuredTextEditorVXML editor = VoiceXMLEditorTest.open(VoiceXMLEditorTest.file("play.vxml", content));
		editor.getTextViewer().setSelectedRange(content.indexOf("hello"), 5);
		Ui.closeWhenOpen("Play Pronunciation");
		editor.getAction("VoiceXMLPlayPronunciationAction").run();
		// Playback is checked only by the file at this path growing past 1000 bytes.
		assertTrue(Ui.waitFor(() -> played.length() > 1000));
		System.clearProperty("voicetools.audio.output");
		VoiceXMLEditorTest.page().closeAllEditors(false);
	}

	/**
	 * Sends a Selection event to every button whose text equals the label exactly, so two buttons
	 * with the same text would both be pressed.
	 */
	static void press(Shell shell, String label) {
		for (Button b : Ui.all(shell, Button.class))
			if (label.equals(b.getText()))
				b.notifyListeners(SWT.Selection, new Event());
	}
}
