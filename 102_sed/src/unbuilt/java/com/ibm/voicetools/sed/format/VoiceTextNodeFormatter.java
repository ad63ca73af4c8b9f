/*
 * Formats one text node of a structured XML model, either reflowing long or multi-line text into
 * lines that fit the editor width, or adding line breaks and indentation around shorter text.
 * formatNode chooses the case from the text length and the node's siblings, and from parents whose
 * end tag is missing. reflowText splits the words into lines. Either way the result replaces the
 * node through replaceNodeWith. The line width and blank-line clearing come from the
 * VoiceFormatStrategyImpl preferences, and getInstance hands out one shared formatter.
 */
package com.ibm.voicetools.sed.format;

import com.ibm.sed.adapters.format.FormatData;
import com.ibm.sed.adapters.format.Formatter;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.util.StringUtils;

import java.util.Vector;

import org.w3c.dom.Node;

public class VoiceTextNodeFormatter extends VoiceNodeFormatter {
private static final String copyright = "(c) Copyright Example Ltd 2001."; 

	// This class knows a VoiceTextNode(s) is a special case when trying
	// to format...
 protected static Formatter instance = null;
 
 protected void formatNode(XMLNode node, FormatData data) {
 		if (node == null)
 			return;
 		String l = ((StructuredModel)node.getModel()).getFlatModel().getLineDelimiter();
 		int availableLineWidth = data.getAvailableLineWidth();
 		int lineWidth = availableLineWidth;
 		int width = editorUniqueGetLineWidth();

 		XMLNode parentNode = (XMLNode) node.getParentNode();
 		XMLNode nextNode = (XMLNode) node.getNextSibling();
 		String indent = data.getCurrentIndent();

 		String nodeValue = getCompressedNodeText(node, data);

 		// Reflow runs when the compressed text is wider than the available space or holds CR or
 		// LF. Each line gets the editor width minus the indent length, so width 80 with a 4-wide
 		// indent allows 76 characters.
 		if (nodeValue.length() > availableLineWidth || nodeValue.indexOf("\r") != -1 || nodeValue.indexOf("\n") != -1) {
 			// If this is too long reflow the text
 			int len = width - getIndentationLength(indent);
 			Vector v = reflowText(nodeValue, len, len);
 			int lc = v.size();
 			String newText = new String();
 			// Non-blank lines get a delimiter plus indent, while blank lines get only a delimiter,
 			// so paragraph breaks survive without trailing indentation.
 			for (int i = 0; i < lc; i++) {
 				if (((String)v.elementAt(i)).trim().length() > 0)
 					newText = newText + l + indent + (String)v.elementAt(i);
 				else
 					newText = newText + l;
 			}
 			// Append the proper line return and indent if needed
 			if (node.getNextSibling() == null) {
 				// For the last child, the text ends on the parent's indent so the parent's end tag
 				// starts its own line. When the parent has no end tag, nothing is appended.
 				if (!isEndTagMissing(parentNode)) {
 					String pIndent = getNodeIndent(parentNode);
 					if (!newText.endsWith(l + pIndent))
 						newText = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(newText, l), pIndent);
 				}
 			} else {
 				if (!newText.endsWith(l + indent))
 					newText = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(newText, l), indent);
 			}
 			// Returning here keeps the sibling handling below from padding the reflowed text a
 			// second time.
 			replaceNodeWith(node, newText);
 			return;
 		}

 		// If only child then don't add blank lines...
 		if (nodeHasSiblings(node)) {
 			if (nodeValue.trim().length() > 0)
 				nodeValue = StringUtils.insertIfNotStartWith(StringUtils.insertIfNotStartWith(nodeValue, indent), l);

 			if (node.getNextSibling() == null) {
 				// Climbs past ancestors with no end tag to the element whose end tag actually
 				// follows, and takes its indent.
 				while (isEndTagMissing(parentNode)) {
 					parentNode = (XMLNode) parentNode.getParentNode();
 				}
 				String pIndent = getNodeIndent(parentNode);
 				if (!nodeValue.endsWith(l + pIndent))
 					nodeValue = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(nodeValue, l), pIndent);
 			} else {
 				// add an appropriate line return
 				if (!nodeValue.endsWith(l + indent)) {
 					// Before a comment, a break is added only if the comment spans lines, or if
 					// this node's raw text ends with a line delimiter followed only by blanks. A
 					// comment that shared a line with the text therefore stays on it.
 					if ((node.getNextSibling().getNodeType()) == Node.COMMENT_NODE) {
 						boolean needsBreak = false;
 						String innerText = node.getNextSibling().getNodeValue();
 						int lineDelIndex = StringUtils.indexOfLineDelimiter(innerText);

 						if (lineDelIndex != -1) {
 							needsBreak = true;
 						}

 						innerText = getNodeText(node);

 						lineDelIndex = StringUtils.indexOfLastLineDelimiter(innerText);
 						if (lineDelIndex != -1 && StringUtils.indexOfNonblank(innerText, lineDelIndex) == -1) {
 							needsBreak = true;
 						}

 						if (needsBreak) {
 							nodeValue = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(nodeValue, l), indent);
 						}
 					} else {
 						nodeValue = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(nodeValue, l), indent);
 					}
 				}
 			}
 		} else {
 			// An only child gets no leading break. A trailing break is added only when the parent
 			// lacks an end tag, using the indent of the first ancestor above it that has one.
 			if (isEndTagMissing(parentNode)) {
 				parentNode = (XMLNode) parentNode.getParentNode();
 				while (isEndTagMissing(parentNode)) {
 					parentNode = (XMLNode) parentNode.getParentNode();
 				}
 				String pIndent = getNodeIndent(parentNode);
 				if (!nodeValue.endsWith(l + pIndent))
 					nodeValue = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(nodeValue, l), pIndent);
 			}
 		}

 		// At document level, whitespace-only text that is first or last among the children is
 		// emptied.
 		if (parentNode != null && parentNode.getNodeType() == Node.DOCUMENT_NODE) {
 			if (node.getNodeValue().length() > 0 && node.getNodeValue().trim().length() == 0) {
 				if (node.getPreviousSibling() == null || node.getNextSibling() == null) {
 					// strip out blank text inside top level tags
 					nodeValue = "";
 				}
 			}
 		}

 		// replace it
 		replaceNodeWith(node, nodeValue);
 }
 
	// Reflow the string into proposed width lengths. Pass the text, the preferred
	// line length of the first line and the preferred line length of the next lines
 protected Vector reflowText(String text, int lineOne, int lineN) {
 		Object wordToFormat = null;
 		String[] array;
 		// When blank lines are cleared, the default split is used. Otherwise the whitespace
 		// characters are kept as tokens, so CR and LF can force line ends.
 		if (editorUniqueGetClearAllBlankLines()) {
 			array = StringUtils.asArray(text);
 		} else {
 			array = StringUtils.asArray(text, " \t\n\r\f", true);
 		}
 		Vector outputVector = new Vector();
 		if (array == null || array.length <= 0) {
 			outputVector.add(text);
 			return outputVector;
 		}
 		StringBuffer cl = new StringBuffer();
 		// A leading "\r" adds no text but sets pcr, so a following "\n" ends the same line and a
 		// CRLF pair breaks only once.
 		if (array[0].compareTo("\r") != 0) {
 			cl.append(array[0]);
 		}
 		int llen = array[0].toString().length();
 		boolean pcr = false;
 		if (array[0].compareTo("\r") == 0) {
 			pcr = true;
 		}
 		int len = lineOne;

 		for (int i = 1; i < array.length; ++i) {
 			String forReal = array[i];
 			if (forReal.compareTo(" ") == 0 || forReal.compareTo("\t") == 0 || forReal.compareTo("\f") == 0) {
 				continue; //if white space
 			}

 			// A word wraps when the length plus one space plus the word exceeds the limit. For
 			// example, llen 70 and a 6-letter word against 76 gives 77, which wraps. After the
 			// first break the limit becomes lineN.
 			if (llen + 1 + forReal.length() > len || forReal.compareTo("\r") == 0 || forReal.compareTo("\n") == 0) {
 				//next word and blank exceeds len or is a line feed or carriage return
 				if (forReal.compareTo("\n") != 0 || pcr == false) {
 					outputVector.add(cl.toString());
 					cl = new StringBuffer();
 					llen = 0;
 					len = lineN;
 				}
 				pcr = forReal.compareTo("\r") == 0;
 			} else {
 				// A space goes only between words, never at the start of a fresh line.
 				if (cl.toString().trim().length() > 0)
 					cl.append(" ");
 			}
 			if (forReal.compareTo("\r") == 0 || forReal.compareTo("\n") == 0) { // skip line feeds and carriage returns
 				continue;
 			}
 			cl.append(forReal);
 			llen += 1 + forReal.length();
 		}
 		// add the last line.
 		outputVector.add(cl.toString());
 		return outputVector;
 }
 
 /**
  * Creates the shared formatter on the first call and returns that same object afterwards.
  */
 public static Formatter getInstance() {
 		if (instance == null) {
 			instance = new VoiceTextNodeFormatter();
 		}
 	
 		return instance;
 }

 // ---------------------- Prefs Ui specific methods
 
 	// The following methods read the Voice Tools Format
 	// Page Preferences.
 
 		protected int editorUniqueGetLineWidth() {
 				// The preference is read on every call, so a changed setting applies without a new
 				// formatter.
 				int lvLineWidth = VoiceFormatStrategyImpl.getInstance().getLineWidth();
 				return lvLineWidth;
 		}
 	
 		protected boolean editorUniqueGetClearAllBlankLines() {
 				boolean lvClearLines = VoiceFormatStrategyImpl.getInstance().getClearAllBlankLines();
 				return lvClearLines;
 		}
}
