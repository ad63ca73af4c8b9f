/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.ui.IEditorActionBarContributor;

/** An action bar contributor whose viewer actions can be switched off while another page is active. */
public interface ISourceViewerActionBarContributor extends IEditorActionBarContributor {
	void setViewerSpecificContributionsEnabled(boolean enabled);
}
