package com.ibm.voicetools.model.vxml.format;

import com.ibm.sse.model.xml.format.FormatProcessorXML;

/**
 * Only the file extension differs; formatting is inherited from the XML processor.
 */
public class FormatProcessorVXML extends FormatProcessorXML {
	protected String getFileExtension() {
		return "vxml";
	}
}
