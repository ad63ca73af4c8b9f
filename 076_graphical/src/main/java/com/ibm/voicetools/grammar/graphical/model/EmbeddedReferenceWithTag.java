package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener;
import com.ibm.voicetools.grammar.graphical.edit.parts.EmbeddedReferenceWithTagEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * EmbeddedReferenceWithTag is not a reference field to an embeddedRule, but the embeddedRule itself.
 * We call it reference as in grammar language ,it is a reference field 
 * which references to an embedded rule ( by ruleId).
 * This rule can't be edited but navigated into. We do this by means of depth stack container.
 * 
 */

public class EmbeddedReferenceWithTag extends RuleExpansionWithTag implements TextUpdateListener, IEmbeddedReference {

	/**
	 * The embedded rule this reference stands for. It is null until setEmbeddedRule or copyAllFrom
	 * sets it.
	 */
	protected EmbeddedRule embRule;

	public EmbeddedReferenceWithTag() {
		super();
		// as the referrer can be edited, no way for the referred element
		setEditable(false);
		// This runs after setEditable, and it moves only the tag location, to offset 10, 30. The
		// tag size is left as the superclass set it.
		this.getTag().setLocation(10, 30);
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#getDefaultSize()
	 */
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_EMBEDDED_REFERENCE_WITHTAG_SIZE;
	}

	public EditPart createEditPart() {
		EmbeddedReferenceWithTagEditPart editPart = new EmbeddedReferenceWithTagEditPart(this);
		return editPart;
	}
	/**
	 * Method setEmbeddedRule.
	 * @param embRule
	 */
	public void setEmbeddedRule(EmbeddedRule embRule) {
		this.embRule = embRule;
	}
	/**
	 * Method getEmbeddedRule.
	 * @return EmbeddedRule
	 */
	public EmbeddedRule getEmbeddedRule() {
		return embRule;
	}
	/**
	 * @see com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener#updateName(String)
	 */
	public void updateName(String newName){	
			// An empty name leaves the text unchanged.
			if (!"".equals(newName)) {
				String oldText = this.getText();
				// Only the part before the first '#' is replaced. For example, "city#3" renamed to
				// "town" becomes "town#3". Text with no '#', or with '#' at index 0, is left
				// unchanged.
				int index = oldText.indexOf('#');
				if(index > 0){
					String rightSegment =  oldText.substring(index, oldText.length());
					this.setText(newName + rightSegment);
				}
			}			
	}
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicElement#copyAllFrom(com.ibm.voicetools.editor.graphical.model.DynamicModel)
	 */
	public void copyAllFrom(DynamicModel model){
		super.copyAllFrom(model);
		// Accepts any IEmbeddedReference, plain or with tag. The copy then points at the same
		// EmbeddedRule object.
		if(model instanceof IEmbeddedReference){
			setEmbeddedRule(((IEmbeddedReference)model).getEmbeddedRule());
		}
	}
}
