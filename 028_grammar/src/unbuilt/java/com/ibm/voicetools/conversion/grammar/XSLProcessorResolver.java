/*
 * Points the SAX parser to a local copy of the grammar DTD, which ships in the SRGS XML editor
 * plugin. Returning null for other entities, non-file URLs or a missing file leaves resolution to
 * the parser's default.
 */
package com.ibm.voicetools.conversion.grammar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XSLProcessorResolver implements EntityResolver
{
    public XSLProcessorResolver()
    {
    }

    public InputSource resolveEntity(String publicId, String systemId)
    {
	InputSource is = null;
	try
	{
	    if (systemId.endsWith("w3c-20031204-grammar.dtd"))
            {
		String bundleLocation = "platform:/plugin/com.ibm.voicetools.editor.srgxml/dtd/w3c-20031204-grammar.dtd";
		URL bundleURL = null;
		String DTDFile = null;
		try
		{
		    bundleURL = FileLocator.resolve(new URL(bundleLocation));
		}
		catch (Exception e)
		{
		    e.printStackTrace();
	    }
		// Only a file: URL maps to a filesystem path, so a resolved jar or bundle URL gives no
		// input source.
		if (bundleURL != null && bundleURL.getProtocol().equals("file"))
{
		    DTDFile = bundleURL.getFile().replace('/', File.separatorChar);
		}
		if (DTDFile != null)
		{
		    FileReader fr = new FileReader(new File(DTDFile));
		    is = new InputSource(fr);
		}
	    }
	}
	catch (FileNotFoundException e)
	{
	    e.printStackTrace();
	}
	return is;
    }
}
