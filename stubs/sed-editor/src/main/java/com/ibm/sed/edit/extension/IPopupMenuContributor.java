/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.extension;

import org.eclipse.jface.action.IMenuManager;

/** Adds to an editor's context menu. */
public interface IPopupMenuContributor {
	void contributeToPopupMenu(IMenuManager menu);
}
