/*
 * Feeds a tree viewer from the workspace: a workspace root yields its projects, projects and
 * folders yield their members, and every other element is a leaf. Failures while listing members
 * are swallowed and show up as null or false.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * TreeContentProvider
 *
 *  Provides the workspace projects, folders and their members to tree viewers.
 */
  

public class TreeContentProvider implements ITreeContentProvider {
	/**
	 * Returns null both for elements without members and when listing members throws.
	 */
	public Object[] getChildren(Object parentObject) {
		try {
			if (parentObject instanceof IProject)
				return ((IProject)parentObject).members();
			else if (parentObject instanceof IFolder)
				return ((IFolder)parentObject).members();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Returns the container of a resource, or null for any other element.
	 */
	public Object getParent(Object parentObject) {
		if (parentObject instanceof IResource)
			return ((IResource)parentObject).getParent();
		return null;
	}
			
	/**
	 * Agrees with getChildren: false for non-containers, empty containers and failed listings.
	 */
	public boolean hasChildren(Object parentObject) {
		try {
			if (parentObject instanceof IProject) {
				return ((IProject)parentObject).members().length>0;
			} else if (parentObject instanceof IFolder) {
				return ((IFolder)parentObject).members().length>0;
			}
		} catch (Exception e) {
		}
		return false;
	}
					
	/**
	 * Only a workspace root is accepted as input; any other input gives null.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IWorkspaceRoot)
			return ((IWorkspaceRoot) inputElement).getProjects();
		return null;
	}
				
	public void dispose() {
	}
					
	public void inputChanged(Viewer parent, Object oldObject, Object newObject) {
	}
}
