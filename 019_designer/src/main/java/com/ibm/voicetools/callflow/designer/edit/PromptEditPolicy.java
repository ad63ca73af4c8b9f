/*
 * Component edit policy that answers "Add Child" requests with an undoable command that adds a
 * LogicLabel to the host's model; every other request type goes to LogicElementEditPolicy.
 * getAddChildCommand gives the command its parent model and host part, and callers may set the
 * label contents and seven item strings before execute. Execute stacks the label 19 pixels per
 * existing child and puts a PromptEditPart host into prompt auto mode. Undo removes the label and
 * shrinks the parent by 19 pixels.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class PromptEditPolicy extends LogicElementEditPolicy
{
	public static class AddChildCommand
			extends Command
	{
    
		  	/**
		  	 * execute creates a label only while this is null, so running the command again reuses
		  	 * the same label.
		  	 */
		  	public LogicLabel label = null;
		  	protected EditPart host = null;
			protected LogicDiagram parent = null;
		    protected String contents = new String("");
			/**
			 * Filled with exactly seven empty strings by the constructor, and never grown or
			 * shrunk afterwards.
			 */
			protected Vector items = new Vector(7);
	
        public AddChildCommand(){
            setLabel( CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText")); //$NON-NLS-1$
			for ( int i = 0; i < 7; i++ ) {
				items.add( new String("") ); //$NON-NLS-1$
			}			
        }

	    public void setContents(String s) {
	        contents = new String(s);
	    }
	    

	    
	    public void setHost(EditPart host) {
	        this.host = host;
	    }
	    
	    /**
	     * Copies only the entries of the first seven that differ. A failure at one index, such as
	     * a vector shorter than seven or a non-string entry, is swallowed, and that slot keeps its
	     * old value; e.g. a three-entry vector leaves slots 3 to 6 unchanged.
	     */
	    public void setItems(Vector v) {
			for ( int i = 0; i < 7; i++ ) {
				try {
					if ( !items.get(i).equals(v.get(i)) )
					{
						items.set(i, new String((String) v.get(i)));
					}
				}
				catch ( Exception e ) { }
			}	        
	    }
	    
	    
	    public void setParent(LogicSubpart newParent) {
	        // The parent must be a LogicDiagram, or this cast throws ClassCastException.
	        parent = (LogicDiagram) newParent;
	    }
	
	    public void execute() {
	        parent.getSize(); 
		if ( label == null) {
        	    label = new LogicLabel();
		}
		
  	    // The position is computed before addChild, so the count excludes the new label; a parent
  	    // with two children puts it at (84, 38), sized 88 by 19.
  	    label.setLabelLocation(new Point(84, 0 + (parent.getChildren().size() * 19)));
	    Dimension labelSize = label.getSize(); 
        labelSize.width = 88;
	    labelSize.height = 19;
	    label.setLabelSize(labelSize);
	    label.setLabelContents(contents);
		label.setLabelName(contents);
	    label.setParentModel(parent);		        
    	label.setItems(items);
		if ( host instanceof PromptEditPart ) {
		   PromptEditPart tempPart = (PromptEditPart)host;
		   tempPart.setPromptAutoMode();				
		}
		parent.addChild(label);
		if (parent instanceof Editable)
			((Editable)parent).setHeight();
		
		}

	    /**
	     * Does nothing if execute never created a label; otherwise it subtracts one 19-pixel row
	     * from the parent's height before removing the label.
	     */
	    public void undo() {
			if ( label != null ) {
				Dimension size = parent.getSize();
				size.height -= 19;
				parent.setSize(size);
				parent.removeChild(label);
			}	                
	    }

		/**
		 * This overload replaces contents, exactly as setContents does; the items vector is left
		 * untouched.
		 */
		public void setItems(String s) {
			contents = new String(s);
		}
	
    }

    private static final String ADDCHILD_REQUEST = "Add Child";

    public Command getCommand(Request request) {
        // The request type is matched by string equality against this constant.
        if (ADDCHILD_REQUEST.equals(request.getType())) {
			return getAddChildCommand();
        }else {
            return super.getCommand(request);
        }
    }


	  protected Command getAddChildCommand() {
		PromptEditPolicy.AddChildCommand command = new PromptEditPolicy.AddChildCommand();
	    command.setParent((LogicSubpart) getHost().getModel());
		command.setHost(getHost());
	    return command;
	  }	
}
