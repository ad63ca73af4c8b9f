/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The list of adapter factories a model carries; a later factory for a type replaces the earlier. */
public class FactoryRegistry implements IFactoryRegistry {
	private final List factories = new ArrayList();

	public void addFactory(AdapterFactory factory) {
		for (Iterator i = factories.iterator(); i.hasNext();) {
			if (((AdapterFactory) i.next()).getClass() == factory.getClass())
				i.remove();
		}
		factories.add(factory);
	}

	public void removeFactory(AdapterFactory factory) {
		factories.remove(factory);
	}

	public AdapterFactory getFactoryFor(Object type) {
		for (int i = factories.size() - 1; i >= 0; i--) {
			AdapterFactory factory = (AdapterFactory) factories.get(i);
			if (factory.isFactoryForType(type))
				return factory;
		}
		return null;
	}

	public List getFactories() {
		return factories;
	}
}
