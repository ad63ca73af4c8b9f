package com.ibm.voicetools.voicexml.validation;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;

/**
 * Runs the DOCTYPE check of a VoiceXML file (VoiceXMLDoctypeValidator, which puts its own
 * doctype marker on the file) when the workbench validates it.
 */
public class VoiceXMLDoctypeFrameworkValidator extends AbstractValidator {

	public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor) {
		if (resource instanceof IFile && resource.getLocation() != null)
			new VoiceXMLDoctypeValidator((IFile) resource);
		return new ValidationResult();
	}
}
