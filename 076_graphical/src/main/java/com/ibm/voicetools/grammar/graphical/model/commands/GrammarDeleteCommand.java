/*
 * Wraps the inherited delete so that execute, undo and redo each first perform the model change
 * and then, if the propagate flag is on, run an empty hook that subclasses override.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.commands.DynamicDeleteCommand;

public class GrammarDeleteCommand extends DynamicDeleteCommand implements IGrammarCommand
{
	protected boolean propagates = true;

	public GrammarDeleteCommand()
	{
		super();
	}

	public GrammarDeleteCommand(String label)
	{
		super(label);
	}

	
	/**
	 * Place the GrammarCommand in the "DO" state.
	 */
	public void execute()
	{
		doExecute();
		if(propagates())
		{
			propagateExecute();
		}
	}
	protected void doExecute()
	{
		super.execute();
	}
	
	public void undo()
	{
		doUndo();
		if(propagates())
		{
			propagateUndo();
		}
	}
	protected void doUndo()
	{
		super.undo();
	}

	/**
	 * Place the GrammarCommand in the "REDO"" state if reversible.
	 */
	public void redo()
	{
		doRedo();
		if(propagates())
		{
			propagateRedo();
		}
	}
	/**
	 * Redo repeats doExecute, so it reruns the inherited execute rather than the inherited redo,
	 * and overriding doExecute changes redo too.
	 */
	protected void doRedo()
	{
		doExecute();
	}
	
	protected void propagateExecute(){}
	protected void propagateUndo(){}
	protected void propagateRedo()
	{
		propagateExecute();
	}

	public boolean propagates()
	{
		return propagates;
	}
	public void setPropagate(boolean b)
	{
		propagates = b;
	}

}
