/*
 * Stand-in for the host IDE's web project tools (com.ibm.itp.wt.nature), which cannot be had:
 * its new web project wizard; see README, "Stand-ins".
 */
package com.ibm.itp.wt.nature;

import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Makes a web project: a project with the web natures, WTP's validation builder (so its pages are
 * validated as they are saved) and its WebContent folder.
 */
public class NewWebProjectWizard extends BasicNewProjectResourceWizard {
	public void addPages() {
		super.addPages();
		setWindowTitle("New Web Project");
	}

	public boolean performFinish() {
		if (!super.performFinish())
			return false;
		IProject project = getNewProject();
		try {
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { WebNature.ID, WebNature.WEB_ID });
			ICommand[] spec = Arrays.copyOf(description.getBuildSpec(), description.getBuildSpec().length + 1);
			spec[spec.length - 1] = description.newCommand();
			spec[spec.length - 1].setBuilderName("org.eclipse.wst.validation.validationbuilder");
			description.setBuildSpec(spec);
			project.setDescription(description, null);
			project.getFolder(WebNature.WEB_CONTENT).create(true, true, null);
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), "New Web Project", null, e.getStatus());
			return false;
		}
		return true;
	}
}
