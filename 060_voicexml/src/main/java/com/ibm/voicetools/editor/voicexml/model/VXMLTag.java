/*
 * Holds string constants for building and matching VoiceXML markup: element names, attribute
 * names, the delimiters for comments, CDATA sections and tags, and three more element names kept
 * in a separate group. As interface fields they are implicitly public, static and final, so any
 * class can use them by name or by implementing the interface.
 */
package com.ibm.voicetools.editor.voicexml.model;

public interface VXMLTag {
	
	// the different tags
	public static final String VXML_VXML = "vxml";
	public static final String VXML_SCRIPT = "script";
	public static final String VXML_FORM = "form";
	public static final String VXML_SUBDIALOG = "subdialog";
	public static final String VXML_PARAM = "param";
	public static final String VXML_FILLED = "filled";
	public static final String VXML_VALUE = "value";
	public static final String VXML_GRAMMAR = "grammar";
	public static final String VXML_AUDIO = "audio";
	public static final String VXML_LINK = "link";
	public static final String VXML_VAR = "var";
	public static final String VXML_CHOICE = "choice";
	public static final String VXML_IBMLEXICON = "ibmlexicon";
	public static final String VXML_WORD = "word";
	public static final String VXML_RETURN = "return";
	public static final String VXML_OPTION = "option";
	
	// the different attributes
	public static final String VXML_SPELLING_ATTR = "spelling";
	public static final String VXML_PRONUNCIATION_ATTR = "pronunciation";
	/**
	 * Holds the hyphen exactly as it must appear in the markup, unlike the Java constant name.
	 */
	public static final String VXML_SOUNDSLIKE_ATTR = "sounds-like";
	public static final String VXML_SRC_ATTR = "src";
	public static final String VXML_NAME_ATTR = "name";
	public static final String VXML_EXPR_ATTR = "expr";
	public static final String VXML_NAMELIST_ATTR = "namelist";
	public static final String VXML_CHARSET_ATTR = "charset";

	// the different characters/strings associated with tags 
	public static final String VXML_OPENING_COMMENT = "<!--";
	public static final String VXML_CLOSING_COMMENT = "-->";
	/**
	 * The CDATA opener and closer form a pair, just as the two comment delimiters above do.
	 */
	public static final String VXML_OPENING_CDATA = "<![CDATA[";
	public static final String VXML_CLOSING_CDATA = "]]>";
	public static final String VXML_NORMAL_TAG_START = "<";
	public static final String VXML_NORMAL_TAG_END = ">";
	/**
	 * Differs from the normal tag end by the slash, which closes an element that has no end tag.
	 */
	public static final String VXML_EMPTY_TAG_END = "/>";

	/**
	 * These names carry the SRG_XML prefix and are grouped apart from the VXML element names
	 * above.
	 */
	public static final String VXML_SRG_XML_RULE = "rule";
	public static final String VXML_SRG_XML_ITEM = "item";
	public static final String VXML_SRG_XML_TOKEN = "token";
	
} // VXMLTag
