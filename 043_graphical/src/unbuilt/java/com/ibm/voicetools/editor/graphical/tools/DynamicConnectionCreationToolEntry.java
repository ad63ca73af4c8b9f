/*
 * Connection variant of DynamicCreationToolEntry: it inherits setModelFactory, but createTool
 * wraps the factory in a GEF ConnectionCreationTool. ToolWrapper also sets its user modification
 * permission for connector tools.
 */
package com.ibm.voicetools.editor.graphical.tools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gef.Tool;
import org.eclipse.gef.tools.ConnectionCreationTool;

public class DynamicConnectionCreationToolEntry extends DynamicCreationToolEntry
implements IExecutableExtension {

	public void setInitializationData(IConfigurationElement config,
							String propertyName, Object data) throws CoreException {
	}

	/**
	 * Creates a new instance of the associated tool object
	 */
	public Tool createTool() {
		return new ConnectionCreationTool(factory);	
	}
}
