package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * @see TreeEditPart
 */
public class LogicTreeEditPart extends AbstractTreeEditPart
        implements
            PropertyChangeListener {

    /**
     * Default constructor
     * 
     * @param model
     *            model element associated with the EditPart
     */
    public LogicTreeEditPart(Object model) {
        super(model);
    }

    /**
     * Extends the inherited behaviour by listening to changes in the encapsolated
     * Subpart. This subclass is to coordinate refresh calls cooresponding to
     * changes in it's model.
     * 
     * @see EditPart#activate()
     */

    public void activate() {
        super.activate();
        // Registers only after the superclass has activated; deactivate() removes the listener
        // before the superclass deactivates, keeping the two steps in mirror order.
        getLogicSubpart().addPropertyChangeListener(this);
    }

    /**
     * @see EditPart#deactivate()
     */
    public void deactivate() {
        getLogicSubpart().removePropertyChangeListener(this);
        super.deactivate();
    }

    /**
     * Handles a notification of a property change from the model, and calls
     * corresponding refresh methods. Because a Logic may contain more Logics, this
     * method distigiushes the type of refresh required based on the type of
     * property name contained in the PropertyChangeEvent: child elements or element
     * attributes.
     * 
     * @see PropertyChangeListener
     * @param event
     *            PropertyChangeEvent that has occurred
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Only the exact property name "Children" rebuilds the child items; every other property,
        // whatever it is, refreshes this item's icon and text.
        if (event.getPropertyName().equals("Children"))
            refreshChildren();
        else
            refreshVisuals();
    }

    /**
     * <code>Subpart</code> is the model for this <code>EditPart</code>.
     * 
     * @return <code>Subpart</code>
     */
    protected LogicSubpart getLogicSubpart() {
        return (LogicSubpart) getModel();
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractTreeEditPart#getModelChildren()
     */
    protected List getModelChildren() {
        // The tree shows no children below this item, so refreshChildren() always leaves it empty.
        return Collections.EMPTY_LIST;
    }

    /**
     * Installs the appropriate <code>EditPolicy</code>s.
     */
    protected void createEditPolicies() {
        // allow removal of the associated Subpart model element
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new LogicElementEditPolicy());
        // allow the policy to perform Zone moves.
        installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new LogicTreeEditPolicy());
    }

    protected void refreshVisuals() {
        Tree tree = null;
        // The root Tree widget gets no icon or text; only a TreeItem is labelled here.
        if (getWidget() instanceof Tree)
            return;
        else if (getWidget() instanceof TreeItem)
            tree = ((TreeItem) getWidget()).getParent();
        Image icon = getLogicSubpart().getIcon();
        //
        // set the control background to match that of the tree, other wise
        // the icon will have a different color
        //
        if (icon != null)
            icon.setBackground(tree.getBackground());
        setWidgetImage(icon);
        setWidgetText(getLogicSubpart().toString());
    }
}
