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
		assertEquals(3, IPATable.getExamples(engine).size()); // at, it, tea
	}

	static class TableEngine extends EngineInterface implements IEngineIPA {
		final String table;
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
