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
 * Generates a .jsv file from the call flow with the shared VoiceXML stylesheet, then formats it,
 * saves it through the workspace and opens it.
 */
public class JSVCodeGenerationAction  extends CodeGenerationAction {
	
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
	  	
	    // The "isJSV" parameter is the only difference from the VoiceXML action's parameters. The
	    // prompt string is wrapped in double quotes so the stylesheet receives it as a quoted
	    // literal.
	    String[][] codeGenerationParams = {{"goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")}, {"lang5", getLocaleFromPreferences()},
	    								   {"isJSV", "true"},
	    								   {"previousPromptString", "\"" + CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\""}}; 

	    
	    extension = "jsv"; // set jsv as extension of final out file
	    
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
	    // becomes "/p/flow.jsv".
	    targetIFile = ResourcesPlugin.getWorkspace().getRoot().getFile(targetIPath);
	    
	    // build final out files absolute paths for using in the XSL processor
	    File xmlSourceFile = new File(intermediateFile.getLocation().toOSString());
	    File xmlOutputFile = new File(targetIFile.getLocation().toOSString());
	    
	    // initialize and execute the XSL processor
	    new XSLProcessor(xmlSourceFile,xmlOutputFile,xsltUri,resolverDTDPublicId,resolverDTDSystemIdShortName,codeGenerationParams);
	    
	    // There is no existence check on the output here. If the transform wrote nothing, the
	    // reader in createIFile fails and the error is only printed.
	    createIFile(xmlOutputFile); 

	  }
	  
	  
	  /*
	   * Reads in the generated file and saves it to the IFile
	   * Also formats it with the VoiceXML formatter
	   */
	  public void createIFile(File generatedFile) {
		  BufferedReader in = null;
		  try {
			  in = new BufferedReader(new FileReader(generatedFile));
			  StringBuffer sb = new StringBuffer ();
			  String line0 = in.readLine();
			  while (line0 != null) {
				  // Lines are rejoined with "\n", so line endings become LF and a non-empty file
				  // always ends with a newline.
				  sb.append(line0+"\n");
				  line0 = in.readLine();
			  }
			  // formatting on file
			  String xmlSource2 = sb.toString();
			  xmlSource2 = FormatVXMLFile.FormatVXMLFileAction(xmlSource2, VoiceEncoding.getEncodingFromPreferences());
			  
			  // finally ready to save to IFile
			  if (!targetIFile.exists()) {
				  // force=true lets create overwrite the file the transform already wrote to disk
				  // but the workspace does not yet know.
				  targetIFile.create(new BufferedInputStream(new ByteArrayInputStream(xmlSource2.getBytes(VoiceEncoding.getEncodingFromPreferences()))),true, null);
			  } else {
				  // force=true writes even if the workspace is out of sync with disk;
				  // keepHistory=false keeps no local history.
				  targetIFile.setContents(new BufferedInputStream(new ByteArrayInputStream(xmlSource2.getBytes(VoiceEncoding.getEncodingFromPreferences()))),
					  true,
					  false,
					  null);
			  }			  
		  } catch (Exception e) {
			  // Every failure is only printed, leaving the target as it was; it is not opened.
			  targetIFile = null;
			  e.printStackTrace();
		  } finally {
			  if (in != null) {
				  try {
					  in.close();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
		  }
	  }
	  
	  private String getLocaleFromPreferences() {
		  VoiceToolkitPlugin plugin = (VoiceToolkitPlugin)
		  Platform.getPlugin("com.ibm.voicetools.ide"); StringBuffer tmpBuf = new
		  StringBuffer(plugin.getCurrentLocale()); tmpBuf.replace(2,3,"-");
		  
		  return tmpBuf.toString();
	  
	  }
	  
	  /**
	   * @return Returns the targetIFile.
	   */
	  public IFile getTargetIFile() {
	  	return targetIFile;
	  }
}
