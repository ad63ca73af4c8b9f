package com.ibm.voicetools.callflow.designer.generation;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the generators' XML reading: warnings are printed; errors and fatal errors stop
 * the transform, so no output is left behind.
 */
public class GenerationErrorHandler implements ErrorHandler {

	public void warning(SAXParseException e) {
		System.err.println("Warning: " + e.getSystemId() + ":" + e.getLineNumber() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
