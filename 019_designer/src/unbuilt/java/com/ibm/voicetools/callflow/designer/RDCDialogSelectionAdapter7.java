/*
 * Selection listener referencing the owning dialog, whose widgetSelected handler is empty and
 * changes no state when triggered.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RDCDialogSelectionAdapter7 extends SelectionAdapter {
	
	private final RDCDialog dialog;
	
	RDCDialogSelectionAdapter7(RDCDialog rDCDialog) {
		dialog = rDCDialog;
	}
	
	public void widgetSelected(SelectionEvent event) { 
	}
}
