package com.ibm.voicetools.editor.voicexml.contentassist;

import com.ibm.sed.util.CommonXML;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Supports the document model for a fragment of JSV markup.
 * 
 * Creates a placeholder vxmljsvemptyfile.xml in the state location of the
 * model plugin and loads it as a DOM document.
 * 
 */
public class VoiceXMLJSPCreateModelForFragment {	
	/**
	 * The EmptyNodeList class to support creation of default a node list 
	 * 
	 */
	protected class EmptyNodeList implements NodeList {
		/**
		 * Always empty: length 0, and item() returns null for every index.
		 */
		public int getLength() {
			return 0;
		}
		public Node item(int index) {
			return null;
		}
	}
	
	/**
	 * Built once in getFilename() from the state location of the com.ibm.sed.model plugin.
	 */
	protected String fileName = null;
	protected Document document = null;
	/* the list of listeners */
	private List preferenceChangeListeners = new ArrayList(1);
	
	/**
	 * Creates a new basic empty default doc model
	 *  
	 * @return Document
	 */
	protected Document _getNewDocumentDOM2() {
		Document doc = null;
		doc = getDocumentBuilder().newDocument();
		Element rootElement = doc.createElement(getRootElementName());
    doc.appendChild(rootElement);
    return doc;
	}
	/**
	 * Creates a new vxmljsvemptyfile.xml file to be used by the jsv
	 *  model when this machine needs to support insertion of new 
	 *  markup
	 *  
	 * @param fname
	 *  name of file
	 */
	protected void createFile(String fname) {
		try {
			Writer writer = new FileWriter(fname);
			String str = VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + //$NON-NLS-1$ 
												VoiceXMLResourceHandler.getEncoding() + 
												VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") + //$NON-NLS-1$
												VoiceXMLResourceHandler.getDoctypeEntry() +
												VoiceXMLResourceHandler.getString("VoiceXMLStartTag") + //$NON-NLS-1$ 
												VoiceXMLResourceHandler.getXmlLang() +
												VoiceXMLResourceHandler.getString("VoiceXMLStartTagEnd") + //$NON-NLS-1$
												VoiceXMLResourceHandler.getString("VoiceXMLEndTag"); //$NON-NLS-1$
			writer.write(str, 0, str.length());
			writer.close();
			// Parses the new file right away; the returned document is not kept.
			_getParsedDocumentDOM2(fname);
		} catch (IOException e) {
		}
	}
	/**
	 * Parses the fragment model file into DOM, creating the file
	 * when it does not exist.
	 * 
	 * @param aFilename
	 * 		not used; the file from getFilename() is parsed
	 * @return a Document, or null if parsing failed
	 */ 
	protected Document _getParsedDocumentDOM2(String aFilename) {
		Document doc = null;
		DocumentBuilder parser = null;
        InputSource inputsource = null;
        FileReader freader = null;
		parser = getDocumentBuilder();
        
		try {
			// Always reads getFilename(); aFilename is ignored.
			freader = new FileReader(getFilename());
			inputsource = new InputSource(freader);
			doc = parser.parse(inputsource);
		} catch( FileNotFoundException e) {
			// A missing file is created here, but this call still returns null.
			createFile(getFilename());
		} catch (IOException e) {
		} catch (SAXException e) {
		} finally {
			if (freader != null) {
				try {
					freader.close();
				} catch (IOException e) {
				}
			}
		}
		// Null on any read or parse failure.
		return doc;
	}
	/**
	 * gets a new fresh doc for files that don't find vxml fragments
	 * @return a new document with only the root element
	 */
	public Document createDefaultEmptyFile() {
		Document doc = null;
		doc = _getNewDocumentDOM2();
		return doc;
	}
	/**
	 * Gets the Document model for the jsvfragment model
	 * @return the document, loaded on first use
	 */
	public Document getDocument() {
		// Loaded once. load() falls back to a new document holding only the root element.
		if (document == null)
			load();
		return document;
	}
	/**
	 * get Element object with name given.
	 * 
	 * @return an element or null
	 */
	public Element getElement(String aName) {
		Element element = null;
		if(document == null) load();
		if (document != null) {
			// Missing elements on the path are created in the in-memory document only; the file is
			// not rewritten.
			element = (Element) getNode(getRootElement(), aName);
		}
		return element;
	}
	/**
	 * gets Filename String.
	 * 
	 * @return the filename
	 */
	public String getFilename(){
		if (fileName == null) {
			fileName = Platform.getPlugin("com.ibm.sed.model").getStateLocation().toString() + "/" + "vxmljsvemptyfile.xml";
		}
		return fileName;
	}
    /**
     * Finds named child node.
     * Start at given parent node, and look
     * through it immediate children
     * for a node with that name.
     *
     * @return child node or null
     * 			if not found
     */
    protected Node getNamedChild(Node parent, String name) {
    	if (parent == null) return null;
        NodeList children = parent.getChildNodes();

        // Compares the names of all child nodes, not just elements; the first match wins.
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals(name))
                return children.item(i);
        }

        return null;
    }
    /**
	 * return Node object with name given. Missing elements along
	 * the "/" separated path are created.
	 *  
	 * @param root
	 * 		the node to start from
	 * @param aName
	 * 		the "/" separated path of element names
	 * @return the node at the end of the path
	 */
	public Node getNode(Node root, String aName) {
		// Example: "a/b" finds or creates "a" under root, then "b" under it. Repeated slashes are
		// skipped, and an empty path returns root itself.
		Node result = root;
		// search for search entry
		StringTokenizer subparts = new StringTokenizer(aName, "/");
		String part = null;
		while (subparts.hasMoreTokens()) {
			part = subparts.nextToken();
			if (getNamedChild(result, part) == null) {
				result.appendChild(result.getOwnerDocument().createElement(part));
			}
			result = getNamedChild( result, part);

		}
		return result;
	}	
	/**
	 * this return DOM model for filename 
	 * 
	 * @param aFilename
	 * 		the name of file   
	 */
	protected Document getParsedDocument(String aFilename) {
		Document doc = null;
		File file = null;
		if (aFilename != null ) {
			file = new File(aFilename);
			// A missing file is written first and then parsed.
			if( !file.exists()) {
				createFile(aFilename);
				doc = _getParsedDocumentDOM2(aFilename);
			}
			else {
				doc = _getParsedDocumentDOM2(aFilename);
			}
		}
		else {
			doc = null;		
		}
		return doc;
	}	
	/**
	 * Get rootElement object.
	 * 
	 */
	public Node getRootElement() {
		return getRootElement(getDocument());
	}
	public Node getRootElement(Document document) {
		if (document == null)
			return null;
		Node node = document.getFirstChild();
		// Stops at the first element child of any name, or at a non-element node carrying the root
		// name.
		while ((node != null) && (node.getNodeType() != Node.ELEMENT_NODE) && !(node.getNodeName().equals(getRootElementName()))) {
			node = node.getNextSibling();
		}
		return node;
	}
	/**
	 * Get rootElementString object.
	 * 
	 * @return the rootElementName
	 */
	public String getRootElementName() {
		// Root name for default documents. A created file gets a vxml root instead.
		return "settings";
	}
	/**
	 *  Loads new document model
	 */	
	public void load() {
		document = getParsedDocument(getFilename());
		if (document == null)
			document = createDefaultEmptyFile();
	}
	protected DocumentBuilder getDocumentBuilder() {
		return CommonXML.getDocumentBuilder();
	}
	
}
