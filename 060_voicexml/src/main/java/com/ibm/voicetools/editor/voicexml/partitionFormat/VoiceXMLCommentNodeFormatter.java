package com.ibm.voicetools.editor.voicexml.partitionFormat;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionFormat.FormatContraints;
import com.ibm.sed.util.StringUtils;

import org.w3c.dom.Node;

public class VoiceXMLCommentNodeFormatter extends VoiceXMLNodeFormatter {
	
	protected void formatNode(XMLNode rNode, FormatContraints formatConstraints) {

		if (rNode != null) {  

			// reformat comment block if comment block contains line delimiter(s)
			String text = rNode.getNodeValue();
			// Only multi-line comments are re-indented; single-line comments keep their text as
			// is.
			if (StringUtils.containsLineDelimiter(text))
			{
				formatIndentationBeforeNode(rNode, formatConstraints);
				
				String lineDelimiter = ((StructuredModel) rNode.getModel()).getFlatModel().getLineDelimiter();
				String indent = formatConstraints.getCurrentIndent();
				String singleIndent = this.getFormatPreferences().getIndent();
				// The new indent is the model's line delimiter plus the current indent, so each
				// continued line starts with the delimiter, the parent indent and one extra indent
				// step.
				String adjustedText = adjustIndentations(text, lineDelimiter + indent, singleIndent);
				// The node is written only when the text changed, so an already formatted comment
				// causes no model edit.
				if (text.compareTo(adjustedText) != 0)
				{
					rNode.setNodeValue(adjustedText);                               
				}
			}

			if (nodeHasSiblings(rNode)) {

				// Indentation after the comment is skipped only when it has no next sibling and
				// follows a text node on the same line.
				if (rNode.getPreviousSibling() == null							// no sybling before us
				    || rNode.getPreviousSibling().getNodeType() != Node.TEXT_NODE	// previous sibling is not text
				    || StringUtils.containsLineDelimiter(rNode.getPreviousSibling().getNodeValue()) // previous sibling contains line delim
				    || rNode.getNextSibling() != null)
					formatIndentationAfterNode(rNode, formatConstraints);
			}
		}
		return;

	}

	/**
	 * Adds the newIndent after each line delimiter in the string applying singleIndent as the increment
	 * to indent structured areas. Does not modify blank lines.
	 * @param oldText java.lang.String
	 * @param newIndent java.lang.String
	 * @param singleIndent java.lang.String
	 * @return java.lang.String
	 */
	protected String adjustIndentations
	(
		String oldText,
		String newIndent,
		String singleIndent
	) {

		// Precondition: oldText contains a line delimiter, as formatNode checks; otherwise
		// endLineIndex is -1 before the first substring.
		String newText = new String();

		int endLineIndex = StringUtils.indexOfLineDelimiter(oldText);
		newText = oldText.substring(0, endLineIndex);
		while (endLineIndex != -1)	// for each line in comment text
		{
			// A delimiter counts one character, or two for a "\r\n" pair, so the next search
			// starts past the whole pair.
			int endLineDelimLen = 1;
			// check if the end-of-line is actually end-of-line followed by carriage return
			String subString = oldText.substring(endLineIndex, endLineIndex + 1);
			if (subString.compareTo("\r") == 0 && oldText.length() > endLineIndex + 1) {//$NON-NLS-1$
				subString = oldText.substring(endLineIndex + 1, endLineIndex + 2);
				if (subString.compareTo("\n") == 0) {	//$NON-NLS-1$
					endLineDelimLen = 2;
				}
			}
			int endNextLineIndex = StringUtils.indexOfLineDelimiter(oldText, endLineIndex + endLineDelimLen);
			int startTextIndex = StringUtils.indexOfNonblank(oldText, endLineIndex);
			if (startTextIndex != -1)	// line is not blank
			{
				if (endNextLineIndex == -1)	// at the end of the last line
					newText += newIndent + singleIndent + oldText.substring(startTextIndex);
				else if (endNextLineIndex != -1 && endNextLineIndex < startTextIndex)	// no text on next line
					newText += newIndent + singleIndent;
				else
					newText += newIndent + singleIndent + oldText.substring(startTextIndex, endNextLineIndex);
			}
			else	// line is blank
			{
				// A blank last line gets only the base indent, which lines up the closing part of
				// the comment with the node.
				if (endNextLineIndex == -1)	// at the end of the last line
					newText += newIndent;
				else
					newText += newIndent + singleIndent;
			}
			endLineIndex = endNextLineIndex;
		}
		return newText;
	}
}
