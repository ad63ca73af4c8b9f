package com.ibm.voicetools.callflow.designer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Asks where to save a reusable dialog component: a workspace file whose name always ends in
 * ".rdc".
 */
public class SaveAsRDCDialog extends SaveAsDialog {

	public SaveAsRDCDialog(Shell parentShell) {
		super(parentShell);
	}

	public void setOriginalName(String originalName) {
		super.setOriginalName(originalName.endsWith(".rdc") ? originalName : originalName + ".rdc"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IPath getResult() {
		IPath path = super.getResult();
		if (path != null && !"rdc".equals(path.getFileExtension())) //$NON-NLS-1$
			path = path.addFileExtension("rdc"); //$NON-NLS-1$
		return path;
	}
}
