/*
 * Undoable command that moves and/or resizes a drawable model. setModel records the current
 * location and size as the undo state, and execute then applies whichever new values were set.
 */
package com.ibm.voicetools.editor.graphical.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class DynamicMoveAndOrResizeCommand extends DynamicCommand {

	protected IDynamicDrawable childToMoveAndOrResize;

	protected Point oldLocation;
	protected Point newLocation;

	protected Dimension oldSize;
	protected Dimension newSize;
	
	/**
	 * Call this before the model changes: the old location and size are read here, not when
	 * execute runs.
	 */
	public void setModel(IDynamicDrawable cModel){
		childToMoveAndOrResize = cModel;
		oldLocation = cModel.getLocation();
		oldSize = cModel.getSize();
	}
	public void setNewLocation(Point location){
		newLocation = location;
	}
	public void setNewSize(Dimension size){
		newSize = size;
	}
	
	public void execute(){
		if (newLocation != null){
			childToMoveAndOrResize.setLocation(newLocation);
		}
		if (newSize != null){
			childToMoveAndOrResize.setSize(newSize);
		}
	}
	
	/**
	 * Undo writes back both old values even when only one of them was changed.
	 */
	public void undo(){
		childToMoveAndOrResize.setLocation(oldLocation);
		childToMoveAndOrResize.setSize(oldSize);
	}

}
