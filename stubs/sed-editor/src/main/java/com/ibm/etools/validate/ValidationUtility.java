/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.Validator;

/** Whether validators run on a project: asks WTP's validation framework. */
public class ValidationUtility {
	/**
	 * True when one of the validators is registered with WTP and enabled for the project's builds,
	 * and the project's builds run WTP's validation builder.
	 */
	public static boolean isEnabled(IProject project, String[] validatorIds) {
		try {
			ICommand[] commands = project.getDescription().getBuildSpec();
			boolean validating = false;
			for (int i = 0; i < commands.length; i++)
				validating |= "org.eclipse.wst.validation.validationbuilder".equals(commands[i].getBuilderName());
			if (!validating)
				return false;
		} catch (CoreException e) {
			return false;
		}
		for (int i = 0; i < validatorIds.length; i++) {
			Validator validator = ValidationFramework.getDefault().getValidator(validatorIds[i], project);
			if (validator != null && validator.isBuildValidation())
				return true;
		}
		return false;
	}
}
