/*
 * Holds two parallel lists, unknown words and the XML nodes they were found in, plus the
 * structured model they belong to, and turns them into UnknownWordEntry objects for a list viewer.
 * Entries pair up by index, so every reader and remover depends on both lists having the same
 * length; a mismatch makes toArray return null and removeElement do nothing. The setters and the
 * list getters copy contents into new ArrayLists rather than keeping or handing out the list
 * passed in.
 */
package com.ibm.voicetools.editor.voicexml.view.unknownwords;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.voicetools.ide.views.unknownwords.ToolsUnknownWordsContent;

import java.util.ArrayList;

/**
 * The content for the content provider of the list view of the Unknown Word view
 */
public class UnknownWordsContent extends ToolsUnknownWordsContent {

	/**
	 * If either list is null or their sizes differ, only the model is kept and the initial empty
	 * lists stay, so toArray then returns an empty array rather than null.
	 */
	public UnknownWordsContent(StructuredModel model, ArrayList unknownWords, ArrayList xmlNodeList) {
		setModel(model);
		if (unknownWords == null || xmlNodeList == null) {
			return;
		}
		// the array lists have to be of the same size
		if (unknownWords.size() != xmlNodeList.size()) {
			return;
		}
		setUnknownWordsList(unknownWords);
		setXMLNodeList(xmlNodeList);
	}

	public Object[] toArray() {
		if (unknownWordsList == null || XMLNodeList == null) {
			return null;
		}
		// the array lists have to be of the same size
		if (unknownWordsList.size() != XMLNodeList.size()) {
			return null;
		}

		Object[] arrayContent = new Object[XMLNodeList.size()];
		for (int i = 0; i < XMLNodeList.size(); ++i) {
			// A fresh entry is built on each call; for example words [a, b] and nodes [n1, n2]
			// yield entries (a, n1) and (b, n2).
			arrayContent[i] = new UnknownWordEntry((String) unknownWordsList.get(i), (XMLNode)XMLNodeList.get(i));
		}

		return arrayContent;
	}

	public StructuredModel getModel() {
		if (structuredModel != null) {
			return structuredModel;
		}
		return null;
	}

	public void setModel(StructuredModel model) {
		structuredModel = model;
	}
	
	public Object[] getUnknownWordsListAsArray() {
		if (unknownWordsList != null) {
			return unknownWordsList.toArray();
		}
		
		return null;
	}
	
	public ArrayList getUnknownWordsList() {
		if (unknownWordsList != null) {
			ArrayList newList = new ArrayList();
			newList.addAll(unknownWordsList);
			return newList;
		}
		
		return unknownWordsList;
	}
	
	public Object[] getXMLNodeListAsArray() {
		if (XMLNodeList != null) {
			return XMLNodeList.toArray();
		}
		
		return null;
	}
	
	public ArrayList getXMLNodeList() {
		if (XMLNodeList != null) {
			ArrayList newList = new ArrayList();
			newList.addAll(XMLNodeList);
			return newList;
		}
		
		return XMLNodeList;
	}
	
	public void setUnknownWordsList(ArrayList unknownWords) {
		 unknownWordsList = new ArrayList();
		 unknownWordsList.addAll(unknownWords);
	}
	
	public void setXMLNodeList(ArrayList xmlNodeList) {
		XMLNodeList = new ArrayList();
		XMLNodeList.addAll(xmlNodeList);
	}

	public void removeElement(String word, XMLNode node) {
		// the array lists have to be of the same size
		if (XMLNodeList.size() != unknownWordsList.size()) {
			return;
		}
		
		// A pair is removed only when the node is the very same object (identity, not equals) and
		// the word is equal, and every such pair is removed, not just the first.
		for (int i = 0; i < XMLNodeList.size(); ++i) {
			if (node == (XMLNode) XMLNodeList.get(i)) {
				if (word.equals((String) unknownWordsList.get(i))) {
					XMLNodeList.remove(i);
					unknownWordsList.remove(i);
					// Removal shifts later elements left, so i steps back to recheck the element
					// now sitting at the same index.
					--i;
				}
			}
		}
	}

	/**
	 * A null entry is ignored.
	 */
	public void removeElement(UnknownWordEntry entry) {
		if (entry != null) {
			removeElement(entry.getUnknownWord(), entry.getXMLNode());
		}
	}

	public StructuredModel structuredModel = null;
	public ArrayList unknownWordsList = new ArrayList();
	public ArrayList XMLNodeList = new ArrayList();
}
