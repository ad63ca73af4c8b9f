/*
 * Reads this plug-in's dynamicEditorManager extension point and turns editorManagerPage elements
 * into editor pages. loadDynamicEditors starts the registry walk, readElement picks the page
 * elements whose editorManagerId matches the target id, and processManagerElement checks the
 * required attributes, instantiates the class attribute and hands the editor and its element to
 * the container. An element with no id or class, whose class cannot be created, or whose object is
 * not an IEditorPart is skipped, so the container receives only created editor parts.
 */
package com.ibm.voicetools.editor.multipage.loaders;

import com.ibm.voicetools.editor.multipage.DynamicEditorContainer;
import com.ibm.voicetools.editor.multipage.DynamicGraphicalEditorPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.registry.RegistryReader;

public class DynamicEditorReader extends RegistryReader
{
	public static final String PL_DYNAMIC_EDITOR_MANAGER = "dynamicEditorManager";

	public static final String TAG_EDITOR_MANAGER_PAGE = "editorManagerPage";

	public static final String ATT_EDITOR_MANAGER_PAGE_ID = "id";
	public static final String ATT_EDITOR_MANAGER_PAGE_NAME = "name";
	public static final String ATT_EDITOR_MANAGER_PAGE_LABEL = "label";
	public static final String ATT_EDITOR_MANAGER_PAGE_CLASS = "class";
	public static final String ATT_EDITOR_MANAGER_PAGE_CONTRIBUTOR_CLASS = "contributorClass";
	public static final String ATT_EDITOR_MANAGER_PAGE_ICON = "icon";
	public static final String ATT_EDITOR_MANAGER_PAGE_MANAGERID="editorManagerId";

	/**
	 * Created on demand by getEditorContainer when none was set, so processManagerElement always
	 * has somewhere to add pages.
	 */
	protected DynamicEditorContainer editorContainer;
	protected String sTargetEditorManagerID;

	public DynamicEditorReader(String targetID)
	{
		super();
		sTargetEditorManagerID = targetID;
	}
	public void setEditorContainer(DynamicEditorContainer container)
	{
		this.editorContainer = container;
	}
	public DynamicEditorContainer getEditorContainer()
	{
		if (null == editorContainer)
			editorContainer = new DynamicEditorContainer();
		return editorContainer;
	}
	public void setTargetEditorManagerID(String target)
	{
		this.sTargetEditorManagerID = target;
	}
	public String getTargetEditorManagerID()
	{
		return sTargetEditorManagerID;
	}
	/**
	 * A null or empty target means every page is accepted, whatever its editorManagerId.
	 */
	public boolean isTargetIdSet()
	{
		if (null == sTargetEditorManagerID)
			return false;
		if (sTargetEditorManagerID.equals(""))
			return false;
		return true;
	}
	
	/**
	 * Load all EditorManagerPages
	 */
	public void loadDynamicEditors(IExtensionRegistry registry)
	{
		// The extension point is looked up under this plug-in's symbolic name.
		String pid = DynamicGraphicalEditorPlugin.getDefault().getBundle().getSymbolicName();		
		readRegistry(registry, pid, PL_DYNAMIC_EDITOR_MANAGER);
	}
	protected void processManagerElement(IConfigurationElement element)
	{
		String id = "";
		String name = "";
		String label = "";
		String className = "";
		String contributorClassName = "";
		String iconURI = "";
		
		id = element.getAttribute(ATT_EDITOR_MANAGER_PAGE_ID);		
		name = element.getAttribute(ATT_EDITOR_MANAGER_PAGE_NAME);
		label = element.getAttribute(ATT_EDITOR_MANAGER_PAGE_LABEL);
		className = element.getAttribute(ATT_EDITOR_MANAGER_PAGE_CLASS);
		contributorClassName = element.getAttribute(ATT_EDITOR_MANAGER_PAGE_CONTRIBUTOR_CLASS);
		iconURI = element.getAttribute(ATT_EDITOR_MANAGER_PAGE_ICON);

		// id and class are required: if either is missing it is logged and the page skipped, while
		// the other attributes get empty or default values.
		if (null == id)
		{
			logMissingAttribute(element, ATT_EDITOR_MANAGER_PAGE_ID);
			return;
		}
			
		if (null == name)
			name = "";
		if (null == label)
			label = "";
		if (null == className)
		{
			logMissingAttribute(element, ATT_EDITOR_MANAGER_PAGE_CLASS);
			return;
		}
		if (null == contributorClassName)
			contributorClassName = "org.eclipse.ui.part.EditorActionBarContributor";
		if (null == iconURI)
			iconURI = "";
		
		Object obj = null;
		IEditorPart editor = null;
		try
		{
			// Loads and instantiates the class named by the class attribute; on failure the trace
			// is printed and the page dropped.
			obj = element.createExecutableExtension(ATT_EDITOR_MANAGER_PAGE_CLASS);			
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			return;
		}
		if (null == obj)
			return;
		if (!(obj instanceof IEditorPart))
			return;

		editor = (IEditorPart)obj;
		// The element is stored beside the editor so loadContributors can later read its
		// contributorClass at the same index.
		getEditorContainer().add(editor, element);
	}
	/**
	 * Returns true for every editorManagerPage element, matching or not, and false for any other
	 * element name.
	 */
	protected boolean readElement(IConfigurationElement element)
	{
		boolean handled = false;
		
		if (element.getName().equals(TAG_EDITOR_MANAGER_PAGE))
		{
			handled = true;
			String id = element.getAttribute(ATT_EDITOR_MANAGER_PAGE_MANAGERID);
			// Example: with target "a", a page whose editorManagerId is "a" is processed and one
			// with "b" or none is not; with no target, both are processed.
			if ((!isTargetIdSet()) || sTargetEditorManagerID.equals(id))
				processManagerElement(element);
		}
		return handled;
	}
}
