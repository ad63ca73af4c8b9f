/*
 * Builds a wizard page where the user picks a trace data source, either a .jar file or a directory
 * holding trace*.log files. createControl lays out two radio options, each with a browse button
 * and a text field, plus a checkbox for copying the data. Every browse, key release or
 * directory-radio change calls dialogChanged, which enables the checkbox only in file mode and
 * asks the wizard container to re-query isPageComplete. The radio selection decides which text
 * field getImportFile, getDataImportSource and getCopySourceData read, so these work only after
 * createControl has run.
 */
package com.ibm.voicetools.analysis.wizards;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.ide.utilities.LogDataSource;
import com.ibm.voicetools.ide.utilities.LogDataSourceFactory;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Wizard page that selects the trace data source (a jar file or a directory of trace logs) to import.
 */
public class DataImportSourceWizardPage extends WizardPage 
{
	/**
	 * The two text fields hold their paths independently, and the radio buttons decide which one
	 * is used, so switching modes keeps the other path as typed.
	 */
	private Text importDir;
	private Text importFile;
	private Button copyDataCheckButton;
	private Button importFromFileRadioButton;
	private Button importFromDirectoryRadioButton;	
	
	/**
	 * Constructor for DataImportSourceWizardPage.
	 */
	public DataImportSourceWizardPage(String pageName)
	{
		super(pageName);
		setTitle(Wvs51Plugin.getString("DataImportSourceWizardPage.0")); //$NON-NLS-1$
		setDescription(Wvs51Plugin.getString("DataImportSourceWizardPage.1")); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl( Composite parent )
	{
		Composite container = new Composite( parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		// Uses 5-pixel spacing and margins; each control below is attached either to a container
		// edge by percentage plus offset or to a sibling control.
		layout.spacing = 5;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		container.setLayout(layout);

		Label promptLbl = new Label(container, SWT.NONE);
		promptLbl.setText(Wvs51Plugin.getString("DataImportSourceWizardPage.2")); //$NON-NLS-1$
		FormData promptData = new FormData();
		promptData.left = new FormAttachment(0, 25);
		promptData.top = new FormAttachment(0, 25);		
		promptLbl.setLayoutData(promptData);
		
		// Starts selected, so a new page opens in file mode with the copy checkbox enabled.
		importFromFileRadioButton = new Button(container, SWT.RADIO);
		importFromFileRadioButton.setText(Wvs51Plugin.getString("DataImportSourceWizardPage.3")); //$NON-NLS-1$
		importFromFileRadioButton.setSelection(true);
		FormData fileRBdata = new FormData();
		fileRBdata.top = new FormAttachment(promptLbl, 40);
		fileRBdata.left = new FormAttachment(0, 125);
		importFromFileRadioButton.setLayoutData(fileRBdata);
		
		Button browseFileButton = new Button(container, SWT.NONE);
		browseFileButton.setText(Wvs51Plugin.getString("DataImportSourceWizardPage.4")); //$NON-NLS-1$
		FormData bdata = new FormData();
		fileRBdata.top = new FormAttachment(promptLbl, 40);
		fileRBdata.left = new FormAttachment(0, 125);
		importFromFileRadioButton.setLayoutData(fileRBdata);
		bdata = new FormData();
		bdata.left = new FormAttachment(0, 125);
		bdata.top = new FormAttachment(importFromFileRadioButton, 5);
		browseFileButton.setLayoutData(bdata);
	
		importFile = new Text(container, SWT.BORDER);
		bdata = new FormData();
		bdata.left = new FormAttachment(browseFileButton, 5);
		bdata.top = new FormAttachment(importFromFileRadioButton, 5);
		bdata.right = new FormAttachment(100, -50);		
		importFile.setLayoutData(bdata);
		
		importFromDirectoryRadioButton = new Button(container, SWT.RADIO);
		importFromDirectoryRadioButton.setText(Wvs51Plugin.getString("DataImportSourceWizardPage.5")); //$NON-NLS-1$
		FormData rbdata = new FormData();
		rbdata.top = new FormAttachment(browseFileButton, 15);
		rbdata.left = new FormAttachment(0, 125);
		importFromDirectoryRadioButton.setLayoutData(rbdata);		

		Button browseDirectoryButton = new Button(container, SWT.NONE);
		browseDirectoryButton.setText(Wvs51Plugin.getString("DataImportSourceWizardPage.6")); //$NON-NLS-1$
		bdata = new FormData();
		bdata.top = new FormAttachment(importFromDirectoryRadioButton, 5);
		bdata.left = new FormAttachment(0, 125);
		browseDirectoryButton.setLayoutData(bdata);
	
		importDir = new Text(container, SWT.BORDER);
		bdata = new FormData();
		bdata.left = new FormAttachment(browseDirectoryButton, 5);
		bdata.top = new FormAttachment(importFromDirectoryRadioButton, 5);
		bdata.right = new FormAttachment(100, -50);
		importDir.setLayoutData(bdata);	

		// Attached to the container's bottom-left corner, independent of the radio groups above.
		copyDataCheckButton = new Button(container, SWT.CHECK);
		copyDataCheckButton.setSelection(false);
		copyDataCheckButton.setEnabled(true);
		copyDataCheckButton.setText(Wvs51Plugin.getString("DataImportSourceWizardPage.7")); //$NON-NLS-1$
		FormData cbdata = new FormData();
		cbdata.left = new FormAttachment(0,3);
		cbdata.bottom = new FormAttachment(100, -3);
		copyDataCheckButton.setLayoutData( cbdata );
	
		// SWT also notifies a radio button when it loses its selection, so this listener runs both
		// when the directory option is chosen and when the file option takes over, keeping the
		// checkbox state current.
		importFromDirectoryRadioButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				dialogChanged();
			}
		});		
		
		// Browsing for a file also switches the page into file mode, even if the dialog was
		// cancelled. The radios are set by hand because a programmatic setSelection does not
		// unselect the sibling.
		browseFileButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					fileSelect();
					importFromFileRadioButton.setSelection(true);
					importFromDirectoryRadioButton.setSelection(false);
					dialogChanged();
				}
			});
		
		browseDirectoryButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					directorySelect();
					importFromFileRadioButton.setSelection(false);
					importFromDirectoryRadioButton.setSelection(true);					
					dialogChanged();
				}
			});	
			
		// Validation re-runs on each key release, since isPageComplete reads the fields directly.
		importFile.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				dialogChanged();
			}
		});

		importDir.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				dialogChanged();
			}
		});
				
		setControl(container);
	}
	
 	/**
 	 * Opens a dialog filtered to *.jar. If a file was picked, the full path is rebuilt from the
 	 * dialog's folder and file name, e.g. folder C:\logs and name run.jar give C:\logs\run.jar. A
 	 * cancelled dialog leaves the field unchanged.
 	 */
 	private void fileSelect() 
	{
	    String sFilter[] = { "*.jar" };  //$NON-NLS-1$
	    FileDialog selectFile = new FileDialog(getShell());
	    selectFile.setFilterExtensions(sFilter);
	    selectFile.open();
	    if (selectFile.getFileNames().length > 0) {
		    String fileName = selectFile.getFilterPath() + File.separator + selectFile.getFileName();
		    importFile.setText(fileName);
	    }
 		dialogChanged();
	}	
	
 	/**
 	 * Copies the dialog's folder path into the directory field only when that path is non-empty.
 	 */
 	private void directorySelect()
	{
	    DirectoryDialog selectDir = new DirectoryDialog(getShell());
	    selectDir.open();
	    if (selectDir.getFilterPath().length() > 0) {
		    importDir.setText(selectDir.getFilterPath());
	    }
 		dialogChanged();
	}	
	
	/**
	 * Returns the selected jar file or directory, depending on the chosen import mode.
	 */
	public String getImportFile() 
	{
		// Returns the raw text of the active field without validation; the wizard records or
		// copies this path.
		if (importFromFileRadioButton.getSelection())
		{
			return importFile.getText();
		}
		else
		{
			return importDir.getText();
		}
	}

	/**
	 * Creates the log data source for the selected jar file or directory, or null if neither is selected.
	 */
	public LogDataSource getDataImportSource()
	{
		// Each branch passes the active field's text with false as the second argument; null comes
		// back only when neither radio is selected.
		if (importFromFileRadioButton.getSelection())
		{
			return LogDataSourceFactory.createInstance(importFile.getText(), false);
		}
		else if (importFromDirectoryRadioButton.getSelection())
		{
			return LogDataSourceFactory.createInstance(importDir.getText(), false);
		}
		
		return null;
	}
	
	/**
	 * Enables the copy option only for file imports and refreshes the wizard buttons.
	 */
	private void dialogChanged() 
	{
		// In directory mode the checkbox is disabled but keeps its checked state, which
		// getCopySourceData then ignores.
		boolean activate = this.importFromFileRadioButton.getSelection();
		this.copyDataCheckButton.setEnabled(activate);
		// This will enable the Finish button on the Wizard container	
		getWizard().getContainer().updateButtons();		
	}
	
	/**
	 * Returns the checkbox state only in file mode, so a box checked before switching to directory
	 * mode yields false.
	 */
	public boolean getCopySourceData()
	{
		if ( importFromFileRadioButton.getSelection() )
		{
			return copyDataCheckButton.getSelection();
		}

		return false;
	}
	
	
	/**
	 * The page is complete when the selected jar file exists, or the selected directory
	 * contains trace log files.
	 */
	public boolean isPageComplete() 
	{
		// The error message is cleared first, so a stale one disappears once the input is valid.
		// An empty field returns false with no message, so a fresh page shows no error. Both file
		// checks run, so for a missing path such as logs.zip the second message replaces the
		// first.
		boolean result = true;
		setErrorMessage(null);
		
		if ( importFromFileRadioButton.getSelection() )
		{
			String txt = importFile.getText();
			if (txt.length() == 0) return false;
	
			if (!txt.endsWith(".jar")) {
				setErrorMessage(Wvs51Plugin.getString("DataImportSourceWizardPage.10")); //$NON-NLS-1$
				result = false;
			}
	
			File importFileImportFileF = new File(txt);
			if (!importFileImportFileF.exists()) {
				setErrorMessage(Wvs51Plugin.getString("DataImportSourceWizardPage.11")); //$NON-NLS-1$
				result = false;
			}
		}
		else
		{
			// Directory mode needs only at least one trace log inside the directory.
			if (importDir.getText().length() == 0) return false;
			if (!hasTraceFiles(importDir.getText()))
			{
				setErrorMessage(Wvs51Plugin.getString("DataImportSourceWizardPage.12")); //$NON-NLS-1$
				result = false;		
			}
		}

		return result;
			
	}

	/**
	 * Checks whether the directory holds a file named trace*.log.
	 */ 
	private boolean hasTraceFiles(String dirName)
	{
		// The match ignores case, so TRACE_1.LOG counts. The first match returns true at once,
		// while a missing path or a plain file yields false.
		boolean result = false;
		File importDir = new File(dirName);
		if (importDir.exists() && importDir.isDirectory())
		{
			File[] dirContents = importDir.listFiles();
			for (int i = 0; i < dirContents.length; i++)
			{
				String fName = dirContents[i].getName().toLowerCase();
				if (fName.startsWith("trace") && fName.endsWith(".log") ) return true;
			}
		}
		
		return result;
	}
}
