/*
 * Empty marker interface implemented by the dynamic command classes.
 */
package com.ibm.voicetools.editor.graphical.commands;

public interface IDynamicCommand {
}
