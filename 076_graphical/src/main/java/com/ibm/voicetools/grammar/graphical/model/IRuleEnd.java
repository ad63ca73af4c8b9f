package com.ibm.voicetools.grammar.graphical.model;

/**
 * The end point of a rule's sequence, with or without a tag.
 */
public interface IRuleEnd extends IRuleExpansion {
}
