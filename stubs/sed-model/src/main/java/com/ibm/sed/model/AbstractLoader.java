/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import com.ibm.sed.parser.RegionParser;
import com.ibm.sed.structured.text.IStructuredDocument;

/** A model loader whose flat models are parsed by the loader's parser. */
public abstract class AbstractLoader implements ModelLoader {
	public IStructuredDocument createNewFlatModel() {
		return new com.ibm.sed.structured.text.impl.BasicStructuredDocument(getParser());
	}

	/** The adapter factories every model of the loader gets. */
	public java.util.List getAdapterFactories() {
		return new java.util.ArrayList();
	}

	/** The line delimiter new text of the content type gets (its "endOfLineCode" preference), or null. */
	protected String getPreferedNewLineDelimiter() {
		return null;
	}

	protected String getPreferedNewLineDelimiter(String contentTypeId) {
		String code = org.eclipse.core.runtime.Platform.getPreferencesService().getString(contentTypeId, "endOfLineCode", "", null);
		return "LF".equals(code) ? "\n" : "CR".equals(code) ? "\r" : "CRLF".equals(code) ? "\r\n" : null;
	}

	protected String getDefaultEncoding() {
		return "UTF-8";
	}

	public abstract RegionParser getParser();
}
