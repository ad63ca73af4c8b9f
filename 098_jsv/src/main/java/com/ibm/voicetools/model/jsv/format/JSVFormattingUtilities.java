package com.ibm.voicetools.model.jsv.format;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

/**
 * What the formatter and the cleanup of VoiceXML-JSP pages leave as they are.
 */
public class JSVFormattingUtilities {
	/**
	 * True for a JSP tag: a JSP action element (jsp:include, jsp:useBean, ...) or a node whose
	 * source is a JSP element ("<%", "<%=", "<%@", "<%!", "<%--").
	 */
	public static boolean isJSPTag(IDOMNode node) {
		if (node == null)
			return false;
		if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().startsWith("jsp:")) //$NON-NLS-1$
			return true;
		String source = node.getSource();
		return source != null && source.trim().startsWith("<%"); //$NON-NLS-1$
	}
}
