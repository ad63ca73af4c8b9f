/*
 * Edit part for a goto element. It builds its figure through the figure factory, edits its target
 * with a combo box instead of the inherited text editor, and redraws its parameters and selection
 * border from the model. Property changes pass through propertyChange into refreshVisuals and
 * resetSize before reaching the inherited handling. getAdapter supplies a viewport expose helper
 * and an accessible anchor provider that lists only source anchors. The Class objects for the
 * adapter keys and the combo editor are looked up by name on first use and cached in static fields
 * shared by all instances.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.GotoFigure;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.GotoPropertySource;
import com.ibm.voicetools.callflow.designer.model.Link;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.ViewportExposeHelper;

/**
 * GOTO edit part. Handles direct editing of the goto target and installs the
 * edit policies of the goto figure.
 */
public class GotoEditPart extends EditableEditPart {

	/**
	 * Each key class is resolved by name on the first call and then cached; a missing class
	 * surfaces as NoClassDefFoundError instead of a checked exception.
	 */
	public Object getAdapter(Class key) {
		// Adapter for exposing feedback on scrolling or showing location
		Class cls1 = exposeHelperClass;
		if (cls1 == null) {
			try {
				exposeHelperClass = cls1 = Class
						.forName("org.eclipse.gef.ExposeHelper");
			} catch (ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
		}
		if (key == cls1) {
			// A new helper is returned on each request, bound to this part, so the viewer can
			// scroll the viewport to expose it.
			return new ViewportExposeHelper(this);
		}
		Class anchorClass = anchorProviderClass;
		if (anchorClass == null) {
			try {
				anchorClass = Class
						.forName("org.eclipse.gef.AccessibleAnchorProvider");
				anchorProviderClass = anchorClass;
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (key == anchorClass) {
			return new DefaultAccessibleAnchorProvider() {

				public List getSourceAnchorLocations() {
					List list = new ArrayList();
					Vector anchors = getNodeFigure()
							.getSourceConnectionAnchors();
					for (int i = 0; i < anchors.size(); i++) {
						ConnectionAnchor anchor = (ConnectionAnchor) anchors
								.get(i);
						Point p = anchor.getReferencePoint();
						// Each source anchor is reported 3 pixels above its reference point; for
						// example, (120, 60) becomes (120, 57).
						p = p.getTranslated(0, -3);
						list.add(p);
					}
					return list;
				}

				public List getTargetAnchorLocations() {
					List list = new ArrayList();
					// The empty list means this goto offers no target anchor locations.
					return list;
				}

			};
		} else {
			return super.getAdapter(key);
		}
	}

	public IFigure getContentPane() {
		return ((GotoFigure) getFigure()).getContentsPane();
	}

	/**
	 * Perform a direct edit using the DirectEditManager
	 */
	public void performDirectEdit() {
		// The manager is built on the first direct edit and reused afterwards, so the editor class
		// and locator are fixed from then on.
		if (manager == null) {
			if (comboCellEditorClass == null) {
				try {
					comboCellEditorClass = Class.forName("com.ibm.voicetools.callflow.designer.edit.CFBComboBoxCellEditor");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			// Uses a combo cell editor, whose value GotoDirectEditPolicy reads as an Integer,
			// instead of the text editor the inherited method would build.
			manager = new ComboEditManager(this, comboCellEditorClass,
					new ComboCellEditorLocator(getEditableFigure()));
		}
		manager.show();
	}

	/**
	 * Reset the size of its head when changing its label.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (GotoPropertySource.ID_GOTO.equals(prop)) {
			refreshVisuals();
		}
		// Runs for every property, ID_GOTO included, so the inherited text, size and children
		// handling still applies.
		super.propertyChange(evt);
	}

	/**
	 * Reset the size of its head (Editable) when changing its label.
	 * 
	 * @param evtString
	 *            the new label text
	 */
	public void resetSize(String evtString) {
		EditPart par = getParent();
		// A goto whose parent's model is a Link is left at its current size.
		if (par.getModel() instanceof Link)
			return;
		Goto model = (Goto) getModel();
		// The figure's parameters are set from the model text first, so the measurement below uses
		// the text the figure will actually show.
		getGotoFigure().setParams(model.getText());
		Dimension txtSize = FigureUtilities.getTextExtents(getGotoFigure()
				.getText(), getGotoFigure().getFont());
		resetSize(txtSize);
	}

	protected GotoFigure getGotoFigure() {
		return (GotoFigure) getFigure();
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		// GOTO is good for highlighting
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				new ContainerHighlightEditPolicy());
		// Installed after the superclass call, so it replaces the EditableDirectEditPolicy the
		// superclass put in the same role.
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE,
				new GotoDirectEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GotoEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new GotoNodeEditPolicy()); // for reconnect edit policy
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		return FigureFactory.createNewGoto();
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		int sel = getSelected();
		// No selection and primary selection both get the primary selected colour, and only
		// SELECTED gets the secondary colour; any other state keeps the current border colour.
		if (sel == EditPart.SELECTED_NONE)
			((GotoFigure) getFigure()).setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (sel == EditPart.SELECTED_PRIMARY)
			((GotoFigure) getFigure()).setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (sel == EditPart.SELECTED)
			((GotoFigure) getFigure()).setBorderColor(LogicColorConstants.logicSecondarySelectedColor);
		// The figure's parameters are reapplied from the model text on every refresh, not only
		// when the text changes.
		Goto model = (Goto) getModel();
		((GotoFigure) getFigure()).setParams(model.getText());
	}

	/**
	 * Lookup caches for getAdapter and performDirectEdit; each stays null until its first use.
	 */
	static Class exposeHelperClass;

	static Class anchorProviderClass;

	static Class comboCellEditorClass;

}
