package com.ibm.voicetools.grammar.graphical.edit;

import com.ibm.voicetools.grammar.graphical.figures.EditableFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Places the in-place text editor over the text area of a figure (the whole figure where it has
 * no text area of its own).
 */
public class LabelCellEditorLocator implements CellEditorLocator {
	protected IFigure figure;

	public LabelCellEditorLocator(IFigure figure) {
		this.figure = figure;
	}

	public void relocate(CellEditor celleditor) {
		Control control = celleditor.getControl();
		Rectangle rect = figure instanceof EditableFigure ? ((EditableFigure) figure).getTextBounds().getCopy()
				: figure.getBounds().getCopy();
		figure.translateToAbsolute(rect);
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		control.setBounds(rect.x, rect.y, Math.max(rect.width, size.x), Math.max(rect.height, size.y));
	}
}
