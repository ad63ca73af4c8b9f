/*
 * Models an optional, tagged reference to an embedded rule. It holds the EmbeddedRule it points to
 * and supplies its own edit part and default size. As a TextUpdateListener it rewrites its own
 * label when a rename is reported to it.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalEmbeddedReferenceWithTagEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class OptionalEmbeddedReferenceWithTag extends RuleExpansionWithTag implements
		TextUpdateListener, IEmbeddedReference {

    protected EmbeddedRule embRule;

    public OptionalEmbeddedReferenceWithTag() {
        super();
        // this rule expansion does not contain rule text, it is always
        // a reference to the child rule which is displayed in a place
        // underneath it.  thus the text does not need to be editable
        this.setEditable(false);
        // Gives the attached tag a fixed starting position of (10, 30).
        this.getTag().setLocation(10, 30);
    }

    public Dimension getDefaultSize() {
        return GrammarConstants.INITIAL_EMBEDDED_REFERENCE_SIZE;
    }

    public EditPart createEditPart() {
        return new OptionalEmbeddedReferenceWithTagEditPart(this);
    }

    public void setEmbeddedRule(EmbeddedRule embRule) {
        this.embRule = embRule;
    }

    public EmbeddedRule getEmbeddedRule() {
        return embRule;
    }

    /**
     * Keeps everything from the first '#' onward and swaps only the part before it: old text
     * "rule#2" with the new name "other" becomes "other#2". Empty names are ignored, and when '#'
     * is missing or is the first character the text is left unchanged.
     */
    public void updateName(String text) {
        if (!"".equals(text)) {
            String oldText = getText();
            int idx =oldText.indexOf('#');
            if (idx > 0) {
                String suffix = oldText.substring(idx,oldText.length());
                setText(text + suffix);
            }
        }
    }
    /**
     * After the superclass copy, takes over the source's EmbeddedRule reference itself rather than
     * a copy, for any IEmbeddedReference source.
     */
    public void copyAllFrom(DynamicModel model) {
        super.copyAllFrom(model);
        if (model instanceof IEmbeddedReference) {
            setEmbeddedRule(((IEmbeddedReference) model).getEmbeddedRule());
        }
    }
}
