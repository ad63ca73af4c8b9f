package com.ibm.voicetools.grammar.graphical.edit;

/**
 * Told when a rule's name changes (embedded rules and the groups referring to them follow it).
 */
public interface TextUpdateListener {
	public void updateName(String newName);
}
