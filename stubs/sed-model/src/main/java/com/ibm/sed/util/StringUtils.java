/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.util;

/** String helpers: hand on to WTP's StringUtils. */
public class StringUtils {
	public static String appendIfNotEndWith(String result, String ending) {
		return org.eclipse.wst.sse.core.utils.StringUtils.appendIfNotEndWith(result, ending);
	}

	public static String insertIfNotStartWith(String result, String beginning) {
		return org.eclipse.wst.sse.core.utils.StringUtils.insertIfNotStartWith(result, beginning);
	}

	public static String[] asArray(String input) {
		return org.eclipse.wst.sse.core.utils.StringUtils.asArray(input);
	}

	public static String[] asArray(String input, String delimiters, boolean returnTokens) {
		return org.eclipse.wst.sse.core.utils.StringUtils.asArray(input, delimiters, returnTokens);
	}

	public static boolean contains(String[] arrayOfStrings, String needle, boolean caseSensitive) {
		return org.eclipse.wst.sse.core.utils.StringUtils.contains(arrayOfStrings, needle, caseSensitive);
	}

	public static boolean containsLineDelimiter(String aString) {
		return org.eclipse.wst.sse.core.utils.StringUtils.containsLineDelimiter(aString);
	}

	public static String convertToHTMLContent(String content) {
		return org.eclipse.wst.sse.core.utils.StringUtils.convertToHTMLContent(content);
	}

	public static int indexOfLastLineDelimiter(String aString) {
		return org.eclipse.wst.sse.core.utils.StringUtils.indexOfLastLineDelimiter(aString);
	}

	public static int indexOfLineDelimiter(String aString) {
		return org.eclipse.wst.sse.core.utils.StringUtils.indexOfLineDelimiter(aString);
	}

	public static int indexOfLineDelimiter(String aString, int offset) {
		return org.eclipse.wst.sse.core.utils.StringUtils.indexOfLineDelimiter(aString, offset);
	}

	public static int indexOfNonblank(String aString, int offset) {
		return org.eclipse.wst.sse.core.utils.StringUtils.indexOfNonblank(aString, offset);
	}

	public static String strip(String text) {
		return org.eclipse.wst.sse.core.utils.StringUtils.strip(text);
	}

	public static String stripNonLettesDigits(String input) {
		return org.eclipse.wst.sse.core.utils.StringUtils.stripNonLetterDigits(input);
	}
}
