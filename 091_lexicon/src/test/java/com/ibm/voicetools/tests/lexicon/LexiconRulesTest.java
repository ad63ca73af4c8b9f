/*
 * Tests the lexicon rules that work without speech services, using a stub engine that returns null
 * for both services and offers only en_US. The shared worker checks IPA escaping and phonology
 * conversion. Each manager test builds its own manager, and the last test follows one word into
 * the session vocabulary and back out. JUnit 4 makes a new instance for each test, so the worker
 * field is never shared between tests.
 */
package com.ibm.voicetools.tests.lexicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineLocaleListener;
import com.ibm.voicetools.engines.IEngineLocale;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.engines.services.ISynthesizer;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWorker;

/** The rules of the lexicon library that need no engine: phonology conversions and the manager's error codes. */
public class LexiconRulesTest {

	/** An engine with no speech service, installed for en_US only. */
	static class NoServiceEngine extends EngineInterface {
		public ISynthesizer getSynthesizer() { return null; }
		public IRecognizer getRecognizer() { return null; }
		public void addLocaleListener(EngineLocaleListener listener) {}
		public void removeLocaleListener(EngineLocaleListener listener) {}
		public Locale getLocale() { return Locale.US; }
		public IEngineLocale getLocaleObj() { return null; }
		/**
		 * Only en_US is offered, so areEnginesAvailable gives true for Locale.US and false for
		 * Locale.FRANCE.
		 */
		public Locale[] getLocales() { return new Locale[] { Locale.US }; }
		public boolean setLocale(Locale locale) { return true; }
	}

	private final LexiconWorker worker = new LexiconWorker(new NoServiceEngine(), Locale.US);

	@Test
	public void w3cPronunciationsEscapeAndUnescapeIpa() {
		// Each non-ASCII character becomes a decimal reference: U+0259 is 601, U+02C8 is 712 and
		// U+028A is 650, while ASCII letters pass through.
		String ipa = "h\u0259\u02c8lo\u028a";
		assertEquals("h&#601;&#712;lo&#650;", worker.convertIPAtoVXML(ipa));
		assertEquals(ipa, worker.convertVXMLtoIPA("h&#601;&#712;lo&#650;"));
		// only decimal references are decoded; the others stay text
		assertEquals("a&#x259;b", worker.convertVXMLtoIPA("a&#x259;b"));
		// A reference with no closing semicolon is left as text.
		assertEquals("a&#12", worker.convertVXMLtoIPA("a&#12"));
	}

	@Test
	public void conversionBetweenTypes() {
		// When source and target type match, the text comes back unchanged.
		assertEquals("HH AH", worker.convert("HH AH", 16, 16));
		// Converting from type 8 to type 16 gives null.
		assertNull(worker.convert("x", 8, 16));
		// an engine without phonology conversion hands the IPA on unchanged
		assertEquals("\u0259", worker.convert("&#601;", 1, 16));
		// the language is installed, so the engines count as available
		assertTrue(worker.areEnginesAvailable());
		assertFalse(new LexiconWorker(new NoServiceEngine(), Locale.FRANCE).areEnginesAvailable());
	}

	@Test
	public void addPronunciationRefusesBadInput() throws Exception {
		LexiconManager manager = new LexiconManager(Locale.US, new NoServiceEngine());
		// Input is checked in this order: a null entry, then a blank word, then a null file spec
		// for a phonology 32 entry.
		assertEquals(LexiconManager.ERROR_INVALID_INPUT_LEXICON, manager.addPronunciationToDictionary("a.pbs", null));
		assertEquals(LexiconManager.ERROR_INVALID_WORD, manager.addPronunciationToDictionary("a.pbs", new Lexicon(" \t")));
		assertEquals(LexiconManager.ERROR_INVALID_FILE_SPECIFICATION,
				manager.addPronunciationToDictionary(null, new Lexicon("hello", "h@lo", 32)));
		// A phonology of 0 gives null, and so does an empty word.
		assertNull(manager.getPronunciation(new Lexicon("hello"), 0));
		assertNull(manager.getPronunciation(new Lexicon(""), 16));
	}

	@Test
	public void sessionVocabularyTakesPoolEntriesWithoutFile() throws Exception {
		LexiconManager manager = new LexiconManager(Locale.US, new NoServiceEngine());
		assertFalse(manager.isWordInVocabulary("zyzzyva"));
		// A phonology 16 entry with a null file spec is accepted and goes into the session
		// vocabulary, as the check after it shows.
		assertEquals(LexiconManager.NO_ERROR, manager.addPronunciationToDictionary(null, new Lexicon("zyzzyva", "Z IH Z", 16)));
		assertTrue(manager.isWordInVocabulary("zyzzyva"));
		assertTrue(manager.removeWordFromVocabulary("zyzzyva"));
		assertFalse(manager.isWordInVocabulary("zyzzyva"));
	}
}
