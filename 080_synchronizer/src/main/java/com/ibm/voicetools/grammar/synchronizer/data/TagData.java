/*
 * Holds the text of a tag inside a rule, a CDATA flag that starts false, a stand-alone flag that
 * starts true, and a link to the following sibling. The text and the CDATA flag are also reachable
 * through string-keyed property methods, which report and accept the flag as "true" or "false".
 */
package com.ibm.voicetools.grammar.synchronizer.data;

/**
 * A tag within a rule; it may stand alone and keeps a reference to its next
 * sibling.
 */
public class TagData extends RuleChildGrammarData
{
    public static final String ID_HAS_CDATA = "has_CDATA"; //$NON-NLS-1$

    protected boolean hasCData = false, isStandAlone = true;

    protected String text = ""; // tag data (without the <>s or CData elements) //$NON-NLS-1$

    /**
     * Starts null. makeSimpleClone copies the reference, so the clone and the original point to
     * the same next sibling.
     */
    protected RuleChildGrammarData nextSibling = null;

    public TagData()
    {
    }

    public String getText()
    {
        return text;
    }

    public void setText(String string)
    {
        this.text = string;
    }

    public void echo()
    {
        System.out.println("TAG"); //$NON-NLS-1$
        System.out.println("text \t: " + getText()); //$NON-NLS-1$
    }

    public GrammarData makeSimpleClone()
    {
        // Copies each field declared here and in RuleChildGrammarData. The sibling, parent and
        // target references are shared, not cloned.
        TagData newGrData = new TagData();

        newGrData.text = this.text;
        newGrData.hasCData = this.hasCData;
        newGrData.indexInParent = this.indexInParent;
        newGrData.isStandAlone = this.isStandAlone;
        newGrData.nextSibling = this.nextSibling;
        newGrData.parentElement = this.parentElement;
        newGrData.parentRuleId = this.parentRuleId;
        newGrData.previousSibling = this.previousSibling;
        newGrData.targetRule = this.targetRule;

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
        if (propName.equals("text")) //$NON-NLS-1$
            return this.getText();
        else if (propName.equals(TagData.ID_HAS_CDATA))
        {
            // The flag is returned as the string "true" or "false", not as a Boolean.
            if (hasCData())
                return "true"; //$NON-NLS-1$
            else
                return "false"; //$NON-NLS-1$
        }
        // handled by base class
        return super.getPropertyValue(propName);
    }

    public boolean setPropertyValue(Object propName, Object newValue)
    {
        if (propName.equals("text")) //$NON-NLS-1$
        {
            // newValue must be non-null. Its string form replaces the text, and this "text" key is
            // matched without trimming.
            this.setText(newValue.toString());
            return true;
        }
        else if (propName.toString().trim().equals(TagData.ID_HAS_CDATA))
        {
            // The CDATA key is trimmed before matching. The value is trimmed and compared ignoring
            // case, so " TRUE " sets the flag, while "yes" returns false and leaves the flag as it
            // was.
            String value = newValue.toString().trim();
            if (value.equalsIgnoreCase("true")) //$NON-NLS-1$
            {
                setHasCData(true);
                return true;
            }
            else if (value.equalsIgnoreCase("false")) //$NON-NLS-1$
            {
                setHasCData(false);
                return true;
            }
            else
                return false;
        }
        // handled by base class
        return super.setPropertyValue(propName, newValue);
    }

    public boolean hasCData()
    {
        return hasCData;
    }

    public void setHasCData(boolean hasCData)
    {
        this.hasCData = hasCData;
    }

    public boolean isStandAlone()
    {
        return isStandAlone;
    }

    public void setStandAlone(boolean isStandAlone)
    {
        this.isStandAlone = isStandAlone;
    }

    public RuleChildGrammarData getNextSibling()
    {
        return nextSibling;
    }

    public void setNextSibling(RuleChildGrammarData nextSibling)
    {
        this.nextSibling = nextSibling;
    }
}
