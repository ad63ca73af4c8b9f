/*
 * Builds the XML text of one grammar element and its subtree as a string. Callers create an
 * element, add attributes, an optional body and child elements, and set the empty or comment
 * flags; then getString renders it. Output is either compact or indented with a newline and tabs,
 * and each child renders itself by its own format flag. Start and end tags are rebuilt from the
 * current state on every call, so changes made before rendering are always reflected.
 */
package com.ibm.voicetools.editor.multipage.srgxml.internal;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class SRGXMLElement {
		
	private static final char newLine    	 = '\n';
	private static final char tab       	 = '\t';
	private static final char space       	 = ' ';
	
	private static final String equal        = "=";
	private static final String doubleQuote  = "\"";
	private static final String forwardSlash = "/";
	private static final String greaterThan  = ">";
	private static final String lessThan     = "<";
	private static final String commentStart = "<!--";
	private static final String commentEnd   = "-->";
	
	private String tagName;
	/**
	 * Hold the most recently built tags and are overwritten each time getStartTag or getEndTag is
	 * called.
	 */
	private String startTag;
	private String endTag;
	private String text;
	
	/**
	 * When true the element renders as a single self-closing tag, and any body and children are
	 * left out of the output.
	 */
	private boolean empty;
			
	/** Whether the tag is written in comment.*/
	private boolean comment;
	
	/**
	 * Selects the output style in getString: true gives newline-and-tab indentation, false gives
	 * compact text.
	 */
	private boolean format;
	
	/** Whether the element instance has any body.*/
	private boolean body;
	
	/** Attributes of this element.*/
	private Vector attributes;
	
	/** Sub-elements, nodes under this element.*/
	private Vector children;
	
	/** Document model.*/
	private IStructuredDocument flatModel;
	
	private int cursorOffset; /* used for computing indent */
	/** indentation.*/
	private int indent;
	
	/**
	 * Produces an element that renders compactly, with indent left at zero.
	 */
	public SRGXMLElement(String tagName) {
		
		this.tagName = tagName;
		setIsEmpty(false); // default not empty
		format = false;
		
		setTagInComment(false); // default not a comment
		setHasBody(false); // default without body
		
		attributes = new Vector();
		children = new Vector();
	}
	
	/**
	 * Produces an element that renders indented, with indent tab characters in front of its start
	 * tag and end tag.
	 */
	public SRGXMLElement(String tagName, int indent) {
		
		this.tagName = tagName;
		this.indent = indent;
		this.format = true;
		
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
	
	private void setHasBody(boolean body) {
		
		this.body = body;
	}
	private boolean hasBody() {
		
		return body;
	}
	
	public void setBody(String text) {

		setHasBody(true);
		this.text = text;
	}
	public String getBody() {

		if (hasBody())
			return text;
		else
			return null;
	}
	
	/**
	 * The value is placed between double quotes as given, so setting name "id" to "main" stores
	 * id="main"; attributes print in the order they were set.
	 */
	public void setAttribute(String name, String value) {
		
		String att = name + equal + doubleQuote + value + doubleQuote;
		attributes.addElement(att);
	}
	
	/**
	 * Children offered while the element is marked empty are dropped, so setIsEmpty(true) should
	 * come after any children are added.
	 */
	public void appendChild(SRGXMLElement e) {
		
		if (! isEmpty())
			children.addElement(e);
	}
	
	/**
	 * For tag "item" with one attribute weight="2", a non-empty element gives <item weight="2">,
	 * an empty one gives <item weight="2"/>, and an empty commented one gives <!-- <item
	 * weight="2"/> -->.
	 */
	private void setStartTag() {
		
		startTag = lessThan + tagName;
        for (int i=0; i<attributes.size(); i++)
            startTag = startTag + space + (String)attributes.elementAt(i);
        
        if (isEmpty()) {
    		startTag = startTag + forwardSlash + greaterThan;
    		if (isInComment()) {
    			startTag = commentStart + space + startTag + space + commentEnd;
    		}
    	    	
        } else {
    		startTag = startTag + greaterThan;
    	
    		if (isInComment()) {
    			// Only the comment opener is added here; the matching closer is appended to the
    			// end tag, so the whole element ends up inside a single comment.
    			startTag = commentStart + space + startTag;
    		}
    	}
	}
	public String getStartTag() {
		
		setStartTag();
		return startTag;
	}

		
	/**
	 * With comment set, tag "item" gives </item> -->, which closes the comment opened in the start
	 * tag.
	 */
	private void setEndTag() {
		
		endTag = lessThan + forwardSlash + tagName + greaterThan;
		
		if (isInComment()) {
			endTag = endTag + space + commentEnd;
		}
	}
	public String getEndTag() {
		
		// Empty elements have no end tag, and null is returned for them.
		if (isEmpty())
			return null;
		else
			setEndTag();
			return endTag;
	}
	
	public String getString() {
		
		if (format)
			return formatString();
		else
			return nonFormatString();
	}
	
	/**
	 * For indent 1, tag "item" and body "yes" with no children, the output is a newline, a tab,
	 * <item>, a newline, two tabs, yes, a newline, a tab, and then </item>.
	 */
	private String formatString() {
		
		String output = String.valueOf(newLine);
		
		for (int i=0 ; i<indent ; i++)
			output = output + tab;
				
		output = output + getStartTag();
				
		if (isEmpty()) {
			
			return output;
		
		} else {
		
			if (hasBody()) {
				
				output = output + newLine;
				for (int i=0 ; i<indent+1 ; i++) 
					output = output + tab;
					
				output = output + getBody();
			
				// Children follow the body directly, and each one supplies its own leading newline
				// when it is formatted.
				for (int i=0 ; i<children.size() ; i++) {
					SRGXMLElement tmp = (SRGXMLElement)children.elementAt(i);				
					output = output + tmp.getString();
				}
			
				output = output + newLine;
				for (int i=0 ; i<indent ; i++)
					output = output + tab;
			
				output = output + getEndTag();
			
				return output;
			
			} else {
			
				for (int i=0 ; i<children.size() ; i++) {
					SRGXMLElement tmp = (SRGXMLElement)children.elementAt(i);				
					output = output + tmp.getString();
				}
			
				output = output + newLine;
				for (int i=0 ; i<indent ; i++)
					output = output + tab;
			
				output = output + getEndTag();
			
				return output;
			}
		}
	}
	
	/**
	 * Concatenates start tag, body, children and end tag with no whitespace added; a formatted
	 * child still adds its own newlines and tabs.
	 */
	private String nonFormatString() {
		
		String output = getStartTag();
		
		if (isEmpty()) {
			
			return output;
		
		} else {
		
			if (hasBody()) {
			
				output = output + getBody();
			
				for (int i=0 ; i<children.size() ; i++) {
					SRGXMLElement tmp = (SRGXMLElement)children.elementAt(i);				
					output = output + tmp.getString();
				}
			
				output = output + getEndTag();
			
				return output;
			
			} else {
			
				for (int i=0 ; i<children.size() ; i++) {
					SRGXMLElement tmp = (SRGXMLElement)children.elementAt(i);				
					output = output + tmp.getString();
				}
			
				output = output + getEndTag();
			
				return output;
			}
		}
	}
	
	/**
	 * Computes an indent string from the text preceding the cursor offset on its line
	 */
	private String getIndentString() {
		
		String retval = "";
		try {
			/* get potential indent of the start tag */
			int lineNum = flatModel.getLineOfOffset(cursorOffset);
			int lineOffset = flatModel.getLineOffset(lineNum);
			int length = cursorOffset - lineOffset;
			char[] theString = new char[length];
			int off = cursorOffset - 1;
			for (int i=0; i<length; i++) {
				char c = flatModel.getChar(off);
				theString[i] = c;
	     		 off--;
			}
			for (int j=length-1; j>=0 ;j--) {
				 if (theString[j]=='\t') {
					 retval = retval + '\t';
				 }
				 else {
					 retval = retval + ' ';
				 }
			 }
		}
		catch (BadLocationException ex) { // Ignore this error.
		}
		
		return retval;
	}
}
