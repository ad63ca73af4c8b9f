package com.ibm.voicetools.voicexml.contentassist;

import com.ibm.sed.content.impl.RegionAdapterFactory;
import com.ibm.sed.contentassist.xml.ContentAssistAdapterFactory;
import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;

/**
 * Content Assist Adapter factory for VoiceXML.
 */
public class VoiceXMLContentAssistAdapterFactory extends ContentAssistAdapterFactory implements RegionAdapterFactory {
  
		/**
		 * One VoiceXMLContentAssistAdapter serves every notifier of this factory.
		 */
		protected Adapter xmlAdapter = null;
  		
      public VoiceXMLContentAssistAdapterFactory(Object object, boolean flag) {
		  super(object, flag);
	}
	
	/**
	 * The notifier is ignored, so all nodes share the same adapter.
	 */
	protected Adapter createAdapter(Notifier notifier)
	{
		return ((Adapter) (getXMLAdapter()));
	}
	
	protected Adapter getXMLAdapter() 
	{
	  	
	  	if (xmlAdapter == null) 
	  	{
	   		xmlAdapter = new VoiceXMLContentAssistAdapter();
	  	}
	  	return xmlAdapter;
	 } 
	/**
	 * Returns the shared VoiceXML content assist adapter for the given
	 * notifier.
	 * 
	 * @param notifier
	 *            the notifier to adapt
	 * @return Adapter the VoiceXML content assist adapter
	 */
	public Adapter adapt(Notifier notifier, Region flatNode, int offset) 
	{
		// Region and offset are ignored. A null notifier also gets the shared adapter.
		if (notifier == null) {
			return getXMLAdapter();
		}
		return createAdapter(notifier);
	}
	
	 
}
