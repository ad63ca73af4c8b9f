/*
 * Keeps one severity and message that callers overwrite through the two setters, with the last
 * call winning. It reports them through Eclipse's IStatus as a single status with no children and
 * no exception.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import org.eclipse.core.runtime.IStatus;

/**
 * A status that validation sets as it goes: OK until setError or setWarning gives it a message.
 */
public class StatusInfo implements IStatus {

	private int severity = OK;
	private String message = "";

	public void setError(String errorMessage) {
		severity = ERROR;
		message = errorMessage;
	}

	public void setWarning(String warningMessage) {
		severity = WARNING;
		message = warningMessage;
	}

	public IStatus[] getChildren() {
		return new IStatus[0];
	}

	/**
	 * The code is the severity itself, so an error status reports ERROR as its code too.
	 */
	public int getCode() {
		return severity;
	}

	public Throwable getException() {
		return null;
	}

	public String getMessage() {
		return message;
	}

	public String getPlugin() {
		return MRCPTestToolPlugin.plugin_id;
	}

	public int getSeverity() {
		return severity;
	}

	public boolean isMultiStatus() {
		return false;
	}

	public boolean isOK() {
		return severity == OK;
	}

	/**
	 * IStatus severities are bit flags, so a mask of WARNING | ERROR matches either one. An OK
	 * status is 0 and matches no mask.
	 */
	public boolean matches(int severityMask) {
		return (severity & severityMask) != 0;
	}
}
