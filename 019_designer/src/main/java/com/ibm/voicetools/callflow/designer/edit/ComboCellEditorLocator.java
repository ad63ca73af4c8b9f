/*
 * Places a CCombo cell editor over an EditableFigure's text bounds, in absolute viewer
 * coordinates, and colours it with the figure's inner colour. The combo's selection is saved
 * before resizing and restored after.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.EditableFigure;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Point;

/**
 * A CellEditorLocator to position an editing combo over a figure's text bounds.
 */
public final class ComboCellEditorLocator implements CellEditorLocator {

	/**
	 * Set once by the constructor and read on every relocate.
	 */
	private EditableFigure figure;

	public ComboCellEditorLocator(EditableFigure label) {
		setFigure(label);
	}

	/**
	 * @see CellEditorLocator#relocate(CellEditor)
	 */
	public void relocate(CellEditor celleditor) {
		CCombo combo = (CCombo) celleditor.getControl();
		
		//store current selection
		Point selection = combo.getSelection();
		
		// The bounds are copied so translating them to absolute coordinates leaves the figure's
		// own rectangle unchanged.
		Rectangle bounds = getFigure().getTextBounds().getCopy();
		getFigure().translateToAbsolute(bounds);
		// Uses the text bounds as the size hint and lets the combo report the size it needs.
		Point comboSize = combo.computeSize(bounds.width, bounds.height);				
		
		// Shifts the combo 4 left and 1 up and grows it by 1 each way. Text at (100,50) gives a
		// combo at (96,49).
		combo.setBounds(bounds.x - 4, 
						bounds.y - 1, 
						comboSize.x + 1, 
						comboSize.y + 1);
		
		//reset selection after bound change
		combo.setSelection(selection);		
		combo.setBackground(getFigure().getInnerColor());
	}


	protected void setFigure(EditableFigure west) {
		figure = west;
	}

	protected EditableFigure getFigure() {
		return figure;
	}
}
