/*
 * Reuses the inherited XML formatter unchanged for CCXML and overrides only the file extension it
 * reports.
 */
package com.ibm.voicetools.model.ccxml.format;

import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;

/**
 * FormatProcessor for CCXML
 */
public class FormatProcessorCCXML extends FormatProcessorXML {

	public FormatProcessorCCXML() {
		super();
	}

	/**
	 * @see com.ibm.sse.model.xml.format.FormatProcessorXML#getFileExtension()
	 */
	protected String getFileExtension() {
		// The extension is given without a leading dot.
		return "ccxml";
	}

}
