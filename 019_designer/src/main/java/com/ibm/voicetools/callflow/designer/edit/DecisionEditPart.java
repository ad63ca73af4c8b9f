/*
 * Edit part for a decision node. When the model has no children, it seeds "False" and "True"
 * labels through PromptEditPolicy.AddChildCommand. The labels are laid out right-aligned in
 * 19-pixel rows. Selection state sets the border colour, and the figure text is refreshed. Adapter
 * lookups use class objects that are loaded by name and cached in static fields. Besides the
 * inherited policies, it installs a highlight policy and a prompt component policy, but no layout
 * policy.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.DecisionBorder;
import com.ibm.voicetools.callflow.designer.figures.DecisionFigure;
import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.model.Decision;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ViewportExposeHelper;

/**
 * Decision Edit Part
 */
public class DecisionEditPart extends EditableEditPart
{

	/**
	 * These class caches are static and shared by every instance, and they are filled on the first
	 * getAdapter call.
	 */
	static Class exposeHelperClass;
	static Class anchorProviderClass;

	/**
	 * Matches the requested class by identity. It returns a viewport expose helper for this part,
	 * or an anchor provider that reports the figure's source and target anchor locations. Anything
	 * else goes to the superclass. A class that cannot be loaded is rethrown as
	 * NoClassDefFoundError.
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

				// Same as the source case, but for target connection anchors.
				public List getTargetAnchorLocations()
				{
					return anchorLocations(getNodeFigure().getTargetConnectionAnchors());
				}
			};
		return super.getAdapter(adapter);
	}

	public IFigure getContentPane()
	{
		return getDecisionFigure().getContentsPane();
	}
	protected void createEditPolicies()
	{
		super.createEditPolicies();
		installEditPolicy(org.eclipse.gef.EditPolicy.SELECTION_FEEDBACK_ROLE, new ContainerHighlightEditPolicy());
		installEditPolicy(org.eclipse.gef.EditPolicy.COMPONENT_ROLE, new PromptEditPolicy());
	}
	protected DecisionFigure getDecisionFigure()
	{
		return (DecisionFigure) getFigure();
	}
	protected IFigure createFigure()
	{
		DecisionFigure figure = (DecisionFigure) FigureFactory.createNewDecision();
		((DecisionBorder) figure.getBorder()).setParent(this);
		// Seeding happens only for an empty model. The commands are executed directly, so the
		// labels stay off the command stack. Their text comes from the resource keys "False" and
		// "True".
		if (getModelChildren().size() == 0)
		{
			PromptEditPolicy.AddChildCommand subCommandFalse = new PromptEditPolicy.AddChildCommand();
			subCommandFalse.setContents(CallFlowResourceHandler.getString("False"));//$NON-NLS-1$
			subCommandFalse.setParent((LogicSubpart) getModel());
			subCommandFalse.execute();

			PromptEditPolicy.AddChildCommand subCommandTrue = new PromptEditPolicy.AddChildCommand();
			subCommandTrue.setContents(CallFlowResourceHandler.getString("True"));//$NON-NLS-1$
			subCommandTrue.setParent((LogicSubpart) getModel());
			subCommandTrue.execute();
		}
		return figure;
	}

	protected void refreshVisuals()
	{
		super.refreshVisuals();
		// States 0 and 2 give the primary border colour and 1 the secondary. Any other value
		// leaves the colour as it was. The text, id and alias are pushed afterwards.
		int select = getSelected();
		if (select == 0)
			getDecisionFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (select == 2)
			getDecisionFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (select == 1)
			getDecisionFigure().setBorderColor(LogicColorConstants.logicSecondarySelectedColor);
		Decision model = (Decision) getModel();
		getDecisionFigure().setParams(model.getText(), model.getId(), model.getAlias());
	}

	/**
	 * Recomputes the model height, then pins each label child to the right edge in the row given
	 * by its list index. Non-label children still use up an index. Each label's own size is
	 * written back to it unchanged before it is placed.
	 */
	public void resizeChildren()
	{
		Editable model = (Editable) getModel();
		model.setHeight();
		Dimension pSize = model.getSize();
		List list = getModelChildren();
		Dimension size;
		int w;
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i) instanceof com.ibm.voicetools.callflow.designer.model.LogicLabel)
			{
				LogicLabel label = (LogicLabel) list.get(i);
				size = label.getSize();
				w = size.width;
				label.setSize(size);
				// Example: model width 200, label width 88 and index 0 give (112, 0).
				Point p = new Point((pSize.width - w), (i * 19));
				label.setLabelLocation(p);
			}
		}
	}
}
