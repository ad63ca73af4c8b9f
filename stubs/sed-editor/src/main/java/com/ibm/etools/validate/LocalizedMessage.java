/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate;

import com.ibm.etools.validation.IMessage;

import java.util.Locale;

/** A validation message whose text is already localized. */
public class LocalizedMessage implements IMessage {
	private final int severity;
	private final String text;
	private final Object target;
	private int lineNo = -1;
	private int offset = -1;
	private int length;

	public LocalizedMessage(int severity, String text, Object target) {
		this.severity = severity;
		this.text = text;
		this.target = target;
	}

	public int getSeverity() {
		return severity;
	}

	public String getText(Locale locale) {
		return text;
	}

	public Object getTargetObject() {
		return target;
	}

	public int getLineNumber() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
