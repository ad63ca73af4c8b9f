/*
 * Supplies the call flow editor's shared toolbar and menu entries. buildActions registers retarget
 * actions for undo, redo, delete, six alignments and zoom in and out. contributeToToolBar and
 * contributeToMenu later fetch these by id through getAction, so every id placed there must have
 * its action registered in buildActions. When an editor becomes active, its own handlers are
 * hooked into the shared action bars. The toolbar holds undo and redo, two alignment groups and a
 * zoom combo, and a View menu with zoom in and out goes after Edit.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A specialized ActionBarContributor for CallFlow Designer.
 */
public class LogicActionBarContributor extends ActionBarContributor {

    /* (non-Javadoc)
     * @see org.eclipse.gef.ui.actions.ActionBarContributor#buildActions()
     */
    protected void buildActions() {
        // Retarget actions hold no behaviour of their own; each forwards to whatever handler the
        // active part registers under the same id.
        addRetargetAction(new UndoRetargetAction());
        addRetargetAction(new RedoRetargetAction());
        addRetargetAction(new DeleteRetargetAction());
        // The six alignment actions carry the ids GEFActionConstants.ALIGN_LEFT through
        // ALIGN_BOTTOM that the toolbar looks up.
        addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
        addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
        addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
        addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
        addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
        addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));

        addRetargetAction(new ZoomInRetargetAction());
        addRetargetAction(new ZoomOutRetargetAction());
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.ui.actions.ActionBarContributor#declareGlobalActionKeys()
     */
    protected void declareGlobalActionKeys() {
        // Print gets no retarget action here; declaring its id as a global key lets the active
        // editor's print handler serve the workbench Print command.
        addGlobalActionKey(ActionFactory.PRINT.getId());
    }

    /**
     * Also switches in the Select All, Copy, Cut and Paste of the editor in front.
     */
    public void setActiveEditor(IEditorPart editor) {
        // The superclass switches the retarget actions to the new editor first; the cast then
        // assumes every editor using this contributor is a LogicEditor.
        super.setActiveEditor(editor);
        ((LogicEditor) editor).setGlobalActionHandlers(getActionBars());
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
     */
    public void contributeToToolBar(IToolBarManager tbMgr) {
        // undo/redo
        tbMgr.add(getAction(ActionFactory.UNDO.getId()));
        tbMgr.add(getAction(ActionFactory.REDO.getId()));
        tbMgr.add(new Separator());
        tbMgr.add(new Separator());

        // alignment
        tbMgr.add(getAction(GEFActionConstants.ALIGN_LEFT));
        tbMgr.add(getAction(GEFActionConstants.ALIGN_CENTER));
        tbMgr.add(getAction(GEFActionConstants.ALIGN_RIGHT));
        tbMgr.add(new Separator());
        tbMgr.add(getAction(GEFActionConstants.ALIGN_TOP));
        tbMgr.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
        tbMgr.add(getAction(GEFActionConstants.ALIGN_BOTTOM));
        tbMgr.add(new Separator());

        // The zoom combo is tied to the page, so it follows the zoom of whichever part is active.
        tbMgr.add(new ZoomComboContributionItem(getPage()));
    }

    /* (non-Javadoc)
     * @see org.eclipse.gef.ui.actions.ActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
     */
    public void contributeToMenu(IMenuManager menubar) {
        super.contributeToMenu(menubar);        
        
        IMenuManager viewMenu = new MenuManager(CallFlowResourceHandler.getString("ViewMenu.LabelText")); //$NON-NLS-1$
        viewMenu.add(getAction(GEFActionConstants.ZOOM_IN));
        viewMenu.add(getAction(GEFActionConstants.ZOOM_OUT));        
        
        // The View menu is inserted right after the standard Edit menu rather than appended at the
        // end.
        menubar.insertAfter(IWorkbenchActionConstants.M_EDIT, viewMenu);                
    }
}
