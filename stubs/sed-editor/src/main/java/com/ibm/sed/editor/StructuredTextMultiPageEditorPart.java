/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.ui.part.MultiPageEditorPart;

/** A multi-page editor whose source page is a structured text editor. */
public abstract class StructuredTextMultiPageEditorPart extends MultiPageEditorPart implements org.eclipse.ui.IPropertyListener {
	public abstract StructuredTextEditor getTextEditor();

	/** Checks that the input is still there; the text page does its own check when it gets focus. */
	protected void safelySanityCheckState() {
	}

	/** Connects the design page (when a design viewer factory gave one) to the model. */
	protected void connectDesignPage() {
	}

	protected void disconnectDesignPage() {
	}
}
