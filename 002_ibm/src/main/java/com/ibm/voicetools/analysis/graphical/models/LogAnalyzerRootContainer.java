/*
 * Top-level container of the log analyzer diagram; it only supplies its GEF edit part, and its
 * initialization hook is empty, so configuration data is ignored.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.graphical.editparts.LogAnalyzerRootContainerEditPart;
import com.ibm.voicetools.editor.graphical.model.DynamicContainer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.EditPart;

public class LogAnalyzerRootContainer extends DynamicContainer
{
	public EditPart createEditPart()
	{
		return new LogAnalyzerRootContainerEditPart(this);
	}
	
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException
	{
	}
}
