package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class implements the event listener for the close button of the details dialog
 * 
 *
 */
class ButtonListener extends SelectionAdapter {
	private final ShowDetails dialog; 

	/**
	 * This is the ButtonListener constructor
	 * 
	 * @param dlg is the dialog corresponding with the button
	 */
	ButtonListener (ShowDetails dlg) {
		super();
		dialog = dlg;
	}

	/**
	 * This method closes the dialog when the button is selected
	 * @param event
	 */
	public void widgetSelected(SelectionEvent event) {
		// Any selection on the attached button closes the dialog, whatever the event holds.
		dialog.close();
	}
}
