/*
 * Tagged variant of an optional item: RuleExpansionWithTag supplies the tag, which the constructor
 * repositions, while sizing and edit-part creation mirror OptionalItem.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalItemWithTagEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class OptionalItemWithTag extends RuleExpansionWithTag implements IRuleItem {

	public OptionalItemWithTag() {
		super();
		setEditable(true);
		// getTag() must already return a tag built during super(); it is moved to (10, 30) in
		// place of the base position.
		getTag().setLocation(10, 30);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#createEditPart()
	 */
	public EditPart createEditPart() {
		return new OptionalItemWithTagEditPart(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#getDefaultSize()
	 */
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_ITEM_SIZE;
	}

}
