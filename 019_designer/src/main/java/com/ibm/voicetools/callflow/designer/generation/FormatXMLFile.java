/*
 * Runs the XML formatter on a workspace file in place, or on a string of XML, where it returns the
 * formatted text or the input unchanged.
 */
package com.ibm.voicetools.callflow.designer.generation;


import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;

public class FormatXMLFile
{
	/**
	 * Any failure is printed and not passed on to the caller.
	 */
	public static void FormatXMLFileAction(IFile file) 
	{
		try 
		{
			FormatProcessorXML processor = new FormatProcessorXML();
			processor.formatFile(file);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public static String FormatXMLFileAction(
			String xmlCode,
			String encoding) 
	{
		InputStream inputStream = null;
		
		IModelManager manager = StructuredModelManager.getModelManager();
		
		FormatProcessorXML processor = new FormatProcessorXML();
		try 
		{
			inputStream = new ByteArrayInputStream(xmlCode.getBytes(encoding));
			
			// The model id is built from the new stream's default Object toString, so each call
			// names its own model.
			IStructuredModel model = manager.getModelForEdit(inputStream.toString() + "XML", inputStream, null);
			
			String formattedCode;
			try
			{
				processor.formatModel(model);
				formattedCode = model.getStructuredDocument().get();
			} finally
			{
				// Released in finally, so the model is let go even when formatting throws.
				model.releaseFromEdit();
			}
			inputStream.close();
			return formattedCode;
			
		} catch (UnsupportedEncodingException ue)
		{
			if (inputStream != null)
			{
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		} catch (IOException ie) {
			if (inputStream != null)
			{
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		// Reached only after an encoding or I/O failure, so the caller gets the unformatted XML
		// back; other exceptions propagate.
		return xmlCode;


	}	
	
	
}
