/*
 * Builds a titled dialog whose area shows twelve localized text lines, one per row, with OK and
 * Cancel buttons. Each text comes from AnalysisPlugin.getResourceString, which returns the key
 * itself when the bundle has no entry. The dialog only displays text: no input is read back, and
 * the text labels are never used again after they are created.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import com.ibm.voicetools.analysis.mrcp.app.AnalysisPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AnalysisDialog extends Dialog {

	public AnalysisDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		// Dialog's createDialogArea returns a Composite that already has standard margins; this
		// code replaces its layout so the labels flow into a grid.
		Composite parent_too = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		// Two equal-width columns plus an empty label after each text label keep each text alone
		// on its row in the left half; dropping one spacer would shift every later text into the
		// right column.
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		parent_too.setLayout(layout);

		// each text label is followed by an empty label filling the second column
		headerLabel = new Label(parent_too, SWT.NONE);
		headerLabel.setText (AnalysisPlugin.getResourceString("AnalysisDialog.0"));
		new Label(parent_too, SWT.NONE);
		
		// The same variable is reused for each further text label, because only headerLabel is
		// kept in a field.
		Label label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.1"));
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.2"));
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.3"));
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.4"));
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.5"));
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.6"));
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.7"));
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.8"));	
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.9"));	
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.10"));	
		new Label(parent_too, SWT.NONE);
		label = new Label(parent_too, SWT.NONE);
		label.setText (AnalysisPlugin.getResourceString("AnalysisDialog.11"));		
		new Label(parent_too, SWT.NONE);
		
		return parent_too;

	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter closes the dialog with OK_ID.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The window title is the thirteenth localized string, read when the shell is configured,
		// before the dialog area is built.
		newShell.setText(AnalysisPlugin.getResourceString("AnalysisDialog.12"));
	}

	/**
	 * Holds the first text label, which uses key "AnalysisDialog.0".
	 */
	private Label headerLabel;
	private Label spacerLabel;
}
