/*
 * Maps each call-flow model object to the edit part that displays it, for GEF to call as it builds
 * the viewer's part tree. The model's runtime type is tested by a chain of instanceof checks, and
 * the first match wins. So a model that is an instance of several tested types gets the earliest
 * branch. The context part plays no role in the choice.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.Confirmation;
import com.ibm.voicetools.callflow.designer.model.Decision;
import com.ibm.voicetools.callflow.designer.model.Disconnect;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Link;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.model.Prompt;
import com.ibm.voicetools.callflow.designer.model.SimpleOutput;
import com.ibm.voicetools.callflow.designer.model.Statement;
import com.ibm.voicetools.callflow.designer.model.Transfer;
import com.ibm.voicetools.callflow.designer.model.Wire;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class GraphicalPartFactory implements EditPartFactory {

	/**
	 * Constructor for GraphicalPartFactory.
	 */
	public GraphicalPartFactory() {
		super();
	}

	/**
	 * @see org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart,
	 *      java.lang.Object)
	 */
	public EditPart createEditPart(EditPart context, Object model) {

		EditPart part = null;
		// Labels are tested before any graphic element, so a LogicLabel never reaches the branches
		// below.
		if (model instanceof LogicLabel) {
			part = new LogicLabelEditPart();
		} else {
			/** All GRAPHIC ELEMENTS BELOW **/
			if (model instanceof Statement) { // a generic part which accepts any
												// text
				part = new StatementEditPart();
			} else if (model instanceof Prompt) {
				part = new PromptEditPart();
			} else if (model instanceof Confirmation) {
				part = new ConfirmationEditPart();
			} else if (model instanceof Decision) {
				part = new DecisionEditPart();
			} else if (model instanceof Processing) {
				part = new ProcessingEditPart();
			} else if (model instanceof Transfer) {
				part = new TransferEditPart();
			} else if (model instanceof Disconnect) {
				part = new DisconnectEditPart();
			} else if (model instanceof Goto) {
				part = new GotoEditPart();
			} else if (model instanceof Comment) {
				part = new CommentEditPart();
			} else if (model instanceof Wire) {
				part = new WireEditPart();
			} else if (model instanceof LogicLabel) {
				part = new LogicLabelEditPart();
			} else if (model instanceof SimpleOutput) {
				part = new OutputEditPart();
			} else if (model instanceof Link) {
				part = new LinkEditPart();
			} else if (model instanceof LogicDiagram) {
				part = new LogicDiagramEditPart();
			}
		}

		// A model of none of the tested types, or a null model, leaves part null, and this call
		// then throws NullPointerException; otherwise the new part is bound to its model before it
		// is returned.
		part.setModel(model);
		return part;
	}
}
