package com.ibm.voicetools.grammar.graphical.model;

/**
 * A token (word or words), plain or optional, with or without a tag.
 */
public interface IRuleItem extends IRuleExpansion {
}
