/*
 * Selection listener that keeps the owning dialog; its widgetSelected handler has no body, so
 * selecting does nothing.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RDCDialogSelectionAdapter4 extends SelectionAdapter {
	
	private final RDCDialog dialog;
	
	RDCDialogSelectionAdapter4(RDCDialog rDCDialog) {
		dialog = rDCDialog;
	}
	
	public void widgetSelected(SelectionEvent event) { 
	}
}
