package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.EditableFigure;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import java.util.Collections;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Text;

/**
 * EditableEditManager
 * 
 */

public class EditableEditManager extends DirectEditManager {

	/**
	 * When this is null, the cell editor keeps its default foreground color.
	 */
	Color fontColor = null;

	/**
	 * Constructor for EditableEditManager
	 * 
	 * @param source
	 *            the managed graphical edit part
	 * @param editorType
	 *            the type of editor this is
	 * @param locator
	 *            The CellEditorLocator to which this edit manager will be
	 *            delegating the calculation of this edit manger
	 */
	public EditableEditManager(GraphicalEditPart source, Class editorType,
			CellEditorLocator locator) {
		super(source, editorType, locator);
	}

	/**
	 * @param color
	 *            the foreground color of the cell editor text
	 */
	public void setFontColor(Color color) {
		fontColor = color;
	}

	/**
	 * @see DirectEditManager#bringDown()
	 */
	protected void bringDown() {
		super.bringDown();
		// The identity test only matches when getChildren returns the shared
		// Collections.EMPTY_LIST itself. Such a prompt is switched to auto mode and given a child.
		if ((getEditPart() instanceof PromptEditPart)
				&& (getEditPart().getChildren() == Collections.EMPTY_LIST)) {
			((PromptEditPart) getEditPart()).setPromptAutoMode();
			PromptEditPolicy.AddChildCommand addChildCommand = new PromptEditPolicy.AddChildCommand();
			addChildCommand.setParent((LogicSubpart) getEditPart().getModel());
			// The command is executed directly, not through the command stack, so it does not
			// enter the undo history.
			addChildCommand.execute();
		}
	}

	/**
	 * Initialize the text field with the label of the edit part's figure.
	 * 
	 * @see DirectEditManager#initCellEditor()
	 */
	protected void initCellEditor() {
		EditableFigure figure = (EditableFigure) getEditPart().getFigure();
		String initialLabelText = figure.getText();
		Text text = (Text) getCellEditor().getControl();
		// The editor uses the figure's font, so the edited text matches the size of the label.
		text.setFont(figure.getFont());

		if (fontColor != null) {
			text.setForeground(fontColor);
		}

		getCellEditor().setValue(initialLabelText);
		// All text is selected, so typing replaces the existing label instead of appending to it.
		text.selectAll();
	}
}
