/*
 * Offers an action that makes a selected grammar element optional. calculateEnabled scans the
 * selection and accepts item, rule reference and embedded reference edit parts, with or without a
 * tag, storing the last accepted one in a field. run then wraps that part's model in an
 * AddOptionalElementCommand and executes it on the command stack. Because the field carries state
 * between the two calls, run depends on enablement having been calculated for the current
 * selection.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.parts.EditableEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.EmbeddedReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.EmbeddedReferenceWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleItemEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleItemWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleReferenceWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.commands.AddOptionalElementCommand;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Makes a currently selected element optional.
 */
public class MakeElementOptionalAction extends SelectionAction {

	public static final String ID =
		"com.ibm.voicetools.grammar.graphical.makeoptional";

	/**
	 * Written only by calculateEnabled and read by run; it stays null until an accepted part has
	 * been seen.
	 */
	private EditableEditPart editPart = null;

	public MakeElementOptionalAction(IWorkbenchPart part) 
	{
		super(part);
		setLazyEnablementCalculation(false);
	}
	protected void init() 
	{
		super.init();
		setText(Messages.getString("MakeElementOptionalAction.Text"));
		setId(ID);
		// Starts disabled until a selection change triggers calculateEnabled.
		setEnabled(false);
	}

	public Command createMakeOptionalCommand(List objects) 
	{

		if (objects.isEmpty()) 
		{
			return null;
		}

		if (!(objects.get(0) instanceof EditPart)) 
		{
			return null;
		}
		CreateRequest req = new CreateRequest(
			GrammarConstants.REQ_MAKE_OPTIONAL);
			EditPart part = (EditPart) objects.get(0);
			// Returns whatever command the first selected part's edit policies produce for a
			// REQ_MAKE_OPTIONAL request, possibly null.
			return part.getCommand(req);
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	protected boolean calculateEnabled() 
	{
		boolean allPartsValid = false;
		List objects = getSelectedObjects(); 
		
		if (objects == null)
		{
			return false;
		}
	
		if ( objects.isEmpty() ) 
		{
			return false;
		}
		
		if ( !(objects.get(0) instanceof EditPart) ) 
		{
			return false;
		}
	
		EditPart part;
		
		// With one rule item and one rule reference selected, both match and editPart ends up as
		// the reference, the later one. Any single match enables the action even if other selected
		// parts do not.
		for ( int i=0;i < objects.size();i++ )
		{
			part = (EditPart)objects.get(i);
			if ( part instanceof RuleItemEditPart ||
				 part instanceof RuleReferenceEditPart ||
				 part instanceof EmbeddedReferenceEditPart ||
				 part instanceof RuleItemWithTagEditPart ||
				 part instanceof RuleReferenceWithTagEditPart ||
				 part instanceof EmbeddedReferenceWithTagEditPart )
			{
				editPart = (EditableEditPart)part;
				allPartsValid = true;
			} 
		}
		return allPartsValid;
		
	}

	/**
	 * Makes the last matching selected element optional.
	 */
	public void run() {
		AddOptionalElementCommand cmd = new AddOptionalElementCommand();
		cmd.setLabel(Messages.getString("MakeElementOptionalAction.Text"));
		if ( null != editPart )
		{
			cmd.setOldObject( (IRuleExpansion)editPart.getModel() );
			execute(cmd);
		}
	}
}
