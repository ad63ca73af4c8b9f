/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A validator's message: its id in the properties file bundleName (looked up with the class loader
 * of the validator that reports it), its parameters, its target (a resource, a path or a result
 * that knows its file and line) and its group.
 */
public class Message implements IMessage {
	private final String bundleName;
	private final int severity;
	private final String id;
	private final String[] params;
	private final Object targetObject;
	private final String groupName;

	public Message(String bundleName, int severity, String id) {
		this(bundleName, severity, id, null, null, null);
	}

	public Message(String bundleName, int severity, String id, String[] params) {
		this(bundleName, severity, id, params, null, null);
	}

	public Message(String bundleName, int severity, String id, String[] params, Object targetObject) {
		this(bundleName, severity, id, params, targetObject, null);
	}

	public Message(String bundleName, int severity, String id, String[] params, Object targetObject, String groupName) {
		this.bundleName = bundleName;
		this.severity = severity;
		this.id = id;
		this.params = params;
		this.targetObject = targetObject;
		this.groupName = groupName;
	}

	public String getId() {
		return id;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getSeverity() {
		return severity;
	}

	public Object getTargetObject() {
		return targetObject;
	}

	public String getText(Locale locale) {
		return getText(locale, getClass().getClassLoader());
	}

	/** The text of the id in the bundle that classLoader finds, its {n} filled with the parameters; the id itself when none is found. */
	public String getText(Locale locale, ClassLoader classLoader) {
		String pattern = id;
		try {
			pattern = ResourceBundle.getBundle(bundleName, locale, classLoader).getString(id);
		} catch (MissingResourceException e) {
			// the id stands for its text
		}
		return params == null ? pattern : MessageFormat.format(pattern, (Object[]) params);
	}

	public int getLineNumber() {
		return 0;
	}

	public int getOffset() {
		return -1;
	}

	public int getLength() {
		return 0;
	}
}
