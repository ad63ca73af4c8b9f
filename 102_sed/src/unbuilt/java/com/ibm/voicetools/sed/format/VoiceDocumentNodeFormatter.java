package com.ibm.voicetools.sed.format;

import com.ibm.sed.adapters.format.FormatData;
import com.ibm.sed.adapters.format.Formatter;
import com.ibm.sed.model.xml.XMLNode;

import org.w3c.dom.Node;

/**
 * Formatter for a document node. Children nodes are formatted calling each
 * child node's formatter, by the "self-enlightment" concept.
 */
public class VoiceDocumentNodeFormatter extends VoiceNodeFormatter {
	private static final String copyright = "(c) Copyright Example Corp 2001."; //$NON-NLS-1$

	protected static Formatter instance = null;

	/**
	 * Format all the children for a node
	 */
	protected void formatChildren(XMLNode documentNode, FormatData options) {
		String indent = editorUniqueGetIndent();
		String currentIndent = options.getCurrentIndent();
		// Width left after the current indent, e.g. line width 80 with a 4-character indent leaves
		// 76; the extra child indent is not subtracted.
		int availableLineWidth = options.getAvailableLineWidth()
				- currentIndent.length();

		((Node) documentNode).normalize();
		XMLNode child = (XMLNode) ((Node) documentNode).getFirstChild();
		XMLNode nextChild = null;
		while (child != null) {
			nextChild = child;
			// The sibling is saved before formatting because formatting may change the tree around
			// the child.
			child = (XMLNode) ((Node) nextChild).getNextSibling();
			Formatter childFormatter = getFormatterFor(nextChild);
			FormatData childOptions = childFormatter.getFormatData();
			childOptions.setCurrentIndent(currentIndent + indent);
			childOptions.setAvailableLineWidth(availableLineWidth);
			childOptions.setClearAllBlankLines(options.getClearAllBlankLines());
			childFormatter.format(nextChild, childOptions);
			// skip to sibling:
			// the formatted node may have replaced its following sibling,
			// so re-read the sibling when the saved one was detached
			if (child != null && ((Node) child).getParentNode() == null) {
				child = (XMLNode) ((Node) nextChild).getNextSibling();
			}
		}
	}

	/**
	 * A null node formats nothing.
	 */
	protected void formatNode(XMLNode node, FormatData options) {
		if (node != null) {
			formatChildren(node, options);
		}
	}

	/**
	 * One shared instance, created on the first call.
	 */
	public static Formatter getInstance() {
		if (instance == null) {
			instance = new VoiceDocumentNodeFormatter();
		}
		return instance;
	}

	/**
	 * Returns the indent string configured in the voice format strategy.
	 */
	protected String editorUniqueGetIndent() {
		String i = VoiceFormatStrategyImpl.getInstance().getIndent();
		return i;
	}
}
