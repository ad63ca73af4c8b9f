package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.CommentFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * A CellEditorLocator to position an editing cell over a Label's text bounds.
 */
public final class CommentCellEditorLocator implements CellEditorLocator {

	private CommentFigure figure = null;
	private Label label;

	/**
	 * Constructor that is passed the label whose text bounds this cell editor is
	 * going to lay over.
	 * @param label Label whose text will be edited
	 */
	public CommentCellEditorLocator(Label label) {
		setLabel(label);
	}

	/**
	 * @see CellEditorLocator#relocate(CellEditor)
	 */
	public void relocate(CellEditor celleditor) {
		Text text = (Text) celleditor.getControl();
		
		//store current selection
		Point selection = text.getSelection();
		
		// Width and x come from the label bounds, y from the text bounds, both absolute. A
		// 200 wide label gives a text box 175 wide, 10 in.
		Point prefSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Rectangle rect = getLabel().getTextBounds().getCopy();
		Rectangle bounds = getLabel().getBounds().getCopy();
		getLabel().translateToAbsolute(rect);
		getLabel().translateToAbsolute(bounds);
		text.setBounds(bounds.x + 10, rect.y + 5 , bounds.width - 25, prefSize.y + 1);
		// setBounds can change the selection; it is reset to the saved range afterwards.
		text.setSelection(0);
		//reset selection after bound change
		text.setSelection(selection);
		
		// Background stays unchanged until setCommentFigure has been called.
		if (figure != null) {		
			text.setBackground(figure.getInnerColor());
		}

	}


	protected void setLabel(Label west) {
		label = west;
	}

	protected Label getLabel() {
		return label;
	}

	void setCommentFigure(CommentFigure figure) {
		this.figure = figure;
	}
}
