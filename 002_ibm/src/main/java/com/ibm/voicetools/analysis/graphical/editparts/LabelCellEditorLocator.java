/*
 * Places the text cell editor over a Label figure's text, sized to fit that text. It uses the
 * label's inner color as background when the figure provides one.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.figures.ILogAnalyzerLabelFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

public class LabelCellEditorLocator implements CellEditorLocator {

    protected IFigure figure;

    public LabelCellEditorLocator(IFigure figure) {
        setFigure(figure);
    }

    public void relocate(CellEditor celleditor) {
        // Figures that are not Labels leave the editor where it is.
        if (figure instanceof Label) {
            Label label = (Label)figure;
            Text text = (Text)(Object)celleditor.getControl();
			
			Point pref = null;
            // The current selection is saved first so it can be restored after the control is
            // moved.
            Point sel = text.getSelection();
            // Copied before translateToAbsolute, which changes the rectangle it is given in place.
            Rectangle rect = label.getTextBounds().getCopy();

            figure.translateToAbsolute(rect);
            pref = text.computeSize(rect.width, rect.height);
            
            // The size comes from the Text control's preferred size for the label's text area,
            // grown by one pixel. The origin sits 4 left and 1 up from the text.
            text.setBounds(
                rect.x - 4,
                rect.y - 1,
                pref.x + 1,
                pref.y + 1);
            
            // resetting the selection makes the entire text redraw
            text.setSelection(0);
            text.setSelection(sel);
            // Only ILogAnalyzerLabelFigure labels change the editor background; others keep the
            // default.
            if(label instanceof ILogAnalyzerLabelFigure) {
                text.setBackground(((ILogAnalyzerLabelFigure)label).getInnerColor());
            }
        }
    }

    protected IFigure getFigure() {
        return figure;
    }

    protected void setFigure(IFigure figure) {
        this.figure = figure;
    }

}
