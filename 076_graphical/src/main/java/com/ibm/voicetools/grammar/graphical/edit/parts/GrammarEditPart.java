/*
 * Serves as the top edit part of the grammar diagram. It draws a root figure, installs root
 * component and layout policies, and clears the graphical node role. Its property view lists five
 * grammar attributes, and the mode entry offers only voice or dtmf. Edits from the view become
 * attribute commands run through the active grammar editor; ids it does not know fall back to a
 * direct model write. A child figure whose model carries a location and size is placed at those
 * bounds.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.propertyviews.EnumeratedStringPropertyDescriptor;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarOrderedLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.RootFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarContainer;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Root edit part of a grammar. Its children are the elements of the grammar,
 * and it passes the grammar's attributes to the property view.
 */
public class GrammarEditPart extends GrammarContainerEditPart {

	public GrammarEditPart() {
		super();
	}
	public GrammarEditPart(IGrammarContainer c) {
		super(c);
	}

	protected void createEditPolicies() {
		// no connections
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
		// RootComponentEditPolicy answers delete requests with an unexecutable command, so the
		// root part cannot be deleted.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new GrammarOrderedLayoutEditPolicy());
	}

  protected IFigure createFigure() {
    return new RootFigure();
  }
  
  protected List getModelChildren() {
    // Children come from the model only when it is an IDynamicContainer; any other model gives
    // null rather than an empty list.
    if(getModel() instanceof IDynamicContainer) {
      return ((IDynamicContainer)getModel()).getChildren();
    } else {
      return null;
    }
  }

  protected void initializePropertiesView() {
    Object m = getModel();
    Object pval = null;
    // The only two choices offered by the mode entry.
    String [] modes ={"voice", "dtmf"};
    // Entries are added in a fixed order: Language, tag-format, version, base, mode. A present
    // value is trimmed, and a null value still adds the row with an empty value.
    if(m instanceof IGrammarElement) {
      pval = ((IGrammarElement)m).getPropertyValue("Language");
      TextPropertyDescriptor s1 = null;
      if(pval !=null)
      {
        s1 = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
        ((GenericPropertyView)getPropertiesView()).addProperty(pval.toString().trim(),"",s1);
      }
      else
      {
        s1 = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
        ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      }
      
      pval = ((IGrammarElement)m).getPropertyValue("tag-format");
      if(pval !=null)
      {
        // For tag-format, version and base, the entry id is also used as the display name.
        s1 = new TextPropertyDescriptor("tag-format", "tag-format");
        ((GenericPropertyView)getPropertiesView()).addProperty(pval.toString().trim(),"",s1);
      }
      else
      {
        s1 = new TextPropertyDescriptor("tag-format", "tag-format");
        ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      }
      
      pval = ((IGrammarElement)m).getPropertyValue("version");
      if(pval !=null)
      {
        s1 = new TextPropertyDescriptor("version", "version");
        ((GenericPropertyView)getPropertiesView()).addProperty(pval.toString().trim(),"",s1);
      }
      else
      {
        s1 = new TextPropertyDescriptor("version", "version");
        ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      }
      
      pval = ((IGrammarElement)m).getPropertyValue("base");
      if(pval !=null)
      {
        s1 = new TextPropertyDescriptor("base", "base");
        ((GenericPropertyView)getPropertiesView()).addProperty(pval.toString().trim(),"",s1);
      }
      else
      {
        s1 = new TextPropertyDescriptor("base", "base");
        ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      }
      
      pval = ((IGrammarElement)m).getPropertyValue("mode");
      EnumeratedStringPropertyDescriptor s2 = null;
      if(pval !=null)
      {
        s2 = new EnumeratedStringPropertyDescriptor("mode", Messages
                .getString("GrammarEditPart.Mode"),modes);
        ((GenericPropertyView)getPropertiesView()).addProperty
        (pval.toString().trim(),"",s2);
      }
      else
      {
        s2 = new EnumeratedStringPropertyDescriptor("mode", Messages
                .getString("GrammarEditPart.Mode"),modes);
        ((GenericPropertyView)getPropertiesView()).addProperty("","",s2);
      }
    } else {
      // Without an IGrammarElement the five entries are added empty, except that mode is passed
      // "voice" where every other entry passes an empty string.
      TextPropertyDescriptor s1 = null;
      s1 = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
      ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      
      s1 = new TextPropertyDescriptor("tag-format", "tag-format");
      ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      
      s1 = new TextPropertyDescriptor("version", "version");
      ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      
      s1 = new TextPropertyDescriptor("base", "base");
      ((GenericPropertyView)getPropertiesView()).addProperty("","",s1);
      
      EnumeratedStringPropertyDescriptor s2 = new EnumeratedStringPropertyDescriptor("mode", Messages
              .getString("GrammarEditPart.Mode"),modes);
      ((GenericPropertyView)getPropertiesView()).addProperty("","voice",s2);
    }
            
  }
  
  /**
   * Adds nothing to the inherited mirroring; it only delegates.
   */
  protected void updatePropertySheet(String propertyName, Object oldValue, Object newValue) {
    // update properties view
    super.updatePropertySheet(propertyName,oldValue,newValue);
  }
  
  protected void processChangeInPropertySheet(String entryId,Object oldValue, Object newValue) {
    // Each known id gets its own command label; "root" is handled here even though
    // initializePropertiesView adds no root entry.
    ModifyAttributesCommand command = null;
      if (entryId.equals("Language")) {
       command = new ModifyAttributesCommand(Messages.getString("EditLanguage"));
    } else if(entryId.equals("base")){
       command = new ModifyAttributesCommand(Messages.getString("Edit") + " base");
    } else if (entryId.equals("root")) {
       command = new ModifyAttributesCommand(Messages.getString("Edit") + " root");
    } else if (entryId.equals("version")) {
       command = new ModifyAttributesCommand(Messages.getString("Edit") + " version");
    } else if (entryId.equals("tag-format")) {
       command = new ModifyAttributesCommand(Messages.getString("Edit") + " tag-format");
    } else if (entryId.equals("mode")) {
       command = new ModifyAttributesCommand(Messages.getString("EditMode"));
    } 
    // Known ids run as commands only when the active editor is a GrammarBuilderEditor; unknown ids
    // go to the superclass, which writes them straight into the model.
    if(command != null) {
      command.setEditPart(this);
      command.addModifiedAttribute(entryId, oldValue, newValue);
      GrammarGraphicalEditorPlugin editorplugin = GrammarGraphicalEditorPlugin.getDefault();
      IEditorPart editor = editorplugin.getActiveEditor();
      if(editor instanceof GrammarBuilderEditor){
        ((GrammarBuilderEditor)editor).executeCommand(command);
      }
    } else {
      super.processChangeInPropertySheet(entryId,oldValue,newValue);
    }
  }
  
  /**
   * A child whose model is an IDynamicDrawable is added with its stored bounds as the constraint:
   * a location of (10, 20) and a size of (100, 40) give a rectangle at x 10, y 20, 100 wide and 40
   * high. Any other child is added at the index with no constraint.
   */
  protected void addChildVisual(EditPart childEditPart, int index) {
    
    IFigure child = ((GraphicalEditPart) childEditPart).getFigure();
    Object model = childEditPart.getModel();
    
    if(model instanceof IDynamicDrawable){
      IDynamicDrawable drawable = (IDynamicDrawable)model;
      Rectangle bounds =new Rectangle(
              drawable.getLocation(),drawable.getSize());
      getContentPane().add(child, bounds, index);
    }
    else
      getContentPane().add(child,index);
  }
  
}
