package com.ibm.voicetools.vvt;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * Names the workspace file that is to take the audio a synthesis test records.
 */
public class CTTSResourceDialog extends SaveAsDialog {

	private String message;

	public CTTSResourceDialog(Shell shell, String message) {
		super(shell);
		this.message = message;
	}

	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(message);
		setMessage(message);
		return contents;
	}

	/** The file named, which need not exist yet; null when none was. */
	public IFile getFileCreated() {
		return getResult() == null ? null : ResourcesPlugin.getWorkspace().getRoot().getFile(getResult());
	}
}
