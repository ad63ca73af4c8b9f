/*
 * Edits an embedded reference element in the grammar diagram, drawn as an oval figure that places
 * its tag children at explicit XY bounds. When the figure is created, a non-empty repeat value is
 * applied to it at once. The properties view is filled with four text entries read from the model.
 * Edits coming back from that view become commands run through the active grammar editor, and then
 * the figure is updated for the changed entry. Refreshing the visuals also refreshes each tag
 * child.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.EmbRefWithTagFigure;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddOptionalElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Edit part for an embedded reference that can carry tags as children.
 */
public class EmbeddedReferenceWithTagEditPart extends EditableExpansionWithTagEditPart {

  /**
   * Passes the element to the superclass; createFigure later casts getModel() to GrammarElement,
   * so the figure can only be built when the element is a GrammarElement.
   */
  public EmbeddedReferenceWithTagEditPart(IGrammarElement e) {
    super(e);
  }

  /**
   * Creates the embedded reference figure with an XY layout for its children.
   */
  protected IFigure createFigure() {

      // The inner fill is RGB 255, 250, 205.
      Color content = COLOR_LIGHT_YELLOW;
      EmbRefWithTagFigure oval = new EmbRefWithTagFigure();
      oval.setInnerColor(content);
      // An XY layout positions each child figure by the rectangle constraint it is added with, not
      // by its order in the child list.
      oval.setLayoutManager(new XYLayout());
      
      
      // check for any values at init that need to be updated on figure
      GrammarElement model = (GrammarElement)getModel();

      // Repeat is applied only when it has a non-empty value; a null or "" repeat leaves the
      // figure as created.
      if ((model.getPropertyValue("repeat") != null) &&
              !"".equals(model.getPropertyValue("repeat"))) {
          UpdateFigureForProperty("repeat",oval);
      }
      
      
      return oval;
  }

  public void createEditPolicies() {
    // The superclass policies are installed first, so the component and layout policies installed
    // next replace any the superclass put in those same roles.
    super.createEditPolicies();
    this.installEditPolicy(EditPolicy.COMPONENT_ROLE,
      new RuleExpansionComponentEditPolicy());
    this.installEditPolicy(EditPolicy.LAYOUT_ROLE,
      new RuleExpansionWithTagLayoutEditPolicy());
  }
  
  /**
   * Passes its properties to the Properties View when asked: the language,
   * repeat, repeat-prob and weight.
   */
  protected void initializePropertiesView() {
      // Superclass entries are added first; the four entries below follow in a fixed order:
      // Language, repeat, repeat-prob, weight.
      super.initializePropertiesView();

      
      Object m = getModel();
      Object pval = null;
      if (m instanceof IGrammarElement) {
          pval = ((IGrammarElement) m).getPropertyValue("Language");
          TextPropertyDescriptor s1 = null;
          // A present value is trimmed before display, so a repeat of " 2-3 " shows as "2-3"; a
          // null value still adds the row, with an empty value, so it can be filled in.
          if (pval != null) {
              s1 = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
              ((GenericPropertyView) this.getPropertiesView()).addProperty(pval.toString()
                      .trim(), "", s1);
          } else {
              s1 = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
              ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
          }

          pval = ((IGrammarElement) m).getPropertyValue("repeat");
          if (pval != null) {
              s1 = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
              ((GenericPropertyView) this.getPropertiesView()).addProperty(pval.toString()
                      .trim(), "", s1);
          } else {
              s1 = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
              ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
          }
          pval = ((IGrammarElement) m).getPropertyValue("repeat-prob");
          if (pval != null) {
              s1 = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
              ((GenericPropertyView) this.getPropertiesView()).addProperty(pval.toString()
                      .trim(), "", s1);
          } else {
              s1 = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
              ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
          }
          pval = ((IGrammarElement) m).getPropertyValue("weight");
          if (pval != null) {
              s1 = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
              ((GenericPropertyView) this.getPropertiesView()).addProperty(pval.toString()
                      .trim(), "", s1);
          } else {
              s1 = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
              ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
          }
          
      } else {
          // A model that is not an IGrammarElement has no values to read, so the same four entries
          // are added empty.
          TextPropertyDescriptor s1 = null;
          s1 = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
          ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
          s1 = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
          ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
          s1 = new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
          ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
          s1 = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
          ((GenericPropertyView) this.getPropertiesView()).addProperty("", "", s1);
      }
  }
    
  protected void processChangeInPropertySheet(
            String entryId,
            Object oldValue,
            Object newValue) {

          // Only the four ids shown in the properties view map to commands; any other id leaves
          // command null and goes to the superclass at the end.
          Command command = null;
          if (entryId.equals("Language")) {
              command = new ModifyAttributesCommand(Messages.getString("EditLanguage"));
          } else if (entryId.equals("repeat")) {
              // The new value is compared exactly, so only the string "0-1" takes this path; "1-1"
              // or "0-1 " become a plain attribute edit.
              if (newValue.equals("0-1")) {
                  // a 0-1 repeat is handled by turning the element into an optional element
                  command = new AddOptionalElementCommand();
                  ((AddOptionalElementCommand)command).
                      setOldObject((IGrammarModel) getModel());
              } else {
                  command = new ModifyAttributesCommand();
              }
              // The label is set after both branches, so the optional-element command and the
              // attribute command carry the same repeat label.
              command.setLabel(Messages.getString("Edit") + " repeat");
          } else if (entryId.equals("repeat-prob")) {
              command = new ModifyAttributesCommand(Messages.getString("Edit") + " repeat-prob");
          } else if (entryId.equals("weight")) {
              command = new ModifyAttributesCommand(Messages.getString("Edit") + " weight");
          }
  
          if (command != null) {
            // Only an attribute command gets the edit part and the old and new values; the command
            // built for "0-1" carries only the model set as its old object.
            if(command instanceof ModifyAttributesCommand) {
              ((ModifyAttributesCommand) command).setEditPart(this);
              ((ModifyAttributesCommand) command).addModifiedAttribute(entryId, oldValue, newValue);
            }
              GrammarGraphicalEditorPlugin editorplugin = GrammarGraphicalEditorPlugin.getDefault();
              IEditorPart editor = editorplugin.getActiveEditor();
              
              // The command runs only when the active editor is a GrammarBuilderEditor; otherwise
              // it is dropped without being executed.
              if(editor instanceof GrammarBuilderEditor){
                ((GrammarBuilderEditor)editor).executeCommand(command);
              }
              // The figure is updated for the changed entry right after the command, and this also
              // happens when no grammar editor ran the command.
              UpdateFigureForProperty(entryId, (GrammarExpansionFigure)getFigure());
          } else {
            super.processChangeInPropertySheet(entryId, oldValue, newValue);
          }
  }
  

  /**
   * Makes a call to the superclass to refresh the display, then
   * looks for all TagEditParts among the children and uses their
   * refreshVisuals() method to refresh them as well.
   */
  protected void refreshVisuals() {
    // The part itself is refreshed first; after that only TagEditPart children are refreshed, and
    // any other child part keeps its current visuals.
    super.refreshVisuals();

    if (getChildren()==null)
      return;

    if (getChildren().size()<=0)
      return;

    for (Iterator e = getChildren().iterator(); e.hasNext();) {
      Object o = e.next();
      if (o instanceof TagEditPart) {
        ((TagEditPart) o).refreshVisuals();
      }
    }
  }

}
