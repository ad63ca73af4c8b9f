/*
 * Lets the user choose, with two check boxes, whether successful and unsuccessful recognition
 * records are shown. Both boxes start checked. Pressing OK copies their states into a new Filter,
 * which getFilter returns once the dialog has closed. After Cancel, or before OK is pressed,
 * getFilter returns null.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import com.ibm.voicetools.analysis.mrcp.app.AnalysisPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class FilterDialog extends Dialog {

	public FilterDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite parent_too = (Composite) super.createDialogArea(parent);

		Group group = new Group (parent_too, SWT.NONE);
		group.setText (AnalysisPlugin.getResourceString("FilterDialog.0"));
		// The flags are separate bits, so adding them works the same as OR-ing them; the group
		// fills the dialog area and takes extra space in both directions.
		group.setLayoutData (new GridData(GridData.HORIZONTAL_ALIGN_FILL + 
				GridData.VERTICAL_ALIGN_FILL + 
				GridData.GRAB_HORIZONTAL + 
				GridData.GRAB_VERTICAL));
		group.setLayout (new GridLayout());
		showSuccessfulButton = new Button (group, SWT.CHECK);
		showSuccessfulButton.setText (AnalysisPlugin.getResourceString("FilterDialog.1"));
		// Both boxes start checked, matching Filter's defaults, so accepting without changes lets
		// every record through.
		showSuccessfulButton.setSelection (true);
		showUnsuccessfulButton = new Button (group, SWT.CHECK);
		showUnsuccessfulButton.setText (AnalysisPlugin.getResourceString("FilterDialog.2"));
		showUnsuccessfulButton.setSelection (true);
		
		return parent_too;

	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getInitialSize() {
		// At least 500 pixels wide, and high enough for both check boxes and the buttons.
		Point size = super.getInitialSize();
		// Worked example: a preferred width of 320 opens the dialog at 500 pixels, and a preferred
		// width of 620 keeps 620.
		return new Point (Math.max(500, size.x), size.y);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(AnalysisPlugin.getResourceString("FilterDialog.3"));
	}

	protected void okPressed () {
		// The button states must be read before super.okPressed, because that closes the dialog
		// and disposes its widgets.
		filter = new Filter ();
		filter.showSuccessful = showSuccessfulButton.getSelection();
		filter.showUnsuccessful = showUnsuccessfulButton.getSelection();
		super.okPressed();
	}
	
	public Filter getFilter () {
		return filter;
	}
	

	private Button showSuccessfulButton;
	private Button showUnsuccessfulButton;
	/**
	 * Null until OK is pressed; a new Filter replaces it on each OK.
	 */
	private Filter filter;
}
