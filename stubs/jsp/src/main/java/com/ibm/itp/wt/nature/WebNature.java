/*
 * Stand-in for the host IDE's web project tools (com.ibm.itp.wt.nature), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.itp.wt.nature;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.IPath;

/**
 * The web nature of a web project (com.ibm.etools.j2ee.WebNature, with com.ibm.wtp.web.WebNature
 * beside it): the project is the web module, its WebContent folder is published.
 */
public class WebNature implements IProjectNature, IBaseWebNature {
	public static final String ID = "com.ibm.etools.j2ee.WebNature";
	public static final String WEB_ID = "com.ibm.wtp.web.WebNature";
	public static final String WEB_CONTENT = "WebContent";

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public boolean isJ2EE() {
		return true;
	}

	public IPath getWebModulePath() {
		return project.getFullPath();
	}

	public IContainer getRootPublishableFolder() {
		return project.getFolder(WEB_CONTENT);
	}
}
