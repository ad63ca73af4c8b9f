/*
 * Resolves the "vxml" public id with an empty system id to a DTD file inside a plugin, for use by
 * SAX parsers.
 */
package com.ibm.voicetools.callflow.designer.generation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Resolver implements EntityResolver
{
    public InputSource resolveEntity(String publicId, String systemId)
    {
    	try
    	{
    		
    		if ("vxml".equals(publicId) && "".equals(systemId))
        {

    			String filename = null;
    			URL dtdURL = null;
    			try {
	     	        dtdURL = Platform.resolve(new URL("platform:/plugin/com.ibm.voicetools.voicexml.editor/dtd/VoiceXML2_0CandidateRecommendation20Feb03.dtd"));
    			} catch (Exception e)
    			{
    				e.printStackTrace();
    			}

 	    	    // Only a file: URL maps to a local path. Another protocol or a failed resolve
 	    	    // returns null, which tells the parser to resolve the entity its own way.
 	    	    if (dtdURL != null && dtdURL.getProtocol().equals("file")) {
 	    	    	filename = dtdURL.getFile().replace('/', File.separatorChar);
 	    	    }

 	    	    if (filename == null)
 	    	        return null;
 	    	    // The file is read with the platform default charset; a missing file is printed
 	    	    // and yields null.
 	    	    return new
 	    	    InputSource(new FileReader(new File(filename)));
        }
        else
            return null;
    	
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
			return null;
    	}
    }
}
