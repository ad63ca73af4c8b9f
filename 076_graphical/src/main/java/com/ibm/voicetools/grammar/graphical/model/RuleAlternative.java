/*
 * RuleAlternative is a container in the graphical grammar model that holds an ordered list of
 * expansions. Its IRuleExpansionContainer methods map directly onto the inherited child list. It
 * is also an expansion itself, so it finds its neighbours by position in its parent's child list,
 * stepping over one connector entry between expansions. Three lookups climb the parent chain to
 * find the enclosing sequence rule, the top rule and the grammar, and cache what they find in
 * fields. setParent clears those caches, so an alternative that has moved recomputes them on the
 * next call.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.AlternativeEditPart;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * This is the data model for the rule alternative connections. Each rule alternative has 
 * a list of rule expansions and where child connections are added.
 */
public class RuleAlternative extends GrammarDrawableContainer 
	implements IRuleExpansion, IRuleExpansionContainer { 

	/**
	 * Cache for getTheRule. It is only filled when a rule is found, and relevantRuleChanged resets
	 * it to null.
	 */
	protected IRule topRule = null;
	/**
	 * Cache for getSequenceRule, reset by relevantRuleChanged.
	 */
	protected IRule sequenceRule = null;
	/**
	 * Cache for getParentRuleAbove, reset by relevantRuleChanged.
	 */
	protected IRule parentRuleAbove = null;
	
	boolean builtFromSource = false;

	/**
	 * Nothing in this class assigns it, so isEditable reports false unless a subclass or other
	 * code in the package sets it.
	 */
	protected boolean  isEditable = false;

	public EditPart createEditPart() {
		return new AlternativeEditPart(this); 
	}
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_ALTERNATIVE_SIZE;
	}  

	/**
	 * A null child list counts as zero here, while getNumExpansions calls size() on the list
	 * directly.
	 */
	public int getNumberOfChildren() {
		if (getChildren() == null) return 0;
		return getChildren().size();
	}
	
	public RuleAlternative getAlternative() {
		if (getParent() instanceof RuleAlternative) {
			return (RuleAlternative) getParent();
		} else {
			return null;
		}
	}
	
	/**
	 * Counts only siblings that are not a Connection, ConnectionWithTag or IRule, which gives the
	 * position among expansions. For example, with parent children [rule, A, Connection, this],
	 * the result is 1. It returns -1 when this is not in the list, and it needs a non-null parent.
	 */
	public int getIndexInParent() {
		List parentList = this.getParent().getChildren();
		int count = 0;
		Object o = null;
		for (int i=0; i<parentList.size(); i++) {
			o = parentList.get(i);
			if ((o instanceof Connection) || (o instanceof ConnectionWithTag) || 
			    (o instanceof  IRule)) {
				//skip
			} else {
				if (o == this) return count;
				count++;
			}
		}	
		return -1;
	}
	/**
	 * Gives the raw position in the parent's list, counting connectors and rules, and matches by
	 * identity. It returns -1 if absent.
	 */
	public int getRealIndexInParent() {
		List parentList = this.getParent().getChildren();
		int count = 0;
		Object o = null;
		for (int i=0; i<parentList.size(); i++) {
			o = parentList.get(i);
			if (o == this) return count;
			count++;
		}	
		return -1;
	}
	/**
	 * Reads the entry just before this one. If that entry is a Connection or RuleEnd, it steps
	 * back one more, so [A, Connection, this] yields A. Only those two types are stepped over
	 * here, and only once.
	 */
	public IRuleExpansion getPreviousSibling() {
		int theIndex = getRealIndexInParent();
		// An index of 0 means this is first, and -1 means it is not in the list. Either way there
		// is no predecessor.
		if (theIndex <= 0) return null;
		
		List parentList = this.getParent().getChildren();
		Object o = null;
		if (parentList   == null) return null;
		if (parentList.size() <=0) return null;
		
		o = parentList.get(theIndex-1);
		
		if ((o instanceof Connection) || (o instanceof RuleEnd)) {
			if (theIndex - 2 < 0) return null;
			//skip
			o = parentList.get(theIndex-2);
		} 
		
		if (o instanceof IRuleExpansion) {
			return (IRuleExpansion) o;
		} else {
			return null;
		}
	}

	/**
	 * Mirrors getPreviousSibling forward. [this, Connection, B] yields B, while [this, Connection]
	 * yields null because nothing follows the connector.
	 */
	public IRuleExpansion getNextSibling() {
		int theIndex = getRealIndexInParent();
		if (theIndex < 0) return null;
		List parentList = this.getParent().getChildren();
		Object o = null;
		if (parentList   == null) return null;
		if (parentList.size() <=0) return null;
		if(parentList.size()>theIndex + 1 ){
			o = parentList.get(theIndex+1);
			
			if ((o instanceof Connection) || (o instanceof RuleEnd)) {
				if (theIndex + 2 >= parentList.size()) return null;
				o = parentList.get(theIndex+2);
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


	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.grammar.graphical.model.IRuleExpansion#getCommentManager()
	 */
	public ICommentCarrier getCommentManager() {
		// An alternative has no comment carrier, and getAdapter below returns null for every type
		// as well.
		return null;
	}
	
	/**
	 * An alternative has no text: getText and getDefaultText return an empty string, and setText
	 * discards its argument.
	 */
	public String getText() {
		return "";
	}
	public void setText(String text) {
	}
	public String getDefaultText() {
		return "";
	}
	public void setBuiltFromSource(boolean builtFromSource){
		this.builtFromSource = builtFromSource;
	}
	public boolean builtFromSource() {
		return  builtFromSource;
	}
	public boolean isEditable() {
		return isEditable;
	}
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/**
	 * Climbs to the nearest TopStackContainer and takes its first child. If that child is a
	 * RuleSequenceContainer, the result is that container's first child, provided it is an IRule.
	 */
	public IRule getTheRule() {
		if (topRule!=null) return topRule;
		IDynamicContainer top = getParent();
		while (!(top instanceof TopStackContainer) && top !=null) {
			top = top.getParent();
		}
		if (top == null) return null;
		List children = top.getChildren();
		if (children == null) return null;
		Object child = children.get(0);
		if (child instanceof RuleSequenceContainer) {
			 children = ((RuleSequenceContainer)child).getChildren();
			 if (children == null) return null;
			 child = children.get(0);
			 if (child instanceof IRule) {
				 // An EmbeddedRule yields null and is not cached, so every call repeats the walk.
				 if (child instanceof EmbeddedRule) return null;
				 topRule = (IRule)child;
				 return topRule;
			 } else {
			 return null;
			 }
		} else {
			return null;
		}
	}

	/**
	 * Starts above the sequence rule's own container and returns the first child of the nearest
	 * enclosing RuleSequenceContainer if that child is a rule. The result is cached.
	 */
	public IRule getParentRuleAbove() {
		if (parentRuleAbove!=null) return parentRuleAbove;
		IRule rule = this.getSequenceRule();
		if (rule == null) return null;
		IDynamicContainer top = rule.getParent();
		// The walk starts at the grandparent of the sequence rule. That way the container holding
		// the sequence rule itself is not matched again, and the next enclosing
		// RuleSequenceContainer is found instead.
		if (top != null) top = top.getParent();
		while (!(top instanceof RuleSequenceContainer) && top !=null) {
			top = top.getParent();
		}
		if (top == null) return null;
		List children = top.getChildren();
		if (children == null) return null;
		Object child = children.get(0);
		if (child instanceof IRule) {
			parentRuleAbove = (IRule)child;
			return parentRuleAbove;
		} else {
			return null;
		}
	}
	/**
	 * Returns this object when a subclass also implements IRule. Otherwise it returns the first
	 * child of the nearest enclosing RuleSequenceContainer if that child is an IRule.
	 */
	public IRule getSequenceRule() {
		if (sequenceRule!=null) return sequenceRule;
		if (this instanceof IRule) {
			sequenceRule = (IRule)this;	
			return sequenceRule;
		}
		IDynamicContainer top = this.getParent();
		while (!(top instanceof RuleSequenceContainer) && top !=null) {
			top = top.getParent();
		}
		if (top == null) return null;
		List children = top.getChildren();
		if (children == null) return null;
		Object child = children.get(0);
		if (child instanceof IRule) {
			sequenceRule = (IRule)child;
			return sequenceRule;
		} else {
			return null;
		}
	}
	/**
	 * Clears all three rule caches so that the next lookups walk the current parent chain again.
	 */
	public void relevantRuleChanged() {
		parentRuleAbove = null;
		topRule = null;
		sequenceRule = null;
	}
	
	/**
	 * The caches are cleared after the new parent is set, so a later lookup climbs from the new
	 * position instead of returning rules found under the old one.
	 */
	public void setParent(IDynamicContainer container) {
		super.setParent(container);
		relevantRuleChanged();
	}
	public void addExpansion(IRuleExpansion expansion) {
		addChild(expansion);		
	}
	/**
	 * Returns the position the expansion had before removal. If it is not a child, the result is
	 * -1 and nothing is removed.
	 */
	public int removeExpansion(IRuleExpansion expansion) {
		int index = getChildren().indexOf(expansion);
		if (index>=0) {
			removeChild(expansion);
		}
		return index;
	}
	public void addExpansionAt(int index, IRuleExpansion expansion){
		addChild(expansion,index);
	}
	/**
	 * Inserts the expansion at the current position of e, so it lands just before e. If e is not a
	 * child, nothing is added.
	 */
	public void addExpansionAt(IRuleExpansion expansion, IGrammarElement e) {
		int index = getChildren().indexOf(e);
		if (index<0){
			return;
		}
		addChild(expansion, index);
	}
	
	public List getExpansions() {
		return getChildren();
	}

	/**
	 * Replaces the whole child list: it clears it first, then adds each element in iteration order
	 * through addChild.
	 */
	public void setExpansions(List expansions) {
		this.removeAllChildren();
		Iterator i = expansions.iterator();
		while (i.hasNext()) {
			this.addChild(i.next());
		}
		
	}

	public void replaceExpansion(IRuleExpansion expansion, IRuleExpansion replacingExpansion) {
		replaceChild(expansion,replacingExpansion);
	}

	public int getNumExpansions() {
		return getChildren().size();
	}

	/**
	 * getTheRule fills topRule as a side effect. The grammar is found only through the exact chain
	 * topRule to RuleSequenceContainer to StackContainer to Grammar, and any other link gives
	 * null.
	 */
	public Grammar getTheGrammar() {
		if (getTheRule()!= null) {
			IDynamicContainer parent = topRule.getParent();
			if (!(parent instanceof RuleSequenceContainer)) {
				return null;
			}
			parent = ((RuleSequenceContainer)parent).getParent();
			if (!(parent instanceof StackContainer)) {
				return null;
			}
			parent = ((StackContainer)parent).getParent();
			if (!(parent instanceof Grammar)) {
				return null;
			}
			return (Grammar)parent;
		} else {
			return null;
		}
	
	}

	/**
	 * Returns the entry right after this one in the parent's list when that entry is an
	 * IConnector. If this is not among the parent's children, it returns null.
	 */
	public IConnector getConnector() {
		int index =this.getRealIndexInParent();
		if(index == -1 ) return null;
		if ( index < this.getParent().getChildren().size() ) {
			if(  this.getParent().getChildAtIndex(index + 1) instanceof IConnector) {
				return (IConnector) this.getParent().getChildAtIndex(index + 1) ;
			}
			else{
				return null;
			}
			
		}else{
			return null;
		}
		
	}


	
	
	
	
}
