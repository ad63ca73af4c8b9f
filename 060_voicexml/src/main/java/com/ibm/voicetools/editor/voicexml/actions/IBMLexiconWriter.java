package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.ElementImpl;
import com.ibm.sed.model.xml.NodeContainer;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.structured.text.impl.FlatNode;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.voicexml.model.VXMLElement;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * This class is meant to write a word element inside an ibmlexicon element to the model of a StructuredTextEditor.
 */

public class IBMLexiconWriter {
	static private final String GRAMMAR_SPECIAL_DELIMETERS = "[]()|*+\"";

	static private final String GRAMMAR_DELIMETERS = " \t\n\r\f" + GRAMMAR_SPECIAL_DELIMETERS;

	static private final String THE_EMPTY_STRING = "";

	// the StructuredEdtor which this class' actions apply to
	private static StructuredTextEditor textEditor;

	/**
	 * Inserts an empty <word> element for p into the editor's document. Returns false after
	 * showing an error dialog when there is no <vxml> element or the word already exists, and true
	 * once the text is inserted.
	 */
	public static boolean createLexiconElement(StructuredTextEditor editor,
			Pronunciation p) {

		String word;
		String value;
		int    phonologyType;

		// This must be set first, because getModel and insertStringIntoFlatModel read this static
		// field.
		textEditor = editor;

		word = p.getSpelledWord();
		value = p.getPronunciationString();
		phonologyType = p.getPhonologyType();
			
		// get the following data from the model:
		// * the <vxml> element (this is used to get an offset when the ibmlexicon element must be created)
		// * the <word> elements (these are used to check for words with the same spelling)
		DocumentImpl  doc = (DocumentImpl) ((XMLModel) getModel()).getDocument();

		NodeList vxmlNodes = doc.getElementsByTagName("vxml");
		if ((vxmlNodes == null) || (vxmlNodes.getLength() == 0)) {
			VoiceXMLResourceHandler.displayErrorDialog("VXMLPronunciationErrorTitle",
					"VoiceXMLPronunciationErrorVXMLTagMissing");
			return false;
		}

		// Only the first <vxml> element is used. A new <ibmlexicon> element goes right after its
		// start tag.
		ElementImpl vxmlNode = (ElementImpl) vxmlNodes.item(0);

		////////////////////////////
		// Create the word element//
		////////////////////////////
		VXMLElement newElementword = new VXMLElement("word", 2);
		newElementword.setIsEmpty(true);
		newElementword.setAttribute("spelling", word);
	
		// An empty value gives a word with only a spelling. Mask 0x101 is tested before 0x808, so
		// if both match, the value goes into pronunciation.
		if (value.compareTo("") != 0) {
			if ((phonologyType & 0x101) > 0) {
				newElementword.setAttribute("pronunciation", value);
			}
			else if ((phonologyType & 0x808) > 0) {
				newElementword.setAttribute("sounds-like", value);
			}
		}

		// Check for the exisitence of the ibmlexicon element and create it
		// if it doesn't exist.
		NodeList ibmlexiconNodesList = doc.getElementsByTagName("ibmlexicon");

		// The duplicate check below runs only when an <ibmlexicon> element already exists, and it
		// scans every <word> in the document.
		NodeList wordNodesList = null;
		// append to ibmlexicon if exists, or <ibmlexicon> doesn't exists, create it
		if ((ibmlexiconNodesList != null) && (ibmlexiconNodesList.getLength() != 0)) {
			wordNodesList = doc.getElementsByTagName("word");
			ElementImpl wordNode;
			String spelling;
			for (int i = 0; i < wordNodesList.getLength(); i++) {
				wordNode = (ElementImpl) wordNodesList.item(i);
				if (wordNode != null) {
					spelling = wordNode.getAttribute("spelling");
					if ((spelling != null) && (word.compareTo(spelling) == 0)) {      // same spelling
						// get the word pronunciation
						String pron_value = null;
						if ((phonologyType & 0x101) > 0) {
							String pron_value_tmp = wordNode.getAttribute("pronunciation");
							// The stored pronunciation is encoded to numeric references before the
							// comparison, so value must already be in that form to match. A
							// sounds-like value is compared unchanged.
							if (pron_value_tmp != null)
								pron_value = generateHTMLNumericCharacterReferenceInString(pron_value_tmp);
							
						}
						else if ((phonologyType & 0x808) > 0) {
							pron_value = wordNode.getAttribute("sounds-like");
						}						
						// A word with the same spelling but a different value is allowed. A
						// phonology type matching neither mask never counts as a duplicate.
						if (pron_value != null && value.compareTo(pron_value) == 0) {
							VoiceXMLResourceHandler.displayErrorDialog("VoiceXMLPronunciationErrorTitle",
								"VoiceXMLPronunciationErrorWordAlreadyExists");
							return false;
						}
					}
				}
			}

			Vector elementVector;
			ElementImpl ibmlexiconNode = (ElementImpl) ibmlexiconNodesList.item(0);

			//////////////////////////////////////////
			// append to the ibmlexicon element  /////
			//////////////////////////////////////////

			XMLNode xmlnode = ((XMLNode) ibmlexiconNode);
			NodeContainer xmlnodeC = (NodeContainer)xmlnode;
			ElementImpl lastnode;
			NodeList childNodes = xmlnodeC.getChildNodes();
			ElementImpl childNode = null;

			elementVector = new Vector();
			// Only direct children named word, in any case, are counted.
			for (int i = 0; i < childNodes.getLength(); i++) {
				if ((childNodes.item(i)instanceof ElementImpl)
					&& (childNodes.item(i).getNodeName().compareToIgnoreCase("word") == 0)) {
					childNode = (ElementImpl) childNodes.item(i);
					elementVector.add(childNode);
				}
			}
			// insert after the last word element, or after the ibmlexicon start tag
			if (elementVector.size() <= 0)
			{ // no word node, we must use parent lexicon node to do replace.
				int insertPos = getElementOffset(ibmlexiconNode);
		    		insertStringIntoFlatModel(newElementword.getString(), insertPos);		    				    	
			}
			else
			{			
				// The new word follows the end of the last word element.
				lastnode = (ElementImpl) elementVector.elementAt(elementVector.size() - 1);
				int insertPos = lastnode.getEndOffset();
		    		insertStringIntoFlatModel(newElementword.getString(), insertPos);
			}							
			return true;

		}
		// ibmlexicon doesn't exist, must create it first
		else {

			VXMLElement newElementibmlexicon = new VXMLElement("ibmlexicon", 1);
			newElementibmlexicon.appendChild(newElementword);

			int insertPos = getElementOffset(vxmlNode);
		    	insertStringIntoFlatModel(newElementibmlexicon.getString(), insertPos);
			return true;

		}
	}

	// return the string offset of the end of the given element's start tag
	private static int getElementOffset(ElementImpl element) {
		// Example: an element at offset 40 with the 12-character start tag "<ibmlexicon>" gives
		// 52.
		return element.getStartOffset() + ((FlatNode) ((XMLNode) element).getFirstFlatNode()).getText().length();
	}
	// return the strucured model of the editor
	private static StructuredModel getModel() {
		return textEditor.getModel();
	}

	/**
 	 * Inserts the given string into the model at the given location	 
 	 */
	private static void insertStringIntoFlatModel(String elementString, int location) {
		getModel().beginRecording(textEditor);
		// A replace length of 0 inserts the text without removing anything.
		getModel().getFlatModel().replaceText(textEditor, location, 0, elementString);
		getModel().endRecording(textEditor);
	}

	/**
	 * Construct a new <code>String</code> in which every non-ASCII character
	 * of the specified string is replaced by its HTML Numeric Character Reference.
	 *
	 * @param aString  the <code>String</code> to encode
	 * @return the encoded <code>String</code>
	 */
	public static String generateHTMLNumericCharacterReferenceInString (String aString)
	{
		// This works per UTF-16 char, so a character outside the BMP becomes two references, and a
		// null argument throws NullPointerException. Example: "café" gives "caf&#233;".
		char[] characters = aString.toCharArray();
		StringBuffer buf = new StringBuffer(characters.length * 5);

		for (int i = 0; i < characters.length; i++) {
		    char ch = characters[i];
	
		    if (ch < 128) 
		        buf.append(ch);
		    else
		        buf.append("&#").append(new Integer(ch)).append(";");
		}

		return buf.toString();
    }
}
