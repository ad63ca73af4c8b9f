/*
 * Holds string constants for CCXML markup: element names used as tag names, two further names, and
 * the literal delimiters that open and close comments, CDATA sections and tags.
 */
package com.ibm.voicetools.editor.ccxml.model;

/**
 * Tag name constants for CCXML elements
 */
public interface CCXMLTag {
	
	/**
	 * Element names in lower case, exactly as they appear after the opening angle bracket in a
	 * document.
	 */
	public final static String CCXML_ACCEPT = "accept";
	public final static String CCXML_AUTHENTICATE = "authenticate";
	public final static String CCXML_ASSIGN = "assign";
	public final static String CCXML_CCXML = "ccxml";
	public final static String CCXML_CREATECALL = "createcall";
	public final static String CCXML_CREATECCXML = "createccxml";
	public final static String CCXML_CREATECONFERENCE = "createconference";
	public final static String CCXML_DESTROYCONFERENCE = "destroyconference";
	public final static String CCXML_DIALOGSTART = "dialogstart";
	public final static String CCXML_DIALOGTERMINATE = "dialogterminate";
	public final static String CCXML_DISCONNECT = "disconnect";
	public final static String CCXML_ELSE = "else";
	public final static String CCXML_ELSEIF = "elseif";
	public final static String CCXML_EVENTHANDLER = "eventhandler";
	public final static String CCXML_EXIT = "exit";
	public final static String CCXML_FETCH = "fetch";
	public final static String CCXML_GOTO = "goto";
	public final static String CCXML_HOLD = "hold";
	public final static String CCXML_IF = "if";
	public final static String CCXML_JOIN = "join";
	public final static String CCXML_LOG = "log";
	public final static String CCXML_MOVE = "move";
	public final static String CCXML_REDIRECT = "redirect";
	public final static String CCXML_REJECT = "reject";
	public final static String CCXML_SCRIPT = "script";
	public final static String CCXML_SEND = "send";
	public final static String CCXML_TRANSITION = "transition";
	public final static String CCXML_UNJOIN = "unjoin";
	public final static String CCXML_VAR = "var";
	
	/**
	 * Name of the src attribute, followed by the name grammar.
	 */
	public final static String CCXML_SRC_ATTR = "src";
	public final static String CCXML_GRAMMAR = "grammar";
	
	/**
	 * Same comment delimiters that CCXMLElement writes around elements marked as in a comment.
	 */
	public final static String CCXML_OPENING_COMMENT = "<!--";
	public final static String CCXML_CLOSING_COMMENT = "-->";
	/**
	 * Delimiters of a CDATA section, whose content XML parsers do not treat as markup.
	 */
	public final static String CCXML_OPENING_CDATA = "<![CDATA[";
	public final static String CCXML_CLOSING_CDATA = "]]>";
	/**
	 * Tag delimiters; CCXML_EMPTY_TAG_END closes a self-closing tag, matching what CCXMLElement
	 * writes for empty elements.
	 */
	public final static String CCXML_NORMAL_TAG_START = "<";
	public final static String CCXML_NORMAL_TAG_END = ">";
	public final static String CCXML_EMPTY_TAG_END = "/>";

}
