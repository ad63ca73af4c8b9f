/*
 * Shows a Transfer model element as a TransferFigure, following the same pattern as the statement
 * part. The figure comes from FigureFactory and has this part registered as its audio listener.
 * The content pane and audio rectangle are taken from that figure. Each selection change triggers
 * a visual refresh that recolours the border and copies the model's text, id and alias onto the
 * figure.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.figures.TransferFigure;
import com.ibm.voicetools.callflow.designer.model.Transfer;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ViewportExposeHelper;

public class TransferEditPart extends EditableEditPart
{

	protected void createEditPolicies()
	{
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				 new ContainerHighlightEditPolicy());
	}

	public Object getAdapter(Class key)
	{
		// The ExposeHelper key is resolved by name once and kept in exposeHelperClass, and a new
		// ViewportExposeHelper is built for each request.
		if (key == (exposeHelperClass == null ? (exposeHelperClass = classForName("org.eclipse.gef.ExposeHelper")) : exposeHelperClass))
		    return new ViewportExposeHelper(this);
		if (key == (accessibleAnchorProviderClass == null ? (accessibleAnchorProviderClass = classForName("org.eclipse.gef.AccessibleAnchorProvider")) : accessibleAnchorProviderClass))
			return new AbstractGraphicalEditPart.DefaultAccessibleAnchorProvider() {
					public List getSourceAnchorLocations() {
						// Source and target anchor lists are read from this part's node figure,
						// which requires this part to be a LogicEditPart.
						return anchorLocations(((LogicEditPart)TransferEditPart.this).getNodeFigure().getSourceConnectionAnchors());
					}
					public List getTargetAnchorLocations() {
						return anchorLocations(((LogicEditPart)TransferEditPart.this).getNodeFigure().getTargetConnectionAnchors());
					}
			};
        return super.getAdapter(key);
	}

	protected IFigure createFigure() {
		TransferFigure fig = (TransferFigure) FigureFactory
				.createNewTransfer();
		fig.addAudioListener(this);
		return fig;
	}

	protected TransferFigure getTransferFigure() {
		return (TransferFigure) getFigure();
	}

	/**
	 * Returns the content pane of the transfer figure, to which the
	 * children are added.
	 */
	public IFigure getContentPane() {
		return getTransferFigure().getContentsPane();
	}

	public void setSelected(int i) {
		// Without this refresh, the border would keep its old colour until something else caused a
		// repaint of the visuals.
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
			getTransferFigure().setBorderColor(
					LogicColorConstants.logicPrimarySelectedColor);

		if (i == EditPart.SELECTED_PRIMARY)
			getTransferFigure().setBorderColor(
					LogicColorConstants.logicPrimarySelectedColor);

		// SELECTED means selected but not primary, and it uses the secondary colour.
		if (i == EditPart.SELECTED)
			getTransferFigure().setBorderColor(
					LogicColorConstants.logicSecondarySelectedColor);
		Transfer st = (Transfer) getModel();
		// Text, id and alias are re-read from the Transfer model on every refresh.
		getTransferFigure().setParams(st.getText(), st.getId(), st.getAlias());
	}

	protected Rectangle getAudioRect()
	{
		return getTransferFigure().getAudioRect();
	}

	static Class exposeHelperClass;

	static Class accessibleAnchorProviderClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is converted to NoClassDefFoundError, so a failed lookup
			// stops the adapter query with an error.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
