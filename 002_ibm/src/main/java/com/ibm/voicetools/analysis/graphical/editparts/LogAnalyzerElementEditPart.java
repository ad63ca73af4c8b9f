/*
 * Base edit part that keeps a log analyzer element's figure and a property sheet in step with its
 * model. Model property events refresh children or visuals and are then copied into a
 * GenericPropertyView built on first use. Events whose source is that view go the other way, into
 * the model, and are not copied back. refreshVisuals writes the element's text into the label
 * figure, sizes the figure to fit the text and sets the result as its layout constraint in the
 * parent. The property view is also returned by getAdapter for IPropertySource.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.figures.ILogAnalyzerFigure;
import com.ibm.voicetools.analysis.graphical.figures.LogAnalyzerLabelFigure;
import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;
import com.ibm.voicetools.editor.graphical.editparts.DynamicElementEditPart;
import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.editor.graphical.policies.DynamicComponentEditPolicy;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public abstract class LogAnalyzerElementEditPart extends
		DynamicElementEditPart implements ILogAnalyzerEditPart {

    /**
     * Built on first access by getPropertiesView and kept for the life of the edit part.
     */
    protected IPropertySource propertiesView = null;

    /**
     * Constructor for LogAnalyzerElementEditPart.
     */
    public LogAnalyzerElementEditPart() {
        super();
    }

    /**
     * Constructor for LogAnalyzerElementEditPart.
     * @param model
     */
    public LogAnalyzerElementEditPart(IDynamicModel model) {
        super(model);
    }

    /**
     * Subclasses call this first and add further policies; no layout or direct-edit policy is
     * installed here.
     */
    protected void createEditPolicies() {
        installEditPolicy(
            "ComponentEditPolicy", new DynamicComponentEditPolicy());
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
        String prop = event.getPropertyName();
        // This identity check sends only events fired by this part's own property view down this
        // branch. Those edits go into the model and skip updatePropertySheet, so they are not
        // echoed back.
        if (getPropertiesView() == event.getSource()) {
            processChangeInPropertySheet(event.getPropertyName(), event.getOldValue(), event.getNewValue());
        } else {
            if ("_children".equals(prop)) { //$NON-NLS-1$
                // if _children: children added or removed
                refreshChildren(); //calls createEditPart() an addChild()
            } else if (event.getPropertyName().equals("text")) {
                // update immediately on label change.
                // sets location or size of figure.
                refreshVisuals();
            } else {
                super.propertyChange(event);
            }
            // Runs for every model event, including _children and text, after the figure has been
            // refreshed.
            updatePropertySheet(event.getPropertyName(), event.getOldValue(), event.getNewValue());
        }
    }

    public IPropertySource getPropertiesView() {
        if (propertiesView == null) {
            createPropertiesView();
        }
        return propertiesView;
    }

    protected void createPropertiesView() {
        propertiesView = new GenericPropertyView();
        // The field is assigned before this call because initializePropertiesView reaches the view
        // through getPropertiesView; in the reverse order that call would see null and recurse
        // into createPropertiesView without end.
        initializePropertiesView();
    }

    protected void initializePropertiesView() {
        // Registers one editable text descriptor under the key text, the same name propertyChange
        // treats as a label change.
        TextPropertyDescriptor desc =
            new TextPropertyDescriptor(
                "text",
                IGraphicalLogAnalizerConstants.DISPLAY_PROP_TEXT);
        ((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);
    }

    // refreshes text on the figure
    protected void refreshVisuals() {
        super.refreshVisuals();
        IFigure fig = getFigure();
        Object element = getModel();
        // Models that are not IDynamicDrawable get no text update and no new constraint.
        if (element instanceof IDynamicDrawable) {
            if (fig instanceof ILogAnalyzerFigure
                && element instanceof ILogAnalyzerElement) {
                String text = ((ILogAnalyzerElement)element).getText();
                ILogAnalyzerFigure labelFigure = (ILogAnalyzerFigure) fig;
                if(labelFigure instanceof LogAnalyzerLabelFigure) {
                    // A null text is shown as an empty label rather than left unchanged.
                    if (text != null) {
                        ((LogAnalyzerLabelFigure) labelFigure).setText(text);
                    } else {
                        ((LogAnalyzerLabelFigure) labelFigure).setText("");
                    }
                }
            }
            // Location and size are recomputed after the text is set, so a new label immediately
            // widens or narrows the figure.
            Point loc = calculateLocation();
            Dimension s = calculateSize();
            setConstraintInParent(new Rectangle(loc, s));
        }
    }

    protected Dimension calculateSize() {
        IFigure fig = getFigure();
        Object element = getModel();
        Dimension s = null;
        if (element instanceof IDynamicDrawable) {
            // The default size is copied so the model's stored size is never altered. Example:
            // with a 100x20 default, a non-stretchable width of 30 and 60x15 text extents, the
            // total is 90x15, and the union keeps the larger side of each, 100x20. Text extents of
            // 90x15 would give 120x20.
            s = ((IDynamicDrawable) element).getDefaultSize().getCopy();
            if (fig instanceof ILogAnalyzerFigure
                && element instanceof ILogAnalyzerElement) {
                ILogAnalyzerFigure labelFigure = (ILogAnalyzerFigure) fig;
                String text = ((ILogAnalyzerElement)element).getText();
                if (text != null) {
                    int width = 0;
                    if (labelFigure instanceof LogAnalyzerLabelFigure) {
                        width = ((LogAnalyzerLabelFigure) labelFigure).getNonStrechableWidth();
                    }
                    //Get the size of the text so we can calculate the figure
                    Dimension size =
                        FigureUtilities.getTextExtents(
                            text,
                            labelFigure.getFont());
                    size.width += width;
                    s = s.union(size);
                }
            }
        } else {
            // This fallback size applies to non-drawable models, for which refreshVisuals never
            // sets a constraint.
            s = new Dimension(20, 10);
        }
        return s;
    }

    protected Point calculateLocation() {
        Object element = getModel();
        Point pt = null;
        if (element instanceof IDynamicDrawable) {
            pt = ((IDynamicDrawable) element).getLocation();
        } else {
            pt = new Point(0, 0);
        }
        return pt;
    }

    protected void setConstraintInParent(Object rect) {
        if (rect instanceof Rectangle) {
            IFigure fig = getFigure();
            // Assumes the parent is a GraphicalEditPart; anything other than a Rectangle is
            // ignored without error.
            GraphicalEditPart parent = (GraphicalEditPart) getParent();
            parent.setLayoutConstraint(this, fig, (Rectangle) rect);
        }
    }


    /**
     * Same as refreshVisuals without writing the label text: only the layout constraint is
     * recomputed.
     */
    protected void refreshVisualsOLD() {
        super.refreshVisuals();
        IFigure fig = getFigure();
        Object element = getModel();
        if (element instanceof IDynamicDrawable) {
            Point loc = calculateLocation();
            Dimension s = calculateSize();
            setConstraintInParent(new Rectangle(loc, s));
        }
    }


    protected void updatePropertySheet(String property, Object oldValue, Object newValue) {
        if (getPropertiesView() instanceof GenericPropertyView) {
            ((GenericPropertyView) getPropertiesView()).setPropertyValueDontPropagate(property, newValue);
            // Setting the viewer's current selection again notifies selection listeners, so the
            // property sheet re-reads the changed value.
            getViewer().setSelection(getViewer().getSelection());
        }
    }

    /**
     * @param property
     * @param oldValue
     * @param newValue
     */
    protected void processChangeInPropertySheet(String property, Object oldValue, Object newValue) {
        // ILogAnalyzerElement is tried before DynamicModel; any other model type drops the change.
        Object model = getModel();
        if (model instanceof ILogAnalyzerElement) {
            ILogAnalyzerElement element = (ILogAnalyzerElement) model;
            element.setPropertyValue(property, newValue, false);
        } else if (model instanceof DynamicModel) {
            DynamicModel element = (DynamicModel) model;
            element.setPropertyValue(property, newValue, false);
        }
    }


    public Object getAdapter(Class key) {
        // Only IPropertySource requests are answered here; every other adapter lookup goes to the
        // superclass.
        if (key == IPropertySource.class && getPropertiesView() != null) {
            return getPropertiesView();
        }
        return super.getAdapter(key);
    }

}
