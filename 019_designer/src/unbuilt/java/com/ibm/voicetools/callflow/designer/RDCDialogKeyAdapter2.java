/*
 * Key listener tied to the owning dialog whose keyReleased handler does nothing on release.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class RDCDialogKeyAdapter2 extends KeyAdapter {
	
	private final RDCDialog dialog;
	
	RDCDialogKeyAdapter2(RDCDialog rDCDialog) {
		dialog = rDCDialog;
	}
	
	public void keyReleased(KeyEvent event) { 
	}
}
