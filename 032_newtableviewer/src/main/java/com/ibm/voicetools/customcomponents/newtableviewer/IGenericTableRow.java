package com.ibm.voicetools.customcomponents.newtableviewer;

/**
 * getNumColumns counts descriptors and getNumCells counts cells. In GenericTableRow the two differ
 * only when setCells or setCellDescriptors assigns arrays of different length.
 */
public interface IGenericTableRow
{
	/**
	 * Changes the value at the column location.  States if successful
	 * @param columnIndex index of column to change.  0 based, so 0 is the first column.
	 * @param value new value of the column.
	 * @return true if value was set, false otherwise.
	 */
	public boolean setValueAt(int columnIndex, Object value);
	
	/**
	 * @param columnIndex index of column.  0 based, so 0 is the first column.
	 * @return the value at the specified column.  Null if failed.
	 */
	public Object getValueAt(int columnIndex);

	/**
	 * @param columnIndex column index.  0 based, so 0 is the first column.
	 * @return Column type of specified column, null if failed.
	 */
	public String getTypeAt(int columnIndex);

	/**
	 * @return number of possible columns
	 */
	public int getNumColumns();

	/**
	 * @return number of cells
	 */
	public int getNumCells();
}
