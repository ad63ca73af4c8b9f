/*
 * Models an alternation node in a grammar rule tree. It holds an ordered list of child nodes, and
 * each child links back to this node, to the enclosing rule's id and to the child added before it.
 * addChild is the way to grow the list, because it sets those links and the child's index before
 * appending. getChildren creates the list lazily, while getChildrenSize and getChild read it
 * without failing when the list is empty or absent. Language and text are also reachable through
 * string-keyed property accessors, which pass any other key to the superclass.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

import java.util.ArrayList;
import java.util.List;

public class OneOfData extends RuleChildGrammarData
{
    /**
     * Starts empty. getText returns it as stored, without looking at the children.
     */
    protected String text = ""; //$NON-NLS-1$

    protected String language;

    /**
     * Stays null until the first getChildren call. getChildrenSize and echo check for null instead
     * of forcing the list to be created.
     */
    protected List children;

    //----------------------------------------------------------
    /**
     * Constructor for OneOfData.
     */
    //----------------------------------------------------------
    public OneOfData()
    {
        // Uses empty strings rather than null, so a default-built node reports an empty rule id
        // and language. makeSimpleClone builds from this constructor and then overwrites these
        // fields.
        this.parentRuleId = ""; //$NON-NLS-1$
        this.previousSibling = null;
        this.language = ""; //$NON-NLS-1$
    }

    //----------------------------------------------------------
    /**
     * @param id
     */
    //----------------------------------------------------------
    public OneOfData(String id, String language, String ruleId,
            GrammarData prevSibling)
    {
        // super(id) reaches the RuleChildGrammarData constructor that stores its argument as
        // parentRuleId, so the next line overwrites it with ruleId and id is not kept.
        super(id);
        this.parentRuleId = ruleId;
        this.previousSibling = prevSibling;
        this.language = language;
    }

    public String getText()
    {
        return this.text;
    }

    public void echo()
    {

        System.out.println("ONE OF"); //$NON-NLS-1$
        System.out.println("in Rule\t: " + getParentRuleId()); //$NON-NLS-1$
        if (null != this.getPreviousSibling())
        {
            System.out.println("Previous sibling msg class\t: " //$NON-NLS-1$
                    + getPreviousSibling().getClass().getName());
        }
        if (null != this.children)
        {
            System.out.println("Begin One-of Children :  -----------------"); //$NON-NLS-1$

            Object obj = null;
            // Null entries and non-GrammarData entries are skipped. Nested one-of children print
            // their own children recursively.
            for (int i = 0; i < this.children.size(); i++)
            {
                obj = children.get(i);
                if (null != obj && obj instanceof GrammarData)
                {
                    ((GrammarData) obj).echo();
                }
            }
            System.out.println("End One-of Children :  -----------------"); //$NON-NLS-1$
        }
    }

    //----------------------------------------------------------
    /**
     * @param grData
     */
    //----------------------------------------------------------
    public void addChild(RuleChildGrammarData grData)
    {
        Object sibling;
        int i;
        // Links are set before the append, so the child already points to this node and its rule
        // id when it enters the list. The rule id is copied, so a later setParentRuleId on this
        // node does not reach children already added.
        grData.setParentElement(this);
        grData.setParentRuleId(getParentRuleId());

        if (getChildren().size() > 0)
        {
            sibling = null;

            // Walks backward from the last entry and stops at the first GrammarData or at a null
            // entry. With two GrammarData children present, i becomes 1 and the loop stops at
            // once.
            i = getChildren().size();
            do
            {
                i--;
                sibling = getChildren().get(i);
            } while (null != sibling
                    && !(sibling instanceof GrammarData) && i >= 0);

            // A GrammarData was found, so it becomes the previous sibling and the new child's
            // index is the current size, which is its position after the append. With children at
            // 0 and 1, the new child gets index 2 and child 1 as its sibling.
            if (sibling instanceof GrammarData && i >= 0)
            {
                grData.setPreviousSibling((GrammarData) sibling);
                grData.setIndexInParent(getChildren().size());
            }
            else
            {
                // The walk stopped on a null entry, so no sibling is linked and index 0 is used
                // even though the list is not empty.
                grData.setPreviousSibling(null);
                grData.setIndexInParent(0);
            }
        }
        else
        {
            // this is the first and only child
            grData.setPreviousSibling(null);
            grData.setIndexInParent(0);
        }

        getChildren().add(grData);
    }

    /**
     * Creates the list with initial capacity 3 and returns the live list. Callers that add to it
     * directly bypass the linking that addChild does.
     */
    public List getChildren()
    {
        if (null == this.children)
        {
            this.children = new ArrayList(3);
        }
        return this.children;
    }

    /**
     * Returns 0 without creating the list when no child was ever added.
     */
    public int getChildrenSize()
    {
        if (null == this.children)
            return 0;
        else
            return this.children.size();
    }

    /**
     * Returns null for an out-of-range index or for an entry that is not a RuleChildGrammarData.
     * Unlike getChildrenSize, this creates the list if it is absent.
     */
    public RuleChildGrammarData getChild(int index)
    {
        if (index < 0 || index >= getChildren().size())
            return null;
        Object obj = this.getChildren().get(index);
        if (!(obj instanceof RuleChildGrammarData))
            return null;
        return (RuleChildGrammarData) obj;
    }

    //----------------------------------------------------------
    /**
     * @param language
     */
    //----------------------------------------------------------
    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getLanguage()
    {
        return language;
    }

    public GrammarData makeSimpleClone()
    {
        // The clone shares parentElement, previousSibling and targetRule with this node. It gets
        // no children, since its list is recreated empty on demand, and its indexInParent stays -1
        // because that field is not copied.
        OneOfData newGrData = new OneOfData();

        newGrData.language = this.language;
        newGrData.text = this.text;
        newGrData.parentElement = this.parentElement;
        newGrData.previousSibling = this.previousSibling;
        newGrData.parentRuleId = this.parentRuleId;
        newGrData.targetRule = this.targetRule;
        newGrData.children = null;

        try
        {
            // If cloning throws, the trace is only printed and the new node keeps the fresh
            // DefaultCommentCarrier from its field initializer.
            newGrData.commentManager = (ICommentCarrier) this.commentManager
                    .clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        // Skipped when this node has no other-properties map.
        if (null != this.otherProperties)
        {
            newGrData.getOtherPropertiesMap().putAll(getOtherPropertiesMap());
        }
        return newGrData;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Object getPropertyValue(Object propName)
    {
        // propName must be non-null because equals is called on it. Keys are case-sensitive, so
        // "language" falls through to the superclass.
        if (propName.equals("Language")) //$NON-NLS-1$
            return this.getLanguage();
        else if (propName.equals("text")) //$NON-NLS-1$
            return this.getText();

        return super.getPropertyValue(propName);
    }

    public boolean setPropertyValue(Object propName, Object newValue)
    {
        if (propName.equals("Language")) //$NON-NLS-1$
        {
            // newValue must be non-null because toString is called on it. Any object is accepted
            // and stored as its string form.
            setLanguage(newValue.toString());
            return true;
        }
        else if (propName.equals("text")) //$NON-NLS-1$
        {
            setText(newValue.toString());
            return true;
        }

        return super.setPropertyValue(propName, newValue);
    }
}
