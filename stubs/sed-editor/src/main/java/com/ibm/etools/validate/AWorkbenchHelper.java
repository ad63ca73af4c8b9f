/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate;

import com.ibm.etools.validation.IHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/** A validation helper of the workbench: finds the files of a project and tells Java source from output. */
public abstract class AWorkbenchHelper implements IWorkbenchHelper {
	private IProject project;
	private final java.util.Map models = new java.util.HashMap();

	/** Names a model the validators may load: loadModel(symbolicName, args) calls the method of this helper. */
	public void registerModel(String symbolicName, String methodName, Class[] argTypes) {
		try {
			models.put(symbolicName, getClass().getMethod(methodName, argTypes));
		} catch (NoSuchMethodException e) {
			com.ibm.sed.editor.Logger.log(e);
		}
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public static IJavaProject getJavaProject(IProject project) {
		try {
			return project != null && project.hasNature(JavaCore.NATURE_ID) ? JavaCore.create(project) : null;
		} catch (CoreException e) {
			return null;
		}
	}

	public boolean isInJavaSourcePath(IResource file) {
		IJavaProject javaProject = getJavaProject(file.getProject());
		if (javaProject == null)
			return false;
		try {
			IClasspathEntry[] entries = javaProject.getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE && entries[i].getPath().isPrefixOf(file.getFullPath()))
					return true;
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}

	public boolean isInJavaBuildPath(IResource file) {
		IJavaProject javaProject = getJavaProject(file.getProject());
		try {
			return javaProject != null && javaProject.getOutputLocation().isPrefixOf(file.getFullPath());
		} catch (CoreException e) {
			return false;
		}
	}

	public Object loadModel(String symbolicName, Object[] parms) {
		java.lang.reflect.Method method = (java.lang.reflect.Method) models.get(symbolicName);
		if (method != null) {
			try {
				return method.invoke(this, parms);
			} catch (Exception e) {
				com.ibm.sed.editor.Logger.log(e);
				return null;
			}
		}
		if ("getFile".equals(symbolicName) && parms != null && parms.length > 0 && project != null)
			return project.getFile((String) parms[0]);
		return null;
	}

	public abstract String getTargetObjectName(Object object);

	protected static boolean isFile(IResource resource) {
		return resource instanceof IFile;
	}
}
