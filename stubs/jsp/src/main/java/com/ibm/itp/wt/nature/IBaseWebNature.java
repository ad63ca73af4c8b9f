/*
 * Stand-in for the host IDE's web project tools (com.ibm.itp.wt.nature), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.itp.wt.nature;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

/** The web nature of a web project (its module path and publishable folder): WebNature. */
public interface IBaseWebNature {
	boolean isJ2EE();

	IPath getWebModulePath();

	IContainer getRootPublishableFolder();
}
