/*
 * Exception that carries a message ID and its arguments. On the first getMessage call, the ID is
 * looked up through LoggerObj to get the text. That text is formatted with MessageFormat using the
 * arguments, and the explanation is appended when there is one.
 */
package com.ibm.voice.server.pt;

import com.ibm.voice.server.common.log.LoggerObj;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * VT exception identified by a message ID with message arguments
 */
public class VtEx extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * message arguments
	 */
	private String[] args;

	private String msgId;

	/* output error information */
	private String msgOutput = null;

	/* detail explanation of output information : msgDetail*/
	private String msgExplanation = null;

	/* system action for which requires user/admin to take action or check */
	private String msgAction = null;

	/**
	 * Construct exception with specified message ID and arguments
	 */
	public VtEx(String msgId, String[] args) {

		super(msgId);
		this.msgId = msgId;
		this.args = args;
	}

	/**
	 * Up to three entries are taken in order as output text, explanation and action; if there are
	 * none, the ID itself becomes the output text.
	 */
	public void lookupOutputMessages(String messageId) {

		ArrayList messages = new LoggerObj().getLogMessage(messageId);

		if (messages.size() > 0) {
			msgOutput = (String) messages.get(0);
			if (messages.size() > 1) {
				msgExplanation = (String) messages.get(1);
				if (messages.size() > 2) {
					msgAction = (String) messages.get(2);
				}
			}
		} else {
			msgOutput = messageId;
		}

	}

	public VtEx(String msgId) {
		// Even with no arguments the array holds one null element, so getArgs never returns null
		// for objects built this way.
		this(msgId, new String[1]);
	}

	public VtEx(String msgId, String arg0) {
		this(msgId, new String[1]);
		args[0] = arg0;
	}

	public VtEx(String msgId, String arg0, String arg1) {
		this(msgId, new String[2]);
		args[0] = arg0;
		args[1] = arg1;
	}

	public VtEx(String msgId, String arg0, String arg1, String arg2) {
		this(msgId, new String[3]);
		args[0] = arg0;
		args[1] = arg1;
		args[2] = arg2;
	}

	public VtEx(String msgId, String arg0, String arg1, String arg2, String arg3) {
		this(msgId, new String[4]);
		args[0] = arg0;
		args[1] = arg1;
		args[2] = arg2;
		args[3] = arg3;
	}

	public String[] getArgs() {

		return args;
	}

	public String getMsgId() {

		return msgId;
	}

	public String getMessage() {
		
		if (msgOutput == null) {
			lookupOutputMessages(msgId);
		}

		String error = msgOutput;
		try {
			// If formatting throws, the raw text is kept; for example, pattern "{0} failed" with
			// arguments {"x"} gives "x failed".
			error = MessageFormat.format(msgOutput, getArgs());
		} catch (Exception e) {

		}

		if (msgExplanation != null) {
			error = error + "\r\n\r\n" + msgExplanation;
		}
		return error;
	}
}
