package com.ibm.voicetools.ide.utilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/********************************************************************************************************************************
 * The <code>ToolsContainerContentProvider</code> class is an <code>ITreeContentProvider</code> which provides all
 * the children of an accessible container. Files (<code>IFile</code>) are not provided.
 ********************************************************************************************************************************/

public class ToolsContainerContentProvider implements ITreeContentProvider
{
	private Viewer viewer;
	/**
	 * Defaults to showing closed projects. A change takes effect on the next getChildren call.
	 */
	private boolean showClosedProjects = true;


	/********************************************************************************************************************************
	 * Disposes of this content provider - does nothing
	 ********************************************************************************************************************************/
	public void dispose()
	{
	  return;
	}


	/********************************************************************************************************************************
	 * Gets all the children (ie. subcontainers) of the given parent element
	 ********************************************************************************************************************************/
	public Object[] getChildren(Object parentElement)
	{
		Object[] results;

		// Extract the project or folder object based on the object passed
		if (parentElement instanceof IWorkspace)
		{
			// get all the projects in the workspace
			IProject[] projects = ((IWorkspace) parentElement).getRoot().getProjects();

			// if including (showing) closed projects, then return all
			if (showClosedProjects)
			{
				results = projects;
			}

			// otherwise return only opened projects
			else
			{
				// Need to check which projects are open. Any closed projects are not included in result.
				ArrayList<IProject> resultsList = new ArrayList<IProject>();

				for (int i=0; i < projects.length; i++)
				{
					if (projects[i].isOpen())
					{
						resultsList.add(projects[i]);
					}
				}

				// toArray() gives Object[], not IProject[], so callers must not cast the result to
				// IProject[].
				results = resultsList.toArray();
			}
		}

		// get all IContainer contained objects
		else if (parentElement instanceof IContainer)
		{
			// get the container
			IContainer folder = (IContainer) parentElement;

			// folder is not accessible
			if (!folder.isAccessible())
			{
				// Closed projects and missing folders are inaccessible, so a closed project listed
				// at workspace level shows no children and members() is never called on it.
				results = new Object[0];
			}

			// otherwise folder is accessible
			else
			{
				try
				{
					List<IResource> containers = new ArrayList<IResource>();

					IResource[] members = folder.members();

					// only include non-FILE resources
					for (int i=0; i < members.length; i++)
					{
						// Only IResource.FILE members are dropped; folders and projects are kept.
						if (members[i].getType() != IResource.FILE) containers.add(members[i]);
					}

					results = containers.toArray();
				}
				catch (CoreException e)
				{
					// no children
					results = new Object[0];
				}
			}
		}

		// empty children
		else
		{
			// Any other element, including null, has no children.
			results = new Object[0];
		}

		return results;
	}



	/********************************************************************************************************************************
	 * Gets all the elements (ie containers, not files) of the given element target element
	 ********************************************************************************************************************************/
	public Object[] getElements(Object element)
	{
		// The input is treated like any parent, so it may be the workspace or any container.
		return getChildren(element);
	}




	/********************************************************************************************************************************
	 * Gets the parent object of the given element
	 ********************************************************************************************************************************/
	public Object getParent(Object element)
	{
		// IResource has an API to retrieve the parent, so get that and return the parent
		if (element instanceof IResource)
		{
			// For a project this is the workspace root, not the IWorkspace given as input.
			return ((IResource) element).getParent();
		}

		// if not dealing with a resource then there is no parent
		else
		{
			return null;
		}
	}



	/********************************************************************************************************************************
	 * Indicates whether the given element has children. True is returned if yes, false if not.
	 ********************************************************************************************************************************/
	public boolean hasChildren(Object element)
	{
		// Builds the full child list each time, which means a members() call for every container
		// that is asked.
		return (getChildren(element).length > 0);
	}



	/********************************************************************************************************************************
	 * Informs the content provider that the viewer has been connected to a different input
	 ********************************************************************************************************************************/
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		viewer = v;
	}



	/********************************************************************************************************************************
	 * Determines if an object from the original viewer input has been deleted. Returns true if
	 * the resource no longer exists.
	 ********************************************************************************************************************************/
	public boolean isDeleted(Object element)
	{
		// Resource still exists? no, it has been deleted
		if (element instanceof IResource)
		{
			return !((IResource) element).exists();
		}

		// not a resource; not considered deleted
		else
		{
			return false;
		}
	}



	/********************************************************************************************************************************
	 * Sets whether closed projects are shown.
	 ********************************************************************************************************************************/
	public void showClosedProjects(boolean showClosedProjects)
	{
		this.showClosedProjects = showClosedProjects;
	}
}
