package com.ibm.voicetools.conversion.vxml;

import com.ibm.voicetools.catalog.registry.CatalogDefaultResolver;
import com.ibm.voicetools.catalog.registry.CatalogEntry;
import com.ibm.voicetools.editor.contenttype.ContentTypeIdForVXML;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Resolver implements EntityResolver {

	/**
	 * Ignores publicid and systemid and always supplies the VXML DTD from the default catalog
	 * entry, preferring its web URL.
	 */
	public InputSource resolveEntity(String publicid, String systemid) {

		try{					
						
			CatalogEntry entry = CatalogDefaultResolver.getDefaultEntryForContentType(ContentTypeIdForVXML.ContentTypeID_VXML);
			String locationURL = null;
			if (entry.getWebURL() != null) {
				 locationURL = entry.getWebURL();				
			} else {
				locationURL = entry.getURI();
			}
			URL url = new URL ( locationURL ) ; 
			
			if (url.getProtocol().equals("file")){
				FileReader fReader = new FileReader(new File(url.getFile()));
				InputSource is = new InputSource(fReader);
				return is;
			} else if (url.getProtocol().equals("http")){
				//need to check if the DTD is available
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				int responseC = con.getResponseCode();
				// Only a 2xx response is streamed. Any other code falls back to reading the URL's
				// path part as a local file.
				if (responseC>=200 && responseC <300){
					InputStream nStream = con.getInputStream();
					// No charset is given, so the platform default charset is used to read the
					// response.
					InputStreamReader roee = new InputStreamReader(nStream);
					InputSource is = new InputSource(roee);
					return is;
				} else {
					/* online DTD not available so will use a local file */
					FileReader fReader = new FileReader(new File(url.getFile()));
					InputSource is = new InputSource(fReader);
					return is;
				}
			} else {
				FileReader fReader = new FileReader(new File(url.getFile()));
				InputSource is = new InputSource(fReader);
				return is;
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		
		// Returning null tells the SAX parser to resolve the entity itself.
		return null;
	}

}
