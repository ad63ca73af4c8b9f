/*
 * Adds a word entry to the ibmlexicon section of the VoiceXML document open in a structured text
 * editor; the entry carries a spelling plus either a pronunciation or a sounds-like attribute.
 * createLexiconElement reads the DOM from the editor's model and finds the first vxml element. If
 * ibmlexicon is missing, it inserts an ibmlexicon holding the word. Otherwise it rejects a
 * duplicate and inserts the word after the last word child, or at the start of ibmlexicon's
 * content. All edits are text insertions into the flat model through insertStringIntoFlatModel.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.model.StructuredModel;
import com.ibm.voicetools.editor.voicexml.model.VXMLElement;
import com.ibm.sed.model.xml.DocumentImpl;
import com.ibm.sed.model.xml.ElementImpl;
import com.ibm.sed.model.xml.NodeContainer;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.voicetools.lexicon.util.Pronunciation;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.util.Vector;

import org.w3c.dom.NodeList;

public class IBMLexiconWriter {

	private static final String GRAMMAR_SPECIAL_DELIMETERS = "[]()|*+\"";
	private static final String GRAMMAR_DELIMETERS = " \t\n\r\f"
			+ GRAMMAR_SPECIAL_DELIMETERS;
	private static final String THE_EMPTY_STRING = "";
	/**
	 * Static and overwritten at the start of each createLexiconElement call; getModel and
	 * insertStringIntoFlatModel act on whichever editor the latest call supplied.
	 */
	private static StructuredTextEditor textEditor;

	public IBMLexiconWriter() {
		super();
	}

	/**
	 * Returns true once the markup is inserted. Returns false after showing an error dialog,
	 * either because there is no vxml element or because the same word and pronunciation already
	 * exist.
	 */
	public static boolean createLexiconElement(StructuredTextEditor txtEditor,
			Pronunciation aPronunciation) {
		textEditor = txtEditor;

		String spelledWord = aPronunciation.getSpelledWord();
		String pronunciationString = aPronunciation.getPronunciationString();
		int phonologyType = aPronunciation.getPhonologyType();

		DocumentImpl aXMLDocument = (DocumentImpl) ((XMLModel) getModel())
				.getDocument();
		NodeList root = aXMLDocument.getElementsByTagName("vxml");
		if (root == null || root.getLength() == 0) {
			VoiceXMLResourceHandler.displayErrorDialog("VXMLPronunciationErrorTitle",
					"VoiceXMLPronunciationErrorVXMLTagMissing");
			return false;
		}
		// The first vxml element is used, even when the document has several.
		ElementImpl vxmlElement = (ElementImpl) root.item(0);
		VXMLElement word = new VXMLElement("word", 2);
		word.setIsEmpty(true);
		word.setAttribute("spelling", spelledWord);
		// With an empty pronunciation string only the spelling attribute is written. Example
		// masks: type 0x100 gives 0x100 & 0x101 = 0x100 > 0, so "pronunciation"; type 0x008 gives
		// 0x008 & 0x808 = 0x008, so "sounds-like". A type that matches both masks takes the first
		// branch.
		if (pronunciationString.compareTo(THE_EMPTY_STRING) != 0){
			// 0x101: phoneme pronunciation types, 0x808: sounds-like types
			if ((phonologyType&0x101)>0){
				word.setAttribute("pronunciation", pronunciationString);
			}
			else if ((phonologyType&0x808)>0){
				word.setAttribute("sounds-like", pronunciationString);
			}
		}
		NodeList ibmlexiconRoot = aXMLDocument.getElementsByTagName("ibmlexicon");
		// No ibmlexicon yet: the new ibmlexicon, already holding the word, is inserted just after
		// the vxml start tag, so the duplicate scan below is not reached.
		if (ibmlexiconRoot == null || ibmlexiconRoot.getLength() == 0) {
			VXMLElement ibmlexicon = new VXMLElement("ibmlexicon", 1);
			ibmlexicon.appendChild(word);
			int offset = getElementOffset(vxmlElement);
			insertStringIntoFlatModel(ibmlexicon.getString(), offset);
			return true;
		}
		//Check the existing <word> tags in the document for the same word.
		NodeList allWordElementsList = aXMLDocument.getElementsByTagName("word");
		for(int i = 0; i < allWordElementsList.getLength(); i++) {
			ElementImpl aElement = (ElementImpl) allWordElementsList.item(i);
			if(aElement != null){
				String spellingAttrValue = aElement.getAttribute("spelling");
				if(spellingAttrValue != null){
					if(spelledWord.compareTo(spellingAttrValue) == 0){
						String pronunOrSoundsLikeAttrValue = null;
						if((phonologyType&0x101)>0){
							pronunOrSoundsLikeAttrValue = aElement.getAttribute("pronunciation");
							//Non-ASCII characters are compared as "&#NN;" references.
							if(pronunOrSoundsLikeAttrValue != null)
								pronunOrSoundsLikeAttrValue = 
									generateHTMLNumericCharacterReferenceInString(pronunOrSoundsLikeAttrValue);
						}
						else if((phonologyType&0x808)>0){
							pronunOrSoundsLikeAttrValue = aElement.getAttribute("sounds-like");
						}
						// When the phonology type matches neither mask, the stored value stays
						// null, so a word with the same spelling alone never counts as a
						// duplicate.
						if(pronunOrSoundsLikeAttrValue != null 
								&& pronunciationString.compareTo(pronunOrSoundsLikeAttrValue) == 0){
							VoiceXMLResourceHandler.displayErrorDialog("VoiceXMLPronunciationErrorTitle",
								"VoiceXMLPronunciationErrorWordAlreadyExists");
							return false;
						}
					}
				}
			}
		}
		ElementImpl ibmlexiconElement = (ElementImpl)ibmlexiconRoot.item(0);
		NodeList ibmlexiconElementChildren = ((NodeContainer)ibmlexiconElement).getChildNodes();
		Vector wordElements = new Vector();
		// Collects only direct element children of the first ibmlexicon whose tag name is "word",
		// ignoring case.
		for (int i = 0; i < ibmlexiconElementChildren.getLength(); i++) {
	   		if(ibmlexiconElementChildren.item(i) instanceof ElementImpl){
	   			if(ibmlexiconElementChildren.item(i).getNodeName().compareToIgnoreCase("word") == 0){
	   			   	wordElements.add((ElementImpl)ibmlexiconElementChildren.item(i));
	   			}
	   	   	}
		}
		if(wordElements.size() <= 0){
			//Insert the word as a child of <ibmlexicon>
		    int offset1 = getElementOffset(ibmlexiconElement);
			insertStringIntoFlatModel(word.getString(), offset1);
			return true;
		} else {
			//Insert the word after the last <word></word> element found as a child of <ibmlexicon>
			int offset1 = ((ElementImpl)wordElements.elementAt(wordElements.size() - 1)).getEndOffset();
			insertStringIntoFlatModel(word.getString(), offset1);
			return true;
		}
	}

	/**
	 * Position just past an element's start tag: the start offset plus the length of the text of
	 * its first flat node. Example: a vxml element at offset 40 whose first flat node is <vxml
	 * version="2.0"> (20 characters) gives 60.
	 */
	private static int getElementOffset(ElementImpl element) {
		int offset = element.getStartOffset();
		XMLNode elementNode = (XMLNode) element;
		String rootText = elementNode.getFirstFlatNode().getText();
		offset = offset + rootText.length();
		return offset;
	}

	private static StructuredModel getModel() {
		return textEditor.getModel();
	}

	/**
	 * The replaceText call replaces 0 characters, so it is a pure insertion at offset.
	 * beginRecording and endRecording bracket it, with the editor as the requester.
	 */
	private static void insertStringIntoFlatModel(String string, int offset) {
   	    getModel().beginRecording(textEditor);
   	    getModel().getFlatModel().replaceText(textEditor, offset, 0, string);
   	    getModel().endRecording(textEditor);
	}
	
	/**
	 * Each char at or above 0x80 becomes "&#" + decimal code + ";", e.g. "café" gives "caf&#233;".
	 * A supplementary character yields two references, one per UTF-16 unit.
	 */
	public static String generateHTMLNumericCharacterReferenceInString(String sourceString){
		char[] charArray = sourceString.toCharArray();
		// The initial capacity is five characters per source character; the buffer grows if the
		// references need more room.
		StringBuffer aStringBuffer = new StringBuffer(charArray.length * 5);
		for(int i = 0; i < charArray.length; i++){
			char c = charArray[i];
			if (c < 0x80){
				aStringBuffer.append(c);
			}
			else{
		    	// new Integer(c) widens the char to its code value, so the reference is decimal:
		    	// 'é' (0xE9) becomes "&#233;".
		    	aStringBuffer.append("&#" + new Integer(c) + ";");
			}
		}
		return aStringBuffer.toString();
	}
}
