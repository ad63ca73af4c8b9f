/*
 * On mouse release, opens a save-as dialog seeded with the current editor's file path. When a path
 * is chosen, it is copied into a text field and into the owning dialog's path field.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;

class RDCDialogSaveAsMouseAdapter extends MouseAdapter {
	
	private final Text fileName;
	private final RDCDialog dialog;
	
	RDCDialogSaveAsMouseAdapter(RDCDialog rDCDialog, Text text) {
		dialog = rDCDialog;
		fileName = text;
	}
	
	public void mouseUp(MouseEvent event) {
	 
		// Assumes the active editor's input is a file input; the cast fails for any other kind.
		IPath path = ( (IFileEditorInput)(LogicEditor.getCurrentEditor().getEditorInput()) ).getFile().getProjectRelativePath();
		IPath root = ( (IFileEditorInput)(LogicEditor.getCurrentEditor().getEditorInput()) ).getFile().getWorkspace().getRoot().getLocation();  
		// The project-relative path without its extension becomes the name shown in the save-as
		// dialog.
		String originalName =  path.removeFileExtension().toString();
		SaveAsRDCDialog saveAsRDCDialog = new SaveAsRDCDialog(LogicEditor.getCurrentEditor().getSite().getShell());
		saveAsRDCDialog.setOriginalName(originalName); 
		saveAsRDCDialog.create();
		int ret = saveAsRDCDialog.open();
		IPath filePath = saveAsRDCDialog.getResult();
			
		// Cancelling, or confirming without a result path, leaves both the text field and
		// dialog.path unchanged.
		if ((ret == Window.CANCEL) || (filePath == null)) {
			return;
		}
		else {
			fileName.setText(filePath.toString());
			// The root location and chosen path are joined as plain strings with no separator
			// added.
			dialog.path = root.toString() + filePath.toString();
		}
	}
}
