package com.ibm.voicetools.grammar.graphical.model;

/**
 * A reference to a rule, plain or optional, with or without a tag.
 */
public interface IRuleReference extends IRuleExpansion {
}
