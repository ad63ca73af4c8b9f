/*
 * Runs the goto step for the selected elements. Each selected edit part is asked for its command
 * for a "Select GoTo" request, and getCommand collects these into one CompoundCommand that run
 * executes. Only the first selected object decides whether the action is enabled: it must be an
 * EditPart whose model is a Goto.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class SelectGotoAction extends SelectionAction {
    /** Request type. */
    private static final String SELECTGOTO_REQUEST = "Select GoTo";
    /** Action ID. */
    public static final String SELECTGOTO = "Go There";

    /**
     * One request, built from the type string above, is reused for every edit part on every run.
     */
    Request request = new Request(SELECTGOTO_REQUEST);

    public SelectGotoAction(IWorkbenchPart part)
    {
        super(part);
        setId(SELECTGOTO);
        setText( CallFlowResourceHandler.getString("SelectGotoAction.Text") );
        setToolTipText( CallFlowResourceHandler.getString("SelectGotoAction.Text") );
    }

    public void run()
    {
        execute(getCommand());
    }

    protected boolean calculateEnabled()
    {
        return canPerformAction();
    }

    private Command getCommand()
    {
        List selectedObjects = getSelectedObjects();
        CompoundCommand result = new CompoundCommand();
        result.setDebugLabel("SelectGotoAction");

        // Loop thru list of edit parts; get their commands for the selected request (selectGoto)
        for (int i = 0; i < selectedObjects.size(); ++i) {
            EditPart editPart = (EditPart)selectedObjects.get(i);
            // Every selected object is cast to EditPart, so a selection holding anything else
            // throws ClassCastException here.
            result.add(editPart.getCommand(request));
        }

        return result;
    }

    private boolean canPerformAction()
    {
        List objects = getSelectedObjects();

        // must have something selected
        if (objects.isEmpty())
            return false;
        // Any exception while inspecting the selection prints a note to standard output and
        // disables the action instead of propagating.
        try {
               List s = getSelectedObjects();
               if (s.size() >= 0) {
                          // With a Goto first, the action is enabled even if later selected
                          // objects are other kinds of element, and getCommand still asks each of
                          // them for a command.
                          if (s.get(0) instanceof EditPart)
                                 if ( ((EditPart)s.get(0)).getModel() instanceof Goto )
                                        return true;
                                 else
                                        return false;
                          else
                                 return false;
               } else {
                 return false;
               }
        } catch (Exception e) {
               System.out.println ("throw in canPerformAction: SelectGotoAction");
               return false;
        }

    }
}
