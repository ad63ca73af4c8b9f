package com.ibm.voicetools.grammar.graphical.model;

/**
 * Generates a id
 * 
 */

public class IDGenerator {
	IDGenerator(IGrammarElement element) {
		grammarElement = element;
	}

	/**
	 * Incremented before each value is built, so the first id is 1.
	 */
	protected int id = 0;

	protected String lastValue;

	/**
	 * GrammarElement getText method is used as id prefix. So the element created by user is proposed to be edited first.
	 */

	protected IGrammarElement grammarElement;

	/**
	 * Method nextValue to generate a id
	 * @return String the next id
	 */
	public String nextValue() {
		// For example, element text "city" gives "city#1" and then "city#2". Null text gives "#1".
		// The text is read on every call, so renaming the element changes later prefixes.
		id++;
		if (grammarElement.getText() != null) {
			lastValue = grammarElement.getText() + "#" + id; //$NON-NLS-1$
		} else {
			lastValue = "#" + id; //$NON-NLS-1$
		}

		return lastValue;
	}


	/**
	 * Method lastValue
	 * @return String the last value generated
	 */
	public String lastValue() {

		return lastValue;
	}

	/**
	 * Method getCopy
	 * @param grammarElement
	 * @return IDGenerator a copy with the same id and last value, bound to the given element
	 */
	public IDGenerator getCopy(IGrammarElement grammarElement) {
		// The copy continues from the same count. Each generator's next value uses id + 1, so both
		// can produce the same number, each with its own element's text as prefix.
		IDGenerator copy = new IDGenerator(grammarElement);

		copy.id = id;
		copy.lastValue = lastValue;

		return copy;
	}

	/**
	 * Returns the grammarElement.
	 * @return IGrammarElement
	 */
	public IGrammarElement getGrammarElement() {
		return grammarElement;
	}

	/**
	 * Sets the grammarElement.
	 * @param grammarElement The grammarElement to set
	 */
	public void setGrammarElement(IGrammarElement grammarElement) {
		this.grammarElement = grammarElement;
	}

	/**
	 * Returns the id.
	 * @return int
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets the last value.
	 * @param lastValue The last value to set
	 */
	public void setLastValue(String lastValue) {
		this.lastValue = lastValue;
	}

	/**
	 * Sets the id.
	 * @param id The id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

}
