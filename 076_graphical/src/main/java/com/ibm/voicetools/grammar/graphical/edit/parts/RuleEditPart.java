/*
 * Abstract base for the rule parts. It gives each rule a component edit policy and two property
 * rows: an ID row under the text key and a scope row with a choice of private or public.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.EnumeratedStringPropertyDescriptor;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public abstract class RuleEditPart extends EditableEditPart {
	/**
	 * Constructor for the RuleEditPart.
	 */
	public RuleEditPart(IGrammarElement model) {
		super(model);
	}

	/** 
	 * Install edit policies
	 */
	public void createEditPolicies() {
		super.createEditPolicies();
		// This is installed after the superclass policies, so it holds the component role even if
		// the superclass set one.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RuleComponentEditPolicy());
	}

	protected void initializePropertiesView() {
		TextPropertyDescriptor des =
			new TextPropertyDescriptor("text", IPropertySheetConstants.DISPLAY_PROP_ID);
		((GenericPropertyView) getPropertiesView()).addProperty("", "", des);

		// Scope starts as private; subclasses call this method first and then set their own scope
		// value.
		String c[] = new String[] { "private", "public" };

		EnumeratedStringPropertyDescriptor des1 =
			new EnumeratedStringPropertyDescriptor("scope", IPropertySheetConstants.DISPLAY_PROP_SCOPE, c);
		((GenericPropertyView) getPropertiesView()).addProperty("private", "private", des1);

	}

}
