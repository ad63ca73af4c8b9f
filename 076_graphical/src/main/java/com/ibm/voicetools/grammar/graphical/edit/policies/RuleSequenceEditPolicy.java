/*
 * Handles palette drops and child moves for a rule's sequence of expansions. getCreateCommandType
 * turns the drop point into a child index via the content pane's OrderedLayout and checks what
 * kind of child lies there. It stores the index in the inherited insertIndex field and returns a
 * code; makeInsertCommand, makeNewAlternativeCommand and makeAppendIntoAlernativeCommand then read
 * that field, so they depend on the type query having run first. Appending into an alternative is
 * handed to the layout policy of that alternative's own edit part. createMoveChildCommand reorders
 * existing children within their container, never after a rule end or a connection.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.editor.graphical.layouts.OrderedLayoutPointInfo;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.grammar.graphical.edit.parts.AlternativeEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.ConnectionEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleEndEditPart;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.graphical.model.commands.AppendEmbeddedReferenceFromPaletteCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.AppendRuleExpansionFromPaletteCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.InsertEmbeddedReferenceFromPaletteCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.InsertFromPaletteBaseCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.MoveExpansionElementsCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ReplaceByNewAlternativeCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ReplaceByNewAlternativeCommandWithEmbeddedReference;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Provides attach sequence layout edit policy to the Rule
 *  
 */
public class RuleSequenceEditPolicy extends GrammarElementContainerEditPolicy {
    /**
     * Create insert command
     *  
     */
    @Override
    protected Command makeInsertCommand(CreateRequest createRequest,
            IRuleExpansion paletteModel) {
        // Insert needs an index of 0 or more stored by getCreateCommandType; otherwise no command
        // is built.
        if (insertIndex == null)
            return null;

        if (insertIndex.intValue() <= -1)
            return null;

        InsertFromPaletteBaseCommand insertFromPaletteCommand = null;
        // Embedded references use their own insert subclass, and both kinds are set up
        // identically.
        if (paletteModel instanceof IEmbeddedReference) {
            insertFromPaletteCommand = new InsertEmbeddedReferenceFromPaletteCommand();
        } else {
            insertFromPaletteCommand = new InsertFromPaletteBaseCommand();
        }
        // The drop size reaches the command only for drawable models and only when the request
        // carries a size.
        if (paletteModel instanceof IDynamicDrawable) {
            if (createRequest.getSize() != null) {
                insertFromPaletteCommand.setDropSize(createRequest.getSize());
            }
        }
        insertFromPaletteCommand.setInsertIndex(insertIndex);
        insertFromPaletteCommand.setPaletteModel(paletteModel);
        insertFromPaletteCommand.setParentEditPart((IDynamicEditPart) getHost());
        return insertFromPaletteCommand;
    }

    /**
     * Create append command
     *  
     */
    @Override
    protected Command makeAppendCommand(CreateRequest createRequest,
            IRuleExpansion paletteModel) {
        // Unlike insert, append sets no index and ignores insertIndex, so it can be built when no
        // child was targeted.
        AppendRuleExpansionFromPaletteCommand appendRuleExpansionCommand = null;
        if (paletteModel instanceof IEmbeddedReference) {
            appendRuleExpansionCommand = new AppendEmbeddedReferenceFromPaletteCommand();
        } else {
            appendRuleExpansionCommand = new AppendRuleExpansionFromPaletteCommand();
        }
        if (paletteModel instanceof IDynamicDrawable) {
            if (createRequest.getSize() != null) {
                appendRuleExpansionCommand.setDropSize(createRequest.getSize());
            }
        }
        appendRuleExpansionCommand.setPaletteModel(paletteModel);
        appendRuleExpansionCommand.setParentEditPart((IDynamicEditPart) getHost());
        return appendRuleExpansionCommand;
    }

    /**
     * Get type of create command
     *  
     */
    @Override
    protected int getCreateCommandType(Point location, Object paletteModel) {
        // Only rule expansions on a dynamic host can be dropped; unlike the alternative policy,
        // connections, rules and alternatives are not filtered out as palette items here.
        if (!(paletteModel instanceof IRuleExpansion))
            return -1;

        if (!(getHost() instanceof IDynamicEditPart))
            return -1;

        //special for tag
        boolean isTag = false;
        if (paletteModel instanceof Tag)
            isTag = true;

        if (!(getHost() instanceof GraphicalEditPart)) {
            return -1;
        }

        // Without a container model or a child list, tags are refused and other expansions get
        // code 0.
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

        // The content pane must exist and use an OrderedLayout, or the drop is refused for every
        // element.
        IFigure contentFigure = ((GraphicalEditPart) getHost())
                .getContentPane();
        if (contentFigure == null)
            return -1;

        if (!(contentFigure.getLayoutManager() instanceof OrderedLayout))
            return -1;

        OrderedLayout l = (OrderedLayout) contentFigure.getLayoutManager();
        // The copy keeps the caller's point unchanged while translateToRelative converts it in
        // place to content-pane coordinates.
        Point p = location.getCopy();
        contentFigure.translateToRelative(p);

        int targetIndex = -1;
        OrderedLayoutPointInfo locationInfo = l.getLocationInfo(p);
        // For example, a point inside child 4 targets index 4, while a point in a gap targets the
        // child after the gap.
        if (locationInfo.isAligned()) {
            //when the mouse is inside a figure
            targetIndex = locationInfo.getChildOnOrBeforeLocationIndex();
        } else {
            targetIndex = locationInfo.getChildAfterLocationIndex();
        }

        // -1, an index beyond the last child or a null child give code 0 for expansions and -1 for
        // tags; with 5 children, index 5 gives 0.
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

        // Over a connection, a tag at position 2 is inserted at that index with code 6, and any
        // other element is refused.
        if (targetObject instanceof Connection) {
            //add is only allowed to the beginning of the children
            if (isTag) {
                if (locationInfo.getLocationPosition() != 2)
                    return -1;
                insertIndex = new Integer(targetIndex);
                return 6;
            }
            insertIndex = new Integer(targetIndex + 1);
            return -1;
        }

        // Over the rule end, non-tag elements get code 0 and insertIndex points just past it; a
        // rule end at index 6 stores 7.
        if (targetObject instanceof RuleEnd) {
            //add is only allowed to the beginning of the children
            if (isTag) {
                if (locationInfo.getLocationPosition() != 2)
                    return -1;
                insertIndex = new Integer(targetIndex);
                return 6;
            }
            insertIndex = new Integer(targetIndex + 1);
            return 0;
        }

        // Over a rule, only a tag at position 2 is accepted.
        if (targetObject instanceof IRule) {
            //add is only allowed to the beginning of the children
            if (isTag) {
                if (locationInfo.getLocationPosition() != 2)
                    return -1;
                insertIndex = new Integer(targetIndex);
                return 6;
            }
            return -1;
        }

        // Over any other child, a tag still needs position 2 and gets code 6 with that child's own
        // index.
        if (isTag) {
            if (locationInfo.getLocationPosition() != 2)
                return -1;
            insertIndex = new Integer(targetIndex);
            return 6;
        }

        // For non-tag elements over an ordinary child, position 2 inserts at the child's index
        // with code 1. Position 3 stores the same index and returns 3 when the child is a
        // RuleAlternative, or 2 otherwise. Any other position is refused.
        switch (locationInfo.getLocationPosition()) {
        case 2:
            insertIndex = new Integer(targetIndex);
            return 1;
        case 3:
            insertIndex = new Integer(targetIndex);
            if (targetObject instanceof RuleAlternative) {
                return 3;
            }
            return 2;
        default:
            return -1;
        }
    }

    /**
     * Create new alternative command
     *  
     */
    @Override
    protected Command makeNewAlternativeCommand(CreateRequest createRequest,
            IRuleExpansion targetmodel) {
        // The stored index must be even and at least 2: 2 and 4 pass, while 0, 1 and 3 give no
        // command.
        if (insertIndex == null)
            return null;

        if (insertIndex.intValue() <= 1)
            return null;

        if (insertIndex.intValue() % 2 != 0)
            return null;

        ReplaceByNewAlternativeCommand replaceByNewAlternativeCommand = null;
        // Embedded references get their own subclass; either command receives the palette model,
        // the host and the index of the child it replaces.
        if (targetmodel instanceof IEmbeddedReference) {
            replaceByNewAlternativeCommand = new ReplaceByNewAlternativeCommandWithEmbeddedReference();
        } else {
            replaceByNewAlternativeCommand = new ReplaceByNewAlternativeCommand();
        }
        if (targetmodel instanceof IDynamicDrawable) {
            if (createRequest.getSize() != null) {
                replaceByNewAlternativeCommand.setDropSize(createRequest.getSize());
            }
        }

        replaceByNewAlternativeCommand.setPaletteModel(targetmodel);
        replaceByNewAlternativeCommand
                .setParentEditPart((IDynamicEditPart) getHost());
        replaceByNewAlternativeCommand.setReplacedIndex(insertIndex);
        return replaceByNewAlternativeCommand;
    }

    /**
     * Create append into alternative command
     *  
     */
    @Override
    protected Command makeAppendIntoAlernativeCommand(
            CreateRequest createRequest, IRuleExpansion targetmodel) {
        if (insertIndex == null)
            return null;

        if (insertIndex.intValue() <= 1)
            return null;

        if (insertIndex.intValue() % 2 != 0)
            return null;

        // The model child and the child edit part are both looked up at the same index, so the two
        // lists are expected to line up; both must be alternatives, or no command is built.
        Object targetChild = ((IDynamicContainer) getHost().getModel())
                .getChildren().get(insertIndex.intValue());
        if (!(targetChild instanceof RuleAlternative)) {
            return null;
        }

        Object targetChildPart = (getHost().getChildren()).get(insertIndex
                .intValue());
        if (!(targetChildPart instanceof AlternativeEditPart)) {
            return null;
        }

        // The work is handed to the alternative's own layout policy, which must be a
        // GrammarElementContainerEditPolicy.
        EditPolicy p = ((AlternativeEditPart) targetChildPart)
                .getEditPolicy(EditPolicy.LAYOUT_ROLE);
        if (!(p instanceof GrammarElementContainerEditPolicy)) {
            return null;
        }

        GrammarElementContainerEditPolicy sequenceEditPolicy = (GrammarElementContainerEditPolicy) p;
        // The -1 overwrites any index left in that policy's shared field before its append command
        // is built.
        sequenceEditPolicy.setInsertIndex(new Integer(-1)); //put to end
        return sequenceEditPolicy.makeAppendCommand(createRequest, targetmodel);
    }

    /**
     * Builds a command that moves child to follow after within the same container.
     */
    protected Command createMoveChildCommand(final EditPart child,
            final EditPart after) {
        EditPart diagram = null;

        System.out.println(after);
        // A move is refused when there is no part to place it after, or when that part is a rule
        // end or a connection.
        if ((after == null) || (after instanceof RuleEndEditPart)
                || (after instanceof ConnectionEditPart)) {
            return null;
        }

        MoveExpansionElementsCommand moveCommand = new MoveExpansionElementsCommand();
        // The moving and anchor models are set first; the container comes from child's parent part
        // and must be an IDynamicContainer, or no command is returned.
        moveCommand.setMovingModel((IGrammarModel) child.getModel());
        moveCommand.setAfterModel((IGrammarModel) after.getModel());

        IDynamicContainer container = null;
        if (child.getParent().getModel() instanceof IDynamicContainer)
            container = (IDynamicContainer) child.getParent().getModel();
        else
            return null;

        moveCommand.setContainerModel(container);
        return moveCommand;
    }
}
