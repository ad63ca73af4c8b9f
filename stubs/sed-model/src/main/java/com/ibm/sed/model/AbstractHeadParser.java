/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import com.ibm.sed.structured.text.IStructuredDocument;

import java.util.Iterator;

/** Reads the head of a document (declarations, page directives) before the whole is loaded. */
public abstract class AbstractHeadParser {
	protected boolean headerParsed;
	protected boolean noContent;
	protected String fCharset;
	protected String fContentType;
	protected String fContentTypeValue;

	protected abstract IStructuredDocument createNewFlatModel();

	/** The text of the head: the bytes read as ISO-8859-1, which keeps the markup of any ASCII based encoding. */
	protected String computeInitialContentString(byte[] contentChunk, int length) {
		try {
			return new String(contentChunk, 0, Math.min(length, contentChunk.length), "ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(contentChunk, 0, Math.min(length, contentChunk.length));
		}
	}

	/** The next region of the type from the iterator, or null. */
	protected com.ibm.sed.structured.text.ITextRegion getNextRegionOfType(String type, Iterator regions) {
		while (regions.hasNext()) {
			com.ibm.sed.structured.text.ITextRegion region = (com.ibm.sed.structured.text.ITextRegion) regions.next();
			if (type.equals(region.getType()))
				return region;
		}
		return null;
	}

	/** Splits a contentType value ("text/vxml; charset=UTF-8") into content type and charset. */
	protected void parseContentTypeValue(String value) {
		if (value == null)
			return;
		String unquoted = value.replace("\"", "").replace("'", "").trim();
		int semicolon = unquoted.indexOf(';');
		fContentType = (semicolon < 0 ? unquoted : unquoted.substring(0, semicolon)).trim();
		int charset = unquoted.toLowerCase().indexOf("charset=");
		if (charset >= 0)
			fCharset = unquoted.substring(charset + "charset=".length()).trim();
	}
}
