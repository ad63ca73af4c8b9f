/*
 * Enables the download folder field and its Browse button only while the download-copy checkbox is
 * ticked, then rechecks OK, since validInput asks for a folder only when that box is ticked.
 */
package com.ibm.wpstools.portletlogviewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DownloadCopySelectionListener extends SelectionAdapter {
	private final RemoteServerDialog dialog;

	DownloadCopySelectionListener(RemoteServerDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		dialog.downloadBrowse.setEnabled(dialog.downloadCopy.getSelection());
		dialog.downloadDir.setEnabled(dialog.downloadCopy.getSelection());
		dialog.setOKButtonEnabled(dialog.validInput());
	}
}
