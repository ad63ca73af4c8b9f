/*
 * Copies the variables selected in a tree into an input-variables table on mouse release. A child
 * item is written as its parent's text, a dot and its own text. Any name the table already holds,
 * compared without case, is skipped.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

class RDCDialogInVarsMouseAdapter extends MouseAdapter {

	private final Tree varsTable;
	private final Table inVarsTable;
	private final RDCDialog dialog;
		
	RDCDialogInVarsMouseAdapter(RDCDialog rDCDialog, Tree table, Table ins) {
		dialog = rDCDialog;
		varsTable = table;
		inVarsTable = ins;
	}

	public void mouseUp(MouseEvent event) {
		int ind = 0;
		TreeItem[] items = varsTable.getSelection();					
		TableItem[] it = inVarsTable.getItems();
						
		for (int i = 0; i < varsTable.getSelectionCount(); i++) {
			String varTest = "";
			String varName = items[i].getText();
			String tabName = items[i].getParentItem() == null ? null : items[i].getParentItem().getText();
						
			if (tabName == null) {
				varTest = varName;
			}
			else {
				varTest = tabName + "." + varName;
			}
			
			// If nothing matches, or the table is empty and the loop never runs, ind ends equal to
			// it.length. For example, child city under caller becomes caller.city, and an existing
			// row Caller.City blocks it.
			if (it.length > 0) {
				for (ind = 0; ind < it.length; ind++) {
					if (it[ind].getText().equalsIgnoreCase(varTest))
						break;
				}
			}
					
			if ( ind == it.length ) {
				TableItem t = new TableItem(inVarsTable, SWT.NONE);
				t.setText(varTest);
			}
		}
	}
}
