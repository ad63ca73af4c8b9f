/*
 * Formats VoiceXML in two ways: a workspace file is formatted in place, or a string is encoded to
 * bytes, loaded as a structured model taken for edit, run through the VoiceXML format processor,
 * and read back as the model's document text. A model that was obtained is released in the finally
 * block, and encoding or I/O failures are rethrown as SourceEditingRuntimeException.
 */
package com.ibm.voicetools.callflow.generation.vxml;

import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.model.ModelManager;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.partitionFormat.AbstractFormatProcessorImpl;
import com.ibm.voicetools.editor.voicexml.partitionFormat.VoiceXMLFormatProcessorImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;

public class FormatVXMLFile {

	public static void FormatVXMLFileAction(IFile source) {
		AbstractFormatProcessorImpl formatProcessor = new VoiceXMLFormatProcessorImpl();
		formatProcessor.formatFile(source);
	}
	
	/**
	 * Run the VoiceXML format processor on a source string
	 * @param source the source to format
	 * @param encoding the encoding used to read the source
	 * @return the formatted source
	 */
	public static String FormatVXMLFileAction (String source, String encoding) {
		
		ModelManager manager = null;
		InputStream byteInputStream = null;

		ModelManagerPlugin modelManagerPlugin = (ModelManagerPlugin) Platform.getPlugin("com.ibm.sed.model");
		manager = modelManagerPlugin.getModelManager();
		AbstractFormatProcessorImpl formatProcessor = new VoiceXMLFormatProcessorImpl();
		
		StructuredModel model = null;
		try {
			byteInputStream = new ByteArrayInputStream(source.getBytes(encoding));
			// The stream's default Object.toString (class name and hash code) plus "VXML" gives an
			// id tied to this stream instance rather than to the source text.
			String id = byteInputStream.toString() + "VXML";
			model = manager.getModelForEdit(id, byteInputStream, null);
			
			formatProcessor.formatModel(model);
			
			// The flat model is cast to IDocument, and get() returns its whole text after the
			// formatter has changed the model.
			String formattedSource = ((IDocument) model.getFlatModel()).get();
			byteInputStream.close();
			return formattedSource;
		} catch (UnsupportedEncodingException e) {
			// the stream is not created yet when the encoding is unknown
			if (byteInputStream != null) {
				try {
					byteInputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			throw new SourceEditingRuntimeException(e);
		}
		catch (IOException e) {
			try {
				byteInputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new SourceEditingRuntimeException(e);
		}
		finally {
			// The model is null when getModelForEdit failed or was never reached, so
			// releaseFromEdit only pairs with a successful getModelForEdit.
			if (model != null) {
				model.releaseFromEdit();
			}
		}

	}


}
