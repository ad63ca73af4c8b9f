/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.b2b.util;

/** Converts between line/column positions and offsets of a text. */
public class SourceLocationHelper {
	/** Offset of a 1-based line and column in the text; -1 when the line does not exist. */
	public static int lineColumnToOffset(String text, int line, int column) {
		int offset = 0;
		for (int current = 1; current < line; current++) {
			int next = text.indexOf('\n', offset);
			if (next < 0)
				return -1;
			offset = next + 1;
		}
		return Math.min(offset + Math.max(column - 1, 0), text.length());
	}
}
