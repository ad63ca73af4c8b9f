package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.structured.text.impl.FlatNode;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper methods for the CCXML text editor actions.
 * 
 */
public class ActionSupport {
	
	// hook codes
	public static final String											ACTION_NAME_CCXML_EDIT_REFERENCED_FILE =		"EditReferencedFile"; //$NON-NLS-1$
	
	// characters used often
	public static final String											DOT =														"."; //$NON-NLS-1$


public ActionSupport() {
	super();
}

/**
 * 
 * Returns true if the current SED text position in the surrounding that it is in the body of this element
 * (between begin and end tag names), otherwise it returns false.
 * 
 * @param textViewer com.ibm.sed.editor.StructuredTextViewer the current SED text viewer
 * @param elementName java.lang.String the tag name expected for testing.
 * @return boolean
 */
public static boolean isBodyOfElement(StructuredTextViewer textViewer, String elementName) {
	
	char charAtTextPosIs, charAfterTextPosIs;
	Node currentNode;
	Node parentNode;
	boolean isBody = false;
	
	try {
		// x is the start of the selection, which is the caret offset when nothing is selected.
		Point pointOfCurrentTextPos = textViewer.getSelectedRange();
		int posOfCurrentText = pointOfCurrentTextPos.x;
		IDocument doc = textViewer.getDocument();
		charAtTextPosIs = doc.getChar(pointOfCurrentTextPos.x);
		// Reading offset + 1 throws BadLocationException when the caret is on the last character,
		// so that position reports false.
		charAfterTextPosIs = doc.getChar(pointOfCurrentTextPos.x + 1);
	}
	catch (BadLocationException e) {
		// Any offset the document rejects yields false before the model is queried.
		return isBody;
	}
		
	currentNode = (org.w3c.dom.Node)currentPosGetCCXMLNode(textViewer);
	if (currentNode != null) {
		// The cast requires the parent to be an SED XMLNode.
		parentNode = (XMLNode)currentNode.getParentNode();
		if (parentNode != null) {
			boolean isCurrentNodeTextNode = currentNode.getNodeType() == Node.TEXT_NODE;
			boolean isParentNodeNamedAsExpected = parentNode.getNodeName().compareTo(elementName) == 0;
			// a '<' at the text position also counts as the body; for "</" the
			// current node itself (the end tag) has to carry the expected name
			if (!isCurrentNodeTextNode && charAtTextPosIs == '<') {
				isCurrentNodeTextNode = true;
				if (charAfterTextPosIs == '/') {
					isParentNodeNamedAsExpected = currentNode.getNodeName().compareTo(elementName) == 0;
				}
			}
			isBody = isCurrentNodeTextNode && isParentNodeNamedAsExpected;
		}
		else {
			isBody = false;  
		}
	}
	else {
		isBody = false; 
	}
		
	return isBody;
}

/**
 * 
 * Returns the value of the attribute named in attrNameToGetValueFor as a string if the
 * attribute is found, otherwise it returns null.
 * 
 * @param textViewer
 * @param attrNameToGetValueFor
 * @return java.lang.String
 */
public static String currentPosGetAttributeValue(StructuredTextViewer textViewer, String attrNameToGetValueFor) {
	
	String attrValue = null;
	NamedNodeMap ccxmlNodeAttributes;
	Node ccxmlNodeAttributesNode;
	
	Node ccxmlNodeContainingText = (org.w3c.dom.Node)currentPosGetCCXMLNode(textViewer);
	if (ccxmlNodeContainingText == null) {
		return attrValue;
	}
	ccxmlNodeAttributes = ccxmlNodeContainingText.getAttributes();
	if (ccxmlNodeAttributes == null) {
		return attrValue;
	}
	ccxmlNodeAttributesNode = ccxmlNodeAttributes.getNamedItem(attrNameToGetValueFor);
	if (ccxmlNodeAttributesNode == null) {
		return attrValue;
	}
	if (ccxmlNodeAttributesNode.getNodeValue() == null) {
		return attrValue;
	}
	attrValue = ccxmlNodeAttributesNode.getNodeValue().trim();
	// Values that are empty after trimming are reported as absent, the same as a missing
	// attribute.
	if (attrValue.compareTo("") == 0) //$NON-NLS-1$
	{
		attrValue = null;
	}
	return attrValue;
}

/**
 * 
 * Returns the non-empty values of the attribute named in attrNameToGetValueFor, taken from all
 * elements with the given tag name, in an array of strings; returns null if there are none.
 * 
 * @param textViewer
 * @param elementTagNameToGetValuesFor
 * @param attrNameToGetValueFor
 * @return java.lang.String[]
 */
public static String[] getAttrValues(StructuredTextViewer textViewer, String elementTagNameToGetValuesFor, String attrNameToGetValueFor) {
	String[] attrValues = null;
	NodeList elementsOfDoc;
	NamedNodeMap ccxmlNodeAttributes;
	Node ccxmlNodeAttributesNode;
	Vector valuesVector = new Vector();
	String attrValue = null;
	
	DocumentImpl docImpl = (DocumentImpl) (((XMLModel) (textViewer.getModel())).getDocument());
	
	elementsOfDoc = docImpl.getElementsByTagName(elementTagNameToGetValuesFor);
	// Returns null, not an empty array, when the document has no such element.
	if (elementsOfDoc.getLength() <= 0) return attrValues;
	
	for (int i = 0; i < elementsOfDoc.getLength(); i++) {
		Node ccxmlNodeContainingText = (Node) elementsOfDoc.item(i);
		ccxmlNodeAttributes = ccxmlNodeContainingText.getAttributes();
		if (ccxmlNodeAttributes == null) {
			continue;
		}
		ccxmlNodeAttributesNode = ccxmlNodeAttributes.getNamedItem(attrNameToGetValueFor);
		if (ccxmlNodeAttributesNode == null) {
			continue;
		}
		if (ccxmlNodeAttributesNode.getNodeValue() == null) {
			continue;
		}
		attrValue = ccxmlNodeAttributesNode.getNodeValue().trim();
		if (attrValue.compareTo("") == 0) //$NON-NLS-1$
		{
			continue;
		}
		valuesVector.add(attrValue);
	}
	// Also null when elements exist but none has a non-empty value. Otherwise the values keep
	// document order, and duplicates are kept.
	if (valuesVector.size() <= 0) return attrValues;
	attrValues = new String[valuesVector.size()];
	for (int i = 0; i < valuesVector.size(); i++) {
		attrValues[i] = (String) valuesVector.elementAt(i);
	}
	return attrValues;
}

/**
 * 
 * Returns the SED node of interest for the current CCXML text position.
 * 
 * @param textViewer
 * @return XMLNode
 */
public static XMLNode currentPosGetCCXMLNode(StructuredTextViewer textViewer) {
	TextViewer s = (TextViewer) textViewer;
	Point pointOfCurrentTextPos = s.getSelectedRange();
	int posOfCurrentText = pointOfCurrentTextPos.x;
	// getNode maps the caret offset to the model node at that offset, which may be null.
	XMLNode ccxmlNodeContainingCurrentText = (XMLNode) (textViewer.getModel()).getNode(posOfCurrentText);
	return ccxmlNodeContainingCurrentText;	
}

/**
 * 
 * Returns true if the current SED text position in the surrounding that the user is on
 * contains a certain element that can reference an external file with a src, otherwise
 * it returns false.
 * 
 * @param textViewer com.ibm.sed.editor.StructuredTextViewer the current SED text viewer
 * @param elementName java.lang.String the tag name expected for testing.
 * @return boolean 
 */
public static  boolean isElementWithSrc(StructuredTextViewer textViewer, String elementName) {
	// currentPosGetTagName is called twice, and each call looks the node up again at the current
	// caret.
	if (currentPosGetTagName(textViewer) == null) return false;
	// if we are here, then currentPosGetAttributeNodeValue() will not return null
	if (currentPosGetTagName(textViewer).compareTo(elementName) == 0 &&
			currentPosGetAttributeValue(textViewer, "src") != null) { //$NON-NLS-1$
		XMLNode node = currentPosGetCCXMLNode(textViewer);
		// The first flat node holds the text of the start tag, where the attribute and its quotes
		// appear.
		String s = ((FlatNode) node.getFirstFlatNode()).getText();
		// the value after src has to be enclosed in double quotes
		int i = s.indexOf('=', s.indexOf("src")); //$NON-NLS-1$
		i = (i != -1 && s.substring(i + 1).trim().startsWith("\"")) ? s.indexOf('"', i) : -1; //$NON-NLS-1$
		if (i != -1) {
			if (s.indexOf('"', i + 1) == -1) {
				return false;
			}
		}
		else {
			return false;		
		}
		return true;
	}
	else {
		return false;
	}
}

/**
 * 
 * Returns true if the current SED text position in the surrounding that the user is on
 * contains a certain element that can reference an external file with a next, otherwise
 * it returns false.
 * 
 * @param textViewer com.ibm.sed.editor.StructuredTextViewer the current SED text viewer
 * @param elementName java.lang.String the tag name expected for testing.
 * @return boolean 
 */
public static  boolean isElementWithNext(StructuredTextViewer textViewer, String elementName) {
	if (currentPosGetTagName(textViewer) == null) return false;
	// if we are here, then currentPosGetAttributeNodeValue() will not return null
	if (currentPosGetTagName(textViewer).compareTo(elementName) == 0 &&
			currentPosGetAttributeValue(textViewer, "next") != null) { //$NON-NLS-1$
		XMLNode node = currentPosGetCCXMLNode(textViewer);
		String s = ((FlatNode) node.getFirstFlatNode()).getText();
		// the value after next has to be enclosed in double quotes
		int i = s.indexOf('"', s.indexOf("next")); //$NON-NLS-1$
		if (i != -1) {
			if (s.indexOf('"', i + 1) == -1) {
				return false;
			}
		}
		else {
			return false;		
		}
		return true;
	}
	else {
		return false;
	}
}

/**
 * 
 * Returns the tag name of the node of interest for the current CCXML text position.
 * @param textViewer
 * @return java.lang.String
 */
public static String currentPosGetTagName(StructuredTextViewer textViewer) {
	
	String name = null;
	
	Node tagName = (org.w3c.dom.Node)currentPosGetCCXMLNode(textViewer);
	if (tagName == null) {
		return name;
	}
	// For a text node this is the DOM name "#text", not a tag name.
	name = tagName.getNodeName();
	return name;
}
}
