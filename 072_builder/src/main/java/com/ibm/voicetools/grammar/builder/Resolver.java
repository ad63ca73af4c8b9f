/*
 * SAX entity resolver that swaps the W3C speech-grammar DTD system id for a copy of the DTD
 * shipped inside the builder plug-in. Every other system id returns null, so the parser uses its
 * default resolution. Both ids are printed to standard output on each call.
 */
package com.ibm.voicetools.grammar.builder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Resolver implements EntityResolver {
    
    public Resolver()
    {
        super();
    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    public InputSource resolveEntity(String publicId, String systemId) 
    {
        try
        {
            System.out.println("&&&&&&&&&&&&&&&&&&SytemID is: " + systemId);
            System.out.println("&&&&&&&&&&&&&&&&&&&&publicID is: " + publicId);

            if (! systemId.equals("http://www.w3.org/TR/speech-grammar/grammar.dtd"))
                return null;
            
    		String dtdPath = null;
    		URL url = null;
    		try 
    		{
                String urlStr = "platform:/plugin/com.ibm.voicetools.grammar.builder/W3C-prelim-grammar.dtd";
                // Platform.resolve turns the platform:/plugin URL into a local URL. On any failure
                // the stack trace is printed and url stays null.
                url = Platform.resolve(new URL(urlStr));
    		} 
    		catch (Exception mex) 
    		{
    		    mex.printStackTrace();
    		}
    		
    		// Only a file URL can be converted into a filesystem path here.
    		if (url != null && url.getProtocol().equals("file") ) 
    		{
    			// URL paths always use '/', so they are converted to the platform separator before
    			// the file is opened.
    			dtdPath = url.getFile().replace('/', File.separatorChar);
    			return new InputSource(new FileReader(new File(dtdPath)));
    		}
    		
    		// Without a local file path the parser falls back to default resolution.
    		return null;
        }
        catch (FileNotFoundException e)
        {
            // A missing DTD file also yields null, falling back to default resolution.
            e.printStackTrace();
            return null;
        }
    }
}
