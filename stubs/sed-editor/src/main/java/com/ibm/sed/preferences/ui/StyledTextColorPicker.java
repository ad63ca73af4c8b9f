/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences.ui;

import org.eclipse.swt.widgets.Composite;

/** The color picker of the color pages: WTP's, which draws a sample text in the chosen styles. */
public class StyledTextColorPicker extends org.eclipse.wst.sse.ui.internal.preferences.ui.StyledTextColorPicker {
	public StyledTextColorPicker(Composite parent, int style) {
		super(parent, style);
	}
}
