package com.ibm.voicetools.editor.graphical.parts;

import com.ibm.voicetools.editor.graphical.exceptions.GraphicalEditorException;

import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.ISelectionListener;

/**
 * A graphical viewer embedded in a composite: it follows its command stack and the workbench
 * selection, and hands its viewer's selection on to its own listeners.
 */
public interface IEmbeddedGraphicalEditor extends CommandStackListener, ISelectionChangedListener,
		ISelectionListener, ISelectionProvider {
	/**
	 * Configures the viewer and gives it its contents.
	 */
	public void init() throws GraphicalEditorException;
}
