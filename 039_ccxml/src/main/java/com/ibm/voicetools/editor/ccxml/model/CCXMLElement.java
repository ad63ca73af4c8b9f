/*
 * Builds the markup text for a tree of CCXML elements: each element holds a tag name, attributes
 * as ready-made name="value" strings, optional body text and child elements, and getString renders
 * it recursively. Elements made with the indent constructor put each tag on a new line behind
 * tabs; the others render compactly with no added whitespace. The empty flag turns the element
 * into a self-closing tag and stops children from being added, and the comment flag wraps the
 * output in comment delimiters. Start and end tags are rebuilt on every request, so flag and
 * attribute changes made before rendering are always reflected.
 */
package com.ibm.voicetools.editor.ccxml.model;

import com.ibm.sed.structured.text.IStructuredDocument;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class CCXMLElement {

	private static final char newLine = '\n';
	private static final char tab = '\t';
	private static final char space = ' ';
	private static final String equal = "=";
	private static final String doubleQuote = "\"";
	private static final String forwardSlash = "/";
	private static final String greaterThan = ">";
	private static final String lessThan = "<";
	private static final String commentStart = "<!--";
	private static final String commentEnd = "-->";
	
	private String tagName;
	private String startTag;
	private String endTag;
	private String text;
	private boolean empty;
	private boolean comment;
	/**
	 * True only for elements built with the indent constructor; getString uses it to choose
	 * formatString over nonFormatString.
	 */
	private boolean format;
	private boolean body;
	/**
	 * Attribute strings in the order they were set; a name set twice is stored and rendered twice.
	 */
	private Vector attributes;
	/**
	 * Child elements, rendered after the body in the order they were appended.
	 */
	private Vector children;
	private IStructuredDocument flatModel;
	private int cursorOffset;
	/**
	 * Number of tabs written before this element's start and end tags in formatted output; stays
	 * zero with the first constructor.
	 */
	private int indent;
	
	/**
	 * CCXMLElement constructor.
	 * @param tagName java.lang.String
	 */
	public CCXMLElement(String tagName) {
		this.tagName = tagName;
		setIsEmpty(false);
		format = false;
		setTagInComment(false);
		setHasBody(false);
		attributes = new Vector();
		children = new Vector();
	}
	/**
	 * CCXMLElement constructor.
	 * @param tagName java.lang.String
	 * @param indent, int
	 */
	public CCXMLElement(String tagName, int indent) {
		this.tagName = tagName;
		this.indent = indent;
		format = true;
		setIsEmpty(false);
		setTagInComment(false);
		setHasBody(false);
		attributes = new Vector();
		children = new Vector();
	}
	/**
	 * setIsEmpty method.
	 * @param empty
	 */
	public void setIsEmpty(boolean empty) {
		this.empty = empty;
	}
	/**
	 * setTagInComment method.
	 * @param comment
	 */
	public void setTagInComment(boolean comment) {
		this.comment = comment;
	}
	/**
	 * isEmpty method.
	 * @return boolean
	 */
	private boolean isEmpty() {
		return empty;
	}
	/**
	 * isInComment method.
	 * @return boolean
	 */
	private boolean isInComment() {
		return comment;
	}
	/**
	 * setHasBody method.
	 * @param body
	 */
	private void setHasBody(boolean body) {
		this.body = body;
	}
	/**
	 * hasBody method.
	 * @return boolean
	 */
	private boolean hasBody() {
		return body;
	}
	/**
	 * setBody method.
	 * @param text
	 */
	public void setBody(String text) {
		// The flag is set even when text is null, and string concatenation then renders that body
		// as "null".
		setHasBody(true);
		this.text = text;
	}
	/**
	 * getBody method.
	 * @return java.lang.String
	 */
	public String getBody() {
		if(hasBody()) {
			return text;
		}
		return null;
	}
	/**
	 * setAttribute method.
	 * @param attributeName
	 * @param attributeValue
	 */
	public void setAttribute(String attributeName, String attributeValue) {
		// Example: setAttribute("expr", "x") stores expr="x"; the value is inserted as given, with
		// no escaping.
		String attributeTag = attributeName + equal + doubleQuote + attributeValue + doubleQuote;
		attributes.addElement(attributeTag);
	}
	/**
	 * appendChild method.
	 * @param child
	 */
	public void appendChild(CCXMLElement child) {
		// A child appended while the element is marked empty is silently dropped, so
		// setIsEmpty(true) should come only after deciding the element has no children.
		if(!isEmpty()) {
			children.addElement(child);
		}
	}
	/**
	 * setStartTag method.
	 */
	private void setStartTag() {
		// Example: tag "log" with one attribute expr="x" gives <log expr="x">, or <log expr="x"/>
		// when empty.
		startTag = lessThan + tagName;
		for(int i=0; i<attributes.size(); i++) {
			startTag = startTag + space + (String)(attributes.elementAt(i));
		}
		if(isEmpty()) {
			startTag += forwardSlash + greaterThan;
			// An empty element's whole tag sits inside one comment, such as <!-- <exit/> -->.
			if(isInComment()) {
				startTag = commentStart + space + startTag + space + commentEnd;
			}
		}
		else {
			startTag += greaterThan;
			if(isInComment()) {
				// Only the comment opener goes here; setEndTag adds the closer, so start tag, body
				// and children all fall inside the same comment.
				startTag = commentStart + space + startTag;
			}
		}
	}
	/**
	 * getStartTag method.
	 * @return java.lang.String
	 */
	public String getStartTag() {
		setStartTag();
		return startTag;
	}
	/**
	 * setEndTag method.
	 */
	private void setEndTag() {
		endTag = lessThan + forwardSlash + tagName + greaterThan;
		if(isInComment()) {
			endTag = endTag + space + commentEnd;
		}
	}
	/**
	 * getEndTag method.
	 * @return java.lang.String
	 */
	public String getEndTag() {
		// Self-closing elements have no closing tag, so callers get null.
		if(isEmpty()) {
			return null;
		}
		else {
			setEndTag();
			return endTag;
		}
	}
	/**
	 * getString method.
	 * @return java.lang.String
	 */
	public String getString() {
		if(format) {
			return formatString();
		}
		else {
			return nonFormatString();
		}
	}
	/**
	 * formatString method.
	 * @return java.lang.String
	 */
	private String formatString() {
		// Every formatted element starts on a new line; with indent 2 the start tag is preceded by
		// a newline and two tabs.
		String result = String.valueOf(newLine);
		for(int i=0; i<indent; i++) {
			result += tab;
		}
		result += getStartTag();
		if(isEmpty()) {
			return result;
		}
		// Body text goes on its own line, one tab deeper than the tag, before any children.
		if(hasBody()) {
			result += newLine;
			for(int i=0; i<indent+1; i++) {
				result += tab;
			}
			result += getBody();
			for(int i=0; i<children.size(); i++) {
				CCXMLElement child = (CCXMLElement)(children.elementAt(i));
				// Each child renders by its own format flag and indent, not the parent's, so
				// mixing constructors mixes layouts.
				result += child.getString();
			}
			result += newLine;
			for(int i=0; i<indent; i++) {
				result += tab;
			}
			result += getEndTag();
			return result;
		}
		for(int i=0; i<children.size(); i++) {
			CCXMLElement child = (CCXMLElement)(children.elementAt(i));
			result += child.getString();
		}
		// The closing tag goes on its own line at the same depth as the start tag.
		result += newLine;
		for(int i=0; i<indent; i++) {
			result += tab;
		}
		result += getEndTag();
		return result;
	}
	/**
	 * nonFormatString method.
	 * @return java.lang.String
	 */
	private String nonFormatString() {
		// Compact form: start tag, body, children and end tag are joined with no whitespace added.
		String result = getStartTag();
		if(isEmpty()) {
			return result;
		}
		if(hasBody()) {
			result = result + getBody();
			for(int i=0; i<children.size(); i++) {
				CCXMLElement child = (CCXMLElement)(children.elementAt(i));
				result += child.getString();
			}
			result += getEndTag();
			return result;
		}
		for(int i=0; i<children.size(); i++) {
			CCXMLElement child = (CCXMLElement)(children.elementAt(i));
			result = result + child.getString();
		}
		result += getEndTag();
		return result;
	}
	/**
	 * getIndentString method.
	 * @return java.lang.String
	 */
	private String getIndentString() {
		String indent = "";
		try {
			int line = flatModel.getLineOfOffset(cursorOffset);
			int lineOffset = ((IDocument)flatModel).getLineOffset(line);
			int lineIndent = cursorOffset - lineOffset;
			char[] indentArray = new char[lineIndent];
			int pos = cursorOffset - 1;
			for(int i=0; i<lineIndent; i++) {
				indentArray[i] = ((IDocument)flatModel).getChar(pos);
				pos--;
			}
			for(int i=lineIndent-1; i>=0; i--) {
				if(indentArray[i] == tab) {
					indent += tab;
				}
				else {
					indent += space;
				}
			}
		} catch(BadLocationException e) {
			System.out.println("BadLocationException is occuring in RDCWizard");
		}
		return indent;
	}

	
	
}
