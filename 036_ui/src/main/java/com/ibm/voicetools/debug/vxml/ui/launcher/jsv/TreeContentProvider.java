/*
 * Supplies a JFace tree viewer with workspace content: an IWorkspaceRoot input yields its projects
 * as roots, and each project or folder yields its member resources. Files and other elements have
 * no children. A failure while reading members is treated as having no children instead of being
 * passed to the viewer.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider for workspace projects and folders.
 */
public class TreeContentProvider    implements ITreeContentProvider {
	public Object[] getChildren(Object parentElement)
	{
		try
		{
			if (parentElement instanceof IProject)
			{
				// members throws a CoreException for a project it cannot read, such as a closed
				// one; the catch turns that into null.
				return ((IProject)parentElement).members();
			}
			else if (parentElement instanceof IFolder)
			{
				return ((IFolder)parentElement).members();
			}
		} catch (Exception et)
		{
			return null;
		}
		// Files and any element that is not a project or folder return null as their children.
		return null;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
	public Object getParent(Object element)
	{
		// Any workspace resource reports its container as its parent; other objects have none.
		if (element instanceof IResource)
			return ((IResource)element).getParent();
		return null;
	}
	public boolean hasChildren(Object element)
	{
		try
		{
			if (element instanceof IProject)
			{
				// Calls members again instead of caching it, so the answer follows the current
				// state of the workspace.
				return (((IProject)element).members().length > 0);
			}
			else if (element instanceof IFolder)
			{
				return ((IFolder)element).members().length > 0;
			}
		} catch (Exception et)
		{
			return false;
		}
		return false;
	}
	public Object[] getElements(Object inputElement)
	{
	    if (inputElement instanceof IWorkspaceRoot)
	    {
	        IWorkspaceRoot wsRoot = (IWorkspaceRoot)inputElement;
	        // Only a workspace root gives top-level elements; any other input gives null.
	        return wsRoot.getProjects();
	    }
	    return null;
	}
}
