package com.ibm.voicetools.grammar.graphical.actions;

import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Retarget action for the workbench's global Print command, with an empty label; the active part's
 * handler for that id does the printing.
 */
public class PrintRetargetAction extends RetargetAction
{
	public PrintRetargetAction()
	{
		super(ActionFactory.PRINT.getId(), "");
	}
	
}
