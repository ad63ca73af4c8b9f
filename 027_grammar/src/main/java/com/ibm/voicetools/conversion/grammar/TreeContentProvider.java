/*
 * Supplies a tree of the workspace to a JFace viewer. The workspace root gives its projects,
 * projects and folders give their members, and files and other objects are leaves.
 */
package com.ibm.voicetools.conversion.grammar;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider {
    public void dispose() {
    }
    public void inputChanged(Viewer viewer,Object oldInput,Object newInput) {
    }
    /**
     * Returns null, not an empty array, for non-containers. It also returns null when members()
     * throws, as it does for a closed or missing project.
     */
    public Object[] getChildren(Object obj) {
        try {
            if (obj instanceof IProject) {
                return ((IProject)obj).members();
            } else if (obj instanceof IFolder) {
                return ((IFolder)obj).members();
            }
        } catch(Exception e1) {}
        return null;
    }
    
    public Object getParent(Object obj) {
        if (obj instanceof IResource) {
            return ((IResource)obj).getParent();
        }
        return null;
    }
    
    /**
     * Calls members() only to test for emptiness. Any failure is treated as no children.
     */
    public boolean hasChildren(Object obj) {
        try {
            if(obj instanceof IProject) {
                if(((IProject)obj).members().length>0) 
                    return true;
                else return false;
            } else if(obj instanceof IFolder) {
                if(((IFolder)obj).members().length>0)
                    return true;
                else return false;
            }
        } catch(Exception e1) {}
        return false;
    }
    
    /**
     * Only a workspace root input yields elements. Any other input gives null.
     */
    public Object[] getElements(Object obj) {
        if ((obj instanceof IWorkspaceRoot)) {
            return ((IWorkspaceRoot)obj).getProjects();
        } else {
            return null;
        }
    }
}
