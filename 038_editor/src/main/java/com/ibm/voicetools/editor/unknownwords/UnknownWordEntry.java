/*
 * Pairs one unknown word with the XML DOM node it was found in, as a single-item entry for the
 * unknown words view.
 */
package com.ibm.voicetools.editor.unknownwords;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import com.ibm.voicetools.ide.views.unknownwords.ToolsUnknownWordEntry;

public class UnknownWordEntry extends ToolsUnknownWordEntry
{
	/**
	 * Public, and also read and written through getXMLNode and setXMLNode.
	 */
	public IDOMNode node = null;	
	private String unknownWord = null;
	
	public UnknownWordEntry(String word, IDOMNode node)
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

	public IDOMNode getXMLNode() {
		return node;
	}
	public void setXMLNode(IDOMNode nodex) {
		this.node = nodex;
	}
}
