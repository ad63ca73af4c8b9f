package com.ibm.voicetools.editor.graphical.commands;

import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.EditPart;

/**
 * Adds a child model to the model of a parent EditPart.
 */
public class DynamicCreateCommand2 extends DynamicCommand {

	/**
	 * This contains the model of the child to be added to the parentModel.
	 */
	protected IDynamicModel childModel;
	
	/**
	 * This contains the EditPart of the parent. The parent's model is taken from it
	 * when the command runs.
	 */
	protected IDynamicEditPart parentEditPart;
	
	/**
	 * This boolean will only be changed to true once the translateChildCoordinates method has run.
	 * It guards against the translation happening more than once.
	 */
	protected boolean translated = false;

	public DynamicCreateCommand2() {
		super();
	}

	public DynamicCreateCommand2(String label) {
		super(label);
	}

	/**
	 * This sets the model to be added as a child of the parentModel. 
	 */
	public void setChildAdded(IDynamicModel model){
		childModel = model;
	}
	
	/**
	 * This sets the EditPart of the parent to be added to. The parent's model is
	 * retrieved from it only when needed.
	 */
	public void setParentEditPart(IDynamicEditPart editPart) {
		parentEditPart = editPart;
	}
	
	/**
	 * Returns the EditPart of the parent the child is added to.
	 */
	public IDynamicEditPart getParentEditPart(){
		return this.parentEditPart;
	}

	/**
	 * Returns the parent's model, useful for instance checks such as:
	 * <br>
	 * <code>
	 * if (getParentModel() instanceof IDynamicContainer){
	 * 		...
	 * }</code>
	 * @return the parent's model, or null if the parent EditPart has no IDynamicModel
	 */
	public IDynamicModel getParentModel(){
		// The parent model is looked up on every call, so it follows whatever model the EditPart
		// holds when the command runs.
		if (parentEditPart instanceof EditPart && 
				((EditPart) parentEditPart).getModel() instanceof IDynamicModel){
			return (IDynamicModel) ((EditPart) parentEditPart).getModel();
		} else {
			return null;
		}
	}

	/**
	 * Adds the child to the parent container, after its coordinates have been
	 * translated from absolute to relative coordinates.
	 */
	public void execute() {
		// If the parent model is not an IDynamicContainer, execute and undo both do nothing.
		if (this.getParentModel() instanceof IDynamicContainer){
			// first adjust the coordinates
			translateChildCoordinates();

			// then add the child
			((IDynamicContainer) this.getParentModel()).addChild(childModel);
		}
	}

	/**
	 * Removes the added child from the parent container again.
	 */
	public void undo() {
		// Undo only removes the child; its coordinates stay relative to the parent.
		if (this.getParentModel() instanceof IDynamicContainer){
			((IDynamicContainer) this.getParentModel()).removeChild(childModel);
		}
	}

	/**
	 * The child's coordinates are set in absolute terms. This translates them into
	 * coordinates relative to the parent container.
	 */
	protected void translateChildCoordinates(){
		// After a successful translation, a redo following undo adds the child with its already
		// relative coordinates instead of translating them again.
		if (this.translated) return;
		// If the parent is not drawable, or the child is neither IDynamicDrawable nor
		// Translatable, the coordinates stay as they are and the flag stays false, so the next
		// execute tries again.
		if (getParentModel() instanceof IDynamicDrawableContainer){
			if (childModel instanceof IDynamicDrawable){
				((IDynamicDrawableContainer) getParentModel()).translateAbsoluteToRelative(((IDynamicDrawable) this.childModel).getLocation());
				this.translated = true;
			} else if (childModel instanceof Translatable){
				((IDynamicDrawableContainer) getParentModel()).translateAbsoluteToRelative((Translatable) childModel);
				this.translated = true;
			}				
		}
	}
}
