/*
 * Builds the part for a private grammar rule: a light green rule figure, the rows inherited from
 * RuleEditPart with scope shown as private, and handling of scope edits that can make the rule
 * public through MakeRulePublicCommand.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.PrivateRuleFigure;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.commands.MakeRulePublicCommand;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;

public class PrivateRuleEditPart extends RuleEditPart {

	/**
	 * Constructor for the PrivateRuleEditPart.
	 */
	public PrivateRuleEditPart(IRule model) {
		super(model);
	}

	protected IFigure createFigure() {
		Color innerColor = COLOR_LIGHT_GREEN;

		PrivateRuleFigure g = new PrivateRuleFigure();
		g.setInnerColor(innerColor);
		return g;
	}

	protected void initializePropertiesView() {
		// The superclass must run first, because it adds the scope row that is then set to
		// private.
		super.initializePropertiesView();
		((GenericPropertyView) getPropertiesView()).setPropertyValueDontPropagate("scope", "private");
	}

	protected void processChangeInPropertySheet(String key, Object oldValue, Object value) {
		if (key.equals("scope")) {
			// Scope values are compared trimmed and case-insensitively, so an unchanged value ends
			// here.
			if (value.toString().trim().equalsIgnoreCase(oldValue.toString().trim()))
				return;
			if (!(getModel() instanceof IRule))
				return;
			// This check is case-sensitive: "Public" passes the check above but creates no
			// command, and neither does any other non-public value.
			if (value.toString().trim().equals("public")) {
				MakeRulePublicCommand command = new MakeRulePublicCommand();
				command.setOldObject((IRule) getModel());
				IEditorPart editor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
				if (editor instanceof GrammarBuilderEditor) {
					((GrammarBuilderEditor) editor).executeCommand(command);
				}
			}
			// Every scope edit stops here and never reaches the superclass.
			return;
		}

		super.processChangeInPropertySheet(key, oldValue, value);
	}

}
