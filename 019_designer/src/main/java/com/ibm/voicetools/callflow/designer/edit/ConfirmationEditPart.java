/*
 * Edit part for a confirmation node. It builds the figure, and a new model with no children gets
 * two answer labels, "No" then "Yes". The labels are laid out right-aligned in 19-pixel rows. The
 * border colour and text are repainted on selection and property changes. Adapter lookups compare
 * against class objects that are loaded by name and cached in static fields. Direct edit builds
 * one edit manager lazily and reuses it.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.ConfirmationBorder;
import com.ibm.voicetools.callflow.designer.figures.ConfirmationFigure;
import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;
import com.ibm.voicetools.callflow.designer.model.Confirmation;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editparts.ViewportExposeHelper;

/**
 * Confirmation EditPart
 */
public class ConfirmationEditPart extends EditableEditPart
{

	/**
	 * These three class caches are static, so they are shared by every instance and filled on
	 * first use.
	 */
	static Class exposeHelperClass;
	static Class anchorProviderClass;
	static Class textCellEditorClass;

	/**
	 * Compares the requested class by identity with the cached classes. An expose helper scrolls
	 * within this part's viewport. An anchor provider reports the locations of the node figure's
	 * source and target anchors. Any other class goes to the superclass. If a class cannot be
	 * loaded, the error is rethrown as NoClassDefFoundError.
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
		return getConfirmationFigure().getContentsPane();
	}

	/**
	 * Dropping a resource on a confirmation has no effect.
	 */
	public void handleDrop(IResource file)
	{

	}

	/**
	 * The manager is created only on the first call and kept in the inherited field. Later edits
	 * reuse the same text cell editor, placed over the editable figure.
	 */
	public void performDirectEdit()
	{
		if (manager == null)
		{
			if (textCellEditorClass == null)
			{
				try
				{
					textCellEditorClass = Class.forName("org.eclipse.jface.viewers.TextCellEditor");//$NON-NLS-1$
				} catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			manager = new EditableEditManager(this, textCellEditorClass, new EditableCellEditorLocator(getEditableFigure()));
		}
		manager.show();
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt)
	{
		String prop = evt.getPropertyName();
		// Only grammar, alias and id changes repaint the text. Every event still reaches the
		// superclass afterwards.
		if (Confirmation.ID_GRAMMAR.equals(prop) || Editable.ID_ALIAS.equals(prop) || Editable.ID.equals(prop))
			refreshVisuals();
		super.propertyChange(evt);
	}

	/**
	 * First recomputes the model height. Then each label child is pinned to the model's right
	 * edge, in the row given by its index. Non-label children are skipped but still use up an
	 * index.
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
				// Example: model width 180, label width 88 and index 1 give the point (92, 19).
				Point p = new Point((pSize.width - w), (i * 19));
				label.setLabelLocation(p);
			}
		}
	}

	protected Rectangle getAudioRect()
	{
		return getConfirmationFigure().getAudioRect();
	}

	protected ConfirmationFigure getConfirmationFigure()
	{
		return (ConfirmationFigure) getFigure();
	}

	protected void createEditPolicies()
	{
		super.createEditPolicies();
		// The layout policy lets labels be positioned inside the node; the component policy
		// supplies prompt-style commands.
		installEditPolicy(org.eclipse.gef.EditPolicy.SELECTION_FEEDBACK_ROLE, new ContainerHighlightEditPolicy());
		installEditPolicy(org.eclipse.gef.EditPolicy.COMPONENT_ROLE, new PromptEditPolicy());
		installEditPolicy(org.eclipse.gef.EditPolicy.LAYOUT_ROLE, new PromptXYLayoutEditPolicy());
	}

	protected IFigure createFigure()
	{
		ConfirmationFigure figure = (ConfirmationFigure) FigureFactory.createNewConfirmation();
		((ConfirmationBorder) figure.getBorder()).setParent(this);
		figure.addCFBMouseListener(this);//add the mouse listener to
		// the confirmation figure cfb

		if (getModelChildren().size() == 0)
		{
			// Calling execute directly keeps these seed labels off the command stack, so they
			// cannot be undone. "No" is added first, so it takes row 0 and "Yes" row 1, because
			// each label is placed at the parent's current child count times 19.
			ConfirmationEditPolicy.AddChildCommand subCommandNo = new ConfirmationEditPolicy.AddChildCommand();
			subCommandNo.setContents(CallFlowResourceHandler.getString("ConfirmationEditPart.No"));//$NON-NLS-1$
			subCommandNo.setParent((LogicSubpart) getModel());
			subCommandNo.execute();

			ConfirmationEditPolicy.AddChildCommand subCommandYes = new ConfirmationEditPolicy.AddChildCommand();
			subCommandYes.setContents(CallFlowResourceHandler.getString("ConfirmationEditPart.Yes"));//$NON-NLS-1$
			subCommandYes.setParent((LogicSubpart) getModel());
			subCommandYes.execute();
		}
		return figure;
	}

	/**
	 * Pushes the text, id, alias and grammar to the figure. Selection states 0 and 2 give the
	 * primary colour and 1 gives the secondary colour. Any other value leaves the border colour
	 * unchanged.
	 */
	protected void refreshVisuals()
	{
		super.refreshVisuals();
		Confirmation model = (Confirmation) getModel();
		getConfirmationFigure().setParams(model.getText(), model.getId(), model.getAlias(), model.getGrammar());
		int select = getSelected();
		if (select == 0)
			getConfirmationFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (select == 2)
			getConfirmationFigure().setBorderColor(LogicColorConstants.logicPrimarySelectedColor);
		if (select == 1)
			getConfirmationFigure().setBorderColor(LogicColorConstants.logicSecondarySelectedColor);
	}

	/**
	 * Confirmations always allow DTMF prompts.
	 */
	public boolean enableDTMFprompts()
	{
		return true;
	}

}
