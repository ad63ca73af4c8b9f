/*
 * Undoable command that moves a drawable model. setModel records the location to restore on undo,
 * and execute applies the new location only if one was given.
 */
package com.ibm.voicetools.editor.graphical.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;

import org.eclipse.draw2d.geometry.Point;

public class DynamicMoveCommand extends DynamicCommand {

	protected IDynamicDrawable childToMove;

	protected Point oldLocation;
	protected Point newLocation;

	
	public void setModel(IDynamicDrawable cModel){
		childToMove = cModel;
		oldLocation = cModel.getLocation();
	}
	public void setNewLocation(Point location){
		newLocation = location;
	}
	
	public void execute(){
		// Without a new location execute leaves the model untouched, while undo still writes
		// oldLocation back.
		if (newLocation != null){
			childToMove.setLocation(newLocation);
		}
	}
	
	public void undo(){
		childToMove.setLocation(oldLocation);
	}

}
