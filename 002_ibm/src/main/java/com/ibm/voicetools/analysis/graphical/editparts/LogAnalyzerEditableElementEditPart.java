/*
 * Element edit part whose label can be edited in place. It adds a direct-edit policy to the
 * component policy of LogAnalyzerElementEditPart and turns a double-click into performDirectEdit,
 * which shows the LabelEditManager. Subclasses such as GenericCallElementEditPart override
 * performRequest to handle double-clicks differently.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.policies.LogAnalyzerDirectEditPolicy;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.jface.viewers.TextCellEditor;

public abstract class LogAnalyzerEditableElementEditPart extends LogAnalyzerElementEditPart implements ILogAnalyzerEditableEditPart {

    protected LabelEditManager manager;

    /**
     * Constructor for LogAnalyzerEditableElementEditPart.
     */
    public LogAnalyzerEditableElementEditPart() {
        super();
    }

    /**
     * Constructor for LogAnalyzerEditableElementEditPart.
     * @param model
     */
    public LogAnalyzerEditableElementEditPart(IDynamicModel model) {
        super(model);
    }
    
    protected void createEditPolicies() {
        super.createEditPolicies();
        installEditPolicy(
        	EditPolicy.DIRECT_EDIT_ROLE, new LogAnalyzerDirectEditPolicy());
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.analysis.graphical.editparts.ILogAnalyzerEditableEditPart#performDirectEdit()
     */
    public void performDirectEdit() {
        // Shows the cached manager, creating it on first use through getManager.
        getManager().show();
    }

    public void performRequest(Request req) {
        // Only open requests start editing; other request types do nothing.
        if (req.getType() == RequestConstants.REQ_OPEN)
            performDirectEdit();
    }

    /**
     * @return Returns the manager.
     */
    public LabelEditManager getManager() {
        // Built once with a TextCellEditor positioned by LabelCellEditorLocator over this part's
        // figure; the same manager then serves every later edit.
        if (manager == null) {
            manager =
                new LabelEditManager(
                    this,
                    TextCellEditor.class,
                    new LabelCellEditorLocator(getFigure()));
        }
        return manager;
    }
    /**
     * @param manager The manager to set.
     */
    public void setManager(LabelEditManager manager) {
        // Passing null clears the cache, so the next getManager creates a fresh default manager.
        this.manager = manager;
    }

}
