/*
 * Abstract base for expansions that carry a Tag. It keeps its own child list whose first entry is
 * the tag, and it overrides the inherited child methods so every change goes through that list and
 * fires a "_children" property change. getTag reads only entry 0, so code that inserts children
 * must keep the tag first.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the data model for all expansions that have a tag
 */
public abstract class RuleExpansionWithTag extends RuleExpansion  implements IRuleExpansionWithTag {
	
	/**
	 * Built with capacity 1 before the constructor body runs, so the default tag always has a list
	 * to join.
	 */
	protected List children = new ArrayList(1); //contains the tag

	public RuleExpansionWithTag() {
    	super();
    	Tag tag = new Tag();
    	tag.setSize(10,20); //default size for tag width/heigth
    	// The parent is set and the tag added directly rather than through addChild, so no
    	// property change fires during construction.
    	tag.setParent(this);
    	this.children.add(tag);
    }

    public void setTag(Tag tag) {
        // Clears every child, not just the old tag, before addChild sets the parent and fires the
        // change.
        this.children.clear();
        addChild(tag);
    }

    public Tag getTag() {
        if (children == null) return null;
        if (children.size() <=0) 
        	return null;
        if (children.get(0) instanceof Tag){
    		return (Tag)children.get(0);   	
    	}else{
    		return null;
    	}
    }

	public List getChildren() {
		return this.children;  	
	}

	public void addChild(Object o) {
    	children.add(o);
    	if (o instanceof IDynamicModel)
    		((IDynamicModel)o).setParent(this);
    	firePropertyChange("_children", null, null);
	}

	public void addChild(Object o, int index) {
		children.add(index,o);
		if (o instanceof IDynamicModel)
			((IDynamicModel)o).setParent(this);
		firePropertyChange("_children", null, null);
	}	
    public void removeAllChildren() {
		children.clear();
		firePropertyChange("_children", null, null);
	}

	public void removeChild(Object o) {
		children.remove(o);
		firePropertyChange("_children", null, null);
	}

	public void replaceChild(IDynamicModel test,IDynamicModel replace) {
		List l = getChildren();
		if (l == null) return;
		int idx = l.indexOf(test);
		if (idx < 0) return;
		// The replacement is inserted at the old child's index before the old child is removed, so
		// it takes over the same position.
		l.add(idx,replace);
		replace.setParent(this);
		l.remove(test);
		firePropertyChange("_children", null, null);
	}
    /* (non-Javadoc)
     * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#copyAllFrom(com.ibm.voicetools.editor.graphical.model.DynamicModel)
     */
    public void copyAllFrom(DynamicModel source) {
        super.copyAllFrom(source);
        // A new Tag is filled from the source's tag rather than sharing the source's Tag object,
        // and setTag makes it this element's only child.
        if (source instanceof IRuleExpansionWithTag) {
            Tag tag = new Tag();
            tag.copyAllFrom(((IRuleExpansionWithTag) source).getTag());
            setTag(tag);
        }
    }

    //Returns the child at index, or null if that entry is null or the index is out of range
    public Object getChildAtIndex(int index) {
        try {
			if(children.get(index) == null){
				return null;
			}else{
				return children.get(index);
			}
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
    }

    /**
     * The result of indexOf, which is -1 when the child is absent.
     */
    public int getIndexOfChild(Object child) {
        if (children.indexOf(child) > -1) {
            return children.indexOf(child);
        } else
            return -1;
    }

}
