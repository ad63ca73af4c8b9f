package com.ibm.voicetools.sed.actions;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Where the cursor of a VoiceXML editor's viewer stands in the document: the node there, whether
 * it is in the body of an element, and the values an attribute has across the document.
 */
public class ActionSupport {

	/**
	 * True when the cursor is in a text node whose parent is named tagname, or on a tag starting
	 * at the cursor: an open tag whose parent is tagname, or a close tag "</" of tagname itself.
	 * The character after the cursor is read too, so a cursor at the end of the document gives
	 * false.
	 */
	public static boolean isBodyOfElement(StructuredTextViewer startEditor, String tagname) {
		char ch;
		char nextch;
		try {
			Point selectedRange = startEditor.getSelectedRange();
			IDocument doc = startEditor.getDocument();
			ch = doc.getChar(selectedRange.x);
			nextch = doc.getChar(selectedRange.x + 1);
		} catch (BadLocationException excp) {
			return false;
		}
		Node node = currentPosGetVoiceXMLNode(startEditor);
		if (node == null || node.getParentNode() == null)
			return false;
		boolean cpyNode = node.getNodeType() == Node.TEXT_NODE;
		boolean parentNode = node.getParentNode().getNodeName().compareTo(tagname) == 0;
		if (!cpyNode && ch == '<') {
			cpyNode = true;
			if (nextch == '/')
				parentNode = node.getNodeName().compareTo(tagname) == 0;
		}
		return cpyNode && parentNode;
	}

	/**
	 * The non-blank values of the attribute attrName of all elements named tagName, in document
	 * order (duplicates kept); null when there are none.
	 */
	public static String[] getAttrValues(StructuredTextViewer startEditor, String tagName, String attrName) {
		Vector vector = new Vector();
		IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(startEditor.getDocument());
		if (!(model instanceof IDOMModel)) {
			if (model != null)
				model.releaseFromRead();
			return null;
		}
		try {
			NodeList nodeList = ((IDOMModel) model).getDocument().getElementsByTagName(tagName);
			for (int i = 0; i < nodeList.getLength(); i++) {
				NamedNodeMap attrs = nodeList.item(i).getAttributes();
				Node nameAttrNode = attrs == null ? null : attrs.getNamedItem(attrName);
				if (nameAttrNode == null || nameAttrNode.getNodeValue() == null)
					continue;
				String value = nameAttrNode.getNodeValue().trim();
				if (value.length() > 0)
					vector.add(value);
			}
		} finally {
			model.releaseFromRead();
		}
		return vector.isEmpty() ? null : (String[]) vector.toArray(new String[vector.size()]);
	}

	/**
	 * The node at the start of the selection.
	 */
	public static IDOMNode currentPosGetVoiceXMLNode(StructuredTextViewer startEditor) {
		Object node = ContentAssistUtils.getNodeAt(startEditor, startEditor.getSelectedRange().x);
		return node instanceof IDOMNode ? (IDOMNode) node : null;
	}
}
