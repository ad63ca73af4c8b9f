/*
 * Turns a call flow's intermediate XML into a VoiceXML file in the workspace and opens it. run
 * records in hasRDCs whether the flow has RDC elements, then hands off to the inherited run;
 * generateFinalCode fills the DOCTYPE fields, applies the stylesheet to write the target file, and
 * passes that file to createIFile. createIFile sets encoding, rewrites the text line by line
 * through rdcProcessing or normalProcessing, formats it and stores it through targetIFile. Those
 * shared fields must be set in that order, since each later step reads what an earlier one wrote.
 */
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

    /**
     * Set in generateFinalCode and cleared when createIFile fails, so run only opens an editor on
     * a successful write.
     */
    IFile targetIFile = null;
    /**
     * Charset from preferences, set at the start of createIFile; every reader in this class and
     * the final byte conversion use it.
     */
    String encoding = null;
    boolean hasRDCs = false;
    /**
     * Used for the main target file and for each per-group RDC file.
     */
    String targetFileNameExtension = "vxml"; //$NON-NLS-1$
    /**
     * Only assigned when the DTD is not custom; otherwise it keeps its current value, which is
     * empty on a new instance.
     */
    String docTypePublic = ""; //$NON-NLS-1$
    String docTypeSystem = ""; //$NON-NLS-1$
    /**
     * Stylesheet used for the main document and for every RDC group document.
     */
    String XSLT_FILE = "platform:/plugin/com.ibm.voicetools.callflow.generation.vxml/XSLT/CallFlowToVoiceXML.xsl"; //$NON-NLS-1$

    /**
     * Records whether the call flow contains RDC elements, runs the generation
     * and opens the generated file in an editor.
     */
    public void run() {

        // This is set before super.run() because generateFinalCode and createIFile read hasRDCs.
        // It is reset on every run.
        hasRDCs = false;
        // The list is checked for null before its size, so a flow with no RDC list counts as
        // having no RDCs.
        if ( getIdGenerator().getRDCList() != null && getIdGenerator().getRDCList().size() > 0 )
            hasRDCs = true;

        super.run();

        // Null when createIFile failed; a path that was never written fails the exists check.
        if ( targetIFile != null && targetIFile.exists() )
            openFileInEditor(targetIFile);
    }

    /**
     * Transforms the intermediate file into the target VoiceXML file.
     */
    public void generateFinalCode(IProgressMonitor monitor) {

        // Name and value pairs handed to the XSLProcessor; hasRDCs is passed as the text "true" or
        // "false", and the previous-result prompt is wrapped in double quotes.
        String[][] replacementStrings =
            { { "goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")}, //$NON-NLS-1$
              { "lang5", getLocaleFromPreferences()}, //$NON-NLS-1$
              { "vxmlVersion", VoiceXMLResourceHandler.getVXMLVersion()}, //$NON-NLS-1$
              { "hasRDCs", new Boolean(hasRDCs).toString()},
              { "previousPromptString", //$NON-NLS-1$ 
                new StringBuffer("\"").append( //$NON-NLS-1$
                CallFlowResourceHandler.getString("Confirmation.PreviousResult")) //$NON-NLS-1$ 
                .append("\"").toString()}, //$NON-NLS-1$      
              { "globalGrammarLabel", Messages.getString("Label.GlobalGrammar")}, //$NON-NLS-1$
              { "beginCallFlowLabel", CallFlowResourceHandler.getString("Label.BeginCallFlow")}, //$NON-NLS-1$
              { "endCallFlowLabel", CallFlowResourceHandler.getString("Label.EndCallFlow")}, //$NON-NLS-1$
              { "groupComment", RDCMessages.getString("GROUP_COMMENT")}, //$NON-NLS-1$
              { "RDCCoreSubmit", "<c:url var=\"self\" value=\"${pageContext.request.servletPath}\" />"} //$NON-NLS-1$
            };

        if (VoiceXMLResourceHandler.isCustomDTD()==false)
        {
            // With VoiceXML version 2.1 this gives "-//W3C//DTD VOICEXML 2.1//EN".
            docTypePublic = new StringBuffer("-//W3C//DTD VOICEXML ").append(VoiceXMLResourceHandler.getVXMLVersion()).append("//EN").toString(); 
        }
        // When the configured DTD path ends with the default short name, only the short name is
        // used as the system identifier rather than the full path.
        if (VoiceXMLResourceHandler.getDTDEntryFullPath().endsWith(VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName()))
        {           
          docTypeSystem = VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName();
        }
        else 
        {          
          docTypeSystem = VoiceXMLResourceHandler.getDTDEntryFullPath();
        }
        
        IFile inputIFile = getEditorFile();
        IFile intermediateFile = getIntermediateFile();

        // The target sits next to the edited file with the extension swapped, so /p/main.flow
        // becomes /p/main.vxml.
        IPath targetIFilePath =
            inputIFile
                .getFullPath()
                .removeFileExtension()
                .addFileExtension(targetFileNameExtension);

        targetIFile =
            ResourcesPlugin.getWorkspace().getRoot().getFile(targetIFilePath);

        File fileIN = new java.io.File(intermediateFile.getLocation().toOSString());
        File fileOUT = new java.io.File(targetIFile.getLocation().toOSString());

        // Only the construction is needed here; afterwards the existence of fileOUT decides
        // whether post-processing runs.
        XSLProcessor xslProcessor = new XSLProcessor(fileIN, fileOUT, this.XSLT_FILE,
                                                        docTypePublic, docTypeSystem, 
                                                        replacementStrings);
        
        if (fileOUT.exists())
          createIFile(fileOUT);
        
    }

    /**
     * Post-processes the generated file, formats it and writes the result
     * into the target workspace file.
     */
    public void createIFile(File file) {
        try
        {
            String fileContents = null;
            // Must be read before either processing method runs, since both open their readers
            // with it.
            encoding = VoiceEncoding.getEncodingFromPreferences();
            
            if (hasRDCs)
               fileContents = rdcProcessing(file);
            else
               fileContents = normalProcessing(file);
               
            // Null means the generated file was missing or could not be read; the workspace file
            // is then left as it was.
            if (fileContents == null)
                return;
            
            // format the file (i.e. break lines after tags)
            fileContents = FormatVXMLFile.FormatVXMLFileAction(fileContents,encoding);
            
            // if same target file already exists, then overwrite it 
            if (!targetIFile.exists())
                targetIFile.create(
                    new BufferedInputStream(new ByteArrayInputStream(fileContents.getBytes(encoding))),
                    true,
                    null);

            else 
                targetIFile.setContents(
                    new BufferedInputStream(new ByteArrayInputStream(fileContents.getBytes(encoding))),
                    true,
                    false,
                    null);
        }
        catch (Exception e)
        {
            // Clearing the target stops run from opening an editor on a partly written or stale
            // file.
            targetIFile = null;
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the file with the current encoding and removes the RDC namespace declaration from
     * lines holding the vxml tag. Each line is rejoined with a single \n, so the result always
     * ends with a newline. Returns null when the file is absent or reading fails, closing the
     * reader first.
     */
    protected String normalProcessing(File file) 
    {
        BufferedReader reader = null;
        try
        {
            if (!file.exists())
                return null;
            
            String currentLine = null;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),encoding));
            StringBuffer buffer = new StringBuffer();
            
            // strip the RDC namespace declaration from the vxml element
            currentLine = reader.readLine();
            while (currentLine != null)
            {
              // Only lines containing "<vxml" are changed; the declaration is left in place
              // anywhere else.
              if (currentLine.indexOf("<vxml")!=-1)
              {
                  currentLine = ConversionStringReplacement.removeTextFromString(
                                      currentLine, "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
              }

              buffer.append(currentLine+"\n");               
              currentLine = reader.readLine();
            }
            
            reader.close();
            return buffer.toString();
        }
        catch (Exception e)
        {
            try
            {
                if (reader != null)
                   reader.close();
            }
            catch(IOException ioE)
            {
                ioE.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Rewrites the generated file as a JSP-style page for RDCs. The namespace declaration is
     * removed from every line, a header with the page content type and the core and rdc taglib
     * directives is written before the first c:url line or a DOCTYPE seen before it, and the whole
     * body is wrapped in a single form between an rdc:push and an rdc:pop. Lines containing
     * "<form" or "</form>" are not copied. Each rdc:group line is expanded with the members of its
     * own generated group file. Returns null when the file is missing or reading fails.
     */
    protected String rdcProcessing(File file) {
        
        BufferedReader reader = null;
        try
        {
            if (!file.exists())
                return null;
            
            boolean alreadyFoundURLSubmit = false;
            String pendingLine = null;
            String currentLine = null;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            StringBuffer buffer = new StringBuffer();
            
            // find the C url submit and add the pagecontent meta element
            currentLine = reader.readLine();
            while (currentLine != null)
            {              
              
              currentLine = ConversionStringReplacement.removeTextFromString(currentLine, "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");

              // The line carrying the c:url marker from the RDCCoreSubmit parameter gets the
              // header written just before it and sets the flag that stops a later DOCTYPE from
              // writing it again.
              if (currentLine.indexOf("<c:url var=\"self\"") != -1)
              {
                  buffer.append(RDCMessages.getString("PAGE_CONTENT_LABEL")+"\n"+RDCConstants.getRDCPageContentType()+"\n");
                  buffer.append(RDCMessages.getString("CORE_TAGLIB_LABEL")+"\n"+"<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>"+"\n");
                  buffer.append(RDCMessages.getString("RDC_TAGLIB_LABEL")+"\n"+"<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>"+"\n\n");
                  buffer.append(currentLine+"\n");
                  alreadyFoundURLSubmit = true;
              }
              else if (currentLine.indexOf("<!DOCTYPE") != -1
                       && !alreadyFoundURLSubmit) {
                  // add meta element
                  buffer.append(RDCMessages.getString("PAGE_CONTENT_LABEL")+"\n"+RDCConstants.getRDCPageContentType()+"\n");
                  buffer.append(RDCMessages.getString("CORE_TAGLIB_LABEL")+"\n"+"<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>"+"\n");
                  buffer.append(RDCMessages.getString("RDC_TAGLIB_LABEL")+"\n"+"<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>"+"\n\n");
                  buffer.append(currentLine+"\n");
              }
              else if (currentLine.indexOf("<vxml")!=-1)
              {
                  if (currentLine.indexOf("<vxml")!=-1)
                  {
                      currentLine = ConversionStringReplacement.removeTextFromString(
                                          currentLine, "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
                  }
                              
                  // After the vxml start tag come the request-scoped stack bean, the
                  // session-scoped dialog map and the push of that map, then the single opening
                  // form tag.
                  buffer.append(currentLine+"\n\n");
                  buffer.append("<jsp:useBean id=\"rdcStack\" class=\"java.util.Stack\" scope=\"request\"/>\n" +
                  				"<jsp:useBean id=\"dialogMap\"  class=\"java.util.LinkedHashMap\" scope=\"session\"/>\n" +
                  				"<rdc:push stack=\"${rdcStack}\" element=\"${dialogMap}\"/>\n\n");
              
                  // add the form open tag
                  buffer.append("<form>\n");
              }
              else if (currentLine.indexOf("</vxml>")!=-1)
              {
                  // add the form end tag
                  buffer.append("</form>\n");
                  // Pops the dialog map pushed after the vxml start tag, so the page closes what
                  // it opened.
                  buffer.append("<rdc:pop var=\"discard\" stack=\"${rdcStack}\"/>\n");
                  buffer.append(currentLine+"\n");
              }               
              else if (currentLine.indexOf("<form")==-1 &&      currentLine.indexOf("</form>")==-1)
              {
                //normal case of an element line thats not a form... check if this is a group
                if ( currentLine.indexOf("<rdc:group") != -1 )
                {
                    // Group files share the processed file's base name, so for /w/main.vxml and id
                    // g1 the input is /w/main_g1.xml and the output /w/main_g1.vxml.
                    String rdcID = getRDCID(currentLine);
                    File intermediateRDCFile = new File(removeFileExtension(file.getAbsolutePath())+"_"+rdcID+".xml");
                    File targetRDCFile = new File(removeFileExtension(file.getAbsolutePath())+"_"+rdcID+"."+targetFileNameExtension);
                    if (intermediateRDCFile.exists())
                    {
                        // Same pairs as the main document plus isJSV, the JSP content type and
                        // groupFileName, which for main_g1.vxml is main_g1.
                        String[][] replacementStrings =
                        { { "goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")}, //$NON-NLS-1$
                        { "lang5", getLocaleFromPreferences()}, //$NON-NLS-1$
                        { "vxmlVersion", VoiceXMLResourceHandler.getVXMLVersion()}, //$NON-NLS-1$
                        { "hasRDCs", new Boolean(hasRDCs).toString()},
                        { "isJSV", "true"},
                        { "previousPromptString", //$NON-NLS-1$ 
                        new StringBuffer("\"").append( //$NON-NLS-1$
                        CallFlowResourceHandler.getString("Confirmation.PreviousResult")) //$NON-NLS-1$ 
                        .append("\"").toString()}, //$NON-NLS-1$ 
                        { "JSVContentTypeString", VoiceXMLResourceHandler.getVoiceXMLJSPContentType()},
                        { "globalGrammarLabel", Messages.getString("Label.GlobalGrammar")}, //$NON-NLS-1$
                        { "beginCallFlowLabel", CallFlowResourceHandler.getString("Label.BeginCallFlow")}, //$NON-NLS-1$
                        { "endCallFlowLabel", CallFlowResourceHandler.getString("Label.EndCallFlow")}, //$NON-NLS-1$
                        { "groupComment", RDCMessages.getString("GROUP_COMMENT")}, //$NON-NLS-1$
                        { "groupFileName", removeFileExtension(targetRDCFile.getName())},
                        };
                        XSLProcessor xslProcessor = new XSLProcessor(intermediateRDCFile, targetRDCFile, this.XSLT_FILE,
                                                docTypePublic, docTypeSystem, 
                                                replacementStrings);
                        if (targetRDCFile.exists())
                        {
                            // The group line is written only when the group output file exists; if
                            // the transform produced nothing, the line is not copied.
                            buffer.append(currentLine + "\n");
                            //Need to append file contents, then delete it
                            String nextLine = reader.readLine();
                            // Member tags are added only when the line after the group is the
                            // group comment; any other line is kept in pendingLine so the loop
                            // still processes it.
                            if (nextLine != null && nextLine.indexOf( RDCMessages.getString("GROUP_COMMENT") ) != -1 )
                            {
                                buffer.append(nextLine + "\n");
                                buffer.append(getRDCGroupMembers(targetRDCFile));
                            }
                            else
                                pendingLine = nextLine;
                            // The group output is only a temporary source for its members and is
                            // removed once they are merged.
                            targetRDCFile.delete();                             
                        }                                                   
                    }
                    else
                    {                           
                        buffer.append(currentLine+"\n");               
                    }
                }
                else
                {
                    buffer.append(currentLine+"\n");               
                }
              }
              // A line held back after a group is processed before the reader moves on, so no line
              // is skipped.
              currentLine = (pendingLine != null) ? pendingLine : reader.readLine();
              pendingLine = null;
            }
            reader.close();
            return buffer.toString();
        }
        catch (Exception e)
        {
            try
            {
                if (reader != null)
                   reader.close();
            }
            catch(IOException ioE)
            {
                ioE.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the text between the first id=" and the next quote, trimmed, so <rdc:group id=" g1 ">
     * gives g1.
     */
    private String getRDCID(String line) {
      int start = line.indexOf( "id=\"" ) + 4;
      int end = line.indexOf("\"",start);
      return line.substring(start,end).trim();
    }
    
    /**
     * Cuts at the last dot, so /w/main.vxml gives /w/main; a name with no dot is returned
     * unchanged.
     */
    private String removeFileExtension(String name) {
      int index = name.lastIndexOf(".",name.length()-1);
      if (index != -1)
        name = name.substring(0, index );
      return name;
    }

    /**
     * Returns the active locale from the voicetoolkit preferences
     * @return locale string with '-' as separator, e.g. en-US
     */
    public String getLocaleFromPreferences() {
        String generatedLocale =
            VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_', '-');
        return generatedLocale;
    }
    
    /**
     * Keeps only lines containing an rdc tag, leaving out rdc:struts-submit lines, and removes the
     * namespace declaration from the joined text. If reading fails, the lines collected so far are
     * returned, so the result is never null and may be empty.
     */
    private String getRDCGroupMembers( File file ) {
      BufferedReader reader = null;
      StringBuffer buffer = new StringBuffer();
      try
      {
          reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),encoding));
          String currentLine = reader.readLine();
          while (currentLine != null) {
            if (currentLine.indexOf("<rdc:") != -1 && currentLine.indexOf("<rdc:struts-submit") == -1)
                buffer.append(currentLine+"\n");
            currentLine = reader.readLine();
          }
          reader.close();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
      String groupMembers = ConversionStringReplacement.removeTextFromString(buffer.toString(), 
                                                                      "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\""); 
      return groupMembers;             
    }

}
