package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;

/**
 * A command to create a node and add it to a parent node.
 */

public class CreateCommand extends Command {

	public static String ID_SELECT = "select";
	
	protected RootEditPart root = null;
	private LogicDiagram parent;
	private LogicSubpart child;
	private Rectangle rect;
	
	/**
	 * A negative index appends the child at the end; zero or more inserts it at that position.
	 */
	private int index = -1;
	/**
	 * Create a command that can add an element to the diagram
	 */
	public CreateCommand() {
		super(CallFlowResourceHandler.getString("CreateCommand.Label"));
	}

	public void setChild(LogicSubpart child) {
		this.child = child;
	}

	public void setIndex(int i) {
		index = i;
	}

	public void setLocation(Rectangle r) {
		rect = r;
	}

	public void setParent(LogicDiagram parentDiagram) {
		parent = parentDiagram;
	}
	
	public LogicDiagram getParent(){
		return parent;
	}
	/**
	 * Sets the root whose viewer selects the added element on execute.
	 * @param r
	 */
	public void setRoot(RootEditPart r) {
		root = r;
	}

	public void execute() {
	// With an Editable parent, only LogicLabel children are added. Any other child leaves execute
	// without changing anything.
	if ((parent instanceof Editable) && !(child instanceof LogicLabel)) {
		return;
	}
	
		if (rect != null) {
			child.setLocation(rect.getLocation());
			// An empty rectangle sets only the location; the child keeps its own size.
			if (!rect.isEmpty())
				child.setSize(rect.getSize());
		}
		if(index <0 ){
			parent.addChild(child);		
		}else{
			parent.addChild(child,index);
		}


		// Without a root, the element is added but nothing is selected.
		if (root != null) {
			//try to select only the element added
			EditPart partToSelect = getEditPart(child);
			if (partToSelect != null) {
				root.getViewer().appendSelection(partToSelect);	
			}
		}
	}
	
	/**
	 * Repeats only the add. The location and size set by the first execute are still on the child,
	 * and selection is not changed.
	 */
	public void redo() {
		if(index <0 ){
			parent.addChild(child);		
		}else{
			parent.addChild(child,index);
		}
	}
	
	public void undo() {
		parent.removeChild(child);
	}
	
	/**
	 * Searches only the direct children of the root contents and matches by identity. Returns null
	 * when no edit part holds the given model.
	 */
	private EditPart getEditPart(LogicSubpart modelPartToFind){
		List ownerChildrenList = root.getContents().getChildren();
		EditPart partToReturn = null;
		for (int index=0;index<ownerChildrenList.size();index++){
			//find the edit part whose model is the given part
			Object currentObject = ownerChildrenList.get(index);
			if (currentObject instanceof EditPart) {
				EditPart editPart = (EditPart)currentObject;
				Object editPartModel = editPart.getModel();
				if(editPartModel==modelPartToFind){
					partToReturn = editPart;
					break;
				}
			}
		}
		return partToReturn;
	}	

}
