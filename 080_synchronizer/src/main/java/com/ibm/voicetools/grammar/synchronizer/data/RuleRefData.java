/*
 * Represents a reference from a rule to another rule, carrying the target as a URI, the grammar
 * media type and a special-rule name. getURI normalizes the stored URI on every read: it trims it
 * and, for any type other than the ABNF media type, strips one leading '#'. getText and the "text"
 * property return this normalized form, while setURI and the "text" setter store the raw value.
 * Tag text and the contains-tag flag come from RuleChildTagCarrierGrammarData.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

public class RuleRefData extends RuleChildTagCarrierGrammarData
{
    public static final String TYPE_SRG_XML = "application/srgs+xml"; //$NON-NLS-1$

    public static final String TYPE_SRG_ABNF = "application/srgs"; //$NON-NLS-1$

    public static final String TYPE_SRG_UNSET = ""; //$NON-NLS-1$

    /**
     * The empty string means no special rule. NULL, VOID and GARBAGE are the SRGS special rule
     * names that can be stored instead.
     */
    public static final String SPECIAL_UNSET = ""; //$NON-NLS-1$

    public static final String SPECIAL_NULL = "NULL"; //$NON-NLS-1$

    public static final String SPECIAL_VOID = "VOID"; //$NON-NLS-1$

    public static final String SPECIAL_GARBAGE = "GARBAGE"; //$NON-NLS-1$

    public static final String ID_PROP_TYPE = "ruleref_type"; //$NON-NLS-1$

    public static final String ID_PROP_SPECIAL = "ruleref_special"; //$NON-NLS-1$

    protected String special, uri, type;

    //----------------------------------------------------------
    /**
     * Constructor for RuleRefData.
     */
    //----------------------------------------------------------
    public RuleRefData()
    {
        // Empty strings make the getters return non-null values on a default-built node.
        // makeSimpleClone builds from this constructor.
        this.parentRuleId = ""; //$NON-NLS-1$
        this.previousSibling = null;
        this.uri = ""; //$NON-NLS-1$
        this.special = ""; //$NON-NLS-1$
        this.type = ""; //$NON-NLS-1$
    }

    //----------------------------------------------------------
    /**
     * Constructor for RuleRefData.
     * 
     * @param id
     * @param type
     * @param uri
     * @param isForeignRule
     * @param parentRuleId
     * @param previousSibling
     */
    //----------------------------------------------------------
    public RuleRefData(String id, String type, String uri, boolean isForeignRule,
            String parentRuleId, GrammarData previousSibling)
    {
        // super(id) stores id as parentRuleId, which is overwritten below. special is not assigned
        // here, so it stays null and getSpecial returns null.
        super(id);
        this.uri = uri;
        this.type = type;
        this.parentRuleId = parentRuleId;
        this.previousSibling = previousSibling;
    }

    /**
     * Returns the uri.
     * 
     * @return String
     */
    public String getURI()
    {
        // A null URI is replaced by an empty string and stored, so later reads and clones see "".
        if (null == this.uri)
            this.uri = "";

        String retVal = this.uri.trim();
        if (retVal.equals(""))
        {
            return retVal;
        }
        // equals is called on the constant, so a null type takes the other branch and still has
        // its '#' removed.
        if (TYPE_SRG_ABNF.equals(this.type))
        {
            // ABNF references are returned unchanged
        }
        else
        {
            // Only one leading '#' is removed: "#greeting" becomes "greeting" and "##x" becomes
            // "#x". With the ABNF type, "#greeting" is returned as is. The empty check above keeps
            // substring(0, 1) from failing.
            if (retVal.substring(0, 1).equals("#"))
            {
                retVal = retVal.substring(1); //remove the "#" sign
            }
        }
        return retVal;
    }

    /**
     * Sets the URI.
     * 
     * @param rule
     *            The rule to set
     */
    public void setURI(String rule)
    {
        this.uri = rule;
    }

    public void setType(String t)
    {
        type = t;
    }

    public void echo()
    {
        System.out.println("RULE REFERENCE:"); //$NON-NLS-1$
        System.out.println("uri \t: " + getURI()); //$NON-NLS-1$
        System.out.println("type \t: " + getType()); //$NON-NLS-1$
        System.out.println("special : " + getSpecial()); //$NON-NLS-1$
        System.out.println("in Rule\t: " + getParentRuleId()); //$NON-NLS-1$
        if (null != this.getPreviousSibling())
            System.out
                    .println("Previous sibling msg class\t: " + getPreviousSibling().getClass().getName()); //$NON-NLS-1$

    }

    public String getType()
    {
        return type;
    }

    public String getSpecial()
    {
        return special;
    }

    public void setSpecial(String string)
    {
        this.special = string;
    }

    public String getText()
    {
        return getURI();
    }

    public GrammarData makeSimpleClone()
    {
        // Copies the links, index, special, type and raw uri. Tag text and the contains-tag flag
        // are not copied, so the clone starts with empty tag text and false.
        RuleRefData newGrData = new RuleRefData();

        newGrData.parentElement = this.parentElement;
        newGrData.previousSibling = this.previousSibling;
        newGrData.parentRuleId = this.parentRuleId;
        newGrData.targetRule = this.targetRule;
        newGrData.indexInParent = this.indexInParent;

        newGrData.special = this.special;
        newGrData.type = this.type;
        newGrData.uri = this.uri;

        try
        {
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

    public Object getPropertyValue(Object propName)
    {
        if (propName.equals(RuleRefData.ID_PROP_SPECIAL))
            return this.getSpecial();
        else if (propName.equals(RuleRefData.ID_PROP_TYPE))
            return this.getType();
        else if (propName.equals("text")) //$NON-NLS-1$
            return this.getText();

        return super.getPropertyValue(propName);
    }

    public boolean setPropertyValue(Object propName, Object newValue)
    {
        if (propName.equals(RuleRefData.ID_PROP_SPECIAL))
        {
            // newValue must be non-null. special and type are stored without being checked against
            // the constants above.
            setSpecial(newValue.toString());
            return true;
        }
        else if (propName.equals(RuleRefData.ID_PROP_TYPE))
        {
            setType(newValue.toString());
            return true;
        }
        else if (propName.equals("text")) //$NON-NLS-1$
        {
            // Stores the raw string, so the value read back through "text" can differ. Setting "
            // #main" reads back "main", or "#main" when the type is ABNF.
            setURI(newValue.toString());
            return true;
        }

        return super.setPropertyValue(propName, newValue);
    }
}
