package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.structured.text.impl.FlatNode;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that inspect the structured model at the caret of a StructuredTextViewer. Also
 * holds the action ids and the group used to register the editor actions.
 */
public class ActionSupport {
	
	public static final  String	ACTION_NAME_VOICEXML_LAUNCH_AUDIO                      = "VoiceXMLLaunchAudioAction" ; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_LAUNCH_TEXT                       = "VoiceXMLLaunchTextAction" ; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_LAUNCH_DEBUG_AUDIO                = "VoiceXMLLaunchDebugAction" ; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_LAUNCH_DEBUG_TEXT                 = "VoiceXMLLaunchDebugTextAction" ; //$NON-NLS-1$

	public static final  String	ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION              = "VoiceXMLVerifyPronunciationAction" ; //$NON-NLS-1$
	/**
	 * Derived id: "VoiceXMLVerifyPronunciationActionUserAction".
	 */
	public static final  String	ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION_USER_ACTION  = ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION + "UserAction" ; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_CREATE_PRONUNCIATION              = "VoiceXMLCreatePronunciationAction" ; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_GENERATE_POOL_PRONUNCIATION       = "VoiceXMLGeneratePoolPronunciationAction" ; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_PLAY_PRONUNCIATION                = "VoiceXMLPlayPronunciationAction" ; //$NON-NLS-1$
	
	public static final  String	GROUP_VOICEXML_PRONUNCIATION                           = "GROUP_VoiceXML_PRONUNCIATION"; //$NON-NLS-1$

	public static final  String	ACTION_NAME_VOICEXML_EDIT_GRAMMAR_FILE                 = "EditGrammarFile"; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_EDIT_AUDIO_FILE                	= "EditAudioFile"; //$NON-NLS-1$
	public static final  String	ACTION_NAME_VOICEXML_RDC_WIZARD                        = "RDCWizard"; //$NON-NLS-1$
	
	public static final String DOT = "."; //$NON-NLS-1$

    /**
     * Checks if the current cursor position is inside the body
     * of an element named tagname, or at its close tag
     * @param startEditor
     * @param tagname
     * @return
     */
    public static boolean isBodyOfElement(StructuredTextViewer startEditor,
     String tagname) {
        IDocument doc;
        char ch = 0;
        char nextch = 0;
        int indexPos = 0;
        try {
            Point selectedRange = startEditor.getSelectedRange();
            indexPos = selectedRange.x;
            doc = startEditor.getDocument();
            // Reads the character at the caret and the one after it. If either offset is outside
            // the document, the method answers false.
            ch = doc.getChar(selectedRange.x);
            nextch = doc.getChar(selectedRange.x + 1);
        }
        catch (BadLocationException excp) {
            return false;
        }
        // A text node whose parent is named tagname counts. So does a tag starting at the caret:
        // an open tag if its parent matches, or a close tag "</" if the node itself is tagname.
        Node node = ActionSupport.currentPosGetVoiceXMLNode(startEditor);
        if (node != null) {
            Node parent = (XMLNode) node.getParentNode();
            if (parent != null) {
                boolean cpyNode = (node.getNodeType() == Node.TEXT_NODE);
                // Names are compared exactly, so case matters.
                boolean parentNode = (parent.getNodeName().compareTo(tagname) == 0);
                // Example: with the caret on "</prompt>" and tagname "prompt", the result is true
                // when the node at the caret is the prompt element.
                if ((!cpyNode) && (ch == '<')) {
                    cpyNode = true;
                    if (nextch == '/') {
                        parentNode = (node.getNodeName().compareTo(tagname) == 0);
                    }
                }
                return (cpyNode && parentNode);
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
  /**
   * Gets the value of an attribute at a cursor position
   * @param startEditor
   * @param attrName
   * @return
   */
	public static String currentPosGetAttributeValue(StructuredTextViewer startEditor, String attrName) {
		// Returns null when there is no node, no such attribute, or a value that is blank after
		// trimming.
		Node node = ActionSupport.currentPosGetVoiceXMLNode(startEditor);
		if (node == null) return null;
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null) return null;
		Node nameAttrNode = attrs.getNamedItem(attrName);
		if (nameAttrNode == null) return null;
		if (nameAttrNode.getNodeValue() == null) return null;
		// Surrounding whitespace is stripped, so " a.wav " yields "a.wav".
		String retAttrValue = nameAttrNode.getNodeValue().trim();
		if (retAttrValue.compareTo("") == 0) { //$NON-NLS-1$
		 return null;
		 }
		return retAttrValue;
	}
    /**
     * Gets all of the values of an attribute for all elements with a tag name
     * @param startEditor
     * @param tagName
     * @param attrName
     * @return
     */
	public static  String[] getAttrValues(StructuredTextViewer startEditor, String tagName, String attrName) {
		int                 nodeLength;
		NodeList            nodeList;
		Vector              vector       = new Vector();
		String              returnAttr;
		DocumentImpl        docImpl;
		XMLModel            xmlModel;


        xmlModel = (XMLModel) startEditor.getModel();
        docImpl = (DocumentImpl) (Object) xmlModel.getDocument();
		// Matches in document order across the whole model, not only near the caret.
		nodeList = docImpl.getElementsByTagName(tagName); 

		nodeLength = nodeList.getLength();

		// Returns null rather than an empty array, both when no element matches and when none has
		// a non-blank value.
		if (nodeLength <= 0)
			return null;

		for ( int i = 0; i < nodeList.getLength(); i++) {
			Node allAttr = nodeList.item(i);
			NamedNodeMap attrs = allAttr.getAttributes();
			if (attrs == null) continue;
			Node nameAttrNode = attrs.getNamedItem(attrName);
			if (nameAttrNode == null) continue;
			if (nameAttrNode.getNodeValue() == null) continue;
			returnAttr = nameAttrNode.getNodeValue().trim();
			// Blank values are dropped; duplicates are kept in order.
			if (returnAttr.compareTo("") != 0) //$NON-NLS-1$
				vector.add(returnAttr);
		}  						
		if (vector.size() <= 0)
			return null;	
		String [] returnAttrValues = new String [vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			returnAttrValues[i] = (String) vector.elementAt(i);	
		}
		return returnAttrValues;
	}


	/**
	 * gets the current node at the position of the cursor
	 * @param startEditor
	 * @return XMLNode
	 */
	public static XMLNode currentPosGetVoiceXMLNode(StructuredTextViewer startEditor) {
		// Only the start of the selection is used, so a range selection acts like a caret at its
		// start.
		int cursorPos = startEditor.getSelectedRange().x;
		return (XMLNode) startEditor.getModel().getNode(cursorPos);
	}

	/**
	 * checks if current element
	 * is named tagName and has a
	 * quoted src attribute
	 * 
	 * @param startEditor
	 * @param tagName
	 */
	public static boolean isElementWithSrc(StructuredTextViewer startEditor, String tagName) {
		 if( currentPosGetTagName(startEditor) == null) return false;
		 if ((currentPosGetTagName(startEditor).compareTo(tagName) == 0)	 && 
		 (currentPosGetAttributeValue(startEditor, "src") != null)) //$NON-NLS-1$
				{
				//Code to make sure the src value is enclosed in quotes
				FlatNode node = (FlatNode) ActionSupport.currentPosGetVoiceXMLNode(startEditor).getFirstFlatNode();
				String text = node.getText();
				int sloc;
				sloc = text.indexOf("src"); //$NON-NLS-1$
				// Only double quotes count, so src='a.wav' fails.
				sloc = text.indexOf('=',sloc);
				sloc = (sloc != -1 && text.substring(sloc + 1).trim().startsWith("\"")) ? text.indexOf('"',sloc) : -1; //$NON-NLS-1$

				if ( sloc != -1) {
				  // check beginning
					sloc = text.indexOf('"',sloc + 1);
					if( sloc != -1) {
					// check end
						return true;
					}
					else                      //
						return false;         // missing the end "
				}
				else                          //
                    return false;             // missing the first "
			}
        return false;
	}

	/**
	 * get the tage name of an element at a particular position 
	 * of the cursor in a document or null if not in an element
	 * @param startEditor
	 * @return String name of element where cursor is,
	 * null if not in an element
	 */
	public static String currentPosGetTagName(StructuredTextViewer startEditor) {
		// Null when no node sits at the caret.
		String retTagName = null;
		XMLNode node = ActionSupport.currentPosGetVoiceXMLNode(startEditor);
		if (node == null) return retTagName;
		retTagName = node.getNodeName(); 
		return retTagName;
	}
}
