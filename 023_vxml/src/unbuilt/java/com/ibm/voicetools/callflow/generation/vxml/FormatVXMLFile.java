/*
 * Formats VoiceXML either in place in a workspace file or as a string. The string variant encodes
 * the text with the given charset, loads it into an editable structured model, formats that model
 * and returns the document's resulting text. In that variant, encoding and I/O failures are
 * rethrown as SourceEditingRuntimeException, while the file variant only prints its failures.
 */
package com.ibm.voicetools.callflow.generation.vxml;

import com.ibm.sse.model.IModelManager;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.ModelPlugin;
import com.ibm.sse.model.exceptions.SourceEditingRuntimeException;
import com.ibm.voicetools.model.vxml.format.FormatProcessorVXML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;

/**
 * Class to process formatting of a VXML file
 */

public class FormatVXMLFile
{
    /**
     * Runs the formatter directly on the file; any exception is printed and swallowed, so the
     * caller gets no signal that formatting failed.
     */
    public static void FormatVXMLFileAction(IFile file)
    {
        try
        {
            FormatProcessorVXML formatProcessor = new FormatProcessorVXML();
            formatProcessor.formatFile(file);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param documentString
     *            voice xml document content
     * @param encoding
     *            encoding used to read the document content
     * @return formated voice xml document
     */
    public static String FormatVXMLFileAction(String documentString, String encoding)
    {
        InputStream stream = null;
        Object value = null;
        IModelManager manager = ModelPlugin.getDefault().getModelManager();
        FormatProcessorVXML formatProcessor = new FormatProcessorVXML();
        try
        {
            stream = new ByteArrayInputStream(documentString.getBytes(encoding));
            String charset = "VXML";
            // The model id is the stream's default identity string plus the suffix VXML, so each
            // call requests a model under its own id rather than a fixed shared one.
            IStructuredModel sModel = manager.getModelForEdit(stream.toString()
                    + charset, stream, null);
            try
            {
                // The formatted text is copied out of the model's document before the finally
                // block releases the model.
                formatProcessor.formatModel(sModel);
                // need to release this
                documentString = sModel.getStructuredDocument().get();
            }
            finally
            {
                // Release runs even when formatting throws, so each getModelForEdit is paired with
                // exactly one release.
                sModel.releaseFromEdit();
            }
            stream.close();
        }
        catch(UnsupportedEncodingException e)
        {
            try
            {
                // stream is still null here when getBytes rejects the encoding name, because the
                // exception is thrown before the assignment.
                if(stream != null)
                    stream.close();
            }
            catch(IOException ie)
            {
                ie.printStackTrace();
            }
            throw new SourceEditingRuntimeException(e);
        }
        catch(IOException e)
        {
            try
            {
                stream.close();
            }
            catch(IOException ie)
            {
                ie.printStackTrace();
            }
            throw new SourceEditingRuntimeException(e);
        }
        
        return documentString;
    }
}
