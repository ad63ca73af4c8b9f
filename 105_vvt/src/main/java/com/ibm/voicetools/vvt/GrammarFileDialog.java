package com.ibm.voicetools.vvt;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Chooses a workspace file of the given extensions (patterns such as "*.ulw"): an audio file
 * (type 0) or a grammar file (any other type), which also takes the grammar's data weight.
 */
public class GrammarFileDialog extends ElementTreeSelectionDialog {

	private int fileType;
	private boolean fileCreation = true;
	private Text weightField;
	private String dataWeight = ""; //$NON-NLS-1$

	public GrammarFileDialog(Shell shell, final String[] extensions, int fileType, String title) {
		super(shell, new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
		this.fileType = fileType;
		setTitle(title);
		setMessage(title);
		setAllowMultiple(false);
		setInput(ResourcesPlugin.getWorkspace().getRoot());
		addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parent, Object element) {
				if (element instanceof IContainer)
					return true;
				for (int i = 0; i < extensions.length; i++)
					if (element instanceof IFile && ((IFile) element).getName().endsWith(extensions[i].substring(1)))
						return true;
				return false;
			}
		});
		setValidator(selection -> selection.length == 1 && (selection[0] instanceof IFile || fileCreation && selection[0] instanceof IContainer)
				? Status.OK_STATUS : new Status(IStatus.ERROR, "com.ibm.voicetools.vvt", "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Whether a folder may be chosen, for a file still to be made in it. */
	public void allowFileCreation(boolean allow) {
		fileCreation = allow;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (fileType != 0) {
			Label label = new Label(area, SWT.NONE);
			label.setText(VVTToolsPlugin.getResourceString("CTSMApp.asrDataWeight")); //$NON-NLS-1$
			label.setToolTipText(VVTToolsPlugin.getResourceString("CTSMApp.asrDataWeightInfo")); //$NON-NLS-1$
			weightField = new Text(area, SWT.SINGLE | SWT.BORDER);
			weightField.setTextLimit(3);
			weightField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return area;
	}

	protected void okPressed() {
		if (weightField != null)
			dataWeight = weightField.getText().trim();
		super.okPressed();
	}

	/** The chosen resource, or null. */
	public Object getSelection() {
		return getFirstResult();
	}

	/** The data weight typed for a grammar; "" for none. */
	public String getDataWeight() {
		return dataWeight;
	}
}
