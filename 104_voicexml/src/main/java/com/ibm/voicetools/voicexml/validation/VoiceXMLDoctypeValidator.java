package com.ibm.voicetools.voicexml.validation;

import com.ibm.voicetools.sed.validation.DoctypeValidator;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.core.resources.IFile;

public class VoiceXMLDoctypeValidator extends DoctypeValidator {
	public VoiceXMLDoctypeValidator(IFile file) {
		super(file);
	}
	
	/**
	 * Doctype problems are filed under this marker type, which editorUniqueGetMarkerType returns.
	 */
	final protected String MARKER_TYPE = "com.ibm.voicetools.sed.editor.doctypemarker"; //$NON-NLS-1$
	/**
	 * (Internal use) Return the marker Type for this validator
	 */
	protected String editorUniqueGetMarkerType(){
		return MARKER_TYPE;
	}
	
	/**
	 * Create the correct error message for each editor
	 */
	protected String editorUniqueGetNoDoctypeMessage(){
		// The message text comes from the VoiceXML resource bundle.
		return VoiceXMLResourceHandler.getString("VoiceXMLValidationNoDoctype");
	}

}
