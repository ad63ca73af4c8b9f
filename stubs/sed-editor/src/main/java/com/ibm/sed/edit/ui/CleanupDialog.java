/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.ui;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/** Asks which cleanups to run on a model. */
public class CleanupDialog extends Dialog {
	private StructuredModel model;

	public CleanupDialog(Shell shell) {
		super(shell);
	}

	public void setModel(StructuredModel model) {
		this.model = model;
	}
}
