/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

import java.util.Locale;

/** One validation message. */
public interface IMessage {
	int HIGH_SEVERITY = 1;
	int NORMAL_SEVERITY = 2;
	int LOW_SEVERITY = 4;

	int getSeverity();

	String getText(Locale locale);

	Object getTargetObject();

	int getLineNumber();

	int getOffset();

	int getLength();
}
