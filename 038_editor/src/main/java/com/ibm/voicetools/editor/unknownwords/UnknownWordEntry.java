package com.ibm.voicetools.editor.unknownwords;

import com.ibm.sse.model.xml.document.XMLNode;
import com.ibm.voicetools.ide.views.unknownwords.ToolsUnknownWordEntry;

/**
 * One unknown word paired with the XML node it was found at. An entry always holds a single item.
 */
public class UnknownWordEntry extends ToolsUnknownWordEntry
{
	public XMLNode node = null;	
	private String unknownWord = null;
	
	public UnknownWordEntry(String word, XMLNode node)
	{
	   super();
       unknownWord = word;
       setXMLNode(node);
    }

    public boolean hasMultipleItems()
    {
        return false;
    }
    
    public String getUnknownWord()
    {
        return unknownWord;
    }

	public XMLNode getXMLNode() {
		return node;
	}
	public void setXMLNode(XMLNode nodex) {
		this.node = nodex;
	}
}
