/*
 * Contract for a holder of dynamically loaded editor pages: each editor is added together with its
 * configuration element, and contributors are loaded against a parent contributor.
 */
package com.ibm.voicetools.editor.multipage;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IEditorPart;

public interface IDynamicEditorContainer
{
	public String getTargetID();
	public List getConfigurationElements();
	public List getContributors();
	public List getEditors();
	
	public void add(IEditorPart editor, IConfigurationElement config);
	
	public void loadContributors(IDynamicMultipageEditorActionBarContributor parent);

	public void loadEditors();
}
