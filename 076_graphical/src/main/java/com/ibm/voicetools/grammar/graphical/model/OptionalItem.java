/*
 * Model node for an optional rule item. It starts editable, takes the shared item default size,
 * and builds an OptionalItemEditPart wrapping itself when GEF asks for a view.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalItemEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class OptionalItem extends RuleExpansion implements IRuleItem {

	public OptionalItem() {
		super();
		setEditable(true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#getDefaultSize()
	 */
	public Dimension getDefaultSize() {
		// This is the same constant OptionalItemWithTag returns, so plain and tagged optional
		// items start at one size.
		return GrammarConstants.INITIAL_ITEM_SIZE;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#createEditPart()
	 */
	public EditPart createEditPart() {
		return new OptionalItemEditPart(this);
	}

}
