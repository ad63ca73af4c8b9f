/*
 * Feeds the folder table with every element named Folders under the input element. It also lets
 * the folder list add, remove or refresh single rows by passing them to the bound viewer.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems;

import com.ibm.voicetools.grammar.testtool.batch.IFolderListViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GrammarTableContentProvider
implements IStructuredContentProvider, IFolderListViewer
{
	TableViewer bulkTableViewer;
	NodeList nodeList;

	public GrammarTableContentProvider(TableViewer viewer)
	{
		this.bulkTableViewer = viewer;
	}

	public void inputChanged(Viewer viewer,
			Object oldInput,
			Object newInput)
	{
		// Rebinds to whichever table viewer now uses this provider; other viewer types keep the
		// earlier one.
		if(viewer != null && viewer instanceof TableViewer)
		{
			bulkTableViewer = (TableViewer)viewer;
		}
	}
	public void dispose()
	{
	}

	public Object[] getElements(Object parent)
	{
		Element xmlElement = (Element)parent;
		// Matches Folders elements at any depth below the input, in document order; if there are
		// none, the result is an empty array.
		NodeList nl  = xmlElement.getElementsByTagName("Folders");
		int nodeLength = nl.getLength();
		List folderElements = new ArrayList();

		for(int i= 0;i < nodeLength; i++)
		{
			folderElements.add((Element)nl.item(i));
		}

		return folderElements.toArray();
	}

	public void addFolders(Node folder)
	{
		bulkTableViewer.add(folder);
	}


	public void removeFolder(Node folder)
	{
		bulkTableViewer.remove(folder);
	}

	public void updateFolder(Node folder)
	{
		// A null property list asks the viewer to refresh the whole row.
		bulkTableViewer.update(folder, null);
	}

}
