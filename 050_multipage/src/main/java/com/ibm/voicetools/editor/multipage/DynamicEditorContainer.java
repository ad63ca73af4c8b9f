/*
 * Collects the editor pages found for one target manager id, their configuration elements, and the
 * action bar contributors built for them. add appends an editor and its element together, so index
 * i in both lists names the same page. loadContributors then appends one entry per element, null
 * where no contributor can be had, which keeps the third list aligned as well. loadEditors fills
 * the lists through a DynamicEditorReader that calls back into add, so it has to run before
 * loadContributors, which does its work only once per container.
 */
package com.ibm.voicetools.editor.multipage;

import com.ibm.voicetools.editor.multipage.loaders.DynamicEditorReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;

public class DynamicEditorContainer implements IDynamicEditorContainer
{
	/**
	 * Empty means no filter: the reader then accepts pages for every manager id.
	 */
	protected String targetID = "";
	
	List configurationElements = new ArrayList(3);
	List lstContributors = new ArrayList(3);
	List lstEditors = new ArrayList(3);
    /**
     * Set by the first loadContributors call, so later calls return at once even if editors were
     * added since.
     */
    boolean contributorsLoaded = false;
    
	public DynamicEditorContainer()
	{
		super();
	}
	public DynamicEditorContainer(String targetID)
	{
		this();
		this.targetID = targetID;
	}
	public List getConfigurationElements()
	{
		return configurationElements;
	}
	public List getContributors()
	{
		return lstContributors;
	}
	public List getEditors()
	{
		return lstEditors;
	}
	public void setTargetID(String target)
	{
		this.targetID = target;
	}
	public String getTargetID()
	{
		return targetID;
	}
	public void add(IEditorPart editor, IConfigurationElement config)
	{
		lstEditors.add(editor);
		configurationElements.add(config);
	}
	public void loadContributors(IDynamicMultipageEditorActionBarContributor contributor)
	{
	    if (contributorsLoaded)
	        return;
	    contributorsLoaded = true;
        
		IEditorActionBarContributor editorActionBarContributor = null;
		Object existingContributor = null;
		Object tempContributor = null;
		String contributorClassName = "";
		Object obj = null;
		// Each pass adds exactly one entry, with null as the placeholder, so a contributor sits at
		// the same index as its editor.
		for (int i=0; i < configurationElements.size(); i++)
		{
			obj = configurationElements.get(i); 
			if (!(obj instanceof IConfigurationElement))
			{
				lstContributors.add(null);
				continue;
			}	
			contributorClassName = ((IConfigurationElement)obj).getAttribute(DynamicEditorReader.ATT_EDITOR_MANAGER_PAGE_CONTRIBUTOR_CLASS);
			if (null == contributorClassName)
				contributorClassName = "org.eclipse.ui.part.EditorActionBarContributor";
			
			// Looking up the class name in the parent first lets pages that name the same class
			// share one instance; a new one is created only on a miss and registered back with the
			// parent.
			editorActionBarContributor = contributor.getContributorByClassName(contributorClassName);
			if (null == editorActionBarContributor)
			{
				tempContributor = null;
				try
				{
					tempContributor = ((IConfigurationElement)obj).createExecutableExtension(DynamicEditorReader.ATT_EDITOR_MANAGER_PAGE_CONTRIBUTOR_CLASS);			
				}
				catch (CoreException e)
				{
					e.printStackTrace();
				}
				if (null == tempContributor)
				{
					lstContributors.add(null);
					continue;
				}
				if (!(tempContributor instanceof IEditorActionBarContributor))
				{
					lstContributors.add(null);
					continue;
				}
					
				editorActionBarContributor = (IEditorActionBarContributor)tempContributor;
				contributor.addContributor(editorActionBarContributor);
			}
			lstContributors.add(editorActionBarContributor);		
		}
	}
	
	public void loadEditors()
	{
		DynamicEditorReader reader = new DynamicEditorReader(getTargetID());
		reader.setEditorContainer(this);
		reader.loadDynamicEditors(Platform.getExtensionRegistry());
	}
}
