/*
 * Describes VoiceXML embedded in another document such as a JSV file. It reports the VoiceXML
 * family id, the MIME types it accepts and the adapter factories the embedded part needs. The
 * parser and factory registry hooks do nothing, and newInstance hands out a fresh handler.
 */
package com.ibm.voicetools.voicexml.content.impl;

import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.content.impl.DefaultContentTypeHandler;
import com.ibm.sed.model.IFactoryRegistry;
import com.ibm.sed.parser.JSPCapableParser;
import com.ibm.voicetools.voicexml.modelquery.VoiceXMLEmbeddedModelQueryAdapterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Content type handler for VoiceXML embedded in JSV files.
 * 
 */
public class EmbeddedContent implements EmbeddedContentTypeHandler, DefaultContentTypeHandler
{

	private static List supportedMimeTypes;

	public String getFamilyId()
	{
		// Matches the id returned by VoiceXMLContentTypeHandler.getId, tying embedded content to
		// that family.
		return "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
	}

	public List getAdapterFactories()
	{
		List factories = new ArrayList();
		// Only the embedded model query factory is supplied, in a new list on each call.
		factories.add(new VoiceXMLEmbeddedModelQueryAdapterFactory());

		return factories;
	}

	public void initializeParser(JSPCapableParser parser)
	{

	}
	public List getSupportedMimeTypes()
	{
		// Built on the first call and kept in a static field, so every instance and caller gets
		// the same three-entry list object.
		if (supportedMimeTypes == null)
		{
			supportedMimeTypes = new ArrayList();
			supportedMimeTypes.add("text/vxml");
			supportedMimeTypes.add("text/x-vxml");
			supportedMimeTypes.add("application/voicexml+xml");
		}

		return supportedMimeTypes;
	}
	/* (non-Javadoc)
	 * @see com.ibm.sed.content.DefaultContentTypeHandler#initializeFactoryRegistry(com.ibm.sed.model.IFactoryRegistry)
	 */
	public void initializeFactoryRegistry(IFactoryRegistry reg)
	{

	}
	/* (non-Javadoc)
	 * @see com.ibm.sed.content.DefaultContentTypeHandler#uninitializeFactoryRegistry(com.ibm.sed.model.IFactoryRegistry)
	 */
	public void uninitializeFactoryRegistry(IFactoryRegistry reg)
	{

	}
	/* (non-Javadoc)
	 * @see com.ibm.sed.content.DefaultContentTypeHandler#uninitializeParser(com.ibm.sed.parser.JSPCapableParser)
	 */
	public void uninitializeParser(JSPCapableParser parser)
	{

	}
	/* (non-Javadoc)
	 * @see com.ibm.sed.content.DefaultContentTypeHandler#newInstance()
	 */
	public EmbeddedContentTypeHandler newInstance()
	{
		return new com.ibm.voicetools.voicexml.content.impl.EmbeddedContent();
	}
}
