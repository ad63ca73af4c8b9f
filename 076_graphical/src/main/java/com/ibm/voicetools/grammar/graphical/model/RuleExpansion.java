/*
 * Abstract base for grammar expansions drawn in the graphical editor. Each instance owns a comment
 * carrier and registers itself as that carrier's listener, so the first comment added or the last
 * one removed fires a "comment" property change. It finds its neighbours and its following
 * connector by position in the parent's child list, stepping over one connection or rule-end
 * entry. copyAllFrom also copies comments along with the inherited state.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.synchronizer.data.DefaultCommentCarrier;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentListener;

import java.util.List;

/**
 * This is the base class for all rule expansion classes
 */
public abstract class RuleExpansion extends GrammarElement implements IRuleExpansion, ICommentListener {
	/**
	 * Each instance gets its own carrier, which getCommentManager returns and getAdapter hands out
	 * for ICommentCarrier.
	 */
	protected ICommentCarrier commentManager = new DefaultCommentCarrier();
	public RuleExpansion() {
		super();
		// Registering in the constructor means add and remove callbacks arrive from the moment the
		// object exists.
		commentManager.addCommentListener(this);
	}

    public RuleAlternative getAlternative() {
        if (getParent() instanceof RuleAlternative) {
            return (RuleAlternative) getParent();
        } else {
            return null;
        }
    }

    /**
     * Position among expansions only, skipping Connection, ConnectionWithTag and IRule entries.
     * For example, [rule, Connection, A, Connection, this] gives 1. It returns -1 if this is not
     * found, and it needs a non-null parent.
     */
    public int getIndexInParent() {
        List parentList = this.getParent().getChildren();
        int count = 0;
        Object o = null;
        for (int i = 0; i < parentList.size(); i++) {
            o = parentList.get(i);
            if ((o instanceof Connection) || (o instanceof ConnectionWithTag)
                    || (o instanceof IRule)) {
                //skip
            } else {
                if (o == this)
                    return count;
                count++;
            }
        }
        return -1;
    }

    /**
     * Raw position in the parent's list, matched by identity, or -1 if absent.
     */
    public int getRealIndexInParent() {
        List parentList = this.getParent().getChildren();
        int count = 0;
        Object o = null;
        for (int i = 0; i < parentList.size(); i++) {
            o = parentList.get(i);
            if (o == this)
                return count;
            count++;
        }
        return -1;
    }

    /**
     * Steps back over one Connection, RuleEnd, ConnectionWithTag or RuleEndWithTag entry, so [A,
     * ConnectionWithTag, this] yields A. A non-expansion entry at that spot yields null.
     */
    public IRuleExpansion getPreviousSibling() {
        int theIndex = getRealIndexInParent();
        if (theIndex <= 0)
            return null;

        List parentList = this.getParent().getChildren();
        Object o = null;
        if (parentList == null)
            return null;
        if (parentList.size() <= 0)
            return null;

        o = parentList.get(theIndex - 1);

        if ((o instanceof Connection) || (o instanceof RuleEnd)
                || (o instanceof ConnectionWithTag)
                || (o instanceof RuleEndWithTag)) {
            if (theIndex - 2 < 0)
                return null;
            //skip
            o = parentList.get(theIndex - 2);
        }

        if (o instanceof IRuleExpansion) {
            return (IRuleExpansion) o;
        } else {
            return null;
        }
    }

    /**
     * Forward counterpart of getPreviousSibling. [this, Connection, B] yields B, while [this,
     * RuleEnd] yields null because nothing follows.
     */
    public IRuleExpansion getNextSibling() {
        int theIndex = getRealIndexInParent();
        if (theIndex < 0)
            return null;
        List parentList = this.getParent().getChildren();
        Object o = null;
        if (parentList == null)
            return null;
        if (parentList.size() <= 0)
            return null;
        if (parentList.size() > theIndex + 1) {
            o = parentList.get(theIndex + 1);

            if ((o instanceof Connection) || (o instanceof RuleEnd)
                    || (o instanceof ConnectionWithTag)
                    || (o instanceof RuleEndWithTag)) {
                if (theIndex + 2 >= parentList.size())
                    return null;
                o = parentList.get(theIndex + 2);
            }

            if (o instanceof IRuleExpansion) {
                return (IRuleExpansion) o;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public ICommentCarrier getCommentManager() {
        return commentManager;
    }

    public Object getAdapter(Class adapter) {
        if (adapter == ICommentCarrier.class) {
            return commentManager;
        } else {
            return super.getAdapter(adapter);
        }
    }
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#copyAllFrom(com.ibm.voicetools.editor.graphical.model.DynamicModel)
	 */
	public void copyAllFrom(DynamicModel source) {
		// The superclass copies the base state first. Copies of the source's comments are then
		// added to this carrier, and comments already on this instance are not cleared here.
		super.copyAllFrom(source);
		if (source instanceof IRuleExpansion) {
			List comments = ((IRuleExpansion)source).getCommentManager().getCommentsList();
			if (comments != null) 
				getCommentManager().addCommentsCopyFromList(comments);
		}
	}
	
    /**
     * Returns the parent's entry immediately after this one if it is an IConnector, or null when
     * this is not among the parent's children.
     */
    public IConnector getConnector() {
        int index = this.getRealIndexInParent();
        if (index == -1)
            return null;
        if (index < this.getParent().getChildren().size()) {
            if (this.getParent().getChildAtIndex(index + 1) instanceof IConnector) {
                return (IConnector) this.getParent().getChildAtIndex(index + 1);
            } else {
                return null;
            }

        } else {
            return null;
        }

    }

    /**
     * Callback from the carrier. It fires a "comment" change with old value null so that listeners
     * on this element can update.
     */
    public void firstCommentAdded() {
        this.firePropertyChange("comment", null, "add comment");
    }

    /**
     * Counterpart callback for when the carrier becomes empty, using the same property name with a
     * different new value.
     */
    public void allCommentsRemoved() {
        this.firePropertyChange("comment", null, "remove comment");
    }

}
