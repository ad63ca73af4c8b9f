package com.ibm.voicetools.editor.voicexml.validation;

/**
 * XML validator for JSP based VoiceXML files. The JSP code is blanked out
 * before the content is parsed as XML.
 */
public class VoiceXMLJSPXmlValidator extends com.ibm.etools.validate.xml.Validator {
	public static final java.lang.String copyright = "(c) Copyright Sample Vendor 2000, 2002.";
	// Delimiters and directive keywords of the JSP code that gets blanked out.
	static final String startScript = "<%";
	static final String endScript = "%>";
	static final String startElement = "<";
	static final String endElement = ">";
	/**
	 * Written into a blanked region next to a quote, so the attribute value does not become all
	 * blank.
	 */
	static final char attrChar = 'A';
	static final String taglib = "taglib";	// Refering to <%@ taglib ...%>
	static final String prefix = "prefix";
	// Assume a fragment unless a root element, a doctype or an XML declaration is found.
	boolean isFlagment = true;
	private boolean foundDoctype = false;
	private boolean foundXMLpi = false;
	// The real line number may be off if we need to add the doctype entry.
	int nLineAdjust = 0;
	
public VoiceXMLJSPXmlValidator() {
	super();
}
	/**
	 * Validates the content after the JSP tags have been blanked out.
	 * It will remember the real line number, so that we can update the
	 * markers to point to the right location.
	 */
	public void validate(String uri, String content, org.eclipse.core.resources.IFile file) {
			try {
				// Filter any nonxml part (jsp codes)
				content = this.filterNonXmlPart(content, file);
				super.helper.computeValidationInformation(uri, super.idResolver);
				// Also true when only a doctype was inserted, because filterNonXmlPart sets the
				// flag in that case too.
				if (isFlagment) { super.helper.isGrammarEncountered = super.helper.isDTDEncountered = true; }
				org.xml.sax.XMLReader parser = this.createXMLReader();
				
				org.xml.sax.InputSource input = new org.xml.sax.InputSource(new java.io.StringReader(content));
				input.setSystemId(uri); // For reporting file name which has the errors
				parser.parse(input);
			}
			catch (org.xml.sax.SAXParseException e) {
				this.addValidationMessage(super.errorList, e);
			} 
			catch (java.io.IOException e) {
				this.addValidationMessage(super.errorList, e);
			} 
			catch (Exception e) { 
				// Errors other than parse or I/O errors are reported as an internal error rather
				// than at a location.
				this.addInternalErrorMessage(super.errorList);
			} 
	}
	/**
	 * Maps a line number of the parsed content back to the original file.
	 */
	public int mapLineNumber(int cntRetStr) {
		// With a single inserted doctype line (-1), parser line 5 maps to file line 4.
		return cntRetStr+this.nLineAdjust;
	}
	/**
	 *	Instead of removing the JSP calls we just change non-space
	 *	characters to blank, so that the line numbers stay the same.
	 */
	public String filterNonXmlPart(String msg, org.eclipse.core.resources.IFile file) {
		// Only characters above a space are blanked, so line breaks and tabs stay and every line
		// and column keeps its position.
		StringBuffer sb = new StringBuffer(msg);
		java.util.Hashtable hprefix = new java.util.Hashtable();
		// Register the default one.
		hprefix.put("jsp", "Yea");
		isFlagment = true;
		int cntRetStr = 0, i = 0;
		String scratch = null;
		int lengthOfMsg = sb.length();
		int nStartScript = 0;
		int nEndScript = 0;
		scratch = sb.toString();
		// First pass blanks every <% ... %> block, delimiters included. This also covers the
		// taglib directives themselves, after their prefix has been read.
		while (-1 != (nStartScript = scratch.indexOf(startScript, cntRetStr))) {
			nEndScript = scratch.indexOf(endScript, nStartScript);
			// An unterminated <% ends this pass, and everything from it onward is kept.
			if (-1 == nEndScript) {
				// Problem, but we can't deal with it...
				break;
			}
			cntRetStr = nEndScript+endScript.length();
			String directive = scratch.substring(nStartScript, cntRetStr);
			// Example style of the directive.
			// <%@ taglib prefix = "struts"\r\n	uri = "/WEB-INF/struts.tld" %>
			if (directive.startsWith("<%@") && directive.indexOf(taglib) != -1) {
				// Advance the cursor to the prefix
				int nTaglib = directive.indexOf(prefix);
				// The prefix tag is there
				if (nTaglib != -1) {
					// Find the next =
					nTaglib = directive.indexOf("=", nTaglib+prefix.length());
					// Found it. Cut it out.
					if (nTaglib != -1) {
						// For prefix = "struts" the text after = trims to "struts" plus the rest
						// of the directive, and the part between the quotes becomes the prefix.
						// Unquoted or single-quoted prefixes are not registered.
						String sPrefix = directive.substring(nTaglib+1).trim();
						if (sPrefix.startsWith("\"") && sPrefix.indexOf("\"", 1) != -1) {
							hprefix.put(sPrefix.substring(1, sPrefix.indexOf("\"", 1)), "Yea");
						}
					}
				}
			}
			// Blanks from the <% through the end of the %>.
			updateBuffer(sb, nStartScript, cntRetStr, lengthOfMsg);
		}
		lengthOfMsg = sb.length();
		cntRetStr = 0;
		// Blank out the elements whose prefix belongs to JSP or a tag library.
		scratch = sb.toString();
		// Second pass looks at every '<'. The name is read up to a tab, newline, space, '>' or
		// ':', so in <struts:form> the name read is "struts".
		while( -1 != (nStartScript = scratch.indexOf(startElement, cntRetStr))) {
			cntRetStr = scratch.indexOf(endElement, nStartScript);
			// A '<' with no later '>' ends the pass.
			if (-1 == cntRetStr ) {
				// Problem, but we can't deal with it....
				cntRetStr = nStartScript;
				break;
			}
			cntRetStr = cntRetStr+endElement.length();
			// Found the end of the element. Search for the prefix
			String scratchSnippet = "";
			// Advance past start tag start
			i = nStartScript + 1;
			char  ch = '0';
			// Skipping the slash makes end tags such as </struts:form> match the same prefix.
			if (sb.charAt(i)=='/')	// Skip past the / of an end tag
				i++;
			// Process element name.
			while (i<lengthOfMsg)
			{
				ch = sb.charAt(i);
				if ('\t' == ch ||
					'\n' == ch ||
					' '  == ch ||
					'>'  == ch ||
					':'  == ch
				)
				{	
					// Only the tag from '<' to the first '>' is blanked; the text between start
					// and end tags is kept.
					if (hprefix.get(scratchSnippet) != null) {
						// Blank it out.
						updateBuffer(sb, nStartScript, cntRetStr, lengthOfMsg);
					}else {
						// Keep it and just step over the <.
						cntRetStr = nStartScript+1;
						// scratchSnippet is the element name here
						if (scratchSnippet.equals(editorUniqueGetRootTagName())) {
							isFlagment = false;
						}
					}
					// Done with this element name
					i = lengthOfMsg;
				}
				else {
					scratchSnippet = scratchSnippet + ch;
				}
				i++;
			}//while processing element name
		scratch = sb.toString();
		}
		// Decide from the file itself whether it is a fragment.
		foundDoctype = false;
		// This reads the saved file contents, not the content passed in.
		isFlagment = isFragment(file);
		if (isFlagment) {
			// Wrap the fragment in a VoiceXML document header
			nLineAdjust = -7;
			String swsHeader = editorUniqueGetFileHeader();
			String swsFooter = editorUniqueGetFileFooter();
			// Line numbers are shifted by -7, so this header must span seven lines.
			scratch = (new StringBuffer(swsHeader)).append(sb).append(swsFooter).toString();
			
			return scratch; 
		}else {
			if (!foundDoctype && !foundXMLpi) {
				isFlagment = true;
				// Insert the doctype on top of the first line
				nLineAdjust = -1;
				// The inserted entry is counted as one line in nLineAdjust.
				return (new StringBuffer()).append(editorUniqueGetDocTypeEntry()).append(sb).toString();
			}else {
				return sb.toString();
			}
		}
	}
/**
 *  Returns true if no root element, doctype or XML declaration is found
 *  outside of comments.
 */
private boolean isFragment(org.eclipse.core.resources.IFile file) {
		java.io.BufferedReader br = null;
		try{
			br = new java.io.BufferedReader(
										new java.io.InputStreamReader(file.getContents(true))
										);
			java.lang.String line = null;
			boolean doesEndCommentExist = false;
			int cntRetStr = 0;
			// Only text outside <!-- --> comments is searched. A comment can span several lines.
			while((line=br.readLine())!=null) {
				// Caps the number of comment blocks scanned on one line at 10000.
				int nLineCntr = 0; // Guards against an endless loop.
				if(doesEndCommentExist) {
					// The last comment does not end in this line.
					// Look in this line for the end comment delimiter.
					cntRetStr = line.indexOf("-->");
					if (-1 == cntRetStr) { 
						// The end comment can't be  found in this line. Keep trying.
						continue;
					}
					// Skips the three characters of "-->".
					line = line.substring(cntRetStr+3);	// Whatever the rest of line will delimit the next comment and tags
					doesEndCommentExist = false;
				}
				if (-1 == line.indexOf("<!--")) {
					if (searchForTags(line)) {
						return false;
					}
				}else {	// Else of if there is comment block in the line.
						//  Incase this is a multi line with comment block and good tag in there
						//	This iteration process the string line so that except for the pieces after
						// last comment blocks, all others are ignored.
					while (line!=null && line.length()>0 && nLineCntr<10000) {
						String toBeSearched = line;
						cntRetStr = line.indexOf("<!--");
						if (cntRetStr != -1) { 
							// Only the text before the comment opener is searched.
							toBeSearched = line.substring(0,cntRetStr);
						}
						if (searchForTags(toBeSearched)) return false;
						//Search for end comment block
						if (-1 == cntRetStr) {
							// No comment opens in the rest of this line.
							break;
						}else {
							// The search starts after the four characters of "<!--", so the dashes
							// of the opener cannot close it, as in "<!-->".
							cntRetStr = line.indexOf("-->",cntRetStr+4);
						}
						// doesEndCommentExist
						if (-1 == cntRetStr) {
							doesEndCommentExist = true;
							line = null;
						}else {
							line = line.substring(cntRetStr+3);	// Whatever the rest of line will delimit the next comment and tags
						}
						nLineCntr++;
					}
				} // End else (if there is comment block in the line)
			} // End of while (reading in line by line
		}catch (Exception e) {
			// Treat an unreadable file as a complete document.
			e.printStackTrace();
			return false;
		}finally {
			if (br != null) {
				try { br.close(); } catch (java.io.IOException e) { }
			}
		}
		// No root element, doctype or XML declaration was found.
		return true;
	}
private boolean searchForTags (String line) {
	// Any processing instruction counts. The order matters: a line holding both "<?" and
	// "<!DOCTYPE" only sets foundXMLpi.
	int cntRetStr = line.indexOf("<?");
	if (cntRetStr != -1) { 
		foundXMLpi = true;
		return true;
	}
	// A plain substring match, so it also matches longer names that start with it. No flag is set
	// here.
	cntRetStr = line.indexOf(editorUniqueGetRootElementName());
	if (cntRetStr != -1) { return true; } 
	cntRetStr = line.indexOf("<!DOCTYPE");
	if (cntRetStr != -1) { 
		foundDoctype = true;
		return true;
	} 
	return false;
}
/**
 *  Blanks out the non-space characters between nStartScript and cntRetStr.
 */
private void updateBuffer(StringBuffer sb, int nStartScript, int cntRetStr, int lengthOfMsg) {
	// Chars at or below a space, such as CR, LF and tab, are kept.
	for (int i=nStartScript;i<cntRetStr; i++) {
		char chTmp = sb.charAt(i);
		if (chTmp > ' ') {
			sb.setCharAt(i, ' ');
		}
	}
	// Keep an attribute value next to a quote from becoming blank
	if (nStartScript>0 && sb.charAt(nStartScript-1)=='"') {
		sb.setCharAt(nStartScript, attrChar);
	}else {
		if (cntRetStr < lengthOfMsg && sb.charAt(cntRetStr)=='"') {
			sb.setCharAt(cntRetStr-1, attrChar);
		}
	}
}
	protected String editorUniqueGetRootTagName() {
		return "vxml";
	}
	protected String editorUniqueGetRootElementName() {
		// The text form searched for by isFragment; editorUniqueGetRootTagName returns the bare
		// name the element pass compares against.
		return "<vxml";
	}
	/**
	 * Header put in front of a fragment so that it is parsed as a complete
	 * VoiceXML document.
	 */
	protected String editorUniqueGetFileHeader() {
		// Built from resource strings: the XML declaration with encoding, the doctype, and the
		// opening root tag with xml:lang.
		return (new StringBuffer()).append(com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart")).append(com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getEncoding()).append(com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd")).append(com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getDoctypeEntry()).append(com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getString("VoiceXMLStartTag")).append(com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getXmlLang()).append(com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getString("VoiceXMLStartTagEnd")).toString();
	}
	protected String editorUniqueGetFileFooter() {
		return com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getString("VoiceXMLEndTag");
	}
	/**
	 * Return the DocType put in front of a document that has neither a
	 * doctype nor an XML declaration.
	 */
	protected String editorUniqueGetDocTypeEntry() {
		return com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler.getDoctypeEntry();
	}
}
