/*
 * Checks the VoiceXML in a JSV fragment and reports its warnings and errors as localized messages
 * to the validation reporter. Both validate entry points build a JsvXmlValidateActionImpl and run
 * it. The inherited action then calls back into validate(uri, contents, file), which parses with a
 * VoiceXMLJSPXmlValidator inside a workspace runnable. Old messages are cleared first, then
 * warnings and errors are added in that order. Each line number is mapped back through
 * mapLineNumber before its offset is computed.
 */
package com.ibm.voicetools.voicexml.validation;

import com.ibm.etools.b2b.util.SourceLocationHelper;
import com.ibm.etools.validate.LocalizedMessage;
import com.ibm.etools.validate.xml.ValidationMessage;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.xml.common.ui.validation.ValidateXMLFileAction;
import com.ibm.etools.xml.common.ui.validation.XMLValidator;
import com.ibm.etools.xml.tools.validation.Helper;
import com.ibm.voicetools.sed.validation.VoiceJSPXmlValidator;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Syntax validator for VoiceXML within a JSV fragment 
 * 
 * <p>
 * The <code>validate</code> method reports each problem found, with its line and offset in the resource.
 * </p>
 * <p>
 * A marker message to indicate the type of problem is added to the message reporter.
 * </p>
 */
public class VoiceXMLJSPSyntaxValidator extends XMLValidator {
	
	public static final String copyright = "(c) Copyright Example Vendor 2000, 2002."; //$NON-NLS-1$

	/**
	 * The caller's reporter is attached before run, so messages go to it rather than to one the
	 * action would otherwise obtain.
	 */
	public void validate(IFile file, IReporter reporter, int toDo){
		JsvXmlValidateActionImpl x = new JsvXmlValidateActionImpl(this, file);
		x.setReporter(reporter);
		x.run();
	}

	protected void validate(IFile file) {
		// No reporter is set here, so messages go to whatever getOrCreateReporter supplies.
		JsvXmlValidateActionImpl x = new JsvXmlValidateActionImpl(this, file);
		x.run();
	}
	// =================================================================
	// INNER CLASSES
	// =================================================================
	static class JsvXmlValidateActionImpl extends ValidateXMLFileAction {
		private final VoiceXMLJSPSyntaxValidator owner;
		public JsvXmlValidateActionImpl(VoiceXMLJSPSyntaxValidator validator, IFile file){
			super(file,false);
			this.owner = validator;
		}
		/**
		 * The parser is created fresh on each call, so its warning and error lists hold only this
		 * run's results.
		 */
		protected void validate(final String uri, final String contents, final IFile file) throws Exception {
			
			final VoiceXMLJSPXmlValidator validator = new VoiceXMLJSPXmlValidator();
			IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			  public void run(IProgressMonitor monitor) throws CoreException {
					try {
						validator.setIdResolver(createIdResolver(file));
						// Clearing comes before parsing, so messages from an earlier run never mix
						// with new ones.
						clearMarkers(file);
						validator.validate(uri,contents,file);
						createMarkers(file,contents,validator.getWarningList(),validator );
						createMarkers(file,contents,validator.getErrorList(),validator );
					} catch (Exception e) {
						// run may only throw CoreException, so any other failure is wrapped in a
						// RuntimeException.
						throw new RuntimeException(e);
					} 
				} 
			};	
			// Running as an IWorkspaceRunnable batches the workspace changes made by the steps
			// above into one operation; the null monitor means no progress is shown.
			ResourcesPlugin.getWorkspace().run(runnable, null);
		} 
		public void createMarkers(IResource resource, String documentBody, List messages, VoiceXMLJSPXmlValidator validator ) {
			Iterator iter = messages.iterator();
			while(iter.hasNext()) {
				ValidationMessage msg = (ValidationMessage)iter.next();
				int line = ((VoiceJSPXmlValidator)validator).mapLineNumber(msg.getLineNumber()); // Position error in document at the correct line
				int col = msg.getColumnNumber();
				// The offset is worked out from the mapped line, so it points into the fragment
				// the user edits; the length of 1 marks a single character there.
				int offset = SourceLocationHelper.lineColumnToOffset(documentBody, line, col);
				// Every message gets the same severity value, whether it came from the warning
				// list or the error list.
				LocalizedMessage message = new LocalizedMessage(Helper.getValidationFrameworkSeverity(2), msg.getMessage(), resource);
				message.setLineNo(line);
				message.setOffset(offset);
				message.setLength(1);
				System.out.println("VoiceXMLJSPSyntaxValidator message line="+line); //$NON-NLS-1$
				getOrCreateReporter().addMessage(getValidator(), message);
			}
		}

		public void clearMarkers(IResource resource) {
			getOrCreateReporter().removeAllMessages(getValidator(), resource);
		}
	}
	
}
