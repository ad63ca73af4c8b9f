/*
 * Formats XML with the WST XML format processor, either in place on a workspace file or on a
 * string. The string form encodes the input with the given encoding, loads it into a structured
 * model, formats the model and reads its text back.
 */
package com.ibm.voicetools.ide.utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;

public class FormatVXMLFile {
	/**
	 * Exceptions are printed, not thrown.
	 */
	static public void FormatVXMLFileAction(IFile currentFile) {		
		try {
			FormatProcessorXML processor = new FormatProcessorXML();	
			processor.formatFile(currentFile);	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On an unknown encoding or an IO failure, the input comes back unchanged.
	 */
	static public String FormatVXMLFileAction(String input,String encoding) {
		InputStream inputStream;
		inputStream = null;

		IModelManager modelManager = null;
		modelManager = StructuredModelManager.getModelManager();

		FormatProcessorXML processor = new FormatProcessorXML();
		IStructuredModel model = null;

		try {
			inputStream = new ByteArrayInputStream(input.getBytes(encoding));
			model = modelManager.getModelForEdit(inputStream
					.toString()
					+ "VXML", inputStream, null);
			processor.formatModel(model);
			String finalString = model.getStructuredDocument().get();
			inputStream.close();
			return finalString;
		} catch (UnsupportedEncodingException e) {
			/* The stream is not created when the encoding is unknown */
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return input;
		} catch (IOException e) {
			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return input;
		} finally {
			// A model taken with getModelForEdit is released here on every path, including the
			// returns above.
			if (model != null) {
				model.releaseFromEdit();
			}
		}
	}

}
