package com.ibm.voicetools.analysis.ui.tableColumn;

import org.eclipse.swt.widgets.TableColumn;

/**
 * A class that wraps a TableColumn object.
 * Hiding the column sets its width to 0 and remembers the last width;
 * when it is visible again, the last known width value is restored.
 */
public class MyTableColumn {
	
	private TableColumn tableColumn = null;
	private boolean     visible = true;
	private int         lastWidth = 0;
	
	/**
	 *@param column - the Column Object
	 */
	public MyTableColumn(TableColumn column) {
		tableColumn = column;
	}
	
	/**
	 *@return boolean - the isvisible value
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 *@param visible - the isvisible value
	 */
	public void setVisible(boolean visible) {
		// A repeated call returns early, so hiding twice does not overwrite lastWidth with 0.
		if (visible == this.visible) return;
		
		this.visible = visible;
		if (visible == false) {
			// The width is captured before zeroing, so showing the column again restores it.
			lastWidth = this.tableColumn.getWidth();
			this.tableColumn.setWidth(0);
		} else {
			this.tableColumn.setWidth(lastWidth);
		}
	}

	/**
	 *@return TableColumn - the column to use
	 */
	public TableColumn getTableColumn() {
		return tableColumn;
 	}
	
	/**
	 *@param width - the column width
	 */
	public void setWidth(int width) {
		// While hidden, only the remembered width changes and it is applied when the column is
		// shown again.
		lastWidth = width;
		if (visible == true)
			tableColumn.setWidth(width);
	}

	/**
	 *@return width - the column width
	 */
	public int getWidth() {
		// This is the last width recorded by setWidth or by hiding, not the live width of the
		// column.
		return lastWidth;
 	}
}
