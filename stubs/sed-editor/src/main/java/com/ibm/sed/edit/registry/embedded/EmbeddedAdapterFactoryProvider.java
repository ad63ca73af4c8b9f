/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.registry.embedded;

import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.model.StructuredModel;

/** Adds the adapter factories of an embedded content type (what a JSP page emits) to a model. */
public interface EmbeddedAdapterFactoryProvider {
	boolean isFor(EmbeddedContentTypeHandler contentTypeHandler);

	void addAdapterFactories(StructuredModel model);
}
