/*
 * Supplies a GenericViewerList's rows to an ImprovedTableViewer and keeps that viewer in step with
 * the list. When the viewer's input changes, it subscribes to the new list and unsubscribes from
 * the old one. After that, the list's add, remove, change and swap notices arrive here and become
 * add, remove, update or refresh calls on the viewer. dispose ends the subscription on the current
 * list.
 */
package com.ibm.voicetools.customcomponents.newtableviewer;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * @see IStructuredContentProvider
 */
public class GenericTableContentProvider implements IStructuredContentProvider, IGenericTableViewer {
	IGenericViewerList currentList = null;
	ImprovedTableViewer cViewer = null;

	public GenericTableContentProvider(ImprovedTableViewer cTableViewer)
	{
		super();
		cViewer = cTableViewer;
	}
	
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {

		// The input must be an IGenericViewerList or null; any other object throws
		// ClassCastException.
		currentList = (IGenericViewerList)newInput;
		if (currentList != null)
			currentList.addChangeListener(this);
		
		// Skipped when the same list is set again, since removing would undo the registration just
		// made.
		if (oldInput != null && oldInput != newInput)
			((IGenericViewerList)oldInput).removeChangeListener(this);
	}

	public void dispose() {
			
		if (currentList != null)
			currentList.removeChangeListener(this);
	}

	/*
	 * @see IGenericTableViewer#addTableRow(IGenericTableRow)
	 */
	public void addTableRow(IGenericTableRow cTableRow)
	{
		cViewer.add(cTableRow);
	}

	/*
	 * @see IGenericTableViewer#removeTableRow(IGenericTableRow)
	 */
	public void removeTableRow(IGenericTableRow cTableRow)
	{
		cViewer.remove(cTableRow);
	}

	/*
	 * @see IGenericTableViewer#updateTableRow(IGenericTableRow)
	 */
	public void updateTableRow(IGenericTableRow cTableRow)
	{
		// Potential optimization: pass second parameter with change
		cViewer.update(cTableRow, null);
	}
	
	/*
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Only the concrete GenericViewerList is unpacked. Any other input, including other
		// IGenericViewerList implementations, yields null.
		if (inputElement instanceof GenericViewerList)
			return ((GenericViewerList) inputElement).getElements();
		
		return null;
	}

	/**
	 * @see com.ibm.voicetools.customcomponents.newtableviewer.IGenericTableViewer#swapTableRows(com.ibm.voicetools.customcomponents.newtableviewer.IGenericTableRow, com.ibm.voicetools.customcomponents.newtableviewer.IGenericTableRow)
	 */
	public void swapTableRows(IGenericTableRow tableRow1, IGenericTableRow tableRow2)
	{
		// Rows are not moved one by one. The viewer rereads getElements, which already shows the
		// new order because the list swaps before it notifies.
		cViewer.refresh(true);
	}
}
