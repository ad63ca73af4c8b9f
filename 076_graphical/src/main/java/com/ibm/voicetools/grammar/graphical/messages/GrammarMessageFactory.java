/*
 * Builds GrammarMessage objects from an editor event name and the grammar element it involves.
 * Callers get the one shared factory from getFactory and then call createMessage. That method only
 * routes the event "Rule Created" to createRuleCreatedMessage. A null event or any other event
 * name gets a plain new GrammarMessage. createRuleCreatedMessage checks the element's model type,
 * but each path returns the same freshly built message without changing it.
 */
package com.ibm.voicetools.grammar.graphical.messages;

import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.Grammar;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.OptionalItem;
import com.ibm.voicetools.grammar.graphical.model.PrivateRule;
import com.ibm.voicetools.grammar.graphical.model.PublicRule;
import com.ibm.voicetools.grammar.graphical.model.RootRule;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.RuleItem;
import com.ibm.voicetools.grammar.graphical.model.RuleReference;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;

/**
 * A factory class used to create new GrammarMessages
 * 
 */

public class GrammarMessageFactory {
	/**
	 * Stays null until the first getFactory call creates it; every later call returns that same
	 * instance.
	 */
	protected static GrammarMessageFactory singleton = null;

	/**
	 * Constructor
	 */
	protected GrammarMessageFactory() {
		super();
	}

	/**
	 * Returns the singleton GrammarMessageFactory object
	 * 
	 * @return GrammarMessageFactory
	 */
	public static GrammarMessageFactory getFactory() {
		// Creation is lazy and has no locking, so the first caller creates the instance that later
		// callers share.
		if (singleton == null)
			singleton = new GrammarMessageFactory();
		return singleton;
	}

	/**
	 * Returns a GrammarMessage objects given the type of event and the object that was involved in the event
	 * @param event
	 * @param object
	 * @return GrammarMessage
	 */
	public GrammarMessage createMessage(String event, IGrammarElement object) {
		// The null check comes before equals, because calling event.equals on a null event would
		// throw.
		if (event == null)
			return new GrammarMessage();
		if (event.equals("Rule Created")) //$NON-NLS-1$
			return createRuleCreatedMessage(object);
		return new GrammarMessage();
	}

	/**
	 * @param object
	 * @return GrammarMessage
	 */
	protected GrammarMessage createRuleCreatedMessage(IGrammarModel object) {
		GrammarMessage msg = new GrammarMessage();
		// None of the branches changes msg, so the result is always a new default GrammarMessage,
		// whatever the element's type.
		if(object instanceof IRule) {
			if(object instanceof EmbeddedRule || object instanceof PrivateRule || object instanceof PublicRule) {
				//this code is deadend - msg is default
			}
			else if(object instanceof RootRule) {
				
			}
		}
		else if(object instanceof Grammar || object instanceof Tag) {
			//default
		}
		else if(object instanceof RuleExpansion) {
			if(object instanceof Connection) {
				
			}
			else if(object instanceof EmbeddedReference) {
				
			}
			else if(object instanceof OptionalItem) {
				
			}
			else if(object instanceof RuleAlternative) {
				
			}
			else if(object instanceof RuleEnd) {
				
			}
			else if(object instanceof RuleItem) {
				
			}
			else if(object instanceof RuleReference) {
				
			}
		}
		return msg;
	}

}
