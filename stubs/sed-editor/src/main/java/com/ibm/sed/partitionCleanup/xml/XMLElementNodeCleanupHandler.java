/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionCleanup.xml;

import com.ibm.sed.model.xml.XMLNode;

import org.w3c.dom.Node;

/** Cleanup of an element: cleans up its children. */
public class XMLElementNodeCleanupHandler extends XMLNodeCleanupHandler {
	public XMLNode cleanup(XMLNode node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE)
				cleanup((XMLNode) child);
		}
		return node;
	}
}
