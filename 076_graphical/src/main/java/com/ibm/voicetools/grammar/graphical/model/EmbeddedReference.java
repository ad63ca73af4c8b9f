package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener;
import com.ibm.voicetools.grammar.graphical.edit.parts.EmbeddedReferenceEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * EmbeddedReference is not a reference field to an embeddedRule, but the
 * embeddedRule itself. We call it reference as in grammar language ,it is a
 * reference field which references to an embedded rule ( by ruleId).
 * This rule can't be edited but navigated into. We do this by means of depth stack container.
 * 
 */

public class EmbeddedReference extends RuleExpansion implements TextUpdateListener, IEmbeddedReference {

	/**
	 * The embedded rule this reference stands for. It is null until setEmbeddedRule or copyAllFrom
	 * sets it.
	 */
	protected EmbeddedRule refEmbRule = null;

	public EmbeddedReference() {
		super();
		// as the referrer can be edited, no way for the referred element
		setEditable(false);
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#getDefaultSize()
	 */
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_EMBEDDED_REFERENCE_SIZE;
	}
	/**
	 * Method setEmbeddedRule.
	 * @param embRule
	 */
	public void setEmbeddedRule(EmbeddedRule embRule) {
		refEmbRule = embRule;
	}
	/**
	 * Method getEmbeddedRule.
	 * @return EmbeddedRule
	 */
	public EmbeddedRule getEmbeddedRule() {
		return refEmbRule;
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener#updateName(String)
	 */
	public void updateName(String newName){
		// An empty name leaves the text unchanged.
		if (!"".equals(newName)) { //$NON-NLS-1$
			String oldText = this.getText();
			// Keeps the id suffix from '#' onward and replaces only the name before it. For
			// example, "city#3" renamed to "town" becomes "town#3". Text with no '#', or text that
			// starts with '#', is left as it is.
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
		EmbeddedReferenceEditPart editPart = new EmbeddedReferenceEditPart(this);
		return editPart;
	}
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicElement#copyAllFrom(com.ibm.voicetools.editor.graphical.model.DynamicModel)
	 */
	public void copyAllFrom(DynamicModel model){
		super.copyAllFrom(model);
		// Accepts any IEmbeddedReference, so the plain and with-tag variants can be copied into
		// each other. The copy shares the same EmbeddedRule object.
		if(model instanceof IEmbeddedReference){
			setEmbeddedRule(((IEmbeddedReference)model).getEmbeddedRule());
		}
	}
}
