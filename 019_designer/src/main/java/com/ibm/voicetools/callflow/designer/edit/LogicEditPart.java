package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.NodeFigure;
import com.ibm.voicetools.callflow.designer.figures.NodeLabelFigure;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Wire;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.DropRequest;

/**
 * Base for all EditParts
 * 
 * 
 */
public abstract class LogicEditPart extends AbstractGraphicalEditPart
        implements NodeEditPart, PropertyChangeListener {

    private AccessibleEditPart acc;

    /**
     * default ctor
     */
    public LogicEditPart() {
        super();
    }

    
    /**
     * @return true if allowed to
     */
    public boolean isConnectionStartAllowed() {
        // A connection may start here only if the figure offers at least one source anchor and the
        // model has no outgoing connection yet, so each part gets at most one outgoing wire. A
        // figure that is not a NodeFigure leaves the count at 0, which refuses the start.
        int availableAnchors = 0;
        if (getLogicSubpart() instanceof LogicLabel) {
            availableAnchors = getNodeLabelFigure().getSourceConnectionAnchorsSize();
        } else {
            if (getNodeFigure() != null)
                availableAnchors = getNodeFigure().getSourceConnectionAnchorsSize();
        }
        int usedAnchors = getLogicSubpart().getSourceConnectionsSize();
        if (availableAnchors > 0 && usedAnchors == 0)
            return true;
        return false;
    }

    /**
     * @return a string for the props editor
     */
    public String getPropertiesTitle() {
        return ""; //$NON-NLS-1$
    }

    
    /**
     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
     */
    public ConnectionAnchor getSourceConnectionAnchor(
            ConnectionEditPart connection) {
        // The connection model must be a Wire. The terminal name stored on the wire picks the
        // anchor on this figure.
        Wire wire = (Wire) connection.getModel();
        NodeFigure figure = getNodeFigure();
        // handle disposed connections
        if (figure == null)
            return null;
        return figure.getConnectionAnchor(wire.getSourceTerminal());
    }

    
    /**
     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        // convert DropRequest location into a Point
        Point location =
            new Point(((DropRequest) request).getLocation());
        // find anchor at that Point
        NodeFigure figure = getNodeFigure();
        // handle disposed connections
        if (figure == null)
            return null;
        return figure.getSourceConnectionAnchorAt(location);
    }

    
    /**
     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
     */
    public ConnectionAnchor getTargetConnectionAnchor(
            ConnectionEditPart connection) {
        Wire wire = (Wire) connection.getModel();
        NodeFigure figure = getNodeFigure();
        // handle disposed connections
        if (figure == null)
            return null;
        return figure.getConnectionAnchor(wire.getTargetTerminal());
    }

    
    /**
     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        // convert DropRequest location into a Point
        Point location =
            new Point(((DropRequest) request).getLocation());
        // find anchor at that Point
        NodeFigure figure = getNodeFigure();
        // handle disposed connections
        if (figure == null)
            return null;
        return figure.getTargetConnectionAnchorAt(location);
    }

    
    /**
     * @see org.eclipse.gef.EditPart#activate()
     */
    public void activate() {
        // guard against redundant calls
        if (isActive())
            return;
        // The super call runs first and the listener is added after it. The isActive guard keeps
        // the listener from being registered twice on the model.
        super.activate();
        getLogicSubpart().addPropertyChangeListener(this);
    }

    
    /**
     * @see org.eclipse.gef.EditPart#deactivate()
     */
    public void deactivate() {
        // guard against redundant calls
        if (!isActive())
            return;
        // This mirrors activate. The guard keeps a second deactivate from removing a listener that
        // is no longer registered.
        super.deactivate();
        getLogicSubpart().removePropertyChangeListener(this);
    }

    
    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Only these names cause a refresh: "Children" rebuilds child parts, "inputs" rebuilds
        // target wires, "outputs" rebuilds source wires, and size or location moves the figure.
        // Any other property is ignored here.
        String prop = event.getPropertyName();
        if ("Children".equals(prop)) { //$NON-NLS-1$
            refreshChildren();
        } else if ("inputs".equals(prop)) { //$NON-NLS-1$
            refreshTargetConnections();
        } else if ("outputs".equals(prop)) { //$NON-NLS-1$
            refreshSourceConnections();
        } else if (prop.equals(LogicSubpart.ID_SIZE) ||
                   prop.equals(LogicSubpart.ID_LOCATION))
        {
            refreshVisuals();
        }
    }

    // implements by subclasses to provide their own Accessible
    protected abstract AccessibleEditPart createAccessible();

    /**
     * Return an accessibility implementation for this EditPart.
     *
     * @return the accessibility implementation
     */
    protected AccessibleEditPart getAccessibleEditPart() {
        // The accessible is created once, on first request, and cached. setAccessibleEditPart can
        // replace it before or after that.
        if (acc == null)
            acc = createAccessible();
        return acc;
    }

    /**
     * @return model part
     */
    protected LogicSubpart getLogicSubpart() {
        return (LogicSubpart) getModel();
    }

    
    /**
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelSourceConnections()
     */
    @SuppressWarnings("rawtypes")
	protected List getModelSourceConnections() {
        // GEF compares this list with the current source connection parts to add or remove wire
        // parts, so it must reflect the model's outgoing wires.
        return getLogicSubpart().getSourceConnections();
    }

    
    /**
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelTargetConnections()
     */
    @SuppressWarnings("rawtypes")
	protected List getModelTargetConnections() {
        return getLogicSubpart().getTargetConnections();
    }

    /**
     * The reference point of each anchor, in order: the locations that an accessible anchor
     * provider gives the keyboard connection tool.
     */
    protected static List anchorLocations(Vector anchors) {
        List list = new ArrayList();
        for (int i = 0; i < anchors.size(); i++)
            list.add(((ConnectionAnchor) anchors.get(i)).getReferencePoint());
        return list;
    }

    /**
     * @return the figure as a NodeFigure, or null if it is not one
     */
    protected NodeFigure getNodeFigure() {
        // This returns null when the figure is not a NodeFigure, for example a label figure, or
        // when there is no figure. Callers treat null as "no anchors".
        if(getFigure()!=null)
            if(getFigure() instanceof NodeFigure)
                return (NodeFigure)getFigure();
        return null;
    }
    
    protected NodeLabelFigure getNodeLabelFigure() {
        if(getFigure()!=null)
            if(getFigure() instanceof NodeLabelFigure)
                return (NodeLabelFigure)getFigure();
        return null;
    }
    
    /**
     * Creates and/or recycles a WireEditPart between the source and target
     * editparts.
     *
     * @param trace the model object for this connection
     * @return new editpart
     */
    protected ConnectionEditPart createConnection(Object trace) {
        // A wire already shown has an entry in the viewer's registry keyed by its model. That
        // entry is reused so the source and target ends share one WireEditPart. Any registry entry
        // for a wire model must be a WireEditPart.
        WireEditPart conn =
            (WireEditPart) getRoot().getViewer().getEditPartRegistry().get(trace);
        if (conn == null) {
            conn = new WireEditPart();
            conn.setModel(trace);
        }
        return conn;
    }

    
    /**
     * Installs the COMPONENT ROLE EditPolicy and the Graphical Node
     * EditPolicy.  The Node EditPolicy is extremely important because it
     * supports all Requests that have to do with making Connections and
     * with getting referencing relating to Anchors.
     */
    protected void createEditPolicies() {
        // Subclasses may install their own policy under the same role afterwards, which replaces
        // this one.
        installEditPolicy(EditPolicy.COMPONENT_ROLE,
            new LogicElementEditPolicy());
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
            new LogicNodeEditPolicy());
    }

    /**
     * @param anchor the source or target anchor of a NodeFigure
     * @return a string name for the anchor
     */
    protected String getConnectionAnchorName(ConnectionAnchor anchor) {
        NodeFigure figure = getNodeFigure();
        // handle disposed connections
        if (figure == null)
            return null;
        return figure.getConnectionAnchorName(anchor);
    }

    /**
     * Apply changes in the model's location and size 
     */
    protected void refreshVisuals() {
        // The bounds come straight from the model's location and size. The parent must be a
        // GraphicalEditPart, and its layout places the figure by this constraint.
        Point location = getLogicSubpart().getLocation();
        Dimension size = getLogicSubpart().getSize();
        Rectangle bounds = new Rectangle(location, size);
        ((GraphicalEditPart)getParent())
            .setLayoutConstraint(this, getFigure(), bounds);
    }

    /**
     * @param acc a custom Accessible implementation 
     */
    protected void setAccessibleEditPart(AccessibleEditPart acc) {
        this.acc = acc;
    }

    /**
     * @param anchor
     * @return terminal associated with anchor
     */
    protected String mapConnectionAnchorToTerminal(ConnectionAnchor anchor) {
        // This gives the same result as getConnectionAnchorName. The anchor name is used as the
        // wire's terminal.
        NodeFigure figure = getNodeFigure();
        // handle disposed connections
        if (figure == null)
            return null;
        return figure.getConnectionAnchorName(anchor);
    }

}
