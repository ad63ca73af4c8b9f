/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content.impl;

import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.Notifier;

import java.util.ArrayList;
import java.util.List;

/** Gives a JSP document its page directive adapter (language "java", no embedded type named). */
public class PageDirectiveAdapterFactory extends AbstractAdapterFactory {
	public PageDirectiveAdapterFactory() {
		super(PageDirectiveAdapter.class, true);
	}

	protected Adapter createAdapter(Notifier target) {
		return new PageDirectiveAdapter() {
			private final List embeddedFactories = new ArrayList();

			public String getLanguage() {
				return "java";
			}

			public com.ibm.sed.content.EmbeddedContentTypeHandler getEmbeddedType() {
				return null;
			}

			public void addEmbeddedFactory(AdapterFactory factory) {
				embeddedFactories.add(factory);
			}

			public boolean isAdapterForType(Object type) {
				return type == PageDirectiveAdapter.class;
			}

			public void notifyChanged(Notifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
			}
		};
	}
}
