/*
 * Supplies unknown-word entries either from a fixed array or from a map of each word to a Vector
 * of Integer offsets. In the first case toArray returns that same array. In the second it builds
 * new UnknownWordEntry objects on every call, in HashMap iteration order.
 */
package com.ibm.voicetools.grammar.abnf.view;

import com.ibm.voicetools.ide.views.unknownwords.ToolsUnknownWordsContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * UnknownWordsContent.
 */
public class UnknownWordsContent extends ToolsUnknownWordsContent {

	private HashMap unknownWordsMap = null; // has both key and value
	private boolean alreadyToArray = false;
	private Object[] array = null;

	public UnknownWordsContent(Object[] toArray){
		alreadyToArray = true;
		array = toArray;		
	}
	public UnknownWordsContent(HashMap wordsMap) {	
		unknownWordsMap = wordsMap;
	}
	public Object[] toArray() {	
		if(alreadyToArray) return array;
		if (unknownWordsMap == null) return null;
		Iterator iterator = unknownWordsMap.entrySet().iterator();
		Vector vectorOfUnknownWordsEntry = new Vector();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			int unknownWordLength = key.length();
			Vector offsetsForUnknownWord = (Vector) entry.getValue();
			// A word found at three offsets yields three entries with the same word.
			for (int k = 0; k < offsetsForUnknownWord.size(); k++) {				
				vectorOfUnknownWordsEntry.add(new UnknownWordEntry(key, ((Integer) offsetsForUnknownWord.get(k)).intValue()));
			}
		}
		return vectorOfUnknownWordsEntry.toArray();

	}

}
