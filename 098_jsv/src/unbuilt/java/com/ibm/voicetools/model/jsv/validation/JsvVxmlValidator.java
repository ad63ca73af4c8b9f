/*
 * Validates JSP-generated VoiceXML files as XML by first removing the parts that are not XML.
 * validate(IFile, String) gets its text from filterNonXmlPart, which blanks JSP scriptlets and
 * tags with declared tag-library prefixes, then either wraps the result in a generated header and
 * footer or prepends a doctype, based on a comment-aware scan of the raw file. The text is parsed
 * by a Xerces SAX reader from createXMLReader, whose error reporter drops selected message keys.
 * filterNonXmlPart leaves its outcome in instance fields (isFlagment, foundDoctype, foundXMLpi,
 * nLineAdjust), so each call overwrites the previous one's state on the shared getInstance object.
 * The IValidator entry points resolve files through the helper and pass each to validateIfNeeded,
 * which checks the message limit before running a JsvVxmlValidateAction bound to this validator.
 */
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
import com.ibm.etools.validation.xml.internal.XMLValidator.MyDeclHandler;
import com.ibm.etools.validation.xml.internal.XMLValidator.XMLErrorHandler;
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

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.parsers.StandardParserConfiguration;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class JsvVxmlValidator extends XMLValidator implements IValidator {
	/**
	 * Model key passed to helper.loadModel to turn one delta's file name into an IFile;
	 * GET_PROJECT_FILES is the key for the whole-project collection used when there are no deltas.
	 */
	private final String GET_FILE="getFile";
	public final String GET_PROJECT_FILES = "getAllFiles";

	/**
	 * Shared instance created on the first getInstance call.
	 */
	private static JsvVxmlValidator instance=null;
		/**
		 * JSP delimiters; the first pass of filterNonXmlPart blanks everything from one '<%' to
		 * the next '%>', both included.
		 */
		static final String startScript="<%";
		static final String endScript="%>";
	/**
	 * Delimiters for the second pass, which reads the name after each '<' up to the first
	 * following '>'.
	 */
	static final String startElement="<";
	static final String endElement=">";
	/**
	 * Same character that updateBuffer writes as a placeholder beside an attribute quote.
	 */
	static final char attrChar = 'A';
	static final String taglib="taglib";
	static final String prefix="prefix";
	/**
	 * Set by filterNonXmlPart: false only when the text is returned unchanged because a doctype or
	 * XML declaration was found, true when a header, footer or doctype was added.
	 */
	boolean isFlagment = true;
	/**
	 * Set by searchForTags during isFragment; filterNonXmlPart clears both flags before that scan.
	 */
	private boolean foundDoctype = false;
	private boolean foundXMLpi = false;
	/**
	 * Set by filterNonXmlPart to -7 after adding the fragment header, -1 after prepending only the
	 * doctype, and 0 when nothing is added.
	 */
	int nLineAdjust=0;

/**
 * Builds the Xerces SAX reader for one validation from the flags in info; if setup throws, the
 * stack trace is printed and the reader built so far, possibly null, is returned.
 */
protected XMLReader createXMLReader(XMLValidationInfo info, final String schemaLocation)	throws Exception {

	// The context class loader is switched to this plug-in's loader while the parser is set up.

	XMLReader xmlReader = null;
	// Copied into a final local so the anonymous error reporter can read it each time an error is
	// reported.
	final boolean dtdWithoutElementDeclarationEncountered =
		info.isDTDWithoutElementDeclarationEncountered();

	// Saved so the finally block restores the caller's context loader even when setup throws.
	ClassLoader baseClassLoader =
		((Thread) Thread.currentThread()).getContextClassLoader();
	try {
		((Thread) Thread.currentThread()).setContextClassLoader(
			this.getClass().getClassLoader());

		StandardParserConfiguration parserConfiguration =
			new StandardParserConfiguration() {
			protected XMLErrorReporter createErrorReporter() {
				// Install custom error reporter.
				XMLErrorReporter standardReporter =
					new XMLErrorReporter() {
						public void reportError(
							String domain,
							String key,
							Object[] arguments,
							short severity)
							throws XNIException {

							boolean doReport = true;
							// A key absent from ingoredErrorKeyTable is reported; a key mapped to
							// IGNORE_IF_DTD_WITHOUT_ELEMENT_DECL is reported only when no DTD
							// without element declarations was seen; a key mapped to any other
							// value is suppressed.
							String replacement =
								(String) ingoredErrorKeyTable.get(key);

							if (replacement != null) {

								if (replacement
									== "IGNORE_IF_DTD_WITHOUT_ELEMENT_DECL") {

									doReport =
										!dtdWithoutElementDeclarationEncountered;
								} else {

									doReport = false;
								}
							}
							if (doReport) {

								super.reportError(
									domain,
									key,
									arguments,
									severity);
							}
						}
					};
				return standardReporter;
			}
		};
		// startDocument hands the parser's locator to info before normal processing, so later
		// handlers can read positions from it.
		xmlReader = new SAXParser(parserConfiguration) {
			public void startDocument(
				XMLLocator locator,
				String encoding,
				NamespaceContext nscontext,
				Augmentations augs) {

				info.setXMLLocator(locator);
				super.startDocument(locator, encoding, nscontext, augs);
			}
		};

		// Parsing stops at the first fatal error; namespace and validation features follow the
		// flags that validate copied into info.
		xmlReader.setFeature(
			"http://apache.org/xml/features/continue-after-fatal-error",
			false);
		xmlReader.setFeature(
			"http://xml.org/sax/features/namespace-prefixes",
			info.isNamespaceEncountered());
		xmlReader.setFeature(
			"http://xml.org/sax/features/namespaces",
			info.isNamespaceEncountered());
		xmlReader.setFeature(
			"http://xml.org/sax/features/validation",
			info.isGrammarEncountered());
		xmlReader.setFeature(
			"http://apache.org/xml/features/validation/schema",
			info.isGrammarEncountered());
		// Entity resolution uses the inherited entityResolver, and declaration events go to a
		// MyDeclHandler bound to this validator and info.
		xmlReader.setProperty(
			"http://apache.org/xml/properties/internal/entity-resolver",
			entityResolver);

		Object declHandler = new MyDeclHandler(this,info);

		xmlReader.setProperty(
			"http://xml.org/sax/properties/declaration-handler",
			declHandler);

		if (schemaLocation.length() > 0) {
			xmlReader.setProperty(
				"http://apache.org/xml/properties/schema/external-schemaLocation",
				schemaLocation);
		}

	} catch (Exception e) {
		e.printStackTrace();	
	}

	finally {
		((Thread) Thread.currentThread()).setContextClassLoader(baseClassLoader);
	}
	return xmlReader;
} 
	/**
	 * Creates the shared validator on first use and gives it a resolver from URIResolverPlugin;
	 * later calls return the same object.
	 */
	public static JsvVxmlValidator getInstance() {
		if (instance==null) {
			instance = new JsvVxmlValidator();
			instance.setURIResolver(URIResolverPlugin.createResolver());
		}
		return instance;
	}
	/**
	 * Validates the XML part of a file.
	 * @param file
	 * @return Validation report
	 */
	public XMLValidationReport validate(IFile file, String baseLocation)  {
		// info is also the returned report and collects messages from the error handler and from
		// the catch blocks below.
		XMLValidationInfo info = new XMLValidationInfo(baseLocation); 	
		ValidatorHelper helper = new ValidatorHelper();
		// The helper computes the DTD, namespace, grammar and schema-location flags from the
		// resource at baseLocation, not from the filtered text that is parsed.
		try {
			// look at the document to figure out what features the parser
			// should be set with
			helper.computeValidationInformation(
				baseLocation,
				this.uriResolver);
			// fill @info, through which we can pass validation information
			// to the
			// handlers of parser events
			info.setDTDEncountered(helper.isDTDEncountered);
			info.setNamespaceEncountered(helper.isNamespaceEncountered);
			info.setGrammarEncountered(helper.isGrammarEncountered);

			XMLReader reader =
				createXMLReader(info, helper.schemaLocationString);
			reader.setErrorHandler(new XMLErrorHandler(this,info));
			// This call also resets isFlagment, foundDoctype, foundXMLpi and nLineAdjust as a side
			// effect.
			String fileString = filterNonXmlPart(file);
			StringReader sreader = new StringReader(fileString);
			
			InputSource input = new InputSource(sreader);  

			// With baseLocation as the system id, relative DTD and schema references resolve
			// against the file's real location.
			input.setSystemId(baseLocation);

			reader.parse(input);
		} catch (SAXParseException e) {
			addValidationMessage(info, e);

		} catch (IOException e) {
			addValidationMessage(info, e);
		} catch (Exception e) {		
			// Any other failure, including a null reader from createXMLReader, is wrapped as an
			// IOException so it is reported the same way.
			addValidationMessage(info, new IOException(e.toString()));
		}

		return info;
	}
	/**
	 * Blanks out JSP scriptlets and custom tags, and wraps fragments so the
	 * remaining content parses as a VoiceXML document.
	 * @param file
	 */
	public String filterNonXmlPart(IFile file) {
		
		// Every line of the content ends with CRLF; later edits use only setCharAt, so the length
		// and every line break stay fixed and parser positions map back to the source.
		StringBuffer fileString  = getContent(file);
		Hashtable<String,String> tagPrefixTbl = new Hashtable<String,String>();
		// Tags with the jsp prefix are always blanked; taglib directives add further prefixes
		// during the first pass.
		tagPrefixTbl.put("jsp", "Yea");
		isFlagment = true;
		int endOfScript = 0;
		int startScriptAt = 0;
		int maxLength = fileString.length();
		// documents is a snapshot used only for searching; because blanking keeps the length, its
		// indices stay valid for the buffer.
		String documents = fileString.toString();
		// An unterminated '<%' ends the loop and leaves the rest of the text untouched.
		while ((startScriptAt=documents.indexOf(startScript, endOfScript)) != -1
				&& (endOfScript = documents.indexOf(endScript, startScriptAt)) != -1) {
				endOfScript += endScript.length();
				String taglibStmt =  documents.substring(startScriptAt, endOfScript);
				// Example: '<%@ taglib uri="u" prefix="c" %>' leaves '"c" %>' after the '=', so
				// 'c' is recorded; only a double-quoted value is taken.
				if (taglibStmt.startsWith("<%@") &&
					taglibStmt.indexOf(taglib) != -1) {
					int startPrefixAt = taglibStmt.indexOf(prefix);
					if (startPrefixAt != -1) {
						int equalsAt = taglibStmt.indexOf("=", startPrefixAt + prefix.length());
						if (equalsAt != -1) {
							String value = taglibStmt.substring(equalsAt + 1).trim();
							if (value.startsWith("\"") && value.indexOf("\"", 1) != -1) {
								tagPrefixTbl.put(value.substring(1, value.indexOf("\"", 1)), "Yea");
							}
						}
					}
				}
				// Every scriptlet, expression and directive is blanked, taglib or not.
				updateBuffer( fileString, startScriptAt, endOfScript, maxLength);		 
		}

		// The second pass searches the blanked text, so a '<' that was inside a scriptlet is no
		// longer found.
		documents = fileString.toString();
		endOfScript = 0;
		while ((startScriptAt=documents.indexOf(startElement, endOfScript)) != -1
				&& (endOfScript = documents.indexOf(endElement, startScriptAt)) != -1) {
				endOfScript += endElement.length();
				String prefixString = "";
				// The name starts after '<', or after '</' for an end tag, and is read until a
				// space, tab, newline, ':' or '>'; for '<c:out ...>' the name is 'c'.
				int endOfTagAt = startScriptAt + 1;
                if (fileString.charAt(endOfTagAt) == '/') {
                    endOfTagAt ++;
                }
				for (; endOfTagAt < maxLength; endOfTagAt ++) {
					char c = fileString.charAt(endOfTagAt);
					switch (c) {
						case ' ' :
						case '\t' :
						case '\n' :
						case ':' :
						case '>' :
							// A declared prefix blanks the whole tag through its '>'; otherwise
							// the next search restarts one character after this '<' and the tag
							// stays as it is.
							if (tagPrefixTbl.get(prefixString) != null) {
								updateBuffer( fileString, startScriptAt, endOfScript, maxLength);
							} else {
								endOfScript = startScriptAt + 1;
								if (prefixString.equals(editorUniqueGetRootTagName())) {
									isFlagment = false;
								}
							}
							// Ends the character loop after the first delimiter.
							endOfTagAt = maxLength;
							break;
						default :
							prefixString = new StringBuffer(String.valueOf(prefixString)).append(c).toString();
							break;
					}
				}
		}
		// foundDoctype and foundXMLpi are cleared here because isFragment sets them again through searchForTags.
		this.foundDoctype=false;
		this.foundXMLpi=false;
			// isFragment rescans the raw file, not the filtered buffer, and its answer replaces
			// the isFlagment value set in the loop above.
			isFlagment = isFragment(file);
		// Example: a file whose first matching line is '<?xml ...?>' is returned unchanged; one
		// that reaches '<vxml' before any declaration or doctype gets only the doctype entry; one
		// with none of the three markers outside comments is wrapped in header and footer.
		if (isFlagment) {
			nLineAdjust=-7;
			String header=this.editorUniqueGetFileHeader();		
			return new StringBuffer(String.valueOf(header)).append(fileString.toString()).append(editorUniqueGetFileFooter()).toString();
		} else if (foundDoctype || foundXMLpi ) {
			nLineAdjust=0;
			return fileString.toString();
		} else {
			// Reached when isFragment stopped at a root-tag line or failed; text is added, so
			// isFlagment goes back to true.
			isFlagment = true;
			nLineAdjust=-1;
			return new StringBuffer(String.valueOf(editorUniqueGetDocTypeEntry())).append(fileString.toString()).toString();
		}
		
	}
	/**
	 * Reads the file line by line, ending each line with CRLF.
	 * @param file
	 * @return File content
	 */
	private StringBuffer getContent(IFile file) {
		// readLine drops each line's own terminator, so LF, CR and CRLF input all come out as
		// CRLF, and a last line without one gains it; bytes are decoded with the platform default
		// charset, and on a read error the text read so far is returned.
		StringBuffer sb = new StringBuffer();
		BufferedReader ireader = null;
		String line;
		try {
			ireader = new BufferedReader(new InputStreamReader(file.getContents(true)));
	
			while((line = ireader.readLine()) != null) {
				sb.append(line).append("\r\n");
			}
		} catch(CoreException x) {
			Logger.logException(x);
		} catch(IOException x) {
			Logger.logException(x);
		} finally {
			if(ireader != null) {
				try { ireader.close(); } catch(IOException e) { }
			}
		}
		return sb;
	}
	
	/**
	 * Returns false as soon as text outside '<!-- -->' comments contains '<?', the root start tag
	 * or '<!DOCTYPE', and true only when the whole file has none of them; any exception also
	 * returns false.
	 */
	private boolean isFragment(IFile file) {
		BufferedReader ireader = null;
		boolean isInCommentBlock =false;
		String line;
		try {
			ireader = new BufferedReader(new InputStreamReader(file.getContents(true)));
	
			while((line = ireader.readLine()) != null) {
				// A comment opened on an earlier line consumes this line up to its '-->', or the
				// whole line if the comment does not close.
				if(isInCommentBlock) {
					int commEnd = line.indexOf("-->");
					if(commEnd != -1) {
						line = line.substring(commEnd+3);
						isInCommentBlock = false;
					}
					else {
						line = null;
					}
				}

				if(line != null) {
					int commentPos = line.indexOf("<!--");	
					if(commentPos == -1) {
						if(searchForTags(line)) {
							return false; 
						} 
					}
					else {
						int maxChker = 0;
						
						// Each round checks the text before the next '<!--', then skips past its
						// '-->'; for 'a<!--x-->b' it checks 'a', then 'b'. maxChker caps the
						// rounds at 10000 per line.
						while(line != null && line.length() > 0  && maxChker < 10000) {
							commentPos = line.indexOf("<!--");
							String beforeComment = line;
							if(commentPos != -1) {
								beforeComment = line.substring(0,commentPos);
							}
							if(searchForTags(beforeComment)) {
								return false; 
							} 
							if(commentPos == -1) {
								// No comment opens in the rest of this line.
								break;
							}
							else {
								commentPos = line.indexOf("-->",commentPos+4);							
							}
							
							if(commentPos != -1) {
								line = line.substring(commentPos+3);
							}
							else {
								// An unclosed comment carries over to the following lines through
								// isInCommentBlock.
								line = null;
								isInCommentBlock = true;
							}
							maxChker++;
						}
					}

				}

			}
			
		} catch(Exception x) {
			x.printStackTrace();
			return false;
		} finally {
			if(ireader != null) {
				try { ireader.close(); } catch(IOException e) { }
			}
		}

		return true;
	}
	/**
	 * The checks run in a fixed order and stop at the first hit, so a line sets at most one of
	 * foundXMLpi and foundDoctype, and a root-tag match sets neither.
	 */
	private boolean searchForTags(String line) {
		if(line.indexOf("<?") != -1) {
			foundXMLpi=true;
            return true;
        }
        if(line.indexOf(editorUniqueGetRootElementName()) != -1) {
            return true; 
        }
        if(line.indexOf("<!DOCTYPE") != -1) {
            foundDoctype=true;
            return true;
        }
        return false;
	}
	
	/**
	 * Blanks the range [strPos, endPos) and leaves a placeholder character
	 * when the range sits next to an attribute quote.
	 * @param fileString
	 * @param strPos
	 * @param endPos
	 * @param length
	 */
	private void updateBuffer(StringBuffer fileString, int strPos, int endPos, int length) {
		// Only characters above 0x20 are replaced, so spaces, tabs and line breaks survive and
		// positions after the range do not move.
		for (int k = strPos; k < endPos; k ++) {
			if (fileString.charAt(k) > 0x20) {
				fileString.setCharAt(k, ' ');
			}
		}
		// A single placeholder keeps a quoted attribute value from being left blank:
		// 'src="<%=u%>"' becomes 'src="A     "'. The left quote is checked first, so at most one
		// 'A' is written.
		if (strPos > 0 && fileString.charAt(strPos-1) == '"') {
			fileString.setCharAt(strPos, 'A');
		} else
		if (endPos < length && fileString.charAt(endPos) == '"') {
			fileString.setCharAt(endPos - 1, 'A');
		}
	}
	/**
	 * Protected hooks for the root name: the second filter pass compares tag names with this one,
	 * and searchForTags looks for the bracketed form below; a subclass can override either.
	 */
	protected String editorUniqueGetRootTagName() {
		return "vxml";
	}
	protected String editorUniqueGetRootElementName() {
		return "<vxml";
	}
	/**
	 * String to put at the top of a VXML fragment file.
	 * @return File Header.
	 */
	protected String editorUniqueGetFileHeader() {
		// Concatenates nine pieces from VoiceXMLResourceHandler in a fixed order; filterNonXmlPart
		// puts this before a fragment together with the footer and sets nLineAdjust to -7.
		String buff = 
			VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") +
			VoiceXMLResourceHandler.getEncoding() +
			VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") +
			VoiceXMLResourceHandler.getDoctypeEntry() +
			VoiceXMLResourceHandler.getString("VoiceXMLStartTag1") +
			VoiceXMLResourceHandler.getVXMLVersion() +
			VoiceXMLResourceHandler.getString("VoiceXMLStartTag2") + 
			VoiceXMLResourceHandler.getXmlLang() +
			VoiceXMLResourceHandler.getString("VoiceXMLStartTagEnd");
		return buff;

	}


	/**
	 * Appended after fragment content, paired with the header.
	 */
	protected String editorUniqueGetFileFooter() {
		return VoiceXMLResourceHandler.getString("VoiceXMLEndTag");
	}

	/**
	 * String to put at the top of a VXML document file.
	 * @return Doctype String
	 */
	protected String editorUniqueGetDocTypeEntry(){
		// The same doctype value that the header also includes.
		return VoiceXMLResourceHandler.getDoctypeEntry();
	}
	/**
	 * @see com.ibm.etools.validation.IValidator#cleanup(IReporter)
	 */
	public void cleanup(IReporter reporter) {}
	/**
	 * @see com.ibm.etools.validation.IValidator#validate(IHelper, IReporter, IFileDelta[])
	 */
	public void validate(IHelper helper, IReporter reporter, IFileDelta[] deltas) throws ValidationException {
		// With deltas, only file names that the helper resolves to an IFile are validated; with
		// null or empty deltas, every file the helper returns for this class name is validated.
		if (deltas != null && deltas.length > 0) {
			for (int i = 0; i < deltas.length; i++) {
				String uri;
				uri = deltas[i].getFileName();
				if (uri != null ) {
					IFile file;
					file = (IFile)helper.loadModel(GET_FILE, new Object[] {uri});
					if (file != null) {
						this.validateIfNeeded(file,helper,reporter);
					}
				}
			}
		} else {
			Collection files;

			files = (Collection)helper.loadModel(GET_PROJECT_FILES, new Object[] {this.getClass().getName()});
			Iterator i = files.iterator();
			while (i.hasNext())
				this.validateIfNeeded((IFile)i.next(),helper,reporter);
		}
	}
	/**
	 * Validates one file through a JsvVxmlValidateAction bound to this validator, outside the
	 * IValidator entry points.
	 */
	public void validate(IFile f) {
		ValidateAction validateAction = new JsvVxmlValidateAction(f,false);
		validateAction.setValidator(this);
		validateAction.run();	
	}
	/**
	 * Validates a file if necessary
	 */
	protected void validateIfNeeded(IFile file, IHelper helper, IReporter reporter) {
		// MessageLimitException is unchecked, so it leaves the caller's loop and the remaining
		// files are skipped.
		if (ValidatorManager.getManager().isMessageLimitExceeded(file))
			throw new MessageLimitException();
		// A missing PASS_LEVEL model defaults to level 3.
		Integer level=(Integer)helper.loadModel("PASS_LEVEL",null);
		this.validate(file,reporter,(level==null)? 3: level.intValue());
	}
	/**
	 * @see com.ibm.etools.validation.IValidator#validate(IFile, IReporter, int)
	 */
	public void validate(IFile f,  IReporter reporter,  int passLevel) {
		//
		// Just run the normal Xml File Validation.
		//
		ValidateAction validateAction = new JsvVxmlValidateAction(f,false);
		// Same action path as validate(IFile).
		validateAction.setValidator(this);
		validateAction.run();			
	}
}
