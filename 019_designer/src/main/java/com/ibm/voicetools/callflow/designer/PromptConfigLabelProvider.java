/*
 * Supplies text only, no images, for a three-column table of RDCInitItem rows: the prompt type
 * from PromptConfig.mTypes, the audio file value and the description.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This class provides the text for the labels
 * 	of the table.
 */

public class PromptConfigLabelProvider
	extends LabelProvider
	implements ITableLabelProvider 
{
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = "";
		RDCInitItem rdcInitItem = (RDCInitItem)element;
		
		switch (columnIndex) {
			case 0:	//	Prompt
				// An empty variable leaves the column blank; otherwise it is parsed as an index,
				// so "0" shows mTypes[0].
				if( rdcInitItem.getVariable().length() > 0 ) {
					Integer item = new Integer(rdcInitItem.getVariable());

					result = PromptConfig.mTypes[item.intValue()];
				}
				break;
			case 1:	//	Audio file
				result = rdcInitItem.getValue();
				break;
			case 2:	//	Description
				result = rdcInitItem.getDescription();
				break;
		}
		return result;
	}
}
