/*
 * Holds one table row as an array of GenericCell values, one cell per column descriptor. The
 * descriptor-array constructor creates the cells, and each cell subscribes to its
 * GenericCellDescriptor so type changes reach it. Access by zero-based column index returns false
 * or null instead of throwing when the index is out of range or the row has no cells. Type lookup
 * asks the descriptor first and falls back to the cell.
 */
package com.ibm.voicetools.customcomponents.newtableviewer;

public class GenericTableRow implements IGenericTableRow
{
	GenericCell[] cells = null;
	IGenericCellDescriptor[] cellDescriptors = null;


	public GenericTableRow() 
	{
		super();
	}
	/**
	 * The descriptors are held, not copied; the cells hold the actual data.
	 */
	public GenericTableRow(IGenericCellDescriptor[] cellDescriptors) {
		super();
		
		// Null or empty descriptors leave both arrays null, so the row reports zero columns and
		// every setValueAt returns false.
		if (cellDescriptors == null || cellDescriptors.length <= 0)
			return;
		this.cellDescriptors = cellDescriptors;
		
		cells = new GenericCell[this.cellDescriptors.length];
		
		for (int i = 0; i < cells.length; i++)
		{
			// A null descriptor entry makes the cell create its own default descriptor, whose type
			// is String.
			cells[i] = new GenericCell(this.cellDescriptors[i]);
		}
	}

	public boolean setValueAt(int columnIndex, Object value) {
		if (cells == null)
			return false;
			
		if (columnIndex < 0 || columnIndex >= cells.length )
			return false;
		cells[columnIndex].setValue(value);
		return true;
	}

	public Object getValueAt(int columnIndex) {
		if (cells == null)
			return null;
		if (columnIndex < 0 || columnIndex >= cells.length )
			return null;
		return cells[columnIndex].getValue();
	}

	public String getTypeAt(int columnIndex) 
	{
		// The cell fallback covers null descriptor entries, or cells supplied through setCells
		// without matching descriptors.
		if (cellDescriptors != null && columnIndex >= 0 && columnIndex < cellDescriptors.length
				&& cellDescriptors[columnIndex] != null)
			return cellDescriptors[columnIndex].getType();
		if (cells != null && columnIndex >= 0 && columnIndex < cells.length)
			return cells[columnIndex].getType();
		return null;
	}

	public int getNumColumns() 
	{
		// Counts descriptors, not cells. After setCells or setCellDescriptors the two counts can
		// differ, and getNumCells reports the cells.
		if (cellDescriptors != null)
			return cellDescriptors.length;
		return 0;
	}
	
	
	public GenericCell[] getCells() {
		return cells;
	}

	public void setCells(GenericCell[] cs) {
		cells = cs;
	}

	public int getNumCells() {
		if (cells == null)
			return 0;
		return cells.length;
	}

	public IGenericCellDescriptor[] getCellDescriptors() {
		return cellDescriptors;
	}

	public void setCellDescriptors(IGenericCellDescriptor[] ds) {
		cellDescriptors = ds;
	}
}
