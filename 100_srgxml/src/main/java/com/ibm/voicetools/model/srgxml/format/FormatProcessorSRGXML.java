package com.ibm.voicetools.model.srgxml.format;

import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;

/**
 * FormatProcessor for SRGS XML grammars: the XML formatting for the grxml extension.
 */
public class FormatProcessorSRGXML extends FormatProcessorXML {
	protected String getFileExtension() {
		return "grxml"; //$NON-NLS-1$
	}
}
