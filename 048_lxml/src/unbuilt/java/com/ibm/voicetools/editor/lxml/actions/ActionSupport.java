/*
 * Answers questions about the XML node at the caret of a structured text viewer: which element it
 * is, whether the caret is in an element's body, and what an attribute holds. Each query starts
 * from currentPosGetXMLNode, which looks up the node at the selection start. getAttrValues instead
 * scans the whole document model. All methods are static and keep no state.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.sse.editor.StructuredTextViewer;
import com.ibm.sse.editor.internal.contentassist.ContentAssistUtils;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.sse.model.xml.document.XMLNode;
import com.ibm.sse.model.xml.internal.document.DocumentImpl;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionSupport {
	
	
	public static final String ACTION_NAME_LXML_IMPORT_PRONUNCIATION 	= "ImportPronunciationFile";
	public static final String ACTION_NAME_LXML_CREATE_PRONUNCIATION 	= "LXMLCreatePronunciationAction";
	public static final String ACTION_NAME_LXML_PLAY_PRONUNCIATION 		= "LXMLPlayPronunciationAction";

	
	
	public static final String DOT = ".";
	
	
	/**
	 * True when the caret is inside the text content of elementName. That is either a text node
	 * whose parent has that name, or a '<' of a tag in that context. For example, a caret on
	 * "</lexeme>" with elementName "lexeme" passes because the closing-tag node is itself named
	 * lexeme.
	 */
	public static boolean isBodyOfElement(StructuredTextViewer viewer,String elementName){
		char cur =0;
		char next=0;

		try{
			Point selectedRange = 	viewer.getSelectedRange();
			int index = selectedRange.x;
			IDocument document = viewer.getDocument();
			// Both the caret character and the one after it are read. A caret on the last
			// character makes the second read throw, and the method returns false.
			cur = document.getChar(selectedRange.x);
			next = document.getChar(selectedRange.x+1);
		}
		catch(BadLocationException e){
			return false;
		}
		XMLNode node = currentPosGetXMLNode(viewer);
		if (node == null){return false;}
		XMLNode parent = (XMLNode)node.getParentNode();
		if (parent == null){return false;}

		boolean bIsText=false;
		boolean bIsParentOK=false;
		
		if (node.getNodeType()==Node.TEXT_NODE){
			bIsText = true;
		}
		if (parent.getNodeName().compareTo(elementName) == 0){
			bIsParentOK = true;
		}
		// On a closing tag the node itself is the element in question
		if (!bIsText&&cur=='<'){
			if(next == '/'){
				bIsParentOK = node.getNodeName().compareTo(elementName) == 0;
			}
			bIsText=true;
		}
		return (bIsText&&bIsParentOK);
	}
	/**
	 * True only when the caret node is elementName and has a non-blank "next" attribute whose
	 * value is opened and closed by double quotes in the start tag's text. A single-quoted value
	 * returns false.
	 */
	public static boolean isElementWithNext(StructuredTextViewer viewer,String elementName){
		if(currentPosGetTagName(viewer)==null){
			return false;
		}
		if (currentPosGetTagName(viewer).compareTo(elementName) == 0){
			if (currentPosGetAttributeValue(viewer,"next")!=null){
				String text = currentPosGetXMLNode(viewer).getFirstStructuredDocumentRegion().getText();
				int newOffset = text.indexOf((char)'\"',text.indexOf("next",0));
				if (newOffset!=-1){
					newOffset = text.indexOf((char)'\"',newOffset + 1);
					if (newOffset!=-1){
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}	
	
	/**
	 * Like isElementWithNext, but for "src".
	 */
	public static boolean isElementWithSrc(StructuredTextViewer viewer,String elementName){
		if(currentPosGetTagName(viewer)==null){
			return false;
		}
		if (currentPosGetTagName(viewer).compareTo(elementName) == 0){
			if (currentPosGetAttributeValue(viewer,"src")!=null){
				String text = currentPosGetXMLNode(viewer).getFirstStructuredDocumentRegion().getText();
				int newOffset = text.indexOf('=',text.indexOf("src",0));
				// The first non-blank character after the '=' must be a double quote. For example,
				// src = "a.wav" passes, while src='a.wav' gives -1 and so returns false.
				newOffset = (newOffset!=-1 && text.substring(newOffset + 1).trim().startsWith("\"")) ? text.indexOf((char)'\"',newOffset) : -1;
				if (newOffset!=-1){
					newOffset = text.indexOf((char)'\"',newOffset + 1);
					if (newOffset!=-1){
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	
	/**
	 * Returns the trimmed attribute value. It returns null when there is no node, no attribute
	 * map, no such attribute, or a value that is empty after trimming.
	 */
	public static String currentPosGetAttributeValue(StructuredTextViewer viewer,String attribute){
		XMLNode node = currentPosGetXMLNode(viewer);
		if(node==null){return null;}
		NamedNodeMap nnm = node.getAttributes();
		if (nnm==null){return null;}
		Node attr = nnm.getNamedItem(attribute);
		if(attr==null){return null;}
		if (attr.getNodeValue()==null){return null;}
		String temp = attr.getNodeValue().trim();
		if (temp.compareTo("") == 0){return null;}
		return temp;
	}
	
	/**
	 * Collects the trimmed, non-blank values of the attribute across every element with the given
	 * tag, in document order. Duplicates are kept. It returns null rather than an empty array when
	 * no element or no value is found.
	 */
	public static String[] getAttrValues(StructuredTextViewer viewer,String element,String attribute){
		DocumentImpl doc = (DocumentImpl) ((XMLModel)viewer.getModel()).getDocument();
		NodeList nodes = doc.getElementsByTagName(element);
		if (nodes.getLength()<=0){return null;}
		Vector v = new Vector();
		for (int j = 0; j < nodes.getLength(); j++) {
			Node iNode = nodes.item(j);
			NamedNodeMap nnm = iNode.getAttributes();
			if (nnm!=null) {
				Node iAttrNode = nnm.getNamedItem(attribute);
				if (iAttrNode!=null) {
					if (iAttrNode.getNodeValue()!=null) {
						String temp = iAttrNode.getNodeValue().trim();
						if (temp.compareTo("") != 0){
							v.add(temp);
						}
					}
				}
			}
		}
		if (v.size()<=0){return null;}
		String[] result = new String[v.size()];
		for (int i = 0; i< v.size(); i++){
			result[i] = (String)v.elementAt(i);
		}
		return result;
	}

	public static String currentPosGetTagName(StructuredTextViewer viewer){
		XMLNode node = currentPosGetXMLNode(viewer);
		if (node==null){return null;}
		return node.getNodeName();
	}
	
	/**
	 * Only the start offset of the selection is used, so with a range selected the node is the one
	 * at its left end.
	 */
	public static XMLNode currentPosGetXMLNode(StructuredTextViewer viewer){
		Point selectedRange = 	viewer.getSelectedRange();
		
		XMLNode node = (XMLNode)ContentAssistUtils.getNodeAt(viewer,selectedRange.x);
		if (node == null){return null;}
		
		return node;
	}
	
}
