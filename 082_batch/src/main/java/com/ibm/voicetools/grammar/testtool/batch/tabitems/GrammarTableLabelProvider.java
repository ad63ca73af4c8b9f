/*
 * Gives the folder table its cell text: column 0 shows a row node's grammar attribute, column 1
 * its audio attribute, and any other column an empty string. No cell has an image.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Node;

public class GrammarTableLabelProvider extends LabelProvider 
implements ITableLabelProvider
{
	public GrammarTableLabelProvider()
	{	
	}

	public Image getColumnImage(Object element, int columnIdex)
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		String result = "";
		Node node = (Node) element;
		switch (columnIndex)
		{
		case 0  :   
			result =  getGrammarFolder(node);
			break;
		case 1  :   
			result =  getAudioFolder(node);
			break;
		default :   
			break;
		}
		return result;
	}


	private String getGrammarFolder(Node folder)
	{
		// The node must carry both attributes, since each value is read without a check.
		return folder.getAttributes().getNamedItem("grammar").getNodeValue();
	}

	private String getAudioFolder(Node folder)
	{	
		return folder.getAttributes().getNamedItem("audio").getNodeValue();
	}
}
