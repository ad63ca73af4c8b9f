package com.ibm.voicetools.callflow.generation.vxml;

import com.ibm.voicetools.callflow.designer.actions.CodeGenerationAction;
import com.ibm.voicetools.callflow.designer.generation.VoiceEncoding;
import com.ibm.voicetools.callflow.designer.generation.XSLProcessor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Generates a .vxml file from the call flow through the XSL stylesheet, then formats it, saves it
 * through the workspace and opens it.
 */
public class VoiceXMLCodeGenerationAction extends CodeGenerationAction {
	
	IFile targetIFile = null;
	
	public void run() {
		// targetIFile is only set once generateFinalCode runs, so the editor opens only if a
		// target was produced and exists.
		super.run();
		if (targetIFile != null 
				&& targetIFile.exists()) {
			this.openFileInEditor(targetIFile);
		}
	}
	
   public void generateFinalCode(IProgressMonitor monitor) {

    	String extension      = null,      // extension of final output file
    	       resolverDTDPublicId         = "",      // placeholder for defined resolver DTD entry public ID
    	       resolverDTDSystemIdShortName  = "";      // placeholder for defined resolver DTD entry system ID
    	
    	String xsltUri = null;
    	
        // Unlike the JSV action, no "isJSV" parameter is passed. The prompt string is quoted so
        // the stylesheet receives a literal.
        String[][] codeGenerationParams = {{"goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")}, {"lang5", getLocaleFromPreferences()},
        								   {"previousPromptString", "\"" + CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\""}}; 
    	

    
    	extension = "vxml"; // set vxml as extension of final out file
    	xsltUri = "platform:/plugin/com.ibm.voicetools.callflow.generation.vxml/XSLT/CallFlowToVoiceXML.xsl";

        // With a custom DTD the public ID stays empty.
        if (!VoiceXMLResourceHandler.isCustomDTD())
        	resolverDTDPublicId = "-//W3C//DTD VOICEXML 2.0//EN";	
    
    	// In any case DTD system ID set to user defined (absolute path or shortName)
    	if(VoiceXMLResourceHandler.getDTDEntryFullPath().endsWith(VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName())) // if this is the default VoiceXML DTD entry
    	{
    		resolverDTDSystemIdShortName = VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName(); // set system ID shortName
    	}
    	else
    	{
    		resolverDTDSystemIdShortName = VoiceXMLResourceHandler.getDTDEntryFullPath(); // set system ID to user defined absolute path
    	}
    
    	IFile callFlow = this.getEditorFile();        // call flow file in the editor
    	IResource intermediateFile = this.getIntermediateFile();  // intermediate file (out file of the external reference expansion step)
    
    	// Generate final out file location
    	IPath targetIPath =  callFlow.getFullPath().removeFileExtension().addFileExtension(extension);
        // The target sits beside the call flow with only the extension replaced, e.g. "/p/flow.x"
        // becomes "/p/flow.vxml".
        targetIFile = ResourcesPlugin.getWorkspace().getRoot().getFile(targetIPath);
    	
    	// build final out files absolute paths for using in the XSL processor
    	File xmlSourceFile = new File(intermediateFile.getLocation().toOSString());
    	File xmlOutputFile = new File(targetIFile.getLocation().toOSString());
    	
    	// initialize and execute the XSL processor
    	new XSLProcessor(xmlSourceFile,xmlOutputFile,xsltUri,resolverDTDPublicId,resolverDTDSystemIdShortName,codeGenerationParams);
    	
    	// Formatting and saving happen only when the transform actually wrote the output file.
    	if(xmlOutputFile.exists()) {
		  createIFile(xmlOutputFile);  
    	}
     }
    
    /*
   * Reads in the generated file and saves it to the IFile
   * Also formats it with the VoiceXML formatter
   */ 
  public void createIFile(File generatedFile) {
	  try {
		  BufferedReader in = new BufferedReader(new FileReader(generatedFile));
		  StringBuffer sb = new StringBuffer ();
		  try {
			  String line0 = in.readLine();
			  while (line0 != null) {
				  // Lines are rejoined with "\n", so line endings become LF and a non-empty file
				  // always ends with a newline.
				  sb.append(line0+"\n");
				  line0 = in.readLine();
			  }
		  } finally {
			  in.close();
		  }
		  // formatting on file
		  String vxmlSrc = sb.toString();
		  // The same preference encoding is used for formatting and for the saved bytes.
		  vxmlSrc = FormatVXMLFile.FormatVXMLFileAction(vxmlSrc, VoiceEncoding.getEncodingFromPreferences());
		  
		  // finally ready to save to IFile
		  if (!targetIFile.exists()) {
			  // force=true lets create overwrite the file the transform wrote to disk before the
			  // workspace knew about it.
			  targetIFile.create(new BufferedInputStream(new ByteArrayInputStream(vxmlSrc.getBytes(VoiceEncoding.getEncodingFromPreferences()))),true, null);		  
		  } else {
			  // force=true writes despite the workspace being out of sync; keepHistory=false keeps
			  // no local history.
			  targetIFile.setContents(new BufferedInputStream(new ByteArrayInputStream(vxmlSrc.getBytes(VoiceEncoding.getEncodingFromPreferences()))),
		  															  true,
		  															  false,
		  															  null);
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
		  targetIFile = null;
	  }
	}
  
  private String getLocaleFromPreferences() {
	  VoiceToolkitPlugin plugin = (VoiceToolkitPlugin) Platform.getPlugin("com.ibm.voicetools.ide");
	  StringBuffer tmpBuf = new StringBuffer(plugin.getCurrentLocale());
	  // Replaces the character at index 2, e.g. "en_US" becomes "en-US". A locale shorter than 2
	  // characters throws.
	  tmpBuf.replace(2,3,"-");
	  
	  return tmpBuf.toString();
  }
   
}
