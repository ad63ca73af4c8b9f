package com.ibm.voicetools.voicexml.validation;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.sed.validation.VoiceJSPXmlValidator;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.core.runtime.Platform;

/**
 * Wrapper for the simple parse to provide correct Doctype testing
 */ 
public class VoiceXMLJSPXmlValidator extends VoiceJSPXmlValidator {
	/**
	 * Get the root tag for the VoiceXML document type
	 */
	protected String editorUniqueGetRootTagName(){
		// Root tag name without the bracket. editorUniqueGetRootElementName gives the "<vxml"
		// form.
		return "vxml"; //$NON-NLS-1$
	}
	protected String editorUniqueGetRootElementName()
	{
		return "<vxml"; //$NON-NLS-1$
	}
	/**
	 * Get the header used for validating files with no contents use this string from the resources file
	 */
	protected String editorUniqueGetFileHeader() {
		// Same header the fragment action writes to its temp file: the XML declaration with the
		// plugin's current encoding, then the doctype, then the vxml start tag.
		VoiceToolkitPlugin plugin = (VoiceToolkitPlugin) (Platform.getPlugin("com.ibm.voicetools.ide")); //$NON-NLS-1$
		return (VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + 
		 plugin.getCurrentEncoding() + 
		 VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") +
		VoiceXMLResourceHandler.getDoctypeEntry() + VoiceXMLResourceHandler.getString("VoiceXMLStartTag")); //$NON-NLS-1$
	}
	/**
	 * Get the footer appended when validating fragments
	 */
	protected String editorUniqueGetFileFooter() {
		// Closes the vxml start tag from the header, so the header and footer must stay paired.
		return VoiceXMLResourceHandler.getString("VoiceXMLEndTag"); //$NON-NLS-1$
	}
	/**
	 * Get the Doctype entry identifier from the resource file
	 */
	protected String editorUniqueGetDocTypeEntry(){
		return VoiceXMLResourceHandler.getDoctypeEntry();
	}
}
