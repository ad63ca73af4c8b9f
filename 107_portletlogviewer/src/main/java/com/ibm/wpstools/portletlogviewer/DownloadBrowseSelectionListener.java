/*
 * Lets the user pick a local download folder for the remote server dialog; a cancelled chooser
 * returns null and leaves the dialog unchanged.
 */
package com.ibm.wpstools.portletlogviewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;

class DownloadBrowseSelectionListener extends SelectionAdapter {
	private final RemoteServerDialog dialog;

	DownloadBrowseSelectionListener(RemoteServerDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		DirectoryDialog dialog2 = new DirectoryDialog(e.display.getActiveShell(), SWT.OPEN);
		String dir = dialog2.open();
		if (dir != null) {
			// valid dir selected, set the text
			dialog.setDir(dir);
			// The download field has no modify listener, so OK is rechecked here.
			dialog.setOKButtonEnabled(dialog.validInput());
		}
	}
}
