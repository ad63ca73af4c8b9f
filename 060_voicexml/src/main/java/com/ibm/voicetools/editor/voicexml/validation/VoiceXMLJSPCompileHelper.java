package com.ibm.voicetools.editor.voicexml.validation;

import com.ibm.etools.validation.jsp.JspValidationContext;
import com.ibm.etools.validation.jsp.workbenchimpl.JspHelper;

/**
 * This is a helper class for JSP compile validation of the VoiceXML JSP
 * Visual Editor. One needs to override editorUniqueGetFileExtension() to 
 * return the unique extension string (e.g. jsv) for their own JSP editor. 
 */
public class VoiceXMLJSPCompileHelper extends JspHelper { 
	public static final java.lang.String copyright = "(c) Copyright Sample Vendor 2000, 2002.";
	public VoiceXMLJSPCompileHelper() {
		super();
	}
	/**
	 * Collects a JSP validation context for every file with the editor's
	 * extension in the given container and its folders.
	 */
	protected void traverseResources(java.util.LinkedList jobList, org.eclipse.core.resources.IContainer container) {
		try{
			// Phantom resources are left out of the listing.
			org.eclipse.core.resources.IResource[] children  = container.members(false);
			for (int i = 0; i < children.length; i++) {
				String extension = children[i].getFileExtension();
				// The extension test is case sensitive and skips resources with no extension.
				if (extension != null && extension.length() > 0 &&
						editorUniqueGetFileExtension().equals(extension)) { 
							JspValidationContext context = constructJspContext(children[i].getFullPath().toString());
							if (null != context) { jobList.add(context); }
						}
				// Subfolders are searched recursively, so every file below the container is
				// collected.
				if (children[i].getType() == org.eclipse.core.resources.IResource.FOLDER)
				{
					traverseResources(jobList, (org.eclipse.core.resources.IContainer)children[i]);
				}
			}
		} catch (Exception e) { }
	}
	/**
	 * Returns the file extension handled by this editor.
	 */
	public String editorUniqueGetFileExtension() {
		// Subclasses return their own extension here, without the dot.
		return "jsv";
	}
}
