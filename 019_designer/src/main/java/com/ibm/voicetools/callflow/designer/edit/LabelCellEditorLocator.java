package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.CommentFigure;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

public final class LabelCellEditorLocator implements CellEditorLocator
{
    private CommentFigure figure = null; 
    private EditPart parentEditPart = null;
    
	private Label label;
   /**
    * Creates a new CellEditorLocator for this source figure
    * @param label the Label
    */	
	
    public LabelCellEditorLocator(Label label, EditPart parentEditPart)
    {
        setLabel(label);
        this.parentEditPart = parentEditPart;
    }
    
    /**
     * @see org.eclipse.gef.tools.CellEditorLocator#relocate(org.eclipse.jface.viewers.CellEditor)
     */
    public void relocate(CellEditor celleditor)
    {
        Text text = (Text)celleditor.getControl();
        // Saves the caret or selection before the Text is moved, so it can be put back after
        // setBounds.
        Point point = text.getSelection();
        
        // Works on a copy, so translating to absolute coordinates leaves the label's own text
        // bounds unchanged.
        Rectangle rectangle = getLabel().getTextBounds().getCopy();

        getLabel().translateToAbsolute(rectangle);

		// -1 is SWT.DEFAULT, so this is the preferred size for the current text and the editor
		// grows with what is typed.
		Point preferredSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);    
        // Text size is adjusted according to the text
        text.setBounds(rectangle.x -4 , rectangle.y - 1, preferredSize.x + 1, preferredSize.y + 1);
		// Clears the selection and then restores the saved range after the bounds change.
		text.setSelection(0);
		text.setSelection(point);
        
        // background colour is adjusted according to the actual background colour
        if (figure != null)
        	text.setBackground( (figure).getInnerColor() );
            
    }

    /**
     * Set the Label to be located.
     * @param label the Label to be located
     */
    protected void setLabel(Label label)
    {
        this.label = label;
    }

    /**
     * Returns the Label this is using for the bounds of the CellEditor
     * @return the Label
     */
    protected Label getLabel()
    {
        return label;
    }
    
    	/**
    	 * Optional; while no figure is set, relocate leaves the editor background as it is.
    	 */
    	void setCommentFigure( CommentFigure figure )
	{
		this.figure = figure; 
	}
    
}
