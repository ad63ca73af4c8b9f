package com.ibm.voicetools.grammar.graphical.edit;

import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the text of a grammar element in place, in a cell editor over its figure. The edit
 * part's direct edit policy turns the value into a command.
 */
public class LabelEditManager extends DirectEditManager {

	public LabelEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator) {
		super(source, editorType, locator);
	}

	/**
	 * Starts from the element's full text (the figure may show it shortened).
	 */
	protected void initCellEditor() {
		Object model = getEditPart().getModel();
		String text = null;
		if (model instanceof IGrammarElement)
			text = ((IGrammarElement) model).getText();
		else if (getEditPart().getFigure() instanceof Label)
			text = ((Label) getEditPart().getFigure()).getText();
		getCellEditor().setValue(text == null ? "" : text); //$NON-NLS-1$
		if (getCellEditor().getControl() instanceof Text) {
			Text control = (Text) getCellEditor().getControl();
			control.setFont(getEditPart().getFigure().getFont());
			control.selectAll();
		}
	}
}
