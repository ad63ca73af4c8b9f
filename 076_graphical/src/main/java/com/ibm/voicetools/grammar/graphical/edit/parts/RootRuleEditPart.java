/*
 * Builds the part for a root rule, drawn as a light green RootRuleFigure, whose property sheet
 * shows its scope as public.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.figures.RootRuleFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IRule;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

public class RootRuleEditPart extends RuleEditPart {
	/**
	 * Constructor for the RootRuleEditPart.
	 */
	public RootRuleEditPart(IGrammarElement model) {
		super(model);
	}

	protected IFigure createFigure() {
		Color innerColor = COLOR_LIGHT_GREEN;

		RootRuleFigure g = new RootRuleFigure();
		g.setInnerColor(innerColor);
		return g;
	}


	protected void initializePropertiesView() {
		// The superclass adds the scope row as private; this call then shows it as public.
		super.initializePropertiesView();
		((GenericPropertyView) getPropertiesView()).setPropertyValueDontPropagate("scope", "public");
	}

	protected void processChangeInPropertySheet(String key, Object oldValue, Object value) {
		// A scope edit is checked for being a real change and for an IRule model, but every path
		// returns without a command, so scope edits never change the model or reach the
		// superclass.
		if (key.equals("scope")) {
			if (value.toString().trim().equalsIgnoreCase(oldValue.toString().trim()))
				return;
			if (!(getModel() instanceof IRule))
				return;
			return;
		}

		super.processChangeInPropertySheet(key, oldValue, value);
	}

}
