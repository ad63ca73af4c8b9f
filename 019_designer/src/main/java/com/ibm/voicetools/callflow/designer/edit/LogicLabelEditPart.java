/*
 * Controls a label node whose figure is a LabelNodeFigure. Anchor lookups cast the figure straight
 * to that type instead of going through the base class's null-checked NodeFigure helpers, so they
 * assume the figure exists. A change to the label contents resets the figure text and bounds.
 * Opening the part, or activating it while its text is empty, starts direct editing through one
 * LogicLabelEditManager that is created lazily and then reused. It also gives accessibility
 * support: anchor locations for the keyboard connection tool, and the label text as the accessible
 * value.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.LabelNodeFigure;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.AccessibleAnchorProvider;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;

/**
 * EditPart for a component label
 * 
 * 
 */
public class LogicLabelEditPart extends LogicEditPart {

    /**
     * One static border instance is shared by every label figure.
     */
    private static Border BORDER = new CompoundBorder(new LineBorder(), new MarginBorder(2));

    /**
     * Created on the first direct edit and reused for later ones.
     */
    private DirectEditManager manager;

    /**
     * default ctor
     */
    public LogicLabelEditPart() {
        super();
    }

    
    /**
     * @see org.eclipse.gef.EditPart#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class key) {
        // A new provider is built on each call; it lists the reference points of the figure's
        // source and target anchors in their stored order.
        if (key == AccessibleAnchorProvider.class)
            return new AbstractGraphicalEditPart
            	.DefaultAccessibleAnchorProvider() {
                // Returns the reference point of each source anchor.
                public List getSourceAnchorLocations() {
                    return anchorLocations(getLabelNodeFigure().getSourceConnectionAnchors());
                }

                // Returns the reference point of each target anchor.
                public List getTargetAnchorLocations() {
                    return anchorLocations(getLabelNodeFigure().getTargetConnectionAnchors());
                }
            };
        return super.getAdapter(key);
    }

    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
     */
    public ConnectionAnchor getSourceConnectionAnchor(
            ConnectionEditPart connection) {
        Wire wire = (Wire) connection.getModel();
        // The terminal name stored on the wire selects the figure anchor; there is no null check
        // for a missing figure.
        return getLabelNodeFigure().getConnectionAnchor(wire.getSourceTerminal());
    }

    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        // convert DropRequest location into a Point
        Point location =
            new Point(((DropRequest) request).getLocation());
        // find anchor at that Point
        return getLabelNodeFigure().getSourceConnectionAnchorAt(location);
    }

    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
     */
    public ConnectionAnchor getTargetConnectionAnchor(
            ConnectionEditPart connection) {
        Wire wire = (Wire) connection.getModel();
        return getLabelNodeFigure().getConnectionAnchor(wire.getTargetTerminal());
    }

    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        // convert DropRequest location into a Point
        Point location =
            new Point(((DropRequest) request).getLocation());
        // find anchor at that Point
        return getLabelNodeFigure().getTargetConnectionAnchorAt(location);
    }

    
    /**
     * @see org.eclipse.gef.EditPart#activate()
     */
    public void activate() {
        super.activate();
        // A label with empty contents goes straight into editing once it is activated, so a newly
        // created label can be typed into at once.
        if (getLogicLabel().getLabelContents().length() == 0)
            performDirectEdit();
    }

    /**
     * Starts in-place editing.
     */
    public void performDirectEdit() {
        // Non-editable labels ignore both the open request and the edit on activation.
        if (!getLogicLabel().editable)
            return;
        // The locator is built from the figure and parent present at the first edit.
        if (manager == null)
            manager = new LogicLabelEditManager(this, 
                                                   TextCellEditor.class, 
                                                   new LabelCellEditorLocator((LabelNodeFigure)getFigure(), getParent()));
        manager.show();
    }

    
    /**
     * @see org.eclipse.gef.EditPart#performRequest(org.eclipse.gef.Request)
     */
    public void performRequest(Request req) {
        // Only an open request starts editing; every other request type is ignored here.
        if (req.getType() == RequestConstants.REQ_OPEN)
          performDirectEdit();
    }

    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) {
        // The name is compared ignoring case. A contents change updates both text and bounds, and
        // any other property falls to the base handling.
        if (event.getPropertyName().equalsIgnoreCase(LogicSubpart.ID_LABEL_CONTENTS))
            refreshVisuals();
        else
            super.propertyChange(event);      
    }

    /**
     * @return LabelNodeFigure
     */
    protected LabelNodeFigure getLabelNodeFigure() {
        return (LabelNodeFigure)getFigure();
    }
    
    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#getConnectionAnchorName(org.eclipse.draw2d.ConnectionAnchor)
     */
    final protected String getConnectionAnchorName(ConnectionAnchor anchor) {
        // Same lookup as mapConnectionAnchorToTerminal, both answered by the figure.
        return getLabelNodeFigure().getConnectionAnchorName(anchor);
    }

    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#createAccessible()
     */
    protected AccessibleEditPart createAccessible() {
        // Screen readers get the label text as the value and a localized tool name as the name.
        return new AbstractGraphicalEditPart.AccessibleGraphicalEditPart() {
            public void getValue(AccessibleControlEvent e) {
                e.result = getLogicLabel().getLabelContents();
            }

            public void getName(AccessibleEvent e) {
                e.result = CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.LogicLabel"); //$NON-NLS-1$
            }
        };
    }
    
    
    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#createEditPolicies()
     */
    protected void createEditPolicies() {
        // The base installs the component and node policies; the node policy is installed again
        // here, and the component role is replaced by LogicLabelEditPolicy.
        super.createEditPolicies();
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
                          new LogicNodeEditPolicy());
        installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new LabelDirectEditPolicy());
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new LogicLabelEditPolicy());
    }

    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#createFigure()
     */
    protected IFigure createFigure() {

        LabelNodeFigure myFigure = new LabelNodeFigure();
        
        // The background colour is allocated once and shared by all figures.
        myFigure.setBorder(BORDER);
        // Opaque, so the background colour is painted behind the text.
        myFigure.setOpaque(true);
        myFigure.setBackgroundColor(LogicColorConstants.logicLabelBackground);
        return myFigure;
    }

    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#refreshVisuals()
     */
    protected void refreshVisuals() {
        // The text is set before the base computes the layout constraint from the model's location
        // and size.
        getLabelNodeFigure().setText(getLogicLabel().getLabelContents());
        super.refreshVisuals();
    }

    private LogicLabel getLogicLabel() {
        return (LogicLabel) getModel();
    }
    
    
    /**
     * @see com.ibm.voicetools.callflow.designer.edit.LogicEditPart#mapConnectionAnchorToTerminal(org.eclipse.draw2d.ConnectionAnchor)
     */
    final protected String mapConnectionAnchorToTerminal(ConnectionAnchor anchor) {
        return getLabelNodeFigure().getConnectionAnchorName(anchor);
    }

}
