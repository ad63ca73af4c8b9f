package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Goto;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;

public class GotoEditPolicy extends LogicElementEditPolicy {

	private static final String SELECTGOTO_REQUEST = "Select GoTo";

	/**
	 * Default Constructor
	 */
	public GotoEditPolicy() {
		super();
	}

	/**
	 * Returns the select-goto command for select-goto requests, otherwise
	 * delegates to the superclass.
	 * 
	 * @see org.eclipse.gef.EditPolicy#getCommand(Request)
	 */
	public Command getCommand(Request request) {
		// The request type is compared by value with "Select GoTo", so requests must use exactly
		// that string.
		if (SELECTGOTO_REQUEST.equals(request.getType()))
			return getSelectGotoCommand();
		else
			return super.getCommand(request);
	}

	/**
	 * Returns a Command that selects the target of the host goto.
	 * 
	 * @return the command
	 */
	protected Command getSelectGotoCommand() {
		SelectGotoCommand cmd = new SelectGotoCommand();
		// The host model must be a Goto.
		cmd.setGoto((Goto) getHost().getModel());
		cmd.setGotoEditPart(getHost());
		cmd.setRoot(getHost().getRoot());
		return cmd;
	}

	/**
	 * Command that selects and reveals the target of a goto.
	 */
	public static class SelectGotoCommand extends Command {
		protected EditPart prevSelected = null;

		protected EditPart toEditPart = null;

		protected Goto to = null;

		protected RootEditPart root = null;

		/**
		 * SelectGotoCommand constructor.
		 */
		public SelectGotoCommand() {
			super("Go There");
		}

		/**
		 * setGoto method
		 * 
		 * @param to
		 *            the goto model
		 */
		public void setGoto(Goto to) {
			this.to = to;
		}

		/**
		 * setGotoEditPart method
		 * 
		 * @param gotoEditPart
		 *            org.eclipse.gef.EditPart
		 */
		public void setGotoEditPart(EditPart gotoEditPart) {
			toEditPart = gotoEditPart;
		}

		/**
		 * setRoot
		 * 
		 * @param root
		 *            org.eclipse.gef.RootEditPart
		 */
		public void setRoot(RootEditPart root) {
			this.root = root;
		}

		/**
		 * execute method
		 */
		public void execute() {
			// Without a goto or a root, execute does nothing, and undo stays inert because
			// prevSelected is still null.
			if ((to == null) || (root == null)) {
				return;
			}
			// The goto's text is the key used to look up the target in the active id generator.
			String erid = to.getText();
			Editable target = (Editable) LogicEditor.getActiveIdGenerator()
					.get(erid);
			EditPart targetPart = getEditPart(target);
			if (targetPart != null) {
				// The goto part is remembered as the previous selection, and the found target
				// takes its place; undo swaps the two.
				prevSelected = toEditPart;
				toEditPart = targetPart;
				root.getViewer().deselectAll();
				root.getViewer().appendSelection(toEditPart);
				root.getViewer().reveal(toEditPart);
			}
		}

		/**
		 * redo method
		 */
		public void redo() {
			// Undo swaps the two parts, so calling it again selects the target once more.
			undo();
		}

		/**
		 * undo method
		 */
		public void undo() {
			// When execute found no target, prevSelected is still null and undo does nothing.
			if ((prevSelected == null) || (toEditPart == null)) {
				return;
			}
			root.getViewer().deselectAll();
			root.getViewer().appendSelection(prevSelected);
			root.getViewer().reveal(prevSelected);
			EditPart swapPapa = prevSelected;
			prevSelected = toEditPart;
			toEditPart = swapPapa;
		}

		/**
		 * getEditPart method
		 * 
		 * @param target
		 *            the model whose top-level edit part is looked up
		 */
		private EditPart getEditPart(Editable target) {
			// Only direct children of the contents are searched; a target nested deeper yields
			// null and nothing is selected.
			List root_contents = root.getContents().getChildren();

			for (int i = 0; i < root_contents.size(); i++) {
				Object child = root_contents.get(i);
				if (child instanceof EditableEditPart) {
					EditableEditPart eep = (EditableEditPart) child;
					Editable aTarget = (Editable) eep.getModel();
					// Models are matched by identity, not equality.
					if (aTarget == target) {
						return eep;
					}
				}
			}
			return null;
		}
	}

}
