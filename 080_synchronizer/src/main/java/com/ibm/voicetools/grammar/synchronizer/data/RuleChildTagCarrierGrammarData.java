/*
 * Adds tag text and a contains-tag flag to rule child nodes. The tag text starts empty and grows
 * through append or prepend, both of which ignore null, while setTagText replaces it outright,
 * null included.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

public abstract class RuleChildTagCarrierGrammarData extends RuleChildGrammarData implements ITagCarrierData
{
    protected String tagText = ""; //$NON-NLS-1$

    protected boolean containsTag = false;

    public RuleChildTagCarrierGrammarData()
    {
        super();
    }

    public RuleChildTagCarrierGrammarData(String id)
    {
        super(id);
    }

    public String getTagText()
    {
        return this.tagText;
    }

    public void setTagText(String text)
    {
        this.tagText = text;
    }

    public void appendTagText(String text)
    {
        // With tag text "a", appending "b" gives "ab" and prepending "b" gives "ba".
        if (null != text)
            this.tagText = this.tagText + text;
    }

    public void prependTagText(String text)
    {
        if (null != text)
            this.tagText = text + this.tagText;
    }

    public boolean containsTag()
    {
        return containsTag;
    }

    public void setContainsTag(boolean containsTag)
    {
        this.containsTag = containsTag;
    }
}
