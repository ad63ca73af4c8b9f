package com.ibm.voicetools.analysis.graphical.commands;

import org.eclipse.gef.commands.Command;

/**
 * The base class for all log analyzer commands.
 * 
 */

public class LogAnalyzerCommand extends Command{
/**
 * Creates an unlabelled command. The other constructor passes the label to the GEF Command.
 */
public LogAnalyzerCommand() {
}
public LogAnalyzerCommand(String label) {
	super(label);
}
}
