package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.validation.jsp.JspValidationContext;
import com.ibm.etools.validation.jsp.workbenchimpl.JspHelper;
import com.ibm.voicetools.model.jsv.Logger;

import java.util.LinkedList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * This class provides JspHelper-like functionality, but for JSP fragments,i.e, JSVs.  
 * 
 *
 */
public class JsvHelper extends JspHelper{
	
	/**
	 * JsvHelper Constructor
	 */
	public JsvHelper() {
		super();
	}

	/**
	 * Recurse through the container to find all JSV files.
	 */
    @SuppressWarnings("unchecked")
	protected void traverseResources(LinkedList result, IContainer folder) {
		try {
			// Phantom resources are excluded, so only existing members are checked.
			IResource[] reses = folder.members(false /* includePhantoms */);
		  	for (int i=0; i<reses.length; i++) {
				String extension = reses[i].getFileExtension();
			
				if( extension != null && extension.length() > 0){
					// The extension is lowercased first, so .JSV and .Jsv match; a null context
					// from constructJspContext is skipped.
					if("jsv".equals(extension.toLowerCase())){
						JspValidationContext context = constructJspContext(reses[i].getFullPath().toString());
						if(context != null){
						      result.add(context);
						}					
					}
				}					

				// Recurse into sub-folders
				if (reses[i].getType() == IResource.FOLDER)
					traverseResources(result, (IContainer)reses[i]);
			}
		} catch (Exception e) {
			// A failure stops the walk of this folder only, and contexts already added to result
			// stay there.
			Logger.logException(e);
		}
	}
}
