/*
 * Supplies a JFace tree viewer with workspace resources: a workspace root input yields its
 * projects, projects and folders yield their members, and any other element is a leaf. An
 * exception while reading members is caught, so that resource shows no children: getChildren gives
 * null and hasChildren gives false.
 */
package com.ibm.voicetools.conversion.audio;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider 
{
	public Object[] getChildren(Object element) {
		try{
			if(element instanceof IProject){
				return ((IProject)element).members();
			}else if(element instanceof IFolder){
				return ((IFolder)element).members();
			}else
				return null;
		}catch(Exception e){
			return null;
		}
	}
	public Object getParent(Object element) {
		return element;
	}
	public boolean hasChildren(Object element) {
		try{
			if(element instanceof IProject){
				return ((IProject)element).members().length > 0;
			}else if(element instanceof IFolder){
				return ((IFolder)element).members().length > 0;
			}else
				return false;
		}catch(Exception e){
			return false;
		}		
	}
	/**
	 * Only a workspace root input yields top-level elements; any other input gives null.
	 */
	public Object[] getElements(Object element) {
		if(element instanceof IWorkspaceRoot){
			return ((IWorkspaceRoot)element).getProjects();
		}else
			return null;
	}
	public void dispose() {
	}
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
