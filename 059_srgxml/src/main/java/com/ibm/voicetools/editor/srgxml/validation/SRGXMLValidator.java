package com.ibm.voicetools.editor.srgxml.validation;

import com.ibm.voicetools.editor.validation.Validator;

/** 
 * A class for validation srgxml files
 */
public class SRGXMLValidator extends Validator {
}
