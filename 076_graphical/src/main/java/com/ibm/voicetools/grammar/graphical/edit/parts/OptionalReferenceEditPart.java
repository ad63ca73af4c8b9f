/*
 * Builds the diagram part for an optional rule reference. It draws the reference with a very light
 * grey fill, fills the property sheet with rows for the reference's attributes, and turns each
 * edit in that sheet into an undoable command. initializePropertiesView seeds the rows from the
 * model. processChangeInPropertySheet later receives a changed row's key with its old and new
 * values and picks a command by that key. Commands run through the plugin's active editor when it
 * is a GrammarBuilderEditor, and keys this class does not handle fall through to the superclass.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.EnumeratedStringPropertyDescriptor;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionFigure;
import com.ibm.voicetools.grammar.graphical.figures.OptionalReferenceFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddRequiredElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class OptionalReferenceEditPart extends EditableTagContainerEditPart {
	public OptionalReferenceEditPart(IGrammarElement element) {
		super(element);
	}

	protected IFigure createFigure() {
		Color innerColor = SequenceContainerEditPart.COLOR_VERY_LIGHT_GREY;
		OptionalReferenceFigure refFigure = new OptionalReferenceFigure();
		refFigure.setInnerColor(innerColor);
		return refFigure;
	}
	
	/**
	 * Registers the property rows for this part. For an IGrammarElement model, seven rows are
	 * added in a fixed order: text, ruleref_special, ruleref_type, Language, repeat, repeat-prob,
	 * weight. Each row shows the model's value for that key, converted with toString and trimmed,
	 * or an empty string when the model returns null, so a missing value still produces a row.
	 */
	protected void initializePropertiesView() {
		Object model = getModel();
		if (model instanceof IGrammarElement) {
			Object textObject = ((IGrammarElement) model).getPropertyValue("text");
			if (textObject != null) {
				String c[] = new String[] { "", "NULL", "VOID", "GARBAGE" };

				// The text key is registered under the URI display label.
				TextPropertyDescriptor des = new TextPropertyDescriptor("text", IPropertySheetConstants.DISPLAY_PROP_URI);
				((GenericPropertyView) getPropertiesView()).addProperty(textObject.toString().trim(), "", des);
			}
			else {
				String c[] = new String[] { "", "NULL", "VOID", "GARBAGE" };

				TextPropertyDescriptor des = new TextPropertyDescriptor("text", IPropertySheetConstants.DISPLAY_PROP_URI);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", des);
			}
			Object refSpecialObject = ((IGrammarElement) model).getPropertyValue("ruleref_special");
			if (refSpecialObject != null) {
				String c[] = new String[] { "", "NULL", "VOID", "GARBAGE" };

				// The special row offers a closed choice of an empty entry, NULL, VOID or GARBAGE;
				// a stored value of " VOID " is trimmed to VOID before it is shown.
				EnumeratedStringPropertyDescriptor des =
					new EnumeratedStringPropertyDescriptor(
						"ruleref_special",
						IPropertySheetConstants.DISPLAY_PROP_SPECIAL,
						c);
				((GenericPropertyView) getPropertiesView()).addProperty(refSpecialObject.toString().trim(), "", des);
			}
			else {
				String c[] = new String[] { "", "NULL", "VOID", "GARBAGE" };

				EnumeratedStringPropertyDescriptor des =
					new EnumeratedStringPropertyDescriptor(
						"ruleref_special",
						IPropertySheetConstants.DISPLAY_PROP_SPECIAL,
						c);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", des);
			}
			Object refTypeObject = ((IGrammarElement) model).getPropertyValue("ruleref_type");
			if (refTypeObject != null) {
				String c[] = new String[] { "", "application/srgs+xml", "application/srgs" };

				// Both type branches pass application/srgs+xml as the second argument, while the
				// shown value is the trimmed model value or an empty string.
				EnumeratedStringPropertyDescriptor des =
					new EnumeratedStringPropertyDescriptor(
						"ruleref_type",
						IPropertySheetConstants.DISPLAY_PROP_TYPE,
						c);
				((GenericPropertyView) getPropertiesView()).addProperty(
					refTypeObject.toString().trim(),
					"application/srgs+xml",
					des);
			}
			else {
				String c[] = new String[] { "", "application/srgs+xml", "application/srgs" };

				EnumeratedStringPropertyDescriptor des =
					new EnumeratedStringPropertyDescriptor(
						"ruleref_type",
						IPropertySheetConstants.DISPLAY_PROP_TYPE,
						c);
				((GenericPropertyView) getPropertiesView()).addProperty(
					"",
					"application/srgs+xml",
					des);
			}

			// The key is spelled with a capital L, the same spelling that
			// processChangeInPropertySheet matches, so the two must change together.
			Object refLanguageObject = ((IGrammarElement) model).getPropertyValue("Language");
			if (refLanguageObject != null) {
				TextPropertyDescriptor des = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
				((GenericPropertyView) getPropertiesView()).addProperty(refLanguageObject.toString().trim(), "", des);
			}
			else {
				TextPropertyDescriptor des = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", des);
			}
			// repeat is free text here, but processChangeInPropertySheet treats the exact value
			// 0-1 differently from every other value.
			Object refRepeatObject = ((IGrammarElement) model).getPropertyValue("repeat");
			if (refRepeatObject != null) {
				TextPropertyDescriptor des = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
				((GenericPropertyView) getPropertiesView()).addProperty(refRepeatObject.toString().trim(), "", des);
			}
			else {
				TextPropertyDescriptor des = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", des);
			}
			Object refRepeatProbObject = ((IGrammarElement) model).getPropertyValue("repeat-prob");
			if (refRepeatProbObject != null) {
				TextPropertyDescriptor des =
					new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
				((GenericPropertyView) getPropertiesView()).addProperty(refRepeatProbObject.toString().trim(), "", des);
			}
			else {
				TextPropertyDescriptor des =
					new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", des);
			}
			Object refWeightObject = ((IGrammarElement) model).getPropertyValue("weight");
			if (refWeightObject != null) {
				TextPropertyDescriptor des = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
				((GenericPropertyView) getPropertiesView()).addProperty(refWeightObject.toString().trim(), "", des);
			}
			else {
				TextPropertyDescriptor des = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
				((GenericPropertyView) getPropertiesView()).addProperty("", "", des);
			}

		}
		else {
			// Without an IGrammarElement model, fixed defaults are used: there is no text row, the
			// type row comes first and starts at application/srgs+xml, and the other five rows
			// start empty.
			String c[] = new String[] { "", "application/srgs+xml", "application/srgs" };

			EnumeratedStringPropertyDescriptor des =
				new EnumeratedStringPropertyDescriptor("ruleref_type", IPropertySheetConstants.DISPLAY_PROP_TYPE, c);
			((GenericPropertyView) getPropertiesView()).addProperty("application/srgs+xml", "application/srgs+xml", des);

			String c1[] = new String[] { "", "NULL", "VOID", "GARBAGE" };

			EnumeratedStringPropertyDescriptor des1 =
				new EnumeratedStringPropertyDescriptor("ruleref_special", IPropertySheetConstants.DISPLAY_PROP_SPECIAL, c1);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", des1);

			TextPropertyDescriptor des2 = new TextPropertyDescriptor("Language", IPropertySheetConstants.DISPLAY_PROP_LANGUAGE);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", des2);

			TextPropertyDescriptor des3 = new TextPropertyDescriptor("repeat", IPropertySheetConstants.DISPLAY_PROP_REPEAT);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", des3);

			TextPropertyDescriptor des4 =
				new TextPropertyDescriptor("repeat-prob", IPropertySheetConstants.DISPLAY_PROP_REPEAT_PROB);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", des4);

			TextPropertyDescriptor des5 = new TextPropertyDescriptor("weight", IPropertySheetConstants.DISPLAY_PROP_WEIGHT);
			((GenericPropertyView) getPropertiesView()).addProperty("", "", des5);

		}
	}

	/**
	 * Maps a changed row to a command. Each of the six keys ruleref_type, ruleref_special,
	 * Language, repeat, repeat-prob and weight creates a command, which is then executed and
	 * followed by a figure update for that key.
	 */
	protected void processChangeInPropertySheet(String key, Object oldValue, Object value) {
		Command command = null;

		if (key.equals("ruleref_type")) {
			command = new ModifyAttributesCommand(Messages.getString("Edit") + " type");
		}
		else if (key.equals("ruleref_special")) {
			command = new ModifyAttributesCommand(Messages.getString("Edit") + " special");
		}
		else if (key.equals("Language")) {
			command = new ModifyAttributesCommand(Messages.getString("EditLanguage"));
		}
		else if (key.equals("repeat")) {
			// The comparison is exact and untrimmed. 0-1 keeps the element optional and only
			// records the attribute change, whereas a value such as 1-3, or " 0-1" with a leading
			// space, builds an AddRequiredElementCommand around the current model.
			if (value.equals("0-1")) {
				command = new ModifyAttributesCommand();
			}
			else {
				command = new AddRequiredElementCommand();
				((AddRequiredElementCommand) command).setOldObject((IGrammarModel) getModel());
				((AddRequiredElementCommand) command).setNewRepeatValue(value.toString());
			}

			// Both repeat branches share this label; it is set after construction because the
			// constructors used here take no label.
			command.setLabel(Messages.getString("Edit") + " repeat");
		}
		else if (key.equals("repeat-prob")) {
			command = new ModifyAttributesCommand(Messages.getString("Edit") + " repeat-prob");
		}
		else if (key.equals("weight")) {
			command = new ModifyAttributesCommand(Messages.getString("Edit") + " weight");
		}
		if (command != null) {
			// Only attribute commands get the edit part and the key with its old and new values;
			// an AddRequiredElementCommand has already received the model and the repeat value
			// above.
			if (command instanceof ModifyAttributesCommand) {
				((ModifyAttributesCommand) command).setEditPart(this);
				((ModifyAttributesCommand) command).addModifiedAttribute(key, oldValue, value);
			}
			// The command is executed only when the active editor is a GrammarBuilderEditor;
			// otherwise it is built and dropped.
			IEditorPart editor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
			if (editor instanceof GrammarBuilderEditor) {
				((GrammarBuilderEditor) editor).executeCommand(command);
			}
			// The figure refresh for the key runs after the execute attempt in either case.
			UpdateFigureForProperty(key, (GrammarExpansionFigure) getFigure());
		}
		else {
			// Keys not listed above, including text, are left to the superclass.
			super.processChangeInPropertySheet(key, oldValue, value);
		}
	}
}
