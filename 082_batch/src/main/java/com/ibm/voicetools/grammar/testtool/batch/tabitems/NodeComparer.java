package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTestDocument;

import org.eclipse.jface.viewers.IElementComparer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Viewer comparer that lets elements rebuilt from the same test document still match. GrammarTest
 * elements match by test id plus audio and test counts, and audio elements match by their file
 * attribute plus the id of the enclosing test.
 */
public class NodeComparer implements IElementComparer {
	
	public NodeComparer() {

	}

	public int getTotalNumAudioFiles(Element testNode)
	{
		return testNode.getElementsByTagName("audio").getLength();
	}
	
	public int getNumAudioFilesTested(Element testNode)
	{
		return testNode.getElementsByTagName("test").getLength();
	}
	
	/**
	 * Walks up from the node itself, so a GrammarTest node yields its own id. Returns null when no
	 * GrammarTest ancestor exists.
	 */
	private String getTestID(Node node)
	{
		while (node != null)
		{
			String name = node.getNodeName();
			if (name.equals("GrammarTest"))
			{
				return ((Element)node).getAttribute("id");				
			} 
			else
			{
				node = node.getParentNode();
			}
		}
		return null;
	}
	
	private String getNodeAttribute(Node node, String attr)
	{
		return ((Element)node).getAttribute(attr);
	}

	/**
	 * DetailsSource wrappers compare by their audio nodes. Anything the rules below do not accept
	 * falls through to o1.equals(o2).
	 */
	public boolean equals(Object o1, Object o2) {

		// use the nodes for comparison because the node object will likely be
		// the same even if the DetailsSource objects are different
		if (o1 instanceof DetailsSource && o2 instanceof DetailsSource)
		{
			return equals(((DetailsSource)o1).getAudioNode(), ((DetailsSource)o2).getAudioNode());
		} 
		else if (o1 instanceof GrammarTestDocument && 
				 o2 instanceof GrammarTestDocument)
		{
			GrammarTestDocument doc1 = (GrammarTestDocument)o1;
			GrammarTestDocument doc2 = (GrammarTestDocument)o2;
			return doc1.getRoot().equals(doc2.getRoot());			
		}
		else if (o1 instanceof Node && o2 instanceof Node)
		{
			Node node1 = (Node)o1;
			Node node2 = (Node)o2;

			String node1Name = node1.getNodeName();
			String node2Name = node2.getNodeName();
			if (node1Name.equals(node2Name))
			{
				if (node1Name.equals("GrammarTest"))
				{
					// compare as GrammarTest Elements
					// make sure element objects represent the same element
					
					String test1ID = getTestID(node1);
					String test2ID = getTestID(node2);					
					// A matching id is not enough: the audio and test counts must agree too, so a
					// test whose results changed compares as a different element.
					if (test1ID != null &&
						test2ID != null &&
						test1ID.equals(test2ID))
					{
						// perform deeper compare
						
						if (getTotalNumAudioFiles((Element)node1) == getTotalNumAudioFiles((Element)node2) &&
						    getNumAudioFilesTested((Element)node1) == getNumAudioFilesTested((Element)node2))
						{
							return true;
						}
					}
				} 
				else if (node1Name.equals("audio"))
				{
					// make sure audio objects represent the same audio file

					String file1Name = getNodeAttribute(node1, "file");
					String file2Name = getNodeAttribute(node2, "file");					
					if (file1Name != null &&
						file2Name != null &&
						file1Name.equals(file2Name))
					{					
						// make sure parent GrammarTest elements are the same
						
						String test1ID = getTestID(node1);
						String test2ID = getTestID(node2);					
						if (test1ID != null &&
							test2ID != null &&
							test1ID.equals(test2ID))
						{
							return true;
						}
					}
				}		
			}					
		}
		
		// last resort
		return o1.equals(o2);
	}

	/**
	 * GrammarTest nodes hash by test id alone. Audio nodes hash on file and test id joined:
	 * "a.wav" and "t1" hash the string "a.wavt1".
	 */
	public int hashCode(Object object) {

		if (object instanceof DetailsSource)
		{
			return hashCode(((DetailsSource)object).getAudioNode());
		}
		else if (object instanceof Node)
		{
			Node node = (Node)object;
			String nodeName = node.getNodeName();			
			if (nodeName.equals("GrammarTest"))
			{
				String id = getTestID(node);
				return id.hashCode();
			} 
			else if (nodeName.equals("audio"))
			{
				String filename = getNodeAttribute(node, "file");
				String id = getTestID(node);
				String str = new StringBuilder(String.valueOf(filename)).append(id).toString();
				return str.hashCode();
			}
		}
		
		// just use adapted object directly (last resort)
		return object.hashCode();
	}
}
