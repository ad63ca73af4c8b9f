/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.xml;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.w3c.dom.Node;

/** Writes the text of tags and attributes a content model asks for. */
public abstract class AbstractContentModelGenerator {
	public String getRequiredName(Node ownerNode, CMNode cmnode) {
		return cmnode == null ? null : cmnode.getNodeName();
	}

	public int getMinimalStartTagLength(Node node, CMElementDeclaration elementDecl) {
		return elementDecl == null ? 0 : elementDecl.getElementName().length() + 1;
	}

	public String getStartTagClose(Node parent, CMElementDeclaration elementDecl) {
		return elementDecl != null && elementDecl.getContentType() == CMElementDeclaration.EMPTY ? "/>" : ">";
	}

	public void generateTag(Node parent, CMElementDeclaration elementDecl, StringBuffer buffer) {
		String name = getRequiredName(parent, elementDecl);
		if (elementDecl.getContentType() == CMElementDeclaration.EMPTY)
			buffer.append('<').append(name).append("/>");
		else
			buffer.append('<').append(name).append("></").append(name).append('>');
	}
}
