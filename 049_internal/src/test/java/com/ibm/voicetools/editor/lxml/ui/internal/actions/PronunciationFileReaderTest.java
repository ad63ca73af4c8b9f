/*
 * Checks how PronunciationFileReader parses single lines of pool, word and exception dictionary
 * files into Lexicon entries, and how its static convertPhonology maps phones for a locale.
 */
package com.ibm.voicetools.editor.lxml.ui.internal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.voicetools.lexicon.Lexicon;

import java.util.Locale;

import org.junit.Test;

/** How the lines of pool, word and exception dictionary files become lexicon entries. */
public class PronunciationFileReaderTest {

	/**
	 * Builds a fresh reader for each line, with null as its first argument and the US locale, so
	 * only line parsing is exercised.
	 */
	static Lexicon line(int type, String line) {
		return new PronunciationFileReader(null, Locale.US, type).getLexiconFromLine(line);
	}

	@Test
	public void poolLinesSplitTheWordFromItsPhonesAtTheFirstBlankOrAfterTheClosingQuote() {
		Lexicon plain = line(PronunciationFileReader.TYPE_POOL, "hello | HH AX L OW");
		assertEquals("hello", plain.getSpelledWord());
		assertEquals("HH AX L OW", plain.getPronunciationString());
		assertEquals(16, plain.getPhonologyType());
		assertEquals("New York", line(PronunciationFileReader.TYPE_POOL, "  'New York'\tN UW Y AO R KD").getSpelledWord());
		// A doubled quote inside a quoted word stands for one apostrophe, so 'it''s' gives it's.
		assertEquals("it's", line(PronunciationFileReader.TYPE_WORD, "'it''s' IH TS").getSpelledWord());
		assertEquals("hello", line(PronunciationFileReader.TYPE_WORD, "\thello\tHH AX L OW").getSpelledWord());
		// A line with a word but no phones yields no entry.
		assertNull(line(PronunciationFileReader.TYPE_POOL, "lonely"));
	}

	@Test
	public void exceptionDictionaryPhonesAreUnwrappedOnlyWhenEveryTokenIsDelimited() {
		Lexicon delimited = line(PronunciationFileReader.TYPE_ECI, "word `[W] `[ER] `[D]");
		assertEquals("W ER D", delimited.getPronunciationString());
		assertEquals(32, delimited.getPhonologyType());
		// One undelimited token keeps the whole phone text as written and gives another phonology
		// type than the fully delimited line.
		Lexicon quoted = line(PronunciationFileReader.TYPE_ECI, "word `[W] wurd");
		assertEquals("`[W] wurd", quoted.getPronunciationString());
		assertEquals(8, quoted.getPhonologyType());
	}

	@Test
	public void phonesMapBetweenALocalesOldAndNewSets() {
		Locale uk = Locale.UK;
		// For the UK the fourth argument picks the direction, as IX EH becomes ILS E_S one way and
		// E_S _P. becomes EH PD the other. A false third argument, or the US locale, leaves the
		// phones unchanged.
		assertEquals("ILS E_S", PronunciationFileReader.convertPhonology("IX EH", uk, true, true));
		assertEquals("EH PD", PronunciationFileReader.convertPhonology("E_S _P.", uk, true, false));
		assertEquals("IX EH", PronunciationFileReader.convertPhonology("IX EH", uk, false, true));
		assertEquals("IX EH", PronunciationFileReader.convertPhonology("IX EH", Locale.US, true, true));
		assertEquals("A_S _BF", PronunciationFileReader.convertPhonology("AA BF", new Locale("es", "ES"), true, true));
	}
}
