/*
 * Checks that VoiceToolkitLocale, built from the plug-in's resource bundle, maps locales to
 * display labels, encodings and engine locales. It also checks that VoiceToolkitPlugin sorts
 * Chinese, Cantonese and Asia-Pacific locales apart, and that ToolsStringMatcher matches file
 * names against a wildcard pattern.
 */
package com.ibm.voicetools.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

import com.ibm.voicetools.ide.utilities.ToolsStringMatcher;

/** The locale table of the toolkit's resource bundle and the locale rules the tools ask the plug-in. */
public class VoiceToolkitLocaleTest {

	/**
	 * Each test gets a table read from the bundle named by VoiceToolkitPlugin.ResourceBundleName,
	 * so every expectation below rests on that bundle's entries.
	 */
	VoiceToolkitLocale table = new VoiceToolkitLocale(ResourceBundle.getBundle(VoiceToolkitPlugin.ResourceBundleName));

	@Test
	public void mapsLocalesLabelsEnginesAndCodePages() {
		assertTrue(table.getSupportedLanguageString().startsWith("en_US,fr_FR,fr_CA,de_DE,ja_JP"));
		assertEquals("French (Canada)", table.getDisplayLabelFromLocale("fr_CA"));
		assertEquals("zh_HK", table.getLocaleFromDisplayLabel("Chinese (Hong Kong)"));
		assertEquals("Shift_JIS", table.getEncodingFromLocale("ja_JP"));
		// Code pages are looked up both as a bare number and as a Cp-prefixed name, e.g. 936 gives
		// GB2312 and Cp1252 gives iso-8859-1.
		assertEquals("GB2312", table.getEncodingfromOSCodePage("936"));
		assertEquals("iso-8859-1", table.getEncodingfromOSCodePage("Cp1252"));
		// An unknown locale falls back to the default engine locale.
		assertEquals(table.getDefaultEngineLocale(), table.getEngineLocaleFromLocale("xx_XX"));
	}

	@Test
	public void tellsAsianLocalesApart() {
		assertTrue(VoiceToolkitPlugin.isLocaleChinese(new Locale("zh")));
		// Locale.TAIWAN is zh_TW, which is rejected even though its language is zh.
		assertFalse(VoiceToolkitPlugin.isLocaleChinese(Locale.TAIWAN));
		assertTrue(VoiceToolkitPlugin.isLocaleCantonese(new Locale("zh", "HK")));
		assertFalse(VoiceToolkitPlugin.isLocaleCantonese(new Locale("zh")));
		assertTrue(VoiceToolkitPlugin.isLocaleAP(Locale.JAPAN));
		assertFalse(VoiceToolkitPlugin.isLocaleAP(Locale.FRANCE));
	}

	@Test
	public void matchesResourceNamesWithWildcards() {
		assertTrue(new ToolsStringMatcher("*.vxml", true, false).match("Main.VXML"));
		assertFalse(new ToolsStringMatcher("*.vxml", true, false).match("main.grxml"));
		// With the third argument true, the same pattern no longer matches main.vxml.
		assertFalse(new ToolsStringMatcher("*.vxml", true, true).match("main.vxml"));
	}
}
