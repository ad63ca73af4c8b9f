/*
 * Feeds a JFace tree viewer with workspace resources. A workspace-root input yields its projects,
 * projects and folders yield their members, and files are leaves. getChildren and hasChildren both
 * call members(), so they agree on what has children.
 */
package com.ibm.voicetools.conversion.grammar;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider {

	/**
	 * Returns the children of a given node element.
	 */
	public Object[] getChildren(Object element) {
		Object[] child = null;
		try {
			if (element instanceof IProject)
				child = ((IProject) element).members();
			else if (element instanceof IFolder)
				child = ((IFolder) element).members();
		} catch (Exception ce) {
		}
		// Files and other non-container elements return null. If members() throws, the exception
		// is swallowed, so the result is also null and hasChildren reports false.
		return child;
	}

	/**
	 * Returns the Parent of a given node element.
	 */
	public Object getParent(Object element) {
		if (element instanceof IResource)
			return ((IResource) element).getParent();
		return null;
	}

	public boolean hasChildren(Object element) {
		boolean has = false;
		try {
			if (element instanceof IProject)
				has = ((IProject) element).members().length > 0;
			else if (element instanceof IFolder)
				has = ((IFolder) element).members().length > 0;
		} catch (Exception ce) {
		}
		return has;
	}

	public Object[] getElements(Object element) {
		// Only a workspace root gives top-level elements; any other input yields null.
		if (element instanceof IWorkspaceRoot)
			return ((IWorkspaceRoot) element).getProjects();
		else
			return null;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldElement, Object newElement) {
	}
}
