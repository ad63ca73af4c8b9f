/*
 * Shows a summary of an analysis: session count, recognition count, and the number and share of
 * successful and failed recognitions, as label pairs in a two-column grid. Percentages are
 * formatted with at most one fraction digit and shown as "0" when there are no recognitions.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import com.ibm.voicetools.analysis.mrcp.app.AnalysisPlugin;

import java.text.MessageFormat;
import java.text.NumberFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SummaryDialog extends Dialog {

    /**
     * Counts shown by the dialog; the failure count is derived as recognitions minus success.
     */
    private int sessions, recognitions, success;
    
    /**
     * Creates a summary dialog filled with sample values.
     * @param parentShell org.eclipse.swt.widgets.Shell
     */
    public SummaryDialog(Shell parentShell) {
	super(parentShell);
	// The single-shell constructor uses these fixed sample counts.
	sessions = 8;
	recognitions = 20;
	success = 15;
    }
    
    public SummaryDialog(Shell parentShell, int sessions, int recognitions, int success) {
	super(parentShell);
	this.sessions = sessions;
	this.recognitions = recognitions;
	this.success = success;
    }

	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		
		Group grp = new Group(composite, SWT.NONE);
		grp.setText(AnalysisPlugin.getResourceString("SummaryDialog.0")); //$NON-NLS-1$
		GridData d = new GridData(GridData.FILL_BOTH);
		grp.setLayoutData(d);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		grp.setLayout(layout);
		
		Label lab1 = new Label(grp, SWT.NONE);
		lab1.setText(AnalysisPlugin.getResourceString("SummaryDialog.1")); //$NON-NLS-1$
		
		Label lab2 = new Label(grp, SWT.NONE);
		lab2.setText(String.valueOf(sessions));

		Label lab3 = new Label(grp, SWT.NONE);
		lab3.setText(AnalysisPlugin.getResourceString("SummaryDialog.2")); //$NON-NLS-1$

		Label lab4 = new Label(grp, SWT.NONE);
		lab4.setText(String.valueOf(recognitions));

		Label lab5 = new Label(grp, SWT.NONE);
		lab5.setText(AnalysisPlugin.getResourceString("SummaryDialog.3")); //$NON-NLS-1$

		Label lab6 = new Label(grp, SWT.NONE);
		String x = "0"; //$NON-NLS-1$
		// With zero recognitions the division is skipped and the share stays "0".
		if(recognitions != 0) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(1);
			// For example, success 15 of 20 gives 1500/20 = 75; 2 of 3 gives 66.666…, which
			// formats as 66.7 under the current locale.
			double percent = (double) (success*100)/recognitions;x = formatter.format(percent);
		}
		// The count and the formatted percent fill placeholders 0 and 1 of the resource pattern.
		lab6.setText(MessageFormat.format(AnalysisPlugin.getResourceString("SummaryDialog.4"), new Object[] {String.valueOf(success), x})); //$NON-NLS-1$

		Label lab7 = new Label(grp, SWT.NONE);
		lab7.setText(AnalysisPlugin.getResourceString("SummaryDialog.5")); //$NON-NLS-1$

		Label lab8 = new Label(grp, SWT.NONE);
		String y = "0"; //$NON-NLS-1$
		if(recognitions != 0) {
		    NumberFormat formatter = NumberFormat.getInstance();
		    formatter.setMaximumFractionDigits(1);
		    // Failures are recognitions minus success; for example, 20 − 15 = 5, giving 500/20 =
		    // 25.
		    double percent = (double) ((recognitions - success)*100)/recognitions;y = formatter.format(percent);
		}
		lab8.setText(MessageFormat.format(AnalysisPlugin.getResourceString("SummaryDialog.6"), new Object[] { String.valueOf(recognitions - success), y })); //$NON-NLS-1$ //$NON-NLS-2$
		
		return composite;
	}

    /**
	 * Creates the Button bar for this dialog
	 * @param parent the parent composite
	 */
    protected void createButtonsForButtonBar(Composite parent) {
		// A single button, labelled from the resources, that closes the dialog with the OK id.
		createButton(parent, IDialogConstants.OK_ID, AnalysisPlugin.getResourceString("SummaryDialog.7"), true);
	}
	
	/**
	 * At least 500 pixels wide, and high enough for all the lines and the button.
	 */
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		// Keeps the default height but widens the dialog to 500 pixels when the default width is
		// smaller.
		return new Point(Math.max(500, size.x), size.y);
	}

	/**
	 * Configures the Dialogs shell.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(AnalysisPlugin.getResourceString("SummaryDialog.8")); //$NON-NLS-1$
	}	

}
