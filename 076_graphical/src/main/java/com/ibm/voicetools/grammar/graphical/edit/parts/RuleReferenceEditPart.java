/*
 * Shows a rule reference in the grammar graphical editor as a RuleRefFigure, and lets its
 * attributes be edited in a properties view. createFigure builds the figure and applies a
 * non-empty repeat value at once. initializePropertiesView reads each attribute from the model
 * into a row. processChangeInPropertySheet turns an edited row back into a GEF command, runs it
 * through the active GrammarBuilderEditor, then updates the figure for that property. Both sides
 * use the same keys ("text", "ruleref_special", "ruleref_type", "Language", "repeat",
 * "repeat-prob", "weight"), so a key renamed in one place must be renamed in the other.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.EnumeratedStringPropertyDescriptor;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.RuleRefFigure;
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

/**
 * This edit part class displays a reference to a rule (produced from a &lt;ruleref.../&gt;
 * tag in the underlying XML).
 */
public class RuleReferenceEditPart extends EditableTagContainerEditPart 
{
    /**
     * Property key "text", the same key that initializePropertiesView reads from the model and
     * pairs with the URI display label.
     */
    public static final String ID_PROP_URI = "text"; //$NON-NLS-1$

    /**
     * Constructor for RuleReferenceEditPart.
     */
    public RuleReferenceEditPart(IGrammarElement element) 
    {
        super(element);
    }

    /**
     * Constructor for RuleReferenceEditPart.
     */
    public RuleReferenceEditPart(GrammarElement element) 
    {
        // Overload for the concrete GrammarElement type. Like the constructor above, it only
        // delegates to the superclass.
        super(element);
    }
    /*
     * @see GraphicalEditPart#createFigure()
     */
    protected IFigure createFigure() 
    {
        // The fill colour goes on the figure before any repeat decoration is applied below.
        Color colorFill = COLOR_CADET_BLUE;
        RuleRefFigure _figure = new RuleRefFigure();
        _figure.setInnerColor(colorFill);
        GrammarElement ge = (GrammarElement)getModel();
        // The figure is decorated only when repeat is neither null nor empty. For example, "0-1"
        // or "2-" reaches UpdateFigureForProperty, while "" leaves the plain figure.
        if (ge.getPropertyValue("repeat")!=null && !ge.getPropertyValue("repeat").equals("")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            UpdateFigureForProperty("repeat",_figure); //$NON-NLS-1$
        return _figure;
    }

    /** 
     * Initialize the Properties View associated with this edit part
     */
    protected void initializePropertiesView() 
    {
        // Rows go into the GenericPropertyView in a fixed order: URI (key "text"), special, type,
        // Language, repeat, repeat-prob and weight. Each row shows the model value trimmed, or ""
        // when the model returns null, so a grammar element always gets all seven rows.
        Object model = getModel();
        String[] left = null;
        if (model instanceof IGrammarElement) 
        {
            IGrammarElement element = (IGrammarElement)model;
            // The URI is edited as free text through a TextPropertyDescriptor, so no choice list
            // restricts it.
            Object o1 = element.getPropertyValue("text");		 //$NON-NLS-1$
            if (o1!=null) 
            {
                left = new String[] {"","NULL","VOID","GARBAGE"}; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "text", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_URI);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } 
            else 
            {
                left = new String[] {"","NULL","VOID","GARBAGE"};	 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "text", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_URI);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
            // The special row is a choice list of "", NULL, VOID and GARBAGE. Its leading empty
            // entry matches the "" shown when the model holds no value.
            o1 = element.getPropertyValue("ruleref_special"); //$NON-NLS-1$
            if (o1!=null) 
            {
                left = new String[] {"","NULL","VOID","GARBAGE"};	 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_special", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_SPECIAL,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(), "", pd);	 //$NON-NLS-1$
            } 
            else 
            {
                left = new String[] {"","NULL","VOID","GARBAGE"};	 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_special", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_SPECIAL,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
            // The type row offers "", application/srgs+xml and application/srgs. It is the only
            // row whose second addProperty argument is application/srgs+xml rather than "".
            o1 = element.getPropertyValue("ruleref_type"); //$NON-NLS-1$
            if (o1!=null) 
            {
                left = new String[] {"","application/srgs+xml","application/srgs"};				 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_type", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_TYPE,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(),"application/srgs+xml", pd);	 //$NON-NLS-1$
            } 
            else 
            {
                left = new String[] {"","application/srgs+xml","application/srgs"};				 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
                PropertyDescriptor pd =
                    new EnumeratedStringPropertyDescriptor(
                        "ruleref_type", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_TYPE,
                        left);
                ((GenericPropertyView)getPropertiesView()).addProperty("","application/srgs+xml", pd);	 //$NON-NLS-1$
            }
            // Language, repeat, repeat-prob and weight are plain text rows, so no range or format
            // is checked when they are shown.
            o1 = element.getPropertyValue("Language");				 //$NON-NLS-1$
            if (o1!=null) 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "Language", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(),"", pd);	 //$NON-NLS-1$
            } 
            else 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "Language", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
            // The repeat text entered here steers processChangeInPropertySheet: "0-1" leads to an
            // optional-element command instead of an attribute edit.
            o1 = element.getPropertyValue("repeat"); //$NON-NLS-1$
            if (o1!=null) 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(),"", pd);	 //$NON-NLS-1$
            } 
            else 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
            o1 = element.getPropertyValue("repeat-prob"); //$NON-NLS-1$
            if (o1!=null) 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat-prob", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(),"", pd);	 //$NON-NLS-1$
            } 
            else 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "repeat-prob", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
            o1 = element.getPropertyValue("weight"); //$NON-NLS-1$
            if (o1!=null) 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "weight", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
                ((GenericPropertyView)getPropertiesView()).addProperty(o1.toString().trim(),"", pd);	 //$NON-NLS-1$
            } 
            else 
            {
                PropertyDescriptor pd =
                    new TextPropertyDescriptor(
                        "weight", //$NON-NLS-1$
                        IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
                ((GenericPropertyView)getPropertiesView()).addProperty("","", pd);	 //$NON-NLS-1$
            }
        } 
        else 
        {
            // A model that is not an IGrammarElement gets six rows and no URI row. Type comes
            // first and is preset to application/srgs+xml; every other row starts empty.
            left = new String[] {"","application/srgs+xml","application/srgs"};				 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
            PropertyDescriptor pd =
                new EnumeratedStringPropertyDescriptor(
                    "ruleref_type", //$NON-NLS-1$
                    IPropertySheetConstants.DISPLAY_PROP_TYPE,
                    left);
            ((GenericPropertyView)getPropertiesView()).addProperty("application/srgs+xml","application/srgs+xml", pd);	 //$NON-NLS-1$
            left = new String[] {"","NULL","VOID","GARBAGE"};	 //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$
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
        // Each recognised key builds one command. Any other key, "text" included, leaves cmd null
        // and is passed to the superclass at the end.
        Command cmd = null;
        if (propName.equals("ruleref_type")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" type"); //$NON-NLS-1$ //$NON-NLS-2$
        } 
        else if (propName.equals("ruleref_special")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" special"); //$NON-NLS-1$ //$NON-NLS-2$
        } 
        else if (propName.equals("Language")) { //$NON-NLS-1$
            cmd = new ModifyAttributesCommand(Messages.getString("EditLanguage")); //$NON-NLS-1$
        } 
        else if (propName.equals("repeat")) //$NON-NLS-1$
        {
            // newValue must be non-null here because equals is called on it. Repeat "0-1" builds
            // an AddOptionalElementCommand that holds the current model as its old object. Any
            // other value, for example "2-4", gets a ModifyAttributesCommand.
            if (newValue.equals("0-1")) 
            { //$NON-NLS-1$
                cmd = new AddOptionalElementCommand();
                ((AddOptionalElementCommand) cmd).setOldObject((IGrammarModel) getModel());
            } 
            else 
            {
                cmd = new ModifyAttributesCommand();
            }
            // The label is set after the branch, so both command kinds for repeat carry the same
            // label.
            cmd.setLabel(Messages.getString("Edit")+" repeat"); //$NON-NLS-1$ //$NON-NLS-2$
        } 
        else if (propName.equals("repeat-prob")) //$NON-NLS-1$
        {
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" repeat-prob"); //$NON-NLS-1$ //$NON-NLS-2$
        } 
        else if (propName.equals("weight")) //$NON-NLS-1$
        {
            cmd = new ModifyAttributesCommand(Messages.getString("Edit")+" weight"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (cmd != null) 
        {
            // Only attribute commands receive the edit part and the name, old and new values. The
            // AddOptionalElementCommand works from the model set on it above.
            if (cmd instanceof ModifyAttributesCommand) 
            {
                ((ModifyAttributesCommand) (cmd)).setEditPart(this);
                ((ModifyAttributesCommand) (cmd)).addModifiedAttribute(
                    propName,
                    oldValue,
                    newValue);
            }
            // The command is executed only when the active editor is a GrammarBuilderEditor; with
            // any other editor nothing runs.
            IEditorPart activeEditor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
            if (activeEditor instanceof GrammarBuilderEditor) 
            {
                ((GrammarBuilderEditor) activeEditor).executeCommand(cmd);
            }
            // UpdateFigureForProperty runs whether or not the command was executed above. The cast
            // assumes this part's figure is a GrammarExpansionFigure.
            UpdateFigureForProperty(propName,(GrammarExpansionFigure)getFigure());
        } 
        else 
        {
            // Keys this class does not handle, such as "text", are left to the superclass.
            super.processChangeInPropertySheet(propName, oldValue, newValue);
        }
    }
}
