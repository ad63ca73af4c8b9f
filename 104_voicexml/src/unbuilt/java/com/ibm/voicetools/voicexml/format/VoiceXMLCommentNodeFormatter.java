package com.ibm.voicetools.voicexml.format;

import com.ibm.sed.adapters.format.FormatData;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.util.StringUtils;
import com.ibm.voicetools.sed.format.VoiceCommentNodeFormatter;

/**
 * VoiceXMLCommentNodeFormatter formats a comment node. The caller of this
 * class should hold exclusive lock on the model while calling format() method.
 */
 
public class VoiceXMLCommentNodeFormatter extends VoiceCommentNodeFormatter {
	private static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$

	/**
	 * Formats indentation before the given dom node. The indentation is only
	 * formatted if the node value contains multi-lined text or the node has
	 * no previous sibling.
	 */
	protected void formatIndentationBeforeNode(XMLNode node, FormatData data) {
		// Single-line comments that follow a sibling get no indentation, so they stay on the
		// sibling's line. The first child, or any multi-line comment, is re-indented.
		if (node != null && (((StringUtils.indexOfLineDelimiter(node.getNodeValue()) != -1) || node.getPreviousSibling() == null))) {
				super.formatIndentationBeforeNode(node, data);
		}
	}
	/**
	 * formats a comment node. If the current node value contains multiple lines,
	 * indent each line appropriately
	 * 
	 * @param node the current node
	 * @param data [in/out] formatting data.
	 */
	protected void formatNode(XMLNode node, FormatData data) {
		if (node != null) {
			// Indentation is applied before the value is rewritten, so the comment start is placed
			// before its inner lines are aligned.
			formatIndentationBeforeNode(node, data);

			String text = node.getNodeValue();
			if (StringUtils.indexOfLineDelimiter(text) != -1) {
				// multi-lined comment: fix indentations
				
				String lineDelimiter = ((StructuredModel)node.getModel()).getFlatModel().getLineDelimiter();
				String currentIndent = data.getCurrentIndent();
				String indentUnit = editorUniqueGetIndent();				// adjust indentations of the inner text
				// Each continuation line becomes the delimiter plus current indent plus one unit.
				// With delimiter "\n", indent "  " and unit "  ", the text "a\n   b\n c" becomes
				// "a\n    b\n    c".
				text = adjustIndentations( text, lineDelimiter + currentIndent + indentUnit);

				// insert a newline and the current indentation before
				// the end delimiter
				text += lineDelimiter + currentIndent;
				// setNodeValue is skipped when the text is already formatted, so repeated
				// formatting leaves the node untouched.
				if (node.getNodeValue().compareTo(text) != 0) {
					node.setNodeValue(text);
				}
				
			}
			formatIndentationAfterNode(node, data);
		}
	}

	/**
	 * Adijusts the indentations so that every line begins with the given
	 * indentations string. Replaces the linedelimiter and the leading blanks with
	 * the given string
	 * 
	 * @param inputText
	 *            java.lang.String [in]
	 * @param indentSpaces
	 *            java.lang.String [in]
	 */
	protected String adjustIndentations(String inputText, String indentSpaces) {

		// The text must contain a line delimiter, since substring(0, -1) would throw. formatNode
		// only calls this after checking for one.
		String outputText = new String();
		int delimiterPos = StringUtils.indexOfLineDelimiter(inputText);
		int nextDelimiterPos;
		// set outputText without indentSpaces first
		outputText = inputText.substring(0, delimiterPos);
		while (delimiterPos != -1) {
			nextDelimiterPos = StringUtils.indexOfLineDelimiter(inputText, delimiterPos + 1);
			int firstNonblankPos = StringUtils.indexOfNonblank(inputText, delimiterPos);
			// a blank line ends at the next delimiter
			if (nextDelimiterPos != -1 && nextDelimiterPos < firstNonblankPos) {
				firstNonblankPos = nextDelimiterPos;
			}
			if (firstNonblankPos != -1) {
				if (nextDelimiterPos == -1) {
					outputText += indentSpaces + inputText.substring(firstNonblankPos);
				}
				else {
					outputText += indentSpaces + inputText.substring(firstNonblankPos, nextDelimiterPos);
				}
				delimiterPos = nextDelimiterPos;
			}
			else {
				// Only whitespace remains, so trailing blank lines and spaces are dropped.
				// formatNode adds the closing line afterwards.
				delimiterPos = -1;
			}
		}
		return outputText;
	}

	protected String editorUniqueGetIndent() {
		return VoiceXMLFormatStrategyImpl.getInstance().getIndent();
	}
}
