/*
 * Builds the part for a public grammar rule: a light green rule figure, the rows inherited from
 * RuleEditPart with scope shown as public, and handling of scope edits that can make the rule
 * private through MakeRulePrivateCommand.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.figures.PublicRuleFigure;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.commands.MakeRulePrivateCommand;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;

public class PublicRuleEditPart extends RuleEditPart {
	/**
	 * Constructor for the PublicRuleEditPart.
	 */
	public PublicRuleEditPart(IRule model) {
		super(model);
	}

	protected IFigure createFigure() {
		Color innerColor = COLOR_LIGHT_GREEN;

		PublicRuleFigure g = new PublicRuleFigure();
		g.setInnerColor(innerColor);
		return g;
	}

	protected void initializePropertiesView() {
		// The superclass adds the scope row with private first, so this call must follow it to
		// show public.
		super.initializePropertiesView();
		((GenericPropertyView) getPropertiesView()).setPropertyValueDontPropagate("scope", "public");
	}

	protected void processChangeInPropertySheet(String key, Object oldValue, Object value) {
		if (key.equals("scope")) {
			// Scope values are compared trimmed and case-insensitively, so an unchanged value ends
			// here.
			if (value.toString().trim().equalsIgnoreCase(oldValue.toString().trim()))
				return;
			if (!(getModel() instanceof IRule))
				return;
			// This check is case-sensitive: "Private" passes the check above but creates no
			// command, and neither does any other non-private value.
			if (value.toString().trim().equals("private")) {
				MakeRulePrivateCommand command = new MakeRulePrivateCommand();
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
