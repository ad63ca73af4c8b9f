/*
 * Undoable command that resizes a drawable model. setModel saves the current size for undo, and
 * execute applies the new size only when one was set.
 */
package com.ibm.voicetools.editor.graphical.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;

import org.eclipse.draw2d.geometry.Dimension;

public class DynamicResizeCommand extends DynamicCommand {

	protected IDynamicDrawable childToResize;

	protected Dimension oldSize;
	protected Dimension newSize;

	
	public void setModel(IDynamicDrawable cModel){
		childToResize = cModel;
		oldSize = cModel.getSize();
	}
	public void setNewSize(Dimension size){
		newSize = size;
	}
	
	public void execute(){
		// A null newSize makes execute do nothing, while undo still restores oldSize.
		if (newSize != null){
			childToResize.setSize(newSize);
		}
	}
	
	public void undo(){
		childToResize.setSize(oldSize);
	}

}
