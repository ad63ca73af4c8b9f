package com.ibm.voicetools.editor.voicexml.model;

import com.ibm.sed.structured.text.IStructuredDocument;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Builds the markup text of one VoiceXML element and its children as a string. Each child is
 * rendered through its own getString, so it follows its own format setting.
 */
public class VXMLElement {
	
	// These are all the characters that are associated with a Voice XML tagged element.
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

	private String tagName;         // the name of the tag
	private String startTag;        // the start tag
	private String endTag;          // the end tag
	private String text;            // the text within the tag
	private boolean empty;          // whether the element is empty or not 
	private boolean comment;        // whether the tag has been placed in a comment
	private boolean format;         // whether you want to format the output string
	private boolean body;           // whether the element has a body (text)
	private Vector attributes;      // list of attributes associated with the element   
	private Vector children;        // list of children
	private IStructuredDocument flatModel; // Used to determine indenting for the element node
	private int cursorOffset;       // cursor position offset, used in determining indenting
	private int indent;             // how many tabs to it's left, used for indenting

	/**
	 * Constructor
	 */
	public VXMLElement(String tagName) {
		// Format stays false here, so getString writes the element with no added newlines or tabs.
		this.tagName = tagName;
		setIsEmpty(false);
		this.format = false;
		setTagInComment(false);
		setHasBody(false);
		attributes = new Vector();
		children = new Vector();
	}

	/**
	 * Constructor
	 */
	public VXMLElement(String tagName, int indent) {
		// Format is on. The start and end tags get indent tabs and the body gets indent+1 tabs.
		this.tagName = tagName;
		this.indent = indent;
		this.format = true;
		setIsEmpty(false);
		setTagInComment(false);
		setHasBody(false);
		attributes = new Vector();
		children = new Vector();
	}

	/**
	 * Constructor
	 */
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
		if (hasBody()) {
			return text;
		}

		return null;
	}

	/**
	 * Attributes are stored as ready-made name="value" strings in the order they are added.
	 * Setting the same name twice keeps both.
	 */
	public void setAttribute(String name, String value) {
		String attribute = name + equal + doubleQuote + value + doubleQuote;  // Attr name="value"
		attributes.addElement(attribute);
	}

	/**
	 * While the element is marked empty, added children are dropped. Children added before
	 * setIsEmpty(true) are kept but never written, because both string builders stop right after
	 * an empty start tag.
	 */
	public void appendChild(VXMLElement element) {
		if(!isEmpty()) {
			children.addElement(element);
		}
	}

	/**
	 * Builds the start tag from the tag name and attributes.
	 */
	private void setStartTag() {
		
		// Create a start tag that looks like : <name 
		startTag = lessThan + tagName;
		
		// Append all attributes like: myAttr="some value"
		// So, the start tag will look like : <name myAttr="some value" 
		for (int i=0; i<attributes.size(); i++) {
			// Each attribute is preceded by one space, e.g. <form id="f1" scope="doc".
			startTag = startTag + space + (String)attributes.elementAt(i);
		}

		// Add the rest of the tag symbols to complete the tag
		if (empty) {
			// EXAMPLE   : <mytag myAttr1="someValue" myAttr2="someOtherVal"/>
			// SPECIAL CASE (empty):         <name myAttr="someValue"/>
			startTag = startTag + forwardSlash + greaterThan;
			// If the tag is in a comment, then, enclose the tag with "<!-- " and " -->"
			if (isInComment()) {
				// An empty commented element closes its comment on the same tag, e.g. <!-- <audio
				// src="a.wav"/> -->.
				startTag = commentStart + space + startTag + space + commentEnd;
			}
			
		} else {
			// EXAMPLE    : <mytag myAttr1="someValue" myAttr2="someOtherVal">
			// NORMAL CASE (not empty):      <name myAttr="someValue">
			startTag = startTag + greaterThan;
			// If the tag is in a comment, then, enclose the tag with "<!-- "
			if (isInComment()) {
				// Only the opening comment marker goes here. The matching " -->" is added by
				// setEndTag, so both tags must be written or the comment stays open.
				startTag = commentStart + space + startTag;
			}
		}
	}

	/**
	 * Rebuilt on every call, so flags and attributes set after construction are reflected.
	 */
	public String getStartTag() {
		setStartTag();
		return startTag;
	}

	private void setEndTag() {
		// An end tag HAS to ALWAYS be in the format : </name> or </name> --> (if in a comment)
		endTag = lessThan + forwardSlash + tagName + greaterThan;
		if (isInComment()) {
			endTag = endTag + space + commentEnd;
		}
	}

	public String getEndTag() {
		
		// There is no end tag if the tag is empty!
		// EXAMPLE: <mytag myAttr="someValue"/> 
		if (empty) return null;
		// The comment marker comes after the closing tag, e.g. </form> -->.
		setEndTag();
		return endTag;
	}

	public String getString() {
		if (format) {
			return formatString();
		}
		return nonFormatString();
	}

	/**
	 * Example: indent 1, body "hi" and no children gives "\n\t<tag>\n\t\thi\n\t</tag>". Formatted
	 * children each begin with their own newline.
	 */
	private String formatString() {
		int i;

		// Start the string off with a newline
		String currStr = String.valueOf(newLine);

		// Get the tabbing for this tag and all of it's attributes
		for (i=0; i<indent; i++) {
			currStr = currStr + tab;
		}

		currStr = currStr + getStartTag();

		// An empty element writes only its start tag, and any body is ignored.
		if (isEmpty()) return currStr;
		
		// Body text is written before all children.
		if (hasBody()) {
			currStr = currStr + newLine;
			for (i=0; i<indent+1; i++) {
				currStr = currStr + tab;
			}
			currStr = currStr + getBody();
			for (i=0; i<children.size(); i++) {
				VXMLElement elem = (VXMLElement)children.elementAt(i);
				currStr = currStr + elem.getString();
			}
			currStr = currStr + newLine;
			for (i=0; i<indent; i++) {
				currStr = currStr + tab;
			}
			currStr = currStr + getEndTag();
		}
		else {
			// Without a body, children follow the start tag directly. The end tag goes on its own
			// line at this element's indent.
			for (i=0; i<children.size(); i++) {
				VXMLElement elem = (VXMLElement)children.elementAt(i);
				currStr = currStr + elem.getString();
			}
			currStr = currStr + newLine;
			for (i=0; i<indent; i++) {
				currStr = currStr + tab;
			}
			currStr = currStr + getEndTag();
		}

		return currStr;
	}

	/**
	 * Same order as formatString without whitespace, e.g. <prompt>hi</prompt>.
	 */
	private String nonFormatString() {
		String currStr= null;
		int i;

		currStr = getStartTag();

		if (isEmpty()) return currStr; 
			
		if (hasBody()) {
			currStr = currStr + getBody();
			for (i=0; i<children.size(); i++) {
				VXMLElement elem = (VXMLElement)children.elementAt(i);
				currStr = currStr + elem.getString();
			}
			currStr = currStr + getEndTag();		
		} else {
			for (i=0; i<children.size(); i++) {
				VXMLElement elem = (VXMLElement)children.elementAt(i);
				currStr = currStr + elem.getString();
			}
			currStr = currStr + getEndTag();
		}
		return currStr;
	}

	/**
	 * Returns the whitespace between the start of the cursor's line and the cursor,
	 * with tabs kept and every other character turned into a space.
	 */
	private String getIndentString() {

		// Needs flatModel, which only the four-argument constructor sets.
		String indentStr = "";
		try {
			// Get the line number of the current cursor
			int currentLineNum = flatModel.getLineOfOffset(cursorOffset);
			// Get the line offset which is used in conjunction with the offset to get the indent value
			int offset = ((IDocument)flatModel).getLineOffset(currentLineNum);
			// Get the numnber of spaces/tabs between the first character (of the existing line) and the cursor line
			int totalIndent = cursorOffset - offset;
			// totalIndent is the cursor's column on its line. A cursor 3 characters past the line
			// start gives 3 characters.
			char[] charArr = new char[totalIndent];

			// All the characters that are going to be used for setting for indentation are added to the char array
			for (int i=cursorOffset-1, j=0; j<totalIndent; j++, i--) {
				// Characters are read backwards from the one before the cursor, so charArr holds
				// the line prefix reversed.
				charArr[j] = ((IDocument)flatModel).getChar(i);
			}

			// Walking the array from its end restores left-to-right order. Non-tab characters
			// become spaces so the width still matches.
			for (int i=charArr.length-1; i>=0; i--) {
				if(charArr[i] == tab) {
					indentStr = indentStr + tab;
				}
				else {
					indentStr = indentStr + space;
				}
			}
		}
		catch (BadLocationException e) {
			// Every call that can throw runs before indentStr is appended to, so this path returns
			// "".
			System.out.println("BadLocationException is occuring in RDCWizard");
		}
		return indentStr;
	}

} // VXMLElement
