package com.ibm.voicetools.conversion.grammar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Limits the selection tree to files with allowable extensions and to the projects and folders
 * that contain them.
 */
public class TreeViewerFilter extends ViewerFilter
{
    /** 
     * List of the extensions of the allowable files.
     */
    String[] allowableExtensions = null;

    /**
     * Target grammar directory
     */
    String GrammarTargetDir = Messages.
	getString("GrammarConversionWizardPage3.targetdirectory");

    /**
     * Wizard that's using this class.
     */
    GrammarConversionWizard wizard = null;

    public TreeViewerFilter(GrammarConversionWizard _wizard)
    {
	wizard = _wizard;
    }

    /**
     * The extensions are read again on every call, so changes made on the second page take effect
     * at the next refresh.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
	/*
	 * Return desired extensions.
	 */
	allowableExtensions = wizard.secondPage.getTreeFilterExtension();
	
	IResource thisElement = (IResource)element;
    
	/*
	 * If the current element is a file, just check to see if the extension
	 * matches any of the targets.
	 */
	if (thisElement instanceof IFile)
	{
	    // An empty extension list rejects every file.
	    for (int i = 0; i < allowableExtensions.length; i++)
	    {
		if (((IFile)thisElement).getFileExtension() == null)
		{
		    return false;
		}
	    
		/**
		 * Accept the file if its extension matches this allowable
		 * extension, ignoring case.
		 */
		if (((IFile)thisElement).getFileExtension().
		    	compareToIgnoreCase(allowableExtensions[i]) == 0)
		{
		    return true;
		}
	    }
	    return false;
	}

	/*
	 * If the current element is a Project, we only want projects that contain 
	 * target grammar files or subdirectories that contain target grammar files.
	 */
	else if (thisElement instanceof IProject) 
	{
	    /*
	     * Check to see if this is a target project.
	     * If so, return true, otherwise false.
	     */
	    if (containsTargetFiletype(thisElement))
	    {
		return true;
	    }    
	}
 
	/*
	 * If the current element is a folder, skip the target grammar directory (so that
	 * converting from JSGF/ABNF/SRCL to ABNF will not find the Target ABNF directory
	 * containing previously converted files.  Otherwise, we only want folders that
	 * contain target grammar files.
	 */
	else if (thisElement instanceof IFolder)
	{
	    /* 
	     * containsTargetFiletype returns false for the target grammar directory.
	     *  Check to see if this is a target folder.  If so, return true, 
	     * otherwise false.
	     */
	    if (containsTargetFiletype(thisElement))
	    {
		return true;
	    }
	}
	// Resources of other types, and projects or folders with no matching file beneath them, are
	// hidden.
	return false;
    }

    /**
     * Recursively tests whether or not the node is, or contains somewhere
     * beneath it, a target grammar file.
     */
    protected boolean containsTargetFiletype(Object node)
    {
	try
	{
	    if (node instanceof IProject)
	    {
		// members() throws on a closed project. The catch below then treats it as having no target
		// files.
		IResource[] children = ((IProject)node).members();
		for (int i = 0; i < children.length; i++)
		{
		    if (containsTargetFiletype(children[i]))
		    {
			return true;
		    }
		}
		return false;

	    }
	    else if (node instanceof IFolder)
	    {
		// This matches on the folder's string form. Any folder whose path contains the target
		// directory name is skipped, at any depth.
		if (((IFolder)node).toString().indexOf(GrammarTargetDir) != -1)
		{
		    return false;
		}
		IResource[] children = ((IFolder)node).members();
		for (int i = 0; i < children.length; i++)
		{
		    if (containsTargetFiletype(children[i]))
		    {
			return true;
		    }
		}
		return false;
	    }

	    /**
	     * Base case - a file is a target if its extension matches one of
	     * the allowable extensions.
	     */
	    else if (node instanceof IFile)
	    {
		// A file with no extension makes getFileExtension return null. The resulting exception is
		// caught below and yields false.
		for (int i = 0; i < allowableExtensions.length; i++)
		{
		    /**
		     * Accept the file if its extension matches this allowable
		     * extension, ignoring case.
		     */
		    if (((IFile)node).getFileExtension().
		    	compareToIgnoreCase(allowableExtensions[i]) == 0)
		    {
			return true;
		    }
		}
		return false;
	    }

	    /*
	     * Catching for all other cases - if there are individual 
	     * cases we care about, add them above.
	     */
	    else
	    {
		return false;
	    }
	}
	/**
	 * Treat any failure as the node not containing a target file.
	 */
	catch (Exception e)
	{
	    return false;
	}
    }
    
}
