/*
 * Shows a Processing model's input variables in a table and writes them back as a single command
 * when OK is pressed. createContents builds the table over an RDCViewerListInputVars for the page
 * element. performOk reads the rows back, runs the command through the current LogicEditor and
 * then regenerates the configuration and options files.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.composites.RDCInputVarsPropertyPageComposite;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableContentProvider;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableLabelProvider;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableViewer;
import com.ibm.voicetools.customcomponents.newtableviewer.IGenericTableRow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class RDCPropertyPageInputVars extends PropertyPage implements IWorkbenchPropertyPage
{

	GenericTableViewer cTableViewer = null;
	RDCInputVarsPropertyPageComposite cMainComposite = null;
	RDCViewerListInputVars varList = null;

	public RDCPropertyPageInputVars()
	{
		super();
	}

	public boolean performCancel()
	{
		return super.performCancel();
	}
	public boolean performOk()
	{
		// varList is set only in createContents, so performOk depends on the page contents having
		// been created first.
		IGenericTableRow[] rows = varList.getElements();
		// The edit part's model is cast to Processing, and any other model type throws
		// ClassCastException.
		Processing procModel = (Processing)varList.getEditPart().getModel();
		RDCPropertyPageInputVarsCommand varCmd = new RDCPropertyPageInputVarsCommand(CallFlowResourceHandler.getString("RDC.inputVarsUndoRedo"), 
		         procModel);
		for(int i = 0; i < rows.length; i++)
		{   
		    if(rows[i].getValueAt(0).toString() != null)
		    {
		        // Each row's columns 0, 1 and 2 are passed as strings, around the fixed literals
		        // "false" and "1".
		        varCmd.addInputVar(rows[i].getValueAt(0).toString(), rows[i].getValueAt(1).toString(), "false", rows[i].getValueAt(2).toString(), "1");
		    }
		}
		//now execute the command through the current editor
		LogicEditor.getCurrentEditor().executeCommand(varCmd);
		//regenerate the configuration and options files
			procModel.config.generateConfigFile(procModel);
			// This is called after executeCommand returns, so both files are built from the model
			// as it stands at that point.
			procModel.config.generateOptionsFile(procModel);
		return super.performOk();
	}
	protected Control createContents(Composite parent) 
	{
		cMainComposite = new RDCInputVarsPropertyPageComposite(parent, SWT.NULL);
		
		// The list is built once per page and reused if the contents are created again.
		if(varList == null)
			varList = new RDCViewerListInputVars(getElement());
		
		cTableViewer = new GenericTableViewer(cMainComposite.getTblInputVariables());
			
		//Setup the table
		cTableViewer.init(new GenericTableContentProvider(cTableViewer.getTableViewer()), 
			new GenericTableLabelProvider(), varList, cMainComposite.getColumnNames());
			
		//Set editable columns
		boolean[] editableColumns = new boolean[3];
		// Only column 1 is editable; the other two flags keep their default value of false.
		editableColumns[1] = true;
		cTableViewer.setTextEditors(editableColumns);
			
		//Dispose the table viewer when its control is disposed
		cTableViewer.getControl().addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Releases the viewer together with its table control.
				cTableViewer.dispose();
			}
		});
		
		return cMainComposite;
	}

	protected void performDefaults() {
		super.performDefaults();
	}
}
