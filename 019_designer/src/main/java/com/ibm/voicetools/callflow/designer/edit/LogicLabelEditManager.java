/*
 * Runs in-place text editing of a label figure. initCellEditor loads the label's text into the
 * cell editor, builds a font scaled to the current zoom, saves the editor's global action handlers
 * and routes those actions to the cell editor. bringDown undoes this in reverse, disposes the
 * scaled font, and then, if the label sits under a PromptEditPart in auto mode, either deletes the
 * label or adds a new child to the prompt. The saved actions, action bars and font are shared
 * between the two methods, so bringDown depends on initCellEditor having run first.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.model.DeleteCommand;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.CellEditorActionHandler;

/**
 * Extension of DirectEditManager for Logic Diagram
 * 
 */
public class LogicLabelEditManager extends DirectEditManager {

    /**
     * Action bars of the active editor, held from initCellEditor until bringDown; null while no
     * edit is open.
     */
    private IActionBars actionBars;
    private CellEditorActionHandler actionHandler;
    /**
     * Global handlers that were in place before editing began, put back by restoreSavedActions.
     */
    private IAction copy, cut, paste, undo, redo, find, selectAll, delete;
    /**
     * Font created for the editor's Text control; owned here and disposed in bringDown.
     */
    Font scaledFont;

    /**
     * ctor
     * @param source
     * @param editorType
     * @param locator
     */
    public LogicLabelEditManager(GraphicalEditPart source,
                                    @SuppressWarnings("rawtypes") Class editorType,
                                    CellEditorLocator locator) {
        super(source, editorType, locator);
    }

    
    /**
     * @see org.eclipse.gef.tools.DirectEditManager#bringDown()
     */
    protected void bringDown() {
        // The value is read before super.bringDown, because the base DirectEditManager disposes
        // the cell editor there; it stays null when the editor was not dirty.
        String contents = null;
        if (getCellEditor().isDirty())
            contents = (String) getCellEditor().getValue();
        // The cell editor handler is disposed before the saved handlers are put back, so it no
        // longer owns the global actions.
        if (actionHandler != null) {
            actionHandler.dispose();
            actionHandler = null;
        }
        if (actionBars != null) {
            restoreSavedActions(actionBars);
            actionBars.updateActionBars();
            actionBars = null;
        }

        super.bringDown();

        // Disposed only after super.bringDown, since the editor's Text control uses this font
        // until it is torn down.
        if(scaledFont!=null) {
            scaledFont.dispose();
        }
        scaledFont = null;

        EditPart cell;
        cell = getEditPart().getParent();
        // Only labels whose parent part is a prompt get the follow-up below.
        if (cell instanceof PromptEditPart) {
            LogicEditor currentEditor = LogicEditor.getCurrentEditor();
            PromptEditPart promptEditPart = (PromptEditPart)cell; 
            if (promptEditPart.isPromptAutoMode())
            {
                // A not-dirty editor means no new text was entered, so auto mode is cleared and
                // the label is removed through the editor's command stack.
                if (contents == null) {
                    promptEditPart.clrPromptAutoMode();
                    DeleteCommand command = new DeleteCommand();
                    command.setParent((LogicDiagram)promptEditPart.getModel());
                    command.setChild((LogicSubpart)getEditPart().getModel());
                    currentEditor.executeCommand(command);
                    return;                
                }                    
                // Text was entered, so another child is added to the prompt through the command
                // stack.
                PromptEditPolicy.AddChildCommand command = new PromptEditPolicy.AddChildCommand();
                command.setParent((LogicSubpart)promptEditPart.getModel());
                currentEditor.executeCommand(command);
            }
        }  
    }

    
    /**
     * @see org.eclipse.gef.tools.DirectEditManager#initCellEditor()
     * <p> Adjust font size as we zoom in/out on logic diagram </p>
     * 
     *
     */
    protected void initCellEditor() {
        Label label = (Label) getEditPart().getFigure();
        String initialLabelText = label.getText();

        getCellEditor().setValue(initialLabelText);

        // The label's own font is read here but not disposed; the field is then replaced by a new
        // font built from its data.
        scaledFont = label.getFont();
        FontData data = scaledFont.getFontData()[0];
        // A Dimension of width 0 lets translateToAbsolute scale just the height by the zoom:
        // height 10 at 150% zoom becomes 15, so the editor text matches the label's on-screen
        // size.
        Dimension fontSize = new Dimension(0, data.getHeight());
        label.translateToAbsolute(fontSize);
        data.setHeight(fontSize.height);
        scaledFont = new Font(null, data);

        Text text = (Text) getCellEditor().getControl();
        text.setBackground(LogicColorConstants.logicLabelBackground);
        text.setFont(scaledFont);
        text.selectAll();
        // Save the existing actions from the ActionRegistry that
        // have meaning to the TextCellEditor. Override their handlers
        // to act on CellEditor.
        actionBars = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
            .getActivePage().getActiveEditor().getEditorSite().getActionBars();
        // Handlers are saved before CellEditorActionHandler replaces them, so bringDown can
        // restore them.
        saveCurrentActions(actionBars);
        actionHandler = new CellEditorActionHandler(actionBars);
        actionHandler.addCellEditor(getCellEditor());
        actionBars.updateActionBars();
    }

    private void restoreSavedActions(IActionBars bars) {
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(),copy);
        bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), paste);
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), delete);
        bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAll);
        bars.setGlobalActionHandler(ActionFactory.CUT.getId(), cut);
        bars.setGlobalActionHandler(ActionFactory.FIND.getId(), find);
        bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undo);
        bars.setGlobalActionHandler(ActionFactory.REDO.getId(), redo);
    }

    private void saveCurrentActions(IActionBars bars) {
        copy = bars.getGlobalActionHandler(ActionFactory.COPY.getId());
        paste = bars.getGlobalActionHandler(ActionFactory.PASTE.getId());
        delete = bars.getGlobalActionHandler(ActionFactory.DELETE.getId());
        selectAll = bars.getGlobalActionHandler(ActionFactory.SELECT_ALL.getId());
        cut = bars.getGlobalActionHandler(ActionFactory.CUT.getId());
        find = bars.getGlobalActionHandler(ActionFactory.FIND.getId());
        undo = bars.getGlobalActionHandler(ActionFactory.UNDO.getId());
        redo = bars.getGlobalActionHandler(ActionFactory.REDO.getId());
    }

}
