/*
 * Runs LXML validation for a workspace file by building an LXMLValidateAction with dialogs off,
 * linking it to this validator and running it; the second overload ignores its reporter and kind
 * arguments.
 */
package com.ibm.voicetools.editor.lxml.validation;

import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.xml.internal.ui.eclipse.ValidateAction;

import org.eclipse.core.resources.IFile;

public class Validator extends com.ibm.etools.validation.xml.internal.ui.eclipse.Validator {
	public Validator() {
		super();
	}

	public void validate(IFile file) {
		doValidate(file);
	}
	
	public void validate(IFile file, IReporter reporter, int kind) {
		doValidate(file);
	}
	
	protected void doValidate(final IFile file) {
		ValidateAction action = new LXMLValidateAction(file, false);
		action.setValidator(this);
		action.run();

	}

}
