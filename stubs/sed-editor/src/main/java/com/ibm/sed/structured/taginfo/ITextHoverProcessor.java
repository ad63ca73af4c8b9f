/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.taginfo;

import org.eclipse.jface.text.ITextHover;

/** A text hover that holds resources until released. */
public interface ITextHoverProcessor extends ITextHover {
	void release();
}
