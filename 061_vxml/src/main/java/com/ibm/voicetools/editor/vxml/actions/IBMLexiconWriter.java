package com.ibm.voicetools.editor.vxml.actions;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.document.DocumentImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.lexicon.util.Pronunciation;
import com.ibm.voicetools.model.vxml.VXMLElement;

import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * Writes ibmlexicon word entries straight into the structured document of the open editor.
 */
public class IBMLexiconWriter {
	
	private static final String GRAMMAR_SPECIAL_DELIMETERS = "[]()|*+\"";	
	private static final String GRAMMAR_DELIMETERS = " \t\n\r\f" + GRAMMAR_SPECIAL_DELIMETERS;
	private static final String THE_EMPTY_STRING = "";
		
	/**
	 * Shared across calls. createLexiconElement stores its editor here, and getModel and
	 * insertStringIntoFlatModel read it, so it must be set before either runs.
	 */
	private static StructuredTextEditor textEditor = null;

	
	/**
	 * This function creates an IBM Lexicon entry from scratch.
	 * Responsibilies: 
	 *   1. Does the vxml tag exist?
	 *      1.a. No, then display an error message
	 *   2. Does the ibmlexicon tag exist?
	 *      2.a. Yes, then does the word node under the ibmlexicon tag
	 *           already have that word?
	 *           2.a.i. No, then add word node.
	 *           2.a.ii. Yes, then display an error message.
	 *      2.b. No, then add word node.           
	 */
	public static boolean createLexiconElement(StructuredTextEditor editor, Pronunciation pronunciation) {
		boolean retVal = false;

		textEditor = editor;
		
		String spelledWord = pronunciation.getSpelledWord();
		String pronunciationString = pronunciation.getPronunciationString();
		int phonologyType = pronunciation.getPhonologyType();

		DocumentImpl xDoc = (DocumentImpl)((IDOMModel)getModel()).getDocument();
		NodeList vxmlTags = xDoc.getElementsByTagName("vxml");
		// Returns false with an error dialog when no vxml element exists; otherwise only the first
		// one is used.
		if (vxmlTags == null || vxmlTags.getLength() == 0) {
			VoiceXMLResourceHandler.displayErrorDialog("VXMLPronunciationErrorTitle","VoiceXMLPronunciationErrorVXMLTagMissing");
			return retVal;
		}
		ElementImpl vxmlElement  = (ElementImpl)vxmlTags.item(0);
		
		// new word element
		VXMLElement newWord = new VXMLElement("word", 2);
		newWord.setIsEmpty(true);
		newWord.setAttribute("spelling", spelledWord);
		// Only a non-empty pronunciation string is written, as one attribute at most: phonemes
		// (IPA 0x101 or the recognizer's 0x1010, which the editor composes) as "pronunciation",
		// sounds-like spellings (0x808) as "sounds-like".
		if (pronunciationString.compareTo(THE_EMPTY_STRING)!=0) {
			if ((phonologyType & 0x1111) > 0) {
				newWord.setAttribute("pronunciation", pronunciationString);
			} else if ( (phonologyType & 0x808) > 0) {
				newWord.setAttribute("sounds-like",pronunciationString);
			}
		}
		
		NodeList ibmLexiconTags = xDoc.getElementsByTagName("ibmlexicon");
		// A new ibmlexicon is inserted just after the vxml start tag, which makes it the first
		// child.
		if(ibmLexiconTags == null || ibmLexiconTags.getLength() == 0) {
			// no ibmlexicon element, so I need to create it
			// parent is vxml tag
			VXMLElement ibmLexicon = new VXMLElement("ibmlexicon",1);
			// add the new word to ibmlexicon
			ibmLexicon.appendChild(newWord);

			// need to get the correct offset to insert at
			int startAt = getElementOffset(vxmlElement);  
			// write everything to the model
			insertStringIntoFlatModel(ibmLexicon.getString(), startAt);

			return true;
		} else {
			// ibmlexicon tag exists
			// check to see if word already exists under ibmlexicon
			NodeList wordTags = xDoc.getElementsByTagName("word");
			for (int i = 0; i < wordTags.getLength(); i++){
				ElementImpl currentWord  = (ElementImpl)wordTags.item(i);
				if (currentWord != null) {
					String t = currentWord.getAttribute("spelling");  
					if (t != null &&  spelledWord.compareTo(t)==0) { 
						String pron = null;
                        if ( (phonologyType & 0x1111) > 0)
                        {
                            String pronAttr = currentWord.getAttribute("pronunciation");
                            if (pronAttr != null)
                                pron = generateHTMLNumericCharacterReferenceInString(pronAttr);
                        }
                        else if ( (phonologyType & 0x808) > 0 )
                        {
                            pron = currentWord.getAttribute("sounds-like");
                        }
						// A word with the same spelling but a different pronunciation is allowed.
						if (pron != null && pronunciationString.compareTo(pron)==0) {
							// spelling and pronunciation provided matches that of one that
							// already exists, can't let this happen.
							VoiceXMLResourceHandler.displayErrorDialog("VoiceXMLPronunciationErrorTitle","VoiceXMLPronunciationErrorWordAlreadyExists");
							return false;
						} 
					}
				}
			}
			// currently there are word tags under ibmlexicon tag but   
			// don't share the same spelling & pronunciation.
			
			ElementImpl ibmLexiconElement  = (ElementImpl)ibmLexiconTags.item(0);
			NodeList ibmLexiconChildNodes = ibmLexiconElement.getChildNodes();
			Vector currentWordElementList = new Vector();
			// Only element children named word count, compared ignoring case; text and comment
			// nodes are skipped.
			for (int i =0; i < ibmLexiconChildNodes.getLength(); i++) {
				if((ibmLexiconChildNodes.item(i) instanceof ElementImpl) && 
					ibmLexiconChildNodes.item(i).getNodeName().compareToIgnoreCase("word") == 0) {
					currentWordElementList.add((ElementImpl)ibmLexiconChildNodes.item(i));
				}
			}
			// offset, where the new word will be inserted at
			int startAt = 0;
			
			if (currentWordElementList.size() <= 0 ) {
				// there are no word elements under ibmlexicon yet.
				// set startAt to the end of the ibmlexicon start tag
				startAt = getElementOffset(ibmLexiconElement);  
				insertStringIntoFlatModel(newWord.getString(), startAt);

				return true;
			} else {
				// The new word goes right after the last word child, so existing
				// entries keep their order.
				ElementImpl currentWordElement = (ElementImpl)currentWordElementList.elementAt(currentWordElementList.size()-1);
				// set startAt to the end of the last word element
				startAt = currentWordElement.getEndOffset();  
				insertStringIntoFlatModel(newWord.getString(), startAt);

				return true;
			}
		}
	}

	// return the correct offset for an ElementImpl
	// currentElement is the element right that the new element will be inserted at
	private static int getElementOffset(ElementImpl currentElement) {
		// Offset just past the element's start tag. For example, an element at offset 10 whose
		// start tag "<vxml>" is 6 characters long gives 16.
		int retVal = 0;
		retVal =  (currentElement.getStartOffset() + ((IDOMNode)currentElement)
			.getFirstStructuredDocumentRegion().getText().length());
		return retVal;
	}
	
    private static IStructuredModel getModel(){
        return textEditor.getModel();
    }

	private static void insertStringIntoFlatModel(String str, int start) {
		// write everything to the model
		getModel().beginRecording(textEditor);			
		// Replacing zero characters at start is a pure insertion. beginRecording and endRecording
		// must stay paired on the same editor.
		getModel().getStructuredDocument().replaceText(textEditor,start,0, str);
		getModel().endRecording(textEditor);
	}

	// this is to handle non-ASCII characters.
	public static String generateHTMLNumericCharacterReferenceInString(String str)
	{   
		// Throws NullPointerException when str is null.
		char[] charArray = str.toCharArray();
		// Five characters per input char is only the starting capacity; the buffer still grows if
		// needed.
		StringBuffer newStr = new StringBuffer(charArray.length*5);

		for (int i = 0; i < charArray.length; i++)
		{
			int c = charArray[i];
			// ASCII characters are copied as is, and every other UTF-16 unit becomes a decimal
			// reference. So "é" (233) becomes "&#233;", and a character outside the BMP becomes
			// two references.
			if (c<128)
			{
				newStr.append(charArray[i]);
			}
			else
			{
				newStr.append(new StringBuffer("&#").append(new Integer(c)).append(";").toString());
			}
		}
        return newStr.toString();
	}
}
