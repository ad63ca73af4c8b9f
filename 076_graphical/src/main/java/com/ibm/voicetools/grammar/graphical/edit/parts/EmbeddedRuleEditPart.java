package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.edit.policies.RuleComponentEditPolicy;
import com.ibm.voicetools.grammar.graphical.figures.EmbeddedRuleFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Color;

/**
 * Edit part for an embedded rule.
 */
public class EmbeddedRuleEditPart extends EditableEditPart {

  /**
   * Not used.
   */
  private String refID;

  /**
   * Uses the constructor of the inherited class.
   * @param i - the grammar element associated with this 
   * edit part
   */
  public EmbeddedRuleEditPart(IGrammarElement i) {
        super(i);
  }

  /* (non-Javadoc)
   * @see org.eclipse.gef.EditPart#createEditPolicies()
   */
  public void createEditPolicies() {
        // super.createEditPolicies() is not called, so only this component policy is installed
        // here.
        installEditPolicy(
          EditPolicy.COMPONENT_ROLE,
          new RuleComponentEditPolicy());
  }

protected IFigure createFigure() {
    // The inner fill is RGB 122, 197, 205.
    Color r = COLOR_CADET_BLUE;
    EmbeddedRuleFigure p = new EmbeddedRuleFigure();
    p.setInnerColor(r);
    return p;
}

/**
 * Embedded rules show no properties in the property view.
 */
protected void initializePropertiesView() {
    }

}
