/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.registry;

import java.util.Iterator;

/** The adapter factory providers plug-ins contribute. */
public interface AdapterFactoryRegistry {
	Iterator getAdapterFactories();
}
