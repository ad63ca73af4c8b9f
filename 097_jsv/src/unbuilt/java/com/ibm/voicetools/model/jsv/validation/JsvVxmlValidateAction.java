/*
 * Validates one workspace file with the shared JsvVxmlValidator and turns the report into problem
 * markers and, optionally, a dialog. The validate method builds a file URI from the file's
 * location, then runs the checker inside a workspace runnable. The runnable clears the old
 * markers, creates new ones from the report's messages and stores the nested messages as a session
 * property on the file. It records the results in an XMLValidationOutcome, which is read after the
 * run returns to pick an error, warning or success dialog.
 */
package com.ibm.voicetools.model.jsv.validation;

import com.ibm.etools.validation.MessageLimitException;
import com.ibm.etools.validation.xml.XMLValidationReport;
import com.ibm.etools.validation.xml.internal.ui.eclipse.ValidateAction;
import com.ibm.etools.validation.xml.internal.ui.eclipse.XMLValidatePlugin;
import com.ibm.etools.validation.xmltools.ValidationMessage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class JsvVxmlValidateAction extends ValidateAction {

	private static final String FILE_PROTOCOL_NO_SLASH = "file:"; //$NON-NLS-1$
	private static final String FILE_PROTOCOL = FILE_PROTOCOL_NO_SLASH + "///";//$NON-NLS-1$
	
	private static final String _UI_VALIDATION_FAILED = "_UI_VALIDATION_FAILED"; //$NON-NLS-1$
	private static final String _UI_THE_XML_FILE_IS_NOT_VALID ="_UI_THE_XML_FILE_IS_NOT_VALID"; //$NON-NLS-1$
	private static final String _UI_VALIDATION_SUCEEDED="_UI_VALIDATION_SUCEEDED"; //$NON-NLS-1$
	private static final String _UI_THE_XML_FILE_IS_VALID_WITH_WARNINGS="_UI_THE_XML_FILE_IS_VALID_WITH_WARNINGS"; //$NON-NLS-1$
	private static final String _UI_THE_XML_FILE_IS_WELL_FORMED_WITH_WARNINGS="_UI_THE_XML_FILE_IS_WELL_FORMED_WITH_WARNINGS"; //$NON-NLS-1$
	private static final String _UI_NO_GRAMMAR_WARNING="_UI_NO_GRAMMAR_WARNING"; //$NON-NLS-1$
	private static final String _UI_THE_XML_FILE_IS_VALID="_UI_THE_XML_FILE_IS_VALID"; //$NON-NLS-1$
	private static final String _UI_THE_XML_FILE_IS_WELL_FORMED="_UI_THE_XML_FILE_IS_WELL_FORMED"; //$NON-NLS-1$
	private static final String _UI_MESSAGE_LIMITE_EXCEEDED="_UI_MESSAGE_LIMITE_EXCEEDED"; //$NON-NLS-1$
	
	public JsvVxmlValidateAction(IFile file, boolean showDialog) {
		super(file,showDialog);
		
	}

	protected void validate(final IFile file) {
		
		final XMLValidationOutcome valoutcome = new XMLValidationOutcome(this);
		
		String uri = file.getLocation().toString();
		if (!uri.startsWith(FILE_PROTOCOL_NO_SLASH)) {
            while (uri.startsWith("/")) {//$NON-NLS-1$
              uri = uri.substring(1);
            }
			uri = FILE_PROTOCOL + uri;
		}
		// The anonymous runnable can only capture a final variable, so the rebuilt URI is copied
		// here.
		final String finalUri = uri;
		
		IWorkspaceRunnable runnable =  new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				JsvVxmlValidator checker = JsvVxmlValidator.getInstance();
				// Old markers are removed before new ones are created, so markers from an earlier
				// run do not stay on the file.
				clearMarkers(file);
				XMLValidationReport report = checker.validate(file,finalUri);
				valoutcome.isValid = report.isValid();
				if (report.getValidationMessages().length == 0) {
					valoutcome.hasMessages = false;
				} else {
					valoutcome.hasMessages = true;
				}
				valoutcome.isGrammarEncountered = report.isGrammarEncountered();
				createMarkers(file, report.getValidationMessages());
				file.setSessionProperty(ValidationMessage.ERROR_MESSAGE_MAP_QUALIFIED_NAME,report.getNestedMessages());
			}
		};
		try {
			// The runnable is run with no progress monitor, and the outcome fields it writes are
			// read only after this call has finished.
			ResourcesPlugin.getWorkspace().run(runnable, null);

			if (showDialog) {
				if (!valoutcome.isValid) {
					openErrorDialog(XMLValidatePlugin.getString(_UI_VALIDATION_FAILED),
							XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_NOT_VALID));
				} else if (valoutcome.hasMessages) {
					// Because + binds tighter than ?:, the no-grammar warning text is added only
					// to the well-formed message, not to the valid one.
					openWarningDialog(XMLValidatePlugin.getString(_UI_VALIDATION_SUCEEDED),
							valoutcome.isGrammarEncountered ?
									XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_VALID_WITH_WARNINGS) :
								XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_WELL_FORMED_WITH_WARNINGS)
								+ XMLValidatePlugin.getString(_UI_NO_GRAMMAR_WARNING));
				}
				else {
					openValidDialog(XMLValidatePlugin.getString(_UI_VALIDATION_SUCEEDED),
							valoutcome.isGrammarEncountered ?
									XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_VALID) :
								XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_WELL_FORMED)
								+ XMLValidatePlugin.getString(_UI_NO_GRAMMAR_WARNING));					
				}
			}
		} catch (MessageLimitException ex) {
			// With dialogs on, a message limit overflow is shown as a validation failure. With
			// dialogs off, it is rethrown to the caller.
			if (showDialog)	{
				String errorMessage = XMLValidatePlugin.getString(_UI_MESSAGE_LIMITE_EXCEEDED);
				openErrorDialog(XMLValidatePlugin.getString(_UI_VALIDATION_FAILED), errorMessage);
			} else {
				throw ex;
			}			
		} catch (CoreException ex1) {
			// The failure is logged, and shown in an error dialog when dialogs are enabled.
			ResourcesPlugin.getPlugin().getLog().log(ex1.getStatus());
			// The CoreException status is logged in either case, whether or not a dialog is shown.
			if (showDialog)
				openErrorDialog(XMLValidatePlugin.getString(_UI_VALIDATION_FAILED), ex1.getLocalizedMessage());
		}
	}	
	
	/**
	 * Hold the outcome of the validation.
	 */
	protected static class XMLValidationOutcome extends com.ibm.etools.validation.xmltools.ValidateAction.ValidationOutcome {
		/**
		 * This stays false until the runnable copies the value from the report. It chooses between
		 * the valid and well-formed wording of the dialog.
		 */
		public boolean isGrammarEncountered;
		private final JsvVxmlValidateAction owner;
		
		protected XMLValidationOutcome(JsvVxmlValidateAction owner) {
			super(owner);
			this.owner = owner;	
			this.isGrammarEncountered = false;			
		}
	}
	
}
