/*
 * Edit part for an embedded grammar reference, drawn as a cadet blue EmbeddedRefFigure. The
 * properties view gets four text rows: Language, repeat, repeat-prob and weight. Each row is
 * filled from the model or left empty. The inherited initializer is not called, so no text row is
 * added here. An edit to one of these four becomes a command run in the active
 * GrammarBuilderEditor, and then the figure's repeat marker is refreshed. Any other property name
 * goes to the superclass, which handles text.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.EmbeddedRefFigure;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddOptionalElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class EmbeddedReferenceEditPart extends EditableTagContainerEditPart {
	
	private String refID;
	
	public EmbeddedReferenceEditPart(IGrammarElement element) {
		super(element);
	}

	protected IFigure createFigure() {
		Color color = COLOR_CADET_BLUE;
	  
		
		EmbeddedRefFigure r = new EmbeddedRefFigure();
		r.setInnerColor(color);

		GrammarElement model = (GrammarElement) getModel();

		// The repeat marker is set at creation only when repeat is non-null and non-empty, so a
		// stored value such as "0-1" shows before any property edit.
		if( (model.getPropertyValue("repeat") != null) && !"".equals(model.getPropertyValue("repeat"))) {
			UpdateFigureForProperty("repeat", r);
		}

		return r;				
	}		
	
	protected void initializePropertiesView() {	
		Object model = getModel();		
		PropertyDescriptor descriptor = null;
		
		// For an IGrammarElement model, each of the four rows shows the trimmed value, or empty
		// text when the value is null. For any other model, all four rows are added empty.
		if (model instanceof IGrammarElement) {
			Object value = ((IGrammarElement)model).getPropertyValue("Language");
			if (value != null) {
				descriptor = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE); 
				((GenericPropertyView)getPropertiesView()).addProperty(value.toString().trim(), "", descriptor);
			} else {
				descriptor = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE); 
				((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			}
			
			value = ((IGrammarElement)model).getPropertyValue("repeat");
			if (value != null) {
				descriptor = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);  
				((GenericPropertyView)getPropertiesView()).addProperty(value.toString().trim(), "", descriptor);
			} else {
				descriptor = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
				((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			}
			
			value = ((IGrammarElement)model).getPropertyValue("repeat-prob");
			if (value != null) {
				descriptor = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB); 
				((GenericPropertyView)getPropertiesView()).addProperty(value.toString().trim(), "", descriptor);
			} else {
				descriptor = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
				((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			}
			
			value = ((IGrammarElement)model).getPropertyValue("weight");
			if (value != null) {
				descriptor = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT); 
				((GenericPropertyView)getPropertiesView()).addProperty(value.toString().trim(), "", descriptor);
			} else {
				descriptor = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT); 
				((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			}
		}
		else {
			descriptor = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
			((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			descriptor = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
			((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			descriptor = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
			((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			descriptor = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
			((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
		}
	}

	protected void processChangeInPropertySheet(String propertyName, Object oldValue, Object newValue) {
		Command command = null;
		// The property name decides which command is built. A name other than these four leaves
		// command null, and the call then falls through to the superclass at the end.
		if (propertyName.equals("Language")) { 
			command = new ModifyAttributesCommand(Messages.getString("EditLanguage"));
		}
		else if(propertyName.equals("repeat")) {
			//add a 0-1 optional element when the value becomes 0-1
			if(newValue.equals("0-1")){
				AddOptionalElementCommand addCMD = new AddOptionalElementCommand();
				addCMD.setOldObject((IGrammarModel)getModel());
				
				command = addCMD;
			}
			else{
				command = new ModifyAttributesCommand();
			}
			// The label is set after both branches, so both kinds of repeat command get the "Edit"
			// message followed by " repeat".
			command.setLabel(Messages.getString("Edit")+" repeat");
		} 
		else if(propertyName.equals("repeat-prob")) { 
			command = new ModifyAttributesCommand(Messages.getString("Edit")+" repeat-prob");
		} 
		else if(propertyName.equals("weight")) { 
			command = new ModifyAttributesCommand(Messages.getString("Edit")+" weight");
		}
		
		if (command != null) {
			// The edit part and the old and new values are attached only when the chosen command
			// is a ModifyAttributesCommand.
			if (command instanceof ModifyAttributesCommand) {
				((ModifyAttributesCommand)command).setEditPart(this);			
				((ModifyAttributesCommand)command).addModifiedAttribute(propertyName, oldValue, newValue);		
			}	
			IEditorPart editorPart = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if (editorPart instanceof GrammarBuilderEditor) {
				((GrammarBuilderEditor)editorPart).executeCommand(command);
			}		
			// The figure is updated whether or not a GrammarBuilderEditor was active to run the
			// command. The two-argument UpdateFigureForProperty reacts only to "repeat", so edits
			// to Language, repeat-prob or weight leave the figure as it is.
			GrammarExpansionFigure embeddedRefFigure = ((GrammarExpansionFigure)getFigure());
			UpdateFigureForProperty(propertyName, embeddedRefFigure);		
		}
		else {
			super.processChangeInPropertySheet(propertyName, oldValue, newValue) ;
		}
	}
	
}
