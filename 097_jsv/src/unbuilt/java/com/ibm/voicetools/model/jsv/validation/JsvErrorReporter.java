/*
 * Filters parse errors before reporting them: each error key is looked up in the validator's
 * ingoredErrorKeyTable, and only keys not suppressed there reach the base Xerces reporter.
 */
package com.ibm.voicetools.model.jsv.validation;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.xni.XNIException;

class JsvErrorReporter extends XMLErrorReporter {

	JsvErrorReporter(JsvVxmlConfiguration config) {
		this.configuration = config;
	}

	public void reportError(String domain, String key, Object arguments[], short type) throws XNIException {
		boolean reportError = true;
		// A key missing from the table is always reported. A key mapped to
		// IGNORE_IF_DTD_WITHOUT_ELEMENT_DECL is dropped only when the configuration flag is set.
		// Any other mapping drops it.
		String ikey = (String) this.configuration.validator.ingoredErrorKeyTable.get(key);
		if (ikey != null) {
			if (ikey == "IGNORE_IF_DTD_WITHOUT_ELEMENT_DECL") {
				if (this.configuration.isDTDWithoutElementDeclarationEncountered)
					reportError = false;
			} else {
				reportError = false;
			}
		}
		if (reportError)
			super.reportError(domain, key, arguments, type);
	}

	private final JsvVxmlConfiguration configuration;
}
