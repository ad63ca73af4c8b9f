package com.ibm.voicetools.customcomponents.newtableviewer;

/**
 * This interface is implemented by the viewer of a <b>ITableLabelProvider</b>.
 * Provides a "common" interface for changes to the object list.
 *
 * 
 */
public interface IGenericTableViewer
{

	/**
	 * Adds a IGenericTableRow to the list being viewed.
	 * @param tableRow table row to show.
	 */
	public void addTableRow(IGenericTableRow tableRow);
	
	/**
	 * Removes a IGenericTableRow from list being view.
	 * @param tableRow table row to stop showing.
	 */
	public void removeTableRow(IGenericTableRow tableRow);

	/**
	 * Updates a IGenericTableRow from list being view.
	 * @param tableRow table row to update.
	 */
	public void updateTableRow(IGenericTableRow tableRow);

	/**
	 * Swaps two IGenericTableRow
	 * @param tableRow1 first of two table rows to swap.
	 * @param tableRow2 second of two table rows to swap.
	 */
	public void swapTableRows(IGenericTableRow tableRow1, IGenericTableRow tableRow2);
}
