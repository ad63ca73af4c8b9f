/*
 * Container edit part whose label can be edited in place. A double-click opens a text cell editor
 * over the label, managed by a LabelEditManager created on first use.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.policies.LogAnalyzerDirectEditPolicy;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.jface.viewers.TextCellEditor;

public abstract class LogAnalyzerEditableContainerEditPart extends
		LogAnalyzerContainerEditPart implements
		ILogAnalyzerEditableEditPart {
	
	protected LabelEditManager manager;
	
	public LogAnalyzerEditableContainerEditPart() {
		super();
	}

	/**
	 * @param model
	 */
	public LogAnalyzerEditableContainerEditPart(IDynamicModel model) {
		super(model);
	}
    
    /**
     * Adds the direct-edit policy after the component and layout policies installed by the
     * superclasses.
     */
    protected void createEditPolicies() {
        super.createEditPolicies();
        installEditPolicy(
        	EditPolicy.DIRECT_EDIT_ROLE, new LogAnalyzerDirectEditPolicy());
    }

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.analysis.graphical.editparts.ILogAnalyzerEditableEditPart#performDirectEdit()
	 */
	public void performDirectEdit() {
		getManager().show();
	}

	/**
	 * Only open requests start editing; all other requests are ignored.
	 */
	public void performRequest(Request req) {
		if (req.getType() == RequestConstants.REQ_OPEN)
			performDirectEdit();
	}

	/**
	 * @return Returns the manager.
	 */
	public LabelEditManager getManager() {
        // Created on first use with a text cell editor that LabelCellEditorLocator places over
        // this part's figure, then reused for every later edit.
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
		// Replaces the cached manager; setting null makes the next getManager build a new default
		// one.
		this.manager = manager;
	}
}
