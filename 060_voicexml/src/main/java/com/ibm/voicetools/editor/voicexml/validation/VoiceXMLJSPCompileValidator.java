package com.ibm.voicetools.editor.voicexml.validation;

import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.jsp.JspValidationContext;
import com.ibm.etools.validation.jsp.JspValidator;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

/**
 * This is a validator for JSP compile validation of the VoiceXML JSP
 * Visual Editor. It handles the files with the jsv extension.
 */
public class VoiceXMLJSPCompileValidator extends JspValidator {
	public static final java.lang.String copyright = "(c) Copyright Sample Vendor 2000, 2002.";

	/**
	 * Message group key, so that a changed file's compile errors can be removed as one subset
	 * before it is validated again.
	 */
	private static final String COMPILATION_ERROR_STR = "COMPILATIONERROR";
	

	public VoiceXMLJSPCompileValidator() {
		super();
	}

	/**
	 * This is the core function of the incremental validation process. This will
	 * be called by the super class when necessary to determine if any items need
	 * to be validated.
	 * This is the JSPEditor override to catch and add files with a 
	 * particular extension (JSV).
	 */
	protected void validateDelta(IFileDelta[] deltas, IProject project) {
	
		// Contexts are gathered first and then compiled together in a single validateJsps call.
		Collection jobList = new Vector();
		int lengthOfDeltas = deltas.length;
		// For each changed file in the project... 
		for (int cnt = 0; cnt < lengthOfDeltas; cnt++)
		{
			IFileDelta delta = deltas[cnt];
			String fileName = delta.getFileName();
			// Remove the previous compile errors of this file only.
			_reporter.removeMessageSubset(this, fileName, COMPILATION_ERROR_STR);
			// Removed files get no new context; their old compile errors were already cleared
			// above.
			if (delta.getDeltaType() == IFileDelta.ADDED || delta.getDeltaType() == IFileDelta.CHANGED)
			{
				// The suffix test ignores case and needs no dot in front, so any file name ending
				// in these three letters is taken.
				if (fileName.toLowerCase().endsWith("jsv")) {
					// Mark the files as unverified.
					_reporter.removeAllMessages(this, fileName);
				
					// Find name and turn into a context
					JspValidationContext jspc = getJspContext(fileName);
					// Add the context (add if there is no error)
					if (null != jspc) { jobList.add(jspc); }
					else { String[] args = { fileName }; addError("WebTooling", "ERROR_JSP_VALIDATION_FAILED", args, fileName); }
				} // if extension matches
			}// If added/changed file
		}// For each changed file in project.

		// Runs even when no delta matched, in which case the collection is empty.
		validateJsps(jobList, project);
	}
}
