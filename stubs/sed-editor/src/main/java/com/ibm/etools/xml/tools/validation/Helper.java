/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.xml.tools.validation;

import com.ibm.etools.validate.AWorkbenchHelper;
import com.ibm.etools.validation.IMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** The helper of the XML validators: loads a file by name, or all files of the project. */
public class Helper extends AWorkbenchHelper {
	/** Severity of the validation framework for a validator severity (1 error, 2 warning, else information). */
	public static int getValidationFrameworkSeverity(int severity) {
		return severity == 1 ? IMessage.HIGH_SEVERITY : severity == 2 ? IMessage.NORMAL_SEVERITY : IMessage.LOW_SEVERITY;
	}

	public Object loadModel(String symbolicName, Object[] parms) {
		if ("getAllFiles".equals(symbolicName)) {
			List files = new ArrayList();
			collect(getProject(), files);
			return files;
		}
		return super.loadModel(symbolicName, parms);
	}

	private void collect(IContainer container, List files) {
		if (container == null)
			return;
		try {
			IResource[] members = container.members();
			for (int i = 0; i < members.length; i++) {
				if (members[i] instanceof IFile)
					files.add(members[i]);
				else if (members[i] instanceof IContainer)
					collect((IContainer) members[i], files);
			}
		} catch (CoreException e) {
		}
	}

	public String getTargetObjectName(Object object) {
		return object instanceof IResource ? ((IResource) object).getFullPath().toString() : null;
	}
}
