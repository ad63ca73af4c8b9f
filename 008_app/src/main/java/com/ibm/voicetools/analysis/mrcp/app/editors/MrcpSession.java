/*
 * Per-session container with an id and two public maps, created empty at construction and filled
 * by other code.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import java.util.HashMap;

public class MrcpSession {
	
	public MrcpSession (String id) {
		this.id = id;
		this.recoTable = new HashMap ();
		this.grTable = new HashMap ();
	} 

	public String id;
	public HashMap recoTable = null;
	public HashMap grTable = null;
}
