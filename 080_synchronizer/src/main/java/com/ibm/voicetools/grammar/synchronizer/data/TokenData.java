/*
 * Represents a token in a rule: its text, an optional language and a has-tag flag, plus the tag
 * text inherited from RuleChildTagCarrierGrammarData. The property methods trim the key and accept
 * "Language", "text" and "HasTag", passing other keys to the superclass. The flag is read and
 * written as the strings "true" and "false".
 */
package com.ibm.voicetools.grammar.synchronizer.data;

public class TokenData extends RuleChildTagCarrierGrammarData
{
    public static final String ID_PROP_LANGUAGE = "Language"; //$NON-NLS-1$

    public static final String ID_PROP_HAS_TAG = "HasTag"; //$NON-NLS-1$

    /**
     * language starts null, so getLanguage can return null and echo prints it only when it is set.
     * text starts empty, and getText turns a null text back into an empty one.
     */
    protected String language = null, text = ""; //$NON-NLS-1$

    /**
     * Kept apart from the inherited containsTag flag. The methods in this class read and write
     * only bHasTag.
     */
    protected boolean bHasTag = false; //true if token contains at least one tag

    //----------------------------------------------------------
    /**
     * Constructor for TokenData.
     */
    //----------------------------------------------------------
    public TokenData()
    {
        // Sets an empty rule id in place of the superclass default null, while language stays
        // null. makeSimpleClone builds from this constructor.
        this.parentRuleId = ""; //$NON-NLS-1$
        this.previousSibling = null;
    }

    //----------------------------------------------------------
    /**
     * Constructor for TokenData.
     * 
     * @param id
     */
    //----------------------------------------------------------
    public TokenData(String id, String lang, String text, boolean hasTag,
            String parentRuleId, GrammarData previousSibling)
    {
        // super(id) stores id as parentRuleId, which the parentRuleId argument overwrites below,
        // so id is not kept.
        super(id);
        this.language = lang;
        this.text = text;
        this.bHasTag = hasTag;
        this.parentRuleId = parentRuleId;
        this.previousSibling = previousSibling;
    }

    public boolean hasTag()
    {
        return bHasTag;
    }

    public void setHasTag(boolean b)
    {
        bHasTag = b;
    }

    public String getLanguage()
    {
        return language;
    }

    /**
     * Sets the language.
     * 
     * @param language
     *            The language to set
     */
    public void setLanguage(String language)
    {
        this.language = language;
    }

    /**
     * @return Returns the text.
     */
    public String getText()
    {
        // Turns a null text, for example after setText(null), into "" and stores it.
        if (null == text)
            text = ""; //$NON-NLS-1$
        return text;
    }

    /**
     * @param text
     *            The text to set.
     */
    public void setText(String text)
    {
        this.text = text;
    }

    public void echo()
    {
        System.out.println("TOKEN"); //$NON-NLS-1$
        System.out.println("text \t: " + getText()); //$NON-NLS-1$
        if (null != getLanguage())
            System.out.println("language: " + getLanguage()); //$NON-NLS-1$
        System.out.println("hasTag \t: " + (hasTag() ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        System.out.println("in Rule\t: " + getParentRuleId()); //$NON-NLS-1$
        if (null != this.getPreviousSibling())
            System.out
                    .println("Previous sibling msg class\t: " + getPreviousSibling().getClass().getName()); //$NON-NLS-1$
    }

    public GrammarData makeSimpleClone()
    {
        // Copies the links, index, text, flag and language. The inherited tag text and containsTag
        // are not copied, so the clone has empty tag text and containsTag false.
        TokenData newGrData = new TokenData();

        newGrData.parentElement = this.parentElement;
        newGrData.previousSibling = this.previousSibling;
        newGrData.parentRuleId = this.parentRuleId;
        newGrData.targetRule = this.targetRule;
        newGrData.indexInParent = this.indexInParent;

        newGrData.text = this.text;
        newGrData.bHasTag = this.bHasTag;
        newGrData.language = this.language;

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
        // A null key yields null here and false in the setter, with no exception. Keys are
        // trimmed, so " text " matches.
        if (null == propName)
            return null;

        if (propName.toString().trim().equals(TokenData.ID_PROP_LANGUAGE))
            return this.getLanguage();
        else if (propName.toString().trim().equals("text")) //$NON-NLS-1$
            return this.getText();
        else if (propName.toString().trim().equals(TokenData.ID_PROP_HAS_TAG))
            if (hasTag())
                return "true"; //$NON-NLS-1$
            else
                return "false"; //$NON-NLS-1$

        // handled by base class
        return super.getPropertyValue(propName);
    }

    public boolean setPropertyValue(Object propName, Object newValue)
    {
        if (null == propName)
            return false;

        if (propName.toString().trim().equals(TokenData.ID_PROP_LANGUAGE))
        {
            // newValue must be non-null because toString is called on it.
            this.setLanguage(newValue.toString());
            return true;
        }
        else if (propName.toString().trim().equals("text")) //$NON-NLS-1$
        {
            this.setText(newValue.toString());
            return true;
        }
        else if (propName.toString().trim().equals(TokenData.ID_PROP_HAS_TAG))
        {
            // The value is trimmed and matched ignoring case: "True" sets the flag, while "1"
            // returns false and leaves it unchanged.
            String value = newValue.toString().trim();
            if (value.equalsIgnoreCase("true")) //$NON-NLS-1$
            {
                setHasTag(true);
                return true;
            }
            else if (value.equalsIgnoreCase("false")) //$NON-NLS-1$
            {
                setHasTag(false);
                return true;
            }
            else
                return false;
        }

        // handled by base class
        return super.setPropertyValue(propName, newValue);
    }
}
