/*
 * Runs an XSLT stylesheet over an XML file and writes the result to another file, all within the
 * constructor. Each constructor forwards to initialize. initialize reads the source's encoding
 * when none is given, loads the stylesheet from a platform URL into templates with one SAX reader,
 * then reuses that reader to stream the source through a transformer handler into a serializer
 * that writes the destination. getEncoding reads the XML declaration on the first line of the
 * source and falls back to the plugin preferences.
 */
package com.ibm.voicetools.conversion.grammar;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.xml.serializer.Serializer;
import org.apache.xml.serializer.SerializerFactory;
import org.eclipse.core.runtime.Platform;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XSLProcessor {
    
    /**
     * ProcessGrammarConversion calls this constructor with a null encoding, so the source's own
     * declaration decides the output encoding.
     */
    public XSLProcessor(File srcFile, File dstFile, String XSLTFile, String encoding, boolean setEncodingParamValue) 
    throws Exception {
        initialize(srcFile, dstFile, XSLTFile, null, null, encoding, setEncodingParamValue, null);
    }

    /**
     * Each row of pairs holds a stylesheet parameter name at index 0 and its value at index 1.
     */
    public XSLProcessor(File srcFile, File dstFile, String XSLTFile,
            String encoding, boolean setEncodingParamValue, String[][] pairs) throws Exception {
        initialize(srcFile, dstFile, XSLTFile, null, null, encoding, setEncodingParamValue, pairs);
    }
    
    public XSLProcessor(File srcFile, File dstFile, String XSLTFile, String publicID, 
            String systemID, String encoding, boolean setEncodingParamValue, String[][] pairs) throws Exception {
        initialize(srcFile, dstFile, XSLTFile, publicID, systemID, encoding, setEncodingParamValue, pairs);
    }
    
    /**
     * On any failure it removes the partial output and rethrows. It returns without writing
     * anything when the factory lacks SAX support or the stylesheet URL cannot be built.
     */
    public void initialize(File srcFile, File dstFile, String XSLTFile, String publicID, 
            String systemID, String encoding, boolean setEncodingParamValue, String[][] pairs) throws Exception {
        
        try {
            OutputStreamWriter writer = null;
            FileOutputStream fstream = null;
            Thread curThread = Thread.currentThread();
            // The current loader is saved so the finally block can restore it on every exit path.
            ClassLoader curLoader = curThread.getContextClassLoader();
            try {
                if (encoding == null || encoding.length() == 0) {
                    encoding = getEncoding(srcFile);     
                }
                Class clas = null;
                
                try {
                    clas = Class.forName("com.ibm.voicetools.conversion.grammar.GrammarConversionPlugin");//$NON-NLS-1$
                    
                } catch (ClassNotFoundException cnf) {
                    throw new NoClassDefFoundError(cnf.getMessage());
                }
                // TransformerFactory.newInstance finds its implementation through the context
                // class loader, so the loader is switched to the plugin's own loader for this
                // lookup.
                curThread.setContextClassLoader(clas.getClassLoader());
                TransformerFactory tf = TransformerFactory.newInstance();
                SAXTransformerFactory sf = null;
                TransformerHandler th = null;
                TemplatesHandler templatesHandler = null;
             
                // Both SAX features are needed for the cast and for SAX input and output. Without
                // them the method writes nothing and does not report it.
                if (tf.getFeature("http://javax.xml.transform.sax.SAXSource/feature") &&//$NON-NLS-1$
                        tf.getFeature("http://javax.xml.transform.sax.SAXResult/feature")) { //$NON-NLS-1$
                    sf = (SAXTransformerFactory) tf;
                    templatesHandler = sf.newTemplatesHandler();
                
                    // SAX2.0 XMLReader, first used to build the stylesheet templates
                    XMLReader reader = XMLReaderFactory.createXMLReader();
                    // External general entities are not loaded while the stylesheet is parsed.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    reader.setContentHandler(templatesHandler);
                    URL xslturl = null;
                    try{
                        xslturl = new URL(XSLTFile);
                        // If building the URL fails, xslturl stays null and the method returns
                        // below. If only resolving fails, the unresolved platform URL is opened.
                        xslturl = Platform.resolve(xslturl);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    InputSource source = null;
                    if (xslturl != null) {
                        InputStream xslStream = xslturl.openStream();
                        try {
                            source = new InputSource(xslStream);
                            reader.parse(source);
                        } finally {
                            xslStream.close();
                        }
                    } else {
                        return;
                    }
                    th = sf.newTransformerHandler(templatesHandler.getTemplates());
                    // The encoding is applied as the output property of the result document.
                    th.getTransformer().setOutputProperty(OutputKeys.ENCODING, encoding);
                    
                    // When the flag is set, the stylesheet also receives the encoding as a
                    // parameter named encoding.
                    if(setEncodingParamValue)
                        th.getTransformer().setParameter(OutputKeys.ENCODING, encoding);
                    
                    // Each row must have at least two entries, or indexing throws and the partial
                    // output is removed.
                    if (pairs != null && pairs.length > 0) {
                        for (int i=0; i<pairs.length; i++) {
                            th.getTransformer().setParameter(pairs[i][0], pairs[i][1]);
                        }
                    }
                    
                    // The same reader now feeds the source document into the transformer instead
                    // of the templates builder.
                    reader.setContentHandler(th);
                    String lexHandler = "http://xml.org/sax/properties/lexical-handler";
                    
                    // Registering th as the lexical handler passes comments and CDATA boundaries
                    // into the transformation.
                    reader.setProperty(lexHandler, th);
                    
                    // serializer writing the transformation result to the destination file
                    Serializer ser = SerializerFactory.getSerializer(th.getTransformer().getOutputProperties());
                    
                    // Opening this stream creates or truncates dstFile.
                    fstream = new FileOutputStream(dstFile);
                    writer = new OutputStreamWriter(fstream, encoding);
                    
                    ser.setWriter(writer);
                    th.setResult(new SAXResult(ser.asContentHandler()));
                    // DTD references in the source are resolved through XSLProcessorResolver.
                    reader.setEntityResolver(new XSLProcessorResolver());
                    InputStream srcStream = srcFile.toURL().openStream();
                    try {
                        reader.parse((new InputSource(srcStream)));
                    } finally {
                        srcStream.close();
                    }
                    fstream.close();
                    writer.close();
                }
            } catch (Exception e) {
                // remove the partial output before passing the failure on
                dstFile.delete();
                // File.delete only removes an empty directory, so the parent folder disappears
                // only when the failed output was its sole content.
                dstFile.getParentFile().delete();
                throw e;
            } finally {
                // Restores the caller's class loader even after the early return or a failure.
                curThread.setContextClassLoader(curLoader);
                if(fstream != null)
                    fstream.close();
                if(writer != null)
                    writer.close();
            }
        } catch (IOException ioe) {
            // I/O failures are printed and then passed on unchanged.
            ioe.printStackTrace();
            throw ioe;
        }
        
    }      
    
    // Process Character encoding
    // grab encoding declaration from XML file and apply that to the XSLT processor
    String XMLPartialPI = "<?xml";
    String XMLEncoding = "encoding";
    /**
     * Only the first line is examined. For example, given <?xml version="1.0" encoding="UTF-8"?>,
     * the text after encoding is trimmed to ="UTF-8"?>, the = is dropped, c is the opening quote,
     * first is 1, last is 6, and the result is UTF-8.
     */
    private String getEncoding(File file) throws IOException {
        FileReader fileReader = null;
        LineNumberReader reader = null;
        String enc = "";
        try {
            
            fileReader = new FileReader(file);                      
            reader = new LineNumberReader(fileReader, 1024);
            String line = reader.readLine();
            
            if (line.startsWith(XMLPartialPI)) {
                if (line.indexOf(XMLEncoding) != -1) {
                    // parse the string
                    enc = line.substring(line.indexOf(XMLEncoding) + XMLEncoding.length(),line.length()).trim();
                    enc = enc.substring(1, enc.length()).trim();
                    char c = enc.charAt(0);
                    int first = enc.indexOf(c) + 1;
                    int last = enc.indexOf(c, first);
                    enc = enc.substring(first, last).trim();        
                    enc = enc.trim();
                    // Any first line that mentions GBK is mapped to gb2312, whatever value was
                    // parsed.
                    if (line.indexOf("GBK") != -1) 
                        enc = "gb2312";
                } else {
                    // get default from the preferences
                    enc = getEncodingFromPreferences();
                }
            } else {
                // No Encoding -- get default from the preferences
                enc = getEncodingFromPreferences();
            }
            fileReader.close();       
            reader.close();
        } catch (Exception e) {
        	// Any failure falls back to the preferences. This covers an empty file, where readLine
        	// returns null, and a declaration with no closing quote, which makes substring throw.
        	if (fileReader != null)
        	    fileReader.close();       
            if (reader != null)
                reader.close();
            e.printStackTrace();        
            enc = getEncodingFromPreferences();
        }
        return enc;
    }
    
    private String getEncodingFromPreferences() {
        // The encoding currently chosen in VoiceToolkitPlugin's default instance.
        return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
    }
    
}
