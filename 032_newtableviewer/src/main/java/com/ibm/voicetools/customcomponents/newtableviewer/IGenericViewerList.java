package com.ibm.voicetools.customcomponents.newtableviewer;

/**
 * List of IGenericTableRow objects shown by a table viewer.
 * This interface exists to provide easier access to the IStructuredContentProvider.
 */
public interface IGenericViewerList
{
	/**
	 * Adds a IGenericTableRow to this list.  Adds at end of list.
	 * @param tableRow IGenericTableRow to add
	 */
	public void addTableRow(IGenericTableRow tableRow);

	/**
	 * Removes a IGenericTableRow from this list.
	 * @param tableRow IGenericTableRow to remove
	 */
	public void removeTableRow(IGenericTableRow tableRow);

	/**
	 * Removes a IGenericTableRow from this list.
	 * @param nTableRow index of IGenericTableRow to remove
	 */
	public void removeTableRow(int nTableRow);

	/**
	 * A table row has changed by the caller.  All listeners need to get the change.
	 * @param tableRow changed row
	 */
	public void tableRowChanged(IGenericTableRow tableRow);


	/**
	 * Registered viewers are told of every row that is added, removed, swapped or changed.
	 */
	public void removeChangeListener(IGenericTableViewer viewer);

	public void addChangeListener(IGenericTableViewer viewer);

	/**
	 * GenericViewerList returns null here if any stored element is not an IGenericTableRow.
	 */
	public IGenericTableRow[] getElements();
}
