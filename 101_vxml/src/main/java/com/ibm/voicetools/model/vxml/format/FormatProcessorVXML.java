/*
 * Reuses the XML formatter unchanged except for the file extension it reports.
 */
package com.ibm.voicetools.model.vxml.format;

import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;

public class FormatProcessorVXML extends FormatProcessorXML {
	protected String getFileExtension() {
		return "vxml";
	}
}
