package com.ibm.voicetools.ide.utilities;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.LineNumberReader;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.FileLocator;

public class XSLProcessor {
    String XMLPartialPI="<?xml";
    String XMLEncoding="encoding";
	/**
	 * Each constructor performs the whole transformation immediately; errors are not reported to
	 * the caller.
	 */
	public XSLProcessor(File input, File output, String xsl, String encoding, boolean transcontent) {
	    //If no encoding is given, the encoding read from the input is used.
	    initialize(input,output,xsl,null,null,encoding, transcontent, null);
	}
	public XSLProcessor(File input, File output, String xsl, String[][] parameters) {
	    //The encoding read from the input is used.
	    initialize(input,output,xsl,null,null,null, false, parameters);
	}
	
	public XSLProcessor(File input, File output, String xsl, String pubid,
			String sysid, String encoding, boolean transcontent, String[][] parameters) {
	    initialize(input,output,xsl,pubid,sysid,encoding, transcontent, parameters);
	}
	
	public void initialize(File input, File output, String xsl, String pubid,
		                  String sysid, String encoding, boolean transcontent, String[][] parameters) {
		Thread d = Thread.currentThread();
		ClassLoader oldldr = d.getContextClassLoader();
		try {
			// Creates the output folder first so the StreamResult can open the output file.
			output.getParentFile().mkdirs();
			
			// With no encoding given, it is read from the input's XML declaration, falling back to
			// the preference setting.
			if (encoding == null || encoding.length() == 0)
				encoding=getEncoding(input);
			
			// TransformerFactory looks up its implementation through the context class loader, so
			// the plugin's loader is installed for the duration of the transform.
			d.setContextClassLoader(VoiceToolkitPlugin.class.getClassLoader());
			
			// Resolves platform or bundle URLs to ones the XSLT processor can open directly.
			URL url = FileLocator.resolve(new URL(xsl));
				
			StreamSource xslsrc = new StreamSource(url.toString());
			Transformer transformer = TransformerFactory.newInstance().newTransformer(xslsrc);
			StreamSource xmlsrc = new StreamSource(input);
			StreamResult result = new StreamResult(output);
			
			if (url == null)
				return;
			
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			     
			if(pubid!=null&&pubid.length()>0)
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,pubid);
			if(sysid!=null&&sysid.length()>0)
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,sysid);
			
			// Passes the chosen encoding to the stylesheet as its "encoding" parameter.
			if (transcontent) {
			    transformer.setParameter("encoding",encoding);
			}
			
			if (parameters != null && parameters.length > 0) {
				for (int i=0;i<parameters.length;i++) {
					// Each row is a name/value pair and must hold at least two entries.
					transformer.setParameter(parameters[i][0],parameters[i][1]);
				}
			}
			
			transformer.transform(xmlsrc, result);
		}
		catch (Exception exception) {
		    // A failed run removes the partial output; the folder is deleted only if it is then
		    // empty.
		    output.delete();
		    output.getParentFile().delete();
		}
		finally {
			d.setContextClassLoader(oldldr);
		}
	}
	private String getEncoding(File input) throws java.io.IOException
	{
		// Returns "" if reading or parsing fails.
		String retVal="";
		
	    java.io.FileReader fri=null;
	    LineNumberReader lnr = null;
	    try{
		    fri = new java.io.FileReader(input);
		    lnr = new LineNumberReader(fri, 1024);
		    // Only the first line is examined, so the XML declaration must fit on one line.
		    String line=lnr.readLine();
		    //first, check to see if the line consists of an xml PI.
		    if (line.startsWith(XMLPartialPI))
		    {
		        //then, we will need to determine what the encoding is going to be.
			    if (line.indexOf(XMLEncoding) != -1) {
			        //if there is an encoding by name, then we need to parse out the encoding
			    	String temp=line.substring(line.indexOf(XMLEncoding)+XMLEncoding.length(),line.length()).trim();
			    	// Worked example: from `encoding="UTF-8"?>` the text after "encoding" is
			    	// `="UTF-8"?>`. Dropping '=' leaves `"UTF-8"?>`, and the quote character then
			    	// delimits the result "UTF-8".
			    	temp=temp.substring(1, temp.length()).trim();
			    	char delimchar = temp.charAt(0);
			    	int loc = temp.indexOf(delimchar) + 1;
			    	retVal=temp.substring(loc, temp.indexOf(delimchar,  loc)).trim();
			    	retVal = retVal.trim();
			    	//GBK is replaced by gb2312
			    	if (line.indexOf("GBK") != -1)
			    		retVal = "gb2312";
			    }
			    else {
			    		//if there's no encoding while the PI was present, then set the value to be
			    	    //the value defined in the preferences.
				    	retVal = getEncodingFromPreferences();			        
			    }
		    }
		    else {
		        //if the PI wasn't present, then use the encoding defined in the preferences:
			    retVal = getEncodingFromPreferences();			    	
		    }
		    fri.close();
		    lnr.close();
	    }
	    catch (Exception e)
	    {
			if (fri != null) fri.close();
		    if (lnr != null) lnr.close();
	        e.printStackTrace();
	    }
	    return retVal;
	}
	private String getEncodingFromPreferences() {
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}
}
