/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentproperty;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/** Per-file content settings (such as the content type a JSP page emits), kept as persistent properties. */
public class ContentSettings {
	private static ContentSettings instance;

	public static synchronized ContentSettings getInstance() {
		if (instance == null)
			instance = new ContentSettings();
		return instance;
	}

	public void setProperty(IResource resource, String name, String value) {
		try {
			resource.setPersistentProperty(new QualifiedName("com.ibm.sed.contentproperty", name), value);
		} catch (CoreException e) {
			com.ibm.sed.editor.Logger.log(e);
		}
	}

	public String getProperty(IResource resource, String name) {
		try {
			return resource.getPersistentProperty(new QualifiedName("com.ibm.sed.contentproperty", name));
		} catch (CoreException e) {
			return null;
		}
	}
}
