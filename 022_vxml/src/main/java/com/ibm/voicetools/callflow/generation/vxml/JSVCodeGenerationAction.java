/*
 * Generates a VoiceXML page from a call flow. run() records whether the ID generator holds any
 * RDCs, calls the inherited run, and then opens the target file if it exists. generateFinalCode
 * builds the stylesheet parameters and DOCTYPE strings and derives the target path from the editor
 * file. It then transforms the intermediate XML through XSLT onto the target's disk location and
 * hands that file to createIFile. createIFile reads the output back, either plainly or with RDC
 * rewriting that expands each rdc:group from its own transformed file, then formats it and writes
 * it into the workspace. The fields hasRDCs, encoding and targetIFile carry state between these
 * steps.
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

public class JSVCodeGenerationAction extends CodeGenerationAction
{
	/** Holder for delivery of just the final generated code */
	IFile targetIFile = null;
	/**
	 * Set from preferences at the start of createIFile; normalProcessing, rdcProcessing and
	 * getRDCGroupMembers read files with it, so they rely on that call having run first.
	 */
	String encoding = null;
	/**
	 * Chooses the page content type, the rewriting path in createIFile and the hasRDCs stylesheet
	 * parameter.
	 */
	boolean hasRDCs = false;
	/**
	 * Extension for the target file and for each temporary RDC group output; a subclass changes it
	 * before the inherited run, as the JSP action sets jsp.
	 */
	String targetFileNameExtension = "jsv";
	/**
	 * Only overwritten when no custom DTD is configured, so with a custom DTD it keeps its
	 * previous value, which starts empty.
	 */
	String docTypePublic = "";
	/**
	 * The page transform and every group transform in rdcProcessing reuse both DOCTYPE values.
	 */
	String docTypeSystem = "";
	
	/**
	 * One stylesheet, given as a platform plugin URI, serves both the whole page and each RDC
	 * group.
	 */
	String XSLT_FILE = "platform:/plugin/com.ibm.voicetools.callflow.generation.vxml/XSLT/" + "CallFlowToVoiceXML.xsl";

	public JSVCodeGenerationAction()
	{
		super();
	}
	
	@Override
	public void run()
	{
		// hasRDCs is reset on every run; a null or empty RDC list leaves it false.
		hasRDCs = false;
		if (getIdGenerator().getRDCList()!= null)
		{
			if (getIdGenerator().getRDCList().size()>0)
			{
				hasRDCs = true;
			}
		}
		super.run();

		// Opens the result only when a target was recorded and the workspace file exists;
		// createIFile clears the field when it fails.
		if (targetIFile != null)
		{
			if (targetIFile.exists())
			{
				openFileInEditor(targetIFile);
			}
		}

	}

	/**
	 * Transforms the intermediate file with the XSLT stylesheet into the
	 * target file next to the current editor file.
	 */
	public void generateFinalCode(
			org.eclipse.core.runtime.IProgressMonitor monitor) {

				// RDC pages get the RDC content type and plain pages the VoiceXML JSP content
				// type; the choice reaches the stylesheet as JSVContentTypeString.
				String generatePlainJSPJSV = null;
				
				if (hasRDCs)
				{
					generatePlainJSPJSV = 
			 			RDCConstants.getRDCPageContentType();
				}
				else
				{
					generatePlainJSPJSV = 
						VoiceXMLResourceHandler
						.getVoiceXMLJSPContentType();	
				}
				
				//
				// Set up parms to be transferred to the stylesheet
				//
				String[][] paramsArray = { 
						// parameter name, value
						{ "goBackGrammar", Messages.getString("UserResponse.GoBackGrammar") },
						{ "lang5", getLocaleFromPreferences() },
						{ "vxmlVersion", VoiceXMLResourceHandler.getVXMLVersion() },
						{ "hasRDCs", new Boolean(hasRDCs).toString() },
						{ "isJSV", "true" },
						{ "previousPromptString", "\"" + CallFlowResourceHandler
							.getString("Confirmation.PreviousResult") + "\"" },
						{ "JSVContentTypeString", generatePlainJSPJSV},
						{ "globalGrammarLabel", Messages.getString("Label.GlobalGrammar")},
						{ "beginCallFlowLabel", CallFlowResourceHandler.getString("Label.BeginCallFlow")},
						{ "endCallFlowLabel", CallFlowResourceHandler.getString("Label.EndCallFlow") },
						{ "groupComment", RDCMessages.getString("GROUP_COMMENT") },
						{ "RDCCoreSubmit", "<c:url var=\"self\" value=\"${pageContext.request.servletPath}\" />" }
						};
				


				// The public id embeds the configured VoiceXML version between the fixed W3C
				// prefix and the //EN suffix.
				if (!VoiceXMLResourceHandler.isCustomDTD()) 
				{
					docTypePublic = "-//W3C//DTD VOICEXML "+ VoiceXMLResourceHandler.getVXMLVersion() +"//EN";
				}
				// When the configured DTD path ends with the default DTD short name, only the
				// short name is used as the system id; otherwise the full path is used.
				if (VoiceXMLResourceHandler.getDTDEntryFullPath().endsWith(VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName())) 
				{
					docTypeSystem = VoiceXMLResourceHandler.getDefaultDTDEntry_ShortName();
				}
				else
				{
					docTypeSystem = VoiceXMLResourceHandler.getDTDEntryFullPath();
				}

				IFile sourceEditorFile = getEditorFile();
				IFile xmlInputForXSLTFile = getIntermediateFile();

				// format the output file name, based on the current editor file
				IPath targetPath = sourceEditorFile.getFullPath()
						.removeFileExtension().addFileExtension(targetFileNameExtension);

				// The target sits beside the editor file with its extension replaced, e.g.
				// flow/main.cff becomes flow/main.jsv, or flow/main.jsp for the JSP action.
				targetIFile = ResourcesPlugin.getWorkspace().getRoot()
						.getFile(targetPath);
				// getLocation gives local file-system paths, so the transform writes straight to
				// disk; createIFile then pushes the content through the IFile API.
				File xmlInputForXSLT = new File(xmlInputForXSLTFile
						.getLocation().toOSString());
				File generatedOutputFile = new File(targetIFile.getLocation()
						.toOSString());

				// Nothing from the processor is kept; createIFile reads generatedOutputFile and
				// returns without writing if that file does not exist.
				new XSLProcessor(
						xmlInputForXSLT, generatedOutputFile, XSLT_FILE,
						docTypePublic, docTypeSystem, paramsArray);
				
				createIFile(generatedOutputFile, paramsArray);
				
	}
	
	/**
	 * Reads the transformed file back, rewrites it for the RDC or plain case, formats it as
	 * VoiceXML in the preference encoding, then creates or overwrites targetIFile.
	 */
	public void createIFile(File inputFile, String[][] paramNamesAndValues) {
		try {		
			encoding = VoiceEncoding.getEncodingFromPreferences();
			String javaCode = null;
			if (hasRDCs)
			{
				javaCode =  rdcProcessing(inputFile, paramNamesAndValues);
			}
			else
			{
				javaCode =  normalProcessing(inputFile);
			}

			// Null means the file was missing or reading failed; the workspace file is then left
			// as it was.
			if (javaCode == null)
			{
				return;
			}

			// An unknown encoding makes the formatter throw a RuntimeException, which the catch
			// below handles.
			javaCode = FormatVXMLFile.FormatVXMLFileAction(javaCode,
					encoding);

			// Creating a resource that already exists fails, so existence decides between create
			// and setContents; both force the write, and setContents keeps no local history.
			if (!targetIFile.exists()) {
				
				targetIFile.create(new BufferedInputStream(
							new ByteArrayInputStream(javaCode
									.getBytes(encoding))), true, null);
			} else {
				
				targetIFile.setContents(new BufferedInputStream(
							new ByteArrayInputStream(javaCode
									.getBytes(encoding))), true, false, null);
			}

		} catch (final Exception x) {

			// All failures are printed; the target is not opened as if it were generated.
			targetIFile = null;
			x.printStackTrace();
		}
	}	
	


	/**
	 * Returns the file's text with every line ending in a newline, removing the rdc namespace
	 * declaration from lines containing <vxml; returns null if the file is missing or reading
	 * fails.
	 */
	protected String normalProcessing(File inputFile)
	{
		BufferedReader reader = null;
		try
		{	
			if (!inputFile.exists())
			{
				return null;
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), encoding));
			StringBuffer sbuf = new StringBuffer();
			String tmp = reader.readLine();
			while (tmp != null)
			{
				if (tmp.indexOf("<vxml") != -1)
				{
					tmp = ConversionStringReplacement.removeTextFromString(tmp, 
						"xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
				}
				sbuf.append(tmp+"\n");
				tmp = reader.readLine();
			}
			reader.close();
			return sbuf.toString();
		}
		catch (Exception e)
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException ee)
			{
				ee.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Rebuilds the page as an RDC JSP: the page directive gains JSTL core and RDC taglib
	 * directives, a single wrapping form holds the body between rdc:push and rdc:pop, and DOCTYPE,
	 * XML declaration and original form tags are dropped.
	 */
	protected String rdcProcessing(File inputFile, String[][] paramNamesAndValues)
	{
		BufferedReader reader = null;
		try
		{	
			if (!inputFile.exists())
			{
				return null;
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), encoding));
			StringBuffer sbuf = new StringBuffer();
			// Holds a line read ahead after a group tag, so the next pass of the loop handles it
			// instead of losing it.
			String pending = null;
			String tmp = reader.readLine();
			while (tmp != null)
			{
				tmp = ConversionStringReplacement.removeTextFromString(tmp, 
						"xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
				// This will tell us which line will be written out
				if (tmp.indexOf("<%@") != -1)
				{
					// The branches are tested in order, so a line holding both <%@ and <vxml is
					// treated only as the directive.
					sbuf.append(RDCMessages.getString("PAGE_CONTENT_LABEL")+tmp
							+"\n");
					sbuf.append(RDCMessages.getString("CORE_TAGLIB_LABEL")+"\n"
							+"<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>"
							+"\n");
					sbuf.append(RDCMessages.getString("RDC_TAGLIB_LABEL")+"\n"
							+"<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>"
							+"\n\n");
				}
				else if (tmp.indexOf("<vxml") != -1)
				{
					if (tmp.indexOf("<vxml") != -1)
					{
						tmp = ConversionStringReplacement.removeTextFromString(tmp, 
							"xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
					}
					// The request-scoped stack and session-scoped map beans are declared here;
					// rdc:push puts the dialog map on the stack and the rdc:pop before </vxml>
					// removes it.
					sbuf.append(tmp+"\n\n");
					sbuf.append(
							"<jsp:useBean id=\"rdcStack\" class=\"java.util.Stack\" scope=\"request\"/>\n" +
							"<jsp:useBean id=\"dialogMap\"  class=\"java.util.LinkedHashMap\" scope=\"session\"/>\n" +
							"<rdc:push stack=\"${rdcStack}\" element=\"${dialogMap}\"/>\n\n");
					sbuf.append("<form>"+"\n");
				}
				else if (tmp.indexOf("</vxml>") != -1)
				{
					// The closing form goes before the pop and before </vxml>, mirroring the order
					// of the opening lines.
					sbuf.append("</form>"+"\n");
					sbuf.append("<rdc:pop var=\"discard\" stack=\"${rdcStack}\"/>"+"\n");
					sbuf.append(tmp+"\n");
				}
				else if (tmp.indexOf("<!DOCTYPE") != -1 || tmp.indexOf("<form") != -1 ||
						tmp.indexOf("</form>") != -1 || tmp.indexOf("<?xml") != -1)
				{
					// do not append
				}
				// an RDC group is expanded from its own generated file
				else if (tmp.indexOf("<rdc:group") != -1)
				{
					String groupID = getRDCID(tmp);
					// The names come from the transformed page's path, e.g. /ws/proj/main.jsv with
					// group id grp1 gives /ws/proj/main_grp1.xml and /ws/proj/main_grp1.jsv.
					File xmlFile = new File(removeFileExtension(inputFile.getAbsolutePath()) + "_" + groupID + ".xml");
					File jspFile = new File(removeFileExtension(inputFile.getAbsolutePath()) + "_" + groupID + "." + targetFileNameExtension);
					if (xmlFile.exists())
					{
						// Same as the page parameters, except the RDC content type is fixed,
						// RDCCoreSubmit is absent and groupFileName is the group output name
						// without extension, e.g. main_grp1.
						String[][] paramNamesAndValuesNEW = { 
								// parameter name, value
								{ "goBackGrammar", Messages.getString("UserResponse.GoBackGrammar") },
								{ "lang5", getLocaleFromPreferences() },
								{ "vxmlVersion", VoiceXMLResourceHandler.getVXMLVersion() },
								{ "hasRDCs", new Boolean(hasRDCs).toString() },
								{ "isJSV", "true" },
								{ "previousPromptString", "\"" + 
									CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\"" },
								{ "JSVContentTypeString", RDCConstants.getRDCPageContentType()},
								{ "globalGrammarLabel", Messages.getString("Label.GlobalGrammar")},
								{ "beginCallFlowLabel", CallFlowResourceHandler.getString("Label.BeginCallFlow")},
								{ "endCallFlowLabel", CallFlowResourceHandler.getString("Label.EndCallFlow") },
								{ "groupComment", RDCMessages.getString("GROUP_COMMENT") },
								{ "groupFileName", removeFileExtension(jspFile.getName())}
								};
						new XSLProcessor(
								xmlFile, jspFile, XSLT_FILE,
								docTypePublic, docTypeSystem, paramNamesAndValuesNEW);
						
						// If the transform leaves no group file, nothing at all is appended for
						// this tag line.
						if (jspFile.exists())
						{
							sbuf.append(tmp + "\n");
							// This reads the next line ahead. If it is not the group comment, it is
							// handled as the next line of the loop.
							String groupTag = reader.readLine();
							if (groupTag != null && groupTag.indexOf(RDCMessages.getString("GROUP_COMMENT")) != -1)
							{
								sbuf.append(groupTag + "\n");
								// The group's rdc member lines are placed right after the group
								// comment.
								sbuf.append(getRDCGroupMembers(jspFile));
							}
							else
								pending = groupTag;
							// The group output is a temporary file; its content, if used, has
							// already been copied into sbuf.
							jspFile.delete();
						}
					}
					else
					{
						sbuf.append(tmp+"\n");
					}
				}
				else
				{
					sbuf.append(tmp+"\n");
				}
				tmp = (pending != null) ? pending : reader.readLine();
				pending = null;
			}
			reader.close();
			return sbuf.toString();
		}
		catch (Exception e)
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException ee)
			{
				ee.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return Returns the targetIFile.
	 */
	public IFile getTargetIFile() {
		return targetIFile;
	}
	
	/**
	 * Expects the line to carry an id attribute; returns the trimmed text between the first id="
	 * and the next quote, e.g. <rdc:group id="grp1"> gives grp1.
	 */
	protected String getRDCID(String input)
	{
		int start = input.indexOf("id=\"") + 4;
		int end = input.indexOf("\"", start);
		String output = input.substring(start, end).trim();
		return output;
	}
	protected String removeFileExtension(String input)
	{
		// Cuts at the last dot in the whole string, e.g. /a/main.jsv gives /a/main; a string
		// without a dot is returned unchanged.
		int extensionIndex = input.lastIndexOf(".", input.length() -1);
		if (extensionIndex != -1)
		{
			input = input.substring(0, extensionIndex);
		}
		return input;
	}	
    /**
     * Turns a locale such as en_US into en-US for the lang5 stylesheet parameter.
     */
    public String getLocaleFromPreferences() {
    	return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_', '-');
    }
    /**
     * Keeps only lines containing <rdc: other than rdc:struts-submit and strips the rdc namespace
     * from the joined text; if reading fails, it returns whatever was collected so far.
     */
    private String getRDCGroupMembers(File inputFile)
    {
    	BufferedReader reader = null;
    	StringBuffer sbuf = new StringBuffer();
		try
		{	
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), encoding));
			String tmp = reader.readLine();
			while (tmp != null)
			{
				if (tmp.indexOf("<rdc:") != -1 && tmp.indexOf("<rdc:struts-submit") == -1)
				{
					sbuf.append(tmp +"\n");
				}
				tmp = reader.readLine();
			}
			reader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String retStr = sbuf.toString();
		retStr = ConversionStringReplacement.removeTextFromString(retStr, 
				"xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
		return retStr;
    }

	
}
