/*
 * Standard Xerces configuration that holds the validator and the DTD-without-element-declaration
 * flag, and installs JsvErrorReporter, which reads both fields.
 */
package com.ibm.voicetools.model.jsv.validation;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.parsers.StandardParserConfiguration;

class JsvVxmlConfiguration extends StandardParserConfiguration {

	final boolean isDTDWithoutElementDeclarationEncountered;
	final JsvVxmlValidator validator;
	JsvVxmlConfiguration(JsvVxmlValidator jsvvxmlvalidator, boolean flag) {
		// super() builds the error reporter before these fields are set; this works because
		// JsvErrorReporter reads them only when an error is reported.
		super();
		this.validator = jsvvxmlvalidator;
		isDTDWithoutElementDeclarationEncountered = flag;
	}

	protected XMLErrorReporter createErrorReporter() {
		XMLErrorReporter errorReporter = new JsvErrorReporter(this);
		return errorReporter;
	}
}
