package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.uri.resolver.URIResolverPlugin;
import com.ibm.etools.validate.ValidatorManager;
import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.IHelper;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;
import com.ibm.etools.validation.MessageLimitException;
import com.ibm.etools.validation.ValidationException;
import com.ibm.etools.validation.xml.XMLValidationReport;
import com.ibm.etools.validation.xml.internal.ValidatorHelper;
import com.ibm.etools.validation.xml.internal.XMLValidationInfo;
import com.ibm.etools.validation.xml.internal.XMLValidator;
import com.ibm.etools.validation.xml.internal.ui.eclipse.ValidateAction;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.model.jsv.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Validates VoiceXML files that contain JSP code by blanking the JSP parts in place and parsing
 * what remains with Xerces.
 */
public class JsvVxmlValidator extends XMLValidator  implements IValidator{

	
	private final String GET_FILE = "getFile";
	public final String GET_PROJECT_FILES = "getAllFiles";
	
	private static JsvVxmlValidator instance;
	static final String startScript = "<%";
	static final String endScript	= "%>";
	static final String startElement = "<";
	static final String endElement	= ">";
	static final char attrChar      = 'A';
	static final String taglib = "taglib";
	static final String prefix = "prefix";
		  
protected XMLReader createXMLReader(XMLValidationInfo validationInfo, String schemaLocationString) throws Exception {
    XMLReader xmlParser = null;
    boolean isDTDWithoutElementDeclarationEncountered = validationInfo.isDTDWithoutElementDeclarationEncountered();
	// The caller's context class loader is saved so the finally block restores it, whether or not
	// building the parser fails.
	ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
	try {
		// get the classloader of the current instance
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
	
		// The configuration carries this validator and the DTD flag so its error reporter can
		// decide which errors to drop.
		XMLParserConfiguration configuration = new JsvVxmlConfiguration(this, isDTDWithoutElementDeclarationEncountered);
		xmlParser = new  JsvSaxParser(configuration, validationInfo);
		xmlParser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
		// Namespace handling and, below, grammar validation are switched on only when the helper's
		// scan found them; otherwise the document is only checked for well-formedness.
		xmlParser.setFeature("http://xml.org/sax/features/namespace-prefixes", validationInfo.isNamespaceEncountered());
		xmlParser.setFeature("http://xml.org/sax/features/namespaces", validationInfo.isNamespaceEncountered());

		xmlParser.setFeature("http://xml.org/sax/features/validation", validationInfo.isGrammarEncountered());
		xmlParser.setFeature("http://apache.org/xml/features/validation/schema", validationInfo.isGrammarEncountered());	
		xmlParser.setProperty("http://apache.org/xml/properties/internal/entity-resolver",entityResolver);			
		xmlParser.setProperty("http://xml.org/sax/properties/declaration-handler", new MyDeclHandler(validationInfo));
		// An empty location string leaves the external schema property unset.
		if (schemaLocationString.length() > 0) {
			xmlParser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", schemaLocationString);
		}
        
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		Thread.currentThread().setContextClassLoader(currentClassLoader);

	}
	// A setup failure is only printed, so the reader returned may be null or only partly
	// configured.
	return xmlParser;
}  // end createXMLReader

  /**
   * Creates one shared validator with a URI resolver on first use; later calls return that same
   * object.
   */
  public static JsvVxmlValidator getInstance() {
    if (instance == null) {
			instance = new JsvVxmlValidator();
			instance.setURIResolver(URIResolverPlugin.createResolver());		
    }
    return instance;
  }

  	  
 
  /**
   * validate - main parsing routine here! 
   * Filters the non XML parts out of the file content and parses
   * the result with a validating parser.
   * 		inputs - the file to be parsed
   *   			   the location of the file
   * 		outputs - the validation report
   */
    public XMLValidationReport validate(IFile file,String fileLocation) {

		XMLValidationInfo validationInfo = new XMLValidationInfo(fileLocation);
		
		ValidatorHelper helper = new ValidatorHelper();	
		try {
			helper.computeValidationInformation(fileLocation, this.uriResolver);
			validationInfo.setDTDEncountered(helper.isDTDEncountered);
			validationInfo.setNamespaceEncountered(helper.isNamespaceEncountered);
			validationInfo.setGrammarEncountered(helper.isGrammarEncountered);
			XMLReader xmlParser = createXMLReader(validationInfo, helper.schemaLocationString);
			xmlParser.setErrorHandler(new XMLErrorHandler(validationInfo));	
            
          // validate the filtered content as a string
          String cleanString = filterNonXmlPart(file);	
          // JSP parts are blanked without changing length or line breaks, so error positions match
          // the file apart from any prepended header, whose line shift is kept in nLineAdjust.
          InputSource input = new InputSource(new StringReader(cleanString));
          String systemId = fileLocation;
          // The system id is the real file location, so reported errors and relative references
          // point at the file, not the in-memory string.
          input.setSystemId(systemId);
          xmlParser.parse(input);
                      
 		}
		catch (SAXParseException spe) { // parsing
			addValidationMessage(validationInfo, spe);
		} catch (java.io.IOException ioe) {
			addValidationMessage(validationInfo, ioe);
		}catch (Exception ex) {
			addValidationMessage(validationInfo, new IOException(ex.toString()));
		}
        
		// Returned even when parsing failed; the errors travel inside the report.
		return validationInfo;
  } // end validate
  
  
  /**
   * filterNonXmlPart -
   * This routine gets all of the tags in the document and decides which 
   * should not be parsed. Those found in the table generated from the <%@ taglib>
   * tags are not to be included.  They are replaced with spaces.
   * If the document is a fragment, the file header and footer are added;
   * if it has neither an XML declaration nor a DOCTYPE, the DOCTYPE entry is added.
   * 	input - the file to be parsed
   * 	output - all the parsable data, spaces for tags, text,etc.
   */
  public String filterNonXmlPart(IFile file) 
  { 
	  
	// Every line ends with CR LF whatever the file used, so offsets refer to this normalised text.
	StringBuffer contents = getContent(file); 
	Hashtable jsptags = new Hashtable();
	// "jsp" always counts as a JSP tag prefix; taglib directives below add more.
	jsptags.put("jsp","Yea");

	// find all the jsp scripts. Store them in filteredString (has their content replaced by tabs/spaces)
	String filteredString = contents.toString();
	int lenEndScript = endScript.length();
	int idexOfStartScript = -1;
	int idexOfEndScript = -1;
	String subString = null;
	int startIndex = 0;
	String jspPrefix = null;	
	 isFlagment = true;
	// Blanking replaces characters in place, so this bound stays equal to the buffer length.
	int stringIndexBound = contents.length();
	
	//-- Main Loop -----------------------
	while ( ((idexOfStartScript = filteredString.indexOf(startScript, startIndex)) != -1) &&
			((idexOfEndScript = filteredString.indexOf(endScript, idexOfStartScript)) != -1))
	{
		// Scanning resumes after "%>", so scripts never overlap; a "<%" with no later "%>" ends
		// the loop and stays in the text.
		startIndex = idexOfEndScript + lenEndScript;
		subString = filteredString.substring(idexOfStartScript, startIndex);					
		// If it is "<%@ taglib ..." remember how the prefix is specified
		if ((subString.startsWith("<%@")) && (subString.indexOf(taglib) != -1))
		{
			int idPref = subString.indexOf(prefix);
			if (idPref != -1)
			{
				int idEqualSign = subString.indexOf("=",idPref+prefix.length());
				if (idEqualSign != -1)
				{
					// For <%@ taglib prefix="c" uri="x" %> the text between the first two quotes
					// after '=', here c, becomes a recognised prefix. Single-quoted or unquoted
					// prefixes are not recorded.
					jspPrefix = subString.substring(idEqualSign+1).trim();
					if (jspPrefix.startsWith("\"") && jspPrefix.indexOf("\"",1) != -1)
					{
						jspPrefix = jspPrefix.substring(1,jspPrefix.indexOf("\"",1));
						jsptags.put(jspPrefix,"Yea");
					}
				}
			}	
		}
		// Replace all the jsp code by spaces so that Xerces can find out the position of XML errors 
		updateBuffer(contents,idexOfStartScript,startIndex,stringIndexBound);
	}//--end Main Loop-----------------------

	// find all the jsp tags and blank them out, keep the XML part
	filteredString = contents.toString();
	int idexOfStart = -1;
	int idexOfEnd = -1;
	startIndex = 0;
	//-- Part Two Main Loop -----------------------
	while ( ((idexOfStart = filteredString.indexOf(startElement, startIndex)) != -1) &&
			((idexOfEnd = filteredString.indexOf(endElement, idexOfStart)) != -1))
	{
		startIndex = idexOfEnd + endElement.length();
		String tagName = "";
		// Skips the '/' of an end tag, so </c:out> and <c:out> yield the same name.
		int ix = idexOfStart+(contents.charAt(idexOfStart+1) == '/'? 2 : 1);
		while (ix < stringIndexBound)
		{
			 char ch = contents.charAt(ix++);
			 switch(ch) {
			 case ' '  :
			 case '\t' :
			 case '\n' :
			 case '>'  : 
			 // The name ends at whitespace, '>' or ':', so "<c:out" gives the prefix "c" and
			 // "<vxml>" gives "vxml".
			 case ':'  :
			 {
				// A known prefix blanks the whole tag through '>' and scanning resumes after it;
				// otherwise scanning resumes one character after '<', so a '<' inside this tag is
				// examined too.
				if (jsptags.get(tagName) != null)
					updateBuffer(contents,idexOfStart,startIndex,stringIndexBound);
				else {
					startIndex = idexOfStart + 1;
					if (tagName.equals(editorUniqueGetRootTagName()))  isFlagment = false;
				}
								
				ix = stringIndexBound;
				break;
			 }
			 default   : tagName += ch;
			 }
		}
	}  //-- Part Two Main Loop -----------------------
	
	// foundDoctype and foundXMLpi are reset because isFragment sets them through searchForTags; the fragment flag
	// from the loop above is replaced by the file-based check.
	foundDoctype = false;
	foundXMLpi = false;
	isFlagment  = isFragment(file);

	if (isFlagment)
	{
		// nLineAdjust records the line shift caused by the header placed before the content.
		nLineAdjust = -7;
		return editorUniqueGetFileHeader() + contents.toString() + editorUniqueGetFileFooter();
	}
	//If there was no XMLPI or a DOCTYPE declaration, add the doctype declaration.
	else if (!foundDoctype && !foundXMLpi) 
	{
		// The document stays marked as a fragment after the DOCTYPE is added, and the entry counts
		// as one line.
		isFlagment = true;
		nLineAdjust = -1;
		return editorUniqueGetDocTypeEntry()+ contents.toString();
	}
	else
	{
		nLineAdjust = 0;
		return contents.toString();
	}

	  
 } // end filterNonXmlPart

  /**
   * getContent -
   * Retrieves the contents of the file, each line terminated by CR LF.
   */
  private StringBuffer getContent(IFile file){ 
  
	StringBuffer contents = new StringBuffer();
	BufferedReader inStream = null;
	try {
			// Decoded with the platform default charset; read errors are logged and whatever was
			// read so far is returned.
			inStream = new BufferedReader(new InputStreamReader(file.getContents(true)));
			String line;
			while ((line = inStream.readLine()) != null)
			{
				contents.append(line).append("\r\n");
			}
	}
	catch (CoreException ce) { Logger.logException(ce); }
	catch (IOException ioe) { Logger.logException(ioe); }
	finally {
		if (inStream != null) {
			try { inStream.close(); } catch (IOException e) { }
		}
	}
	return contents;	
  } // end getContent

	/**	isFragment -
	 *
	 * Strips the document of all commented text and searches the rest for
	 * "<?", the root element or "<!DOCTYPE". If none is found, the document is a fragment.
	 */
	private boolean isFragment(IFile file)
	{
		BufferedReader in = null;
		try
		{
			// Reads the file again rather than the filtered buffer, so text inside JSP parts still
			// counts here.
			in = new BufferedReader( 
				new InputStreamReader( 
					file.getContents(true)
				)
			);
	
			int intStart, intEnd, counter;
			String aString = "";
			boolean blnInMultiLineComment = false;
			// Returns false at the first line whose uncommented text holds "<?", the root element
			// or "<!DOCTYPE"; reaching end of file returns true.
			while(true)
			{
				aString = in.readLine();
				if (aString != null)
				{
					intStart=0;
					intEnd=0;
					counter=0;
					if (blnInMultiLineComment) {
						// Inside a comment opened on an earlier line, text up to "-->" is dropped;
						// a line with no "-->" is skipped entirely.
						intEnd=aString.indexOf("-->");
						if (intEnd!=-1) {
							aString=aString.substring(intEnd+3);
							blnInMultiLineComment = false;
						}
						else
							continue;
					}

					//look for a comment
					if (aString.indexOf("<!--")!=-1){

						// Each pass checks the text before the next "<!--" and then drops
						// everything through the matching "-->"; the counter caps this at 10000
						// passes per line.
						while (aString!=null && aString.length()>0 && counter<10000){
							counter++;
							intStart=aString.indexOf("<!--");
							String beforeComment;
							if (intStart!=-1)
								beforeComment=aString.substring(0, intStart);
							else
								beforeComment=aString;

							if (searchForTags(beforeComment)) 
								return false; 

							if (intStart==-1) 
								break; // no comment opens in the rest of this line
							else
								intEnd=aString.indexOf("-->", intStart+4);

							if (intEnd==-1)
							{
								blnInMultiLineComment = true;
								aString=null;
							}
							else aString=aString.substring(intEnd+3);
						}
						continue; //read next line
					}
					if (searchForTags(aString)) 
						return false; 
				}
				else
					return true;
			}
		}

		catch (Exception intException)
		{
			intException.printStackTrace();
			// A read failure treats the file as a full document.
			return false;
		}
		finally
		{
			if (in != null)
				try { in.close(); } catch (IOException e) { }
		}

	} //end isFragment

	/**
	 * Order matters: a line with both "<?" and "<!DOCTYPE" sets only foundXMLpi, and the caller
	 * stops at the first match.
	 */
	private boolean searchForTags(String aString)
	{
		//look for XML declarations
		if (aString.indexOf("<?") != -1)
		{
			foundXMLpi = true;
			return true;
		}
		//look for the root element
		else if (aString.indexOf(editorUniqueGetRootElementName()) != -1)
		{
			return true;
		}
		// Look for "<!DOCTYPE" only after the root element check.
		else if (aString.indexOf("<!DOCTYPE") != -1)
		{
			foundDoctype = true;
			return true;
		}
		return false;
	}
	
	// blanks out the given range; keeps an attribute value non-empty when the range is quoted
	private void updateBuffer(StringBuffer contents,int idexOfStart,int idexOfEnd, int sourceStringLength)
	{
		// Only characters above space are blanked, so tabs and line breaks survive and line and
		// column numbers stay the same.
		for (int ix=idexOfStart; ix<idexOfEnd; ix++)
			if (contents.charAt(ix) > ' ') contents.setCharAt(ix,' '); 
				
		// Example: x="<%=v%>" becomes x="A     ", so the attribute value is never left empty.
		if (idexOfStart > 0 && contents.charAt(idexOfStart-1) == '"')
			contents.setCharAt(idexOfStart,attrChar); 
		else if (idexOfEnd < sourceStringLength && contents.charAt(idexOfEnd) == '"')
			contents.setCharAt(idexOfEnd-1,attrChar); 
		
	} //end updateBuffer

 //  Hard coded for VoiceXML editor
	//----------------------------------------------------	
	// Get the root tag name- return "vxml" for VoiceXML editor
	protected String editorUniqueGetRootTagName()
	{
		return("vxml");
	}
	
	//	Get the root element- return "<vxml" for VoiceXML editor
	protected String editorUniqueGetRootElementName()
	{
		return("<vxml");
	}

	//returns a string containing the xml header and vxml start tag
	protected String editorUniqueGetFileHeader()
	{
		StringBuffer xmlHeader = new StringBuffer();
				
		xmlHeader.append(VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart")).append(
			VoiceXMLResourceHandler.getEncoding());
		xmlHeader.append(VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd"));
		xmlHeader.append(VoiceXMLResourceHandler.getDoctypeEntry());
		xmlHeader.append(VoiceXMLResourceHandler.getString("VoiceXMLStartTag1")).append(
			VoiceXMLResourceHandler.getVXMLVersion());
		xmlHeader.append(VoiceXMLResourceHandler.getString("VoiceXMLStartTag2")).append(
			VoiceXMLResourceHandler.getXmlLang());
		xmlHeader.append(VoiceXMLResourceHandler.getString("VoiceXMLStartTagEnd"));
		return xmlHeader.toString();
	}
	
	//returns a string containing the vxml end tag
	protected String editorUniqueGetFileFooter()
	{
		return VoiceXMLResourceHandler.getString("VoiceXMLEndTag");
	}
	
	//returns a string containing the xml DOCTYPE entry
	protected String editorUniqueGetDocTypeEntry()
	{
		return VoiceXMLResourceHandler.getDoctypeEntry();
	}

	
	boolean isFlagment = true;
	private boolean foundDoctype = false;
	private boolean foundXMLpi = false;
	int nLineAdjust = 0;
//--	--------------------------------------------------------

	public void cleanup(IReporter reporter) {}

	public void validate(IHelper helper, IReporter reporter, IFileDelta[] deltas) throws ValidationException {
		// With deltas only the named files are validated; without them, every file the helper
		// returns for this validator class.
		if (deltas != null && deltas.length > 0) {
			for (int i = 0; i < deltas.length; i++) {
				String fileName = deltas[i].getFileName();
				if (fileName != null) {
					IFile file = (IFile)helper.loadModel(GET_FILE, new Object[]{fileName});
					if (file != null) {
						validateIfNeeded(file, helper, reporter);
					}
				}
			}
		} else {
			Collection files = (Collection)helper.loadModel(GET_PROJECT_FILES, new Object[]{this.getClass().getName()});
			Iterator iterator = files.iterator();
			while (iterator.hasNext()) {
				IFile element = (IFile)iterator.next();
				validateIfNeeded(element, helper, reporter);
			}
		}
	}

	

public void validate(IFile file) {
	ValidateAction validator = new JsvVxmlValidateAction(file, false);
	validator.setValidator(this);
	validator.run();	
}

protected void validateIfNeeded(IFile file, IHelper helper, IReporter reporter){
	// Once a file has reached its message limit, validation stops by throwing.
	if (ValidatorManager.getManager()
		.isMessageLimitExceeded(file)) {
		throw new MessageLimitException();
	}
	Integer value = (Integer)helper.loadModel("PASS_LEVEL",null);
	// Without a PASS_LEVEL model, pass level 3 is used.
	int passLevel = (value == null) ? 3 : value.intValue();
		validate(file,reporter,passLevel);			
	}

	public void validate(IFile file, IReporter reporter, int passLevel) {
	ValidateAction validator = new JsvVxmlValidateAction(file, false);
	validator.setValidator(this);
	validator.run();	
	}




}  // end class JsvVxmlValidator
