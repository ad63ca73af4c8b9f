package com.ibm.voicetools.editor.vxml.validation;

import com.ibm.voicetools.editor.validation.Validator;

/**
 * Adds nothing to Validator; it only gives VoiceXML its own validator type.
 */
public class VXMLValidator extends Validator
{
   /**
    * Creates a new instance of VXMLValidator
    */
   public VXMLValidator()
   { super(); }
}
