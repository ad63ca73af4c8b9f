/*
 * Shows a rule reference that encloses a tag as a RuleRefWithTagFigure, whose child figures are
 * placed by an XYLayout, and lets its attributes be edited in a properties view.
 * createEditPolicies installs rule-expansion component and layout policies on top of the
 * superclass setup. refreshVisuals also refreshes each child TagEditPart after the part's own
 * refresh. initializePropertiesView fills the view from the same seven attribute keys as
 * RuleReferenceEditPart. processChangeInPropertySheet turns an edited row into a GEF command,
 * executes it through the active GrammarBuilderEditor, then updates the figure for that property.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import java.util.Iterator;

import com.ibm.voicetools.editor.graphical.propertyviews.EnumeratedStringPropertyDescriptor;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.RuleRefWithTagFigure;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddOptionalElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * This edit part class displays a reference to a rule (produced from a &lt;ruleref.../&gt;
 * tag which encloses a &lt;tag&gt; in the underlying XML).
 */
public class RuleReferenceWithTagEditPart extends EditableExpansionWithTagEditPart 
{
    /**
     * Constructor for RuleReferenceWithTagEditPart.
     * @param model GrammarElement
     */
    public RuleReferenceWithTagEditPart(GrammarElement model) {
        // Only a concrete GrammarElement is accepted, matching the cast to GrammarElement in
        // createFigure.
        super(model);
    }
    /*
     * @see GraphicalEditPart#createFigure()
     */

    protected IFigure createFigure() 
    {
        // COLOR_LIGHT_YELLOW becomes the inner fill, set before layout and any repeat decoration.
        Color colorFill = COLOR_LIGHT_YELLOW;
        RuleRefWithTagFigure _figure = new RuleRefWithTagFigure();
        _figure.setInnerColor(colorFill);
        // XYLayout places each child figure at the rectangle constraint recorded for it, so the
        // enclosed tag figure is positioned by constraint rather than flowed in sequence.
        _figure.setLayoutManager(new XYLayout());
        GrammarElement ge = (GrammarElement)getModel();
        // Repeat decoration is applied only for a non-null, non-empty value. For example, "1-3" is
        // drawn on the new figure, while "" or a missing value leaves it plain.
        if (ge.getPropertyValue("repeat")!=null && !ge.getPropertyValue("repeat").equals("")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            UpdateFigureForProperty("repeat",_figure); //$NON-NLS-1$
        return _figure;
    }
    public void createEditPolicies() 
    {
        // super runs first, so the two policies installed next replace whatever the superclass
        // registered under the same roles. GEF keeps one policy per role key.
        super.createEditPolicies();
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new RuleExpansionComponentEditPolicy());
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new RuleExpansionWithTagLayoutEditPolicy());
    }
    /*
     * @see GraphicalEditPart#refreshVisuals()
     */
    protected void refreshVisuals() 
    {
        // The part's own visuals are refreshed first, and the enclosed tag parts after it.
        super.refreshVisuals();
        Object o;
        // Null or empty children end the method early, leaving only the superclass refresh.
        if (getChildren() == null) 
        {
            return;
        }
        if (getChildren().size() <= 0) 
        {
            return;
        }
        for (Iterator i = getChildren().iterator(); i.hasNext(); ) {
            o = i.next();
            // Only TagEditPart children are refreshed explicitly; children of any other kind are
            // skipped.
            if (o instanceof TagEditPart) {
                ((TagEditPart)o).refreshVisuals();
            }
        }
    }
    /** 
     * Initialize the Properties View associated with this edit part
     */
    protected void initializePropertiesView() {
        // Rows are added in a fixed order: URI (key "text"), special, type, Language, repeat,
        // repeat-prob and weight. A model value is trimmed before display. A null value shows as
        // "", so a grammar element always yields all seven rows.
        Object model = getModel();
        String[] left = null;
            if (model instanceof IGrammarElement) {
            IGrammarElement element = (IGrammarElement)model;
            // The URI row is free text through a TextPropertyDescriptor; no choice list limits
            // what can be entered.
            Object o1 = element.getPropertyValue("text");		 //$NON-NLS-1$
            if (o1!=null) {
                left =
                    new String[] {
                        "",
                        "NULL",
                        "VOID",
                        "GARBAGE" };
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "text", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_URI);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } else {
                left =
                    new String[] {
                        "",
                        "NULL",
                        "VOID",
                        "GARBAGE" };
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "text", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_URI);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }

            // The special row is a choice list of "", NULL, VOID and GARBAGE. Its empty first
            // entry matches the "" shown when the model has no value.
            o1 = element.getPropertyValue("ruleref_special"); //$NON-NLS-1$
            if (o1!=null) {
                left =
                    new String[] {
                        "",
                        "NULL",
                        "VOID",
                        "GARBAGE" };
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_special", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_SPECIAL,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } else {
                left =
                    new String[] {
                        "",
                        "NULL",
                        "VOID",
                        "GARBAGE" };
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_special", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_SPECIAL,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }

            // The type row offers "", application/srgs+xml and application/srgs. Only this row
            // passes application/srgs+xml as the second addProperty argument; every other row
            // passes "".
            o1 = element.getPropertyValue("ruleref_type"); //$NON-NLS-1$
            if (o1!=null) {
                left =
                    new String[] {
				        "",
                        "application/srgs+xml",
                        "application/srgs" };				 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_type", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_TYPE,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "application/srgs+xml", pd);  	 //$NON-NLS-1$
            } else {
                left =
                    new String[] {
				        "",
                        "application/srgs+xml",
                        "application/srgs" };				 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_type", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_TYPE,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty("","application/srgs+xml", pd);	 //$NON-NLS-1$
            }
            // Language, repeat, repeat-prob and weight are plain text rows, so no format or range
            // is enforced when they are shown. For example, a repeat of "0-1" is displayed exactly
            // as stored, after trimming.
            o1 = element.getPropertyValue("Language");				 //$NON-NLS-1$
            if (o1!=null) {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "Language", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } else {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "Language", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
            o1 = element.getPropertyValue("repeat"); //$NON-NLS-1$
            if (o1!=null) {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } else {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
            o1 = element.getPropertyValue("repeat-prob"); //$NON-NLS-1$
            if (o1!=null) {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat-prob", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } else {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat-prob", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }

            o1 = element.getPropertyValue("weight"); //$NON-NLS-1$
            if (o1!=null) {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "weight", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } else {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "weight", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
        } else {
            // A model that is not an IGrammarElement gets six rows and no URI row. Type comes
            // first, preset to application/srgs+xml, and the remaining five start empty.
            left =
                new String[] {
			        "",
                    "application/srgs+xml",
                    "application/srgs" };				 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
            PropertyDescriptor pd =
                new EnumeratedStringPropertyDescriptor(
                    "ruleref_type", //$NON-NLS-1$
                    IPropertySheetConstants.DISPLAY_PROP_TYPE,
                    left);
            ((GenericPropertyView)getPropertiesView()).addProperty("application/srgs+xml", "application/srgs+xml", pd);	 //$NON-NLS-1$
            left =
                new String[] {
                    "",
                    "NULL",
                    "VOID",
                    "GARBAGE" };
            pd =
                new EnumeratedStringPropertyDescriptor(
                    "ruleref_special", //$NON-NLS-1$
                    IPropertySheetConstants.DISPLAY_PROP_SPECIAL,
                    left);
            ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            pd =
                new TextPropertyDescriptor(
                    "Language", //$NON-NLS-1$
                    IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
            ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            pd =
                new TextPropertyDescriptor(
                    "repeat", //$NON-NLS-1$
                    IPropertySheetConstants.DISPLAY_PROP_REPEAT);
            ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            pd =
                new TextPropertyDescriptor(
                    "repeat-prob", //$NON-NLS-1$
                    IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
            ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            pd =
                new TextPropertyDescriptor(
                    "weight", //$NON-NLS-1$
                    IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
            ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
        }
    }

    /*
     * Builds and executes the command for a property edited in the properties view.
     */
    protected void processChangeInPropertySheet(
        String propName,
        Object oldValue,
        Object newValue) 
        {
        // Each recognised key builds exactly one command. Any other key, including "text", leaves
        // cmd null and is handed to the superclass at the end.
        Command cmd = null;
        if (propName.equals("ruleref_type")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" type"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (propName.equals("ruleref_special")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" special"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (propName.equals("Language")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("EditLanguage")); //$NON-NLS-1$
        } else if (propName.equals("repeat")) { //$NON-NLS-1$
            // newValue must be non-null because equals is called on it. "0-1" builds an
            // AddOptionalElementCommand given the current model as its old object. Any other
            // repeat, such as "3", becomes an attribute edit recording ("repeat", old, "3").
            if (newValue.equals("0-1")) { //$NON-NLS-1$
                cmd = new AddOptionalElementCommand();
                ((AddOptionalElementCommand) cmd).setOldObject((IGrammarModel) getModel());
            } else {
                cmd = new ModifyAttributesCommand();
            }
            // The label is set after the branch so both kinds of repeat command share it.
            cmd.setLabel(Messages.getString("Edit")+" repeat"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (propName.equals("repeat-prob")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" repeat-prob"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (propName.equals("weight")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" weight"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (cmd != null) 
        {
            // The edit part and the name, old and new values go only to attribute commands. The
            // optional-element command relies on the model set on it above.
            if (cmd instanceof ModifyAttributesCommand) 
            {
                ((ModifyAttributesCommand) (cmd)).setEditPart(this);
                ((ModifyAttributesCommand) (cmd)).addModifiedAttribute(propName,oldValue,newValue);
            }
            // Execution depends on the active editor being a GrammarBuilderEditor; otherwise the
            // command is built but never run.
            IEditorPart activeEditor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
            if (activeEditor instanceof GrammarBuilderEditor) 
            {
                ((GrammarBuilderEditor) activeEditor).executeCommand(cmd);
            }
            // The figure is updated for the property whether or not the command was executed. The
            // cast assumes this part's figure is a GrammarExpansionFigure.
            UpdateFigureForProperty(propName,(GrammarExpansionFigure)getFigure());
        } 
        else 
        {
            // Unhandled keys, such as "text", fall back to the superclass handling.
            super.processChangeInPropertySheet(propName, oldValue, newValue);
        }
    }
}
