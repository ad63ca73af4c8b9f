/*
 * Builds XML markup strings for a tree of grammar elements. Each element collects attributes as
 * name="value" strings and child elements, and getString renders its start tag, optional body
 * text, its children (recursively) and its end tag. Elements made with an indent-taking
 * constructor start each tag on a new line after that many tabs; elements made with the tag-only
 * constructor add no whitespace. Each child uses its own indent, not one derived from its parent.
 * A comment flag wraps an empty element in a whole comment; for a non-empty element, the start tag
 * opens the comment and the end tag closes it.
 */
package com.ibm.voicetools.model.srgxml;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;

public class SRGXMLElement {
	private static final char newLine = '\n';
	private static final char tab = '\t';
	private static final char space = ' ';

	// Markup fragments used to build tags
	private static final String equal = "=";
	private static final String doubleQuote = "\"";
	private static final String forwardSlash = "/";
	private static final String greaterThan = ">";
	private static final String lessThan = "<";
	private static final String commentStart = "<!--";
	private static final String commentEnd = "-->";
	// Tag name of this element
	private String tagName;
	// Generated start and end tags
	private String startTag;
	private String endTag;
	private String text;
	private boolean empty;
	private boolean comment;
	/**
	 * True for both constructors that take an indent; it makes getString choose formatString over
	 * nonFormatString.
	 */
	private boolean format;
	private boolean body;
	private Vector attributes;
	private Vector children;
	/**
	 * Used only by getIndentString, together with cursorOffset; the other constructors leave it
	 * null.
	 */
	private IStructuredDocument flatModel;
	private int cursorOffset;
	private int indent;
	/**
	 * Compact rendering with indent left at 0.
	 */
	public SRGXMLElement(String tagName) {
		this.tagName = tagName;
		setIsEmpty(false);
		format = false;
		setTagInComment(false);
		setHasBody(false);
		attributes = new Vector();
		children = new Vector();
	}

	public SRGXMLElement(String tagName, int indent) {
		this.tagName = tagName;
		this.indent = indent;
		format = true;
		setIsEmpty(false);
		setTagInComment(false);
		setHasBody(false);
		attributes = new Vector();
		children = new Vector();
	}
	public SRGXMLElement(String tagName, IStructuredDocument flatModel, int cursorOffset, int indent) {
		this.tagName = tagName;
		this.flatModel = flatModel;
		this.cursorOffset = cursorOffset;
		this.indent = indent;
		format = true;
		setIsEmpty(false);
		setTagInComment(false);
		setHasBody(false);
		attributes = new Vector();
		children = new Vector();
	}
	/**
	 * Takes effect on children only if called before appendChild; when true, getEndTag returns
	 * null and rendering stops at the self-closing start tag.
	 */
	public void setIsEmpty(boolean empty) {
		this.empty = empty;
	}
	public void setTagInComment(boolean comment) {
		this.comment = comment;
	}
	private boolean isEmpty() {
		return empty;
	}
	private boolean isInComment() {
		return comment;
	}
	private void setHasBody(boolean body) {
		this.body = body;
	}
	private boolean hasBody() {
		return body;
	}
	/**
	 * Any call, even with null text, switches rendering to the body branch.
	 */
	public void setBody(String text) {
		setHasBody(true);
		this.text = text;
	}
	public String getBody() {
		if (hasBody()) {
			return text;
		} else {
			return null;
		}
	}
	// Add Element Attributes
	public void setAttribute(String name, String value) {
		// Attributes are kept in insertion order and duplicate names are all kept; e.g. ("weight",
		// "2") stores weight="2".
		String attribute =
			new StringBuffer(String.valueOf(name)).append(equal).append(
				doubleQuote).append(value).append(
				doubleQuote).toString();
		attributes.addElement(attribute);
	}
	
	// Add Child Elements
	public void appendChild(SRGXMLElement element) {
		// Children of an empty element are discarded, not queued for later.
		if (!isEmpty()) {
			children.addElement(element);
		}
	}
	// Build Start Tag
	private void setStartTag() {
		// Rebuilt on every call, so attributes added after an earlier getStartTag still appear.
		startTag = new StringBuffer(lessThan).append(tagName).toString();
		for (int i = 0; i < attributes.size(); i++) {
			startTag =
				new StringBuffer(String.valueOf(startTag)).append(
					space).append(
					(String) attributes.elementAt(i)).toString();
		}
		// E.g. tag "item", attribute weight="2", empty and in comment gives <!-- <item
		// weight="2"/> -->.
		if (isEmpty()) {
			startTag =
				new StringBuffer(String.valueOf(startTag)).append(forwardSlash).append(
					greaterThan).toString();
			if (isInComment()) {
				startTag =
					new StringBuffer(commentStart).append(space).append(
						startTag).append(
						space).append(
						commentEnd).toString();
			}
		} else {
			startTag =
				new StringBuffer(String.valueOf(startTag)).append(greaterThan).toString();
			// The comment is left open here; setEndTag closes it, so start and end tags must be
			// emitted as a pair.
			if (isInComment()) {
				startTag =
					new StringBuffer(commentStart).append(space).append(startTag).toString();
			}
		}
	}
	public String getStartTag() {
		setStartTag();
		return startTag;
	}
	// Build End Tag
	private void setEndTag() {
		endTag =
			new StringBuffer(lessThan).append(forwardSlash).append(tagName).append(greaterThan).toString();
		if (isInComment()) {
			endTag =
				new StringBuffer(String.valueOf(endTag)).append(
					space).append(
					commentEnd).toString();
		}
	}
	public String getEndTag() {
		// Empty elements have no end tag; callers must handle null.
		if (isEmpty()) {
			return null;
		} else {
			setEndTag();
			return endTag;
		}
	}
	public String getString() {
		if (format) {
			return formatString();
		} else {
			return nonFormatString();
		}
	}
	private String formatString() {
		// E.g. indent 1, tag "one-of", no body, one empty child "item" built with indent 2 gives
		// "\n\t<one-of>\n\t\t<item/>\n\t</one-of>".
		String startTag = String.valueOf(newLine);
		for (int i = 0; i < indent; i++) {
			startTag =
				new StringBuffer(String.valueOf(startTag)).append(tab).toString();
		}
		startTag = new StringBuffer(String.valueOf(startTag)).append(getStartTag()).toString();
		if (isEmpty()) {
			return startTag;
		} else if (hasBody()) {				
			// The body text goes on its own line one tab deeper than the tag, and children follow
			// straight after the text.
			String body = new StringBuffer(String.valueOf(startTag)).append(newLine).toString();
			for (int i = 0; i < indent + 1; i++){
				body = new StringBuffer(String.valueOf(body)).append(tab).toString();
			}
			body = new StringBuffer(String.valueOf(body)).append(getBody()).toString();
			for (int i = 0; i < children.size(); i++) {
				SRGXMLElement element = (SRGXMLElement) children.elementAt(i);
				body = new StringBuffer(String.valueOf(body)).append(element.getString()).toString();
			}
			body = new StringBuffer(String.valueOf(body)).append(newLine).toString();
			for (int i = 0; i < indent; i++) {
				body = new StringBuffer(String.valueOf(body)).append(tab).toString();
			}			
			return new StringBuffer(String.valueOf(body)).append(getEndTag()).toString();
		} else {
			for (int i = 0; i < children.size(); i++) {
				SRGXMLElement element = (SRGXMLElement) children.elementAt(i);
				startTag = new StringBuffer(String.valueOf(startTag)).append(element.getString()).toString();
			}	
			startTag = new StringBuffer(String.valueOf(startTag)).append(newLine).toString();
			for (int i = 0; i < indent; i++) {
				startTag = new StringBuffer(String.valueOf(startTag)).append(tab).toString();
			}			
			return new StringBuffer(String.valueOf(startTag)).append(getEndTag()).toString();
		}		
	}
	/**
	 * No whitespace is added here, but each child still renders in its own mode.
	 */
	private String nonFormatString() {
		String startTag = getStartTag();
		if (isEmpty()) {
			return startTag;
		} else if (hasBody()) {
			String body = new StringBuffer(String.valueOf(startTag)).append(getBody()).toString();
			for (int i = 0; i < children.size(); i++) {
				SRGXMLElement element = (SRGXMLElement) children.elementAt(i);
				body = new StringBuffer(String.valueOf(body)).append(element.getString()).toString();
			}
			return new StringBuffer(String.valueOf(body)).append(getEndTag()).toString();
		} else {
			for (int i = 0; i < children.size(); i++) {
				SRGXMLElement element = (SRGXMLElement) children.elementAt(i);
				startTag = new StringBuffer(String.valueOf(startTag)).append(element.getString()).toString();
			}	
			return new StringBuffer(String.valueOf(startTag)).append(getEndTag()).toString();
		}
	}
	/**
	 * Returns a whitespace string as wide as the text from the start of the cursor's line up to
	 * the cursor: tabs stay tabs and every other character becomes a space. E.g. "\t ab" before
	 * the cursor gives a tab followed by three spaces.
	 */
	private String getIndentString() {
		String indentString = "";
		int line = 0;
		int lineoffset = 0;
		int offset = 0;
		char[] charArray = null;
		char ch ;
		try {
			// Needs the document from the four-argument constructor. A BadLocationException here
			// or in the read loop is only printed, and the empty string is returned.
			line = flatModel.getLineOfOffset(cursorOffset);
			lineoffset = flatModel.getLineOffset(line);
			offset = cursorOffset - lineoffset;
			charArray = new char[offset];
			int charOffset = cursorOffset - 1;
			// Reads backward from the character just before the cursor, so the array holds the
			// line in reverse.
			for (int i = 0; i < offset; i++) {
				  ch = flatModel.getChar(charOffset);
				  charArray[i] = ch;
				  charOffset--;
			}
			// Walks the array from its end to restore left-to-right order.
			for (int i = offset - 1; i >= 0; i--) {
				if(charArray[i] == tab) {
					indentString = new StringBuffer(String.valueOf(indentString)).append(tab).toString();					
				} else {
					indentString = new StringBuffer(String.valueOf(indentString)).append(space).toString();
				}
			}				
			return indentString;			
		} catch(BadLocationException e) {
			System.out.println("BadLocationException is occuring in RDCWizard");
		}
		return indentString;
	}
}
