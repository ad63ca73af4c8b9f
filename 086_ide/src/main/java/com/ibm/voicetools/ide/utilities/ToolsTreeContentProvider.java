/*
 * Supplies a JFace tree viewer with workspace resources. The projects of a workspace root become
 * the top-level rows, and projects and folders expand into their members. Any other element, such
 * as a file, is a leaf with no children and no parent. An exception while reading members is
 * swallowed, so a container that cannot be listed simply shows no children.
 */
package com.ibm.voicetools.ide.utilities;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ToolsTreeContentProvider implements ITreeContentProvider {

    public ToolsTreeContentProvider() {
        super();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        // Stays null for any element that is neither a project nor a folder, so files report null
        // rather than an empty array.
        IResource children[] = null;

        try {
            if (parentElement instanceof IProject) {
                IProject project = (IProject) parentElement;
                children = project.members();
            }
            else if (parentElement instanceof IFolder) {
                IFolder folder= (IFolder) parentElement;
                children = folder.members();
            }
        }
        catch (Exception exception) {
            children = null;
        }

        return children;
    }

    @Override
    public Object getParent(Object element) {
        // Only projects and folders get a parent here, and for a project that parent is the
        // workspace root.
        IContainer parent = null;

        try {
            if (element instanceof IProject) {
                IProject project = (IProject) element;
                parent = project.getParent();
            }
            else if (element instanceof IFolder) {
                IFolder folder= (IFolder) element;
                parent = folder.getParent();
            }
        }
        catch (Exception exception) {
            parent = null;
        }

        return parent;
    }
    

    @Override
    public boolean hasChildren(Object element) {
        boolean hasMembers = false;
        
        try {
            // The members are listed again rather than cached, so this answer always matches what
            // getChildren would return at that moment.
            if (element instanceof IProject) {
                IProject project = (IProject) element;
                hasMembers = project.members().length > 0? true:false;
            }
            else if (element instanceof IFolder) {
                IFolder folder= (IFolder) element;
                hasMembers = folder.members().length > 0? true:false;
            }
        }
        catch (Exception exception) {
            hasMembers = false;
        }

        return hasMembers;
    }


    @Override
    public void dispose() {
    }


    @Override
    public Object[] getElements(Object inputElement) {
        Object[] children = null;
        
        // Only a workspace root input produces rows; any other input yields null.
        if (inputElement instanceof IWorkspaceRoot) {
            IWorkspaceRoot workspaceRoot = (IWorkspaceRoot) inputElement;
            children = workspaceRoot.getProjects();
        }

        return children;
    }


    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
