package com.ibm.voicetools.conversion.vxml;

/**
 * 
 * This class contains the constants being used for JSV postprocessing
 */
public class ConversionConstants {
    /**
     * A tempory String listed for JSV post-processing
     */
    protected static final String TEMP_SINGLE_QUOTE_BEGIN = "\"TEMP_SINGLE_QUOTE_BEGIN"; 
    
    /**
     * A tempory String listed for JSV post-processing
     */
    protected static final String TEMP_SINGLE_QUOTE_END = "TEMP_SINGLE_QUOTE_END\""; 
    
    /**
     * A tempory String listed for JSV post-processing
     */
    protected static final String TEMP_DOUBLE_QUOTE = "TEMP_DOUBLE_QUOTE"; 
    /**
     * A tempory String listed for JSV post-processing
     */
    protected static final String TEMP_DASH = "DASH_";
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    
    protected static final String TEMP_MULTI_TAG_WITH_QUOTE_BEGIN ="TEMP_MULTI_TAG_WITH_QUOTE_BEGIN";
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    protected static final String TEMP_MULTI_TAG_WITH_QUOTE_END ="TEMP_MULTI_TAG_WITH_QUOTE_END";
    
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    protected static final String TEMP_MULTI_TAG_BEGIN ="TEMP_MULTI_TAG_BEGIN";
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    protected static final String TEMP_MULTI_TAG_END ="TEMP_MULTI_TAG_END";
    
    /**
     * A tempory String listed for JSV post-processing for jsp comment
     */
    protected static final String TEMP_JSP_COMMENT_BEGIN = "<!-- TEMP_JSP_COMMENT_BEGIN";
    
    /**
     * A tempory String listed for JSV post-processing for jsp comment
     */
    protected static final String TEMP_JSP_COMMENT_END ="TEMP_JSP_COMMENT_END -->";
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    protected static final String TEMP_JSP_BEGIN ="<!-- TEMP_JSP_BEGIN";
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    protected static final String TEMP_JSP_END ="TEMP_JSP_END -->";
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    protected static final String TEMP_CDATA_COMMENT_BEGIN = "<!-- TEMP_CDATA_COMMENT_BEGIN";
    
    /**
     * A tempory String listed for JSV post-processing for jsp
     */
    protected static final String TEMP_CDATA_COMMENT_END = "TEMP_CDATA_COMMENT_END -->";
    
    
    /**
     * This string marks the beginning of Vxml conversion output
     */
    protected static final String VXML_CONVERSION_BEGIN = "\n\n<!-- VXML_CONVERSION_BEGIN: ";
    
    /**
     * This string marks the end of Vxml conversion output
     */
    protected static final String VXML_CONVERSION_END = "\nVXML_CONVERSION_END -->\n\n";
    
    /**
     * This string indicates the beginning of a CDATA section
     */
    protected static final String CDATA_START_TAG = "<![CDATA";
    
    /**
     * This string indicates the ending of a CDATA section
     */
    protected static final String CDATA_END_TAG = "]]>";
    
    
    /**
     * This string indicates the beginning of a Doctype
     */
    protected static final String DOCTYPE = "<!DOCTYPE";
    
    
    
    
    
    /**
     * This string indicates the beginning of a dtmf section
     */
    protected static final String DTMF_START_TAG = "<dtmf";
    
    /**
     * This string indicates the ending of a dtmf section
     */
    protected static final String DTMF_END_TAG = "</dtmf>";
    
    /**
     * This string indicates the mode of a dtmf section
     */
    protected static final String DTMF_MODE_ATT = "mode=\"dtmf\"";
    
    /**
     * This string indicates the beginning of a grammar section
     */
    protected static final String GRAMMAR_START_TAG = "<grammar";
    
    /**
     * This string indicates the ending of a grammar section
     */
    protected static final String GRAMMAR_END_TAG = "</grammar>";
    
    /**
     * This string indicates the mode of a grammar section
     */
    protected static final String GRAMMAR_MODE_ATT = "mode=\"voice\"";
    
    /**
     * This string indicates the prefix of JSP page
     */
    protected static final String PREFIX = "prefix";
    
    
    /**
     * This string indicates the URI of JSP page
     */
    protected static final String URI = "uri";
    
    
    
    /**
     * Name of the JSP taglib directive.
     */
    protected static final String TAGLIB = "taglib";
    
    /**
     * Start of an XML namespace declaration attribute, as in the xmlns:jsp of JSP_NAMESPACE_DECL.
     */
    protected static final String NAMESPACE_PREFIX = "xmlns:";
    
    /**
     * JSVPostProcessing deletes this exact text from the vxml start line, so its spacing and
     * quoting must match the JSV output character for character, or the declaration is left in
     * place.
     */
    protected static final String JSP_NAMESPACE_DECL = "xmlns:jsp=\"http://java.sun.com/JSP/Page\"";
    
    /**
     * Opening of a placeholder DOCTYPE. The system identifier follows, and DUMMY_DOCTYPE_END
     * closes its quote and the declaration, so an identifier x gives <!DOCTYPE vxml PUBLIC "vxml"
     * "x">.
     */
    protected static final String DUMMY_DOCTYPE_START  = "<!DOCTYPE vxml PUBLIC \"vxml\" "+'"';
    
    /**
     * The char literal is joined to a String, so it concatenates as text. Two char literals on
     * their own would be added as numbers.
     */
    protected static final String DUMMY_DOCTYPE_END = '\"' + ">";
    
    /**
     * convertGrammarTag removes the first occurrence of this exact text from every converted
     * grammar, so the converter output must contain it as written here.
     */
    protected static final String GRAMMAR_NAMESPACE_DECL = "xmlns=\"http://www.w3.org/2001/06/grammar\"";
    
    /**
     * This string indicates that the xml version is at 1.0
     */
    protected static final String XML_COMPLETE_PI ="<?xml version=\"1.0\" ";
    

    /**
     * This string indicates the beginning of an xml declaration
     */
    protected static final String XML_PARTIAL_PI ="<?xml";

    /**
     * This string is the file seperator
     */
    protected static final String FILE_SEPARATOR = System.getProperty("file.separator");
    
    /**
     * This string is the file name of the temp file containing contents to be
     * fed into JSV
     */
    protected static final String PRE_TEMP_FILE = "pre_process.tmp";
    
    /**
     * This string is the file name of the temp file containing contents from
     * JSV
     */
    protected static final String POST_TEMP_FILE = "post_process.tmp";
    
    /**
     * This string is the file name of the temp file containing contents to be
     * fed into grammar converter
     */
    protected static final String PRE_GRAM_TEMP_FILE = "grammar_tmp.jsgf";
    
    /**
     * This string is the file name of the temp file containing contents from
     * grammar converter
     */
    protected static final String POST_GRAM_TEMP_FILE = "grammar_tmp.grxml";
    
    /**
     * The string indicates the encoding of a file
     */
    protected static final String ENCODING = "encoding";
    
    /**
     * The string indicates the temp directory name of the inline grammars' files: a directory of its own,
     * since it is emptied while the page's pre-process file is being written beside it
     */
    protected static final String TEMP_DIR_NAME = "com.ibm.voicetools.conversion.vxml.grammar";
    
    
    /**
     * The default new line seperator to be used
     */
    protected static final String NEW_LINE = System.getProperty("line.separator");
    
    /**
     * Vxml comment Tag
     */
    protected static final String VXML_COMMENT = "%VXMLCOMMENT_";
    
    /**
     * Html comment Tag
     */
    protected static final String COMMENT_BEGIN = "<!--";
    
    /**
     * Html comment end Tag
     */
    protected static final String COMMENT_END = "-->";
    
    /**
     * The leading and trailing spaces keep it apart from neighbouring attributes when it is placed
     * inside a tag.
     */
    protected static final String VXML_NAMESPACE = " xmlns=\"http://www.w3.org/2001/vxml\" ";
}
