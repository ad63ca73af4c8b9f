/*
 * Builds a property page that shows a Processing node's list items as a three-column table, where
 * the user can add, delete, reorder and record audio for rows, and on OK stores them through an
 * undoable command. Subclasses supply the property and config vector names, the variable label,
 * the audio name and the command label through the abstract getters. The table viewer, the button
 * listeners and performOk all share varList as the row model. createContents creates varList, so
 * performOk relies on it having run first.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.AudioEditDialog;
import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.composites.RDCGenericVarsTableRecord;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableContentProvider;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableLabelProvider;
import com.ibm.voicetools.customcomponents.newtableviewer.GenericTableViewer;
import com.ibm.voicetools.customcomponents.newtableviewer.IGenericTableRow;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Common page for lists of items in the Processing properties.
 */
public abstract class RDCPropertyPageListGeneric extends PropertyPage
	implements IWorkbenchPropertyPage {
		
    /**
     * Wraps the table widget of cPageComposite; subclasses change its text editors after calling
     * createContents.
     */
    GenericTableViewer cTableViewer = null; 
   	RDCGenericVarsTableRecord cPageComposite = null;   
	/**
	 * Row model shared by the table and the buttons; it is built only once and reused if
	 * createContents runs again.
	 */
	RDCViewerListGeneric varList = null;

	/**
	 * Returns the name of the property for the specified list of input variables.
	 */
	public abstract String getConfigVectorName();
	
	/**
	 * Returns the name of the property.
	 */
	public abstract String getPropertyName();
	
	/**
	 * Returns the text to show for the name of the variable in one entry.
	 */
	public abstract String getVariableName();
	/**
	 * Returns the name to use for the audio file in one entry.
	 */
	public abstract String getAudioName();
	
	/**
	 * Returns the name of the command used for undo/redo.
	 */
	public abstract String getCommandName();
	
	
	/*
	 * Returns the instructions to show on the page.
	 */
	public String getInstructions()
	{
		// The instructions are two resource strings with the variable label placed between them.
		StringBuffer s = new StringBuffer();
		s.append(CallFlowResourceHandler.getString("RDC.GenericInstructions1"));
		s.append(getVariableName());
		s.append(CallFlowResourceHandler.getString("RDC.GenericInstructions2"));
		return s.toString();
	}
	
	
   public boolean performOk() {
   	
   	IGenericTableRow[] rows = varList.getElements();
    // The edit part's model is cast to Processing; the command and the config file generation both
    // work on it.
    Processing rdc = (Processing) varList.getEditPart().getModel();
    
   	RDCPropertyPageListGenericCommand storeCommand = 
  	  new RDCPropertyPageListGenericCommand(getCommandName(), getPropertyName(), getConfigVectorName(), rdc);
   	// Each row becomes one name, value and third-column triple in the command, in table order.
   	int iRows = rows.length;
   	for (int i=0; i<iRows; i++)
   	{
   		// A row is skipped when any of its first three column strings is null.
   		if(rows[i].getValueAt(0).toString() == null ||
   			rows[i].getValueAt(1).toString() == null ||
   			rows[i].getValueAt(2).toString() == null)
   			{
   				continue;
   			}
   		// In the third column every match of the node's id is replaced by the ProcessingID
   		// resource string; replaceAll reads the id as a regular expression.
   		storeCommand.addNewValue(rows[i].getValueAt(0).toString(),rows[i].getValueAt(1).toString(),
   				rows[i].getValueAt(2).toString().replaceAll(rdc.getId(), CallFlowResourceHandler.getString("ProcessingID")));   		
   	}
   	
  	// The command runs before the config and options files are generated, so those files are
  	// written from the updated list.
  	LogicEditor editor = LogicEditor.getCurrentEditor();
	editor.executeCommand(storeCommand);
	 	  	
	 rdc.config.generateConfigFile(rdc);
	 rdc.config.generateOptionsFile(rdc);
  
	return super.performOk();
   }
	
	protected Control createContents(Composite parent) {
    	
		cPageComposite = new RDCGenericVarsTableRecord(parent, SWT.NONE);
		cPageComposite.getTxtInstructions().setText(getInstructions());
				
		// Built from the page's element and the subclass's names.
		if (varList == null)
			varList = new RDCViewerListGeneric(
				getElement(),getVariableName(),getPropertyName(), getAudioName(), getConfigVectorName());
		
		// Create TableViewer.  Then using init, set its model and other properties. 
        cTableViewer = new GenericTableViewer(cPageComposite.getTableVariables());  // Sets its control
                
				cTableViewer.init(
					new GenericTableContentProvider(cTableViewer.getTableViewer()),             
					new GenericTableLabelProvider(),  // Provides controls for each row	
					varList,
					cPageComposite.getColumnNames());
			// Only the second column gets a text editor here; the other entries stay false.
			boolean bEditors[] = new boolean[3];
			bEditors[1]=true;
			cTableViewer.setTextEditors(bEditors);
		
		// Disposes the viewer wrapper together with its table control.
		cTableViewer.getControl().addDisposeListener(new DisposeListener()
			{
				public void widgetDisposed(DisposeEvent e) {
					cTableViewer.dispose();
				}
			});
  		  		    											
		cPageComposite.getBtnAddNew().addSelectionListener(
			  new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
												
						// Name the new item after the variable
						String sNewName = CallFlowResourceHandler.getString("RDC.New") + getVariableName();
						varList.addItem(sNewName, getAudioName());			
					}
				});
				
		cPageComposite.getBtnDelete().addSelectionListener(
			  new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// Every selected row is deleted.
						int iIndex[] = cPageComposite.getTableVariables().getSelectionIndices();
						
						if(iIndex == null)
							return;
						
						if (iIndex.length <= 0)
							return;
						
						// Rows are removed from the highest index down so each removal leaves the
						// lower indices still valid; for a selection of 1 and 3, row 3 goes first,
						// then row 1.
						for(int i=iIndex.length-1;i>=0;i--)
							varList.removeItem(iIndex[i]);
					}
				});			
				
		cPageComposite.getBtnMoveUp().addSelectionListener(
			  new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						int iIndex[] = cPageComposite.getTableVariables().getSelectionIndices();
						
						if(iIndex == null)
							return;
						
						// Moving acts only when exactly one row is selected; a multiple selection
						// is ignored.
						if (iIndex.length <= 0 || iIndex.length > 1)
							return;
						
						varList.moveUpItem(iIndex[0]);
					}
				});		
				
		cPageComposite.getBtnMoveDown().addSelectionListener(
			  new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						int iIndex[] = cPageComposite.getTableVariables().getSelectionIndices();
						
						if(iIndex == null)
							return;
						
						if (iIndex.length <= 0 || iIndex.length > 1)
							return;
						
						varList.moveDownItem(iIndex[0]);
						
					}
				});					
				
		cPageComposite.getBtnRecord().addSelectionListener(
			new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						int iIndex[] = cPageComposite.getTableVariables().getSelectionIndices();
						
						if(iIndex == null)
							return;
						
						if (iIndex.length <= 0 || iIndex.length > 1)
							return;
							
						IGenericTableRow[] rows = varList.getElements();
						
						// The selection index is used directly as the index into the model's rows.
						IGenericTableRow currRow = rows[iIndex[0]];
						
						if(currRow == null) return;
												
						// The third column holds the audio path and the second holds the
						// transcript text.
						String audioPath = currRow.getValueAt(2).toString();		
						String audioText = currRow.getValueAt(1).toString();		// used for transcript
																		
						launchAudioRecord(audioPath,audioText);	
						// The row is reported as changed after the recorder is launched.
						varList.tableRowChanged(currRow);
					}
				});
				
        return cPageComposite;
	
	}
	
	/**
	 * Launch the audio recorder
	 * @param audioPath the audio file path, relative to the editor's folder
	 * @param sText the transcript text
	 */
	protected void launchAudioRecord(String audioPath, String sText){
		if(varList == null)return;
				
		// The folder of the file open in the current editor is the base for relative audio paths.
		IFile ifile = (((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile());
		IPath path =  ifile.getLocation();
		path = path.removeLastSegments(1);
		
		// create a default name if needed
		if (audioPath == null || audioPath.length() == 0)
		{
			// When the row has no audio path, a name is built from the editor's audio folder, the
			// variable label, a default-name resource string and the .au extension.
			audioPath =	 LogicEditor.getCurrentEditor().getAudioPath(3).append(
				getVariableName() + 
				CallFlowResourceHandler.getString("RDC.AudioRecorderDefaultName") 
				+ ".au").toString();	
		}

		// The relative audio path is joined to the editor's folder to give the full file location.
		path = path.append(audioPath);

		IEditorSite editorsite = LogicEditor.getCurrentEditor().getEditorSite();	
		// The dialog receives the file name, the full OS path, the transcript and whether that
		// file already exists.
		AudioEditDialog dialog = new AudioEditDialog(editorsite.getShell(),
					path.lastSegment(),
					path.toOSString(),
					sText,
					path.toFile().exists());
		dialog.open();
	}
}
