/*
 * Edit part for a disconnect node. It creates the figure and registers itself as the figure's
 * mouse listener. Besides the inherited policies, it installs only the container highlight policy.
 * Direct edit does nothing. Selection state sets the border colour, and the figure shows the
 * model's text, id and alias. Adapter lookups compare against class objects that are loaded by
 * name and cached in static fields shared by all instances.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.DisconnectFigure;
import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.model.Disconnect;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ViewportExposeHelper;

/**
 * DisconnectEditPart extend EditableEditPart.
 */
public class DisconnectEditPart extends EditableEditPart
{

	static Class exposeHelperClass;
	static Class anchorProviderClass;

	/**
	 * An expose request gets a viewport helper for this part, and an anchor request gets a
	 * provider listing source and target anchor locations. Other classes go to the superclass. A
	 * class that cannot be loaded is rethrown as NoClassDefFoundError.
	 */
	public Object getAdapter(Class adapter)
	{
		if (exposeHelperClass == null)
		{
			try
			{
				exposeHelperClass = Class.forName("org.eclipse.gef.ExposeHelper");//$NON-NLS-1$
			} catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (adapter == exposeHelperClass)
			return new ViewportExposeHelper(this);
		if (anchorProviderClass == null)
		{
			try
			{
				anchorProviderClass = Class.forName("org.eclipse.gef.AccessibleAnchorProvider");//$NON-NLS-1$
			} catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (adapter == anchorProviderClass)
			return new DefaultAccessibleAnchorProvider()
			{

				// Returns the reference point of each source anchor.
				public List getSourceAnchorLocations()
				{
					return anchorLocations(getNodeFigure().getSourceConnectionAnchors());
				}

				// Mirrors the source case using the target connection anchors.
				public List getTargetAnchorLocations()
				{
					return anchorLocations(getNodeFigure().getTargetConnectionAnchors());
				}
			};
		return super.getAdapter(adapter);
	}

	public IFigure getContentPane()
	{
		return getDisconnectFigure().getContentsPane();
	}

	/**
	 * Disconnect nodes cannot be edited in place, so this override does nothing.
	 */
	public void performDirectEdit()
	{
	}

	/**
	 * Returns the audio area reported by the disconnect figure.
	 */
	protected Rectangle getAudioRect()
	{
		return getDisconnectFigure().getAudioRect();
	}

	protected DisconnectFigure getDisconnectFigure()
	{
		return (DisconnectFigure) getFigure();
	}

	protected void createEditPolicies()
	{
		super.createEditPolicies();
		installEditPolicy(org.eclipse.gef.EditPolicy.SELECTION_FEEDBACK_ROLE, new ContainerHighlightEditPolicy());
	}

	protected IFigure createFigure()
	{
		DisconnectFigure figure = (DisconnectFigure) FigureFactory.createNewDisconnect();
		figure.addCFBMouseListener(this);//add the mouse listener to
		// the disconnect figure cfb
		return figure;
	}
	/**
	 * Selection states 0 and 2 use the primary colour and 1 the secondary. Other states leave the
	 * border unchanged. The model's text, id and alias are then pushed to the figure.
	 */
	protected void refreshVisuals()
	{
		super.refreshVisuals();
		int select = getSelected();
		if (select == 0)
			getDisconnectFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (select == 2)
			getDisconnectFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (select == 1)
			getDisconnectFigure().setBorderColor(LogicColorConstants.logicSecondarySelectedColor);
		Disconnect model = (Disconnect) getModel();
		getDisconnectFigure().setParams(model.getText(), model.getId(), model.getAlias());
	}
}
