/*
 * The constructor formats generated XML and writes it to a workspace file, creating the file if it
 * is absent or else replacing its contents.
 */
package com.ibm.voicetools.callflow.designer.generation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class GenerateIntermediateXMLFile
{

	public GenerateIntermediateXMLFile (
			IFile xmlIFile,
			String xmlCode)
	{
		BufferedInputStream bufferedStream = null;
		ByteArrayInputStream input = null;
		
		try
		{
			String encoding = ResourcesPlugin.getEncoding();
			// Formatting uses the workspace encoding, while the bytes written use the voice
			// preference encoding, and the two may differ.
			String formatedCode = FormatXMLFile.FormatXMLFileAction(
					xmlCode,
					encoding);
			if (!xmlIFile.exists())
			{
				input = new ByteArrayInputStream(formatedCode.getBytes(VoiceEncoding.getEncodingFromPreferences()));
		         bufferedStream = new BufferedInputStream(input);
				xmlIFile.create(bufferedStream, true, null);
			} else {
				input = new ByteArrayInputStream(formatedCode.getBytes(VoiceEncoding.getEncodingFromPreferences()));
		         bufferedStream = new BufferedInputStream(input);
				// This is a forced write that keeps no local history; errors here and above are
				// printed, not thrown.
				xmlIFile.setContents(bufferedStream, true, false, null);
			}			
		} catch (CoreException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}	
	
}
