/*
 * Supplies the command that adds one row to a link: a goto and a label, each four ninths of the
 * link's width and 33 high, placed on the next free row, linked to each other and joined by an
 * unselectable wire from the label's output to the goto's input. Requests of type "Add Link" get
 * this command, and all others go to the inherited policy. Undo shrinks the link by one row and
 * removes the label.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/**
 * LinkEditPolicy: provides support user actions to the Link class.
 */
public class LinkEditPolicy 
	extends LogicElementEditPolicy 
{
	private static final String ADDCHILD_REQUEST = "Add Link"; 
	
	static public class AddChildCommand extends Command
	{
		protected LogicDiagram parent;
		protected String contents;
		/**
		 * Seven string items, all empty until setItems changes them, handed to the new label in
		 * execute.
		 */
		protected Vector items;
        
        public Goto cChildGoto = null;        
        public LogicLabel cChildLabel = null;
		public void setContents(String contents)
		{
			this.contents = new String(contents);
		}
		public void setItems(Vector items)
		{
			// Only the first seven entries are looked at, and only those that differ are copied;
			// any exception for an index, such as a shorter vector or a non-String entry, skips
			// that index silently.
			for (int i=0;i<7;i++)
			{
				try
				{
					if (!this.items.get(i).equals(items.get(i))) 
						this.items.set(i , new String((String)items.get(i)));
				}
				catch (Exception e)
				{}
			}
		}

		public void setParent(LogicSubpart newParent)
		{
			// The parent must be a LogicDiagram; any other LogicSubpart fails this cast.
			parent = (LogicDiagram) newParent;
		}
		
		/**
		 * Creates a new AddChildCommand with a localized label.
		 */		
		public AddChildCommand()
		{
			super(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText")); //$NON-NLS-1$
			contents = new String("");
			items = new Vector(7);
			for (int i=0;i<7;i++) items.add(new String(""));
		}
		
		public void execute() 
		{
                Dimension gotoSize = parent.getSize();
                
                Dimension newGotoSize = new Dimension();
                
                newGotoSize.width = (gotoSize.width / 9) * 4;
                newGotoSize.height = 33;
            
                // Children made by an earlier execute are reused, so running execute again works
                // on the same goto and label objects.
                if (cChildGoto == null)
                {
                    cChildGoto = new Goto();
                }
                
                // The row comes from the child count before this pair is added: with 2 children
                // the pair goes to row 1, at y = 33.
                cChildGoto.setLocation(new Point( ((gotoSize.width / 9) * 5) , ( parent.getChildren().size() / 2 ) * 33 ) );

                if (cChildLabel == null)
                {
                    cChildLabel = new LogicLabel();
                }
                
                cChildLabel.setLabelLocation(new Point( 0 , ( parent.getChildren().size() / 2 ) * 33 ) );

                Dimension labelSize = cChildLabel.getSize();
                labelSize.width = (gotoSize.width / 9) * 4;
                labelSize.height = 33;

                cChildLabel.setLabelSize(labelSize);
                // The same contents string serves as both the label's contents and its name.
                cChildLabel.setLabelContents(contents);
                cChildLabel.setLabelName(contents);
                cChildLabel.setParentModel(parent);
                cChildLabel.setItems(items);
                
                // link the label and the goto to each other
                cChildLabel.setGoto (cChildGoto);
                cChildGoto.setLabel (cChildLabel);
                
                // Goto is added before label, keeping the goto/label order that
                // LinkEditPart.resizeChildren relies on to put both halves of a pair on one row.
                parent.addChild(cChildGoto);
                parent.addChild(cChildLabel);
                
                // The wire runs from the label's output terminal to the second of the goto's input
                // terminals.
                connect(cChildLabel, LogicLabel.TERMINAL_OUT,
                    cChildGoto, Goto.TERMINALS_IN[1]);
                
            
		}
		
		public void undo ()
		{
			if (cChildLabel != null)
			{
				// Undo takes one 33-high row off the parent's height and removes only the label.
				Dimension parentSize = parent.getSize();
				parentSize.height -= 33;
				parent.setSize(parentSize);
				parent.removeChild (cChildLabel);
			}
		}
        
        protected static void connect(LogicSubpart source, String sourceTerminal,
            LogicSubpart target, String targetTerminal)
        {
            Wire wire = new Wire();
            // Source, target and both terminals are set before attachSource and attachTarget
            // register the wire with each end.
            wire.makeUnselectable();
            
            wire.setSource(source);
            wire.setSourceTerminal(sourceTerminal);
            
            wire.setTarget(target);
            wire.setTargetTerminal(targetTerminal);
            
            // register the endpoints with the Wire
            wire.attachSource();
            wire.attachTarget();
        }		
	}
    
    
    /**
	 * @see org.eclipse.gef.editpolicies.EditPolicy#getCommand(Request)
	 */
	public Command getCommand(Request request) 
	{
		if (ADDCHILD_REQUEST.equals(request.getType()))
			return getAddChildCommand();
		return super.getCommand(request);
	}
		
 	/**
	 * Generates an AddChildActionCommand for the host EditPart.
	 * @return  the generated command
	 */
	protected Command getAddChildCommand() 
	{
		AddChildCommand command = new AddChildCommand();
		// The command's label is replaced by a separate localized string, and its parent is the
		// host's model, which must be a LogicDiagram.
		command.setLabel( CallFlowResourceHandler.getString("GlobalCommand.Label") );
		command.setParent( (LogicSubpart) getHost().getModel() );

		return command;
	}
}
