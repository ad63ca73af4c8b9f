package com.ibm.voicetools.editor.voicexml.partitionFormat;

import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionFormat.FormatContraints;
import com.ibm.sed.partitionFormat.Formatter;

import java.util.StringTokenizer;

import org.w3c.dom.Node;

public class VoiceXMLDocumentNodeFormatter extends VoiceXMLNodeFormatter {

	protected void formatChildren(XMLNode rParent, FormatContraints formatConstraints) {

		String singleIndent = this.getFormatPreferences().getIndent();
		String myNodeName = ""; //$NON-NLS-1$
		
		// get parent node's current indent 
		String currentIndent = formatConstraints.getCurrentIndent();

		// format children
		if (rParent != null) {

			// Merging adjacent text nodes first means each text run is seen once, as a single
			// sibling.
			rParent.normalize();
			XMLNode rSibling = null;
			XMLNode rChild = (XMLNode) rParent.getFirstChild();
			XMLNode rPreviousChild = null;
			
			while (rChild != null) {
				if (isProgressMonitorCanceled())
					break;

				// The next sibling is taken before formatting, because formatting can change the
				// tree.
				rSibling = rChild;
				rChild = (XMLNode) rSibling.getNextSibling();
				Formatter formatter = getFormatter(rSibling);
				FormatContraints sibFormatConstraints = formatter.getFormatContraints();
				StringTokenizer tokenizer;
				// By default each child is indented one step deeper than its parent.
				String sibCurrentIndent = currentIndent + singleIndent;

				// if this child is a text node which follows an element node and its first token begins with one of the listed characters, then the text node must be on the same line as the preceeding element
				if (rPreviousChild != null
				&& rSibling.getNodeType() == Node.TEXT_NODE 
				&& rPreviousChild.getNodeType() == Node.ELEMENT_NODE) {
					tokenizer = new StringTokenizer(rSibling.getNodeValue()," \t\n\r\f"); //$NON-NLS-1$
					if (tokenizer.hasMoreElements()) {
						myNodeName = tokenizer.nextToken();
						if (myNodeName != null && (myNodeName.startsWith("?") || myNodeName.startsWith("!")
						    || myNodeName.startsWith(".") || myNodeName.startsWith(";") || myNodeName.startsWith(","))) {
							// The indent is replaced by the marker "NOT", so the text stays on the
							// same line as the preceding element.
							sibCurrentIndent = "NOT"; //$NON-NLS-1$
						}
					}
				}

				sibFormatConstraints.setCurrentIndent(sibCurrentIndent);
				sibFormatConstraints.setClearAllBlankLines(formatConstraints.getClearAllBlankLines());

				formatter.setProgressMonitor(fProgressMonitor);

				formatter.format(rSibling, sibFormatConstraints);
				// Formatting can detach the saved next sibling; it is then read again from the
				// node just formatted.
				if (rChild != null && rChild.getParentNode() == null) {
					rChild = (XMLNode) rSibling.getNextSibling();	// next sibling was detached, fetch it again
				}

				rPreviousChild = rSibling;
			}
		}
	}
	protected void formatNode(XMLNode rNode, FormatContraints formatConstraints) {

		if (rNode != null) {
			formatChildren(rNode, formatConstraints);
		}
	}
}
