/*
 * Declares a logging contract where callers report a message tagged with a type value, name and
 * resource, with up to three strings or an array, and look messages up by id.
 */
package com.ibm.voice.server.pt;

import java.util.ArrayList;

public interface ILogger {

	/**
	 * Each type value is a single bit: 1, 2 or 4.
	 */
	public long TYPE_INFO = 0x001;
	public long TYPE_WARN = 0x002;
	public long TYPE_ERROR = 0x004;
	public long TYPE_CONFIG_PROBLEM = 0x004;

	public void msg(Object caller, long type, String name,
			String resource, String msg);

	public void msg(Object caller, long type, String name,
			String resource, String msg, String msg2);

	public void msg(Object caller, long type, String name,
			String resource, String msg1, String msg2, String msg3);

	public void msg(Object caller, long type, String name,
			String resource, String msg, String msgs[]);
	
	/**
	 * Returns a raw ArrayList, so the element type is not fixed here.
	 */
	public ArrayList getLogMessage(String msgId); 		
	
}
