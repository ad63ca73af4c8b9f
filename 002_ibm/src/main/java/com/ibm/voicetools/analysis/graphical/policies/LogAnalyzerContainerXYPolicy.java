/*
 * Builds the command that applies a new bounds constraint to a child of a log analyzer container.
 * The requested rectangle is first clamped so that elements which do not stretch in a direction
 * keep their old width or height. The clamped size and the location are then compared with the
 * model's current values, and a combined, move-only or resize-only command is chosen. A null
 * result means there is nothing to apply.
 */
package com.ibm.voicetools.analysis.graphical.policies;

import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;
import com.ibm.voicetools.editor.graphical.commands.DynamicMoveAndOrResizeCommand;
import com.ibm.voicetools.editor.graphical.commands.DynamicMoveCommand;
import com.ibm.voicetools.editor.graphical.commands.DynamicResizeCommand;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.policies.DynamicContainerXYPolicyImpl;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;

/**
 * XY layout policy that moves and resizes the children of log analyzer
 * containers, honouring the stretch directions of the elements
 */
public class LogAnalyzerContainerXYPolicy extends DynamicContainerXYPolicyImpl 
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#createChangeConstraintCommand(org.eclipse.gef.EditPart,
	 *      java.lang.Object)
	 */
	protected Command createChangeConstraintCommand(EditPart child,
			Object constraint) {
		
		
		Object				model 	= child.getModel();
		// Only dynamic drawables with rectangle constraints can be updated; returning null tells
		// GEF the request cannot be carried out.
		if ( ( model instanceof IDynamicDrawable ) == false || ( constraint instanceof Rectangle ) == false)
		{
			return null;
		}
		boolean				resized = false;
		boolean				moved = false;
		
		Dimension			oldSize	   = ((IDynamicDrawable) child.getModel()).getSize();
		Point				oldLocation = ((IDynamicDrawable) child.getModel()).getLocation();
		
		Dimension			newSize = ((Rectangle) constraint).getSize();
		Point				newLocation = ((Rectangle) constraint).getLocation();
		
		
		// Clamping happens before the change checks, so a drag along a fixed axis does not count
		// as a resize. Example: an element that does not stretch horizontally, sized 100x40 and
		// dragged to 150x40, gets width 100 back, the sizes then match and no resize is made.
		if ( model instanceof ILogAnalyzerElement )
		{
			
			if ( ((ILogAnalyzerElement) model).strechesHorizontally() == false )
			{
				newSize.width = oldSize.width;
			}
			if ( ((ILogAnalyzerElement) model).strechesVertically() == false )
			{
				newSize.height = oldSize.height;
			}

		}

		
		// With no previous size, any non-null new size counts as a resize; the location check
		// below follows the same rule.
		if ( oldSize != null )
		{
			if ( oldSize.equals(newSize) == false)
			{
				resized = true;
			}
		}
		else
		{
			if ( (newSize != null) && (newSize.equals(oldSize ) == false ) )
			{
				resized = true;
			}
		}
		
		if ( oldLocation!=null )
		{
			if ( !oldLocation.equals(newLocation) )
			{
				moved = true;
			}
		}
		else
		{
			if ( (newLocation != null) && (!newLocation.equals(oldLocation) ) )
			{
				moved = true;
			}
		}
		
		
		// Stays null when neither moved nor resized, so a drop that changes nothing produces no
		// command.
		Command	command = null;

		if 		( moved && resized )			
		{
			command = new DynamicMoveAndOrResizeCommand();
			
			((DynamicMoveAndOrResizeCommand)command).setModel( (IDynamicDrawable) child.getModel() );
			
			((DynamicMoveAndOrResizeCommand)command).setNewLocation( newLocation );
			((DynamicMoveAndOrResizeCommand)command).setNewSize( newSize );
		}
		else if ( moved ) 						
		{
			command = new DynamicMoveCommand();
			
			((DynamicMoveCommand)command).setModel( (IDynamicDrawable) child.getModel() );
			
			((DynamicMoveCommand)command).setNewLocation( newLocation );
		}
		else if ( resized) 						
		{
			command = new DynamicResizeCommand();
		
			((DynamicResizeCommand)command).setModel( (IDynamicDrawable) child.getModel() );
		
			((DynamicResizeCommand)command).setNewSize( newSize );
		}
		
		return command;
		
	}


	
}
