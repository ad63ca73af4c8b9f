/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content;

import com.ibm.sed.model.IFactoryRegistry;
import com.ibm.sed.parser.JSPCapableParser;

import java.util.List;

/** The content type of the text a JSP page emits (HTML, VoiceXML ...). */
public interface EmbeddedContentTypeHandler {
	String getFamilyId();

	List getSupportedMimeTypes();

	List getAdapterFactories();

	void initializeParser(JSPCapableParser parser);

	void uninitializeParser(JSPCapableParser parser);

	void initializeFactoryRegistry(IFactoryRegistry registry);

	void uninitializeFactoryRegistry(IFactoryRegistry registry);

	EmbeddedContentTypeHandler newInstance();
}
