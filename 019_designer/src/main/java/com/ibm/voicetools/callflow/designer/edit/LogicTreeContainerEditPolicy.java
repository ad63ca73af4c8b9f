/*
 * Builds outline commands for the diagram's children, each placed at the tree index under the
 * pointer. Adding and creating insert parts at that index. Moving inside the same container is
 * done as an orphan followed by an add for each dragged part, and parts whose place would not
 * change are skipped.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.CreateCommand;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.commands.AddCommand;
import com.ibm.voicetools.callflow.designer.model.commands.OrphanChildCommand;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.TreeContainerEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * In the outline, parts are created, added and reordered at the place the pointer shows.
 */
public class LogicTreeContainerEditPolicy extends TreeContainerEditPolicy {

	protected LogicDiagram getDiagram() {
		return (LogicDiagram) getHost().getModel();
	}

	protected Command getAddCommand(ChangeBoundsRequest request) {
		CompoundCommand result = new CompoundCommand();
		int index = findIndexOfTreeItemAt(request.getLocation());
		for (Iterator it = request.getEditParts().iterator(); it.hasNext();) {
			AddCommand add = new AddCommand();
			add.setParent(getDiagram());
			add.setChild((LogicSubpart) ((EditPart) it.next()).getModel());
			// Every added part gets the same index; findIndexOfTreeItemAt gives -1 when the
			// pointer is below every item.
			add.setIndex(index);
			result.add(add);
		}
		return result.unwrap();
	}

	protected Command getCreateCommand(CreateRequest request) {
		CreateCommand create = new CreateCommand();
		create.setParent(getDiagram());
		create.setChild((LogicSubpart) request.getNewObject());
		create.setIndex(findIndexOfTreeItemAt(request.getLocation()));
		return create;
	}

	protected Command getMoveChildrenCommand(ChangeBoundsRequest request) {
		CompoundCommand result = new CompoundCommand();
		List children = getHost().getChildren();
		int index = findIndexOfTreeItemAt(request.getLocation());
		for (Iterator it = request.getEditParts().iterator(); it.hasNext();) {
			EditPart child = (EditPart) it.next();
			int old = children.indexOf(child);
			// A drop just above or just below the part itself, at index old or old + 1, leaves the
			// order as it is.
			if (old == index || old + 1 == index)
				continue;
			OrphanChildCommand orphan = new OrphanChildCommand();
			orphan.setParent(getDiagram());
			orphan.setChild((LogicSubpart) child.getModel());
			result.add(orphan);
			AddCommand add = new AddCommand();
			add.setParent(getDiagram());
			add.setChild((LogicSubpart) child.getModel());
			// After the orphan the list is one shorter, so a target past the old place moves back
			// by one: with A,B,C,D, moving A (old 0) to index 3 adds it at 2, giving B,C,A,D. A
			// negative index or a target before the old place is kept.
			add.setIndex(index < 0 || old > index ? index : index - 1);
			result.add(add);
		}
		return result.unwrap();
	}
}
