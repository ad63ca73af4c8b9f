/*
 * Contract for a model node that owns an ordered child list, with adding, removal, replacement and
 * index lookup.
 */
package com.ibm.voicetools.editor.graphical.model;

public interface IDynamicContainer extends IDynamicModel {
	/**
	 * Property name fired whenever the child list changes.
	 */
	public static final String P_CHILDREN = "_children"; //$NON-NLS-1$
	
	public java.util.List getChildren();
	public void addChild(Object child);
	public void addChild(Object child, int index);
	public void removeAllChildren();
	public void removeChild(Object child); 
	public void replaceChild(IDynamicModel oldChild, IDynamicModel newChild);
	
	public Object getChildAtIndex(int index);
	public int getIndexOfChild(Object obj);
}
