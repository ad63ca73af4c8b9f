/*
 * Direct-edit manager that fills the text cell editor from the edited part's Label figure, copying
 * its text, font and an optional color. It selects all the text so typing replaces it.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Text;

public class LabelEditManager extends DirectEditManager {
    
    /**
     * Stays null unless setFontColor is called; while null the editor keeps its default text
     * color.
     */
    Color fontColor = null;

    /**
     * Constructor for LabelEditManager.
     * @param source
     * @param editorType
     * @param locator
     */
    public LabelEditManager(
        GraphicalEditPart source,
        Class editorType,
        CellEditorLocator locator) {
        super(source, editorType, locator);
    }
    
	protected void initCellEditor() {
		// Assumes the edit part's figure is a Label and the cell editor's control is a Text.
		Label figure = (Label) getEditPart().getFigure();
		String text = figure.getText();
        if (text != null) {
            // Any non-null label text, even if the user never changes it, marks the edit dirty
            // from the start.
            setDirty(true);
        }
		Text tex = (Text)(Object)getCellEditor().getControl();
		
		tex.setFont(figure.getFont());
        if (fontColor != null) {
            tex.setForeground(fontColor);
        }
		getCellEditor().setValue(text);
		tex.selectAll();
	}

    public void setFontColor(Color color) {
        fontColor = color;
    }

    /**
     * @see org.eclipse.gef.tools.DirectEditManager#bringDown()
     */
    public void bringDown() {
        super.bringDown();
    }

    /**
     * Deactivates only the cell editor, without the rest of bringDown's teardown.
     */
    public void deactivateCellEditor() {
        getCellEditor().deactivate();
    }

}
