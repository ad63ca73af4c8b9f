package com.ibm.voicetools.editor.voicexml.validation;

import com.ibm.etools.validate.xml.ValidationMessage;

import java.util.Iterator;
import java.util.List;

/**
 * A extended class for plugging into WebTooling ValidateXMLFileAction.
 */
public class VoiceXMLJSPSyntaxValidator extends com.ibm.etools.xml.common.ui.validation.XMLValidator {
	public static final java.lang.String copyright = "(c) Copyright Sample Vendor 2000, 2002.";
	/**
	 * Validates the file and reports the problems to the given reporter.
	 * @param file The file to validate.
	 * @param reporter The reporter that receives the messages.
	 */
	public void validate(org.eclipse.core.resources.IFile file, com.ibm.etools.validation.IReporter reporter, int newFileFlag) {
		// The action routes through the JSP-aware validate below, so JSP code is blanked out
		// before the XML parse.
		com.ibm.etools.validate.xml.ValidateAction validateAction = new JsvXmlValidateActionImpl(this, file);
		validateAction.setReporter(reporter);
		validateAction.run();
	}
	/**
	 * Validates a JSP based VoiceXML file.
	 * @param file The file object of the xml file we will validate.
	 */
	protected void validate(org.eclipse.core.resources.IFile file) {
		(new JsvXmlValidateActionImpl(this, file)).run();
	}
/**
 * Validate action that checks the file with the JSP aware VoiceXML validator.
 */
static class JsvXmlValidateActionImpl extends com.ibm.etools.xml.common.ui.validation.ValidateXMLFileAction {
	private final VoiceXMLJSPSyntaxValidator syntaxValidator;
	public JsvXmlValidateActionImpl(VoiceXMLJSPSyntaxValidator v, org.eclipse.core.resources.IFile file) {
		super(file, false);
		this.syntaxValidator = v;
	}
	/**
	 * This validate is for JSP visual editor. 
	 */
	protected void validate(final java.lang.String uri, final java.lang.String content, final org.eclipse.core.resources.IFile file) throws java.lang.Exception {
		// A new instance per file, because the validator keeps per-file state such as the line
		// adjustment and the fragment flag.
		final com.ibm.voicetools.editor.voicexml.validation.VoiceXMLJSPXmlValidator validator = new com.ibm.voicetools.editor.voicexml.validation.VoiceXMLJSPXmlValidator();
		// Running inside a workspace runnable batches the marker changes into one resource
		// change notification.
		org.eclipse.core.resources.ResourcesPlugin.getWorkspace().run(
			new org.eclipse.core.resources.IWorkspaceRunnable() {
				public void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException {
				    // Old messages are cleared before validation, so if anything below throws,
				    // the file is left with no messages and the error is passed on.
				    try {
						validator.setIdResolver(createIdResolver(file));
						// Clear any existing markers			
						clearMarkers(file);
						// Validated the file content
						validator.validate(uri, content, file);		
						// Create the markers for the file
						createMarkers(file, content, validator.getWarningList(), validator);	
						// Warnings are reported before errors, and both get the same severity
						// in createMarkers.
						createMarkers(file, content, validator.getErrorList(), validator); 
				    } catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			},
			null
		);
	}
	/**
	 * Reports each validation message at its line in the original file.
	 */
	public void createMarkers(org.eclipse.core.resources.IResource file, java.lang.String content, List errorList, VoiceXMLJSPXmlValidator  validator) {
		for(Iterator iterator = errorList.iterator(); iterator.hasNext(); ) {
			ValidationMessage next = (ValidationMessage) iterator.next();
			// This undoes the header that was added before parsing. With the -7 fragment
			// adjustment, parser line 10 maps to file line 3.
			int aline = validator.mapLineNumber(next.getLineNumber());
			// The offset is taken from the original content, which lines up with the mapped line.
			int offset = com.ibm.etools.b2b.util.SourceLocationHelper.lineColumnToOffset(content, aline, next.getColumnNumber());
			com.ibm.etools.validate.LocalizedMessage msg = 
				new com.ibm.etools.validate.LocalizedMessage(
					com.ibm.etools.xml.tools.validation.Helper.getValidationFrameworkSeverity(2), 
					next.getMessage(), file
				);
			msg.setLineNo(aline);
			msg.setOffset(offset);
			// Only one character at the offset is marked.
			msg.setLength(1);
			this.getOrCreateReporter().addMessage(getValidator(), msg);
		}
	}
	/**
	 * Removes all messages of this validator from the resource.
	 */
	public void clearMarkers(org.eclipse.core.resources.IResource file) {
		this.getOrCreateReporter().removeAllMessages(getValidator(), file);
	}
}
}
