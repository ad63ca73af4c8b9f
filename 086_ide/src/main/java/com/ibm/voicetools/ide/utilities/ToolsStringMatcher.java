package com.ibm.voicetools.ide.utilities;

import org.eclipse.core.text.StringMatcher;

/**
 * Matches names against a pattern with the wildcards '*' and '?'.
 */
public class ToolsStringMatcher {

	private StringMatcher matcher;

	/**
	 * @param pattern the pattern, with '*' and '?' wildcards
	 * @param ignoreCase true to match without regard to case
	 * @param ignoreWildCards true to take '*' and '?' literally
	 */
	public ToolsStringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		matcher = new StringMatcher(pattern, ignoreCase, ignoreWildCards);
	}

	/**
	 * Answers whether the whole text matches the pattern.
	 */
	public boolean match(String text) {
		return matcher.match(text);
	}
}
