/*
 * Describes one change to grammar data for the multipage editor synchronizer, built on
 * SimpleChangeMessage. The full constructor stores a change id taken from the string constants, a
 * readable label, the fixed type GRAMMAR_MESSAGE, the propagation source, and the old and new
 * GrammarData, all through inherited setters. Each message also keeps a sent-moment int that tells
 * a load (0) from an update (1).
 */
package com.ibm.voicetools.grammar.synchronizer.messages;

import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.editor.multipage.synchronizer.messages.SimpleChangeMessage;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;

public class GrammarMessage extends SimpleChangeMessage
{	
	/**
	 * Type value that the full constructor sets on every message it builds; the two shorter
	 * constructors never set it.
	 */
	public static final String GRAMMAR_MESSAGE = "Grammar Message";
	
	// Various types of messages	
	public static final String MESSAGE_RULE_CREATED = "Rule Created";
	public static final String MESSAGE_RULE_DELETED = "Rule Deleted";
	public static final String MESSAGE_RULE_MOVED = "Rule Moved";
	public static final String MESSAGE_RULE_EDITED = "Rule Edited";

	public static final String MESSAGE_TOKEN_CREATED = "Token Created";
	public static final String MESSAGE_TOKEN_DELETED = "Token Deleted";
	public static final String MESSAGE_TOKEN_MOVED = "Token Moved";
	public static final String MESSAGE_TOKEN_EDITED = "Token Edited";
	public static final String MESSAGE_TOKEN_INSERTED = "Token Inserted";

	public static final String MESSAGE_RULE_REF_CREATED = "Rule Reference Created";
	public static final String MESSAGE_RULE_REF_DELETED = "Rule Reference Deleted";
	public static final String MESSAGE_RULE_REF_MOVED = "Rule Reference Moved";
	public static final String MESSAGE_RULE_REF_EDITED = "Rule Reference Edited";
	public static final String MESSAGE_RULE_REF_INSERTED = "Rule Reference Inserted";

	public static final String MESSAGE_TAG_CREATED = "Tag Created";
	public static final String MESSAGE_TAG_DELETED = "Tag Deleted";
	public static final String MESSAGE_TAG_MOVED = "Tag Moved";
	public static final String MESSAGE_TAG_EDITED = "Tag Edited";	
	
	public static final String MESSAGE_ITEM_CREATED = "Item Created";
	public static final String MESSAGE_ITEM_DELETED = "Item Deleted";
	public static final String MESSAGE_ITEM_MOVED = "Item Moved";
	public static final String MESSAGE_ITEM_EDITED = "Item Edited";
	public static final String MESSAGE_ITEM_INSERTED = "Item Inserted";

	public static final String MESSAGE_ONE_OF_CREATED = "One-of Created";
	public static final String MESSAGE_ONE_OF_DELETED = "One-of Deleted";
	public static final String MESSAGE_ONE_OF_MOVED = "One-of Moved";
	public static final String MESSAGE_ONE_OF_EDITED = "One-of Edited";
	
	public static final String MESSAGE_ELEMENT_REPLACED = "Element replaced";
	public static final String MESSAGE_ELEMENT_MOVED = "Element Moved";
	
	public static final String MESSAGE_COMMENTS_EDITED = "Comments Edited";	
	
	/**
	 * Sent-moment values: 0 for a load and 1 for an update.
	 */
	public static final int MOMENT_SENT_LOAD = 0;
	public static final String MESSAGE_DELETE = "Element Deleted";
	public static final int MOMENT_SENT_UPDATE = 1;
	
	/**
	 * Defaults to MOMENT_SENT_UPDATE, so the no-argument constructor yields an update message; no
	 * constructor or setter checks that the value is one of the two constants.
	 */
	protected int sentMoment = MOMENT_SENT_UPDATE;
	
	public static final String MESSAGE_FORCE_REGENERATE = "Force regenerate";
	public static final String MESSAGE_REQUEST_REGENERATION = "Request regeneration";
	public static final String MESSAGE_GRAMMAR_ROOT_UPDATED = "Grammar Root updated";
	
	public 	GrammarMessage()
	{
		super();
	}
	public 	GrammarMessage(int SentMoment)
	{
		super();
		sentMoment = SentMoment;
	}	


	/**
	 * changeName must not be null, since equals is called on it and a null would throw
	 * NullPointerException before any field is set.
	 */
	public 	GrammarMessage(String changeName, IPropagationSource msgSource, 
							GrammarData oldGrammarData, GrammarData newGrammarData, 
							int SentMoment)
	{
		super();
		sentMoment = SentMoment;
					
		// Fallback label for every other id: for example, MESSAGE_TOKEN_CREATED gets "Grammar
		// message", while MESSAGE_RULE_MOVED gets "Grammar rule moved".
		String label = "Grammar message";
		if(changeName.equals(MESSAGE_RULE_CREATED))
		{
			label = "Grammar rule created";
		}
		else if(changeName.equals(MESSAGE_RULE_DELETED))
		{
			label = "Grammar rule deleted";
		}
		else if(changeName.equals(MESSAGE_RULE_MOVED))
		{
			label = "Grammar rule moved";
		}
			
		// Finally, set the identified params
		this.setId(changeName);
		this.setLabel(label);
		this.setType(GRAMMAR_MESSAGE);		
		
		this.setSource(msgSource);
		this.setOldData(oldGrammarData);
		this.setNewData(newGrammarData);
	}
	
	public int getSentMoment() {
		return sentMoment;
	}
	/**
	 * Overwrites the moment with any int, for example to turn a message into a load message after
	 * it is built.
	 */
	public void setSentMoment(int i) {
		sentMoment = i;
	}
}
