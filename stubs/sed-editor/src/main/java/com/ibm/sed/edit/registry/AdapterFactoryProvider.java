/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.registry;

import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.model.StructuredModel;

/** Adds the editor-side adapter factories of one content type to a model. */
public interface AdapterFactoryProvider {
	boolean isFor(ContentTypeHandler contentTypeHandler);

	void addAdapterFactories(StructuredModel model);

	void reinitializeFactories(StructuredModel model);
}
