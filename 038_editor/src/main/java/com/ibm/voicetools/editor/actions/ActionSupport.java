/*
 * Static helpers that inspect the XML DOM node under the caret of a StructuredTextViewer. Every
 * query starts from currentPosGetXMLNode, which finds the node at the selection start through
 * ContentAssistUtils. The other helpers build on it to read the node's name or a trimmed attribute
 * value. They also test whether the caret is in an element's body, and whether an attribute is
 * written with double quotes in the element's start tag.
 */
package com.ibm.voicetools.editor.actions;

import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ActionSupport {

	public static boolean isBodyOfElement(StructuredTextViewer viewer, String elementName)
	{
		Point point;
		char char0, char1;
		try
		{
			// Only the selection start (x) matters; the selection length is ignored.
			point = viewer.getSelectedRange();
			IDocument doc = viewer.getDocument();
			char0 = doc.getChar(point.x);
			// When the caret is on the last character of the document, offset x+1 is out of range
			// and the method returns false.
			char1 = doc.getChar(point.x + 1);
		}
		catch (BadLocationException ble)
		{
			return false;			
		}
				
		IDOMNode node = currentPosGetXMLNode(viewer);
		if(node != null)
		{
			IDOMNode parentNode = (IDOMNode)node.getParentNode();
			if(parentNode != null)
			{
				boolean isTextNode = node.getNodeType()==Node.TEXT_NODE; 
				boolean isElementRightName = parentNode.getNodeName().compareTo(elementName)==0;
				// A caret on '<' counts as a body position even though the node there is not text.
				// For a closing tag "</", the node's own name is compared instead of its parent's.
				// Example: for "<prompt>Hi</prompt>" and "prompt", a caret inside "Hi" finds a
				// text node whose parent is prompt, so the result is true.
				if((!isTextNode) && (char0=='<'))
				{
					isTextNode = true;
					if (char1=='/')				
						isElementRightName = node.getNodeName().compareTo(elementName)==0;
				}		
				if((isTextNode) && (isElementRightName))
				{
					return true;
				}						
			}
		}
				
		return false;
	}

	public static String currentPosGetAttributeValue(StructuredTextViewer viewer, String name)
	{
		IDOMNode node = currentPosGetXMLNode(viewer);
		if(node == null) return null;
		
		NamedNodeMap attrMap = node.getAttributes();
		// Non-element nodes such as text return no attribute map, so they yield null here.
		if(attrMap == null) return null;

		Node attrNode = attrMap.getNamedItem(name);
		if(attrNode == null) return null;
		
		if(attrNode.getNodeValue() == null) return null;
		String val = attrNode.getNodeValue().trim();

		// Blank values count as absent. Example: " a.wav " gives "a.wav", while "  " gives null.
		if(val.compareTo("")==0) return null;
		return val;
	}

	public static IDOMNode currentPosGetXMLNode(StructuredTextViewer viewer)
	{		
		Point cursorPt = viewer.getSelectedRange();		
		// The returned node can be any DOM node type, text included, not only an element.
		IDOMNode node = (IDOMNode)ContentAssistUtils.getNodeAt(viewer,cursorPt.x);
		if (node!=null )
		{
		return node;
		}
		return null;
	}


	
	public static boolean isElementWithSrc(StructuredTextViewer viewer, String elemName)
	{
		return isElementWithAttribute(viewer,elemName, "src");
	}

	public static boolean isElementWithNext(StructuredTextViewer viewer, String elemName)
	{
		return isElementWithAttribute(viewer,elemName, "next");
	}

	
	public static boolean isElementWithAttribute(StructuredTextViewer viewer, String elemName, String attrName)
	{

		String elemStr = currentPosGetTagName(viewer);
		if(elemStr==null) 	
			return false;
		// A null elemName skips the name check, so an element of any name can match.
		if ((elemName!=null) && (currentPosGetTagName(viewer).compareTo(elemName) != 0))	 
			return false;
		if (currentPosGetAttributeValue(viewer , attrName ) == null)	 
			return false;
		
		// the attribute value must be enclosed in double quotes in the element's start tag
		String elementWholeText = currentPosGetXMLNode(viewer).getFirstStructuredDocumentRegion().getText();
		// Only double-quoted values pass: src="a.wav" gives true, while src='a.wav' gives false.
		int startPos = elementWholeText.indexOf(attrName);
		// This searches from the first occurrence of the attribute name for the '=' that follows
		// it.
		startPos = elementWholeText.indexOf('=', startPos);
		// trim skips whitespace after '=', so src = "a.wav" also passes. The ternary then moves
		// startPos to the opening quote.
		startPos = (startPos != -1 && elementWholeText.substring(startPos + 1).trim().startsWith("\"")) ? elementWholeText.indexOf('"', startPos) : -1;
		if (startPos != -1)
			{
			// A value with an opening quote but no closing quote yet, as while typing, gives
			// false.
			int endPos = elementWholeText.indexOf('"', startPos+1);
			if (endPos != -1)
				return true;
			else 
				return false;
			}
		return false;
	}


	public static String currentPosGetTagName(StructuredTextViewer viewer)
	{
		IDOMNode node = currentPosGetXMLNode(viewer);
		if(node == null) return null;
		// For a text node, DOM returns "#text", so element-name comparisons fail there.
		return node.getNodeName();
	}

}
