/*
 * Abstract editable part for elements that hold tags. It keeps the inherited direct-edit policy
 * and adds an XY layout policy for tag children and a rule expansion component policy.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.TagXYLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.gef.EditPolicy;

public abstract class EditableTagContainerEditPart extends EditableEditPart {
	
	public EditableTagContainerEditPart (IGrammarElement model) {
		super(model);
	}
	
	public EditableTagContainerEditPart (GrammarElement model) {
		super(model);
	}
			
	public void createEditPolicies() {
		// The superclass call comes first so that the direct-edit role stays installed next to the
		// two roles added here.
		super.createEditPolicies();	
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new TagXYLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RuleExpansionComponentEditPolicy());				
	}		
	
}
