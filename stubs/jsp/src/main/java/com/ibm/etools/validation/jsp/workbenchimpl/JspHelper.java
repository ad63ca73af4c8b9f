/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp.workbenchimpl;

import com.ibm.etools.validation.jsp.JspValidationContext;

import java.util.LinkedList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * The helper of the JSP validator: builds the validation context of a page by its path
 * ("getJspContext", or a list of it: "helpJspContext"), and of all pages of the project for a full
 * build ("helpFullBuildContext").
 */
public class JspHelper extends com.ibm.etools.validate.AWorkbenchHelper {
	public JspValidationContext constructJspContext(String path) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
		return file.exists() ? new JspValidationContext(path) : null;
	}

	protected void traverseResources(LinkedList webfileInfo, IContainer container) {
		try {
			IResource[] members = container.members(false);
			for (int i = 0; i < members.length; i++) {
				if ("jsp".equals(members[i].getFileExtension())) {
					JspValidationContext context = constructJspContext(members[i].getFullPath().toString());
					if (context != null)
						webfileInfo.add(context);
				}
				if (members[i] instanceof IContainer)
					traverseResources(webfileInfo, (IContainer) members[i]);
			}
		} catch (CoreException e) {
		}
	}

	public Object loadModel(String symbolicName, Object[] parms) {
		if ("helpFullBuildContext".equals(symbolicName)) {
			LinkedList contexts = new LinkedList();
			if (getProject() != null)
				traverseResources(contexts, getProject());
			return contexts;
		}
		if ("getJspContext".equals(symbolicName) && parms != null && parms.length > 0)
			return constructJspContext((String) parms[0]);
		if ("helpJspContext".equals(symbolicName) && parms != null && parms.length > 0) {
			LinkedList contexts = new LinkedList();
			JspValidationContext context = constructJspContext((String) parms[0]);
			if (context != null)
				contexts.add(context);
			return contexts;
		}
		return super.loadModel(symbolicName, parms);
	}

	public String getTargetObjectName(Object object) {
		return object instanceof IResource ? ((IResource) object).getFullPath().toString() : null;
	}
}
