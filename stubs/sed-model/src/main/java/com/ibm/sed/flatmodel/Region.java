/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel;

/** A typed span of text of a flat model. */
public interface Region {
	String getType();

	int getStart();

	int getStartOffset();

	int getEndOffset();

	int getTextEndOffset();

	int getLength();

	int getTextLength();

	String getText();

	RegionContainer getParent();
}
