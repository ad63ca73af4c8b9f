/*
 * Rechecks the OK button whenever the save-password checkbox is toggled; validInput does not read
 * that checkbox, so the result depends only on the other fields.
 */
package com.ibm.wpstools.portletlogviewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SavePasswordSelectionListener extends SelectionAdapter {
	private final RemoteServerDialog dialog;

	SavePasswordSelectionListener(RemoteServerDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		dialog.setOKButtonEnabled(dialog.validInput());
	}
}
