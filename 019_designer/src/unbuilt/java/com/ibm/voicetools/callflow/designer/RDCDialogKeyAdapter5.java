/*
 * Key listener keeping a reference to the owning dialog; keyReleased has an empty body.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class RDCDialogKeyAdapter5 extends KeyAdapter {
	
	private final RDCDialog dialog;
	
	RDCDialogKeyAdapter5(RDCDialog rDCDialog) {
		dialog = rDCDialog;
	}
	
	public void keyReleased(KeyEvent event) { 
	}
}
