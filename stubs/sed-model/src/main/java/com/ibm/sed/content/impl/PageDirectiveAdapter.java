/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content.impl;

import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.AdapterFactory;

/** The page directive of a JSP page: its language and the content type of what it emits. */
public interface PageDirectiveAdapter extends Adapter {
	String getLanguage();

	com.ibm.sed.content.EmbeddedContentTypeHandler getEmbeddedType();

	void addEmbeddedFactory(AdapterFactory factory);
}
