/*
 * Compiles changed pages of one file type and reports their problems. validateDelta handles
 * incremental changes and validateFull handles a complete build. Both narrow their input by
 * editorUniqueGetFileExtension before handing the contexts to validateJsps.
 */
package com.ibm.voicetools.sed.validation;

import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.jsp.JspValidationContext;
import com.ibm.etools.validation.jsp.JspValidator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class VoiceJSPCompileValidator extends JspValidator {

	public static final String copyright = "(c) Copyright Example Vendor 2000, 2002."; //$NON-NLS-1$

	/**
	 * construct the validator
	 */
	public VoiceJSPCompileValidator() {
		super();
	}
	
	public void validateDelta(IFileDelta[] deltas) {
		System.out.println("VoiceJSPCompileValidator::validateDelta");
		Collection parsedInfo = new Vector();
		
		for (int i = 0; i < deltas.length; i++) {
			IFileDelta d = deltas[i];
			// remove old messages			
			String name = d.getFileName();

			// Only added or changed files are handled; messages for removed files are not cleared
			// here.
			if (d.getDeltaType() == IFileDelta.CHANGED || d.getDeltaType() == IFileDelta.ADDED) 
			   if (name.endsWith(editorUniqueGetFileExtension()))
			   {			
			     // Old messages for the file are removed first, so a rerun replaces them instead
			     // of adding to them.
			     _reporter.removeAllMessages(this, name);
			     // if the file changed then obtain the JspValidationContext
			     JspValidationContext context = getJspContext(name);
			     if (context != null) 
			         parsedInfo.add(context);
			     else {
			       // if we can't open the JSP then add a message
			       String[] params = {name};
			       // A file whose context cannot be built gets an error message and is left out of
			       // validateJsps.
			       addError("WebTooling", "ERROR_JSP_VALIDATION_FAILED", params, name); //$NON-NLS-2$ //$NON-NLS-1$
			     }
			   }
		}
		validateJsps(parsedInfo);
	}
	
	
	public void validateFull(){
		System.out.println("VoiceJSPCompileValidator::validateFull");
		Collection c = (Collection) _helper.loadModel("helpFullBuildContext", null);
		// A null or empty model does nothing: no messages are removed and no validation runs.
		if (c != null && !c.isEmpty()) {
			// drop the contexts of files with other extensions
			for (Iterator iter = c.iterator(); iter.hasNext();) 
			{
				JspValidationContext context = (JspValidationContext)iter.next();
				if (!context.getSourceJspName().endsWith(editorUniqueGetFileExtension()))
				{
					// Removing through the iterator edits the loaded collection in place without
					// disturbing the loop.
					iter.remove();	    
				}
				
			}
			_reporter.removeAllMessages(this, null);
			validateJsps(c);
		}
	}

    protected String editorUniqueGetFileExtension()
    {
    	return "";
    }
}
