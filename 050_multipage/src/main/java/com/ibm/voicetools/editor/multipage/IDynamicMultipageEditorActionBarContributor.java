/*
 * Contract for a parent action bar contributor that keeps child contributors, finds one by class
 * name for reuse, and binds to a multi-page editor.
 */
package com.ibm.voicetools.editor.multipage;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorPart;

public interface IDynamicMultipageEditorActionBarContributor
{
	IEditorActionBarContributor getContributorByClassName(String className);
	void addContributor(IEditorActionBarContributor contributor);
	void setMultiPageEditor(MultiPageEditorPart mp);
	
	void loadContributors();
	void initContributors(); 

}
