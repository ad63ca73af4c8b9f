/*
 * Lets the user choose one or more .log trace files for a TraceView and lists their names.
 * Choosing files passes the names and folder to the view immediately. On OK, the dialog tells the
 * view to start analysis only if the first table row holds a name, and clears the view's analysis
 * table.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import com.ibm.voicetools.analysis.mrcp.app.AnalysisPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SettingsDlg extends Dialog {

	Table table;
	/**
	 * The view that receives the chosen files and the start flag.
	 */
	TraceView parent_view = null;

    /**
     * Creates the settings dialog for the given trace view.
     * @param parent the view that receives the selected trace files
     */
    public SettingsDlg(TraceView parent) 
    {
		super(parent.getSite().getShell());
		parent_view = parent;
    }

    /**
     * Creates our customized dialog area and returns the resulting
     * control.
     */
    protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		Group grp = new Group(composite, SWT.NONE);
		grp.setText(AnalysisPlugin.getResourceString("SettingsDlg.0")); //$NON-NLS-1$

		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;
		grp.setLayout(layout2);
		GridData d = new GridData(GridData.FILL_BOTH);
		grp.setLayoutData(d);
		
		Button button = new Button(grp, SWT.NONE);
		button.setLayoutData(new GridData());
		button.addSelectionListener(new SelectionAdapter(){
			/*
			 * @see SelectionListener#widgetSelected(SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent se) {
				// MULTI lets the user pick several files from one folder.
				FileDialog dlg = new FileDialog(se.display.getActiveShell(),  SWT.OPEN | SWT.MULTI);
				String[] extensions = new String[1];
				extensions[0] = "*.log;"; //$NON-NLS-1$
				dlg.setFilterExtensions(extensions);
				
				if(dlg.open() != null) {
					// The names are relative to the filter path, so both are passed to the view.
					String path = dlg.getFilterPath();
					String[] names = dlg.getFileNames();
					parent_view.setTraceFiles(names, path);					

					// Clears the blank placeholder rows, so the first row holds the first chosen
					// name.
					table.removeAll();
					for(int i=0; i<names.length; i++) {
						TableItem ti = new TableItem(table, SWT.NONE);
						ti.setText(0, names[i]);
					}
				}
				
			}
		});
		button.setText(AnalysisPlugin.getResourceString("SettingsDlg.2")); //$NON-NLS-1$
		
		table = new Table(grp, SWT.BORDER);

		d = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(d);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setWidth(465);
		tc.setText(AnalysisPlugin.getResourceString("SettingsDlg.3")); //$NON-NLS-1$
		
		// Ten blank rows fill the table until files are chosen; okPressed reads an empty first row
		// as "no files".
		for(int i=0; i<10; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, ""); //$NON-NLS-1$
		}

		return composite;
    }
    
    /**
     * Overriden to create the buttons which belong to the buttonbar but
     * not to the dialog area.
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    
    /**
     * Configures the Dialogs shell.
     */
    protected void configureShell(Shell shell) 
    {
        super.configureShell(shell);
        shell.setText(AnalysisPlugin.getResourceString("SettingsDlg.5")); //$NON-NLS-1$
    }

    
    protected void okPressed() {
		int count = table.getItemCount();
		// Start holds only when the first row has text; for example, if no file was chosen, row 0
		// is "", so start becomes false.
		boolean start = (count > 0 ? true : false); 
		
		if(count > 0) {
			String item = table.getItem(0).getText();
			if(item.length() == 0) start = false;
		}
		
		parent_view.setStartAnalysis(start);
		// The view's analysis table is emptied on every OK, whether or not analysis will start.
		parent_view.analysisTable.removeAll(); // flush data
		super.okPressed();
	}
	
    
}
