package com.ibm.voicetools.callflow.designer.actions;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver that maps the vxml20-1115.dtd system id 
 * to the VoiceXML 2.0 DTD location.
 */
class VXMLResolver implements EntityResolver {

	public VXMLResolver() 
	{
	}

	public InputSource resolveEntity (String publicId, String systemId)
	{
		// Only this system id is redirected, to the public VoiceXML 2.0 DTD. Returning null lets
		// the parser resolve every other entity itself.
		if ( systemId.endsWith("vxml20-1115.dtd") )
		{
			InputSource is = new InputSource();
			is.setPublicId (publicId);
			is.setSystemId (new String("http://www.w3.org/TR/voicexml20/vxml.dtd"));
			return is;
		} 
		return null;
	}
}
