package com.ibm.voicetools.callflow.generation.vxml;

import com.ibm.voicetools.model.vxml.format.FormatProcessorVXML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * Formats VoiceXML either in place in a workspace file or as text, using the VoiceXML format
 * processor.
 */
public class FormatVXMLFile {
	/**
	 * Convenience entry point that formats the incoming file with the
	 * VoiceXML format processor.
	 */
	public static void FormatVXMLFileAction(IFile inputFile) {

		try {
			FormatProcessorVXML formatVXML = new FormatProcessorVXML();
			formatVXML.formatFile(inputFile);
		} catch (Exception e) {
			// Formatting errors on a file are only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	// called via codegen actions

	/**
	 * Convenience entry point that formats the given VoiceXML text with the
	 * VoiceXML format processor and returns the formatted text.
	 */
	public static String FormatVXMLFileAction(String jScriptText, String encoding) {

		String retval = null;
		InputStream source = null;
		//
		// Since this method just acts on a string, no IFile is involved
		//
		IModelManager modelManager = StructuredModelManager.getModelManager();

		FormatProcessorVXML formatVXML = new FormatProcessorVXML();

		try {
			// An unknown encoding name fails here and is rethrown below as an unchecked
			// RuntimeException, never returned as null.
			source = new ByteArrayInputStream(
					jScriptText.getBytes(encoding));
			// The model id comes from the stream's identity-based toString plus "VXML", so it
			// differs between calls.
			IStructuredModel model = modelManager.getModelForEdit(source
					.toString()
					+ "VXML", source, null);

			try {
				formatVXML.formatModel(model);

				retval = model.getStructuredDocument().get();
			} finally {
				if (model != null) {
					model.releaseFromEdit();
				}
			}
			// The stream is closed only on success; the catch blocks close it before rethrowing.
			source.close();

		} catch (final UnsupportedEncodingException exception) {
			if (source != null) {
				try {
					source.close();
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
			throw new RuntimeException(exception);
		} catch (final IOException exception) {
			try {
				source.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			throw new RuntimeException(exception);
		}

		return retval;
	}

}
