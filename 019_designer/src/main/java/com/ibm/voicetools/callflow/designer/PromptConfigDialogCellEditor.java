/*
 * A table cell editor that picks a prompt's audio file in a native file dialog and returns it as a
 * workspace IFile. It also gives its label a context menu that clears the value. openDialogBox
 * resolves the current value against the folder of the file open in the current LogicEditor to
 * choose the dialog's starting folder. It accepts the chosen file only if it exists in the
 * workspace within the same project, and otherwise shows an information message and returns null.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IFileEditorInput;

public class PromptConfigDialogCellEditor extends DialogCellEditor {

	/**
	 * With no parent composite, setContextMenu returns early if the superclass has not yet created
	 * its default label.
	 */
	public PromptConfigDialogCellEditor() {
		super();

		setContextMenu();
	}

	public PromptConfigDialogCellEditor(Composite composite) {
		super(composite);

		setContextMenu();
	}

	public PromptConfigDialogCellEditor(Composite composite, int style) {
		super(composite, style);

		setContextMenu();
	}

	protected Object openDialogBox(Control cellEditorWindow) {
		IPath path;
		IFile ifile;

		// file supplies the project for the final check and path its location for resolving
		// relative values; both cast the editor input to a file input.
		IFile file = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile();				
		path = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile().getLocation();

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		FileDialog dialog = new FileDialog(cellEditorWindow.getShell(), SWT.OPEN);
		
		// The first filter joins all four audio extensions, and filterNames below must keep this
		// order, one name per entry.
		String extensionArray[] = {"*.au; *.ulw; *.vox; *.wav", "*.au", "*.ulw", "*.vox", "*.wav", "*.*"};		
		dialog.setFilterExtensions(extensionArray);
		
		StringBuffer filterNamesSB = new StringBuffer();
		filterNamesSB.append(CallFlowResourceHandler.getString("PromptConfig.FileDialog.Audio"));
		filterNamesSB.append(" (*.au, *.ulw, *.vox, *.wav )");

		StringBuffer filterAllSB	 = new StringBuffer();
		filterAllSB.append(CallFlowResourceHandler.getString("PromptConfig.FileDialog.All"));
		filterAllSB.append(" (*.*)");

		String filterNames[] = {filterNamesSB.toString(), "A-law (*.au)",
																"mu-law (*.ulw)",
																"Vox (*.vox)",
																"Wav (*.wav)",
																filterAllSB.toString()};
		dialog.setFilterNames(filterNames);

		if( getValue() != null && getValue().toString().length() > 0 ) {
			// this is a relative file name at this point
			IPath newPath = path.removeLastSegments(1).append(getValue().toString());
			// For example, an editor file at /ws/proj/flow.cflow with value audio/hi.wav gives
			// /ws/proj/audio/hi.wav; a null result here keeps the dialog's default folder.
			IFile fileSubPath = root.getFileForLocation(newPath);
			if( fileSubPath != null ) {
				dialog.setFilterPath(fileSubPath.getLocation().removeLastSegments(1).toOSString());
				if( fileSubPath.exists() )
					dialog.setFileName(fileSubPath.getName());
			}
		} else {
			// With an empty value the dialog starts in the folder the current editor returns from
			// getAudioPath(2).
			dialog.setFilterPath(LogicEditor.getCurrentEditor().getAudioPath(2).toOSString());
		}

		// The result of open is not used; the choice is read back from the filter path and file
		// name.
		dialog.open();

		String fileName = dialog.getFilterPath() + File.separator + dialog.getFileName();

		// An empty file name, as when no file was selected, returns null before any project check,
		// so no message appears.
		if (dialog.getFileName() != null) {
			if (dialog.getFileName().length() == 0)
				return null;
		}	

		path = new Path(fileName);
		// A location outside the workspace yields null and leads to the information message.
		ifile = root.getFileForLocation(path);

		// only files inside the project of the current editor are accepted
		if( ifile != null				&&
			ifile.exists()				&&
			(file.getProject().equals(ifile.getProject()) || dialog.getFileName().length() <= 0)){

			return ifile;
		} else {
			MessageDialog.openInformation(cellEditorWindow.getShell(), CallFlowResourceHandler.getString("PromptConfig.InfoTitle"), CallFlowResourceHandler.getString("PromptConfig.InfoMessage"));
		}

		return null;
	}
	
	/**
	 * Choosing the single menu item skips the dialog, stores an empty string and fires apply so
	 * listeners commit the cleared value.
	 */
	private void setContextMenu() {
		if (getDefaultLabel() == null)
			return;
		Menu menu = new Menu(getDefaultLabel());
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(CallFlowResourceHandler.getString("PromptConfig.ClearAudio"));
		
		item.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// An empty string keeps getValue non-null, and openDialogBox treats it as no file.
				setValue(new String());
				fireApplyEditorValue();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		getDefaultLabel().setMenu(menu);
	}
}
