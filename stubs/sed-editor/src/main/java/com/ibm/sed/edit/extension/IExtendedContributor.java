/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.extension;

/** An action bar contributor that plug-ins extend. */
public interface IExtendedContributor extends IPopupMenuContributor {
}
