/*
 * Wraps an SWT Table in an ImprovedTableViewer and holds the state its helpers share: the item
 * list used as input and the column names. init sets column properties, providers and input in one
 * call. setTextEditors then adds a text editor per column and a GenericCellModifier, which looks
 * up columns by name here and reports edits to the item list. Column names must be set, through
 * init or setColumnNames, before setTextEditors or getColumnNamesList is called.
 */
package com.ibm.voicetools.customcomponents.newtableviewer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class GenericTableViewer
{
	protected Table table = null;
	protected ImprovedTableViewer tableViewer = null;

	
	protected IGenericViewerList cItemList = null;
	protected String[] columnNames = null;
	
	CellEditor editors[] = null;


	public GenericTableViewer(Table table)
	{
		this.table = table;
		tableViewer = new ImprovedTableViewer (this.table);
		// Hash lookup lets the viewer find the table item for a row element quickly, which the
		// update and remove calls by element rely on.
		tableViewer.setUseHashlookup(true);
	}
	
	
	
	
	/**
	 * @see org.eclipse.jface.viewers.StructuredViewer#setInput(Object)
	 */
	public boolean setInput(IGenericViewerList cIn)
	{
		// Only the wrapper's reference changes here; column properties and providers must already
		// be set.
		if (tableViewer == null)
			return false;

		cItemList = cIn;

		tableViewer.setInput(cItemList);		
		return true;
	}
	
	/**
	 * Initialize with a table view.  Requires an <b>org.eclipse.swt.widgets.Table</b>,
	 * an IContentProvider, an IBaseLabelProvider, an <b>customcomponents.newtableviewer.IGenericViewerList</b>, and a list
	 * of columns names.
	 */
	public boolean init(IContentProvider cContentProvider, IBaseLabelProvider cLabelProvider, IGenericViewerList cIn, String[] sColumnNames)
	{
		if (table == null)
			return false;
		// All checks return false before any field is touched, so a failed init leaves the
		// previous state intact.
		if (cIn == null)
			return false;
		if (sColumnNames == null)
			return false;

		cItemList = cIn;
		columnNames = sColumnNames;

		// The names double as column properties, so the cell modifier receives a name and maps it
		// back through getColumnNamesList. The providers are set before setInput because JFace
		// requires a content provider when input is set.
		tableViewer.setColumnProperties(columnNames);
		tableViewer.setContentProvider(cContentProvider);
		tableViewer.setLabelProvider(cLabelProvider);
		tableViewer.setInput(cItemList);		
		return true;
	}
	
	public boolean setContentProvider(IContentProvider cIn)
	{
		if (tableViewer == null)
			return false;

		tableViewer.setContentProvider(cIn);

		return true;
	}

	public boolean setLabelProvider(IBaseLabelProvider cIn)
	{
		if (tableViewer == null)
			return false;

		tableViewer.setLabelProvider(cIn);

		return true;
	}
	


	public void dispose()
	{
		// Only the label provider is disposed here.
		if (tableViewer != null)
			tableViewer.getLabelProvider().dispose();
	}
	
	public Control getControl()
	{
		// Returns the table's parent composite, not the table itself.
		return table.getParent();
	}

	public IGenericViewerList getItemList()
	{
		return cItemList;
	}
	
	public String[] getColumnNames()
	{
		return columnNames;
	}
	
	public Table getTable()
	{
		return table;
	}
	
	public ImprovedTableViewer getTableViewer()
	{
		return tableViewer;
	}


	public void setItemList(IGenericViewerList list) {
		cItemList = list;
	}

	public void setColumnNames(String[] strings) {
		columnNames = strings;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public void setTableViewer(ImprovedTableViewer viewer) {
		tableViewer = viewer;
	}

	public void setEditors(CellEditor[] editors) {
		this.editors = editors;
	}
	
	public boolean setTextEditors(boolean[] editableFlags)
	{
		if (columnNames == null)
			return false;
		if (columnNames.length <= 0)
			return false;
		if (tableViewer == null)
			return false;
		
		// One editor per column, each limited to 255 characters. This matches
		// GenericCellDescriptor's default maximum length, though no descriptor is read here.
		editors = new CellEditor[columnNames.length];
		for (int i = 0; i < editors.length; i++)
		{
			editors[i] = new TextCellEditor(table);
			((Text) editors[i].getControl()).setTextLimit(255);
		}
		tableViewer.setCellEditors(editors);
		// The flags pass through unchanged; null, or an array shorter than the columns, leaves the
		// remaining columns editable.
		tableViewer.setCellModifier(new GenericCellModifier(this, editableFlags));
		return true;
	}
	
	public List getColumnNamesList()
	{
		// A fixed-size list view over the array. A null columnNames makes Arrays.asList throw
		// NullPointerException.
		return Arrays.asList(columnNames);
	}
	public ISelection getSelection() {
		return tableViewer.getSelection();
	}
}
