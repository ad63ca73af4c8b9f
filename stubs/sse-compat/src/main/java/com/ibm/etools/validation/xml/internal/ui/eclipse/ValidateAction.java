/*
 * Stand-in for the host IDE's XML validate action (com.ibm.etools.validation.xml.internal.ui.eclipse.ValidateAction),
 * which WTP has no class for: validates one file with a WTP XML validator (well-formedness and its DTD, resolved
 * through the XML catalog) and shows the result as validation problem markers on the file.
 */
package com.ibm.etools.validation.xml.internal.ui.eclipse;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.wst.xml.core.internal.validation.core.NestedValidatorContext;
import org.eclipse.wst.xml.core.internal.validation.core.ValidationMessage;
import org.eclipse.wst.xml.core.internal.validation.core.ValidationReport;
import org.eclipse.wst.xml.core.internal.validation.eclipse.Validator;

public class ValidateAction extends Action {
	public static final String MARKER_TYPE = "com.ibm.etools.validation.problemmarker"; //$NON-NLS-1$

	protected IFile file;
	protected boolean showDialog;
	protected Validator validator = new Validator();
	private ValidationReport report;

	public ValidateAction(IFile file, boolean showDialog) {
		this.file = file;
		this.showDialog = showDialog;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	public void run() {
		validate(file);
	}

	/** Replaces the file's validation markers by the messages of a new validation. */
	protected void validate(final IFile file) {
		IWorkspaceRunnable validation = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				clearMarkers(file);
				NestedValidatorContext context = new NestedValidatorContext();
				context.setProject(file.getProject());
				report = validator.validateWithSetup(file.getLocationURI().toString(), null, context);
				createMarkers(file, report.getValidationMessages());
			}
		};
		try {
			ResourcesPlugin.getWorkspace().run(validation, null);
		} catch (CoreException e) {
			return;
		}
		if (showDialog) {
			if (report.isValid())
				MessageDialog.openInformation(null, "Validation", file.getName() + " is valid."); //$NON-NLS-1$ //$NON-NLS-2$
			else
				MessageDialog.openError(null, "Validation", file.getName() + " is not valid."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected void clearMarkers(IFile file) throws CoreException {
		file.deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_ZERO);
	}

	protected void createMarkers(IFile file, ValidationMessage[] messages) throws CoreException {
		for (int i = 0; i < messages.length; i++) {
			IMarker marker = file.createMarker(MARKER_TYPE);
			// WTP's validator reports warnings as SEV_LOW and errors as SEV_NORMAL
			marker.setAttribute(IMarker.SEVERITY, messages[i].getSeverity() == ValidationMessage.SEV_LOW ? IMarker.SEVERITY_WARNING
					: IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.MESSAGE, messages[i].getMessage());
			marker.setAttribute(IMarker.LINE_NUMBER, messages[i].getLineNumber());
		}
	}
}
