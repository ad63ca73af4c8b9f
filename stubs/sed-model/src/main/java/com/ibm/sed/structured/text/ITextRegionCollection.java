/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.text;

/** A region made of regions. */
public interface ITextRegionCollection extends ITextRegion {
	ITextRegionList getRegions();

	ITextRegion getFirstRegion();

	ITextRegion getLastRegion();

	String getText(ITextRegion region);

	String getFullText(ITextRegion region);

	int getStartOffset(ITextRegion region);

	int getEndOffset(ITextRegion region);

	int getTextEndOffset(ITextRegion region);

	ITextRegion getRegionAtCharacterOffset(int offset);
}
