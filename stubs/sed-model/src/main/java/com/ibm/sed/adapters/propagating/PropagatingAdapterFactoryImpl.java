/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.adapters.propagating;

import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.Notifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Gives a document its propagating adapter, which adapts every node added with the listed factories. */
public class PropagatingAdapterFactoryImpl extends AbstractAdapterFactory {
	public PropagatingAdapterFactoryImpl() {
		super(PropagatingAdapter.class, true);
	}

	protected Adapter createAdapter(Notifier target) {
		return new PropagatingAdapter() {
			private final List factories = new ArrayList();

			public void addAdaptOnCreateFactory(AdapterFactory factory) {
				factories.add(factory);
			}

			public List getAdaptOnCreateFactories() {
				return factories;
			}

			public boolean isAdapterForType(Object type) {
				return type == PropagatingAdapter.class;
			}

			public void notifyChanged(Notifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
				if (newValue instanceof Notifier) {
					for (Iterator i = factories.iterator(); i.hasNext();)
						((AdapterFactory) i.next()).adapt((Notifier) newValue);
				}
			}
		};
	}
}
