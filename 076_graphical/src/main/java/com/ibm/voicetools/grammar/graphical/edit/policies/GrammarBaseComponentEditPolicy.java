/*
 * Grammar-specific DynamicComponentEditPolicy subclass that adds no members or behavior of its
 * own.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.policies.DynamicComponentEditPolicy;

public class GrammarBaseComponentEditPolicy extends DynamicComponentEditPolicy {
}
