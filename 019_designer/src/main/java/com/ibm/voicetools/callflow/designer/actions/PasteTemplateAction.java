/*
 * Pastes the clipboard's copied edit parts into the diagram by sending one duplicate-creation
 * request per eligible part to the selected diagram edit part, then joins the results in one
 * compound command. Each paste location is shifted by the first part's size, moved into viewport
 * coordinates, and pushed further by a static delta that grows when pastes repeat without
 * scrolling. Subclasses supply the creation factory and base location for each model.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.LinkEditPart;
import com.ibm.voicetools.callflow.designer.edit.LogicDiagramEditPart;
import com.ibm.voicetools.callflow.designer.edit.ViewportGetter;
import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Link;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * paste
 */

public abstract class PasteTemplateAction extends SelectionAction {
    public PasteTemplateAction(IWorkbenchPart part) {
        super(part);
    }

    /**
     * Enabled only when the clipboard holds something and the first selected object is the diagram
     * edit part, which later receives the requests.
     */
    protected boolean calculateEnabled() {
        Object contents = getClipboardContents();
        if (contents == null)
            return false;
        if (getSelectedObjects() == null || getSelectedObjects().isEmpty())
            return false;
        if (!(getSelectedObjects().get(0) instanceof LogicDiagramEditPart))
            return false;
        return true;
    }

    /**
     * Returns null when nothing is selected, and run passes that result straight to execute.
     */
    protected Command createPasteCommand() {
        // check for null or empty
        if (getSelectedObjects() == null || getSelectedObjects().isEmpty())
            return null;
        // get the contents of the clipboard
        List copiedParts = (List) getClipboardContents();
        // size of the first pasted part, used to shift every paste location
        Dimension dim = new Dimension(0, 0);

        // get the viewport's origin
        ViewportGetter viewportGetter = new ViewportGetter((LogicEditor) getWorkbenchPart());
        Point viewPortLocation = viewportGetter.getViewPortOffset();

        // With oldOffsetLocation null, after clrOffsetLocation or on the first paste, the delta
        // keeps its value. Three pastes without scrolling use deltas 0, 10 and 20, and any scroll
        // resets it to 0.
        if (null != oldOffsetLocation) // get the last paste location
        {
            if (oldOffsetLocation.equals(viewPortLocation))
                deltaOffsetLocation += 10; // increases the offset
            else
                deltaOffsetLocation = 0; // if viewport's origin have been scrolled, reset
        }

        oldOffsetLocation = viewPortLocation; // remember the last viewport origin used
        CompoundCommand command = new CompoundCommand();

        for (int loop = 0; loop < copiedParts.size(); loop++) {
            EditPart part = (EditPart) copiedParts.get(loop);
            Object model = part.getModel();
            // Parts whose model is not Editable, Comment, Start or Link are skipped.
            if (!(model instanceof Editable) &&
                    !(model instanceof Comment) &&
                    !(model instanceof Start) &&
                    !(model instanceof Link)) {
                continue;
            }
            // A Goto whose parent is a LinkEditPart ends the loop early, returning only the
            // commands built so far.
            if (model instanceof Goto)
                if (part.getParent() instanceof LinkEditPart)
                    return command;
            CreateDupRequest request = new CreateDupRequest();
            CreationFactory factory = getFactory(model);
            request.setFactory(factory);
            Point pastePosition = getPasteLocation(model);
            // The size comes from the part at index 0 only, so if that part was skipped dim stays
            // 0 by 0. A base location of (100,200) with a first size of 50x30 gives (150,230).
            if (loop == 0) {
                dim = ((LogicSubpart) model).getSize();
                pastePosition = pastePosition.getTranslated(dim.width, dim.height);
            } else {
                pastePosition = pastePosition.getTranslated(dim.width, dim.height);
            }

            // subtract the origin of viewport
            if (null != viewPortLocation)
                pastePosition.translate(-viewPortLocation.x, -viewPortLocation.y);

            if (0 < deltaOffsetLocation)
                pastePosition.translate(deltaOffsetLocation, deltaOffsetLocation); // add the delta amount

            request.setLocation(pastePosition);
            request.setOriginal(model);

            // Every request goes to the first selected object, the diagram part checked in
            // calculateEnabled.
            EditPart targetPart = (EditPart) getSelectedObjects().get(0);
            Command cmd = targetPart.getCommand(request);
            command.add(cmd);
        }
        return command;
    }

    protected Object getClipboardContents() {
        return Clipboard.getDefault().getContents();
    }

    protected abstract CreationFactory getFactory(Object template);

    protected abstract Point getPasteLocation(Object model);

    protected void init() {
        setId("paste"); //$NON-NLS-1$
        setText(CallFlowResourceHandler.getString("PasteAction.Text")); //$NON-NLS-1$
    }

    public void run() {
        execute(createPasteCommand());
    }

    /**
     * Static, so the offset state is shared by all instances and all subclasses of this action.
     */
    private static Point oldOffsetLocation = null;
    private static int deltaOffsetLocation = 0;


    /**
     * Clears the remembered viewport and the delta, so the next paste gets no extra offset.
     */
    public static void clrOffsetLocation() {
        oldOffsetLocation = null;
        deltaOffsetLocation = 0;
    }
}
