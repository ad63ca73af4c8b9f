/*
 * Public holder for one grammar's header values, tied to a session id and request id; info starts
 * empty and every other field starts null.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

public class GrObj {
	public String sid;
	public String rid;
	public String Speech_Language;
	public String Content_Base;
	public String Content_Type;
	public String Content_Id;
	public String info = "";
	public String Completion_Cause;
	
	
	public GrObj(String sessionid, String rid) {
		this.sid = sessionid;
		this.rid = rid;
	}
}
