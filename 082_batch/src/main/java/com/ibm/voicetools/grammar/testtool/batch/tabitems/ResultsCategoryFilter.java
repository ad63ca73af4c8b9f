/*
 * Keeps a row only when its "audio.test.result" property begins with one of the given result
 * types, first unwrapping a DetailsSource row to its audio node; a null element, a missing result
 * value, or a null or empty type list hides the row.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.w3c.dom.Element;

public class ResultsCategoryFilter extends ViewerFilter {

	ArrayList resultTypes = null;
	
	public ResultsCategoryFilter(ArrayList resultTypes) {
		super();
		this.resultTypes = resultTypes;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (element == null)
		{
			return false;
		}
		else if ((element instanceof DetailsSource))
		{
			return select(viewer, parentElement, ((DetailsSource)element).getAudioNode());
		}
		else
		{
			// get result value
			Element audioNode = (Element)element;		
			Properties props = GrammarTestDocument.getPropertiesFromNode(audioNode, null, null);
			String value = props.getProperty("audio.test.result");
			
			if (value != null && resultTypes != null && 
				resultTypes.size() > 0)
			{	
				for (int i = 0; i < resultTypes.size(); i++)
				{
					// Matching is by prefix, so a result "ab1" passes for the type "ab"; each list
					// entry is cast to String, so it must be one.
					if (value.startsWith((String)resultTypes.get(i)))
					{
						return true;
					}
				}
				return false;
			}
		}
		
		return false;
	}

}
