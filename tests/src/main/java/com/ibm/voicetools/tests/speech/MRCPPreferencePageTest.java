/*
 * Drives the MRCP preference page through its SWT widgets, as a user would, and checks what the
 * MRCP plugin's preference store holds afterwards. Each test opens the page without blocking,
 * finds combos and buttons by walking the shell's control tree, and fires Selection events by
 * hand. Both tests put the URL preferences back in a finally block, so later tests see the values
 * from before. The second test first starts a separate voice server process and waits for its log
 * to announce it before the page is opened, so the page can find that server.
 */
package com.ibm.voicetools.tests.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;

/**
 * Window > Preferences > Voice Toolkit > Speech Engines > MRCP: the language, the server URLs and
 * A-law are set and kept; a URL that is not rtsp:// is refused; with the voice server running, a
 * language the server has gets no warning.
 */
public class MRCPPreferencePageTest {

	@Test
	public void keepsLanguageUrlsAndCompression() {
		IPreferenceStore store = MRCPEnginesPlugin.getDefault().getPreferenceStore();
		// Saved so that the finally block can restore both URLs whatever the assertions do.
		String reco = store.getString("recognizerURL"), synth = store.getString("synthesizerURL");
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage", null, null);
		// Without this, open() would run the dialog's own event loop and return only once the
		// dialog closed, so the widgets below could not be driven.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<Combo> urls = new ArrayList<>();
			for (Control c : controls(dialog.getShell())) {
				if (c instanceof Combo && ((Combo) c).indexOf("English (United States)") >= 0) {
					((Combo) c).select(((Combo) c).indexOf("English (United States)"));
					// Selecting alone sends no event, so Selection is fired to let the page store
					// the locale checked as en_US below.
					c.notifyListeners(SWT.Selection, new Event());
				} else if (c instanceof Combo && ((Combo) c).getText().startsWith("rtsp://")) {
					urls.add((Combo) c);
				}
			}
			// Two URL combos are expected, the recognizer's first and the synthesizer's second, an
			// order the setText calls below rely on.
			assertEquals(2, urls.size());
			urls.get(0).setText("ftp://localhost/media/recognizer");
			assertTrue(!((org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage()).isValid());
			urls.get(0).setText("rtsp://localhost:5999/media/recognizer");
			urls.get(1).setText("rtsp://localhost:5999/media/synthesizer");
			// setSelection on a radio button does not clear its group's other button, so u-law is
			// deselected explicitly and only A-law gets a Selection event.
			for (Button b : buttons(dialog.getShell()))
				if ((b.getStyle() & SWT.RADIO) != 0 && b.getText().equals("A-law")) {
					b.setSelection(true);
					b.notifyListeners(SWT.Selection, new Event());
				} else if ((b.getStyle() & SWT.RADIO) != 0 && b.getText().equals("u-law"))
					b.setSelection(false);
			// OK is found by the id JFace keeps as the button's data; pressing it makes the page
			// write its fields to the store.
			button(dialog, IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());
			assertEquals("rtsp://localhost:5999/media/recognizer", store.getString("recognizerURL"));
			assertEquals("rtsp://localhost:5999/media/synthesizer", store.getString("synthesizerURL"));
			assertEquals("en_US", store.getString("locale"));
			// The A-law choice is read from the store's boolean key "false".
			assertTrue(store.getBoolean("false")); // A-law
		} finally {
			// Runs even when an assertion fails, so the rest of the suite still finds the earlier
			// URLs.
			store.setValue("recognizerURL", reco);
			store.setValue("synthesizerURL", synth);
			store.setValue("true", true);
			store.setValue("false", false);
			if (dialog.getShell() != null)
				dialog.close();
		}
	}

	@Test
	public void noLanguageWarningForALanguageTheVoiceServerHas() throws Exception {
		// the voice server stand-in answers the page's JMX queries; its ASR language is en-US
		File log = File.createTempFile("voiceserver", ".log");
		Process voiceServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				"stubs/voice-server/target/voice-server.jar:stubs/voice-server/target/lib/*", "voiceserver.standin.VoiceServer",
				new File("stubs/voice-server/base").getAbsolutePath()).redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 60 && !new String(Files.readAllBytes(log.toPath())).contains("voice server started"); i++)
			Thread.sleep(250);
		// the server's URLs as the voice server knows them (the MRCP server on its default port)
		IPreferenceStore store = MRCPEnginesPlugin.getDefault().getPreferenceStore();
		String reco = store.getString("recognizerURL"), synth = store.getString("synthesizerURL");
		// The defaults name the MRCP server on its default port, the URLs the voice server knows,
		// so the page compares languages with this server.
		store.setToDefault("recognizerURL");
		store.setToDefault("synthesizerURL");
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			for (Button b : buttons(dialog.getShell()))
				if (b.getText().equals("Refresh")) {
					// Refresh must be enabled, meaning the page found the voice server; pressing
					// it fetches that server's languages.
					assertTrue("the page found no voice server", b.isEnabled());
					b.notifyListeners(SWT.Selection, new Event());
				}
			Combo languages = null;
			for (Control c : controls(dialog.getShell()))
				if (c instanceof Combo && ((Combo) c).indexOf("English (United States)") >= 0)
					languages = (Combo) c;
			languages.select(languages.indexOf("English (United States)"));
			languages.notifyListeners(SWT.Selection, new Event());
			// The plugin holds the languages the server reported, here the single en-US.
			assertEquals("en-US", MRCPEnginesPlugin.getDefault().getInstalledLanguages());
			for (Control c : controls(dialog.getShell()))
				assertTrue(!(c instanceof Label && c.getVisible() && ((Label) c).getText().contains("not installed")));
		} finally {
			dialog.close();
			store.setValue("recognizerURL", reco);
			store.setValue("synthesizerURL", synth);
			voiceServer.destroy();
			log.delete();
		}
	}

	/**
	 * Finds a dialog button by the id JFace stores as its data; returns null when no button
	 * carries that id.
	 */
	static Button button(PreferenceDialog dialog, int id) {
		for (Button b : buttons(dialog.getShell()))
			if (Integer.valueOf(id).equals(b.getData()))
				return b;
		return null;
	}

	static List<Button> buttons(Control c) {
		List<Button> found = new ArrayList<>();
		for (Control x : controls(c))
			if (x instanceof Button)
				found.add((Button) x);
		return found;
	}

	/**
	 * Lists a control and all its descendants depth-first, the control itself first.
	 */
	static List<Control> controls(Control c) {
		List<Control> found = new ArrayList<>();
		found.add(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				found.addAll(controls(child));
		return found;
	}
}
