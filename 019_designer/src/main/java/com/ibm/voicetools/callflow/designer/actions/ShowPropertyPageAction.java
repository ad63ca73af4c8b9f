/*
 * Opens a property dialog for a single selected call flow element. Both calculateEnabled and run
 * reduce the selection to one LogicEditPart, taken directly or obtained by adapting the selected
 * object, and reject empty or multi-item selections. The action is enabled when
 * TreePropertyPageContributorManager has contributors for that edit part. run then lets those
 * contributors fill a new PropertyPageManager and shows the pages in an RDCPropertyDialog titled
 * from the edit part. If no page was added, it shows an information message instead.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.edit.LogicEditPart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.callflow.designer.propertypages.RDCPropertyDialog;
import com.ibm.voicetools.customcomponents.treepropertypages.TreePropertyPageContributorManager;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;

public class ShowPropertyPageAction extends SelectionAction {

    /**
     * The action id. This action shows the properties page for a selected object.
     */
    public static final String ID = "ShowPropertyPageAction";

    PropertyPageManager pageManager = null;
    
    /**
     * Creates a ShowPropertyPageAction and intializes the corresponding id, text and tool tip.
     * 
     * @param part the workbench part
     */
    public ShowPropertyPageAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        this.setText( CallFlowResourceHandler.getString("ShowPropertyPageAction.Text") );
        this.setToolTipText( CallFlowResourceHandler.getString("ShowPropertyPageAction.ToolTipText") );
    }

    /**
     * @return true if the selected object has a property page associated with it.
     */
    public boolean hasPropertySource() {
        // Recomputes the test from the current selection on every call.
        return calculateEnabled();
    }

    /**
     * Executes the action. Creates the property page in a dialog and shows the same.
     */
    public void run() {
        
        List selection = getSelectedObjects();
        if (selection.isEmpty())
            return;
        
        // Pages are shown for exactly one element; a multi-item selection does nothing.
        if (selection.size() > 1)
            return;
        
        LogicEditPart editPart = null;
        if (selection.get(0) instanceof LogicEditPart) {
            editPart = (LogicEditPart) selection.get(0);
        } else if (selection.get(0) instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) selection.get(0);
            Object objectRequested = adaptable.getAdapter(LogicEditPart.class);
            if (objectRequested instanceof LogicEditPart) {
                editPart = (LogicEditPart) objectRequested;
            } else  
                return;
        }
        
        // A new manager is built on each run, so pages from an earlier opening are not reused.
        PropertyPageManager pageManager = new PropertyPageManager();
        
        // When there are no contributors the manager stays empty, and the check below shows the
        // no-page message.
        if (TreePropertyPageContributorManager.getManager().hasContributorsFor(editPart))
            TreePropertyPageContributorManager.getManager().contribute(pageManager, editPart);
        
        // An empty pre-order walk means no page was added, for example when contributors exist but
        // add nothing; the dialog is then skipped.
        if (!pageManager.getElements(PreferenceManager.PRE_ORDER).iterator().hasNext()) {
            MessageDialog.openInformation(
                getWorkbenchPart().getSite().getShell(),
                    CallFlowResourceHandler.getString("ShowPropertyPageAction.NoPageTitle"),
                    CallFlowResourceHandler.getString("ShowPropertyPageAction.NoPageMsg"));
            
                return;
        }
        
        // The dialog receives the whole current selection, not only the resolved edit part. create
        // must run before getShell so that the shell exists when its title is set.
        RDCPropertyDialog propertiesDialog = new RDCPropertyDialog(getWorkbenchPart().getSite().getShell(), pageManager, getSelection());
        propertiesDialog.create();
        propertiesDialog.getShell().setText(editPart.getPropertiesTitle());
        propertiesDialog.open();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.gef.ui.actions.SelectionAction#calculateEnabled()
     */
    protected boolean calculateEnabled() {
        
        List selection = getSelectedObjects();
        
        if (selection.isEmpty())
            return false;
        
        if (selection.size() > 1)
            return false;
        
        LogicEditPart editPart = null;
        if (selection.get(0) instanceof LogicEditPart) {
            editPart = (LogicEditPart) selection.get(0);
        } else if (selection.get(0) instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) selection.get(0);
            Object objectRequested = adaptable.getAdapter(LogicEditPart.class);
            if (objectRequested instanceof LogicEditPart) {
                editPart = (LogicEditPart) objectRequested;
            } else
                return false;
        }
        
        // Enabling depends only on contributors existing, so run can still find no pages and show
        // the message instead of the dialog.
        return TreePropertyPageContributorManager.getManager().hasContributorsFor(editPart);
    }
}
