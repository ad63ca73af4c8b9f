/*
 * Drives the Speech Engines preference page through its SWT widgets to choose the engine labelled
 * LABEL and then to restore the default, and checks each choice against EnginesPlugin and the
 * preference store. The other tests get the engine implementation by descriptor id in engine() and
 * exercise synthesis, conversion between the IPA, SPR and BSF notations, and vocabulary lookups.
 * choose() finds widgets with buttons() and sends them selection events by hand rather than
 * clicking them. The selection lives in a global preference store, so the first test ends by
 * choosing LABEL again.
 */
package com.ibm.voicetools.tests.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.ibm.voicetools.engines.EngineAudio;
import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineIPAPhonologyConversion;
import com.ibm.voicetools.engines.IEngineRecoPronunciations;
import com.ibm.voicetools.engines.IEngineSynthAudio;
import com.ibm.voicetools.engines.IEngineSynthPronunciations;
import com.ibm.voicetools.engines.registry.EngineRegistryReader;

/**
 * Window > Preferences > Voice Toolkit > Speech Engines: the local engine is chosen (Restore Defaults chooses
 * the first engine again), then speaks, converts pronunciations and checks words through its stand-in libraries.
 */
public class LocalSpeechEngineTest {

	/**
	 * Must equal both the radio button text on the page and the label in the engine registry,
	 * because the assertions compare against it in both places.
	 */
	static final String LABEL = "Local Speech Engine";

	@Test
	public void theChosenEngineIsTheSelectedOne() {
		// Resets the stored selection so the assertions reflect this choice and not a value left
		// by an earlier run.
		EnginesPlugin.getDefault().getPreferenceStore().setValue(EnginesPlugin.PREF_SELECTED_ENGINE, "");
		// Exactly one radio button, the one chosen, should be checked before OK is pressed.
		assertEquals(Arrays.asList(LABEL), choose(LABEL));
		assertEquals(LABEL, EnginesPlugin.getSelectedEngine().getLabel());
		// The raw engines.current key is checked as well, because GrammarBuilderTest reads and
		// writes the selection under that key through InstanceScope.
		assertEquals(LABEL, EnginesPlugin.getDefault().getPreferenceStore().getString("engines.current"));

		// Restore Defaults is expected to select the engine at index 0 of the registry.
		String first = EngineRegistryReader.getEngines()[0].getLabel(); // the default
		assertEquals(Arrays.asList(first), choose(null));
		assertEquals(first, EnginesPlugin.getSelectedEngine().getLabel());
		// Leaves the local engine selected for the tests that follow, since the preference is
		// shared.
		choose(LABEL);
	}

	/** Opens the page, chooses the engine of this label (null: presses Restore Defaults), presses OK; answers the radio buttons checked before OK. */
	private static List<String> choose(String label) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.ibm.voicetools.engines.ui.SpeechEnginePreferencePage", null, null);
		// Without this, open() would block until the dialog closed, and the buttons could not be
		// reached from this thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Mnemonic ampersands are stripped only when matching Restore Defaults, while a radio
		// button is matched by its exact text.
		for (Button b : buttons(dialog.getShell()))
			if (label == null ? b.getText().replace("&", "").equals("Restore Defaults")
					: (b.getStyle() & SWT.RADIO) != 0 && b.getText().equals(label)) {
				// setSelection sends no event by itself, so the Selection notification is sent by
				// hand for the page's listeners to react to.
				b.setSelection(true);
				b.notifyListeners(SWT.Selection, new Event());
			}
		// The buttons are read after the events, so the list shows what the page's listeners left
		// checked.
		List<String> checked = new ArrayList<>();
		for (Button b : buttons(dialog.getShell()))
			if ((b.getStyle() & SWT.RADIO) != 0 && b.getSelection())
				checked.add(b.getText());
		// The OK button is found by the id JFace stores in its data, and firing it applies the
		// page.
		for (Button b : buttons(dialog.getShell()))
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
				b.notifyListeners(SWT.Selection, new Event());
		return checked;
	}

	@Test
	public void speaksAPhrase() throws Exception {
		// The cast assumes the implementation supports synthesis, and a ClassCastException fails
		// the test if it does not.
		IEngineSynthAudio synth = (IEngineSynthAudio) engine();
		synth.synthInitialize();
		EngineAudio audio = synth.synthGetAudioFromText("Hello world", null);
		assertEquals(8000f, audio.getFormat().getSampleRate(), 0f);
		// At 8000 samples per second with two-byte mono samples, 8000 bytes would be 0.5 s.
		assertTrue(audio.getBytes().length > 8000); // more than half a second
		// Plays the phrase, and only the absence of an exception is checked.
		synth.synthSayText("Hello world");
	}

	@Test
	public void convertsAPronunciation() throws Exception {
		IEngineIPAPhonologyConversion ipa = (IEngineIPAPhonologyConversion) engine();
		// The two conversions are checked in both directions, so IPA to SPR and SPR to IPA must be
		// inverses for this word.
		assertEquals("h@l'oU", ipa.convertIPAtoSPR("həlˈoʊ"));
		assertEquals("həlˈoʊ", ipa.convertSPRtoIPA("h@l'oU"));
		assertEquals("HH AX L OW", ipa.convertIPAtoBSF("həlˈoʊ"));
		IEngineSynthPronunciations synth = (IEngineSynthPronunciations) engine();
		synth.synthInitialize();
		// The engine's own SPR for hello, with its delimiters removed, must convert to the same
		// IPA as the literal above.
		assertEquals("həlˈoʊ", ipa.convertSPRtoIPA(synth.removeSPRDelimiters(synth.synthGetSPRPhoneme("hello"))));
	}

	@Test
	public void checksAWord() throws Exception {
		IEngineRecoPronunciations reco = (IEngineRecoPronunciations) engine();
		assertTrue(reco.recoInitialize());
		assertTrue(reco.recoIsWordInVocabulary("hello"));
		assertFalse(reco.recoIsWordInVocabulary("Zyxwvut"));
		// With a null pronunciation the engine supplies one itself, and the next assertion expects
		// its first phone to be Z.
		reco.recoAddWord("Zyxwvut", null);
		assertTrue(reco.recoIsWordInVocabulary("Zyxwvut"));
		assertTrue(reco.recoGetPronunciations("Zyxwvut", false)[0].startsWith("Z "));
		// Removing the word keeps the not-in-vocabulary assertion true on the next run.
		reco.recoRemoveWords(new String[] { "Zyxwvut" });
	}

	// the local engine, in the locale the lexicon tools start it with
	private static EngineInterface engine() throws Exception {
		EngineInterface engine = EnginesPlugin.getEngineDescriptorWithId("com.ibm.voicetools.engines.wvs.WVSEngineWorker")
				.getEngineImplementation();
		// Initialized for Locale.US to match the English words the tests use.
		engine.initializeEngines(Locale.US, false);
		return engine;
	}

	/**
	 * Walks the tree depth-first and collects the control itself and every Button below it, in
	 * child order.
	 */
	private static List<Button> buttons(Control c) {
		List<Button> found = new ArrayList<>();
		if (c instanceof Button)
			found.add((Button) c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				found.addAll(buttons(child));
		return found;
	}
}
