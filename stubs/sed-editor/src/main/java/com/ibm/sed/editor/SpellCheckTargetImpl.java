/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

/** Spell check target of a structured editor; the host has no spell checker. */
public class SpellCheckTargetImpl implements com.ibm.sed.editor.extensions.spellcheck.SpellCheckTarget {
	public SpellCheckTargetImpl(Object editor) {
	}

	public boolean canSpellCheck() {
		return false;
	}
}
