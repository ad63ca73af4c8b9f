package com.ibm.voicetools.ide;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * One-time set-up run when the first voice project of a workspace is created: loads the toolkit's
 * plug-ins that contribute project builders, so the new project's first build finds them started.
 */
public class ExtensionProcessor {

	public void load() {
		IExtension[] extensions = Platform.getExtensionRegistry()
			.getExtensionPoint(ResourcesPlugin.PI_RESOURCES, ResourcesPlugin.PT_BUILDERS).getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			String contributor = extensions[i].getContributor().getName();
			Bundle bundle = Platform.getBundle(contributor);
			if (contributor.startsWith("com.ibm.voicetools.") && bundle != null && bundle.getState() != Bundle.ACTIVE) {
				try {
					bundle.start(Bundle.START_TRANSIENT);
				} catch (BundleException e) {
					Log.log(this, e);
				}
			}
		}
	}
}
