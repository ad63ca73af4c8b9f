/*
 * Builds grammar model objects for a graphical editor from a target Class. When a factory is built
 * with a Class, getNewObject matches that Class against a fixed set of grammar model types and
 * calls the no-argument constructor of the one that matches. Otherwise it hands off to
 * DynamicCreationFactory. The Class objects for those types are looked up by name on first use
 * through classForName and cached in static fields shared by every factory instance. getObjectType
 * likewise reports the stored Class and defers to the superclass only when none was given.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicCreationFactory;

import org.eclipse.core.runtime.IConfigurationElement;

public class ModelCreationFactory extends DynamicCreationFactory {
	
	/**
	 * Set only by the Class constructor. While it is null, both getNewObject and getObjectType
	 * defer entirely to the superclass.
	 */
	protected Class targetClass = null; 
	/**
	 * Lazily filled cache of the model classes, static so each name lookup happens once across all
	 * factories. Each field stays null until getNewObject first reaches its comparison.
	 */
	static Class grammarClass, privateRuleClass, publicRuleClass, rootRuleClass, embeddedRuleClass, ruleItemClass, optionalItemClass, optionalReferenceClass, optionalEmbeddedReferenceClass, ruleReferenceClass, embeddedReferenceClass, 
						ruleAlternativeClass, tagClass, ruleItemWithTagClass, ruleReferenceWithTagClass;
	
	public ModelCreationFactory() { 
		super();
	}
	
	/**
	 * Leaves targetClass null, so objects are created through the superclass's
	 * configuration-element path.
	 */
	public ModelCreationFactory(String className, IConfigurationElement element) {
		super(className, element);
	}
	
	public ModelCreationFactory(Class cls) {
		super();
		this.targetClass = cls;
		// Mirrors the class name into the inherited sTargetClass so the superclass sees the same
		// target as this factory.
		this.sTargetClass = cls.getName();
	}
	
	public Object getNewObject() {
		Object obj = null;
		if( null != targetClass ) { 
			// Each test loads and caches its Class on first use and compares with equals, which is
			// an exact match: a subclass of RuleItem, for example, does not take the RuleItem
			// branch. Tests run in order and stop at the first match.
			if ( targetClass.equals(grammarClass == null ? (grammarClass = classForName("com.ibm.voicetools.grammar.graphical.model.Grammar")) : grammarClass)) { 
				obj = new Grammar();
			} else if ( targetClass.equals(privateRuleClass == null ? (privateRuleClass = classForName("com.ibm.voicetools.grammar.graphical.model.PrivateRule")) : privateRuleClass) ) { 
				obj = new PrivateRule();
			} else if ( targetClass.equals(publicRuleClass == null ? (publicRuleClass = classForName("com.ibm.voicetools.grammar.graphical.model.PublicRule")) : publicRuleClass) ) { 
				obj = new PublicRule();
			} else if ( targetClass.equals(rootRuleClass == null ? (rootRuleClass = classForName("com.ibm.voicetools.grammar.graphical.model.RootRule")) : rootRuleClass) ) { 
				obj = new RootRule();
			} else if ( targetClass.equals(embeddedRuleClass == null ? (embeddedRuleClass = classForName("com.ibm.voicetools.grammar.graphical.model.EmbeddedRule")) : embeddedRuleClass) ) { 
				obj = new EmbeddedRule();
			} else if ( targetClass.equals(ruleItemClass == null ? (ruleItemClass = classForName("com.ibm.voicetools.grammar.graphical.model.RuleItem")) : ruleItemClass) ) { 
				obj = new RuleItem();
			} else if ( targetClass.equals(optionalItemClass == null ? (optionalItemClass = classForName("com.ibm.voicetools.grammar.graphical.model.OptionalItem")) : optionalItemClass) ) { 
				obj = new OptionalItem();
			} else if ( targetClass.equals(optionalReferenceClass == null ? (optionalReferenceClass = classForName("com.ibm.voicetools.grammar.graphical.model.OptionalReference")) : optionalReferenceClass) ) { 
				obj = new OptionalReference();
			} else if ( targetClass.equals(optionalEmbeddedReferenceClass == null ? (optionalEmbeddedReferenceClass = classForName("com.ibm.voicetools.grammar.graphical.model.OptionalEmbeddedReference")) : optionalEmbeddedReferenceClass) ) { 
				obj = new OptionalEmbeddedReference();
			} else if ( targetClass.equals(ruleReferenceClass == null ? (ruleReferenceClass = classForName("com.ibm.voicetools.grammar.graphical.model.RuleReference")) : ruleReferenceClass) ) { 
				obj = new RuleReference();
			} else if ( targetClass.equals(embeddedReferenceClass == null ? (embeddedReferenceClass = classForName("com.ibm.voicetools.grammar.graphical.model.EmbeddedReference")) : embeddedReferenceClass) ) {
				obj = new EmbeddedReference();
			} else if ( targetClass.equals(ruleAlternativeClass == null ? (ruleAlternativeClass = classForName("com.ibm.voicetools.grammar.graphical.model.RuleAlternative")) : ruleAlternativeClass) ) { 
				obj = new RuleAlternative();
			} else if ( targetClass.equals(tagClass == null ? (tagClass = classForName("com.ibm.voicetools.grammar.graphical.model.Tag")): tagClass)){
				obj = new Tag();
			} else if ( targetClass.equals(ruleItemWithTagClass == null ? (ruleItemWithTagClass = classForName("com.ibm.voicetools.grammar.graphical.model.RuleItemWithTag")): ruleItemWithTagClass)) {
				obj = new RuleItemWithTag();
			} else if (targetClass.equals(ruleReferenceWithTagClass == null ? (ruleReferenceWithTagClass = classForName("com.ibm.voicetools.grammar.graphical.model.RuleReferenceWithTag")): ruleReferenceWithTagClass)) {
				obj = new RuleReferenceWithTag();
			}
		}  
	 		
		// A null obj here means either there is no target class or it matched none of the listed
		// types, and creation goes to the superclass.
		if ( null != obj ) { 
			return obj;
		} 
		
		return super.getNewObject();
	}

	/**
	 * Reports the stored Class when one was given, so the type a factory advertises matches what
	 * getNewObject builds.
	 */
	public Object getObjectType() {
		if( null != targetClass ) { 
			return targetClass;
		}
		return super.getObjectType();
	}
	
	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so the
	 * lazy lookups can sit inside the expressions in getNewObject. A missing class aborts object
	 * creation instead of yielding null.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch ( ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
