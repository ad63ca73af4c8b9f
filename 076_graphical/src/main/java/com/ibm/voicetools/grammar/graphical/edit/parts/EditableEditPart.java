/*
 * Base edit part for grammar elements whose text can be edited in place. Direct editing starts
 * when a new element with no text is activated, or when an open request arrives for an editable
 * element. Both paths go through performDirectEdit, which builds a single LabelEditManager on
 * first use and reuses it after that. The text property also appears in the properties view, and a
 * change to it becomes a ModifyAttributesCommand run by the active GrammarBuilderEditor.
 * Subclasses call UpdateFigureForProperty to show repeat and comment markers on their expansion
 * figures.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.LabelCellEditorLocator;
import com.ibm.voicetools.grammar.graphical.edit.LabelEditManager;
import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarDirectEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public abstract class EditableEditPart extends GrammarElementEditPart implements IGrammarEditableEditPart {
	
	/**
	 * Null until the first direct edit, then kept so later edits reuse the same manager.
	 */
	protected LabelEditManager manager;	

	/**
	 * Defaults to true. When false, activation never opens the text editor, even for a new element
	 * without text.
	 */
	boolean editOnCreate=true;
	
	public EditableEditPart () {
		super();
	}
	public EditableEditPart (IGrammarElement model) {
		super(model);
	}
		
	public void createEditPolicies() {
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new GrammarDirectEditPolicy());
	}	

	public void performDirectEdit() {
		if (manager == null) {
			manager = new LabelEditManager(
				this,
				TextCellEditor.class,
				new LabelCellEditorLocator(getFigure()));
		}
		manager.show();
	}  
	
	public void activate() {
		super.activate();
		IGrammarElement element = (IGrammarElement)getModel();
		element.getText();
		// The editor opens only when four things are true: the element is editable, it has no text
		// yet, it was not built from source, and editOnCreate is set. So a newly created element
		// asks for its text, but one built from source does not.
		if((element.isEditable())&&(element.getText()==null)&&(!element.builtFromSource())&&editOnCreate) {
			performDirectEdit(); 
		}
	}
	public void performRequest(Request req) {
		// Only REQ_OPEN is handled. Any other request type is ignored here and is not passed on to
		// the superclass.
		if (req.getType() == RequestConstants.REQ_OPEN) { 
			if (((IGrammarElement)getModel()).isEditable()) { 
				performDirectEdit();			
			}				
		}
	}
	
	protected void initializePropertiesView() {		
		super.initializePropertiesView();
		
		PropertyDescriptor descriptor = new TextPropertyDescriptor("text", IPropertySheetConstants.DISPLAY_PROP_TEXT); 
		Object model = getModel();	
		if (model instanceof IGrammarElement) {
			Object value = ((IGrammarElement)model).getPropertyValue("text");		
			// The row is always added. A null value gives empty text, and a non-null value is
			// shown trimmed.
			if (value != null) {
				((GenericPropertyView)getPropertiesView()).addProperty(value.toString().trim(), "", descriptor);
			}
			else {
				((GenericPropertyView)getPropertiesView()).addProperty("", "", descriptor);
			}
		}
	}
	
	public boolean getEditOnCreate() {
		return editOnCreate;
	}
	
	public void setEditOnCreate(boolean val) {
		editOnCreate = val;
	}
	
	protected void processChangeInPropertySheet(String propertyName, Object oldValue, Object newValue) {
		Command command = null;
		// Only "text" is handled here; other names go to the superclass. If the active editor is
		// not a GrammarBuilderEditor, the command is built but never run.
		if (propertyName.equals("text")) {
			command = new ModifyAttributesCommand(Messages.getString("EditText")); 
			((ModifyAttributesCommand)command).setEditPart(this);						
			((ModifyAttributesCommand)command).addModifiedAttribute(propertyName, oldValue, newValue);						
			IEditorPart editorPart = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if (editorPart instanceof GrammarBuilderEditor) {
				((GrammarBuilderEditor)editorPart).executeCommand(command);
			}		
		}
		else {			
			super.processChangeInPropertySheet(propertyName, oldValue, newValue);
		}
	}
	
	/**
	 * Only "repeat" and "comment" change the figure. For "comment", the action argument decides
	 * whether the comment marker is set or cleared.
	 */
	protected void UpdateFigureForProperty(String propertyName, GrammarExpansionFigure expansionFigure, String action) {
		if((propertyName.equals("repeat"))) {
			Object value = ((GrammarElement)getModel()).getPropertyValue("repeat");
			// Any non-null, non-empty repeat value, such as "0-1", turns the repeat marker on. A
			// null value or "" turns it off.
			if ((value != null)&&(!value.equals(""))) {
				expansionFigure.setRepeat(true);
			}
			else
				expansionFigure.setRepeat(false);
		}
		if((propertyName.equals("comment"))) {
			if (action == "add comment") {expansionFigure.setCommentExists(true);}
			else if (action == "remove comment") {expansionFigure.setCommentExists(false);}
		}
	}
	
	/**
	 * This short form reacts only to "repeat" and passes a null action, so comment markers need
	 * the three-argument form.
	 */
	protected void UpdateFigureForProperty(String propertyName, GrammarExpansionFigure expansionFigure) {
		if((propertyName.equals("repeat"))) {
			UpdateFigureForProperty(propertyName, expansionFigure, null);
		}
	}
	
}
