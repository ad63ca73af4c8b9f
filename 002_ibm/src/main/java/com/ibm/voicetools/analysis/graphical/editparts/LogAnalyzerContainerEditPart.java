/*
 * Base edit part for log analyzer elements that contain other elements. It takes its children from
 * an IDynamicContainer model and arranges them with a sequence layout policy.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;

import java.beans.PropertyChangeEvent;
import java.util.List;

public abstract class LogAnalyzerContainerEditPart extends LogAnalyzerElementEditPart implements ILogAnalyzerEditPart {

    public LogAnalyzerContainerEditPart() {
        super();
    }

    public LogAnalyzerContainerEditPart(IDynamicModel model) {
        super(model);
    }
    
    
    /*---------------------------------------------------------------------------------------------------------*/
    /* Property Listener */
    /*---------------------------------------------------------------------------------------------------------*/

    /*
     * (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) {

        // Child add/remove events refresh the children and stop here, so the superclass's
        // property-sheet update is skipped for them. Every other event goes to the element
        // handling in the superclass.
        if (event.getPropertyName().equals("_children")) { //$NON-NLS-1$
            refreshChildren();
        } else {
            super.propertyChange(event);
        }
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
     */
    protected List getModelChildren() {
        // Models that are not containers report null instead of a child list.
        if (getModel() instanceof IDynamicContainer) {
            return ((IDynamicContainer) getModel()).getChildren();
        }
        return null;
    }

    /**
     * Keeps the component policy from the superclass and adds the sequence layout under the
     * LayoutEditPolicy key.
     */
    protected void createEditPolicies() {
        super.createEditPolicies();
        installEditPolicy(
            "LayoutEditPolicy", new SequenceLayoutEditPolicy());
    }

    protected void refreshVisuals() {
        super.refreshVisuals();
    }
}
