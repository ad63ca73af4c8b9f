/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate.xml;

/** A message of the XML validator: text, line, column; WTP's validation message. */
public class ValidationMessage extends org.eclipse.wst.xml.core.internal.validation.core.ValidationMessage {
	public ValidationMessage(String message, int lineNumber, int columnNumber) {
		super(message, lineNumber, columnNumber);
	}
}
