/*
 * Abstract layout edit policy for grammar containers whose children sit in an OrderedLayout
 * sequence. On a create request it has the subclass classify the drop point into a COMMAND_TYPE_
 * code and hands the request to the matching factory method. While dragging it draws an insertion
 * line: getFeedbackIndexFor finds the child the pointer falls before, getInsertionReference turns
 * that into a reference part, and showLayoutTargetFeedback places a lazily created Polyline in the
 * gap, which eraseLayoutTargetFeedback removes. Geometry runs through a Transposer, so vertical
 * layouts reuse the horizontal arithmetic.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;

import java.util.List;

import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transposer;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DropRequest;

public abstract class GrammarElementContainerEditPolicy extends SequenceLayoutEditPolicy {
	
	/**
	 * Results of getCreateCommandType; getCreateCommand handles only APPEND, INSERT,
	 * NEW_ALTERNATIVE and APPEND_INTO_ALTERNATIVE, so every other code, UNSET included, yields a
	 * null command.
	 */
	protected static final int COMMAND_TYPE_UNSET = -1;
	protected static final int COMMAND_TYPE_APPEND = 0;
	protected static final int COMMAND_TYPE_INSERT = 1;
	protected static final int COMMAND_TYPE_NEW_ALTERNATIVE = 2;
	protected static final int COMMAND_TYPE_APPEND_INTO_ALTERNATIVE = 3;
	protected static final int COMMAND_TYPE_INSERT_INTO_ALTERNATIVE = 4;
	protected static final int COMMAND_TYPE_DELETE = 5;
	protected static final int COMMAND_TYPE_TAG = 6;
	protected static final int COMMAND_TYPE_DEFAULT = COMMAND_TYPE_UNSET;
	
	/**
	 * Starts at -1; this class only exposes it through getInsertIndex and setInsertIndex.
	 */
	protected Integer insertIndex = new Integer(-1);
	
	
	
	abstract protected Command makeInsertCommand(CreateRequest insertCmd, IRuleExpansion ruleExpansionToInsert);
	
	abstract protected Command makeAppendCommand(CreateRequest appendCmd, IRuleExpansion ruleExpansionToAppend);
	
	abstract protected Command makeNewAlternativeCommand(CreateRequest addAlternativeCmd, IRuleExpansion ruleExpansionToAddAlternative);
	
	/**
	 * @return COMMAND_TYPE_UNSET if invalid command
	 */
	abstract protected int getCreateCommandType(Point location, Object actualModel);

	
	
	/**
	 * Any request classified into one of the four handled types must carry an IRuleExpansion as
	 * its new object, or the cast throws ClassCastException.
	 */
	protected Command getCreateCommand(CreateRequest request) {
		
		Object actualModel = request.getNewObject(); 
		
		int commandType = getCreateCommandType(request.getLocation(), actualModel);
		
		switch (commandType) {
			case COMMAND_TYPE_INSERT:
				return makeInsertCommand(request, (IRuleExpansion) actualModel);

			case COMMAND_TYPE_APPEND:
				return makeAppendCommand(request, (IRuleExpansion) actualModel);

			case COMMAND_TYPE_NEW_ALTERNATIVE:
				return makeNewAlternativeCommand(request, (IRuleExpansion) actualModel);
			
			case COMMAND_TYPE_APPEND_INTO_ALTERNATIVE:
				return makeAppendIntoAlernativeCommand(request, (IRuleExpansion) actualModel);
			
			default:
				return null;
		}
	}
	
	abstract protected Command makeAppendIntoAlernativeCommand(CreateRequest request, IRuleExpansion expansion);
	
	public IDynamicContainer getContainerModel() {
		
		if (getHost() == null) {
			return null;
		}
		
		if (getHost().getModel() instanceof IDynamicContainer) {
			return (IDynamicContainer) getHost().getModel();
		}
		
		return null;
	}

	
	
	public Integer getInsertIndex() {
		return insertIndex;
	}

	public void setInsertIndex(Integer positionIntger) {
		insertIndex = positionIntger;
	}

	
	/**
	 * Created by getLineFeedback and reset to null on erase, so each feedback session adds a fresh
	 * line to the feedback layer.
	 */
	private Polyline insertionLine;
	
	/**
	 * Removes the insertion line feedback, if any.
	 */
	protected void eraseLayoutTargetFeedback(Request request) {
		
		if (insertionLine != null) {
			removeFeedback(insertionLine);
			insertionLine = null;
		}
	}


	/**
	 * Returns a rectangle that represents the absolute bounds of the supplied
	 * editpart.
	 */
	private Rectangle getAbsoluteBounds(GraphicalEditPart part) {
		Rectangle r = part.getFigure().getBounds().getCopy();
		part.getFigure().translateToAbsolute(r);
		return r;
	}

	/**
	 * Works in transposed coordinates, with x along the sequence and y across rows, and returns
	 * the first child in the pointer's row whose midpoint is at or past the pointer, or -1 for
	 * after the last child. Example: one row with children spanning x 0–40 and 50–90; a pointer at
	 * x 60 gives 1, and one at x 80 gives -1.
	 */
	protected int getFeedbackIndexFor(Request request) {
		
		List children = getHost().getChildren();
		if (children.isEmpty())
			return -1;
			
		Transposer t = new Transposer();
		t.setEnabled(!isHorizontal());
		Point where = t.t(getLocationFromRequest(request));

		int index = -1, lastY = Integer.MIN_VALUE;
		
		for (int i = 0; i < children.size(); i++) {
			Rectangle bounds =
				t.t(getAbsoluteBounds((GraphicalEditPart) children.get(i)));
			
			// A child starting below every bottom seen so far opens a new row; if the pointer lay
			// in the previous row the answer is final, falling back to this new row's first child
			// when no midpoint there matched.
			if (bounds.y > lastY) {
				if (where.y > lastY)
					index = -1;
				else
					return (index == -1) ? i : index;
			}
			lastY = Math.max(lastY, bounds.bottom());
			if (index == -1 && where.x <= bounds.x + bounds.width / 2)
				index = i;
			if (index != -1 && where.y <= lastY)
				break; //Last, we can stop looking
		}

		return index;
	}

	/**
	 * A create request uses the feedback child directly. A move skips selected children, since a
	 * dragged part cannot be its own reference, and gives null when the index is -1 or every child
	 * from it onward is selected.
	 */
	protected EditPart getInsertionReference(Request request) {
		
		ChangeBoundsRequest moveRequest = null;
		List affectedEditParts = null;
		
		if (request instanceof ChangeBoundsRequest) {
			moveRequest = (ChangeBoundsRequest) request;
			affectedEditParts = moveRequest.getEditParts();
		}
		
		List children = getHost().getChildren();
		
		if (request.getType().equals(REQ_CREATE)) {
			int i = getFeedbackIndexFor(request);
			if (i == -1)
				return null;
			return (EditPart) children.get(i);
		}
		
		//Request must be of type REQ_MOVE_CHILDREN
		int i = getFeedbackIndexFor(request);

		if (i == -1)
			return null;

		List selected = getHost().getViewer().getSelectedEditParts();
		
		do {
			EditPart editPart = (EditPart) children.get(i);
			if (!selected.contains(editPart)) {
				return editPart;
			}
			
			i++;
		} while (i < children.size());
		
		return null;
	}

	
	protected Polyline getLineFeedback() {
		if (insertionLine == null) {
			insertionLine = new Polyline();
			insertionLine.setLineWidth(2);
			insertionLine.addPoint(new Point(20, 20));
			insertionLine.addPoint(new Point(10, 10));
			addFeedback(insertionLine);
		}
		return insertionLine;
	}

	/**
	 * Any request that is not a ChangeBoundsRequest must be a DropRequest, or the cast throws
	 * ClassCastException.
	 */
	private Point getLocationFromRequest(Request request) {
		Point where;
		if (request instanceof ChangeBoundsRequest) {
			where = ((ChangeBoundsRequest) request).getLocation();
		} else {
			where = ((DropRequest) request).getLocation();
		}

		return where;
	}
	
	/**
	 * Requires the host's content pane to use OrderedLayout; any other layout manager makes the
	 * cast throw.
	 */
	protected boolean isHorizontal() {
		return ((OrderedLayout)((GraphicalEditPart)getHost()).getContentPane().getLayoutManager()).isHorizontal();
	}

	protected void showLayoutTargetFeedback(Request request) {

		ChangeBoundsRequest moveRequest = null;
		List affectedEditParts = null;
		CreateRequest createRequest = null;

		if (request instanceof CreateRequest) {
			createRequest = (CreateRequest) request;
			createRequest.getNewObject();
		}

		if (request instanceof ChangeBoundsRequest) {
			moveRequest = (ChangeBoundsRequest) request;
			affectedEditParts = moveRequest.getEditParts();
		}

		if (getHost().getChildren().size() == 0)
			return;

		Polyline line = getLineFeedback();
		
		Transposer t = new Transposer();
		t.setEnabled(!isHorizontal());
		
		int index = getFeedbackIndexFor(request);
		Rectangle refRect = null;
		Object refFigure = null;
		boolean before = true;

		if (index == -1) {
			index = getHost().getChildren().size() - 1;
			before = false;
			refFigure = getHost().getChildren().get(index);
			refRect =
				t.t(getAbsoluteBounds((GraphicalEditPart) refFigure));
		} else {
			// Find before or after reference rectangle on screen
			refFigure = getHost().getChildren().get(index);
			refRect =
				t.t(getAbsoluteBounds((GraphicalEditPart) refFigure));
			Rectangle refRectTest = refRect.getCopy();
			Point where = getLocationFromRequest(request);
			// A pointer past the reference's midpoint can only come from an index naming the first
			// child of the next row, so the line goes after the previous child instead.
			if (t.t(where).x <= refRectTest.x + (refRectTest.width / 2)) {
				before = true;
			} else {
				before = false;
				refRect =
					t.t(getAbsoluteBounds((GraphicalEditPart) getHost().getChildren()
						.get(index - 1)));
			}
		}			
		
		// calculate the position of the feedback line
		
		int lineX = Integer.MIN_VALUE;

		// Before the reference, the line is centred in the gap to the previous child: right edge
		// 40 and reference at 50 give 45, and touching edges give 41. Otherwise it goes 5 pixels
		// left of the reference; a reference at 52 in a host starting at 50 gives 47, which lies
		// outside the host, so the line moves to 51.
		if (before) {
			// Get before - after feedback info in *real* coordinate system
			if (index > 0) {
				Rectangle prevRect =
					t.t(getAbsoluteBounds(
							(GraphicalEditPart) getHost().getChildren().get(index - 1))
					);
				if (prevRect.right() < refRect.x)
					lineX = prevRect.right() + (refRect.x - prevRect.right()) / 2;
				else if (prevRect.right() == refRect.x)
					lineX = prevRect.right() + 1;
			}
	
			if (lineX == Integer.MIN_VALUE) {	// no usable previous child
				Rectangle bounds =
					t.t(getAbsoluteBounds((GraphicalEditPart) getHost()));
				lineX = refRect.x - 5;
				if (lineX < bounds.x) {
					lineX = bounds.x + (refRect.x - bounds.x) / 2;
				}
			}
		}
		else { // one after ref
			// After the reference, the line goes 15 pixels past its right edge, or halfway to the
			// host's right edge when that is nearer: right edge 100 in a host ending at 110 gives
			// 105 rather than 115.
			Rectangle bounds =
				t.t(getAbsoluteBounds((GraphicalEditPart) getHost()));
			int curRightBound = refRect.x + refRect.width;
			int maxRightBound = bounds.x + bounds.width;
			int standardBound = curRightBound + 15;
			if (standardBound > maxRightBound) {
				lineX = curRightBound
					+ (maxRightBound - curRightBound) / 2;
			} else {
				lineX = standardBound;
			}
		}

		// The line spans the reference's cross-axis extent plus 4 pixels on each side; each
		// endpoint is transposed back and made relative to the feedback figure before it is set.
		Point p1 = new Point(lineX, refRect.y - 4);
		p1 = t.t(p1);
		line.translateToRelative(p1);
		
		
		Point p2 = new Point(lineX, refRect.y + refRect.height + 4);
		p2 = t.t(p2);
		line.translateToRelative(p2);
		
		line.setPoint(p1, 0);
		line.setPoint(p2, 1);
	}

	
}
