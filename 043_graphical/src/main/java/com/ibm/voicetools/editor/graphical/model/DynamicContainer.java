/*
 * Keeps an ordered list of children and reports each change as a P_CHILDREN event with null old
 * and new values, so listeners must re-read getChildren. A child that is an IDynamicModel gets
 * this container as its parent when added. Through setParent, that also removes it from any
 * previous container.
 */
package com.ibm.voicetools.editor.graphical.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicContainer
	extends DynamicModel
	implements IDynamicContainer {

	protected java.util.List children;

	public DynamicContainer() {
		super();
		children = new ArrayList();
	}
	
	public java.util.List getChildren() {
		return children;
	}

	/**
	 * A child whose parent is already this container is not removed first, so it can appear twice.
	 */
	public void addChild(Object child) {
		children.add(child);
		if (child instanceof IDynamicModel)
			((IDynamicModel) child).setParent(this);
		firePropertyChange(P_CHILDREN, null, null);
	}

	public void addChild(Object child, int index) {
		children.add(index, child);
		if (child instanceof IDynamicModel)
			((IDynamicModel) child).setParent(this);
		firePropertyChange(P_CHILDREN, null, null);
	}
	
	public void removeAllChildren(){
		children.clear();
		firePropertyChange(P_CHILDREN, null, null);
	}
	
	/**
	 * Removes the first equal entry and leaves the child's parent reference unchanged.
	 */
	public void removeChild(Object child) {
		children.remove(child);
		firePropertyChange(P_CHILDREN, null, null);
	}
	
	/**
	 * Inserts newChild at oldChild's index before removing oldChild, so the replacement keeps that
	 * position. An absent oldChild changes nothing.
	 */
	public void replaceChild(IDynamicModel oldChild, IDynamicModel newChild) {
		List lstChildren = getChildren();
		if(lstChildren == null)
			return;
		int nIndex = lstChildren.indexOf(oldChild);
		if(nIndex < 0)
			return;
		lstChildren.add(nIndex, newChild);
		newChild.setParent(this);
		lstChildren.remove(oldChild);
		firePropertyChange(P_CHILDREN, null, null);		
	}

	/**
	 * Returns null both for an out-of-range index and for a stored null entry, instead of
	 * throwing.
	 */
	public Object getChildAtIndex(int index) {
		try{
			if( children.get(index) != null ){
				return children.get(index);
			}else{
				return null;
			}
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/**
	 * Yields -1 when the object is absent, matched by equals.
	 */
	public int getIndexOfChild(Object obj){
		int index = -1;
		if( children.indexOf(obj) > -1){
			index = children.indexOf(obj);
		}
		return index;
	}
	

}
