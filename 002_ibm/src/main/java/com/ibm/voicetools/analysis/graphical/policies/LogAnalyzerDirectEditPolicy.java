/*
 * Turns a finished direct edit on a log analyzer element into a command carrying the element, its
 * current text and the cell editor's value; other models get no command.
 */
package com.ibm.voicetools.analysis.graphical.policies;

import com.ibm.voicetools.analysis.graphical.commands.LogAnalyzerDirectEditCommand;
import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Defines the editing behavior of the elements, that can be directly edited
 */
public class LogAnalyzerDirectEditPolicy 
		extends DirectEditPolicy 
		
{

	protected Command getDirectEditCommand( DirectEditRequest request ) 
	{
		
		Object		model = getHost().getModel();
		
		if ( model instanceof ILogAnalyzerElement ) 
		{
			LogAnalyzerDirectEditCommand command = new LogAnalyzerDirectEditCommand();
			
			command.setEditableModel( (ILogAnalyzerElement)model );
			
			String oldText = ((ILogAnalyzerElement)model).getText();
			
			// A null current text is stored as an empty string, so the command always receives a
			// non-null old text.
			if ( oldText == null )
			{
				oldText = "";
			}
			
			command.setOldText( oldText );
			command.setNewText( (String) request.getCellEditor().getValue() );
			
			return command;
		}

		return null;
	}


	/**
	 * Left empty, so the host figure shows no preview while the user types.
	 */
	protected void showCurrentEditValue( DirectEditRequest request ) 
	{
		
	}

	

}
