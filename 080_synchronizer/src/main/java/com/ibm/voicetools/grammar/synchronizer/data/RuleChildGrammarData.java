package com.ibm.voicetools.grammar.synchronizer.data;

/**
 * Base class for nodes inside a rule. It tracks the owning rule id, the parent element (a rule or
 * a one-of), the previous sibling and the position within the parent.
 */
public abstract class RuleChildGrammarData extends GrammarData
{
    protected String parentRuleId = null;

    protected GrammarData previousSibling;

    protected Object targetRule = null; // rule element with this id

    protected ICommentCarrier commentManager = new DefaultCommentCarrier();

    protected GrammarData parentElement; // could be the rule element or a one-of,
                                         // which allows nesting one-of elements

    protected int indexInParent = -1; // holds the index within the parent
                                      // (for ex., which rule ref / token this is
                                      // in its one-of parent)

    static Class iCommentCarrierClass;

    //----------------------------------------------------------
    /**
     * Constructor for RuleChildGrammarData.
     */
    //----------------------------------------------------------
    public RuleChildGrammarData()
    {
        // The rule id is null here; the subclass constructors shown replace it with "".
        this.parentRuleId = null;
    }

    //----------------------------------------------------------
    /**
     * Constructor for RuleChildGrammarData.
     * 
     * @param ruleId
     */
    //----------------------------------------------------------
    public RuleChildGrammarData(String ruleId)
    {
        this.parentRuleId = ruleId;
    }

    //----------------------------------------------------------
    /**
     * Returns the ruleId.
     * 
     * @return String
     */
    //----------------------------------------------------------
    public String getParentRuleId()
    {
        return parentRuleId;
    }

    //----------------------------------------------------------
    /**
     * Sets the ruleId.
     * 
     * @param ruleId
     *            The ruleId to set
     */
    //----------------------------------------------------------
    public void setParentRuleId(String ruleId)
    {
        this.parentRuleId = ruleId;
    }

    //----------------------------------------------------------
    /**
     * @return GrammarData
     */
    //----------------------------------------------------------
    public GrammarData getPreviousSibling()
    {
        return previousSibling;
    }

    //----------------------------------------------------------
    /**
     * @param data
     */
    //----------------------------------------------------------
    public void setPreviousSibling(GrammarData data)
    {
        this.previousSibling = data;
    }

    //----------------------------------------------------------
    /**
     * @return GrammarData
     */
    //----------------------------------------------------------
    public GrammarData getParentElement()
    {
        return parentElement;
    }

    //----------------------------------------------------------
    /**
     * @param data
     */
    //----------------------------------------------------------
    public void setParentElement(GrammarData data)
    {
        this.parentElement = data;
    }

    //----------------------------------------------------------
    /**
     * @param targetRule
     *            The targetRule to set.
     */
    //----------------------------------------------------------
    public void setTargetRule(Object targetRule)
    {
        this.targetRule = targetRule;
    }

    //----------------------------------------------------------
    /**
     * @return Returns the targetRule.
     */
    //----------------------------------------------------------
    public Object getTargetRule()
    {
        return targetRule;
    }

    public abstract String getText();

    //----------------------------------------------------------
    /**
     * @return Returns the indexInParent.
     */
    //----------------------------------------------------------
    public int getIndexInParent()
    {
        return indexInParent;
    }

    /**
     * @param string
     *            index within parent
     */
    public void setIndexInParent(int string)
    {
        // -1, the initial value, means no position has been assigned.
        this.indexInParent = string;
    }

    /**
     * Returns the comment manager when asked for an ICommentCarrier,
     * otherwise defers to the superclass.
     */
    public Object getAdapter(Class adapter)
    {
        // The ICommentCarrier Class object is looked up by name once and cached in a static field.
        // The argument is compared by identity, so only that exact Class matches, not a subtype.
        if (adapter == (iCommentCarrierClass == null
                ? (iCommentCarrierClass = classForName("com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier")) //$NON-NLS-1$
                : iCommentCarrierClass))
        {
            // The same carrier instance is returned, so edits made through the adapter change this
            // node's comments.
            return commentManager;
        }
        return super.getAdapter(adapter);
    }

    public ICommentCarrier getCommentManager()
    {
        return commentManager;
    }

    /**
     * The checked ClassNotFoundException is turned into NoClassDefFoundError, so getAdapter needs
     * no throws clause.
     */
    static Class classForName(String className) {
        try {
           return Class.forName(className);
        } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError(e.getMessage());
        }
     }
}
