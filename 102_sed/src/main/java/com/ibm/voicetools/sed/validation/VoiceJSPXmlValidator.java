package com.ibm.voicetools.sed.validation;

import com.ibm.etools.validate.xml.Validator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Rewrites JSP source so that an XML parser can check its markup. Scriptlets and tag-library tags
 * are blanked out, and fragments are wrapped before parsing.
 */
public class VoiceJSPXmlValidator extends com.ibm.etools.validate.xml.Validator
{
	public static final String copyright = "(c) Copyright Example Vendor 2000, 2002."; //$NON-NLS-1$

	static final String startScript = "<%"; //$NON-NLS-1$
	static final String endScript = "%>"; //$NON-NLS-1$
	static final String startElement = "<"; //$NON-NLS-1$
	static final String endElement = ">"; //$NON-NLS-1$
	static final char attrChar = 'A';
	static final String taglib = "taglib"; //$NON-NLS-1$
	static final String prefix = "prefix"; //$NON-NLS-1$
    
    boolean isFlagment = true;
    
    // results of the scan for a doctype and an XML declaration
    private boolean foundDoctype = false;
    private boolean foundXMLpi = false;
    
    // parsing offset from user jsp to parser jsp
    int nLineAdjust = 0;
    
	/**
	 * Constructor.
	 */
	public VoiceJSPXmlValidator()
	{
		super();
	}

	/**
	 * validate method.
	 */
	public void validate(String file, String content, IFile prefFile)
	{
		try
		{
			// Filtering must come first. It sets isFlagment, which is read next, and nLineAdjust,
			// which is used when line numbers are mapped.
			content = filterNonXmlPart(content, prefFile);
			helper.computeValidationInformation(file, idResolver);
			// a fragment is treated as having a grammar
			if (isFlagment)
			 {
			   helper.isGrammarEncountered = true;
               helper.isDTDEncountered = true;
			 }

			XMLReader reader = createXMLReader();

            InputSource inputSource = new InputSource(new StringReader(content));
            inputSource.setSystemId(file);
            reader.parse(inputSource);
		}
		catch (SAXParseException spe)
		{
			addValidationMessage(errorList, spe);
		}
		catch (IOException ioe)
		{
			addValidationMessage(errorList, ioe);
		}
		catch (Exception e)
		{
			addInternalErrorMessage(errorList);
		}
	}

	/**
	 * mapLineNumber method.
	 */
	public int mapLineNumber(int l)
	{
		// For example, with nLineAdjust at -6, parser line 10 maps to line 4.
		return l + nLineAdjust;
	}
	/**
	 * Filter xml contents within Java scrips and JSP tags
	 * @return String - the filtered contents
	 */
	public String filterNonXmlPart(String content, IFile file)
	{
		System.out.println("in filterNonXmlPart()");
		// Blanking only overwrites characters, so the length and the line breaks match the source
		// and line numbers still line up.
		StringBuffer filtered = new StringBuffer(content);
		Hashtable taglibTable = new Hashtable(); // For jsp tag library prefix names
		// The "jsp" prefix always counts as a tag library, so jsp: tags are blanked.
		taglibTable.put("jsp", "Yea"); //$NON-NLS-1$ //$NON-NLS-2$
	
		isFlagment = true;  // default
	
		// Replace scripts with white spaces
		int startFrom = 0;
		int length = filtered.length();
		String contentToDeal = filtered.toString();
		int startS = 0;
		int endS = 0;
		// A "<%" with no "%>" after it ends the loop, and the remaining text is left as it is.
		while ((startS = contentToDeal.indexOf(startScript, startFrom)) != -1 &&
		       (endS = contentToDeal.indexOf(endScript, startS)) != -1)
		{
		    startFrom = endS + endScript.length();
			String script = contentToDeal.substring(startS, startFrom);
	
			if (script.startsWith("<%@") && script.indexOf(taglib) != -1) { //$NON-NLS-1$
				// Check out taglib prefix
				int prefixStart = script.indexOf(prefix);
				if (prefixStart != -1) {
					int idxAssign = script.indexOf("=", prefixStart + prefix.length()); //$NON-NLS-1$
					if (idxAssign != -1) {
						String prefixName = script.substring(idxAssign+1).trim();
						// Only a double-quoted prefix is recorded: prefix="c" records "c".
						// Single-quoted or unquoted values are ignored.
						if (prefixName.startsWith("\"") && prefixName.indexOf("\"", 1) != -1) //$NON-NLS-1$
							taglibTable.put(prefixName.substring(1, prefixName.indexOf("\"", 1)),"Yea"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			// The buffer never changes length, so the length captured before the loop stays valid.
			updateBuffer(filtered, startS, startFrom, length);
		}
		
		// Replace start tags with whitespaces (if prefix is in taglib table)
		String name = "";  //$NON-NLS-1$
		startFrom = 0;
		// Re-read the buffer so that "<" characters inside blanked scripts are not matched.
		contentToDeal = filtered.toString(); // Recompute content since modifications may happen prior to startElement
		while ((startS = contentToDeal.indexOf(startElement, startFrom)) != -1 && (endS = contentToDeal.indexOf(endElement, startS)) != -1)
		{
			startFrom = endS + endElement.length();
			name = ""; //$NON-NLS-1$
			int step = 1;
			// For an end tag the "/" is skipped, so "</c:out>" gives the name "c".
			if (filtered.charAt(startS + 1) == '/') step = 2;
			// The name runs up to '>', a space, a tab, a newline or ':'. For example, "<c:out
			// value" gives "c".
			for (int i=startS + step; i<length; i++) {
				char c = filtered.charAt(i);
				switch (c) {
				case '>':
				case ' ':
				case '\t':
				case '\n':
				case ':':
					if (taglibTable.get(name) != null) updateBuffer(filtered, startS, startFrom, length);
					else {
						// For a tag that is not from a tag library, searching resumes just after
						// its "<", so any "<" inside it is examined as well.
						startFrom = startS + 1;
						if (name.equals(editorUniqueGetRootTagName())) isFlagment = false;
					}
					i = length;
					break;
				default:
					name += c;
				}
			}
		}

		// The full scan of the file done by isFragment() decides whether this is a fragment
		foundDoctype = false;  // reset for the look-see to follow
		// isFragment reads the stored file contents, not the content passed to this method.
		isFlagment = isFragment(file);
		if (isFlagment)
		{
			// The header must add exactly six lines ahead of the user's text for mapLineNumber to
			// point at the right lines.
			nLineAdjust = -6;   // next line
			
			return (new StringBuffer(editorUniqueGetFileHeader()).append(filtered.toString()).append(editorUniqueGetFileFooter())).toString();
		}
        
        // Whole documents pass through unchanged, and nLineAdjust is not changed on this path.
        if (foundDoctype || foundXMLpi)
            return filtered.toString();

		// Insert a grammar entry if the document has neither a doctype nor an XML declaration
		isFlagment = true;
        
		// The doctype entry must be exactly one line for the -1 adjustment to hold.
		nLineAdjust = -1;   // next line
		return (new StringBuffer(editorUniqueGetDocTypeEntry()).append(filtered)).toString();		
	}
	
	/**
	 * Determines whether a passed file is a fragment or a whole file.
	 * The file is scanned, skipping comments, for an XML declaration, the root
	 * element or a <!DOCTYPE; the scan stops at the first one found.
	 * 
	 * @param file
	 * @return boolean true if fragment else false
	 */
	
	private boolean isFragment(IFile file) {

		BufferedReader buff = null;
		try
		{

			// Forces reading even if the resource is out of sync with the file system. The reader
			// uses the platform's default charset.
			buff = new BufferedReader(new InputStreamReader(file.getContents(true)));
			String line = ""; //$NON-NLS-1$
			boolean inC = false;  // if we are currently in a comment
			
			// scan each line 
			while ((line = buff.readLine()) != null)
			{
				
				int commentIndex = -1;
				int markerIndex = -1;
								
				// if starting on a comment block, and continuing
				if (inC) 
				{

				   commentIndex = line.indexOf("-->"); //$NON-NLS-1$
							
				   if (commentIndex == -1)
				      continue;
				   else {
				      inC = false;
				      // Skip the three characters of "-->".
				      line = line.substring(commentIndex + 3);				      
				   }
				}				 

				// if needed, it wipes out any comments in the line 
				 if (line.indexOf("<!--") != -1)  //$NON-NLS-1$
				 {
					 
					 int lph = 0;
					 String lil = null;
					 // lph caps the number of comments handled on one line at 10000.
					 while (   line != null  && line.length() >0 && lph < 10000) 
					 {
						 commentIndex = line.indexOf("<!--"); //$NON-NLS-1$
						 if (commentIndex != -1) 
						 {
						    // get everything before starting comment block
						    lil = line.substring(0,commentIndex);
						 } 
						 else 
						 {
						    // the entire line because the comment block does not start here
						    lil  = line;
						 }		 
						 
						 // search for markers and/or tags
						 if (searchForTags(lil)) return false;
						 
						 // bypass the closing of the comment block, but keep the scanner poised for it next
						 
						 if (commentIndex == -1) 
						 {
						 	// No comment opens in the rest of this line.
						 	break;
						 } 
						 else 
						 {
						 	// Starting 4 characters later skips "<!--", so "<!-->" is not taken as
						 	// a closed comment.
						 	commentIndex = line.indexOf("-->",commentIndex + 4); //$NON-NLS-1$        	
						 }	 
						 
						 // if the comment search failed to find the terminator,
						 // break out we are in a comment
						 if (commentIndex == -1) 
						 {
							// The comment carries over to the following lines until "-->" is
							// found.
							inC = true;
							break;
						 }	
						 // otherwise, process the line !
						 line = line.substring(commentIndex + 3);
						 lph++;
						 
					 }
			    }
                    
			     else  // no comment here, do the search
			         if (searchForTags(line)) return false;
                

			}

		} //try 
		catch (Exception e)
		{
			e.printStackTrace();
		    // A file that cannot be read is treated as a whole document.
		    return false;
		}
		finally
		{
			if (buff != null)
			{
				try { buff.close(); } catch (IOException e) { }
			}
		}
		

		// no XML declaration, root element or doctype found, so must be a fragment.
		return true;
	}

/**
 * 
 * @param line
 * @return true if one or more markers found.
 */
private boolean searchForTags(String line) {
	
	// Any "<?" counts, so other processing instructions also set foundXMLpi.
	if (line.indexOf("<?") != -1) {  //$NON-NLS-1$
		 foundXMLpi = true;
	   return true;
	}
	
	// if we find the root element, then we are done, regardless of the
	// doc type info
	if ( line.indexOf(editorUniqueGetRootElementName()) != -1)  
	  return true;
	
	// This check is reached only when the root element name is not on the line. With the default
	// empty name, indexOf returns 0, so it is never reached.
	if (line.indexOf("<!DOCTYPE") != -1) { //$NON-NLS-1$
	   foundDoctype = true;
	   return true;
	}
    
    return false;
}
	/**
	 * Blanks the non-whitespace characters in [startFrom, endAt). If the region sits right after a
	 * '"', its first character becomes 'A'. If it sits right before a '"', its last character
	 * becomes 'A'. For example, value="<%= x %>" becomes value="A" followed by blanks, so the
	 * attribute value is not empty.
	 */
	private void updateBuffer(StringBuffer buffer, int startFrom, int endAt, int length) {
		for (int i=startFrom; i<endAt; i++) {
			if (buffer.charAt(i)>' ')
				buffer.setCharAt(i, ' ');
		}
		
		// Change attribute values (preceded or followed by ") into A
		if (startFrom>0 && buffer.charAt(startFrom-1) == '"')
			buffer.setCharAt(startFrom, attrChar);
		else if (endAt<length && buffer.charAt(endAt) == '"')
			buffer.setCharAt(endAt-1, attrChar);
	}

	
    /**
     * Subclasses supply the editor's root tag name.
     * @return
     */
    protected String editorUniqueGetRootTagName()
    {
    	// The empty defaults are meant to be overridden by subclasses for each editor.
    	return "";    	
    }
    
    protected String editorUniqueGetRootElementName()
    {
        return "";
    }
    
    protected String editorUniqueGetFileHeader()
    {
    	return "";
    }
    
    protected String editorUniqueGetFileFooter()
    {
    	return "";
    }
    
    protected String editorUniqueGetDocTypeEntry()
    {
    	return "";
    }
}
