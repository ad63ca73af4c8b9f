/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

/** A file of a validation run and how it changed. */
public interface IFileDelta {
	int ADDED = 1;
	int CHANGED = 2;
	int DELETED = 3;

	String getFileName();

	int getDeltaType();
}
