package com.ibm.voicetools.conversion.vxml;

import com.ibm.voicetools.ide.utilities.FormatVXMLFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Reverses the placeholders written by ConversionVXMLPreProcess once the XSLT has run, then
 * reformats the result inside the workspace.
 */
public class ConversionVXMLPostProcess {	
	
	protected void VXMLPostProcessing(File inFile, File outFile, String encoding) throws IOException{		
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), encoding));
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile), encoding));
			
			String logStr = null;		
			while((logStr = reader.readLine())!=null){			
				// Every occurrence of each marker in the line is replaced. The CDATA markers turn
				// back into the "<" and ">" they replaced.
				if(logStr.indexOf("TEMP_CDATA")!= -1){
					logStr = logStr.replace(ConversionConstants.TEMP_CDATA_COMMENT_BEGIN, "<");
					
					logStr = logStr.replace(ConversionConstants.TEMP_CDATA_COMMENT_END, ">");
					
					logStr = logStr.replace(ConversionConstants.TEMP_DASH, "-");
					writer.write(logStr+ConversionConstants.NEW_LINE);
					
				}	
				else if(logStr.indexOf("%VXMLCOMMENT_")!= -1){				
					// The whole line becomes a comment whose text is the message bundle entry for
					// the key between the first two '%' characters; anything else on the line is
					// dropped.
					int beg = logStr.indexOf('%')+1;
					int end = logStr.indexOf('%',beg);
					String strToCompare = logStr.substring(beg,end);
					writer.write("<!--"+Messages.getString(strToCompare)+"-->"+ConversionConstants.NEW_LINE);				
				}			
				else {
					logStr = logStr.replace(ConversionConstants.TEMP_DASH, "-");
					writer.write(logStr+ConversionConstants.NEW_LINE);
				}
			}
			reader.close();
			writer.close();
			
			//format the output xml file after conversion
			 IFile inputFile = null;
			 IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
			 // getFileForLocation returns null for a path outside the workspace, and such a file
			 // is left unformatted.
			 inputFile= root.getFileForLocation(new Path(outFile.getAbsolutePath()));
			 if(inputFile != null){
			 // the new file is known to the workspace (and so to the formatter) once its project is refreshed
			 inputFile.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			 FormatVXMLFile.FormatVXMLFileAction(inputFile);
			 }
			
		}catch(Exception e)	{
			e.printStackTrace();
			// A file not read or written in full is the caller's to report; a file left
			// unformatted is not.
			if(e instanceof IOException)
				throw (IOException)e;
		}finally{
			try{ if(reader != null) reader.close(); }catch(IOException e){ e.printStackTrace(); }
			try{ if(writer != null) writer.close(); }catch(IOException e){ e.printStackTrace(); }
		}
	}

}
