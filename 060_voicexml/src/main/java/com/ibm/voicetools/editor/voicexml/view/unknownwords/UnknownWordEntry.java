package com.ibm.voicetools.editor.voicexml.view.unknownwords;

import com.ibm.sed.model.xml.XMLNode;
import com.ibm.voicetools.ide.views.unknownwords.ToolsUnknownWordEntry;

/**
 * Represents the unknown word as well as the eventual XMLNode where the unknown
 * word came from. Also used primarily for internal use of adding words to the list
 */
public class UnknownWordEntry extends ToolsUnknownWordEntry {
	
	/**
	 * The node goes through setXMLNode, so a subclass that overrides the setter also applies here.
	 */
	public UnknownWordEntry(String word, XMLNode node) {
		unknownWord = word;
		this.node = null;
		setXMLNode(node);
	}

	public String getUnknownWord() {
		return unknownWord;
	}

	public XMLNode getXMLNode() {
		return node;
	}

	public void setXMLNode(XMLNode node) {
		this.node = node;
	}

	/**
	 * Always false, because an entry holds exactly one word and one node.
	 */
	public boolean hasMultipleItems() {
		return false;
	}
	public XMLNode node = null;
	private String unknownWord = null;
}
