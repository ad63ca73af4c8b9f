/*
 * Swaps one model object for another inside its parent container and leaves building the new
 * object to subclasses through createNewObject. Parent and replacement are resolved on the first
 * execute and kept, so redo and undo swap the same two objects back and forth. Each public step
 * makes the model change first and then, if propagation is on, runs the matching hook.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;

public abstract class GrammarReplaceCommand extends GrammarCommand
{
	protected IGrammarModel oldObject;
	protected IGrammarModel newObject;
	protected IDynamicContainer parent = null;

	public GrammarReplaceCommand()
	{
		super();
	}

	public GrammarReplaceCommand(String label)
	{
		super(label);
	}

	protected void doExecute()
	{
		// A parent set through setParent takes precedence; otherwise oldObject's current parent is
		// used, so oldObject must be attached before the first execute.
		if(parent == null)
		{
			parent = oldObject.getParent();
		}
		if(newObject == null)
		{
			newObject = createNewObject();
		}
		parent.replaceChild(oldObject, newObject);
	}
	public abstract IGrammarModel createNewObject();
	
	protected void doRedo()
	{
		doExecute();
	}
	
	/**
	 * Relies on parent and newObject from doExecute, so undo before any execute or setParent call
	 * fails on a null parent.
	 */
	protected void doUndo()
	{
		parent.replaceChild(newObject, oldObject);
	}

	public void execute()
	{
		doExecute();
		if(propagates())
		{
			propagateExecute();
		}
	}

	public void redo()
	{
		doRedo();
		if(propagates())
		{
			propagateRedo();
		}
	}

	public void undo()
	{
		doUndo();
		if(propagates())
		{
			propagateUndo();
		}
	}
	
	protected void propagateExecute(){}
	protected void propagateUndo()
	{
		super.propagateUndo();
	}

	public IGrammarModel getNewObject()
	{
		return newObject;
	}
	public void setNewObject(IGrammarModel newObject)
	{
		this.newObject = newObject;
	}
	public IGrammarModel getOldObject()
	{
		return oldObject;
	}
	public void setOldObject(IGrammarModel oldObject)
	{
		this.oldObject = oldObject;
	}
	
	public IDynamicContainer getParent()
	{
	    return parent;
	}
	
	public void setParent(IDynamicContainer parent)
	{
	    this.parent=parent;
	}
}
