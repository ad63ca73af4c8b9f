/*
 * Holds a structured model together with two parallel lists, where the word at each index was
 * found at the node at the same index. toArray turns each pair into an UnknownWordEntry.
 * removeElement deletes pairs from both lists at once to keep the indexes aligned. The lists are
 * used only when their sizes match: the constructor ignores mismatched input and leaves both lists
 * empty, toArray then returns null and removeElement does nothing. List getters and setters copy
 * the lists, so changes to a returned or passed list do not reach the stored ones.
 */
package com.ibm.voicetools.editor.unknownwords;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import com.ibm.voicetools.ide.views.unknownwords.ToolsUnknownWordsContent;

import java.util.ArrayList;

public class UnknownWordsContent extends ToolsUnknownWordsContent
{
	public IStructuredModel structuredModel = null;
	public ArrayList unknownWordsList = new ArrayList();
    public ArrayList XMLNodeList = new ArrayList();

    public UnknownWordsContent(IStructuredModel model, ArrayList newUnknownWordsList, ArrayList newXMLNodeList)
    {
    	super();
    	setModel(model);
        // If either list is null or their sizes differ, both fields keep their empty initial
        // lists.
        if(newUnknownWordsList != null && newXMLNodeList != null)
        {
        	if(newUnknownWordsList.size() != newXMLNodeList.size())
        	 return;
            
            setUnknownWordsList(newUnknownWordsList);
            setXMLNodeList(newXMLNodeList);
    	}
    }
    
    public Object[] toArray()
    {
    	if(unknownWordsList != null && XMLNodeList !=null)
    	{
    		if(unknownWordsList.size() != XMLNodeList.size())
                return null;	
                
            // One entry per index: entry i gets word i and node i, and each word is cast to
            // String.
            Object[] outputObjectObjectArray = new Object[XMLNodeList.size()];            
            
            for(int i=0; i<XMLNodeList.size(); i++)
            {
               outputObjectObjectArray[i] = new UnknownWordEntry((String)unknownWordsList.get(i), (IDOMNode)XMLNodeList.get(i));
            }
            
            return outputObjectObjectArray;
        }
       else
          return null;	
	}    
 
    public IStructuredModel getModel()
    {
    	if(structuredModel != null)
    	{
    		return structuredModel;	
        }
        else
           return null;
    }
    
    public void setModel(IStructuredModel newStructuredModel)
    {
    	structuredModel = newStructuredModel;
    }   

    public Object[] getUnknownWordsListAsArray() 
    {
        if(unknownWordsList != null)
           return unknownWordsList.toArray();
        else
           return null;
    }    

    public ArrayList getUnknownWordsList()
    {
    	if(unknownWordsList != null)
    	{
    		ArrayList clonedArrayList = new ArrayList();
            
            // shallow copy
            clonedArrayList.addAll(unknownWordsList);
            
            return clonedArrayList;
    	}
       else
       {
       	return unknownWordsList;	
       }
    }
    
    public Object[] getXMLNodeListAsArray() 
    {
    	if(XMLNodeList != null)
           return XMLNodeList.toArray();
        else
           return null;
    }    
    public ArrayList getXMLNodeList()
    {
    	if(XMLNodeList != null)
    	{
    		ArrayList clonedArrayList = new ArrayList();
            
            // shallow copy
            clonedArrayList.addAll(XMLNodeList);
            
            return clonedArrayList;
    	}
       else
       {
       	return XMLNodeList;	
       }
    }

    public void setUnknownWordsList(ArrayList newUnknownWordsList)
    {
    	// Copies into a new list; a null argument throws NullPointerException from addAll.
    	unknownWordsList = new ArrayList();
        
        unknownWordsList.addAll(newUnknownWordsList);    	
    }

    public void setXMLNodeList(ArrayList newXMLNodeList) 
    {
    	// Copies into a new list; a null argument throws NullPointerException from addAll.
    	XMLNodeList = new ArrayList();
        
        XMLNodeList.addAll(newXMLNodeList);    	
    }

    public void removeElement(String unknownWord, IDOMNode node) 
    {
    	
    	if(XMLNodeList.size() == unknownWordsList.size())
    	{
            // match the IDOMNode too, so identical unknown words at other nodes are kept
    		for(int i=0; i<XMLNodeList.size(); i++)
    		{
    			// The node is compared by reference and the word by equals; a null unknownWord
    			// throws NullPointerException once a node matches.
    			if(node == XMLNodeList.get(i) &&
    			   unknownWord.equals(unknownWordsList.get(i)))
    			{
	    			XMLNodeList.remove(i);
	    			unknownWordsList.remove(i);
	    			// Steps back so the element shifted into index i is checked too, which lets
	    			// every matching pair be removed rather than just the first.
	    			--i;
    			}
                
            }
        }
		
    }
	
    public void removeElement(UnknownWordEntry rejectedEntry) 
    {
       // A null entry is ignored.
       if(rejectedEntry != null)
       {
       	  removeElement(rejectedEntry.getUnknownWord(), rejectedEntry.getXMLNode());
       }
    }
}
