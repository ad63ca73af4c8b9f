package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener;
import com.ibm.voicetools.grammar.graphical.edit.parts.EmbeddedRuleEditPart;

import org.eclipse.gef.EditPart;

/**
 * EmbeddedRule is a private rule owned by an embedded reference.
 *
 */

public class EmbeddedRule extends Rule implements TextUpdateListener {
	/**
	 * The reference that owns this rule, set through setParentReference or copied by copyAllFrom.
	 */
	protected IEmbeddedReference parentReference;

	public EmbeddedRule() {
		super();
		// as the embedded rule can be edited, it has a reference container - the embedded reference
		// can't be edited -> not editable
		setEditable(false);
	}

	/**
	 * @param reference
	 */
	public void setParentReference(IGrammarElement reference) {
		// Throws ClassCastException if reference is not an IEmbeddedReference. Null is stored as
		// given.
		this.parentReference = (IEmbeddedReference)reference;
	}

	/**
	 * @return IEmbeddedReference
	 */
	public IEmbeddedReference getParentReference() {
		return this.parentReference;
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener#updateName(String)
	 */
	public void updateName(String newName){
		if (!"".equals(newName)) { //$NON-NLS-1$
			String oldText = this.getText();
			// Keeps the suffix from '#' onward. For example, "rule#2" renamed to "cmd" becomes
			// "cmd#2". Text with no '#', or starting with '#', is left as it is.
			int index = oldText.indexOf('#');
			if(index > 0){
				String rightSegment =  oldText.substring(index, oldText.length());
				this.setText(newName + rightSegment);
			}
		}			
	}
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#createEditPart()
	 */
	public EditPart createEditPart() {
		EmbeddedRuleEditPart editPart = new EmbeddedRuleEditPart(this);
		return editPart;
	}
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicElement#copyAllFrom(com.ibm.voicetools.editor.graphical.model.DynamicModel)
	 */
	public void copyAllFrom(DynamicModel model){
		super.copyAllFrom(model);
		if(model instanceof EmbeddedRule){
			// The owner is copied only from another EmbeddedRule, and the copy then shares the
			// same parent reference object.
			this.parentReference = ((EmbeddedRule)model).getParentReference();
		}
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.model.IRule#getScope()
	 */
	public String getScope() {
		// Always "private". setScope ignores its argument, so this value never changes.
		return "private"; //$NON-NLS-1$
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.model.IRule#setScope(String)
	 */
	public void setScope(String scope) {
		//do nothing, private scope is implied
	}

}
