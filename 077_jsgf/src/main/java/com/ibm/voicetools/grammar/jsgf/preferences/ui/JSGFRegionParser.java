/*
 * Cuts JSGF text into back-to-back ContextRegions that cover every character, each typed by the
 * character or word found at the scan position. The Reader and String forms of reset all end in
 * reset(String, int), which builds the list that getRegions returns. Before any reset that list is
 * empty, and every region start is shifted by the given offset.
 */
package com.ibm.voicetools.grammar.jsgf.preferences.ui;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.ltk.parser.RegionParser;
import org.eclipse.wst.sse.core.internal.parser.ContextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

/**
 * Splits JSGF text into the regions the JSGF color page draws: "comms" (comments), "tags" ({...}),
 * "nonterm" (&lt;rule&gt; names), "pub" (public), "keywords" (header words and the symbols = | ; * + ( ) [ ])
 * and "deftext" (the rest).
 */
public class JSGFRegionParser implements RegionParser {

	/**
	 * A word run gets "keywords" only when it matches one of these entries exactly; "public" is
	 * checked on its own and typed "pub".
	 */
	private static final String[] KEYWORDS = { "#JSGF", "grammar", "import" };
	private static final String SYMBOLS = "=|;*+()[]";

	private List regions = new ArrayList();

	public IStructuredDocumentRegion getDocumentRegions() {
		return null;
	}

	public List getRegions() {
		return regions;
	}

	public RegionParser newInstance() {
		return new JSGFRegionParser();
	}

	public void reset(Reader reader) {
		reset(reader, 0);
	}

	public void reset(Reader reader, int offset) {
		StringBuffer text = new StringBuffer();
		try {
			// Reads the whole reader into one string; on IOException the text read so far is still
			// split into regions.
			for (int c = reader.read(); c != -1; c = reader.read())
				text.append((char) c);
		} catch (IOException e) {
		}
		reset(text.toString(), offset);
	}

	public void reset(String input) {
		reset(input, 0);
	}

	public void reset(String text, int offset) {
		// Each reset makes a new list, so a list taken earlier from getRegions keeps the old
		// regions.
		regions = new ArrayList();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end;
			String type = "deftext";
			if (text.startsWith("/*", i)) {
				end = until(text, i + 2, "*/");
				type = "comms";
			} else if (text.startsWith("//", i)) {
				end = until(text, i + 2, "\n");
				type = "comms";
			} else if (c == '{') {
				// An unclosed tag such as "{x" runs to the text's end, through until.
				end = until(text, i + 1, "}");
				type = "tags";
			} else if (c == '<') {
				end = until(text, i + 1, ">");
				type = "nonterm";
			} else if (SYMBOLS.indexOf(c) != -1) {
				end = i + 1;
				type = "keywords";
			} else if (Character.isWhitespace(c)) {
				for (end = i + 1; end < text.length() && Character.isWhitespace(text.charAt(end)); end++)
					;
			} else {
				// A word stops before whitespace, '{', '<', ';', '/' or any symbol, so "x;" gives
				// "x" and then ";".
				for (end = i + 1; end < text.length() && !Character.isWhitespace(text.charAt(end))
						&& "{<;/".indexOf(text.charAt(end)) == -1 && SYMBOLS.indexOf(text.charAt(end)) == -1; end++)
					;
				String word = text.substring(i, end);
				if (word.equals("public"))
					type = "pub";
				for (int k = 0; k < KEYWORDS.length; k++)
					if (word.equals(KEYWORDS[k]))
						type = "keywords";
			}
			// For example, "public <a>;" at offset 0 gives pub(0,6), deftext(6,1), nonterm(7,3)
			// and keywords(10,1).
			regions.add(new ContextRegion(type, offset + i, end - i, end - i));
			i = end;
		}
	}

	/** The offset just past the end mark found from start, or the text's length. */
	private static int until(String text, int start, String endMark) {
		int found = text.indexOf(endMark, start);
		return found == -1 ? text.length() : found + endMark.length();
	}
}
