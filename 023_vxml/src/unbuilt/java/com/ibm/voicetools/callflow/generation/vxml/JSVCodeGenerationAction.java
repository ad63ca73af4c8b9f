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

/**
 * Generates a .jsv page from a call flow. An XSLT turns the intermediate file into the target
 * file, which is then post-processed (RDC or normal), formatted and written back as a workspace
 * file in the preference encoding.
 */
public class JSVCodeGenerationAction extends CodeGenerationAction
{
    IFile targetIFile = null;

    String encoding = null;

    boolean hasRDCs = false;
    
    //need to change this if expected jsp file extension changes
    String targetFileNameExtension = "jsv"; //$NON-NLS-1$

    String docTypePublic = ""; //$NON-NLS-1$

    String docTypeSystem = ""; //$NON-NLS-1$
    
    String XSLT_FILE = "platform:/plugin/com.ibm.voicetools.callflow.generation.vxml/XSLT/CallFlowToVoiceXML.xsl";
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.voicetools.callflow.designer.actions.CodeGenerationAction#run()
     */
    public void run()
    {
        // check to determine that RDCs exist
        hasRDCs = getIdGenerator().getRDCList() != null && getIdGenerator().getRDCList().size() > 0;
        // generateFinalCode and createIFile read hasRDCs, so it is set before the base run.
        // It is recomputed on every run, so it reflects the current flow.
        super.run();
        // it may not exist, we should check it.
        if(targetIFile != null && targetIFile.exists())
        {
            openFileInEditor(targetIFile);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.voicetools.callflow.designer.actions.CodeGenerationAction#generateFinalCode(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void generateFinalCode(IProgressMonitor monitor)
    {
        Object unused = null;
        String JSVContentTypeString = null;
        if(hasRDCs)
        {
            JSVContentTypeString = RDCConstants.getRDCPageContentType();
        }
        else
        {
            JSVContentTypeString = VoiceXMLResourceHandler.getVoiceXMLJSPContentType();
        }
        // Stylesheet parameters as name/value pairs. The same array goes to createIFile. Each RDC
        // group transform builds its own list, which always uses the RDC content type and adds
        // groupFileName.
        String parameters[][] =
            {
                {"goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")//$NON-NLS-2$
                },
                {"lang5", getLocaleFromPreferences() //$NON-NLS-1$
                },
                {"vxmlVersion", VoiceXMLResourceHandler.getVXMLVersion() //$NON-NLS-1$
                },
                {"hasRDCs", Boolean.valueOf(hasRDCs).toString() //$NON-NLS-1$
                },
                {"isJSV", "true" //$NON-NLS-1$ //$NON-NLS-2$
                },
                {"previousPromptString", "\"" + CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\"" //$NON-NLS-1$ //$NON-NLS-2$
                },
                {"JSVContentTypeString", JSVContentTypeString //$NON-NLS-1$
                },
                {"globalGrammarLabel", Messages.getString("Label.GlobalGrammar") //$NON-NLS-1$ //$NON-NLS-2$
                },
                {"beginCallFlowLabel", CallFlowResourceHandler.getString("Label.BeginCallFlow") //$NON-NLS-1$ //$NON-NLS-2$
                },
                {"endCallFlowLabel", CallFlowResourceHandler.getString("Label.EndCallFlow") //$NON-NLS-1$ //$NON-NLS-2$
                },
                {"groupComment", RDCMessages.getString("GROUP_COMMENT") //$NON-NLS-1$ //$NON-NLS-2$
                },
                {"RDCCoreSubmit", "<c:url var=\"self\" value=\"${pageContext.request.servletPath}\" />" //$NON-NLS-1$ //$NON-NLS-2$
                } };
        if(!VoiceXMLResourceHandler.isCustomDTD())
        {
            // With a custom DTD the public id keeps its earlier value, initially empty. Example:
            // version 2.1 gives "-//W3C//DTD VOICEXML 2.1//EN".
            docTypePublic = "-//W3C//DTD VOICEXML " + VoiceXMLResourceHandler.getVXMLVersion() + "//EN"; //$NON-NLS-1$
        }
        // When the configured DTD path ends with the default entry name, only that short name is
        // used as the system id.
        if(VoiceXMLResourceHandler.getDTDEntryFullPath().endsWith(VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName()))
            docTypeSystem = VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName();
        else
            docTypeSystem = VoiceXMLResourceHandler.getDTDEntryFullPath();
        
        IFile modelIFile = getEditorFile();
        IFile tempIFile = getIntermediateFile();

        
        // The target sits next to the model file with the extension swapped, e.g. a/b/main.cf
        // becomes a/b/main.jsv.
        IPath targetPath = modelIFile.getFullPath().removeFileExtension().addFileExtension(targetFileNameExtension);
        
        targetIFile = ResourcesPlugin.getWorkspace().getRoot().getFile(targetPath);
        File oldFileObj = new File(tempIFile.getLocation().toOSString());
        File targetFileObj = new File(targetIFile.getLocation().toOSString());
        // createIFile reads targetFileObj right after this, so the transform must have written it
        // by the time the constructor returns.
        XSLProcessor xslProc = new XSLProcessor(oldFileObj, targetFileObj, XSLT_FILE, docTypePublic, docTypeSystem, parameters);
        createIFile(targetFileObj, parameters);
    }

    public void createIFile(File newfile, String parameters[][])
    {
        try
        {
            String inputFileString = null;
            Object unused = null;
            // Encoding is read once here. It is used to read the transform output and group files
            // and to encode the bytes written back.
            encoding = VoiceEncoding.getEncodingFromPreferences();
            //must differentiate between RDC and non-rdc creation
            if(hasRDCs)
            {
                inputFileString = rdcProcessing(newfile, parameters);
            }
            else
            {
                inputFileString = normalProcessing(newfile);
            }
            // Null means the transform output was missing or unreadable, and the target file is
            // left untouched.
            if(inputFileString == null)
                return;
            
            String formattedString = FormatVXMLFile.FormatVXMLFileAction(inputFileString, encoding);
            // force=true writes even if the resource is out of sync with disk. setContents keeps
            // no local history.
            if(!targetIFile.exists())
            {
                targetIFile.create(new BufferedInputStream(new ByteArrayInputStream(formattedString.getBytes(encoding))), true, null);
            }
            else
            {
                targetIFile.setContents(new BufferedInputStream(new ByteArrayInputStream(formattedString.getBytes(encoding))), true, false, null);
            }
        }
        catch(Exception e)
        {
            targetIFile = null;
            e.printStackTrace();
        }
    }
    
    protected String normalProcessing(File newfile)
    {
        BufferedReader br = null;
        try
        {
            if (!newfile.exists())
            {
                return null;
            }
            br = new BufferedReader(new InputStreamReader(new FileInputStream(newfile), encoding));
            String newLine = br.readLine();
            String fileContents = ""; //$NON-NLS-1$
            StringBuffer str = new StringBuffer();
            
            //looking for presence of rdc stuff
            while (newLine != null)
            {
                // In the non-RDC path only the vxml start line has the rdc namespace declaration
                // removed.
                if(newLine.indexOf("<vxml") != -1)
                {
                    newLine = ConversionStringReplacement.removeTextFromString(newLine, "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
                }
                str.append(newLine + "\n");
                
                newLine = br.readLine();
            }
            br.close();
            fileContents = str.toString();
            return fileContents;
        }
        catch(Exception e)
        {
            try
            {
                if(br != null)
                    br.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }
    
    
    protected String rdcProcessing(File newfile, String parameters[][])
    {
        BufferedReader br = null;
        try
        {
            if (!newfile.exists())
            {
                return null;
            }
            br = new BufferedReader(new InputStreamReader(new FileInputStream(newfile), encoding));
            String newLine = br.readLine();
            String pending = null;
            String fileContents = ""; //$NON-NLS-1$
            StringBuffer str = new StringBuffer();
            
            //looking for presence of rdc stuff
            while (newLine != null)
            {
                // In the RDC path the rdc namespace declaration is stripped from every line before
                // any matching.
                String tempNewLine = ConversionStringReplacement.removeTextFromString(newLine, "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
                
                // Each directive line gets a label before it, followed by the core and rdc taglib
                // directives.
                if(tempNewLine.indexOf("<%@") != -1)
                {
                	str.append(RDCMessages.getString("PAGE_CONTENT_LABEL") + tempNewLine +"\n");
                	str.append(RDCMessages.getString("CORE_TAGLIB_LABEL") + "\n" + "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>" + "\n");
                	str.append(RDCMessages.getString("RDC_TAGLIB_LABEL") + "\n" + "<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>"+ "\n\n");
                }
                ////we remove the RDC taglib reference and add a new one 
                //// and we add in a few things that we need in the jsv
                else if(tempNewLine.indexOf("<vxml") != -1)
                {
                	if(tempNewLine.indexOf("<vxml") != -1)
                	{
                        tempNewLine = ConversionStringReplacement.removeTextFromString(tempNewLine, "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
                	}
                	// After the vxml start tag, a request-scoped stack and a session-scoped dialog
                	// map are declared and pushed. Then the single form that wraps all body
                	// content is opened.
                	str.append(tempNewLine + "\n\n");
                	str.append( "<jsp:useBean id=\"rdcStack\" class=\"java.util.Stack\" scope=\"request\"/>\n" +
                				"<jsp:useBean id=\"dialogMap\"  class=\"java.util.LinkedHashMap\" scope=\"session\"/>\n" +
                				"<rdc:push stack=\"${rdcStack}\" element=\"${dialogMap}\"/>\n\n");
                	str.append("<form>\n");
                }
                //this should be the last thing wrapped up in the <vxml></vxml> tags
                else if (tempNewLine.indexOf("</vxml>") != -1)
                {
                	//end our form and add a rdc pop
                	str.append("</form>\n");
                	str.append("<rdc:pop var=\"discard\" stack=\"${rdcStack}\"/>\n");
                	str.append(tempNewLine + "\n");
                }
                //in this section of the file, the fileContents are mostly promptFields and directedForms
                //we do want to process the "mixedInitiative forms" though, and output the stuff between the <form></form> tags
                else if (tempNewLine.indexOf("<!DOCTYPE") != -1 || tempNewLine.indexOf("<form") != -1 || tempNewLine.indexOf("</form>") != -1 || tempNewLine.indexOf("<?xml") != -1)
                {
                	//these lines are dropped, a single <form> wraps the content
                }
                //processing the fileContents
                else
                {
                    //log a .jsv file for the mixedInitiative form
                    if(tempNewLine.indexOf("<rdc:group") != -1)
                    {
                        // Takes the first id="..." value on the line.
                        String idValue= getRDCID(tempNewLine);
                        //have to get xml RDCfile that was created by CallFlowToVoiceXML.xsl prior to reformatting of fileContents
                        File RDCFileObj = new File(removeFileExtension(newfile.getAbsolutePath()) + "_" + idValue + ".xml");
                        // Example: for transform output /w/main.jsv and group id g1, this reads
                        // /w/main_g1.xml and writes /w/main_g1.jsv. The .jsv file is deleted once
                        // its members are inlined.
                        File finalRDCFileObj = new File(removeFileExtension(newfile.getAbsolutePath()) + "_" + idValue + "." + targetFileNameExtension);
                        if(RDCFileObj.exists())
                        {
                            // we have to have sub-XSLT parameters here as they are used to produce the RDC files
                            String RDCparameters[][] = 
                                {
                                    {"goBackGrammar", Messages.getString("UserResponse.GoBackGrammar")//$NON-NLS-2$
                                    },
                                    {"lang5", getLocaleFromPreferences() //$NON-NLS-1$
                                    },
                                    {"vxmlVersion", VoiceXMLResourceHandler.getVXMLVersion() //$NON-NLS-1$
                                    },
                                    {"hasRDCs", Boolean.valueOf(hasRDCs).toString() //$NON-NLS-1$
                                    },
                                    {"isJSV", "true" //$NON-NLS-1$ //$NON-NLS-2$
                                    },
                                    {"previousPromptString", "\"" + CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\"" //$NON-NLS-1$ //$NON-NLS-2$
                                    },
                                    {"JSVContentTypeString", RDCConstants.getRDCPageContentType() //$NON-NLS-1$
                                    },
                                    {"globalGrammarLabel", Messages.getString("Label.GlobalGrammar") //$NON-NLS-1$ //$NON-NLS-2$
                                    },
                                    {"beginCallFlowLabel", CallFlowResourceHandler.getString("Label.BeginCallFlow") //$NON-NLS-1$ //$NON-NLS-2$
                                    },
                                    {"endCallFlowLabel", CallFlowResourceHandler.getString("Label.EndCallFlow") //$NON-NLS-1$ //$NON-NLS-2$
                                    },
                                    {"groupComment", RDCMessages.getString("GROUP_COMMENT") //$NON-NLS-1$ //$NON-NLS-2$
                                    },
                                    {"groupFileName", removeFileExtension(finalRDCFileObj.getName())
                                    }};
                            //xslt processing
                            XSLProcessor xslProc = new XSLProcessor(RDCFileObj, finalRDCFileObj, XSLT_FILE, docTypePublic, docTypeSystem, RDCparameters);
                            // If the group transform wrote no file, the group line itself is not
                            // appended.
                            if(finalRDCFileObj.exists())
                            {
                                //get past the current mixedInitiative line
                                str.append(tempNewLine + "\n");
                                //might have a comment, need to read the next line
                                newLine = br.readLine();
                                // Members are inlined only when the line right after the group tag
                                // carries the group comment. Otherwise the line read here is
                                // handled as the next line of the loop.
                                if (newLine != null && newLine.indexOf(RDCMessages.getString("GROUP_COMMENT")) != -1)
                                {
                                    str.append(newLine + "\n");
                                    str.append(getRDCGroupMembers(finalRDCFileObj));
                                }
                                else
                                    pending = newLine;
                                //remove the generated group file
                                finalRDCFileObj.delete();
                            }
                        }
                        else
                        {
                            str.append(tempNewLine + "\n");
                        }
                    }
                    else
                    {
                        str.append(tempNewLine + "\n");
                    }
                }
                newLine = (pending != null) ? pending : br.readLine();
                pending = null;
            }
            br.close();
            fileContents = str.toString();
            return fileContents;
        }
        catch(Exception e)
        {
            try
            {
                if(br != null)
                    br.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    
    public IFile getTargetIFile()
    {
        return targetIFile;
    }
    
    protected String getRDCID(String currentLine)
    {
        // The +4 skips the four characters id=", e.g. <rdc:group id="g1"> gives g1.
        int startIndex = currentLine.indexOf("id=\"") + 4;
        int endIndex = currentLine.indexOf("\"", startIndex);
        return currentLine.substring(startIndex, endIndex).trim();
    }
    
    protected String removeFileExtension(String fileName)
    {
        // Cuts at the last dot anywhere in the string, e.g. /w/main.jsv gives /w/main. A string
        // with no dot is returned unchanged.
        int lastDecimalIndex = fileName.lastIndexOf(".", fileName.length()-1);
        if(lastDecimalIndex != -1)
        {
            fileName = fileName.substring(0, lastDecimalIndex);
        }
        return fileName;
    }

    
    /**
     * Returns a string representing the locale specified currently in the
     * preferences. The returned string uses hyphen as the separator character.
     * A valid return could be en or en-US, following the format dictated in
     * the RFCs. This is not the Java preferred pattern which uses underscore as
     * the separator character.
     */
    public String getLocaleFromPreferences()
    {
        String str = VoiceToolkitPlugin.getDefault().getCurrentLocale();
        // Example: en_US becomes en-US.
        str = str.replace('_', '-');
        return str;
    }
    private String getRDCGroupMembers(File fileObj)
    {
        Object unused = null;
        BufferedReader br = null;
        StringBuffer str = new StringBuffer();
        try
        {
            //read in the rdc source file
            br = new BufferedReader(new InputStreamReader(new FileInputStream(fileObj), encoding));
            String newLine = br.readLine();
            while(newLine != null)
            {
                //need to write out only things that start with <rdc:XYZ>, except <rdc:struts-submit>
                if (newLine.indexOf("<rdc:") != -1 &&
                    newLine.indexOf("<rdc:struts-submit") == -1 )
                {
                    str.append(newLine + "\n");
                }
                newLine = br.readLine();
            }
            br.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // The rdc namespace declaration is removed from the kept lines, because the page declares
        // the rdc taglib itself.
        String returnString = ConversionStringReplacement.removeTextFromString(str.toString(), "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
        return returnString;
    }
}
