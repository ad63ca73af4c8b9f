package com.ibm.voicetools.model.vxml;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;

public class VXMLElement {

	private static final char  newLine			= '\n';
	private static final char  tab				= '\u0009';
	private static final char  space			= ' ';
	private static final String equal					= "=";
	private static final String doubleQuote				= "\"";
	private static final String forwardSlash			= "/";
	private static final String greaterThan				= ">";
	private static final String lessThan				= "<";
	private static final String commentStart			= "<!--";
	private static final String commentEnd				= "-->";

	private String				tagName;
	private String				startTag;
	private String				endTag;
	private String				text;
	private boolean				empty;					// tag is written 
														// as "<tag/>"
	private boolean				comment;				// is tag within a 
														// comment
	private boolean				format;
	private boolean				body;

	private Vector				attributes;
	private Vector				children;

	private IStructuredDocument	flatModel;				// used for 
														// getIndentString
	private int					cursorOffset;			// used for 
														// getIndentString
	private int					indent;					// needed for format

	public VXMLElement(String tagName) {

		this.tagName = tagName;
		setIsEmpty(false);
		this.format = false;
		setTagInComment(false);
		setHasBody(false);
		
		attributes = new Vector();
		children = new Vector();

	}

	public VXMLElement(String tagName, int indent) {

		this.tagName = tagName;
		this.indent = indent;
		this.format = true;
		setIsEmpty(false);
		setTagInComment(false);
		setHasBody(false);
		
		attributes = new Vector();
		children = new Vector();

	}

	public VXMLElement(String tagName, IStructuredDocument flatModel, int cursorOffset, int indent) {

		this.tagName = tagName;

		this.flatModel = flatModel;
		this.cursorOffset = cursorOffset;
		this.indent = indent;
		this.format = true;
		setIsEmpty(false);
		setTagInComment(false);
		setHasBody(false);
		
		attributes = new Vector();
		children = new Vector();

	}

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

	//tells whether body text is written
	//before the children
	private void setHasBody(boolean hasBody) {
		this.body = hasBody;
	}

	private boolean hasBody() {
		return body;
	}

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

	public void setAttribute(String name, String value) {
		String temp = name + equal + doubleQuote + value + doubleQuote;
		attributes.addElement(temp);
	}

	public void appendChild(VXMLElement element) {
		if (!isEmpty()) {
			children.addElement(element);
		}
	}

	private void setStartTag() {

		startTag = lessThan + tagName;

		for (int i = 0; i < attributes.size(); i++) {
			startTag = startTag + space + (String) attributes.elementAt(i);
		}

		if (isEmpty()) {
			startTag = startTag + forwardSlash + greaterThan;

			if (isInComment())
				startTag = commentStart + space + startTag + space + commentEnd;

		}
		else {

			startTag = startTag + greaterThan;

			if (isInComment())
				startTag = commentStart + space + startTag;

		}

	}

	public String getStartTag() {
		setStartTag();
		return startTag;
	}

	private void setEndTag() {

		endTag = lessThan + forwardSlash + tagName + greaterThan;

		if (isInComment())
			endTag = endTag + space + commentEnd;
	}

	public String getEndTag() {
		if (isEmpty())
			return null;
		else {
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

		String string = String.valueOf(newLine);

		for (int i = 0; i < indent; i++)
			string = string + tab;

		string = string + getStartTag();

		if (isEmpty()) {
			return string;
		}
		else {
			if (hasBody()) {

				string = string + newLine;

				for (int i = 0; i < indent + 1; i++)
					string = string + tab;
				string = string + getBody();

				for (int i = 0; i < children.size(); i++) {
					VXMLElement elt = (VXMLElement) children.elementAt(i);
					string = string + elt.getString();
				}

				string = string + newLine;

				for (int i = 0; i < indent; i++)
					string = string + tab;

				return string + getEndTag();

			}
			else {

				for (int i = 0; i < children.size(); i++) {
					VXMLElement elt = (VXMLElement) children.elementAt(i);
					string = string + elt.getString();
				}

				string = string + newLine;

				for (int i = 0; i < indent; i++)
					string = string + tab;

				return string + getEndTag();
			}

		}

	}

	private String nonFormatString() {

		String string = getStartTag();

		if (isEmpty()) {
			return string;
		} else {

			if (hasBody()) {
				string = string + getBody();

				for (int i = 0; i < children.size(); i++) {
					VXMLElement elt = (VXMLElement) children.elementAt(i);
					string = string + elt.getString();
				}

				return string + getEndTag();

			}
			else {

				for (int i = 0; i < children.size(); i++) {
					VXMLElement elt = (VXMLElement) children.elementAt(i);
					string = string + elt.getString();
				}
				return string + getEndTag();
			}

		}

	}

	private String getIndentString() {

		try {

			int currLineNum = flatModel.getLineOfOffset(cursorOffset);
			int currLineOffset = flatModel.getLineOffset(currLineNum);
			int relativeLineOffset = cursorOffset - currLineOffset;

			char[] indentChar = new char[relativeLineOffset];
			int currRegionOffset = cursorOffset - 1;
			int i = 0;

			while (i < relativeLineOffset) {
				indentChar[i] = flatModel.getChar(currRegionOffset);
				currRegionOffset--;
				i++;
			}

			String indentString = "";
			for (int j = relativeLineOffset - 1; j >= 0; j--) {

				if (indentChar[j] == tab)
					indentString = indentString + tab;
				else
					indentString = indentString + space;
			}

			return indentString;

		} catch (BadLocationException ble) {
		}
		;

		return "";
	}

}
