package com.ibm.voicetools.editor.voicexml.partitionFormat;

import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionFormat.FormatContraints;
import com.ibm.sed.util.StringUtils;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.w3c.dom.Node;

/**
 * Formats text nodes, reflowing their words to the preferred line width when the text is too long,
 * spans lines, or sits among siblings.
 */
public class VoiceXMLTextNodeFormatter extends VoiceXMLNodeFormatter {

protected void formatNode(XMLNode node, FormatContraints contraints) {
	if (node == null)
		return;
	String baseLineDelimiter = ((StructuredModel)node.getModel()).getFlatModel().getLineDelimiter();
	String lineDelimiter = baseLineDelimiter;
	int lineWidth = getFormatPreferences().getLineWidth();
	XMLNode parentNode = (XMLNode)node.getParentNode();
	XMLNode siblingNode = (XMLNode)node.getNextSibling();
	String indent = null;
	
	// The "NOT" marker means the text starts mid-line, so reflowed lines get neither a line
	// delimiter nor an indent and are joined directly.
	if (contraints.getCurrentIndent().compareTo("NOT")==0) {
		// we are not at the beginning of a line, so we don't indent or break lines
		indent = "";
		lineDelimiter = "";
	}
	else
		indent = contraints.getCurrentIndent();
	
	// if this node itself fits in the remaining line width minus the
	// parent node name, it does not need to be reflowed.
	int availableSpace = 0;
	try {
		int startOffset = ((IndexedNode)node).getStartOffset();
		// Measures the whitespace between the start of the node's line and the node. For example,
		// width 72 with whitespace measuring 8 leaves 64.
		int startOfLine = ((IDocument)node.getFlatModel()).getLineInformationOfOffset(startOffset).getOffset();
		String whitespace = ((IDocument)node.getFlatModel()).get(startOfLine, startOffset - startOfLine);
		int decipheredWhitespaceLength = getIndentationLength(whitespace);
		availableSpace = getFormatPreferences().getLineWidth() - decipheredWhitespaceLength;
	} catch (BadLocationException e) {
		// A bad offset aborts formatting as a runtime exception.
		throw new SourceEditingRuntimeException(e);
	}
	String nodeText = getCompressedNodeText(node, contraints);
	// Leaves room for the parent's end tag; with 64 available and parent "prompt", text over 64 -
	// 6 - 3 = 55 characters is reflowed.
	boolean doReflow = nodeText.length() > availableSpace - node.getParentNode().getNodeName().length() - 3;
	doReflow |= StringUtils.containsLineDelimiter(nodeText);
	// if some sibling has a line delimiter, then they all
	// need indentation properly formatted as well, so they will
	// hang off the end of their own line.
	if (!doReflow && nodeHasSiblings(node))
	{
		String value = node.getNodeValue();
		doReflow = StringUtils.containsLineDelimiter(value);
		// unless it is followed by a single-line comment, reformatting is required.
		if (!doReflow)
		{
			// Single-line text among siblings is still reflowed unless the next sibling is a
			// comment with no line breaks.
			doReflow 
				= node.getNextSibling() == null || node.getNextSibling().getNodeType() != Node.COMMENT_NODE
						|| StringUtils.containsLineDelimiter(node.getNextSibling().getNodeValue());
		}
	}
	// Reflow is also forced by the parent's first flat node, whatever the checks above decided.
	if (doReflow ||  firstFlatNodeContainsLineDelimiters((XMLNode)node.getParentNode()))
	{
		// The reflow width is the full line width less this node's indent, not the available space
		// measured above.
		Vector v = reflowText(nodeText, lineWidth - getIndentationLength(indent));
		int count = v.size();
		String nodeValue = new String();
		for (int i = 0; i < count; i++) {
			// Blank reflowed lines become a bare delimiter, which keeps blank lines in the text.
			if (((String)v.elementAt(i)).trim().length() > 0)
				nodeValue += lineDelimiter + indent + (String)v.elementAt(i);
			else
				nodeValue += lineDelimiter;
		}
		// As the last child, the text ends with a line break plus the parent's indent, so the
		// parent's end tag lines up under its start tag.
		if (node.getNextSibling() == null) {
			// if this element's end tag is missing, the text node is the
			// last child in the missing end tagged element.
			if (!isEndTagMissing(parentNode)) {
				// place the text that follows after a line delimiter and the parent
				// element's indentation.
				String closeTagIndentation = getNodeIndent(parentNode);
				if (!nodeValue.endsWith(baseLineDelimiter + closeTagIndentation))
					nodeValue = StringUtils.appendIfNotEndWith(
						StringUtils.appendIfNotEndWith(nodeValue, baseLineDelimiter),
						closeTagIndentation);
			}
		}	
		else {
			// maintain blank line if need be 
			if (!nodeValue.endsWith(baseLineDelimiter + indent)) { 
				// Before a comment, a line break is added only if the text already ended on a
				// blank last line or the comment spans lines; otherwise the comment stays on the
				// same line.
				if (node.getNextSibling().getNodeType() == Node.COMMENT_NODE) {
					String nVal = getNodeText(node);
					boolean hasLastLine = StringUtils.indexOfLastLineDelimiter(nVal) != -1;
					if (hasLastLine) {
						// True only when nothing but whitespace follows the last line delimiter.
						hasLastLine = StringUtils.indexOfNonblank(nVal, StringUtils.indexOfLastLineDelimiter(nVal)) == -1;
					}
					String sibVal = node.getNextSibling().getNodeValue();
					boolean sibHasLines = StringUtils.containsLineDelimiter(sibVal);
					if (hasLastLine || sibHasLines) {
						nodeValue =	StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(nodeValue, baseLineDelimiter), indent);
					}
				} else {
					nodeValue = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(nodeValue, baseLineDelimiter), indent);
				}
			}
		}
		replaceNodeWith(node, nodeValue);
	}
	else
	{		
		// end formatting next to a missing end tag element only if we are the last text node child in that missing end tagged parent element.
        if (isEndTagMissing(parentNode))
        {
            // walk up to the first ancestor that has its end tag
            parentNode = (XMLNode)parentNode.getParentNode();
            // Starts from the grandparent and climbs while end tags are missing.
            while (isEndTagMissing(parentNode))
                parentNode = (XMLNode)parentNode.getParentNode();

            String closeTagIndentation = getNodeIndent(parentNode);
            if (!nodeText.endsWith(baseLineDelimiter + closeTagIndentation))
                nodeText = StringUtils.appendIfNotEndWith(StringUtils.appendIfNotEndWith(nodeText, baseLineDelimiter), closeTagIndentation);
        }
        
		// drop whitespace-only text at the start or end of the document.
		if (parentNode != null 
			&& parentNode.getNodeType() == Node.DOCUMENT_NODE
			&& node.getNodeValue().length() > 0
			&& node.getNodeValue().trim().length() == 0 
			&& (node.getPreviousSibling() == null || node.getNextSibling() == null))
		{
			nodeText = "";
		}	
		replaceNodeWith(node, nodeText);		
	}
}


/**
 * Reflows a string so that no token on a line will cause the end of a 
 * line to exceed 'maxLength'.
 * Tokens are obtained by breaking the string at whitespace.
 */
protected Vector reflowText(String text, int maxLength) {
	String[] tokens = null;
	
	if (getFormatPreferences().getClearAllBlankLines())
		tokens = StringUtils.asArray(text);
	else
		tokens = StringUtils.asArray(text, " \t\n\r\f", true);
	// With no tokens, the original text is returned as the single line.
	if ((tokens == null) || (tokens.length <= 0)) {
		Vector result = new Vector();
		result.add(text);
		return result;
	}

	Vector result = new Vector();
	StringBuffer lineBuffer = new StringBuffer();
	if (tokens[0].compareTo("\r")!=0)
		lineBuffer.append(tokens[0]);
	// A leading "\r" is not added to the buffer, but its length still counts toward the first
	// line.
	int lineLength = tokens[0].toString().length();
	boolean lastTokenWasCR = (tokens[0].compareTo("\r")==0);
	for (int i=1; i<tokens.length; i++) {
		String s = tokens[i];

		// skip whitespace tokens other than line breaks
		if (s.compareTo(" ")==0 || 
		   	s.compareTo("\t")==0 || 
		   	s.compareTo("\f")==0) {
		   		continue;
		}
   		
		boolean isCR = (s.compareTo("\r")==0);
		// Tokens are never split; a token longer than maxLength ends up alone on its line.
		if (((lineLength + 1 + s.length()) > maxLength) || 
		    (s.compareTo("\r")==0) ||
		    	(s.compareTo("\n")==0)) {
		    
			// write out this line
			if (!((s.compareTo("\n")==0) && lastTokenWasCR))
			{
				result.add(lineBuffer.toString());
				lineBuffer = new StringBuffer();
				lineLength = 0;
			}			
			
			// now start the next with the token
			lastTokenWasCR = isCR;
		}
		if ((s.compareTo("\r")!=0) && (s.compareTo("\n")!=0))				
		{
			// then append it if not a line break
            if (lineBuffer.toString().trim().length() > 0)
            {
    			lineBuffer.append(" ");
    			lineLength++;
    		}
			lineBuffer.append(s);
			lineLength += s.length();		
		}	
	}
	// always add the last possibly empty line to indicate the ending line delimiter
	result.add(lineBuffer.toString());
	return result;
}


/**
 * Not implemented; always returns null.
 */
protected Vector reflowText(String s, int minimumLength, int maximumLength) {
	return null;
}
}
