/*
 * Palette tool entry that plug-in configuration can instantiate without arguments; a factory is
 * then injected through setModelFactory, and each createTool call wraps whatever factory is held
 * at that moment in a new GEF CreationTool.
 */
package com.ibm.voicetools.editor.graphical.tools;

import com.ibm.voicetools.editor.graphical.model.IDynamicCreationFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.tools.CreationTool;

public class DynamicCreationToolEntry extends ToolEntry
implements IExecutableExtension {

	protected IDynamicCreationFactory factory;
	
	public DynamicCreationToolEntry() {
		
		// Empty label and description and null icons; ToolWrapper later fills in the id and label
		// from its descriptor.
		super("", "", null, null);
	}

	public void setInitializationData(IConfigurationElement config,
							String propertyName, Object data) throws CoreException {
	}

	public void setModelFactory(IDynamicCreationFactory f) {
		factory = f;
	}

	/**
	 * Creates a new instance of the associated tool object
	 */
	public Tool createTool() {
		return new CreationTool(factory);	
	}
}
