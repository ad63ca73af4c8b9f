/*
 * Decides where a palette element dropped on an alternative container may go, and builds the
 * matching insert or append command. getCreateCommandType filters out element kinds that cannot
 * sit in an alternative. It then maps the drop point through the content pane's OrderedLayout to a
 * child index and stores that index in the inherited insertIndex field. makeInsertCommand later
 * reads that field, so the type query has to run first for an insert to be built. Tags are
 * accepted only at one location position over an existing child, while other expansions fall back
 * to code 0 whenever no child can be targeted; new-alternative and append-into-alternative
 * commands are never produced here.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.editor.graphical.layouts.OrderedLayoutPointInfo;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.graphical.model.commands.AppendEmbeddedReferenceIntoAlternativeCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.AppendIntoAlternativeBaseCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.InsertEmbeddedReferenceIntoAlternativeCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.InsertIntoAlternativeCommand;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

/**
 *  Layout edit policy for alternative containers; dropped TAG elements are
 *  accepted only at the beginning of a child, other rule expansions are
 *  inserted or appended
 */
public class RuleAlternativeOrderedLayoutEditPolicy extends
        GrammarElementContainerEditPolicy {

    /**
     * Create insert command
     *  
     */
    @Override
    protected Command makeInsertCommand(CreateRequest createRequest,
            IRuleExpansion paletteModel) {
        // A null or negative insertIndex gives no command; getCreateCommandType only ever stores
        // an index of 0 or more.
        if (insertIndex == null)
            return null;
        if (insertIndex.intValue() <= -1)
            return null;

        InsertIntoAlternativeCommand insertIntoSequenceCommand = null;
        // Embedded references get their own command subclass, every other expansion uses the plain
        // insert command, and both are configured the same way below.
        if (paletteModel instanceof IEmbeddedReference) {
            insertIntoSequenceCommand = new InsertEmbeddedReferenceIntoAlternativeCommand();
        } else {
            insertIntoSequenceCommand = new InsertIntoAlternativeCommand();
        }
        // The drop size is passed on only for drawable models and only when the request carries
        // one; otherwise no size is set on the command.
        if (paletteModel instanceof IDynamicDrawable) {
            if (createRequest.getSize() != null) {
                insertIntoSequenceCommand.setDropSize(createRequest.getSize());
            }
        }
        insertIntoSequenceCommand.setInsertIndex(insertIndex);
        insertIntoSequenceCommand.setPaletteModel(paletteModel);
        // The unchecked cast matches getCreateCommandType, which refuses any host that is not an
        // IDynamicEditPart.
        insertIntoSequenceCommand
                .setParentEditPart((IDynamicEditPart) getHost());
        return insertIntoSequenceCommand;
    }

    /**
     * Create append command
     *  
     */
    @Override
    protected Command makeAppendCommand(CreateRequest createRequest,
            IRuleExpansion paletteModel) {
        // Mirrors makeInsertCommand but sets no index and never reads insertIndex, so it can be
        // built even when no child was targeted.
        AppendIntoAlternativeBaseCommand appendIntoSequenceCommand = null;
        if (paletteModel instanceof IEmbeddedReference) {
            appendIntoSequenceCommand = new AppendEmbeddedReferenceIntoAlternativeCommand();
        } else {
            appendIntoSequenceCommand = new AppendIntoAlternativeBaseCommand();
        }
        if (paletteModel instanceof IDynamicDrawable) {
            if (createRequest.getSize() != null) {
                appendIntoSequenceCommand.setDropSize(createRequest.getSize());
            }
        }
        appendIntoSequenceCommand.setPaletteModel(paletteModel);
        appendIntoSequenceCommand
                .setParentEditPart((IDynamicEditPart) getHost());
        return appendIntoSequenceCommand;
    }

    /**
     * Get type of create command
     *  
     */
    @Override
    protected int getCreateCommandType(Point location, Object paletteModel) {
        // Each rejection returns -1: only rule expansions on a dynamic host are considered, and
        // connections, rule ends, rules and alternatives are never dropped into an alternative.
        if (!(paletteModel instanceof IRuleExpansion))
            return -1;

        if (!(getHost() instanceof IDynamicEditPart))
            return -1;

        if (paletteModel instanceof Connection)
            return -1;

        if (paletteModel instanceof RuleEnd)
            return -1;

        if (paletteModel instanceof IRule)
            return -1;

        if (paletteModel instanceof RuleAlternative)
            return -1;

        //special for tag
        boolean isTag = false;
        if (paletteModel instanceof Tag)
            isTag = true;

        if (!(getHost() instanceof GraphicalEditPart)) {
            return -1;
        }

        // With no container model there is nothing to position against, so a tag is refused and
        // any other expansion gets code 0 without insertIndex being touched.
        IDynamicContainer parentModel = getContainerModel();
        if (parentModel == null) {
            if (isTag)
                return -1;

            return 0;
        }

        List children = parentModel.getChildren();
        if (children == null) {
            if (isTag)
                return -1;

            return 0;
        }

        // The lookup needs a content pane laid out by OrderedLayout; anything else gives -1 for
        // tags and non-tags alike.
        IFigure contentFigure = ((GraphicalEditPart) getHost())
                .getContentPane();
        if (contentFigure == null)
            return -1;

        if (!(contentFigure.getLayoutManager() instanceof OrderedLayout))
            return -1;

        OrderedLayout l = (OrderedLayout) contentFigure.getLayoutManager();
        // getCopy leaves the caller's location unchanged, because translateToRelative rewrites the
        // point in place into the content pane's coordinates used by the layout.
        Point p = location.getCopy();
        contentFigure.translateToRelative(p);

        int targetIndex = -1;
        OrderedLayoutPointInfo locationInfo = l.getLocationInfo(p);
        // For example, a point inside child 2 targets index 2, the child on or before it, while a
        // point in a gap takes the index of the child after the gap.
        if (locationInfo.isAligned()) {
            //when the mouse is inside a figure
            targetIndex = locationInfo.getChildOnOrBeforeLocationIndex();
        } else {
            targetIndex = locationInfo.getChildAfterLocationIndex();
        }

        // -1, an index past the last child or a null child all mean no target: tags are refused
        // and other expansions get 0; with 3 children, targetIndex 3 gives 0.
        if (targetIndex == -1) {
            if (isTag)
                return -1;
            return 0;
        }

        if (children.size() <= targetIndex) {
            if (isTag)
                return -1;
            return 0;
        }

        Object targetObject = children.get(targetIndex);
        if (targetObject == null) {
            if (isTag)
                return -1;
            return 0;
        }

        //add is only allowed to the beginning of the children
        if (isTag) {
            // Only location position 2 admits a tag; the target's index is then stored and code 6
            // returned.
            if (locationInfo.getLocationPosition() != 2)
                return -1;
            insertIndex = new Integer(targetIndex);
            return 6;
        }

        // Any other accepted expansion is inserted at the target child's index with code 1.
        insertIndex = new Integer(targetIndex);
        return 1;
    }

    /**
     * Always null, so no new alternative is created inside an alternative.
     */
    @Override
    protected Command makeNewAlternativeCommand(CreateRequest createRequest,
            IRuleExpansion paletteModel) {
        return null;
    }

    //appending into alternatives is not allowed at this level
    @Override
    protected Command makeAppendIntoAlernativeCommand(
            CreateRequest createRequest, IRuleExpansion paletteModel) {
        return null;
    }
}
