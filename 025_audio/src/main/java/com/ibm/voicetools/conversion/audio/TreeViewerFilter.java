package com.ibm.voicetools.conversion.audio;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter out all unwanted files and directories from the JFACE <code>TreeViewerPanel</code>.
 * All directories (other than the input file directory) and file types (other than the select input
 * files to be converted) should be filtered out of the viewer.
 * 
 */
public class TreeViewerFilter extends ViewerFilter {

	String[] allowableExtensions = null;
	String AudioTargetDir = Messages.getString("AudioConversionWizardPage5.targetdirectory");
	AudioConversionWizard wizard = null;

	public TreeViewerFilter(AudioConversionWizard w) {
		super();
		wizard = w;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// Re-read on every call so the extensions chosen on the second page apply at the next
		// refresh.
		allowableExtensions = wizard.secondPage.getTreeFilterExtension();
		
		// allow files with an allowed extension and directories containing such files
		IResource resource = (IResource)element;
		
		// is the current object a file or directory?
		if (resource instanceof IFile) {
			// A file without an extension is rejected; an empty extension list rejects every file.
			for ( int i=0; i < allowableExtensions.length; i++) {
				if ( ((IFile)resource).getFileExtension() == null)
					return false; // not allowed file
				if ( ((IFile)resource).getFileExtension().compareToIgnoreCase(allowableExtensions[i]) == 0)
					return true; // allowed file
			}
			return false; // not allowed file
		} else if ( resource instanceof IProject) {
			// A project is shown only if an allowed file exists somewhere beneath it.
			if (containsTargetFiletype(resource))
				return true;
		} else if ( resource instanceof IFolder){
			// filter out the output directory names
			if ( resource.toString().indexOf(AudioTargetDir) != -1) {
				return false;  // files under output folder should not be displayed
			}
			if (containsTargetFiletype(resource))
				return true;
		}
			
		return false;
	}

	/*
	 * The TreeViewerFilter will allow IProject folders,
	 * IFolder folders and IFile files that contain files only of the type in allowableExtensions.
	 */
	protected boolean containsTargetFiletype(Object resource) {
		
		try {
			if (resource instanceof IProject) {
				IResource[] children = ( (IProject) resource).members();
				for (int i = 0; i < children.length; i++) {
					if (containsTargetFiletype(children[i])) {
						return true;
					}
				}
				return false;
			} else if (resource instanceof IFolder) {
				IResource[] children2 = ( (IFolder) resource).members();
				for (int i = 0; i < children2.length; i++) {
					if (containsTargetFiletype(children2[i])) {
						return true;
					}
				}
				return false;
			} else if (resource instanceof IFile) {
				for (int i = 0; i < allowableExtensions.length; i++) {
					if (((IFile) resource).getFileExtension()
						.compareToIgnoreCase(allowableExtensions[i]) == 0) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
