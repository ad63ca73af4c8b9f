package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.TagXYLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawable;

import org.eclipse.gef.EditPolicy;

/**
 * superclass for non-editable EditParts that have a tag in the weird supplemental panel and
 * that require the ability to be graphically moved within the weird tag panel.
 * 
 */
public abstract class NonEditableTagContainerEditPart extends GrammarElementEditPart {
	
	/**
	 * Constructor for NonEditableTagContainerEditPart.
	 */
	public NonEditableTagContainerEditPart(IGrammarDrawable model) {
		super(model);
	}


	/**
	 * Install the layout and component EditPolicies for this EditPart.
	 *
	 */
	public void createEditPolicies() {

		// TagXYLayoutEditPolicy handles moving children within the tag panel. The component policy
		// is the same one IndentedSequenceContainerEditPart installs.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new TagXYLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());

	}

}
