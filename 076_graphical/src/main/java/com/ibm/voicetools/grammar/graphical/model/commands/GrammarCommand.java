/*
 * Base for grammar model commands that can echo their effect to grammar data through a message
 * manager. A propagate flag, on by default, tells subclasses whether to run the propagate hooks,
 * which are empty here. Redo propagation defaults to the execute hook. The message manager is
 * taken from the active editor on first need and cached.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.commands.DynamicCommand;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;

import org.eclipse.ui.IEditorPart;

public class GrammarCommand extends DynamicCommand implements IGrammarCommand
{
	protected boolean propagate = true;
	protected GrammarMessageManager msgManager;

	public GrammarCommand()
	{
		super();
	}

	public GrammarCommand(String label)
	{
		super(label);
	}
	
	public boolean propagates()
	{
		return propagate;
	}
	public void setPropagate(boolean b)
	{
		propagate = b;
	}
	protected void propagateExecute(){}
	protected void propagateUndo(){}
	protected void propagateRedo()
	{
		propagateExecute();
	}
	
	protected GrammarData getGrammarData(IGrammarModel model)
	{
		GrammarData data = null;
		GrammarMessageManager msgManager = getMessageManager();
		if(msgManager != null)
		{
			data = msgManager.getGrammarData(model);
		}
		return data;
	}
	
	protected GrammarMessageManager getMessageManager()
	{
		// Only a non-null result is cached; when the active editor is not a GrammarBuilderEditor
		// this returns null and the lookup runs again on the next call.
		if(msgManager == null)
		{
			IEditorPart editor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if(editor instanceof GrammarBuilderEditor)
			{
				msgManager = ((GrammarBuilderEditor)editor).getMessageManager();
			}					
		}
		return msgManager;
	}
}
