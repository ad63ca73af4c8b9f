package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.RuleItemWithTagFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddOptionalElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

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

/**
 * edit part for a rule item with a tag.
 */
public class RuleItemWithTagEditPart extends EditableExpansionWithTagEditPart {

	/**
	 * Constructor for the RuleItemWithTagEditPart
	 */
	public RuleItemWithTagEditPart(IGrammarElement element) {
		super(element);
	}

	//methods for configuring the figure of the edit part///////////////////////////////////
	/**
	 * creates the figure for this rule item
	 */
	@Override
	protected IFigure createFigure() {

		//create the figure
		Color tag_color = COLOR_LIGHT_YELLOW;
		// Same inner color as the plain rule item figure.
		RuleItemWithTagFigure figure = new RuleItemWithTagFigure();

		//update the inner color
		figure.setInnerColor(tag_color);
		// XYLayout lets addChildVisual place each child figure by a rectangle constraint taken
		// from its model.
		figure.setLayoutManager(new XYLayout());

		//Handle the repeat property
		GrammarElement my_expansion = (GrammarElement)getModel();
		// Only a non-empty repeat value is applied to the new figure; a missing or blank one
		// leaves the figure as created.
		if(my_expansion.getPropertyValue("repeat") == null || "".equals(my_expansion.getPropertyValue("repeat"))){
			//nothing to do
		} else {
			UpdateFigureForProperty("repeat",figure);
		}

		return figure;
	}

	/**
	 * Create the edit policies for this edit part.
	 */
	@Override
	public void createEditPolicies(){  
		super.createEditPolicies();
		// These are installed after the superclass policies, so they replace whatever the
		// superclass put in the component and layout roles.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RuleExpansionComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new RuleExpansionWithTagLayoutEditPolicy());
	}


	/**
	 * initialize the property view.
	 */
	@Override
	protected void initializePropertiesView() {

		
		super.initializePropertiesView();
		
		Object current_model = getModel();
		Object currentModelProperty;
		
		currentModelProperty = null;
		
		// Every property row is added whatever its value, so the sheet always lists Language,
		// repeat, repeat-prob and weight.
		if (current_model instanceof IGrammarElement) {
			
			//language
			currentModelProperty = ((IGrammarElement)current_model).getPropertyValue("Language");
			// A null value shows as empty text; a present value is shown trimmed of surrounding
			// whitespace.
			if (currentModelProperty != null) {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
				((GenericPropertyView) getPropertiesView()).addProperty(currentModelProperty.toString().trim(), "", descriptor);
			} else {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
			}
			
			//repeat
			currentModelProperty = ((IGrammarElement)current_model).getPropertyValue("repeat");
			if (currentModelProperty != null) {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
				((GenericPropertyView) getPropertiesView()).addProperty(currentModelProperty.toString().trim(), "", descriptor);
			} else {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
			}
			
			//repeat-prob
			currentModelProperty = ((IGrammarElement)current_model).getPropertyValue("repeat-prob");
			if (currentModelProperty != null) {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
				((GenericPropertyView) getPropertiesView()).addProperty(currentModelProperty.toString().trim(), "", descriptor);
			} else {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
			}
			
			//weight
			currentModelProperty = ((IGrammarElement)current_model).getPropertyValue("weight");
			if (currentModelProperty != null) {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
				((GenericPropertyView) getPropertiesView()).addProperty(currentModelProperty.toString().trim(), "", descriptor);
			} else {
				TextPropertyDescriptor descriptor = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
			}
			
		} else {

			
			//language
			TextPropertyDescriptor descriptor = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
			
			//repeat
			descriptor = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
			//repeat-prob
			descriptor = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
			
			//weight
			descriptor = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", descriptor);
		}
			

	}

	/**
	 * process a change in the property view.  We need to:
	 *
	 *   1)  build a command to do the change. (to save the model)
	 *   2)  make the change in the figure (to update the graphical view).
	 */

	@Override
	protected void processChangeInPropertySheet(String name, Object oldValue, Object newValue) {
		
		
		//define the command that applies the property change.
		Command cmd = null;
		
		//Handle Language change.
		if (name.equals("Language")) {
			cmd = new ModifyAttributesCommand(Messages.getString("EditLanguage"));
		} 
		//Handle repeat changes.
		else if (name.equals("repeat")) {
			
			// newValue must not be null here. Only the exact text "0-1" makes the element
			// optional; any other text is stored as a plain attribute.
			if (newValue.equals("0-1")) {
				//repeat=0-1 is the same as making the element optional
				//we need to generate a new optional element
				cmd = new AddOptionalElementCommand();
				((AddOptionalElementCommand)cmd).setOldObject((IGrammarModel)getModel());
			} 
			else {
				//any other value just needs to be added.
				cmd = new ModifyAttributesCommand();
			}
			// Both branches build the command with no label, so one label is set here for either
			// kind.
			cmd.setLabel(Messages.getString("Edit") + " repeat"); 
		} 
		//we need to add repeat-prob
		else if (name.equals("repeat-prob")) {
			cmd = new ModifyAttributesCommand(Messages.getString("Edit") + " repeat-prob");
		} 
		//we need to add weight
		else if (name.equals("weight")) {
			cmd = new ModifyAttributesCommand(Messages.getString("Edit") + " weight");
		}


		if (cmd != null) {
			// Only attribute commands get the edit part and the name, old value and new value; the
			// optional-element command carries only the old model set above.
			if (cmd instanceof ModifyAttributesCommand) {

				((ModifyAttributesCommand)cmd).setEditPart(this);
				((ModifyAttributesCommand)cmd).addModifiedAttribute(name, oldValue, newValue);

			}

			// The command runs only when the active editor is a GrammarBuilderEditor; with any
			// other editor the model is left unchanged.
			IEditorPart part = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if (part instanceof GrammarBuilderEditor) {
				((GrammarBuilderEditor)part).executeCommand(cmd);
			}
			// This runs even when no command was executed, so the figure can show a value the
			// model does not hold.
			UpdateFigureForProperty(name, (GrammarExpansionFigure) getFigure());
		} 
		else {
			// Names other than the four handled above are passed to the superclass.
			super.processChangeInPropertySheet(name, oldValue, newValue);
		}
	}


	/**
	 * Adds the figure of a child edit part to the content pane
	 * @param child The child edit part whose figure is added
	 * @param index The index to add the child at
	 */
	@Override
	protected void addChildVisual(EditPart child, int index) {
		
		//get the figure corresponding to the child, and its model
		IFigure fig = ((GraphicalEditPart)child).getFigure();
		// The child must be a GraphicalEditPart, or the cast above fails.
		Object obj = child.getModel();
		
		if (obj instanceof IDynamicDrawable) {
			// set it's dimension based on the model
			IDynamicDrawable ddo = (IDynamicDrawable)obj;
			// The model's location and size become the XYLayout constraint, so a model at (10,20)
			// sized 50x30 is drawn at those bounds.
			Rectangle rectangle = new Rectangle(ddo.getLocation(), ddo.getSize());
			// Add the figure to the content pane along with the constraint
			getContentPane().add(fig, rectangle, index);
		} else {
			// add without specifying size
			getContentPane().add(fig, index);
		}
	
	}

	/**
	 * Refreshes the visual appearance of the model and of its tag children.
	 */
	@Override
	protected void refreshVisuals() {
		
		//Call refresh visuals in super
		super.refreshVisuals();
	
		//do nothing if no children
		if(getChildren() == null || getChildren().size()<=0){
			// With no children there is no tag figure to refresh.
			return;
		}
		
		//try to update the tag if its there.
		TagEditPart tag_edit_part = null;
		// Every TagEditPart child is refreshed, not only the first, so tag figures follow changes
		// to this item; other children are left alone.
		for(Object o:getChildren()){
			if(o instanceof TagEditPart){
				tag_edit_part = (TagEditPart)o;
				tag_edit_part.refreshVisuals();
			}
		}

	}

}
