/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.modelquery;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.w3c.dom.Document;

/** Finds the model query of a document: the one its model query adapter holds. */
public class ModelQueryUtil {
	public static ModelQuery getModelQuery(Document document) {
		if (!(document instanceof XMLNode))
			return null;
		ModelQueryAdapter adapter = (ModelQueryAdapter) ((XMLNode) document).getAdapterFor(ModelQueryAdapter.class);
		return adapter == null ? null : adapter.getModelQuery();
	}

	public static ModelQuery getModelQuery(StructuredModel model) {
		return model instanceof XMLModel ? getModelQuery(((XMLModel) model).getDocument()) : null;
	}
}
