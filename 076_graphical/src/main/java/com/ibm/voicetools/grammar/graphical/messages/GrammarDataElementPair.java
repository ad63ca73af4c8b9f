package com.ibm.voicetools.grammar.graphical.messages;

import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;

/**
 * A pair object used by the message objects, that associates a GrammarElement
 * and a GrammarData object
 * 
 */

public class GrammarDataElementPair {
	/**
	 * Both fields stay null after the no-argument constructor until their setters are called.
	 * Neither the constructor nor the setters check for null.
	 */
	protected GrammarData data;

	protected IGrammarElement element;

	/**
	 * Constructor
	 */
	public GrammarDataElementPair() {
	}

	/**
	 * Constructor
	 * @param d
	 * @param e
	 */
	public GrammarDataElementPair(GrammarData d, IGrammarElement e) {
		super();
		// Stores the given references as they are, so the pair shares the data and element objects
		// with the caller.
		data = d;
		element = e;
	}

	/**
	 * Returns the data.
	 * @return GrammarData
	 */
	public GrammarData getData() {
		return data;
	}

	/**
	 * Sets the data.
	 * @param data The data to set
	 */
	public void setData(GrammarData data) {
		this.data = data;
	}

	/**
	 * Returns the element.
	 * @return IGrammarElement
	 */
	public IGrammarElement getElement() {
		return element;
	}

	/**
	 * Sets the element.
	 * @param element The element to set
	 */
	public void setElement(IGrammarElement element) {
		this.element = element;
	}

}
