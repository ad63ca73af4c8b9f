package com.ibm.voicetools.callflow.generation.vxml;

import com.ibm.voicetools.callflow.designer.actions.CodeGenerationAction;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.generation.VoiceEncoding;
import com.ibm.voicetools.callflow.designer.generation.XSLProcessor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.callflow.generation.vxml.rdc.RDCConstants;
import com.ibm.voicetools.callflow.generation.vxml.rdc.RDCMessages;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class VoiceXMLCodeGenerationAction extends CodeGenerationAction {
  IFile targetIFile = null;
  String encoding = null;
  boolean hasRDCs = false;
  
  String targetFileNameExtension = "vxml";
  String docTypePublic = "";
  String docTypeSystem = "";
  
  String XSLT_FILE = "platform:/plugin/com.ibm.voicetools.callflow.generation.vxml/XSLT/CallFlowToVoiceXML.xsl";
  
  /**
   * Constructor for VoiceXMLCodeGenerationAction
   */
  public VoiceXMLCodeGenerationAction() {
  }

  /**
   * Set before super.run(); generateFinalCode and createIFile read this flag to choose the
   * stylesheet parameter and the processing path.
   */
  public void run() {
    
    //flag whether the call flow contains RDCs
    hasRDCs = false;
    if (getIdGenerator().getRDCList() != null && getIdGenerator().getRDCList().size() > 0)
      hasRDCs = true;
    
    super.run();
    
    // see if we need to open the file
    if (targetIFile != null && targetIFile.exists())
      openFileInEditor(targetIFile);
  }

  /**
   * Transforms the intermediate file into the VoiceXML target file
   * using the XSLT stylesheet and its parameters.
   */
  public void generateFinalCode(IProgressMonitor monitor)
  {
    // hasRDCs is passed as the text "true" or "false"; previousPromptString is wrapped in double
    // quotes.
    String[][] xslParms = {
        {"goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")},
        {"lang5", getLocaleFromPreferences()},
        {"vxmlVersion",VoiceXMLResourceHandler.getVXMLVersion()},
        {"hasRDCs",new Boolean(hasRDCs).toString()},
        {"previousPromptString","\""+ CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\""},
        {"globalGrammarLabel", Messages.getString("Label.GlobalGrammar")},
        {"beginCallFlowLabel",CallFlowResourceHandler.getString("Label.BeginCallFlow")},
        {"endCallFlowLabel",CallFlowResourceHandler.getString("Label.EndCallFlow")},
        {"groupComment",RDCMessages.getString("GROUP_COMMENT")},
        {"RDCCoreSubmit","<c:url var=\"self\" value=\"${pageContext.request.servletPath}\" />"}
    };
    
    // With a custom DTD the public id keeps its current value.
    if (!VoiceXMLResourceHandler.isCustomDTD())
      docTypePublic = "-//W3C//DTD VOICEXML " + VoiceXMLResourceHandler.getVXMLVersion() + "//EN";
    
    // If the configured DTD path ends with the default short name, only the short name is written
    // as the system id.
    if (VoiceXMLResourceHandler.getDTDEntryFullPath().endsWith(VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName()))
      docTypeSystem = VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName();
    else
      docTypeSystem = VoiceXMLResourceHandler.getDTDEntryFullPath();
    
    IFile editIFile = getEditorFile();
    IFile targetIntermediateFile = getIntermediateFile();
    
    // get the target file
    IPath targetPath = editIFile.getFullPath().removeFileExtension().addFileExtension(targetFileNameExtension);
    // The target is the editor file's workspace path with its extension replaced, e.g.
    // dir/name.ext gives dir/name.vxml.
    targetIFile = ResourcesPlugin.getWorkspace().getRoot().getFile(targetPath);
    
    File iFile = new File(targetIntermediateFile.getLocation().toOSString());
    File ofile = new File(targetIFile.getLocation().toOSString());

    XSLProcessor p = new XSLProcessor(iFile, ofile, XSLT_FILE, docTypePublic, docTypeSystem, xslParms);
    // The resource is written only when the transform left an output file.
    if (ofile.exists())
      createIFile(ofile);
  }

  /**
   * Method createIFile.
   * @param ofile
   */
  public void createIFile(File ofile)
  {
    try {
      String FormattedText = null;
      BufferedInputStream inputStream = null;
      encoding = VoiceEncoding.getEncodingFromPreferences();
      
      String tempString = null;
      
      if(hasRDCs)  //call flow with RDC's processing
        tempString = rdcProcessing(ofile);
      else  //regular vxml call flow processing
        tempString = normalProcessing(ofile);
  
      // Null means the output was missing or could not be read; the workspace target is then left
      // untouched.
      if (tempString == null) return;
      
      FormattedText = FormatVXMLFile.FormatVXMLFileAction(tempString, encoding);
      
      // copy the content over to target
      if (targetIFile.exists() == false)
      {
        // Encoded with the same preference encoding used to read the output.
        inputStream = new BufferedInputStream(new ByteArrayInputStream(FormattedText.getBytes(encoding)));
        targetIFile.create(inputStream, true, null);
      }
      else
      {
        inputStream = new BufferedInputStream(new ByteArrayInputStream(FormattedText.getBytes(encoding)));
        // force is true and keepHistory is false, so no local history entry is kept.
        targetIFile.setContents(inputStream, true, false, null);
      }
    }
    catch (Exception e)
    {
      // Failures are only printed; the target, which may keep its previous contents, is not opened.
      targetIFile = null;
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the output text with the rdc namespace removed from any line containing "<vxml", or
   * null if the file is missing or reading fails.
   */
  protected String normalProcessing(File oFile){
    BufferedReader reader = null;
    
    try { 
      if (oFile.exists() == false)
        return null;
        
      reader
        = new BufferedReader(
          new InputStreamReader(
            new FileInputStream(oFile), encoding));
            
      StringBuffer strmBuf = new StringBuffer();
      
      String readLine = reader.readLine();
      while (readLine != null)
      {
        //IF WE HAVE A <vxml> LINE THEN ALSO REMOVE THE RDC TAGLIB ENTRY.
        if(readLine.indexOf("<vxml") != -1){
          String targetStr = "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"";
          readLine = ConversionStringReplacement.removeTextFromString(readLine, targetStr);
        }
          
        // Every line ends with "\n", whatever line endings the output used.
        strmBuf.append(readLine + "\n");
        readLine = reader.readLine();
      }

      reader.close();
      return strmBuf.toString();
    }
    catch (Exception e) {
      try {
        if (reader != null)
          reader.close();
      }
      catch (IOException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
      return null;     
    }
  }
  
  /**
  * Method rdcProcessing.
  * @param oFile 
  * @return String
  */
  protected String rdcProcessing(File oFile){
    // Rewrites the output as a JSP page: page content type and taglib directives go first,
    // rdc:push and a single form wrap the body, and rdc:pop comes before the end tag.
    BufferedReader reader = null;
    try { 
        if (oFile.exists() == false)
          return null;
  
        boolean foundC_url = false;
        
        reader
          = new BufferedReader(
            new InputStreamReader(
              new FileInputStream(oFile), encoding));
              	
        StringBuffer strmBuf = new StringBuffer();
        
        String readLine = reader.readLine();
        String pendingLine = null;
        while (readLine != null)
        {
        	String newReadLine = readLine;
        	
          String targetStr = "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"";
          // The rdc namespace attribute is stripped from every line before any matching, so the
          // vxml branch below starts from an already stripped line.
          newReadLine = ConversionStringReplacement.removeTextFromString(readLine, targetStr);
          
        	if(newReadLine.indexOf("<c:url var=\"self\"") != -1){
        	  foundC_url = true;  //this is the type of code we are looking for
            strmBuf.append(RDCMessages.getString("PAGE_CONTENT_LABEL")+"\n"+
                RDCConstants.getRDCPageContentType ()+"\n");   //<-- page content type
            strmBuf.append(RDCMessages.getString("CORE_TAGLIB_LABEL")+"\n"+
                "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>"+"\n");  //<-- Core tag library
            strmBuf.append(RDCMessages.getString("RDC_TAGLIB_LABEL")+"\n"+
                "<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>"+"\n\n");  //<-- RDC tag library
        		strmBuf.append(newReadLine + "\n");  //<-- the line with <c:url> on it...
        	}
        	else if(newReadLine.indexOf("<!DOCTYPE") != -1 && !foundC_url){ //print this stuff since we are lacking other info...
	            strmBuf.append(RDCMessages.getString("PAGE_CONTENT_LABEL")+"\n"+
	                RDCConstants.getRDCPageContentType ()+"\n");   //<-- page content type
	            strmBuf.append(RDCMessages.getString("CORE_TAGLIB_LABEL")+"\n"+
	                "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>"+"\n");  //<-- Core tag library
	            strmBuf.append(RDCMessages.getString("RDC_TAGLIB_LABEL")+"\n"+
	                "<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>"+"\n\n");  //<-- RDC tag library
        		strmBuf.append(newReadLine + "\n");  //<-- the line with <!DOCTYPE> on it...
          	}
        	else if(newReadLine.indexOf("<vxml") != -1){ //REMOVE RDC TAGLIB ENTRY
        	  String targetLine =  newReadLine;
        	  if(targetLine.indexOf("<vxml") != -1){
        	    targetStr = "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"";
        	    targetLine = ConversionStringReplacement.removeTextFromString(targetLine, targetStr);
        	  }
        		// The vxml tag, then the bean declarations and rdc:push, must come before the
        		// opening form.
        		strmBuf.append(targetLine + "\n\n");  
        		
        		//add the page context info...
        		strmBuf.append(
            "<jsp:useBean id=\"rdcStack\" class=\"java.util.Stack\" scope=\"request\"/>\n" +
            "<jsp:useBean id=\"dialogMap\"  class=\"java.util.LinkedHashMap\" scope=\"session\"/>\n"+
            "<rdc:push stack=\"${rdcStack}\" element=\"${dialogMap}\"/>\n\n");

            //open the form
            strmBuf.append("<form>\n");
        	}
        	else if(newReadLine.indexOf("</vxml>") != -1){  //<-- add the pop BEFORE the end tag...
            //close the form
            strmBuf.append("</form>\n");        	  
        	  
            //add the page context info...
            strmBuf.append(
            "<rdc:pop var=\"discard\" stack=\"${rdcStack}\"/>\n");
         		
        		strmBuf.append(newReadLine + "\n");  //<-- after
        	}
        	else if(newReadLine.indexOf("<form") != -1 || newReadLine.indexOf("</form>") != -1){
        		//ignore the form tags because we open/close them
        	}
        	else if(newReadLine.indexOf("<rdc:group") != -1){
        		
        		//nested group processing, the group content is in a separate temp file
        		String groupID = getRDCID(newReadLine);
        		
        		//temp files next to the file we are working on
        		File tempFile = new File(removeFileExtension(oFile.getAbsolutePath()) + "_" + groupID + ".xml");
        		// Group temp files sit next to the output file, e.g. output /p/flow.vxml with
        		// group id g1 gives input /p/flow_g1.xml and target /p/flow_g1.vxml.
        		File targetTempFile = new File(removeFileExtension(oFile.getAbsolutePath()) + "_" + groupID + "." + targetFileNameExtension);
        		     		
            if(tempFile.exists()){  //process and add to body..
              
              //for our jsp target file, isJSV == TRUE
              String[][] xslParms = {
                  {"goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")},
                  {"lang5", getLocaleFromPreferences()},
                  {"vxmlVersion",VoiceXMLResourceHandler.getVXMLVersion()},
                  {"hasRDCs",new Boolean(hasRDCs).toString()},
                  {"isJSV","true"},
                  {"previousPromptString","\""+ CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\""},
                  {"JSVContentTypeString",VoiceXMLResourceHandler.getVoiceXMLJSPContentType()},
                  {"globalGrammarLabel", Messages.getString("Label.GlobalGrammar")},
                  {"beginCallFlowLabel",CallFlowResourceHandler.getString("Label.BeginCallFlow")},
                  {"endCallFlowLabel",CallFlowResourceHandler.getString("Label.EndCallFlow")},
                  {"groupComment",RDCMessages.getString("GROUP_COMMENT")},
                  {"groupFileName",removeFileExtension(targetTempFile.getName())} //name of the temp target file without extension
                 };
          	
          	  //transform the group temp file
          	  XSLProcessor p = new XSLProcessor(tempFile, targetTempFile, XSLT_FILE, docTypePublic, docTypeSystem, xslParms);
          	  // Group members are merged only if the group transform left a target file; otherwise
          	  // only the rdc:group line is dropped and nothing is appended for it.
          	  if (targetTempFile.exists()){  
            		//copy out the actual line and then the group members...
              	strmBuf.append(newReadLine + "\n");
              	
            		// Reads one line ahead: the line after an rdc:group tag is appended here if it
            		// holds the group comment, else the loop handles it next.
            		readLine = reader.readLine();
            		
            		if(readLine != null && readLine.indexOf(RDCMessages.getString("GROUP_COMMENT")) != -1){ //look for group comment (the next line)
                  strmBuf.append(readLine + "\n"); //add the group comment
                  
                  //GET THE GROUP MEMBER TAGS FROM
            			String result = getRDCGroupMembers(targetTempFile);
            			strmBuf.append(result); //add the group these have <rdc:> tags
          	  	}
          	  	else
          	  	  pendingLine = readLine;
            		
            		// Only the transformed group target is deleted here; the group .xml input file
            		// is left in place.
            		targetTempFile.delete();
          	  }
          	}
            else{ //add to the form, just adding everything for now
          	  strmBuf.append(newReadLine + "\n");                  		
            }
        	}
        	else{
        		strmBuf.append(newReadLine + "\n");  //<-- all other stuff
        	}        
        	
        	readLine = (pendingLine != null) ? pendingLine : reader.readLine();
        	pendingLine = null;
        }

        reader.close();
      
        return strmBuf.toString();
      
      }
      catch (Exception e) {
        try {
          if (reader != null)
            reader.close();
        }
        catch (IOException e1) {
          e1.printStackTrace();
        }
        e.printStackTrace();
        return null;     
      }
    }
  
    /**
     * Method getRDCID.
     * @param newReadLine
     * @return String
     */
    private String getRDCID(String newReadLine) {
      //get the RDC value
      int valuestart = newReadLine.indexOf("id=\"");
      // Takes the text between id=" and the next quote; e.g. id="g1" gives g1.
      valuestart = valuestart + 4; //length of id=\"
      
      int endquote = newReadLine.indexOf("\"",valuestart);
      String id = newReadLine.substring(valuestart, endquote);
      
      return id.trim();
    }

    /**
     * Method removeFileExtension.
     * @param string
     * @return String
     */
    private String removeFileExtension(String string) {
      // Cuts at the last dot anywhere in the string; e.g. /a/flow_g1.vxml gives /a/flow_g1, and a
      // string without a dot is returned unchanged.
      int pos = string.lastIndexOf(".", string.length()-1);
      if(pos != -1){
        string = string.substring(0,pos);
      }
     
      return string;
    }
        
  /**
   * Gets the locale from the IDE preferences
   *
   * @return  locale identifier with '_' replaced by '-'
   */
  public String getLocaleFromPreferences()
  {
   
    // e.g. en_US becomes en-US.
    return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_', '-');   
  }
    
  private String getRDCGroupMembers(File targetGroup) {
    BufferedInputStream inputStream = null;
    StringBuffer resultBuf = new StringBuffer();
    
    try {
      BufferedReader reader = new BufferedReader (new InputStreamReader(new FileInputStream(targetGroup), encoding));
      String readStr = reader.readLine();
      
      // only lines with <rdc: tags will be handled.
      while (readStr != null) {
        // Keeps only lines with rdc tags, dropping rdc:struts-submit, so the group body
        // contributes member tags and no markup of its own.
        if (readStr.indexOf("<rdc:") != -1 && readStr.indexOf("<rdc:struts-submit") == -1)
          resultBuf.append(readStr + "\n");      

        readStr = reader.readLine();
      }
      reader.close();
    } 
    catch (Exception e) {
      e.printStackTrace();
    }
    
    String fileContent = resultBuf.toString();
    
    //remove the rdc namespace declaration
    String targetStr = "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"";
    // The rdc namespace is stripped from the member tags, as for the main file.
    return ConversionStringReplacement.removeTextFromString(fileContent,targetStr);
  }

}
