/*
 * Lets users edit the grammar and audio folder cells of the folder table in place, reading and
 * writing the grammar and audio attributes of each row's DOM node. A column is found by looking up
 * its property name in the tab's column names, where index 0 is grammar and 1 is audio. After a
 * write, the viewer refresh and the tab's validation are queued on the UI thread.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GrammarTableCellModifier implements ICellModifier
{
	private GrammarTestTabItem parentTab;
	private Node selectedNode = null;
	private int selectedColumn = 0;

	public GrammarTableCellModifier(GrammarTestTabItem parent) 
	{
		super();
		this.parentTab = parent;
	}

	public boolean canModify(Object element, String property) 
	{
		return true;
	}

	public Object getValue(Object element, String property) 
	{
		// A property not in the column names gives -1 and so an empty value.
		int column = this.parentTab.getColumnNames().indexOf(property);
		Object returnValue = null;

		this.selectedNode = (Node) element;
		this.selectedColumn = column;

		switch (column)
		{
		case 0  :   
			returnValue = this.getGrammarFolder((Node) element);
			break;
		case 1  :   
			returnValue = this.getAudioFolder((Node) element);
			break;
		default :
			returnValue = "";
		}
		return returnValue;
	}

	public void modify(Object element, String property, final Object value) 
	{
		// Find the index of the column
		int columnIndex = this.parentTab.getColumnNames().indexOf(property);

		// Here the element is the table item, not the node; the node is the item's data.
		TableItem item = (TableItem) element;
		final Node node = (Node) item.getData();
		this.selectedNode = node;
		this.selectedColumn = columnIndex;


		// A null value becomes an empty folder and other values are trimmed, so a cell holding
		// only spaces stores an empty attribute.
		String folder = "";
		if(value != null)
		{
			folder = ((String) value).trim();
		}

		switch (columnIndex)
		{
		case 0: 
			this.setGrammarFolder(node, folder);
			break;
		case 1: 
			this.setAudioFolder(node, folder);
			break;
		default : 
			break;
		}

		// Force the viewer to refresh
		item.getDisplay().asyncExec(new Runnable()
		{

			public void run() {
				try {
					GrammarTableCellModifier.this.parentTab.getGrammarTableViewer().refresh(node);
					GrammarTableCellModifier.this.parentTab.validate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		});
	}

	private void setGrammarFolder(Node node, String folder)
	{
		NamedNodeMap attributes = node.getAttributes();

		if (!folder.equals(getGrammarFolder(node)))
		{
			attributes.getNamedItem("grammar").setNodeValue(folder);
		}

		attributes.getNamedItem("grammar").setNodeValue(folder);
	}

	private void setAudioFolder(Node node, String folder)
	{	
		NamedNodeMap attributes = node.getAttributes();

		// The attribute is written only when the trimmed text differs from the stored value.
		if (!folder.equals(getAudioFolder(node)))
		{
			attributes.getNamedItem("audio").setNodeValue(folder);
		}
	}

	private String getGrammarFolder(Node folder)
	{
		// Each row node must carry grammar and audio attributes, or this lookup has nothing to
		// read.
		return folder.getAttributes().getNamedItem("grammar").getNodeValue();
	}

	private String getAudioFolder(Node folder)
	{	
		return folder.getAttributes().getNamedItem("audio").getNodeValue();
	}

	public Node getSelectedNode() 
	{
		return selectedNode;
	}

	public int getSelectedColumn() 
	{
		return selectedColumn;
	}
}
