/*
 * Adds a flag to dynamic commands saying whether their effect is propagated to grammar data.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.commands.IDynamicCommand;

public interface IGrammarCommand extends IDynamicCommand
{
	public boolean propagates();
	public void setPropagate(boolean b);
}
