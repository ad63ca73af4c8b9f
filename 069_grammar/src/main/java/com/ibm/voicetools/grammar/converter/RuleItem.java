package com.ibm.voicetools.grammar.converter;

import java.util.LinkedList;

/* 
 *  Structure for grammar rule
 */
public class RuleItem extends LinkedList {

	/**
	 * Defaults mean no modifier: weight 0, repeat 1 to 1. A maximum repeat of -1 is written as
	 * unbounded.
	 */
	double m_dWeight = 0;
	double m_dRepeatProbability = 0;
	int m_iMinRepeat = 1;
	int m_iMaxRepeat = 1;
	boolean m_fSequence = false;
	boolean m_fRuleRef = false;
	boolean m_externalRef = false;
	boolean m_fGroup = false;
	String m_sTranslation = null;
	String m_externalRefType = null;

	/**
	 * GrammarSRGXML casts each entry to TagItem when writing.
	 */
	public LinkedList m_TagList = new LinkedList();
	
	public boolean ruleIsComplex = false;

	public RuleItem()
	{
		
	}
	
	public RuleItem(double dWeight) 
	{
		setWeight(dWeight);
	}
	

	/*
	 * get methods
	 */
	
	public int getMinRepeat()
	{
		return m_iMinRepeat;
	}
	
	/*
	 * set methods
	 */
	
	void setMinRepeat(int iMinRepeat)
	{
		m_iMinRepeat = iMinRepeat;
	}
	
	/*
	 * get methods
	 */
	
	public int getMaxRepeat()
	{
		return m_iMaxRepeat;
	}
	
	/*
	 * set methods
	 */
	
	void setMaxRepeat(int iMaxRepeat)
	{
		m_iMaxRepeat = iMaxRepeat;
	}
	
	
	public LinkedList getTagList()
	{
		return m_TagList;
	}

	/*
	 * Adds a tag string as a TagItem holding it as its value; null is ignored
	 */
	public void addTag(String sTag)
	{
		if (sTag != null) {
			TagItem tag = new TagItem();
			tag.setSISRValue(sTag);
			m_TagList.add(tag);
		}
	}
    /*
     * Adds a tag object such as a TagItem; null is ignored
     */
    public void addTag(Object sTag){
		if (sTag != null)
			m_TagList.add(sTag);
    }
	
	
	/*
	 * get method
	 */
	
	public double getWeight()
	{
		return m_dWeight;
	}
	
	/*
	 * set method
	 */
	
	public void setWeight(double dWeight)
	{
		m_dWeight = dWeight;
	}
	
	/*
	 * get method
	 */
	
	public double getRepeatProbability()
	{
		return m_dRepeatProbability;
	}
	
	/*
	 * set method
	 */
	
	public void setRepeatProbability(double dRepeatProbability)
	{
		m_dRepeatProbability = dRepeatProbability;
	}

	/*
	 * get method
	 */
	
	public boolean getSequence()
	{
		return m_fSequence;
	}
	
	/*
	 * set method
	 */
	
	public void setSequence(boolean fSequence)
	{
		m_fSequence = fSequence;
	}	

	/*
	 * get method
	 */
	
	public boolean getGroup()
	{
		return m_fGroup;
	}
	
	/*
	 * set method
	 */
	
	public void setGroup(boolean fGroup)
	{
		m_fGroup = fGroup;
	}		

	public void setRuleRef(boolean fRuleRef) {
		m_fRuleRef = fRuleRef;		
	}
	
	public boolean getRuleRef() {
		return m_fRuleRef;		
	}
	
	/**
	 *  Sets whether the ruleref item is an external ruleref
	 */
	public void setExternalRuleRef(boolean fExternalRuleRef) {
		m_externalRef = fExternalRuleRef;		
	}
	
	/**
	 * Returns  whether the ruleref item is an external ruleref
	 */
	public boolean getExternalRuleRef() {
		return m_externalRef;		
	}
	
	/**
	 * Sets the external ruleref type
	 */
	public void setExternalRuleRefType(String type) {
		m_externalRefType = type;		
	}
	
	/**
	 * Returns the external ruleref type
	 */
	public String getExternalRuleRefType() {
		return m_externalRefType;		
	}	
	
	/**
	 * True only for exactly one element whose class is exactly java.lang.String.
	 */
	public boolean isStringToken(){
		boolean retValue = false;
		if ((this.size() == 1) && (this.getFirst().getClass().getName().equals("java.lang.String")))
			retValue = true;
		return retValue;
	}
	
	public boolean hasTags()
	{
		if(m_TagList.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Repeat probability is not considered. This matches the condition under which GrammarSRGXML
	 * opens an item element.
	 */
	public boolean hasModifiedProperties()
	{
		boolean fRet = false;		
		if(m_dWeight != 0.0 || m_iMinRepeat != 1 || m_iMaxRepeat != 1)
			fRet = true;	
		
		return fRet;
	}	
	
	public String getTranslation() {
		return m_sTranslation;
	}
	
	public void setTranslation(String sTranslation) {
		m_sTranslation = sTranslation;
	}

}
