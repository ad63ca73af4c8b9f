package com.ibm.voicetools.sed.validation;

import com.ibm.etools.validate.AWorkbenchHelper;
import com.ibm.etools.validate.ValidatorManager;
import com.ibm.etools.xml.tools.validation.Helper;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Allows Core to perform some functions on the workbench resources.
 */
public class VoiceHelper extends com.ibm.etools.xml.tools.validation.Helper
{
	public static final String copyright = "(c) Copyright Example Vendor 2000, 2002."; //$NON-NLS-1$

	/**
	 * The model names registered in the instance initializer below. Each one takes a single String
	 * argument.
	 */
	public static final String GET_PROJECT_FILES = "getAllFiles"; //$NON-NLS-1$
	public static final String GET_FILE = "getFile"; //$NON-NLS-1$
	
    // Specific Validation markers
    public static final String VALIDATION_MARKER = "com.ibm.etools.validation.problemmarker"; //$NON-NLS-1$
	public static final String VALIDATION_MARKER_OWNER = "owner"; //$NON-NLS-1$
    
	// register our Models with the Validation framework
	{
		// get the argument types (same for all Models registered here)
		Class argTypes[] = new Class[]{ stringClass == null ? stringClass = classForName("java.lang.String") : stringClass };  //$NON-NLS-1$
		// register the Models
		registerModel(GET_FILE, "getFile", argTypes);  //$NON-NLS-1$
		// The method names passed here must match getFile(String) and getFiles(String) below.
		registerModel(GET_PROJECT_FILES, "getFiles", argTypes);  //$NON-NLS-1$
	}
    

	// constructors
	public VoiceHelper()
	{
	}

	/**
	 * Returns an IFile for the given Workspace Path or null.
	 */
	public IFile getFile(String workspacePath)
	{
		IContainer project = (IContainer) getProject();
		// The second argument includes phantom resources in the lookup.
		IResource resource = project.findMember(workspacePath, true);
		// Folders and missing paths both give null.
		if (resource instanceof IFile)
		{
            return (IFile) resource;
		}
		else
		{
            return null;
		}
	}

	/**
	 * Returns a Collection of IFiles for all files in the project in scope which are instances of the given factory Id.
	 */
	public Collection getFiles(String factoryId)
	{
        IProject project = getProject();
		Collection files = new ArrayList();
		getFiles(files, project, factoryId);
		return files;
	}

	/**
	 * Adds to the Collection of IFiles for all files in the container which are instances of the given factory Id.
	 */
	protected void getFiles(Collection files, IContainer container, String factoryId)
	{
		try
		{
			// Phantom members are excluded.
			IResource[] members = container.members(false);
			for (int i = 0; i < members.length; i++)
			{
				if (ValidatorManager.getManager().isApplicableTo(factoryId, members[i]))
				{
                    if (members[i] instanceof IFile) {
                        // skip files in the Java output folder unless they are also in the source path
                        IFile iFile = (IFile)members[i];
                        // Applicable files under the Java output folder are skipped unless they
                        // are also on the source path.
                        if(isInJavaBuildPath(iFile) && !isInJavaSourcePath(members[i]))
                          { continue; }
                        files.add(members[i]);
                    }
				}
				// Folders are walked whether or not they are applicable, so applicable files
				// inside them are still collected.
				if (members[i].getType() == IResource.FOLDER)
				{
					getFiles(files, (IContainer) members[i], factoryId);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns the project-relative name of the resource.
	 */
	public String getPortableName(IResource resource)
	{
		return resource.getProjectRelativePath().toString();
	}

	/**
	 * Returns the portable name of given target object.
	 */
	public String getTargetObjectName(Object object)
	{
		if (object == null)
		{
			return null;
		}
		return object.toString();
	}

    /**
     * If the supplied IResource is in the Java output location for its project, return true.
     */
        public boolean isInJavaBuildPath(IResource file)
        {
            IJavaProject jp = AWorkbenchHelper.getJavaProject(file.getProject());
            if (jp == null)
               return false;
            
            IPath workspaceJavaOutputPath = null;
            try {workspaceJavaOutputPath = jp.getOutputLocation();}
            catch (JavaModelException jme)
            {return false;}
            
            // A one-segment output location is the project itself, for example "/Proj". Every file
            // in the project then counts as being in the output folder.
            if (workspaceJavaOutputPath.segmentCount() == 1)
               return true;
            else 
            {
               // Drop the project segment: "/Proj/bin" becomes the folder "bin" in the file's own
               // project.
               IFolder javaOutput = file.getProject().getFolder(workspaceJavaOutputPath.removeFirstSegments(1));
               IResource testMe = file.getParent();
           
             // Walk from the file's parent up to the project, excluding the project. A file
             // directly in the project root never matches here.
             while (!testMe.equals(file.getProject()))
             {
                if (testMe.equals(javaOutput)) return true;
                testMe = testMe.getParent();
             }
            }
            return false;
        }
        
	/**
	 * Deletes all the markers from the specified resource of the given type that
	 * have the specified attribute value.
	 */
	public static void deleteMarkers(IResource resource, String type, String attribute, Object value) throws CoreException
	{		
	    
	    // Every marker of exactly the PROBLEM type under the resource is deleted, whatever its
	    // attributes. Markers of the given type and its subtypes are deleted only when the
	    // attribute matches.
	    IMarker problemMarker[] = resource.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_INFINITE);
	    IMarker taskMarker[] = resource.findMarkers(type, true, IResource.DEPTH_INFINITE);
	    
		class InnerWorkspaceRunnable implements IWorkspaceRunnable
		{
			private String attributeName;
			private Object attributeValue;
            private IMarker problemMarkers[];
            private IMarker markers[];
			
			protected InnerWorkspaceRunnable(IMarker[] problemMarkers, IMarker markers[], String attributeName, Object attributeValue)
			{
                this.problemMarkers = problemMarkers;
                this.markers = markers;
				this.attributeName = attributeName;
				this.attributeValue = attributeValue;
			}
			
			public void run(IProgressMonitor pm) throws CoreException
			{
                // delete all problem markers immediately
				for (int j = 0; j < problemMarkers.length; j++) 
				{
					IMarker marker = problemMarkers[j];
					marker.delete();					
				}
				for (int i = 0; i < markers.length; i++) 
				{
					IMarker marker = markers[i];
					Object markerValue = marker.getAttribute(attributeName);
					// Markers that lack the attribute are kept.
					if (markerValue != null && markerValue.equals(attributeValue))
                    {
						marker.delete();					
                    }
				}
			}
		}
											
		try 
		{
			IWorkspaceRunnable runnable = new InnerWorkspaceRunnable(problemMarker, taskMarker, attribute, value);
	        IWorkspace workspace = ResourcesPlugin.getWorkspace();			
			workspace.run(runnable, null);
		}
		catch (CoreException e) { throw e; }
		catch (Exception e) {}
	}
    
    /**
     * Returns a count of the number of markers of the given type currently in the project
     * for this resource.
     */
    public static int getProjectMarkerCount(IResource resource, String type)
    {
        IResource project = resource.getProject();
        int value = 0;
        try {
            // Counts exact-type markers across the whole project, not just the resource. Returns 0
            // if the lookup fails.
            value = project.findMarkers(type, false, IResource.DEPTH_INFINITE).length;
        }
        catch (Exception e) {}
    	return value;
    }
    
    public static int getProjectMarkerLimit(IResource resource)
    {
    	return ValidatorManager.getManager().getMaximumMessagesAllowed(resource.getProject());
    }
	
    public static int getValidationFrameworkSeverity(int toolsSeverity)
    {
    	// map the tool severity onto the validation framework's severity value
    	switch (toolsSeverity)
    	{
    	// Maps 0 to 4, 1 to 2 and 2 to 1. Any other value gets the same result as 0.
    	case 0:
    		return 4;
    	case 1:
    		return 2;
    	case 2:
    		return 1;
    	default:
    		return 4;   	
    	}
    }
    
	// cached Class object for java.lang.String
		static Class stringClass;
		
		/**
		* Loads the named class, turning a missing class into a NoClassDefFoundError.
		*/
		static Class classForName(String className)
		{
			// Used by the instance initializer to fill the static stringClass cache the first time
			// it is needed.
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		}  
}
