/*
 * Converts the intermediate XML file for a call flow into a JSV page, a VoiceXML document written
 * as a JSP, and stores it in the workspace. run first checks that the editor file sits in a web
 * project's WebContent folder, then records whether the flow has RDCs. createIFile reads the
 * encoding from preferences, which the file readers below then use, and picks one of two
 * line-by-line rewrites of the XML. Both rewrites turn audio and grammar src paths into encodeURL
 * expressions relative to WebContent. The formatted result is then created in, or overwrites, the
 * target workspace file.
 */
package com.ibm.voicetools.callflow.generation.voiceportlet;

import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.generation.FormatXMLFile;
import com.ibm.voicetools.callflow.designer.generation.VoiceEncoding;
import com.ibm.voicetools.callflow.designer.generation.XSLProcessor;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.callflow.generation.vxml.JSVCodeGenerationAction;
import com.ibm.voicetools.callflow.generation.vxml.rdc.RDCConstants;
import com.ibm.voicetools.callflow.generation.vxml.rdc.RDCMessages;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;

public class VoicePortletCodeGenerationAction extends JSVCodeGenerationAction {

	/**
	 * Workspace file that receives the output; it is reset by each createIFile call.
	 */
	IFile targetIFile = null;
	boolean hasRDCs = false;
	/**
	 * Charset for reading the XML and the per-group files and for encoding the output bytes; it
	 * stays null until createIFile sets it.
	 */
	String encoding = null;
	/**
	 * Extension given to the per-group pages that the XSL transform writes next to the XML file.
	 */
	String targetFileNameExtension = "jsv";
	String docTypePublic = "";
	String docTypeSystem = "";
	/**
	 * Stylesheet from the VoiceXML generation plugin, applied to each RDC group's XML file, with
	 * the empty DOCTYPE identifiers above.
	 */
	String XSLT_FILE = "platform:/plugin/com.ibm.voicetools.callflow.generation.vxml/XSLT/CallFlowToVoiceXML.xsl";


	public VoicePortletCodeGenerationAction() {
		super();
	}

	public void run() {
		VoicePortletProjectValidation portletValidation = new VoicePortletProjectValidation();
		// An invalid location has already been reported in a dialog, so generation stops here.
		if (!portletValidation.validateProjectRoot(this))
			return;

		// hasRDCs is recomputed on every run, and createIFile uses it to choose
		// rdcProcessing over normalProcessing.
		hasRDCs = false;
		if (getIdGenerator().getRDCList()!=null && getIdGenerator().getRDCList().size() > 0)
			hasRDCs = true;
		super.run();
	}

	public void createIFile(java.io.File xmlFile, String[][] params) {
		try {
			java.io.File jspFile = null;
			
			// Must be set before either processing method runs, because both read the file with
			// this charset.
			encoding = VoiceEncoding.getEncodingFromPreferences();
			
			String finalContent = null;
			if (hasRDCs)
				finalContent = rdcProcessing(xmlFile);
			else
				finalContent = normalProcessing(xmlFile);
			// Null means the XML file was missing or could not be read, so no target file is
			// created or changed.
			if (finalContent == null)
				return;
			
			targetIFile = getTargetIFile();			
			finalContent = FormatXMLFile.FormatXMLFileAction(finalContent, encoding);
			
			// A new file is created with force set to true; an existing file gets its contents
			// replaced without keeping local history.
			if (!targetIFile.exists()) {
				targetIFile.create(
					new BufferedInputStream(new ByteArrayInputStream(finalContent.trim().getBytes(encoding))),
					true, 
					null);
			} else {
				targetIFile.setContents(
					new BufferedInputStream(new ByteArrayInputStream(finalContent.trim().getBytes(encoding))),
					true,
					false,
					null);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the XML file line by line, starting at the first JSP directive line ("<%@"). It drops
	 * the XML declaration, DOCTYPE and vxml root tags and rewrites src attributes. Lines before
	 * the directive are dropped, so a file without "<%@" yields an empty string, not null.
	 */
	protected String normalProcessing(java.io.File xmlFile) {
		BufferedReader bufReader = null;
		try {
			if (!xmlFile.exists())
				return null;

			boolean rdcJSPTagStarted = false;

			bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), encoding));

			StringBuffer output = new StringBuffer();

			String line = bufReader.readLine();

			while (line != null) {
				// The flag is set before the filter below runs, so the directive line itself is
				// kept.
				if (line.indexOf("<%@") != -1)
					rdcJSPTagStarted = true;

				if (line.indexOf("<?xml") == -1 && line.indexOf("<!DOCTYPE") == -1 && line.indexOf("<vxml") == -1 && line.indexOf("</vxml") == -1) {
					if (rdcJSPTagStarted) {
						String correctedLine = checkSrcAttribute(line);
						output.append(correctedLine + "\n");
					}
				}

				line = bufReader.readLine();

			}
			bufReader.close();
			return output.toString();
		} catch (Exception e) {
			try {
				if (bufReader != null)
					bufReader.close();
			} catch (java.io.IOException ioexc) {
				ioexc.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This will take the XML and create an jsv file
	 */

	protected String rdcProcessing(java.io.File xmlFile) {
		// Unlike normalProcessing, this replaces the vxml root with a form wrapped in an RDC stack
		// push and pop. It also inlines the RDC tags generated for each rdc:group.
		BufferedReader bufReader = null;

		try {
			if (!xmlFile.exists())
				return null;

			boolean rdcJSPTagStarted = false;

			bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), encoding));

			StringBuffer output = new StringBuffer();
			String pendingLine = null;

			String line = bufReader.readLine();

			while (line != null) {
				// The rdc namespace declaration is stripped from every line because the taglib
				// directives written below declare the prefix instead.
				String correctedLine = ConversionStringReplacement.removeTextFromString(line, "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");

				if (correctedLine.indexOf("<%@") != -1) {

					rdcJSPTagStarted = true;

					// The directive line gets a label prefix and is followed by the JSTL core and
					// RDC taglib directives.
					output.append(RDCMessages.getString("PAGE_CONTENT_LABEL") + correctedLine + "\n");
					output.append(RDCMessages.getString("CORE_TAGLIB_LABEL") + "\n");
					output.append("<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>" + "\n");
					output.append(RDCMessages.getString("RDC_TAGLIB_LABEL") + "\n");
					output.append("<%@ taglib prefix=\"rdc\" uri=\"http://jakarta.apache.org/taglibs/rdc-1.0\"%>" + "\n\n");
				} else {
					if (correctedLine.indexOf("<vxml") != -1) {

						// The opening vxml tag becomes request and session bean declarations, a
						// push of dialogMap onto rdcStack, and the opening form tag.
						output.append("\n\n" + "<jsp:useBean id=\"rdcStack\" class=\"java.util.Stack\" scope=\"request\"/>\n" + "<jsp:useBean id=\"dialogMap\"  class=\"java.util.LinkedHashMap\" scope=\"session\"/>\n" + "<rdc:push stack=\"${rdcStack}\" element=\"${dialogMap}\"/>\n\n");
						output.append("<form>\n");

					} else if (correctedLine.indexOf("</vxml>") != -1) {

						// The closing vxml tag becomes the form close and the matching pop, which
						// keeps the push and pop balanced.
						output.append("</form>\n");
						output.append("<rdc:pop var=\"discard\" stack=\"${rdcStack}\"/>\n");
					} else {
						// Form tags from the source are dropped because the form wrapper above
						// replaces them.
						if (correctedLine.indexOf("<?xml") == -1 && correctedLine.indexOf("<!DOCTYPE") == -1 && correctedLine.indexOf("<vxml") == -1 && correctedLine.indexOf("</vxml") == -1 && correctedLine.indexOf("<form") == -1 && correctedLine.indexOf("</form>") == -1) {
							if (rdcJSPTagStarted) {

								if (correctedLine.indexOf("<rdc:group") != -1) {

									String id = getRDCID(correctedLine);
									java.io.File rdcFile = new java.io.File(removeFileExtension(xmlFile.getAbsolutePath()) + "_" + id + ".xml");
									java.io.File jspFile = new java.io.File(removeFileExtension(xmlFile.getAbsolutePath()) + "_" + id + "." + targetFileNameExtension);

									if (rdcFile.exists()) {
										// Stylesheet parameters for the group page; groupFileName
										// is the output name without extension, for example
										// flow_g1.
										String[][] params = { { "goBackGrammar", com.ibm.voicetools.callflow.generation.vxml.Messages.getString("UserResponse.GoBackGrammar")}, { "lang5", getLocaleFromPreferences()}, { "vxmlVersion", VoiceXMLResourceHandler.getVXMLVersion()}, { "hasRDCs", new Boolean(hasRDCs).toString()},
												{ "isJSV", "true"}, { "previousPromptString", "\"" + CallFlowResourceHandler.getString("Confirmation.PreviousResult") + "\""}, { "JSVContentTypeString", RDCConstants.getRDCPageContentType()}, { "globalGrammarLabel", com.ibm.voicetools.callflow.generation.vxml.Messages.getString("Label.GlobalGrammar")},
												{ "beginCallFlowLabel", CallFlowResourceHandler.getString("Label.BeginCallFlow")}, { "endCallFlowLabel", CallFlowResourceHandler.getString("Label.EndCallFlow")}, { "groupComment", RDCMessages.getString("GROUP_COMMENT")}, { "groupFileName", removeFileExtension(jspFile.getName())}};
										XSLProcessor processor = new XSLProcessor(rdcFile, jspFile, XSLT_FILE, docTypePublic, docTypeSystem, params);

										// The group's RDC tags are inlined only when the output
										// page exists. Otherwise neither the group line nor its
										// contents are written.
										if (jspFile.exists()) {
											output.append(correctedLine + "\n");

											// The line after the group tag is read ahead; if it is
											// not the group comment, it is handled as the next line.
											String commentLine = bufReader.readLine();

											if (commentLine != null && commentLine.indexOf(RDCMessages.getString("GROUP_COMMENT")) != -1) {
												output.append(commentLine + "\n");
												String rdcJSPInclude = getRDCGroupMembers(jspFile);
												output.append(rdcJSPInclude);
											} else
												pendingLine = commentLine;
											// The generated page is only temporary; its tags have
											// already been copied into the output.
											jspFile.delete();
										}
									} else {
										// A group with no XML file is kept as a plain line.
										output.append(correctedLine + "\n");
									}
								} else {
									String correctedLineSrc = checkSrcAttribute(correctedLine);
									output.append(correctedLineSrc + "\n");
								}
							}
						}
					}
				}

				// A read-ahead line that was not the group comment is handled here first, so no
				// line is skipped.
				line = (pendingLine != null) ? pendingLine : bufReader.readLine();
				pendingLine = null;

			}

			bufReader.close();

			return output.toString();

		} catch (Exception e) {
			try {
				if (bufReader != null)
					bufReader.close();
			} catch (java.io.IOException ioexc) {
				ioexc.printStackTrace();
			}

			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Wraps each audio or grammar src value in an encodeURL expression after constructWebPath
	 * rewrites it. For the editor file /P/WebContent/flows/x.cflow, the line <audio src="a
	 * b.wav"/> becomes <audio src="<%= response.encodeURL("flows/a%20b.wav") %>"/>.
	 */
	private String checkSrcAttribute(String lineToCheck) {
		String encodedURLBegin = "<%= response.encodeURL(\"";
		String audioBegin = "<audio src=\"";
		String grammarBegin = "<grammar src=\"";
		String[] bufs = { audioBegin, grammarBegin };

		for (int i = 0; i < bufs.length; i++) {
			if (lineToCheck.indexOf(bufs[i]) != -1) {
				StringBuffer buf = new StringBuffer(lineToCheck);

				int start = 0;
				int end = 0;
				while (start != -1 && end < buf.length()) {
					start = buf.toString().indexOf(bufs[i], end);
					if (start == -1)
						break;
					end = buf.toString().indexOf('\"', start + bufs[i].length());
					String tempRemoved = buf.substring(start + bufs[i].length(), end).trim();
					String inserted = constructWebPath(tempRemoved);
					buf.replace(start + bufs[i].length(), end, inserted);
					// After the replacement the value's length may have changed, so its closing
					// quote is found again.
					end = buf.toString().indexOf('\"', start + bufs[i].length());
					buf.insert(start + bufs[i].length(), encodedURLBegin);
					buf.insert(end + encodedURLBegin.length(), "\") %>");
					// Moves end to the start of the inserted closing text, so the next search
					// starts after this attribute.
					end += encodedURLBegin.length();
				}

				lineToCheck = buf.toString();
			}
		}
		return lineToCheck;
	}

	/**
	 * This method will pull all the RDC Tags and associated members out of a RDC JSP File
	 */
	private String getRDCGroupMembers(java.io.File file) {

		BufferedReader inBuf = null;
		StringBuffer output = new StringBuffer();
		try {
			inBuf = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));

			String line = inBuf.readLine();
			while (line != null) {

				// Every RDC tag line is kept except struts-submit.
				if (line.indexOf("<rdc:") != -1 && line.indexOf("<rdc:struts-submit") == -1)
					output.append(line + "\n");

				line = inBuf.readLine();
			}

			inBuf.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// On a read error, the lines collected so far are still returned.
		return ConversionStringReplacement.removeTextFromString(output.toString(), "xmlns:rdc=\"http://jakarta.apache.org/taglibs/rdc-1.0\"");
	}
	/**
	 * Builds a path for the given src value from the editor file's folder relative to the project,
	 * without the leading WebContent segment, and encodes spaces as %20. For
	 * /P/WebContent/flows/x.cflow, the folder is "WebContent/flows/", so "a b.wav" becomes
	 * "flows/a%20b.wav".
	 */
	private String constructWebPath(String tempBuf) {
		String rootItem = "WebContent";
		String remainderPath = getEditorFile().getFullPath().removeFirstSegments(1).removeLastSegments(1).addTrailingSeparator().toString();
		if (remainderPath.indexOf(rootItem) != -1) {
			StringBuffer newBuf = new StringBuffer("");
			if (remainderPath.length() == rootItem.length()) {
				newBuf.append(remainderPath.substring(rootItem.length()));
			} else {
				newBuf.append(remainderPath.substring(rootItem.length() + 1));
			}
			newBuf.append(tempBuf.substring(0));
			while (newBuf.toString().indexOf(" ") != -1) {
				int location = newBuf.toString().indexOf(" ");
				newBuf.replace(location, location + 1, "%20");
			}
			return newBuf.toString();
		}

		// Values are returned unchanged when the editor file's folder does not contain WebContent.
		return tempBuf;
	}

}
