package com.ibm.voicetools.conversion.grammar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows only jsgf and jsg files, compared case-insensitively, together with the projects and
 * folders that contain them. Folders matching the target directory are hidden.
 */
public class TreeViewerFilter extends ViewerFilter {
	String[] allowableExtensions = { "jsgf", "jsg" };

	/**
	 * Localized name of the conversion target folder. Any folder whose string form contains it is
	 * hidden.
	 */
	String GrammarTargetDir = Messages
			.getString("GrammarConversionWizardPage3.targetdirectory");

	public TreeViewerFilter() {
		super();
	}


	/**
	 * The select method returns true if the element passed in should be
	 * shown in the tree. It first checks to see if
	 * any given folders contain files that need conversion.
	 * Hence, if a folder does not contain a file to be converted it will not be shown. 
	 * This helps prevent empty nodes. If any jsgf or jsg files are found in the project folders, the root is shown.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		IResource res = (IResource) element;
		//if the element is a file, return true if the extension matches
		// anything in the allowableExtensions array
		if (res instanceof IFile) {
			for (int i = 0; i < allowableExtensions.length; i++) {
				// A file with no extension is never shown.
				if ((((IFile) res).getFileExtension()) == null) {
					return false;
				} else if ((((IFile) res).getFileExtension())
						.compareToIgnoreCase(allowableExtensions[i]) == 0) {
					return true;
				}
			}
			return false;
		} else if (res instanceof IProject) {
			if (containsTargetFiletype(res))
				return true;
			else
				return false;
		} else if (res instanceof IFolder) {
			//if folder is the target folder, return false.
			if ((((IFolder) res).toString()).indexOf(GrammarTargetDir) != -1) {
				return false;
			} else if (containsTargetFiletype(res)) {
				return true;
			} else
				return false;
		}
		return false;
	}


	/**
	 * Goes through elements recursively looking for an extension match. 
	 * Returns true if found.
	 */
	protected boolean containsTargetFiletype(Object element) {
		// Walks the whole subtree on each call. It does not skip the target folder, so grammar
		// files there still make a project visible. Any exception, including one from a file with
		// no extension, counts as no match.
		try {
			if (element instanceof IProject) {
				IResource[] children = ((IProject) element).members();
				for (int i = 0; i < children.length; i++) {
					if (containsTargetFiletype(children[i]))
						return true;
				}
				return false;
			} else if (element instanceof IFolder) {
				IResource[] child = ((IFolder) element).members();
				for (int i = 0; i < child.length; i++) {
					if (containsTargetFiletype(child[i]))
						return true;
				}
				return false;
			} else if (element instanceof IFile) {
				for (int i = 0; i < allowableExtensions.length; i++)
					if ((((IFile) element).getFileExtension())
							.compareToIgnoreCase(allowableExtensions[i]) == 0) {
						return true;
					}
				return false;
			}
		} catch (Exception ce) {
		}
		return false;
	}

}
