/*
 * Shows a grammar expansion element as an OptionalItemWithTagFigure, lists its Language, repeat,
 * repeat-prob and weight attributes in the properties view, and turns edits to them into commands.
 * An edit goes from processChangeInPropertySheet into a command that runs on the active
 * GrammarBuilderEditor, and UpdateFigureForProperty then redraws the figure. Child figures go into
 * an XYLayout content pane, placed at their model bounds when the model is an IDynamicDrawable.
 * refreshVisuals also refreshes every TagEditPart child.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.OptionalItemWithTagFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddRequiredElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class OptionalItemWithTagEditPart extends
EditableExpansionWithTagEditPart
{


	public OptionalItemWithTagEditPart(GrammarElement model) {
		super(model);
	}


	/**
	 * The XYLayout set here lets addChildVisual place children by explicit Rectangle constraints.
	 */
	protected IFigure createFigure()
	{
		// This is a light grey inner fill, RGB 240,240,240.
		Color innerColor = SequenceContainerEditPart.COLOR_VERY_LIGHT_GREY;	 
	    OptionalItemWithTagFigure f = new OptionalItemWithTagFigure();
	    f.setInnerColor(innerColor);
	    f.setLayoutManager(new XYLayout());
	    return f;
	}

	public void createEditPolicies()
	{
		super.createEditPolicies();
		// In GEF a role holds one policy, so installing these after super.createEditPolicies
		// replaces any component or layout policy the superclass put in the same roles.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, 	new RuleExpansionComponentEditPolicy());
	    installEditPolicy(EditPolicy.LAYOUT_ROLE, new RuleExpansionWithTagLayoutEditPolicy());
	}
	
	/**
	 * The superclass adds its properties first, then four text rows are appended here. Each row
	 * shows the model's current value trimmed of whitespace, or an empty string when the value is
	 * null, so all four rows are always present.
	 */
	protected void initializePropertiesView() {
		super.initializePropertiesView();

		Object modelElement = getModel();
		TextPropertyDescriptor desc = null;

		if (modelElement instanceof IGrammarElement) 
		{
			Object displayText = "";
			displayText =
				((IGrammarElement)modelElement).getPropertyValue("Language");

			if (displayText != null) {
				desc = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
				((GenericPropertyView) getPropertiesView()).addProperty(displayText.toString().trim(), "", desc);
			}
			else {
				desc = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);
			}

			displayText =
				((IGrammarElement)modelElement).getPropertyValue("repeat");

			// For example, a stored repeat value of " 0-1 " is shown as "0-1".
			if (displayText != null) {
				desc = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
				((GenericPropertyView) getPropertiesView()).addProperty(displayText.toString().trim(), "", desc);
			}


			else {
				desc = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);
			}

			displayText =
				((IGrammarElement)modelElement).getPropertyValue("repeat-prob");

			if (displayText != null) {
				desc = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
				((GenericPropertyView) getPropertiesView()).addProperty(displayText.toString().trim(), "", desc);
			}
			else {
				desc = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);
			}

			displayText =
				((IGrammarElement)modelElement).getPropertyValue("weight");

			if (displayText != null) {
				desc = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
				((GenericPropertyView) getPropertiesView()).addProperty(displayText.toString().trim(), "", desc);
			}


			else {
				desc = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);
			}

		} // if IGrammarElement
		else {
			// A model that is not an IGrammarElement has no values to read, so the same four rows
			// are added blank.
			desc = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);

			desc = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);

			desc = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);

			desc = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);

		}

	}


	// properties view support
	protected void processChangeInPropertySheet(String property, Object oldValue, Object newValue)
	{
		// Maps the changed property to an undoable command. A property not matched below leaves
		// cmd null and is passed to the superclass.
		Command cmd=null;

		if (property.equals("Language"))
		{
			cmd = new ModifyAttributesCommand(Messages.getString("EditLanguage"));
		}
		else if (property.equals("repeat"))
		{
			// "0-1" only rewrites the attribute. Any other value, such as "2-3", goes through
			// AddRequiredElementCommand, which is given this model and the new repeat string. Both
			// branches get the same label afterwards.
			if (newValue.equals("0-1")) {
				cmd = new ModifyAttributesCommand();
			}
			else {
			cmd = new AddRequiredElementCommand();
			((AddRequiredElementCommand)cmd).setOldObject((IGrammarModel)getModel());
			((AddRequiredElementCommand)cmd).setNewRepeatValue(newValue.toString());
			}
			cmd.setLabel(Messages.getString("Edit") + " repeat");
		}
		else if (property.equals("repeat-prob"))
		{
			cmd = new ModifyAttributesCommand(Messages.getString("Edit") + " repeat-prob");
		}
		else if (property.equals("weight"))
		{
			cmd = new ModifyAttributesCommand(Messages.getString("Edit") + " weight");
		}

		if (cmd!=null)
		{
			// Only ModifyAttributesCommand is given this edit part and the old and new values.
			// AddRequiredElementCommand was already set up above.
			if (cmd instanceof ModifyAttributesCommand)
			{
				((ModifyAttributesCommand)cmd).setEditPart(this);
				((ModifyAttributesCommand)cmd).addModifiedAttribute(property, oldValue, newValue);
			}
			// The command runs only when the active editor is a GrammarBuilderEditor. Otherwise it
			// is not executed, but the figure below is still updated.
			IEditorPart activeEditor  = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if (activeEditor instanceof GrammarBuilderEditor)
				((GrammarBuilderEditor)activeEditor).executeCommand(cmd);

			// The cast requires the figure built by createFigure to be a GrammarExpansionFigure.
			UpdateFigureForProperty(property, (GrammarExpansionFigure)getFigure());
		}
		else
		{
			// pass the command to the super so it can be handled
			super.processChangeInPropertySheet(property, oldValue, newValue);
		}						
	}

	protected void addChildVisual( EditPart childEditPart, int index) 
	{
	    IFigure child = ((GraphicalEditPart) childEditPart).getFigure();

	    //  Based on the model, skip the XYLayout constraint and perform the default behavior.
	    Object obj = childEditPart.getModel();

	    // A model without IDynamicDrawable data has no stored position, so its child is added with
	    // no layout constraint.
	    if (!(obj instanceof IDynamicDrawable))
	    {
		getContentPane().add(child, index);
	    }
	    else
	    {
		// The stored location and size become the XYLayout constraint. For example, location
		// (10,20) and size 80x30 give a rectangle covering x 10 to 90 and y 20 to 50.
		IDynamicDrawable dynamicData = (IDynamicDrawable) obj;
		Rectangle bounds = new Rectangle(dynamicData.getLocation(),
						 dynamicData.getSize());
		getContentPane().add(child, bounds, index);
	    }
	}	

      /**
       * After this figure is refreshed, each TagEditPart child is refreshed in the same pass.
       * Children of other types are skipped.
       */
      protected void refreshVisuals()
	  {

		  super.refreshVisuals();
	    // refresh the tag children as well
	    List children = getChildren();
	    TagEditPart editPart = null;

	    // A null child list ends the method after the superclass refresh.
	    if (children == null)
		return;

	    Iterator it = children.iterator();
	    Object obj = null;
	    while (it.hasNext())
	    {
		obj = it.next();
		if (obj instanceof TagEditPart)
		{
		    editPart = (TagEditPart) obj;		    
		    editPart.refreshVisuals();
		}
	    }
	}	


}
