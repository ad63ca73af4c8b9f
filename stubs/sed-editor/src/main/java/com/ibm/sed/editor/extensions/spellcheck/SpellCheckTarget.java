/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor.extensions.spellcheck;

/** What the spell checker checks. */
public interface SpellCheckTarget {
	boolean canSpellCheck();
}
