/*
 * Collects a validation context for every file with this helper's extension by walking a container
 * recursively.
 */
package com.ibm.voicetools.sed.validation;

import com.ibm.etools.validation.jsp.JspValidationContext;
import com.ibm.etools.validation.jsp.workbenchimpl.JspHelper;

import java.util.LinkedList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

public class VoiceJSPCompileHelper extends JspHelper {

	public static final String copyright = "(c) Copyright Example Vendor 2000, 2002."; //$NON-NLS-1$

	//
	// Traverse down the resource tree
	//
	protected void traverseResources(LinkedList webfileInfo, IContainer container) 
	  {
		try 
		{
			IResource[] resources = container.members(false);
			
			for (int i=0; i<resources.length; i++) 
			{
				
				// getFileExtension can give null, so the null check comes first. The comparison is
				// case-sensitive, so a file ending in "JSV" is skipped.
				String resourceType = resources[i].getFileExtension();

				// check for valid extension
				if (resourceType != null && resourceType.length()>0)
				   if (editorUniqueGetFileExtension().equals(resourceType))
				   {
					 // Contexts are built from the full workspace path, and a null context is
					 // skipped rather than added.
					 JspValidationContext ctx = constructJspContext(resources[i].getFullPath().toString());
					 if (ctx != null)
					    webfileInfo.add(ctx);
				   }
				
				// if needed, traverse down directory structure
				if (resources[i].getType() == IResource.FOLDER) 
				   traverseResources(webfileInfo, (IContainer) resources[i]);
			}
		}
		catch (Exception e) {
			// An exception stops the scan of this container only. A failure inside a subfolder is
			// caught by that recursive call, so the parent keeps going.
			e.printStackTrace();
		}
		
	}
	  
    /**
     * Returns the file extension of the files to compile.
     * @return
     */
    public String editorUniqueGetFileExtension()
    {
    	return "jsv";    	
    }
}
