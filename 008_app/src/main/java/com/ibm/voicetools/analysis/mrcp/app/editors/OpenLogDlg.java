/*
 * Shows each line of the file "tmp.001" in the system temp directory in a scrollable list, then
 * selects the line linked to one recognition record. The record is found with Utilities.getReco,
 * using the session table and the session and request ids taken from the given table row. Read
 * errors are printed and leave the list partly filled or empty.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class OpenLogDlg extends Dialog {

	public OpenLogDlg(Shell parentShell, HashMap sessionTable, TableItem ti) {
		super(parentShell);
		this.ti = ti;
		this.sessionTable = sessionTable;
	}

	protected Control createDialogArea(Composite parent) {
		Composite parent_too = (Composite) super.createDialogArea(parent);

		parent_too.setLayout(new GridLayout());

		this.list = new List ( parent_too, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		list.setLayoutData (new GridData(GridData.HORIZONTAL_ALIGN_FILL + 
				GridData.VERTICAL_ALIGN_FILL + 
				GridData.GRAB_HORIZONTAL + 
				GridData.GRAB_VERTICAL));

		// Columns 6 and 7 of the row are read as the session id and the request id of the record.
		String session_to_select = ti.getText (6);
		String request_id_to_select = ti.getText (7);
	
		RecoObj reco = Utilities.getReco(sessionTable, session_to_select, request_id_to_select); 
		
		// The list is cleared first, so each call to this method shows the file only once.
		this.list.removeAll();
		BufferedReader in = null;
		try {
			// If the file is missing or cannot be opened, the exception is printed and the list
			// stays empty.
			FileInputStream fis = new FileInputStream(new File(System.getProperty("java.io.tmpdir"), "tmp.001"));
			in = new BufferedReader(new InputStreamReader(fis));
			String line;
			// Each line is added in order, so list index n is line n of the file, counted from
			// zero, until readLine returns null at end of file.
			do {
				line = in.readLine();
				if  (line != null) {
					this.list.add(line);
				}
			} while (line != null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// in stays null when opening failed, so close is called only on a reader that was
			// created.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Worked example: lineInTheFile 12 with 40 list items selects item 12; with 10 items it
		// selects item 0.
		if (reco.lineInTheFile < this.list.getItemCount())
			this.list.setSelection (reco.lineInTheFile);
		else 
			this.list.setSelection (0);
		
		return parent_too;

	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private List list;
	TableItem ti = null;
	private HashMap sessionTable = null;
}
