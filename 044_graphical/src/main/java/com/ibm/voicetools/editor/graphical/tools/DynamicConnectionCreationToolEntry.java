/*
 * A palette entry whose tool draws connections, using the inherited factory to create the
 * connection objects. It can also be created as an extension, but the configuration data it is
 * given is not read.
 */
package com.ibm.voicetools.editor.graphical.tools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gef.Tool;
import org.eclipse.gef.tools.ConnectionCreationTool;

public class DynamicConnectionCreationToolEntry
	 	extends DynamicCreationToolEntry
		implements IExecutableExtension {

	public DynamicConnectionCreationToolEntry() {
		 
	}

	public void setInitializationData(
		IConfigurationElement config, 
		String propertyName,
		Object data)
		throws CoreException {
			
	
	}

	/**
	 * @see 
	 * com.ibm.voicetools.editor.graphical.tools.DynamicCreationToolEntry#createTool()
	 */
	public Tool createTool() {
		// Each call returns a new tool bound to the same factory.
		return new ConnectionCreationTool(factory);
	}

}
