package com.ibm.voicetools.conversion.vxml;

import com.ibm.voicetools.editor.contenttype.ContentTypeIdForVXML;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;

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
						
			LanguageDTD entry = LanguageCatalog.getDefaultDTDForContentType(ContentTypeIdForVXML.ContentTypeID_VXML);
			String locationURL = null;
			if (entry.getWebUrl() != null) {
				 locationURL = entry.getWebUrl();				
			} else {
				locationURL = entry.getUri();
			}
			URL url = new URL ( locationURL ) ; 
			
			if (url.getProtocol().equals("file")){
				FileReader fReader = new FileReader(new File(url.getFile()));
				InputSource is = new InputSource(fReader);
				return is;
			} else if (url.getProtocol().equals("http")){
				//need to check if the DTD is available
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				int responseC = -1; // no answer (offline) counts as not available
				try { responseC = con.getResponseCode(); } catch (java.io.IOException offline) { }
				// Only a 2xx response is streamed. Anything else falls back to the catalog entry's
				// local DTD.
				if (responseC>=200 && responseC <300){
					InputStream nStream = con.getInputStream();
					// No charset is given, so the platform default charset is used to read the
					// response.
					InputStreamReader roee = new InputStreamReader(nStream);
					InputSource is = new InputSource(roee);
					return is;
				} else {
					/* online DTD not available so will use a local file */
					InputSource is = new InputSource(new URL(entry.getUri()).openStream());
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
