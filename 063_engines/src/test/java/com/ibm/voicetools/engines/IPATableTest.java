/*
 * Checks IPATable's conversions between IPA and an engine's synthesizer and recognizer phones.
 * Each table is served by a stub engine whose getIPATable returns the given text as UTF-8. The
 * second test reads two engines' real tables from relative source paths and chains synth2ipa into
 * ipa2reco.
 */
package com.ibm.voicetools.engines;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;

/** IPATable's rules: longest match first, one-way entries, '-' for no mapping, @space, @reverse. */
public class IPATableTest {

	static final String TABLE = "# test table\n"
			+ "@space ~\n"
			+ "@reverse synth2ipa\n"
			+ "at\tæ\ta\tAE\n"
			+ "it\tɪ\tI\tIH\n"
			+ "-->\tt~ʃ\ttS\tCH\n"
			+ "<--\tʃ\tS\tSH\n"
			+ "-->\tˈ\t'\t-\n"
			+ "tea\tt\tt\tT\n";

	@Test
	public void convertsBothWaysByTheTableRules() throws Exception {
		EngineInterface engine = new TableEngine(TABLE);
		assertEquals("tSa", IPATable.ipa2synth("t ʃæ", engine));      // "t ʃ" before "t"
		assertEquals("CH AE", IPATable.ipa2reco("ˈt ʃæ", engine));     // stress has no reco phone
		assertEquals("tæt", IPATable.synth2ipa("tat", engine));        // scanned from the end
		assertEquals("ʃɪ", IPATable.reco2ipa("SH IH", engine));       // "<--" maps only towards IPA
		assertEquals("", IPATable.ipa2synth("ʃ", engine));            // ... and not from it
		// Only rows with a word in the first column count as examples, so the three arrow rows are
		// left out.
		assertEquals(3, IPATable.getExamples(engine).size()); // at, it, tea
	}

	/** The engines' tables keep every sound of espeak-ng's phonemes; recognizer phones carry no stress mark, which a pool refuses. */
	@Test
	public void enginesTablesKeepEverySoundOfEspeakNgPhonemes() throws Exception {
		EngineInterface local = new TableEngine(table("../065_wvs/src/main/resources/runtime/com/ibm/voicetools/engines/wvs/table_en_US.utf8"));
		assertEquals("S IY AE DX AX L", IPATable.ipa2reco(IPATable.synth2ipa("si:;'at#@L", local), local)); // seattle
		assertEquals("S T AA R", IPATable.ipa2reco(IPATable.synth2ipa("st'A@", local), local));
		assertEquals("L AO NG", IPATable.ipa2reco(IPATable.synth2ipa("l'O2N", local), local));
		EngineInterface mrcp = new TableEngine(table("../006_ibm/src/main/resources/com/ibm/voicetools/engines/mrcp/table/ipatable_en_US.utf8"));
		assertEquals("A: l I v z", IPATable.ipa2reco(IPATable.synth2ipa("'0lIvz", mrcp), mrcp)); // olives
	}

	/**
	 * Paths are relative to the working directory, so this test must run from a module directory
	 * that sits beside 065_wvs and 006_ibm.
	 */
	static String table(String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8");
	}

	/**
	 * Only getIPATable and the locale methods return real data. The synthesizer, the recognizer,
	 * the locale object and the examples are stubbed as null, empty or no-ops, and setLocale
	 * accepts any locale.
	 */
	static class TableEngine extends EngineInterface implements IEngineIPA {
		final String table;
		/**
		 * A made-up locale that getLocale and getLocales both return.
		 */
		final Locale locale = new Locale("xx", "YY");
		TableEngine(String table) { this.table = table; }
		public InputStream getIPATable() {
			try { return new ByteArrayInputStream(table.getBytes("UTF-8")); } catch (Exception e) { throw new RuntimeException(e); }
		}
		public Locale getLocale() { return locale; }
		public com.ibm.voicetools.engines.services.ISynthesizer getSynthesizer() { return null; }
		public com.ibm.voicetools.engines.services.IRecognizer getRecognizer() { return null; }
		public void addLocaleListener(EngineLocaleListener listener) {}
		public void removeLocaleListener(EngineLocaleListener listener) {}
		public IEngineLocale getLocaleObj() { return null; }
		public Locale[] getLocales() { return new Locale[] { locale }; }
		public boolean setLocale(Locale locale) { return true; }
		public String getExampleIPA() { return null; }
		public String getExampleText() { return null; }
		public void initExamples() {}
		public boolean nextExample() { return false; }
		public boolean emptyExample() { return true; }
	}
}
