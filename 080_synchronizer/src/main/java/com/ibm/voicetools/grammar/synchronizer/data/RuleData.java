/*
 * Represents a grammar rule: its id, scope and index, tag text with a contains-tag flag, a comment
 * carrier, and the ids used while renaming a rule. setPropertyValue accepts scope as a number, a
 * numeric string, or the words private, public and root, and it folds root into public.
 * getPropertyValue reports scope back only as "private" or "public". makeSimpleClone copies the
 * id, scope and rename ids plus comments and other properties, and getAdapter returns the comment
 * carrier when asked for the ICommentCarrier class.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

public class RuleData extends GrammarData implements ITagCarrierData
{
    /**
     * Its value equals the plain "text" key, so the id is read and written under "text".
     */
    public static final String ID_PROP_ID = "text"; //$NON-NLS-1$

    public static final String ID_PROP_SCOPE = "scope"; //$NON-NLS-1$

    // Scope, based on SRG speak:
    // public supersedes root
    public static final int SCOPE_PRIVATE = 0;

    /**
     * setPropertyValue stores this value for both public and root input, so a property-driven
     * update leaves SCOPE_ROOT in scope only if setScope is called directly.
     */
    public static final int SCOPE_PUBLIC = 1;

    public static final int SCOPE_ROOT = 2;

    /**
     * Starts true here, unlike the rule child tag carriers, whose flag starts false.
     */
    protected boolean containsTag = true;

    protected ICommentCarrier commentManager = new DefaultCommentCarrier();

    /**
     * Only tagText has an initializer. Each constructor assigns id, and getId turns a null id into
     * an empty string.
     */
    protected String id, tagText = ""; //$NON-NLS-1$

    /**
     * Only index gets -1. scope defaults to 0, which is SCOPE_PRIVATE, and each constructor
     * assigns it anyway.
     */
    protected int scope, index = -1;

    protected String idRuleBefore = null; // used for renaming the rule

    protected String idRuleAfter = null; // holds the rule after the rename

    /**
     * Holds the ICommentCarrier class, loaded by name on the first getAdapter call and reused
     * afterwards. Being static, it is separate from the field with the same name in
     * RuleChildGrammarData.
     */
    static Class iCommentCarrierClass;

    //----------------------------------------------------------
    /**
     * Constructor for RuleData.
     */
    //----------------------------------------------------------
    public RuleData()
    {
        // A default-built rule has an empty id and private scope.
        this.id = ""; //$NON-NLS-1$ 
        this.scope = RuleData.SCOPE_PRIVATE;
    }

    //----------------------------------------------------------
    /**
     * Constructor for RuleData.
     */
    //----------------------------------------------------------
    public RuleData(String id, int scope)
    {
        super();
        this.id = id;
        this.scope = scope;
    }

    //----------------------------------------------------------
    /**
     * Constructor for RuleData.
     */
    //----------------------------------------------------------
    public RuleData(String id, int scope, String idBefore, String idAfter)
    {
        super();
        this.id = id;
        this.scope = scope;
        this.idRuleBefore = idBefore;
        this.idRuleAfter = idAfter;
    }

    //----------------------------------------------------------
    /**
     * Returns the id.
     * 
     * @return String
     */
    //----------------------------------------------------------
    public String getId()
    {
        // Replaces a null id with an empty string and keeps it, so getId never returns null.
        if (null == this.id)
            this.id = ""; //$NON-NLS-1$
        return id;
    }

    //----------------------------------------------------------
    /**
     * Sets the id.
     * 
     * @param id
     *            The id to set
     */
    //----------------------------------------------------------
    public void setId(String id)
    {
        this.id = id;
    }

    //----------------------------------------------------------
    /**
     * Returns the scope.
     * 
     * @return int
     */
    //----------------------------------------------------------
    public int getScope()
    {
        return scope;
    }

    //----------------------------------------------------------
    /**
     * Sets the scope.
     * 
     * @param scope
     *            The scope to set
     */
    //----------------------------------------------------------
    public void setScope(int scope)
    {
        this.scope = scope;
    }

    //----------------------------------------------------------
    /**
     * Returns the idRuleAfter.
     * 
     * @return String
     */
    //----------------------------------------------------------
    public String getIdRuleAfter()
    {
        return idRuleAfter;
    }

    //----------------------------------------------------------
    /**
     * Sets the idRuleAfter.
     * 
     * @param idRuleAfter
     *            The idRuleAfter to set
     */
    //----------------------------------------------------------
    public void setIdRuleAfter(String idRuleAfter)
    {
        this.idRuleAfter = idRuleAfter;
    }

    //----------------------------------------------------------
    /**
     * Returns the idRuleBefore.
     * 
     * @return String
     */
    //----------------------------------------------------------
    public String getIdRuleBefore()
    {
        return idRuleBefore;
    }

    //----------------------------------------------------------
    /**
     * Sets the idRuleBefore.
     * 
     * @param idRuleBefore
     *            The idRuleBefore to set
     */
    //----------------------------------------------------------
    public void setIdRuleBefore(String idRuleBefore)
    {
        this.idRuleBefore = idRuleBefore;
    }

    public GrammarData makeSimpleClone()
    {
        // The clone starts from the default constructor. Only id, the rename ids and scope are
        // copied, so on the clone tagText is empty, containsTag is true and index is -1.
        RuleData newGrData = new RuleData();

        newGrData.id = this.id;
        newGrData.idRuleAfter = this.idRuleAfter;
        newGrData.idRuleBefore = this.idRuleBefore;
        newGrData.scope = this.scope;

        try
        {
            // If cloning the comment carrier throws, the trace is printed and the clone keeps its
            // own fresh DefaultCommentCarrier.
            newGrData.commentManager = (ICommentCarrier) this.commentManager
                    .clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        if (null != this.otherProperties)
        {
            newGrData.getOtherPropertiesMap().putAll(getOtherPropertiesMap());
        }

        return newGrData;
    }

    /**
     * @return Returns the index.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * @param index
     *            The index to set.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getTagText()
    {
        return this.tagText;
    }

    public void setTagText(String text)
    {
        this.tagText = text;
    }

    /**
     * Returns the comment manager when asked for an ICommentCarrier,
     * otherwise defers to the superclass.
     */
    public Object getAdapter(Class adapter)
    {
        // Compares Class objects by identity. The ICommentCarrier class is resolved once and
        // cached, and any other adapter request goes to the superclass.
        if (adapter == (iCommentCarrierClass == null
                ? (iCommentCarrierClass = classForName("com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier")) //$NON-NLS-1$
                : iCommentCarrierClass))
        {
            return commentManager;
        }
        return super.getAdapter(adapter);
    }

    public ICommentCarrier getCommentManager()
    {
        return commentManager;
    }

    public Object getPropertyValue(Object propName)
    {
        if (propName.equals(RuleData.ID_PROP_ID))
        {
            return this.getId();
        }
        else if (propName.equals(RuleData.ID_PROP_SCOPE))
        {
            // Any scope other than SCOPE_PRIVATE reads as "public", so SCOPE_ROOT set through
            // setScope is also reported as "public".
            if (this.getScope() == RuleData.SCOPE_PRIVATE)
                return "private"; //$NON-NLS-1$
            else
                return "public"; //$NON-NLS-1$
        }
        else if (propName.equals("text")) //$NON-NLS-1$
        {
            return this.getId();
        }

        return super.getPropertyValue(propName);
    }

    public boolean setPropertyValue(Object propName, Object newValue)
    {
        if (propName.equals(RuleData.ID_PROP_ID))
        {
            // newValue must be non-null. Its string form becomes the id, with no check for
            // emptiness or duplicates.
            setId(newValue.toString());
            return true;
        }
        else if (propName.equals(RuleData.ID_PROP_SCOPE))
        {
            // Numbers go through intValue: 0 stores private, 1 and 2 both store public, and any
            // other value returns false and leaves scope unchanged. A Double of 1.9 becomes 1 and
            // so sets public.
            if (newValue instanceof Number)
            {
                int num = ((Number) newValue).intValue();
                if (num == RuleData.SCOPE_PRIVATE)
                {
                    setScope(num);
                    return true;
                }
                else if (num == RuleData.SCOPE_PUBLIC || num == RuleData.SCOPE_ROOT)
                {
                    // public supersedes root
                    setScope(RuleData.SCOPE_PUBLIC);
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                // check for string
                if (newValue.toString().equals("private")) //$NON-NLS-1$
                {
                    // Word matches are exact and case-sensitive, and they are checked before any
                    // numeric parsing.
                    setScope(RuleData.SCOPE_PRIVATE);
                    return true;
                }
                else if (newValue.toString().equals("public")) //$NON-NLS-1$
                {
                    setScope(RuleData.SCOPE_PUBLIC);
                    return true;
                }
                else if (newValue.toString().equals("root")) //$NON-NLS-1$
                {
                    // public supersedes root
                    setScope(RuleData.SCOPE_PUBLIC);
                    return true;
                }

                // otherwise, maybe it's a String-ized number
                int num;
                try
                {
                    // Numeric strings follow the same mapping as Number input: "0" sets private,
                    // "1" or "2" sets public, and "5" returns false. A leading or trailing space
                    // makes parseInt fail, so the call returns false.
                    num = Integer.parseInt(newValue.toString());
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
                // This point is reached only when the string is not exactly "private", "public" or
                // "root", because matching is case-sensitive. A non-numeric string such as
                // "Public" fails the parse above and is rejected.
                if (num == RuleData.SCOPE_PRIVATE)
                {
                    setScope(num);
                    return true;
                }
                else if (num == RuleData.SCOPE_PUBLIC || num == RuleData.SCOPE_ROOT)
                {
                    // public supersedes root
                    setScope(RuleData.SCOPE_PUBLIC);
                    return true;
                }
                else
                {
                    return false;
                }
            }

        }
        else if (propName.equals("text")) //$NON-NLS-1$
        {
            setId(newValue.toString());
            return true;
        }

        return super.setPropertyValue(propName, newValue);
    }

    public boolean containsTag()
    {
        return containsTag;
    }

    public void setContainsTag(boolean containsTag)
    {
        this.containsTag = containsTag;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so getAdapter needs no
     * checked-exception handling.
     */
    static Class classForName(String className) {
        try {
           return Class.forName(className);
        } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError(e.getMessage());
        }
     }
}
