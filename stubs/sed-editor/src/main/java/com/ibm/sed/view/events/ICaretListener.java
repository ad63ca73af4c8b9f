/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.events;

/** Hears when the caret moves. */
public interface ICaretListener {
	void caretMoved(CaretEvent event);
}
