/*
 * Abstract GEF command base that marks each subclass as an IDynamicCommand and passes an optional
 * label on to Command.
 */
package com.ibm.voicetools.editor.graphical.commands;

import org.eclipse.gef.commands.Command;

abstract public class DynamicCommand extends Command implements IDynamicCommand {

	public DynamicCommand(String label) {
		super(label);
	}

	public DynamicCommand() {
		super();
	}

}
