package com.ibm.voicetools.editor.validation;

import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import com.ibm.etools.validation.xml.internal.ui.eclipse.ValidateAction;

import org.eclipse.core.resources.IFile;

/**
 * Voice xml wrapper of the validator
 */ 
public  class Validator extends org.eclipse.wst.xml.core.internal.validation.eclipse.Validator {
	public void validate(IFile file) { 
		// Use this as a back door call to the appropriate validator
		doValidate(file);
	}                       
	/**
	 * The reporter and the type are ignored; the file is validated directly
	 */
	public void validate(IFile file, IReporter reporter, int type) {
		// Use this as a back door call to the appropriate validator
		doValidate(file);
	}
	/**
	 * Pass the file to the validator
	 */
	protected void doValidate(IFile file) { 
		// The action is pointed back at this validator before it runs, so the file is checked by
		// this class.
		ValidateAction action = createValidateAction(file);
		action.setValidator(this);
		action.run();		
	}
	/**
	 * Return the validate action for the file
	 */
	protected ValidateAction createValidateAction(IFile file) {
			return new ValidateAction(file, false);	
	}	     	
}
