/*
 * Formats .jsv pages with the XML formatter, but nodes that isJSPTag accepts get a do-nothing
 * formatter, so their text stays unchanged.
 */
package com.ibm.voicetools.model.jsv.format;

import org.eclipse.wst.sse.core.internal.format.IStructuredFormatter;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.eclipse.wst.xml.core.internal.provisional.format.NodeFormatter;
import org.w3c.dom.Node;

/**
 * Formats VoiceXML-JSP pages as XML; a JSP tag is left as it is.
 */
public class FormatProcessorJSV extends FormatProcessorXML {
	protected String getFileExtension() {
		return "jsv"; //$NON-NLS-1$
	}

	protected IStructuredFormatter getFormatter(Node node) {
		// The instanceof check is needed because isJSPTag takes an IDOMNode, not a plain DOM Node.
		if (node instanceof IDOMNode && JSVFormattingUtilities.isJSPTag((IDOMNode) node)) {
			return new NodeFormatter() {
				public void format(Node jspTag) {
				}
			};
		}
		return super.getFormatter(node);
	}
}
