/*
 * Runs an XSL stylesheet over an XML file and writes the result to a target file in the encoding
 * declared by the XML. Every constructor funnels into initialize, which first swaps the thread's
 * context class loader and compiles the stylesheet by parsing it into a TemplatesHandler. It then
 * reuses the same SAX reader to stream the XML through a TransformerHandler into a serializer. On
 * a transform failure the target file and its parent folder are removed and the error is rethrown
 * unchecked; the old class loader is restored afterwards.
 */
package com.ibm.voicetools.callflow.designer.generation;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.xml.serializer.Serializer;
import org.apache.xml.serializer.SerializerFactory;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

	public class XSLProcessor {
	    static Class logPluginClass;
	
	    public XSLProcessor(File xmlFile, File targetFile, String xslFile) {
	        initialize(xmlFile, targetFile, xslFile, null, null, null);
	    }
	
	    /**
	     * Each parameters row holds a name at [0] and a value at [1]; a shorter row fails the run
	     * when it is read.
	     */
	    public XSLProcessor(File xmlFile, File targetFile, String xslFile, String[][] parameters) {
	        initialize(xmlFile, targetFile, xslFile, null, null, parameters);
	    }
	    
	    public XSLProcessor(File xmlFile, File targetFile, String xslFile, String doctypePublic, String doctypeSystem, String[][] parameters) {
	        initialize(xmlFile, targetFile, xslFile, doctypePublic, doctypeSystem, parameters);
	    }
	    
	    public void initialize(File xmlFile, File targetFile, String xslFile, String doctypePublic, String doctypeSystem, String[][] parameters) {
	    	try {
	    		
	        FileOutputStream fos = null;
	        OutputStreamWriter writer = null;
	    	Thread thread = Thread.currentThread();
	    	ClassLoader oldCL = thread.getContextClassLoader();
	    	   
	        try {
	        	// Created first, so runs that end without output leave the folder in place.
	        	targetFile.getParentFile().mkdirs();    	
		    	String encoding = getEncoding(xmlFile);
		    			    	
		    	// Use LogicPlugin's class loader as the context class loader
		    	// while the transformer factory is created.
		    	Class targetClass = logPluginClass;
		    	if (targetClass == null) {
			    	try {
			    		targetClass = Class.forName("com.ibm.voicetools.callflow.designer.LogicPlugin");
			    	} catch (ClassNotFoundException e) {
			    		throw new NoClassDefFoundError(e.getMessage());
			    	}
			    	logPluginClass = targetClass;
		    	}
		    	ClassLoader ourCL = targetClass.getClassLoader();
		    	// Set before TransformerFactory.newInstance so that the factory implementation is
		    	// looked up through the plugin's loader; the finally block puts the old loader
		    	// back.
		    	thread.setContextClassLoader(ourCL);
		    	
	    
		        // obtain SAXTransformerFactory
		        TransformerFactory factory = TransformerFactory.newInstance();
		        // Without SAX source and result support nothing is transformed and no output file
		        // is written.
		        if (factory.getFeature(SAXSource.FEATURE) && factory.getFeature(SAXResult.FEATURE)) {
		            // cast the transformer factory object to a SAXTransformerFactory
		            SAXTransformerFactory saxFactory = (SAXTransformerFactory) factory;
		            // create a TemplatesHandler for the stylesheet
		            TemplatesHandler templatesHandler = saxFactory.newTemplatesHandler();
		            XMLReader reader = XMLReaderFactory.createXMLReader();
		            reader.setContentHandler(templatesHandler);
		            ErrorHandler handler = new GenerationErrorHandler(); 
		            reader.setErrorHandler(handler);
		            URL xslUrl = null;
	
             	try {
             		xslUrl = Platform.resolve(new URL(xslFile));
             	} catch (Exception e)
             	{
            			e.printStackTrace();
	            }

		        		// A stylesheet URL that fails to resolve ends the run silently, and the
		        		// finally still restores the class loader.
		        		if (xslUrl == null)
		        			return;
		            
		        		InputStream xslStream = xslUrl.openStream();
		        		try {
		        			// Parsing the stylesheet with the TemplatesHandler as content handler
		        			// compiles it, and getTemplates below depends on this parse.
		        			reader.parse(new InputSource(xslStream));
		        		} finally {
		        			xslStream.close();
		        		}
		            TransformerHandler transformerHandler =
		                saxFactory.newTransformerHandler(templatesHandler.getTemplates());
	               transformerHandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, encoding);
	               if (doctypePublic != null && doctypePublic.length() > 0)
	            	   transformerHandler.getTransformer().setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctypePublic);
	               if (doctypeSystem != null && doctypeSystem.length() > 0)
	               transformerHandler.getTransformer().setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctypeSystem);
	               
	               if (parameters != null && parameters.length > 0)
	               {
	            	   for (int index = 0; index < parameters.length; index++)
	            	   transformerHandler.getTransformer().setParameter(parameters[index][0], parameters[index][1]);
	               }
				
		            // The reader is reused for the source document, so its content and lexical
		            // events, such as comments and CDATA bounds, now go to the transformer.
		            reader.setContentHandler(transformerHandler);
		            reader.setProperty(
		                "http://xml.org/sax/properties/lexical-handler",
		                transformerHandler);
		       	        	    
	            Properties props = transformerHandler.getTransformer().getOutputProperties();
	            Serializer serializer = SerializerFactory.getSerializer(props);
    	        fos = new FileOutputStream(targetFile);
	            writer = new OutputStreamWriter(fos, encoding);
	    	    serializer.setWriter(writer);
	            transformerHandler.setResult(new SAXResult(serializer.asContentHandler()));
	            InputStream xmlStream = xmlFile.toURL().openStream();
	            try {
	                // This parse drives the whole transform: reader events feed the
	                // TransformerHandler, whose result writes through the serializer to the target
	                // file.
	                reader.parse(new InputSource(xmlStream));
	            } finally {
	                xmlStream.close();
	            }
	            fos.close();
		        writer.close();
		    }
	    } catch (SAXParseException ex) {
	    	if (fos != null)
	    		fos.close();
	        if (writer != null)
	        	writer.close();
	        // File.delete on the parent succeeds only if the folder is empty, so a folder that
	        // holds other files stays.
	        targetFile.delete();
	        targetFile.getParentFile().delete();
	        throw new RuntimeException(ex);
	    } catch (Exception ex) {
	    	if (fos != null)
	    		fos.close();
	        if (writer != null)
	        	writer.close();
	        targetFile.delete();
	        targetFile.getParentFile().delete();
	        throw new RuntimeException(ex);
	    } finally {
	        thread.setContextClassLoader(oldCL);
	    }
	        } catch (IOException e)
	        {
	           // Only I/O errors from closing streams in the catch blocks reach here. They skip
	           // the remaining cleanup and the rethrow, so the caller sees no exception.
	           e.printStackTrace();
	        }
	    }
	
	    /**
	     * Reads only the first line of the XML file, decoded with the platform default charset,
	     * and takes the quoted value after the encoding keyword. Without the declaration prefix or
	     * the keyword, it falls back to the preference encoding.
	     */
	    private String getEncoding(File xmlFile) throws IOException {
	        FileReader reader = null;
	        LineNumberReader fis = null;
	        String encoding = "";
	        try {
	            // Open the xml file and get the encoding if there is any
	            // otherwise, use the encoding from the preferences
	            reader = new FileReader(xmlFile);
	            fis = new LineNumberReader(reader, 1024);
	            String line = fis.readLine();
	            if (line.startsWith(CallFlowResourceHandler.getString("XMLPartial.PI"))) {
	                int encodingIndex = line.indexOf(CallFlowResourceHandler.getString("XMLEncoding"));
	                if (encodingIndex != -1) {
	                    String value = line.substring(line.indexOf(CallFlowResourceHandler.getString("XMLEncoding")) + CallFlowResourceHandler.getString("XMLEncoding").length(), line.length());
	                    value = value.trim();
	                    char quote = '\0';
	                    // Drops the character right after the keyword, then takes the first
	                    // remaining character as the quote. So a remainder of = 'UTF-8' ?> yields
	                    // UTF-8, whichever quote style is used.
	                    value = value.substring(1, value.length());
	                    value = value.trim();
	                    quote = value.charAt(0);
	                    int openQuote = value.indexOf(quote);
	                    value = value.substring(openQuote + 1, value.indexOf(quote, openQuote + 1));
	                    encoding = value.trim();
	                    encoding = encoding.trim();
	                    // Any "GBK" anywhere on the first line switches the result to gb2312.
	                    if (line.indexOf("GBK") != -1)
	                        encoding = "gb2312";
	                } else {
	                    encoding = getEncodingFromPreferences();
	                }
	            } else {
	                encoding = getEncodingFromPreferences();
	            }
	            reader.close();
	            fis.close();
	        } catch (Exception e) {
	            if (reader != null)
	                reader.close();
	            if (fis != null)
	                fis.close();
	            e.printStackTrace();
	        }
	        return encoding;
	    }
	    
	    private String getEncodingFromPreferences()
	    {
			return VoiceEncoding.getEncodingFromPreferences();

	    }
	
	}
