package com.ibm.voicetools.model.lxml.format;

import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;

/**
 * XML format processor for LXML documents.
 */
public class FormatProcessorLXML extends FormatProcessorXML {

	/**
	 * Provides the file extension for LXML files
	 * 
	 */
	protected String getFileExtension() {
		// Only this hook is overridden; all other formatting comes from FormatProcessorXML
		// unchanged.
		return "lxml";
	}
}
