/*
 * Connects the JFace cell-editing calls to the row objects. Each column property is turned into a
 * column index by its position in the viewer's column-name list. Edits are written into the
 * IGenericTableRow and then reported to the viewer's item list, which passes the change on to
 * every registered viewer. One flag per column decides editability, and any column without a flag
 * counts as editable.
 */
package com.ibm.voicetools.customcomponents.newtableviewer;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Item;

public class GenericCellModifier implements ICellModifier
{
	protected GenericTableViewer tableViewerExample = null;
	protected boolean[] editableFlags = null;

	public GenericCellModifier(GenericTableViewer tableViewerExample)
	{
		this.tableViewerExample = tableViewerExample;
		if (this.tableViewerExample == null)
			return;
		String[] sColumnNames = this.tableViewerExample.getColumnNames();
		if (sColumnNames == null || sColumnNames.length <= 0)
			return;
		
		// One flag per column, all true. If the viewer or its names are missing, the flags stay
		// null, which canModify treats as every column editable.
		editableFlags = new boolean[sColumnNames.length];
		for (int i = 0; i < editableFlags.length; i++)
		{
			editableFlags[i] = true;
		}
	}
	
	public GenericCellModifier(GenericTableViewer tableViewerExample, boolean[] editableFlags)
	{
		this.tableViewerExample = tableViewerExample;
		// The array is kept as given, not copied, and may be null or shorter than the column
		// count.
		setEditableFlags(editableFlags);
	}
	

	/*
	 * @see ICellModifier#canModify(Object, String)
	 */
	public boolean canModify(Object element, String property) 
	{
		if (editableFlags == null)
			return true;
		if (editableFlags.length <= 0)
			return true;
		// An unknown property gives -1 and falls through to the final true, as does an index past
		// the array. With flags {true,false} and columns A, B, C: "B" gives false and "C" (index
		// 2) gives true.
		int nColumnIndex = tableViewerExample.getColumnNamesList().indexOf(property);
		
		if (nColumnIndex >= 0 && nColumnIndex < editableFlags.length )
			return editableFlags[nColumnIndex];
		return true;
	}

	/*
	 * @see ICellModifier#getValue(Object, String)
	 */
	public Object getValue(Object element, String property)
	{
		// An unknown property passes -1 to the row, for which GenericTableRow answers null.
		int column = tableViewerExample.getColumnNamesList().indexOf(property);
		IGenericTableRow cTableRow = (IGenericTableRow) element;

		return cTableRow.getValueAt(column);
	}

	/*
	 * @see ICellModifier#modify(Object, String, Object)
	 */
	public void modify(Object element, String property, Object value)
	{
		int column = tableViewerExample.getColumnNamesList().indexOf(property);

		// JFace may pass the table Item instead of the row element; the row is its data.
		if (element instanceof Item)
			element = ((Item) element).getData();

		IGenericTableRow cTableRow = (IGenericTableRow) element;

		cTableRow.setValueAt(column, value);
		
		// The item list notifies only after the value is written, so each viewer redraws the row
		// with the new value.
		tableViewerExample.getItemList().tableRowChanged(cTableRow);
	}

	public boolean[] getEditableFlags() {
		return editableFlags;
	}

	public void setEditableFlags(boolean[] flags) {
		editableFlags = flags;
	}
}
