/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.parser;

import com.ibm.sed.structured.text.ITextRegion;

/** A region holding the text of another language (script, style, JSP). */
public interface ForeignRegion extends ITextRegion {
	String getSurroundingTag();
}
