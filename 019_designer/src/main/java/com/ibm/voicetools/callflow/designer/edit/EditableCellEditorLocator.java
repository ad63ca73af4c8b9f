package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.EditableFigure;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * This class positions the direct edit manager's text control over the figure
 * in the editable state.
 * 
 */
public final class EditableCellEditorLocator implements CellEditorLocator {

	private EditableFigure figure;

	/**
	 * Constructor for EditableCellEditorLocator
	 * 
	 * @param aFig
	 *            the figure being edited
	 * 
	 */
	public EditableCellEditorLocator(EditableFigure aFig) {
		this.setFigure(aFig);
	}

	/**
	 * @see org.eclipse.gef.tools.CellEditorLocator#relocate(org.eclipse.jface.viewers.CellEditor)
	 */
	public void relocate(CellEditor aCellEditor) {
		Text text = (Text) aCellEditor.getControl();

		// The selection is saved before resizing and restored afterwards, so repeated relocate
		// calls keep the caret and the selected range where the user left them.
		Point pref = text.getSelection();
		// The bounds are copied because translateToAbsolute changes the rectangle in place;
		// without the copy the figure's own text bounds would be shifted.
		Rectangle rect = getFigure().getTextBounds().getCopy();
		getFigure().translateToAbsolute(rect);

		// The preferred size is computed from the text's content, so the editor grows with
		// its content.
		Point preferredSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		text.setBounds(rect.x - 4, rect.y - 1, preferredSize.x + 1,
				preferredSize.y + 1);
		text.setSelection(pref);

		// The editor background matches the figure's inner color, so the text box blends with the
		// shape it covers.
		text.setBackground(getFigure().getInnerColor());
	}

	/**
	 * @param aEditableFigure
	 *            The label being typed in
	 */
	protected void setFigure(EditableFigure aEditableFigure) {
		this.figure = aEditableFigure;
	}

	/**
	 * @return EditableFigure The TextFigure that is being edited
	 */
	protected EditableFigure getFigure() {
		return this.figure;
	}

}
