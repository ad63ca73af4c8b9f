/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.internal.editor;

/** Presents hover text that may hold HTML markup: JFace's HTML text presenter. */
public class HTMLTextPresenter extends org.eclipse.jface.internal.text.html.HTMLTextPresenter {
	public HTMLTextPresenter(boolean enforceUpperLineLimit) {
		super(enforceUpperLineLimit);
	}
}
