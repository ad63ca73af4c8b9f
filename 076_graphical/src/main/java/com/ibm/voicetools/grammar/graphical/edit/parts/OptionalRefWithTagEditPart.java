/*
 * Shows a grammar rule reference as an OptionalRefWithTagFigure. The properties view lists its
 * text, ruleref_special, ruleref_type, Language, repeat, repeat-prob and weight values, and edits
 * to them become commands. An edit goes from processChangeInPropertySheet into a command that runs
 * on the active GrammarBuilderEditor, and UpdateFigureForProperty then redraws the figure.
 * Children are placed in an XYLayout content pane, at model bounds for IDynamicDrawable models.
 * refreshVisuals also refreshes every TagEditPart child, so tags are redrawn with their parent.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.propertyviews.EnumeratedStringPropertyDescriptor;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.OptionalRefWithTagFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddRequiredElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import java.util.Iterator;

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

public class OptionalRefWithTagEditPart extends 
EditableExpansionWithTagEditPart
{

	public OptionalRefWithTagEditPart(GrammarElement model) {
		super(model);
	}

	/**
	 * The inner fill is set to SequenceContainerEditPart's very light grey. The XYLayout lets
	 * addChildVisual place children by Rectangle constraints.
	 */
	protected IFigure createFigure() 
	{
		// This is a light grey inner fill, RGB 240,240,240.
		Color innerColor = SequenceContainerEditPart.COLOR_VERY_LIGHT_GREY;
	    OptionalRefWithTagFigure f = new OptionalRefWithTagFigure();
	    f.setInnerColor(innerColor);
	    f.setLayoutManager(new XYLayout());
	    return f;
	}

	public void createEditPolicies()
	{
		super.createEditPolicies();
		// Because a role holds one policy, these replace any component or layout policy that
		// super.createEditPolicies put in the same roles.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, 	new RuleExpansionComponentEditPolicy());
	    installEditPolicy(EditPolicy.LAYOUT_ROLE, new RuleExpansionWithTagLayoutEditPolicy());
	}
	
	/**
	 * Builds the property rows without calling super.initializePropertiesView, in the order
	 * written here. Each row shows the model's value trimmed of whitespace, or an empty string
	 * when the model returns null.
	 */
	protected void initializePropertiesView() 
	{
		Object modelElement = getModel();
		TextPropertyDescriptor desc = null;
		String[] choices;
		EnumeratedStringPropertyDescriptor descs;
		if (modelElement instanceof IGrammarElement)  
		{
			Object displayText = "";
			displayText = 
				((IGrammarElement)modelElement).getPropertyValue("text");
			if (displayText != null) {
				choices = new String[] {"", "NULL", "VOID", "GARBAGE"};
				// The "text" row is a free-text field that uses the URI display name as its label.
				desc = new TextPropertyDescriptor("text", IPropertySheetConstants.DISPLAY_PROP_URI);
				((GenericPropertyView) getPropertiesView()).addProperty(displayText.toString().trim(), "", desc);
			}
			else {
				choices = new String[] {"", "NULL", "VOID", "GARBAGE"};
				desc = new TextPropertyDescriptor("text", IPropertySheetConstants.DISPLAY_PROP_URI);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", desc);
			}

		displayText =
			((IGrammarElement)modelElement).getPropertyValue("ruleref_special");
		if (displayText != null) {
			choices = new String[] {"", "NULL", "VOID", "GARBAGE"};
			// ruleref_special is an enumerated row limited to an empty entry or one of the SRGS
			// special rule names NULL, VOID and GARBAGE.
			descs = new EnumeratedStringPropertyDescriptor("ruleref_special", IPropertySheetConstants.DISPLAY_PROP_SPECIAL, choices);			
			((GenericPropertyView) getPropertiesView()).addProperty(displayText.toString().trim(), "", descs);
		}
		else {
			choices = new String[] {"", "NULL", "VOID", "GARBAGE"};
			descs = new EnumeratedStringPropertyDescriptor("ruleref_special", IPropertySheetConstants.DISPLAY_PROP_SPECIAL, choices);			
			((GenericPropertyView) getPropertiesView()).addProperty("", "", descs);
		}
		
		displayText =
			((IGrammarElement)modelElement).getPropertyValue("ruleref_type");

		if (displayText != null) {
			choices = new String[] {"", "application/srgs+xml", "application/srgs"};
			// This is the only row whose second addProperty argument is "application/srgs+xml".
			// Every other row passes an empty string there.
			descs = new EnumeratedStringPropertyDescriptor("ruleref_type", IPropertySheetConstants.DISPLAY_PROP_TYPE, choices);
			((GenericPropertyView) getPropertiesView()).addProperty(displayText.toString().trim(), "application/srgs+xml", descs);
		} else {
			choices = new String[] {"", "application/srgs+xml", "application/srgs"};
			descs = new EnumeratedStringPropertyDescriptor("ruleref_type", IPropertySheetConstants.DISPLAY_PROP_TYPE, choices);
			((GenericPropertyView) getPropertiesView()).addProperty("", "application/srgs+xml", descs);
		}

		// Language, repeat, repeat-prob and weight below are plain text rows that follow the same
		// null-or-trimmed rule.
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
			// A model that is not an IGrammarElement gets no "text" row. The type row shows
			// "application/srgs+xml", and every other row is blank.
			choices = new String[] {"", "application/srgs+xml", "application/srgs"};
			descs = new EnumeratedStringPropertyDescriptor("ruleref_type", IPropertySheetConstants.DISPLAY_PROP_TYPE, choices);
			((GenericPropertyView) getPropertiesView()).addProperty("application/srgs+xml", "application/srgs+xml", descs);

			// Here the special row comes after the type row, the reverse of the order used for a
			// grammar element.
			choices = new String[] {"", "NULL", "VOID", "GARBAGE"};
			descs = new EnumeratedStringPropertyDescriptor("ruleref_special", IPropertySheetConstants.DISPLAY_PROP_SPECIAL, choices);			
			((GenericPropertyView) getPropertiesView()).addProperty("", "", descs);
			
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
		// Maps the changed property to an undoable command. "text" and any other unmatched
		// property leave cmd null and are passed to the superclass.
		Command cmd=null;

		if (property.equals("ruleref_type"))
		{			
			// The type and special rows share the generic "Edit" message, with " type" or "
			// special" appended as the undo label.
			cmd = new ModifyAttributesCommand(Messages.getString("Edit") + " type");
		}
		else if (property.equals("ruleref_special"))
		{			
			cmd = new ModifyAttributesCommand(Messages.getString("Edit") + " special");
		}		
		else if (property.equals("Language"))
		{
			cmd = new ModifyAttributesCommand(Messages.getString("EditLanguage"));
		}
		else if (property.equals("repeat"))
		{
			// "0-1" only rewrites the attribute. Any other value, such as "2-3", uses
			// AddRequiredElementCommand, which is given this model and the new repeat string. Both
			// branches then get the same "repeat" label.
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
			// Only ModifyAttributesCommand needs this edit part and the old and new values.
			// AddRequiredElementCommand was configured above.
			if (cmd instanceof ModifyAttributesCommand)
			{
				((ModifyAttributesCommand)cmd).setEditPart(this);
				((ModifyAttributesCommand)cmd).addModifiedAttribute(property, oldValue, newValue);
			}
			// The command runs only when the active editor is a GrammarBuilderEditor. If not, it
			// is never executed, yet the figure is updated below anyway.
			IEditorPart activeEditor  = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if (activeEditor instanceof GrammarBuilderEditor)
				((GrammarBuilderEditor)activeEditor).executeCommand(cmd);

			// The cast requires the figure from createFigure to be a GrammarExpansionFigure.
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
	    // A child model without IDynamicDrawable data has no stored position, so its figure is
	    // added at the index with no constraint.
	    if (!(obj instanceof IDynamicDrawable))
	    {
		getContentPane().add(child, index);
	    }
	    else
	    {
		// The model's location and size form the XYLayout constraint. For example, location (5,15)
		// and size 60x20 give a rectangle spanning x 5 to 65 and y 15 to 35.
		IDynamicDrawable dynamicData = (IDynamicDrawable) obj;
		Rectangle bounds = new Rectangle(dynamicData.getLocation(),
						 dynamicData.getSize());
		getContentPane().add(child, bounds, index);
	    }
	}

      /**
       * After the superclass refresh, only TagEditPart children are refreshed. Other child edit
       * parts are left alone.
       */
      protected void refreshVisuals()
	  {

		  super.refreshVisuals();
	    // refresh the tag children as well
	    if (getChildren() == null)
		return;

	    // A null or empty child list ends the method after the superclass refresh, so no iterator
	    // is created.
	    if (getChildren().size() <= 0)
		return;

	    TagEditPart tagEP = null;
	    Iterator it = (getChildren()).iterator();
	    Object obj = null;
	    while (it.hasNext())
	    {
		obj = it.next();
		if (obj instanceof TagEditPart)
		{
		    tagEP = (TagEditPart) obj;
		    tagEP.refreshVisuals();
		}
	    }
	}	

}
