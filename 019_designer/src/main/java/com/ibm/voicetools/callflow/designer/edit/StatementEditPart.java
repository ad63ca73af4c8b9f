/*
 * Shows a Statement model element as a StatementFigure whose border colour follows the selection
 * state and whose labels mirror the model's text, id and alias. createFigure builds the figure
 * through FigureFactory and registers this part as its audio listener. getContentPane,
 * getAudioRect and refreshVisuals then reach that figure through a cast of getFigure, so they
 * depend on createFigure having produced a StatementFigure. getAdapter answers two GEF adapter
 * keys itself and passes every other key to the superclass.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.figures.StatementFigure;
import com.ibm.voicetools.callflow.designer.model.Statement;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ViewportExposeHelper;

public class StatementEditPart extends EditableEditPart
{

	protected void createEditPolicies()
	{
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				 new ContainerHighlightEditPolicy());
	}

	public Object getAdapter(Class key)
	{
		// Each adapter Class is looked up by name on first use and cached in a static field, so
		// later calls compare against the cached object without another lookup.
		if (key == (exposeHelperClass == null ? (exposeHelperClass = classForName("org.eclipse.gef.ExposeHelper")) : exposeHelperClass))
		    return new ViewportExposeHelper(this);
		if (key == (accessibleAnchorProviderClass == null ? (accessibleAnchorProviderClass = classForName("org.eclipse.gef.AccessibleAnchorProvider")) : accessibleAnchorProviderClass))
			return new AbstractGraphicalEditPart.DefaultAccessibleAnchorProvider() {
					public List getSourceAnchorLocations() {
						// The anchor lists come from the node figure, reached by casting this part
						// to LogicEditPart; if this part were not one, the cast would throw
						// ClassCastException.
						return anchorLocations(((LogicEditPart)StatementEditPart.this).getNodeFigure().getSourceConnectionAnchors());
					}
					public List getTargetAnchorLocations() {
						return anchorLocations(((LogicEditPart)StatementEditPart.this).getNodeFigure().getTargetConnectionAnchors());
					}
			};
        return super.getAdapter(key);
	}

	protected IFigure createFigure() {
		StatementFigure fig = (StatementFigure) FigureFactory
				.createNewStatement();
		fig.addAudioListener(this);
		return fig;
	}

	protected StatementFigure getStatementFigure() {
		return (StatementFigure) getFigure();
	}

	/**
	 * Returns the content pane of the statement figure, to which the
	 * children are added.
	 */
	public IFigure getContentPane() {
		return getStatementFigure().getContentsPane();
	}

	public void setSelected(int i) {
		// Refreshing right after the superclass records the new state makes the border colour
		// change at the same moment as the selection.
		super.setSelected(i);
		refreshVisuals();
	}

	/**
	 * Draws the figure in the selected style.
	 */
	protected void refreshVisuals() {
		super.refreshVisuals();
		int i = getSelected();

		if (i == EditPart.SELECTED_NONE)
			getStatementFigure().setBorderColor(
					LogicColorConstants.logicPrimarySelectedColor);

		if (i == EditPart.SELECTED_PRIMARY)
			getStatementFigure().setBorderColor(
					LogicColorConstants.logicPrimarySelectedColor);

		// A secondary selection (SELECTED) gets its own colour, distinct from the primary
		// selection's.
		if (i == EditPart.SELECTED)
			getStatementFigure().setBorderColor(
					LogicColorConstants.logicSecondarySelectedColor);
		Statement st = (Statement) getModel();
		// Text, id and alias are re-read from the Statement model on every refresh.
		getStatementFigure().setParams(st.getText(), st.getId(), st.getAlias());
	}

	protected Rectangle getAudioRect()
	{
		return getStatementFigure().getAudioRect();
	}

	static Class exposeHelperClass;

	static Class accessibleAnchorProviderClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an unchecked error carrying the lookup message, so
			// getAdapter needs no checked-exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
