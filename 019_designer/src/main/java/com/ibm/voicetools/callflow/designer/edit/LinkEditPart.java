/*
 * Controls the container that shows a Link as rows, each pairing a label on the left with a goto
 * on the right, and keeps both halves of a pair together. Model changes to children or size lay
 * the rows out again through resizeChildren and then refresh the border colour and the shown text.
 * Removing either half of a pair runs a delete command for its partner. A link built with no
 * children gets one empty row when its figure is created.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LinkBorder;
import com.ibm.voicetools.callflow.designer.figures.LinkFigure;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.model.DeleteCommand;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Link;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.ViewportExposeHelper;

/**
 * An editPart server as a container for Goto.
 */
public class LinkEditPart extends LogicContainerEditPart
{
	/**
	 * @see org.eclipse.gef.GraphicalEditPart#getContentPane()
	 */
	public IFigure getContentPane()
	{
		return getLinkFigure().getContentsPane();
	}

	/**
	 * @see org.eclipse.gef.EditPart#setSelected(int)
	 */
	public void setSelected(int i)
	{
		// Border colour depends on the selection state, so visuals are refreshed after every
		// selection change.
		super.setSelected(i);
		refreshVisuals();
	}

	public LinkEditPart()
	{
		super();
	}

	static Class exposeHelperClass;
	/**
	 * @see org.eclipse.gef.EditPart#getAdapter(Class)
	 */
	public Object getAdapter(Class key)
	{
		// The ExposeHelper class is looked up by name once and cached in a static field; if the
		// lookup fails, the error is rethrown as NoClassDefFoundError.
		if (exposeHelperClass == null)
		{
			try
			{
				exposeHelperClass = Class.forName("org.eclipse.gef.ExposeHelper");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Only the ExposeHelper key gets a viewport helper; every other key goes to the
		// superclass.
		if (key == exposeHelperClass)
			return new ViewportExposeHelper(this);
		return super.getAdapter(key);
	}

	/**
	 * @see org.eclipse.gef.EditPart#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		String prop = event.getPropertyName();
		// A children change lays out again and still reaches the superclass handler below, while a
		// size change returns early and skips it.
		if ("Children".equals(prop))
		{
			resizeChildren();
			refreshVisuals();
		}
		else
			if (LogicSubpart.ID_SIZE.equals(prop))
			{
				resizeChildren();
				refreshVisuals();
				return;
			}
		super.propertyChange(event);
	}

	/**
	 * @see org.eclipse.gef.EditPart#removeChild(EditPart)
	 */
	public void removeChild(EditPart child)
	{
		EditPart parent = getParent();
		if (child instanceof GotoEditPart)
		{
			// The paired label is read before the goto part is removed, then deleted from the
			// diagram by running a DeleteCommand directly, so a row is not left with one half.
			LogicLabel logicLabel = ((Goto)child.getModel()).getLabel();
			super.removeChild(child);
			if (logicLabel != null)
			{
				DeleteCommand cmd = new DeleteCommand();
				cmd.setParent((LogicDiagram) getModel());
				cmd.setChild(logicLabel);
				cmd.execute();
			}
		}
		else
			if (child instanceof LogicLabelEditPart)
			{
				// Same pairing rule in the other direction: removing a label part also deletes its
				// goto.
				Goto gotoModel = ((LogicLabel)child.getModel()).getGoto();
				super.removeChild(child);
				if (gotoModel != null)
				{
					DeleteCommand cmd = new DeleteCommand();
					cmd.setParent((LogicDiagram) getModel());
					cmd.setChild(gotoModel);
					cmd.execute();
				}
			}
			else
				super.removeChild(child);
	}

	/**
	 * @see com.ibm.voicetools.callflow.designer.edit.LogicContainerEditPart#resizeChildren()
	 */
	public void resizeChildren()
	{
		Link link = ((Link) getModel());
		link.setHeight();
		Dimension linkSize = link.getSize();
		List children = getModelChildren();
		for (int i = 0; i < children.size(); i++)
		{
			if (children.get(i) instanceof Goto)
			{
				Goto gotoSubpart = (Goto) children.get(i);
				Dimension gotoSize = new Dimension(gotoSubpart.getSize());

				// Width is split in ninths: labels and gotos each take four, and gotos start at
				// five. For a link 180 wide, 180/9 = 20, so both are 80 wide and gotos sit at x =
				// 100; integer division drops remainders, so 100 wide gives 11*4 = 44.
				gotoSize.width = (linkSize.width / 9) * 4;
				gotoSubpart.setSize(gotoSize);

				// Children come in goto/label pairs, so i/2 is the row: indices 0 and 1 give y =
				// 0, indices 2 and 3 give y = 33.
				gotoSubpart.setLocation(new Point((linkSize.width / 9) * 5, (i / 2) * 33));
			}
			else
				if (children.get(i) instanceof LogicLabel)
				{
					LogicLabel labelSubpart = (LogicLabel) children.get(i);
					Dimension labelSize = new Dimension(labelSubpart.getSize());

					labelSize.width = (linkSize.width / 9) * 4;
					labelSubpart.setLabelSize(labelSize);

					labelSubpart.setLabelLocation(new Point(0, (i / 2) * 33));
				}
		}
	}

	protected LinkFigure getLinkFigure()
	{
		return (LinkFigure) getFigure();
	}

	protected void createEditPolicies()
	{
		super.createEditPolicies();

		installEditPolicy("Selection Feedback", new ContainerHighlightEditPolicy());
		installEditPolicy("ComponentEditPolicy", new LinkEditPolicy());
	}

	protected IFigure createFigure()
	{
		IFigure linkFigure = FigureFactory.createNewLink();
		((LinkBorder) linkFigure.getBorder()).setParent(this);

		// if a new link (without children) create a stub child object
		if (getModelChildren().size() == 0)
		{
			// A link with no children gets one empty goto/label row, added by running
			// AddChildCommand directly rather than through a command stack.
			LinkEditPolicy.AddChildCommand cmd = new LinkEditPolicy.AddChildCommand();
			cmd.setContents("");
			cmd.setParent((LogicSubpart) getModel());
			cmd.execute();
		}

		return linkFigure;
	}

	protected void refreshVisuals()
	{
		super.refreshVisuals();

		// Unselected and primary selection both use the primary selected colour; only the SELECTED
		// state uses the secondary colour.
		int selection = getSelected();
		if (selection == EditPart.SELECTED_NONE)
			getLinkFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (selection == EditPart.SELECTED_PRIMARY)
			getLinkFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (selection == EditPart.SELECTED)
			getLinkFigure().setBorderColor(LogicColorConstants.logicSecondarySelectedColor);

		Link link = (Link) getModel();
		// The figure's parameters are taken from the link's text on every refresh.
		getLinkFigure().setParams(link.getText());
	}
}
