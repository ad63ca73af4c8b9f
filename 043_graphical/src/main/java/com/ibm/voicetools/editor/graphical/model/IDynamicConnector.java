/*
 * Model contract for a connector between two drawables, with matching methods to set, attach,
 * detach and read its source and target ends.
 */
package com.ibm.voicetools.editor.graphical.model;

public interface IDynamicConnector extends IDynamicModel {
	public void setSource(IDynamicDrawable source);
	public void attachSource();
	public void detachSource();
	public IDynamicDrawable getSource();
	
	public void setTarget(IDynamicDrawable target);
	public void attachTarget();
	public void detachTarget();
	public IDynamicDrawable getTarget();
}
