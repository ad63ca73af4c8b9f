/*
 * Holds a string option that may be set once, falling back to the inherited default until then.
 */
package com.ibm.voice.server.pt;

class SOption extends CmdOption {
	String value;

	SOption(String forOption, boolean mandatory, String help, String defaultValue) {
		super(forOption, mandatory, help, defaultValue);
	}

	void setValue(String b) throws VtEx {
		// Setting twice before retrieveValue fails with CWVPT0006E, naming the option and earlier
		// value.
		if (value != null)
			throw new VtEx("CWVPT0006E", option, value);
		value = b;
	}

	String getValue() {
		if (value != null)
			return value;
		return super.getValue();
	}

	String retrieveValue() {
		String b = getValue();
		value = null;
		return b;
	}

}
// class SOption
