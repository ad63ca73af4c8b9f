/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

/** What a validator loads its models through (by symbolic name, such as "getFile"). */
public interface IHelper {
	Object loadModel(String symbolicName, Object[] parms);

	/** The model of that name without parameters. */
	default Object loadModel(String symbolicName) {
		return loadModel(symbolicName, null);
	}
}
