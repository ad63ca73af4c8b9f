/*
 * Models one item of a grammar rule: string attributes for text, language, repeat, repeat
 * probability and weight, plus a lazily created list of children linked by previous-sibling
 * references. Attributes are reachable both through typed accessors and by property id. Two
 * alternative attribute sets, stored under the inner and outer keys through the inherited property
 * store, can be swapped into the fields with replaceByInnerProperties or replaceByOuterProperties.
 * The first swap saves the current values under the original keys, and
 * rollBackToOriginalProperties restores them; rollback does nothing until a replace call has run.
 */
package com.ibm.voicetools.grammar.synchronizer.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemData extends RuleChildTagCarrierGrammarData {

	public static final String ID_PROP_REPEAT = "repeat";
	public static final String ID_PROP_REPEAT_PROB = "repeat-prob";
	public static final String ID_PROP_LANGUAGE = "Language";
	public static final String ID_PROP_WEIGHT = "weight";
	
	public static final String IS_WRAPPED_ITEM = "is_item_wrapped";
	/**
	 * Keys under which the first replace call saves the current attribute values;
	 * rollBackToOriginalProperties reads them back.
	 */
	public static final String ORIGINAL_PROPERTY_ITEM_REPEAT = "original_repeat";
	public static final String ORIGINAL_PROPERTY_ITEM_REPEAT_PROB = "original_repeat-prob";
	public static final String ORIGINAL_PROPERTY_ITEM_LANGUAGE = "original_language";
	public static final String ORIGINAL_PROPERTY_ITEM_WEIGHT = "original_weight";
	public static final String ORIGINAL_PROPERTY_ITEM_TEXT = "original_text";

	/**
	 * Keys holding the alternative attribute set that replaceByOuterProperties copies into the
	 * fields.
	 */
	public static final String OUTER_PROPERTY_ITEM_REPEAT = "outer_repeat";
	public static final String OUTER_PROPERTY_ITEM_REPEAT_PROB = "outer_repeat-prob";
	public static final String OUTER_PROPERTY_ITEM_LANGUAGE = "outer_language";
	public static final String OUTER_PROPERTY_ITEM_WEIGHT = "outer_weight";
	public static final String OUTER_PROPERTY_ITEM_TEXT = "outer_text";

	/**
	 * Keys holding the alternative attribute set that replaceByInnerProperties copies into the
	 * fields.
	 */
	public static final String INNER_PROPERTY_ITEM_REPEAT = "inner_repeat";
	public static final String INNER_PROPERTY_ITEM_REPEAT_PROB = "inner_repeat-prob";
	public static final String INNER_PROPERTY_ITEM_LANGUAGE = "inner_language";
	public static final String INNER_PROPERTY_ITEM_WEIGHT = "inner_weight";
	public static final String INNER_PROPERTY_ITEM_TEXT = "inner_text";

	
	/**
	 * Language starts as null while the other attributes start empty; echo prints the attribute
	 * lines only when language is non-null.
	 */
	public ItemData(){
		super();
		language = null;
		text="";
		repeatProb="";
		repeat="";
		weight="";
		this.parentRuleId="";
		this.previousSibling=null;
	}
	
	/**
	 * The argument order puts repeatProb before repeat, which differs from the order of the
	 * assignments, so callers must pass them in the declared order.
	 */
	public ItemData(String rule,String language, String text,GrammarData previousSibling, String repeatProb,String repeat, String weight) {
		super(rule);
		this.language = language;
		this.text = text;
		this.repeat = repeat;
		this.repeatProb = repeatProb;
		this.weight=weight;
		this.previousSibling=previousSibling;
	}


	/**
	 * @return Returns the language.
	 */
	public String getLanguage() {
		return language;
	}
	/**
	 * @param language The language to set.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	/**
	 * @return Returns the text.
	 */
	public String getText() {
		// A null text is replaced by "" and stored, so this getter never returns null.
		if(null==text){text="";}
		return text;
	}
	/**
	 * @param text The text to set.
	 */
	public void setText(String text) {
		this.text = text;
	}


	/**
	 * Debug dump to standard output. The repeat, repeat-prob, weight and language lines are all
	 * gated on language being non-null. Children that are GrammarData are dumped recursively
	 * between the begin and end markers.
	 */
	public void echo()
	{
		System.out.println("ITEM");
		System.out.println("text \t: "+this.getText());
		if(null!=this.getLanguage())System.out.println("repeat: "+this.getRepeat());
		if(null!=this.getLanguage())System.out.println("repeat-prob: "+this.getRepeatProb());
		if(null!=this.getLanguage())System.out.println("weight: "+this.getWeight());
		if(null!=this.getLanguage())System.out.println("language: "+this.getLanguage());
		System.out.println("in Rule\t: "+this.getParentRuleId());
		if(null!=this.getPreviousSibling()){
			System.out.println("Previous sibling msg class\t: "+this.getPreviousSibling().getClass().getName());
		}

		if(null!=this.children){
			System.out.println("Begin Children :  -----------------");
			Object elt = null;
			for(int i=0;i<children.size();i++){
				elt = children.get(i);
				if(null!=elt && elt instanceof GrammarData){
					((GrammarData)elt).echo();
				}
			}
			System.out.println("End Children :  -----------------");
		}

	}

	/**
	 * @return Returns the repeat.
	 */
	public String getRepeat() {
		return repeat;
	}
	/**
	 * @param repeat The repeat to set.
	 */
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	/**
	 * @return Returns the repeatProb.
	 */
	public String getRepeatProb() {
		return repeatProb;
	}
	/**
	 * @param repeatProb The repeatProb to set.
	 */
	public void setRepeatProb(String repeatProb) {
		this.repeatProb = repeatProb;
	}



	protected String language;
	protected String text;
	protected String repeatProb;
	protected String repeat;
	protected String weight;


	/**
	 * @return Returns the weight.
	 */
	public String getWeight() {
		return weight;
	}
	/**
	 * @param weight The weight to set.
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * By default, add at the last position in children list.
	 * However, the previousSibling is computed...
	 */
	public void addChild(RuleChildGrammarData child){
		// Parent and rule id are set before the child is appended, so the child inherits this
		// item's rule id as it is at insertion time.
		child.setParentElement(this);
		child.setParentRuleId(this.getParentRuleId());
		if(this.getChildren().size()>0){
			Object elt=null;
			int i = this.getChildren().size();
			// Walks back from the last child to find the nearest GrammarData, stopping at index 0
			// or at a null element. For children [A,B] the new child gets B as previous sibling
			// with index 2.
			do{
				i--;
				elt = this.getChildren().get(i);
			}while(null != elt && !(elt instanceof GrammarData) && i>0);
			// After the loop i is never below 0, so elt decides the outcome. If the walk stops at
			// a null element, or reaches index 0 without finding a GrammarData, the child gets no
			// previous sibling and index 0.
			if(elt instanceof GrammarData &&i>=0){
				child.setPreviousSibling((GrammarData)elt);
				// The index is the list size before the add, which is the slot the child lands in:
				// for [A,B] it is 2.
				child.setIndexInParent(this.getChildren().size());
			}else{
				child.setPreviousSibling(null);		
				child.setIndexInParent(0);
			}
		}else{
			child.setPreviousSibling(null);
			child.setIndexInParent(0);
		}
		// The child is always appended last, whichever sibling branch ran.
		this.getChildren().add(child);
	}
	
	/**
	 * Calling this allocates the list if it is absent; getChildrenSize and getNonTagChildrenCount
	 * read the field directly to avoid that.
	 */
	public List getChildren(){
		if(null==children){
			children = new ArrayList(3);
		}
		return children;
	}
	
	/**
	 * Note: the children list does not contains ALL
	 * the children data, only the rule children
	 */
public RuleChildGrammarData getChild(int index){
	// An out-of-range index gives null instead of throwing, and so does an element that is not a
	// RuleChildGrammarData.
	if(index < 0 || index >= getChildren().size()){return null;}
	Object elt = getChildren().get(index);
	if(!(elt instanceof RuleChildGrammarData))return null;
	else return (RuleChildGrammarData)elt;
}

	protected List children;	

	/**
	 * The copy shares the parent and previous-sibling references, has no children and no target
	 * rule, keeps the replaced flag, and receives the extra properties copied into its own map.
	 */
	public GrammarData makeSimpleClone() {
		ItemData copy = new ItemData();
		copy.language = this.language;
		copy.parentElement = this.parentElement;
		copy.parentRuleId = this.parentRuleId;
		copy.previousSibling = this.previousSibling;
		copy.repeat = this.repeat;
		copy.repeatProb = this.repeatProb;
		copy.targetRule = null;
		copy.text = this.text;
		copy.weight = this.weight;
		copy.children = null;
		copy.hasBeenReplaced = this.hasBeenReplaced;
		try {
			// If clone() throws CloneNotSupportedException, the stack trace is printed and the
			// copy keeps the carrier its constructor gave it.
			copy.commentManager = (ICommentCarrier) this.commentManager.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if(null!=otherProperties)
			copy.getOtherPropertiesMap().putAll(otherProperties);
		return copy;
	}
	public int getChildrenSize() {
		if(null==children){
			return 0;
		}else{
			return children.size();
		}
	}
	public Object getPropertyValue(Object name) {
		// Ids are compared with equals, so a null id throws NullPointerException. Text is matched
		// by the inherited ID_PROP_TEXT ("text").
		if (name.equals(ItemData.ID_PROP_LANGUAGE)) {
				return getLanguage();
		} else if (name.equals(ItemData.ID_PROP_REPEAT)) {
				return getRepeat();
		} else if (name.equals(ItemData.ID_PROP_REPEAT_PROB)) {
				return getRepeatProb();
		} else if (name.equals(ItemData.ID_PROP_WEIGHT)) {
				return getWeight();
		} else if (name.equals(GrammarData.ID_PROP_TEXT)) {
		     return getText();
		} else {		 
			return super.getPropertyValue(name);
	     }
	}
	public boolean setPropertyValue(Object name, Object value) {
		if (name.equals(ItemData.ID_PROP_LANGUAGE)) {
				 // Every attribute set by id is stored as value.toString(); a null value throws
				 // NullPointerException, so this path can never set language back to null.
				 setLanguage(value.toString());
				 return true;
		} else if (name.equals(ItemData.ID_PROP_REPEAT)) {
				 setRepeat(value.toString());
				 return true;
		} else if (name.equals(ItemData.ID_PROP_REPEAT_PROB)) {
				 setRepeatProb(value.toString());
				 return true;
		} else if (name.equals(ItemData.ID_PROP_WEIGHT)) {
				 setWeight(value.toString());
				 return true;
		} else if (name.equals(GrammarData.ID_PROP_TEXT)) {
			setText(value.toString());
			return true;
		} else {
			// Ids not matched here, including the inner, outer and original keys, go to the
			// inherited setter.
			return super.setPropertyValue(name, value);
	     }
	}

	/**
	 * Must note that the value has been replaced
	 */
	protected boolean hasBeenReplaced=false;
	/**
	 * True once either replace method has run. Rollback does not reset it, so later replace calls
	 * leave the first saved originals in place.
	 */
	public boolean hasBeenReplaced() {
		return hasBeenReplaced;
	}
	public void replaceByInnerProperties(){
		Object elt;
		// Originals are saved only on the first replace. After replaceByInnerProperties followed
		// by replaceByOuterProperties, rollback restores the values from before the inner swap,
		// not the inner ones.
		if(!hasBeenReplaced){
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_LANGUAGE, this.getLanguage());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_REPEAT, this.getRepeat());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_REPEAT_PROB, this.getRepeatProb());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_TEXT, this.getText());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_WEIGHT, this.getWeight());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.INNER_PROPERTY_ITEM_LANGUAGE);
		// A missing inner value clears the field to "" rather than keeping its current value; the
		// same holds for each attribute below.
		if(null==elt){
			this.setLanguage("");
		}else{
			this.setLanguage(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.INNER_PROPERTY_ITEM_REPEAT);
		if(null==elt){
			this.setRepeat("");
		}else{
			this.setRepeat(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.INNER_PROPERTY_ITEM_REPEAT_PROB);
		if(null==elt){
			this.setRepeatProb("");
		}else{
			this.setRepeatProb(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.INNER_PROPERTY_ITEM_TEXT);
		if(null==elt){
			this.setText("");
		}else{
			this.setText(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.INNER_PROPERTY_ITEM_WEIGHT);
		if(null==elt){
			this.setWeight("");
		}else{
			this.setWeight(elt.toString());
		}
		// Set only after all five fields have been overwritten, which is what allows rollback
		// afterwards.
		hasBeenReplaced=true;
	}
	/**
	 * Mirrors replaceByInnerProperties, but reads the outer keys; a missing outer value likewise
	 * becomes "".
	 */
	public void replaceByOuterProperties(){
		Object elt;
		if(!hasBeenReplaced){
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_LANGUAGE, this.getLanguage());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_REPEAT, this.getRepeat());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_REPEAT_PROB, this.getRepeatProb());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_TEXT, this.getText());
			super.setPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_WEIGHT, this.getWeight());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.OUTER_PROPERTY_ITEM_LANGUAGE);
		if(null==elt){
			this.setLanguage("");
		}else{
			this.setLanguage(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.OUTER_PROPERTY_ITEM_REPEAT);
		if(null==elt){
			this.setRepeat("");
		}else{
			this.setRepeat(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.OUTER_PROPERTY_ITEM_REPEAT_PROB);
		if(null==elt){
			this.setRepeatProb("");
		}else{
			this.setRepeatProb(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.OUTER_PROPERTY_ITEM_TEXT);
		if(null==elt){
			this.setText("");
		}else{
			this.setText(elt.toString());
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.OUTER_PROPERTY_ITEM_WEIGHT);
		if(null==elt){
			this.setWeight("");
		}else{
			this.setWeight(elt.toString());
		}
		hasBeenReplaced=true;
	}
/**
 * @return the number of children that are not tags
 */

	public int getNonTagChildrenCount() {
		// Counts every element that is not a TagData, including null elements and any other object
		// type.
		if(null==children){return 0;}
		if(children.size()<=0)return 0;
		int cnt=0;
		for(Iterator iter = children.iterator(); iter.hasNext();){
			Object elt = iter.next();
			if(!(elt instanceof TagData))
				cnt++;
		}
		return cnt;
	}
	
	public void rollBackToOriginalProperties(){
		// Does nothing unless a replace call has run. A saved value that is absent restores as "",
		// so a language saved while null comes back as an empty string.
		if(!hasBeenReplaced)return;
		Object elt;
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_LANGUAGE);
		if(null!=elt){
			this.setLanguage(elt.toString());
		}else{
			this.setLanguage("");
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_REPEAT);
		if(null!=elt){
			this.setRepeat(elt.toString());
		}else{
			this.setRepeat("");
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_REPEAT_PROB);
		if(null!=elt){
			this.setRepeatProb(elt.toString());
		}else{
			this.setRepeatProb("");
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_TEXT);
		if(null!=elt){
			this.setText(elt.toString());
		}else{
			this.setText("");
		}
		//--------------------------------------------------------------------
		elt = super.getPropertyValue(ItemData.ORIGINAL_PROPERTY_ITEM_WEIGHT);
		if(null!=elt){
			this.setWeight(elt.toString());
		}else{
			this.setWeight("");
		}
	}
}
