package com.ibm.voicetools.conversion.vxml;

import com.ibm.voicetools.editor.contenttype.ContentTypeIdForVXML;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.UTFDataFormatException;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Converts one source file per call: line-based pre-processing into a temp file, the VXML2.xsl
 * transform into a second temp file, then post-processing into the target. Status lines from every
 * call build up in finalResults. The class is its own ErrorListener, so transform errors set flags
 * instead of being thrown.
 */
public class ConversionUtils implements ErrorListener {
	
	boolean cleanTempFiles = true;	
		
	// define is target file is a fragment without PI or not
	boolean isAFragmentWithoutPI = false;
	// define if source file is a JSP/JSV file
	boolean isJSPorJSV = false;
	
	// define if source file is a VXML file
	boolean isVXML = false;
	// temprory file before conversion 
	File tempPreProcess = null;
	
	// temprory file after conversion 
	File tempPostProcess = null;
	
	// the messages of conversion status 
	Vector finalResults = new Vector();
	
	ConversionJSVPreProcess JSVPreProcess = null;
	ConversionJSVPostProcess JSVPostProcess = null;
	
	ConversionVXMLPreProcess VXMLPreProcess = null;
	ConversionVXMLPostProcess VXMLPostProcess = null;	
	
	// set a flag to indicate that error occurs during transform 
	boolean transformError = false;
	
	// hold a transform error message 
	String transformErrorMsg = null;

	public void convertFile(File srcFile, File targetFile, String strSourceFilePath) throws Exception {
	
		LanguageDTD entry = LanguageCatalog.getDefaultDTDForContentType(ContentTypeIdForVXML.ContentTypeID_VXML);
		ClassLoader cl_save = Thread.currentThread().getContextClassLoader();
		
		try
		{
			// Reset on every call because the same instance can convert several files; otherwise
			// the type of the previous file would carry over. isAFragmentWithoutPI is never set to
			// true in this class.
			isAFragmentWithoutPI = false;
			isJSPorJSV = false;
			isVXML = false;
			
			// endsWith is case sensitive, so only lowercase ".jsp" or ".jsv" take the JSV path;
			// every other name, including ".JSP", is treated as VXML.
			if(srcFile.getName().endsWith(".jsp") || srcFile.getName().endsWith(".jsv") ){
				JSVPreProcess = new ConversionJSVPreProcess();
				JSVPostProcess = new ConversionJSVPostProcess();
				isJSPorJSV = true;
			}else{
				VXMLPreProcess = new ConversionVXMLPreProcess();
				VXMLPostProcess = new ConversionVXMLPostProcess();
				isVXML = true;
			}			
		
			String systemId = null;
			// The catalog web URL is preferred over the local URI as the DOCTYPE system id, and
			// the same value goes to the pre-process step.
			if (entry.getWebUrl() != null) {
				systemId = entry.getWebUrl();
			} else {
				systemId = entry.getUri();
			}
			
			// Created before any output is written; the failure paths below delete this parent
			// again, which only works if it is empty.
			targetFile.getParentFile().mkdirs();
			
			
			String systemIdEnc = getEncoding(srcFile);			
					
			String systemIdLocale = getLocaleFromPreferences();
			
			// create temp PreProcess & PostProcess files		
			tempPreProcess = new File(getTempTargetDir().toString()+ConversionConstants.FILE_SEPARATOR+"pre_process.tmp");
			// getTempTargetDir deletes any files in the temp directory each time it is called, so
			// leftovers from an earlier conversion are gone before these names are reused.
			tempPostProcess = new File(getTempTargetDir().toString()+ConversionConstants.FILE_SEPARATOR+"post_process.tmp");		
			
			if(isJSPorJSV) 
				JSVPreProcess.JSVPreProcessing(srcFile, tempPreProcess, systemIdEnc, systemId, isAFragmentWithoutPI);
			else if(isVXML)
				VXMLPreProcess.VXMLPreProcessing(srcFile, tempPreProcess, systemIdEnc, systemId);
			
			
			// The pre-processed page names the VoiceXML DTD; Resolver supplies the catalog's DTD.
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setEntityResolver(new Resolver());
			SAXSource streamSource = new SAXSource(reader, new InputSource(tempPreProcess.toURI().toString()));
			StreamResult result = new StreamResult(tempPostProcess);
			
			
			// Temporarily switch the ContextClassLoader to the ClassLoader of this plug-in
			Thread this_thread = Thread.currentThread();
			// cl_save, read at the start, is restored in the finally block; the plug-in loader is set
			// so TransformerFactory.newInstance looks up the factory through this plug-in's classes.
			// change the contextClassLoader to the ClassLoader of this plug-in BuilderPlugin
			this_thread.setContextClassLoader(com.ibm.voicetools.conversion.vxml.BuilderPlugin.class.getClassLoader());
			
			
			// FileLocator.resolve turns the platform: URL into a URL the transformer can open
			// directly.
			URL bundleUrl = new URL("platform:/plugin/com.ibm.voicetools.conversion.vxml/XSLT/VXML2.xsl");
			bundleUrl = FileLocator.resolve(bundleUrl);
			StreamSource xsl = new StreamSource(bundleUrl.toString());
			
			TransformerFactory transFact = TransformerFactory.newInstance();
			Transformer transformer = transFact.newTransformer(xsl);
			
			if(bundleUrl == null) 
				return;
			
			// Same encoding as used to read and write both temp files, so every stage agrees on
			// the bytes.
			transformer.setOutputProperty(OutputKeys.ENCODING, systemIdEnc);
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
			if(entry.getKey() != null)
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, entry.getKey());	
		
			// lang5 gets the hyphenated locale, for example "en-US".
			transformer.setParameter("lang5", systemIdLocale);
			transformer.setParameter("vxmlVersion", entry.getVersion().getName());
			
			// switch on a flag to listen to the error during tranform
			transformError = false;
			transformErrorMsg = null;
			// error and fatalError only record the failure, so transformError has to be checked
			// after transform returns.
			transformer.setErrorListener(this);
			
			// do the transform 
			transformer.transform(streamSource,result);		
			
				
			// if there's error encountered, just delete the targetFile(s)
			if(transformError){			
				// File.delete on a non-empty directory returns false, so the parent directory is
				// only removed when nothing else is in it.
				targetFile.delete();
				targetFile.getParentFile().delete();							
				// Call fileConversionStatus to print the "fail" conversion message
				fileConversionStatus(strSourceFilePath, false, false, transformErrorMsg);
				return;					
			}	
				
		
			// A post-process that fails throws, and the catch below reports "fail".
			if(isJSPorJSV){				
				JSVPostProcess.JSVPostProcessing(tempPostProcess, targetFile, systemIdEnc, isAFragmentWithoutPI, JSVPreProcess.getOtherNameSpaceDecl());			
				if(cleanTempFiles)
					{
						cleanTempFile(tempPreProcess);
						cleanTempFile(tempPostProcess);
					}			
			}		
			
			else if(isVXML){		
				VXMLPostProcess.VXMLPostProcessing(tempPostProcess, targetFile, systemIdEnc);
				if(cleanTempFiles)
					{
						cleanTempFile(tempPreProcess);
						cleanTempFile(tempPostProcess);
					}			
			}
			// if no error, then report success: print the "pass" conversion message
			fileConversionStatus(strSourceFilePath, true, false, null);
		}
		catch(UTFDataFormatException e){	
			targetFile.delete();
			targetFile.getParentFile().delete();
			// Call fileConversionStatus to print the "fail" conversion message
			fileConversionStatus(strSourceFilePath, false, false, e.getMessage());
		}
		catch(Exception e)
		{			
			targetFile.delete();
			targetFile.getParentFile().delete();
			// Call fileConversionStatus to print the "fail" conversion message
			fileConversionStatus(strSourceFilePath, false, false, e.getMessage());			
		}					
		finally
		{
			// restore the saved contextClassLoader
			Thread.currentThread().setContextClassLoader(cl_save);
		}

	}
	
	/**
	 * Looks only at the first line. Example: <?xml version="1.0" encoding = 'UTF-8'?> gives "=
	 * 'UTF-8'?>" after "encoding", "'UTF-8'?>" once the first character is dropped, and then UTF-8
	 * between the quotes. An empty file makes readLine return null; the NullPointerException is
	 * caught and "" is returned.
	 */
	private String getEncoding(File srcFile) throws IOException {
		// open input file to get encoding type
		FileReader srcFReader = null;
		LineNumberReader srcFLnReader = null;
		String systemIdEnc = "";
		try{
		srcFReader = new FileReader(srcFile);
		srcFLnReader = new LineNumberReader(srcFReader, 1024);
		String lnStr = srcFLnReader.readLine();		
		if(lnStr.startsWith("<?xml")){
			// check if the encoding is specified
			if(lnStr.indexOf("encoding")!=-1){
				String subString1 = lnStr.substring(lnStr.indexOf("encoding")+"encoding".length(),lnStr.length()).trim();
				String subString2 = subString1.substring(1,subString1.length()).trim();
				char indexChar = subString2.charAt(0);
				int index = subString2.indexOf(indexChar);
				systemIdEnc = subString2.substring(index+1,subString2.indexOf(indexChar,index+1)).trim();
				systemIdEnc = systemIdEnc.trim();
				
				// GBK anywhere on the first line is mapped to gb2312; the pre-process step
				// rewrites the declaration the same way.
				if(lnStr.indexOf("GBK")!=-1)
					systemIdEnc = "gb2312";
			}
			else 
			{								
					// the encoding is not set in srcFile, so get the encoding from Preferences
					systemIdEnc = getEncodingFromPreferences();				
			}
		}else {
			
			// didn't find the XML declaration line
			systemIdEnc = getEncodingFromPreferences();
		}
		srcFReader.close();
		srcFLnReader.close();
		}catch(Exception e){
			srcFReader.close();
			srcFLnReader.close();
			e.printStackTrace();
		}		
		return systemIdEnc;		
	}	

	private String getEncodingFromPreferences() {
		String systemIdEnc = "";
		
		systemIdEnc = VoiceToolkitPlugin.getDefault().getCurrentEncoding();			
				
		return systemIdEnc;
	}
	
	private String getLocaleFromPreferences() {
		String systemIdLocale;
		
		systemIdLocale = VoiceToolkitPlugin.getDefault().getCurrentLocale();
		StringBuffer preferL5 = new StringBuffer(systemIdLocale);
		// Something like en_US is saved in the Preference, and the lang5 parameter for XSL
		// should be like en-US instead of en_US; So we need to replace: 
		preferL5.replace(2,3,"-");
		systemIdLocale = preferL5.toString();	
		
		return systemIdLocale;
	}

	/**
	 * The package name is a directory inside java.io.tmpdir. Only one
	 * directory level is created, and only its direct entries are deleted; a subdirectory that has
	 * content stays.
	 */
	private File getTempTargetDir() {
		File tmpDirPath;
		String packageName="com.ibm.voicetools.conversion.vxml";
		String sysTmpDir = System.getProperty("java.io.tmpdir").toString();
		StringBuffer dirPath = new StringBuffer();

		dirPath = null;
		dirPath = new StringBuffer();
		dirPath.append(new File(sysTmpDir, packageName));

		tmpDirPath = new File(dirPath.toString());
		if(tmpDirPath.exists()){
			File dirContent[] = tmpDirPath.listFiles();
			if(dirContent.length>0)
				for(int i=0;i<dirContent.length;i++){
					dirContent[i].delete();
				}
			else
				return tmpDirPath;
		}
		else
			tmpDirPath.mkdir();

		return tmpDirPath;
	}
	
	/**
	 * Also tries to remove the parent directory, which only succeeds once it is empty, so in
	 * practice the second of the two calls removes it.
	 */
	private void cleanTempFile(File fileToDelete){
		if(fileToDelete.exists())
		{
			fileToDelete.delete();
			fileToDelete.getParentFile().delete();		
		}
	}
	
	/**
	 * isPass takes priority over isSkipped. reason is only used in the fail message, and a null
	 * reason is printed as "null".
	 */
	protected void fileConversionStatus(String sourceFN, boolean isPass,
			boolean isSkipped, String reason) {

		if (isPass)
			finalResults.add(Messages.getString("Status.pass") + sourceFN);
		else if (!isPass && isSkipped)
			finalResults.add(Messages.getString("Status.skipped") + sourceFN);
		else
			finalResults.add(Messages.getString("Status.fail") + sourceFN + " --> " + reason);
	}

	protected Vector getFinalResults() {
		return finalResults;
	}
	
	/*
	 * 	implements for ErrorListener interface
	 */
	
	public void error(TransformerException exception) throws TransformerException {
		// Only the first error message is kept; nothing is rethrown, so the transform is not
		// stopped by this listener.
		transformError = true;		
		if (transformErrorMsg == null) {	
			transformErrorMsg = exception.getMessage();
		}
		
	}	
	
	public void fatalError(TransformerException exception) throws TransformerException {
		transformError = true;		
		if (transformErrorMsg == null) {	
			transformErrorMsg = exception.getMessage();
		}		
	}
	
	/**
	 * Warnings are only printed and never mark the conversion as failed.
	 */
	public void warning(TransformerException exception) throws TransformerException {
		System.out.println("VXML Conversion Warning: " + exception.getMessage());
	}
	
	

}
