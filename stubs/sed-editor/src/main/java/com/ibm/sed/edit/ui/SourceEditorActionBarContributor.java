/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.ui;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

/** The action bar contributor of a structured editor: Eclipse's text editor contributor. */
public class SourceEditorActionBarContributor extends TextEditorActionContributor implements com.ibm.sed.editor.ISourceViewerActionBarContributor {
	protected org.eclipse.ui.IEditorActionBarContributor sourceViewerActionContributor = this;

	public void setViewerSpecificContributionsEnabled(boolean enabled) {
	}
}
