/*
 * Pairs a child id with its parent id; the constructor takes the child first, and the reader uses
 * tool or group ids as children.
 */
package com.ibm.voicetools.editor.graphical.loaders;

class ToolMapping{
	String sChildId;
	String sParentId;
	
	public ToolMapping(){
		super();
	}
	public ToolMapping(String sChild, String sParent){
		super();
		sChildId = sChild;
		sParentId = sParent;
	}
	public void setChildId(String sId){sChildId = sId;}
	public String getChildId(){return sChildId;}
	public void setParentId(String sId){sParentId = sId;}
	public String getParentId(){return sParentId;}
}
