package com.ibm.voicetools.grammar.testtool.mrcp;

import java.io.File;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;


public class OpenFileDialogCellEditor extends DialogCellEditor {
	private Composite parentComp = null;
	public OpenFileDialogCellEditor() {
		super();
	}
	public OpenFileDialogCellEditor(Composite parent) {
	    super(parent);
	    parentComp = parent;
	}
	public OpenFileDialogCellEditor(Composite parent, int style) {
		super(parent, style);
		parentComp = parent;
	}
	protected Object openDialogBox(Control cellEditorWindow) {
	    // Uses the parent given at construction; the no-argument constructor leaves parentComp
	    // null, so the shell of the cell editor window is used instead.
	    FileDialog fileDialog = new FileDialog(parentComp != null ? parentComp.getShell() : cellEditorWindow.getShell(), SWT.OPEN | SWT.SINGLE);
	    // Each entry is a separate filter choice, and *.ulw is shown first.
	    String[] extensions = {"*.ulw", "*.au", "*.vox"};
	    fileDialog.setFilterExtensions(extensions);
	    String strFullName = fileDialog.open();
	    if (strFullName == null)
	    	return null;
	    String strFileName = fileDialog.getFileName();
	    String path = null;
	    if (strFileName != null)  {
	    	// directory of the selected file, followed by the file name
	    	path =  strFullName.substring(0, (strFullName.lastIndexOf(File.separatorChar)+1));
	    	path = path.concat(strFileName);
	    	strFileName = path;
	    }
	    return strFileName;
	}
}
