/*
 * Layout edit policy that turns palette drops of non-embedded IRule models into
 * InsertTopLevelRuleFromPaletteCommand or CreateTopLevelRuleFromPaletteCommand, and drags between
 * TopStackContainerEditPart stacks into a MoveElementsCommand. getCreateCommand first calls
 * getCreateCommandType, which reads the OrderedLayout's location info for the drop point and
 * records insertionIndex for the insert branch. getInsertionReference stores the request's
 * moveDelta, which createAddCommand later reads to choose padding. Insertion-line feedback uses
 * the same transposed, row-aware geometry as GrammarElementContainerEditPolicy, drawn with a
 * thicker line.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.editor.graphical.layouts.OrderedLayoutPointInfo;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.parts.TopStackContainerEditPart;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.commands.CreateTopLevelRuleFromPaletteCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.InsertTopLevelRuleFromPaletteCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.MoveElementsCommand;

import java.util.List;

import org.eclipse.draw2d.IFigure;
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

public class GrammarOrderedLayoutEditPolicy extends SequenceLayoutEditPolicy {
	
    /**
     * Move delta of the last request seen by getInsertionReference; createAddCommand reads it, so
     * it reflects whichever request was processed most recently.
     */
    Point moveDelta = null;

	private Polyline		insertionLine;
	
	protected static final int COMMAND_TYPE_UNSET = -1;
	protected static final int COMMAND_TYPE_APPEND = 0;
	protected static final int COMMAND_TYPE_INSERT = 1;
	/**
	 * Written only on getCreateCommandType's insert path and never reset here, so it keeps the
	 * last insert position; getCreateCommand refuses an insert while it is still -1.
	 */
	private int insertionIndex = -1;

	
	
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
	 * Same row-aware search as the container policy: in transposed coordinates it returns the
	 * first child in the pointer's row whose midpoint is at or past the pointer, or -1 when the
	 * pointer is beyond the last child.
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

	protected EditPart getInsertionReference(Request request) {
		
        // The cast comes before any type check, so this method requires a ChangeBoundsRequest; the
        // delta is saved for createAddCommand.
        moveDelta = ((ChangeBoundsRequest)request).getMoveDelta();
		
		List affectedEditParts = null;
		
		if (request instanceof ChangeBoundsRequest) {
			affectedEditParts = ((ChangeBoundsRequest)request).getEditParts();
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

		// Selected children are skipped, since a dragged part cannot be the reference for its own
		// move; null follows when all remaining children are selected.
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

	
	/**
	 * Created lazily with a 6-pixel width; both placeholder points are overwritten by
	 * showLayoutTargetFeedback.
	 */
	protected Polyline getLineFeedback() {
		if (insertionLine == null) {
			insertionLine = new Polyline();
			insertionLine.setLineWidth(6);
			insertionLine.addPoint(new Point(20, 20));
			insertionLine.addPoint(new Point(10, 10));
			addFeedback(insertionLine);
		}
		return insertionLine;
	}

	/**
	 * A request that is not a ChangeBoundsRequest must be a DropRequest, or the cast fails.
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
	 * The host's content pane must use OrderedLayout, or this cast throws.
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

		// -1 means the pointer lies beyond the last child, so the line is placed after it.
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
			// Past the midpoint, which happens only when the index names the first child of the
			// next row, the line is drawn after the previous child.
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

		// Before the reference, the line is centred in the gap to the previous child (right edge
		// 30, reference at 40 gives 35) or one pixel past it when they touch; otherwise it goes 5
		// pixels left of the reference, pulled halfway toward the host edge if that would leave
		// the host.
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
			// After the reference, the line goes 15 pixels past its right edge, capped at halfway
			// to the host's right edge: a right edge of 200 with the host ending at 204 gives 202.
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

		// Both endpoints reach 4 pixels beyond the reference across the sequence and are converted
		// back to real orientation and feedback-relative coordinates.
		Point p1 = new Point(lineX, refRect.y - 4);
		p1 = t.t(p1);
		line.translateToRelative(p1);
		
		
		Point p2 = new Point(lineX, refRect.y + refRect.height + 4);
		p2 = t.t(p2);
		line.translateToRelative(p2);
		
		line.setPoint(p1, 0);
		line.setPoint(p2, 1);
	}
	
	
	
	/**
	 * Only IRule models that are not EmbeddedRule, dropped on an IDynamicEditPart host, get a
	 * command; the type is computed first because that call sets insertionIndex, and UNSET or any
	 * other code ends in null.
	 */
	protected Command getCreateCommand(CreateRequest request) {
		Object actualModel = request.getNewObject(); 
		int commandType = getCreateCommandType(request.getLocation(), actualModel);
		
		
		if (actualModel instanceof IRule &&
			getHost() instanceof IDynamicEditPart &&
			! (actualModel instanceof EmbeddedRule)) {

			switch (commandType) {
				case COMMAND_TYPE_INSERT:
					InsertTopLevelRuleFromPaletteCommand insertCmd =
						new InsertTopLevelRuleFromPaletteCommand();
					// The drop size is passed on only for drawable models whose request carries a
					// size.
					if (actualModel instanceof IDynamicDrawable
						&& request.getSize() != null) {
						insertCmd.setDropSize(
							request.getSize());
					}
					if(insertionIndex!=-1){
						insertCmd.setInsertIndex(insertionIndex);
					}
					else return null;
					insertCmd.setPaletteModel((IRule) actualModel);
					insertCmd.setParentEditPart(
						(IDynamicEditPart) getHost());
					return insertCmd;
					
				case COMMAND_TYPE_APPEND:
					CreateTopLevelRuleFromPaletteCommand appendCmd =
						new CreateTopLevelRuleFromPaletteCommand();
					if (actualModel instanceof IDynamicDrawable
						&& request.getSize() != null) {
						appendCmd.setDropSize(
							request.getSize());
					}
					appendCmd.setPaletteModel((IRule) actualModel);
					appendCmd.setParentEditPart(
						(IDynamicEditPart) getHost());
					return appendCmd;
			}

		}
		return null;
	}
	
	/**
	 * With no container or no child list it appends, and with no content pane, a non-OrderedLayout
	 * manager or a point aligned with an alternative it returns UNSET. Otherwise the layout's
	 * child-after index decides: -1 or an index at or beyond the child count appends, and any
	 * other index is stored in insertionIndex and inserts; for example, 3 children with index 1
	 * give INSERT at 1.
	 */
	protected int getCreateCommandType(Point location, Object actualModel) {
		
		IDynamicContainer container = getContainerModel();
		
		// if getHost() isn't a container at all, we will associate dropped 
		// nodes with the host instead, and there's only element 0
		
		if (container == null) {
			return COMMAND_TYPE_APPEND;
		}
		
		List modelList = container.getChildren();
		
		if (modelList == null) {
			return COMMAND_TYPE_APPEND;
		}

		IFigure contentPaneFigure = ((GraphicalEditPart) getHost()).getContentPane();
		
		if (contentPaneFigure == null) {
			return COMMAND_TYPE_UNSET;
		}

		if (!(contentPaneFigure.getLayoutManager() instanceof OrderedLayout)) {
			return COMMAND_TYPE_UNSET;
		}
		
		OrderedLayout curLayout = (OrderedLayout)(contentPaneFigure.getLayoutManager());
		
		// Copied first so translating into content-pane coordinates leaves the request's own point
		// unchanged.
		Point dropLocation = location.getCopy();
		contentPaneFigure.translateToRelative(dropLocation);

		int elementToInsertAfterIndex = -1;
		
		OrderedLayoutPointInfo curLayoutPointInfo =
			curLayout.getLocationInfo(dropLocation);
				
		// can't drop into "middle" of an alternative
		if (curLayoutPointInfo.isAligned()) return COMMAND_TYPE_UNSET; 
					
		elementToInsertAfterIndex = curLayoutPointInfo.getChildAfterLocationIndex();

		// -1 if list is empty, insert at 0
		if (elementToInsertAfterIndex == -1) {
			return COMMAND_TYPE_APPEND;
		}
		
		if (modelList.size() <= elementToInsertAfterIndex) {
			return COMMAND_TYPE_APPEND;
		}
		else if (elementToInsertAfterIndex > -1) {
			insertionIndex = curLayoutPointInfo.getChildAfterLocationIndex();
			return COMMAND_TYPE_INSERT;
		}
		else if (modelList.get(elementToInsertAfterIndex) == null) {
			return COMMAND_TYPE_APPEND;
		}
		else {
			return COMMAND_TYPE_UNSET;
		}
	}

	/**
	 * Returns the host's model when it is an IDynamicContainer, otherwise null, including when
	 * there is no host.
	 */
	public IDynamicContainer getContainerModel() {
		
		if (getHost() == null) {
			return null;
		}
		
		if (getHost().getModel() instanceof IDynamicContainer) {
			return (IDynamicContainer) getHost().getModel();
		}
		
		return null;
	}
	
    protected  Command createMoveChildCommand(EditPart child, EditPart after) {
		return null;
    }

    
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.SequenceLayoutEditPolicy#createAddCommand(org.eclipse.gef.EditPart, org.eclipse.gef.EditPart)
	 */
	protected Command createAddCommand(EditPart child, EditPart after) {
		
		// Padding is requested unless the drag went upward: deltas (0, 12) and (0, 0) set it, (0,
		// -12) does not, and with no recorded delta it stays false.
		boolean padAbove = false;
		if(moveDelta!=null){
			if(moveDelta.y>-1)
				padAbove = true;
		}
		
		// The child's parent part is what moves. A command is built only when that parent and the
		// reference are different TopStackContainerEditParts and the reference's parent model is
		// an IDynamicContainer; every other case returns null.
		EditPart dragModel = child.getParent();
		if(dragModel != null && after!= null){
			if(dragModel instanceof TopStackContainerEditPart && (after instanceof TopStackContainerEditPart) && dragModel!=after){
				Object moveChild = ((TopStackContainerEditPart) dragModel).getModel();
				Object afterChild = ((TopStackContainerEditPart) after).getModel();
				Object parent = ((TopStackContainerEditPart) after).getParent().getModel();
				if (parent instanceof IDynamicContainer) {
					IDynamicContainer container = (IDynamicContainer)parent;
					MoveElementsCommand cmd = new MoveElementsCommand();
					cmd.setMovingModel((IGrammarModel)moveChild);
					IGrammarModel referenceModel = ((IGrammarModel)afterChild);
					cmd.setAfterModel(referenceModel);
					cmd.setContainerModel(container);
					cmd.setPaddingForMovedElement(padAbove);
					return cmd;
				}
			}
		}

		return null;
	}
}
