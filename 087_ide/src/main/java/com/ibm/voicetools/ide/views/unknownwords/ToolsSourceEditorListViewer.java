package com.ibm.voicetools.ide.views.unknownwords;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

public class ToolsSourceEditorListViewer extends ListViewer
{
	/**
	 * Caret position set by setCaretPosition. This class only stores it; it is protected so
	 * subclasses can read it.
	 */
	protected int fCaretPosition;
/**
 * Creates a list viewer on a newly-created list widget.
 * The list widget is created under the given parent.
 *
 * @param parent the parent control
 */
public ToolsSourceEditorListViewer(Composite parent) {
	super(parent);
}
/**
 * Creates a list viewer on a newly-created list widget.
 * The list widget is created under the given parent, using the
 * given SWT style bits.
 *
 * @param parent the parent control
 * @param style the SWT style bits
 */
public ToolsSourceEditorListViewer(Composite parent, int style) {
	super(parent, style);
}
/**
 * Creates a list viewer on for the given list control.
 *
 * @param list the list control
 */
public ToolsSourceEditorListViewer(List list) {
	super(list);
}
/**
 * Set's the fCaretPosition member.
 */
public void setCaretPosition(int position) {
	fCaretPosition = position;
}
/**
 * Set Redraw of the list control
 */
protected void setRepaint(boolean value) {
	Control control =getControl();
	// setRedraw(false) stops painting of the list until a matching setRedraw(true), so calls with
	// false and true must come in pairs.
	control.setRedraw(value);
}
}
