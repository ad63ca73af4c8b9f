package com.ibm.voicetools.conversion.grammar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XSLProcessorResolver implements EntityResolver {
    
    /** Resolves the W3C grammar DTD to the SRGS grammar DTD of the editors' language catalog;
     *  other entities resolve to empty content.
     * */
    public InputSource resolveEntity(String publicID, String systemID) {
        
        String location = null;
        try {
            if (systemID.endsWith("w3c-20031204-grammar.dtd")) {
                location = null;
                URL url = null;
                try{
                    url = new URL("platform:/plugin/com.ibm.voicetools.editor/dtd/grammar.dtd");
                    url = Platform.asLocalURL(url); // a file of the bundle, its jar entry extracted
                } catch(Exception e){
                    e.printStackTrace();
                }
                
                if (url != null && url.getProtocol().equals("file")) { //$NON-NLS-1$
                    // The path is taken from the resolved file URL, with separators converted for
                    // the local file system.
                    location = url.getFile().replace('/', File.separatorChar);
                }            
                if (location == null) {
                    return null;
                }
                return new InputSource(new FileReader(new File(location)));
            } else{
                // Empty content stands in for other external references, so they are not fetched.
                return new InputSource(new StringReader(""));
            }
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            // Returning null lets the parser fall back to its default resolution of the system ID.
            return null;
        }
    }
}
