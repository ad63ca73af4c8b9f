/*
 * Keeps the ordered rows in a Vector and tells every registered IGenericTableViewer about each
 * change after the Vector is updated, so a listener that rereads getElements sees the new state.
 * Listeners sit in a HashSet: adding one twice keeps a single registration, and notification order
 * is unspecified. tableRowChanged alters nothing itself, so callers change the row first and then
 * call it.
 */
package com.ibm.voicetools.customcomponents.newtableviewer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Maintain a list of IGenericTableRow objects.  
 * This list helps keep common table viewer attributes ( labels)
 * outside of the actual table viewer implementation.
 * 
 * When this list changes, it notifies its attached viewers of this change.
 */
public class GenericViewerList implements IGenericViewerList
{
	protected final int COUNT = 10;
	/**
	 * COUNT is only the starting capacity; the Vector grows past it.
	 */
	protected Vector tableRows = new Vector(COUNT);
	protected Set changeListeners = new HashSet(); // of IGenericTableViewer objects

	/**
	 * @see IGenericViewerList#addTableRow(IGenericTableRow)
	 */
	public void addTableRow(IGenericTableRow cTableRow)
	{
		tableRows.add(tableRows.size(), cTableRow);
		
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
		{
			IGenericTableViewer cTableView = (IGenericTableViewer) i.next();
			cTableView.addTableRow(cTableRow);
		}
	}

	/**
	 * @see IGenericViewerList#removeTableRow(IGenericTableRow)
	 */
	public void removeTableRow(IGenericTableRow cTableRow)
	{
		// Removes the first equal element. Listeners are told even when the row was not in the
		// list.
		tableRows.remove(cTableRow);

		for (Iterator i = changeListeners.iterator(); i.hasNext();)
		{
			IGenericTableViewer cTableView = (IGenericTableViewer) i.next();
			cTableView.removeTableRow(cTableRow);
		}
	}

	/**
	 * Swaps two table rows based off their index and notifies the viewers.
	 */
	public void swapTableRows(int tableRowIndex1, int tableRowIndex2)
	{
		// An out-of-range index makes Vector.get throw. For rows [A,B,C], swapTableRows(0,2) gives
		// [C,B,A] and listeners receive A and C.
		IGenericTableRow cTableRow1 = (IGenericTableRow) tableRows.get(tableRowIndex1);
		IGenericTableRow cTableRow2 = (IGenericTableRow) tableRows.get(tableRowIndex2);

		if (cTableRow1 == null || cTableRow2 == null)
			return;
			
		tableRows.setElementAt(cTableRow1, tableRowIndex2);
		tableRows.setElementAt(cTableRow2, tableRowIndex1);

		for (Iterator i = changeListeners.iterator(); i.hasNext();)
		{
			IGenericTableViewer cTableView = (IGenericTableViewer) i.next();
			cTableView.swapTableRows(cTableRow1, cTableRow2);
		}
	}
	
	/**
	 * @see IGenericViewerList#tableRowChanged
	 */
	public void tableRowChanged(IGenericTableRow cTableRow)
	{
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
		{
			IGenericTableViewer cTableView = (IGenericTableViewer) i.next();
			cTableView.updateTableRow(cTableRow);
		}
	}

	public void removeChangeListener(IGenericTableViewer viewer) {
		changeListeners.remove(viewer);
	}

	public void addChangeListener(IGenericTableViewer viewer) {
		changeListeners.add(viewer);
	}

	public Vector getTableRows() {
		// The live Vector is returned, so changes made through it reach no listener.
		return tableRows;
	}

	/**
	 * @see com.ibm.voicetools.customcomponents.newtableviewer.IGenericViewerList#getElements()
	 */
	public IGenericTableRow[] getElements()
	{
		if (tableRows == null)
			return null;
		IGenericTableRow[] cReturn = new IGenericTableRow[tableRows.size()];

		try
		{
			// An element that is not an IGenericTableRow raises ArrayStoreException, and the
			// method then returns null.
			cReturn = (IGenericTableRow[]) tableRows.toArray(cReturn);
		} catch (ArrayStoreException exc)
		{
			cReturn = null;
		}
		return cReturn;
	}

	/**
	 * @see com.ibm.voicetools.customcomponents.newtableviewer.IGenericViewerList#removeTableRow(int)
	 */
	public void removeTableRow(int index)
	{
		// Vector.remove throws on a bad index. A null result only means a null row was stored, and
		// then no listener is told.
		IGenericTableRow cTableRow = (IGenericTableRow) tableRows.remove(index);
		if (cTableRow == null)
			return;
		for (Iterator i = changeListeners.iterator(); i.hasNext();)
		{
			IGenericTableViewer cTableView = (IGenericTableViewer) i.next();
			cTableView.removeTableRow(cTableRow);
		}
	}
}
