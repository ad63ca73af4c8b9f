/*
 * Validates one workspace file with the LXMLValidator singleton and reports the result as problem
 * markers and, when showDialog is set, as a dialog. validate turns the file location into a file
 * URL. Inside a workspace runnable it then clears old markers, runs the validator, records
 * validity, message presence and grammar use in an XMLValidationOutcome, creates new markers and
 * stores the nested messages as a session property. After the runnable returns, that outcome
 * chooses between the error, warning and success dialogs.
 */
package com.ibm.voicetools.editor.lxml.validation;

import com.ibm.etools.validation.MessageLimitException;
import com.ibm.etools.validation.xml.XMLValidationReport;
import com.ibm.etools.validation.xml.internal.XMLValidator;
import com.ibm.etools.validation.xml.internal.ui.eclipse.ValidateAction;
import com.ibm.etools.validation.xml.internal.ui.eclipse.XMLValidatePlugin;
import com.ibm.etools.validation.xmltools.ValidationMessage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <code>LXMLValidateAction</code> is the class responsible for lxml
 * document validation.
 * <p>
 * The validation here : well-formedness, validation against its corresponding
 * grammar and possibly additional rules.
 */
public class LXMLValidateAction extends ValidateAction {

	/**
	 * The string constants below are resource keys looked up through XMLValidatePlugin.getString.
	 */
	private static final String FILE_PROTOCOL_NO_SLASH = "file:"; //$NON-NLS-1$

	private static final String FILE_PROTOCOL = FILE_PROTOCOL_NO_SLASH + "///"; //$NON-NLS-1$

	private static final String _UI_VALIDATION_FAILED = "_UI_VALIDATION_FAILED"; //$NON-NLS-1$

	private static final String _UI_THE_XML_FILE_IS_NOT_VALID = "_UI_THE_XML_FILE_IS_NOT_VALID"; //$NON-NLS-1$

	private static final String _UI_VALIDATION_SUCEEDED = "_UI_VALIDATION_SUCEEDED"; //$NON-NLS-1$

	private static final String _UI_THE_XML_FILE_IS_VALID_WITH_WARNINGS = "_UI_THE_XML_FILE_IS_VALID_WITH_WARNINGS"; //$NON-NLS-1$

	private static final String _UI_THE_XML_FILE_IS_WELL_FORMED_WITH_WARNINGS = "_UI_THE_XML_FILE_IS_WELL_FORMED_WITH_WARNINGS"; //$NON-NLS-1$

	private static final String _UI_NO_GRAMMAR_WARNING = "_UI_NO_GRAMMAR_WARNING"; //$NON-NLS-1$

	private static final String _UI_THE_XML_FILE_IS_VALID = "_UI_THE_XML_FILE_IS_VALID"; //$NON-NLS-1$

	private static final String _UI_THE_XML_FILE_IS_WELL_FORMED = "_UI_THE_XML_FILE_IS_WELL_FORMED"; //$NON-NLS-1$

	private static final String _UI_MESSAGE_LIMITE_EXCEEDED = "_UI_MESSAGE_LIMITE_EXCEEDED"; //$NON-NLS-1$	

	/**
	 * Constructs an action that validates the given file.
	 */
	public LXMLValidateAction(IFile file, boolean showDialog) {
		super(file, showDialog);
	}

	/**
	 * Hands the base class the same shared LXMLValidator that validate uses.
	 */
	protected XMLValidator createXMLValidator() {
		return LXMLValidator.getInstance();
	}

	/**
	 * Validate a specific file.
	 */
	protected void validate(final IFile file) {
		// Written inside the runnable and read after the workspace run returns, so it must be
		// final.
		final XMLValidationOutcome outcome = new XMLValidationOutcome(this);
		String uri = file.getLocation().toString();
		if (!uri.startsWith(FILE_PROTOCOL_NO_SLASH)) {
			/*
			 * strip off leading slashes - possible 'unc style'
			 */
			while (uri.startsWith("/")) {//$NON-NLS-1$
				uri = uri.substring(1);
			}
			uri = FILE_PROTOCOL + uri;
		}
		final String validationUri = uri;
		IWorkspaceRunnable validationRunnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				XMLValidator lxmlValidator = LXMLValidator.getInstance();
				// Old markers are removed before the new report's messages become markers, so
				// problems fixed since the last run do not linger.
				clearMarkers(file);
				XMLValidationReport report = lxmlValidator.validate(validationUri);
				outcome.isValid = report.isValid();
				if (report.getValidationMessages().length == 0)
					outcome.hasMessages = false;
				else
					outcome.hasMessages = true;
				outcome.isGrammarEncountered = report.isGrammarEncountered();
				createMarkers(file, report.getValidationMessages());

				file.setSessionProperty(ValidationMessage.ERROR_MESSAGE_MAP_QUALIFIED_NAME, report.getNestedMessages());
			}
		};
		try {
			// Runs the validation as one workspace operation with no progress monitor.
			ResourcesPlugin.getWorkspace().run(validationRunnable, null);

			if (showDialog) {
				if (!outcome.isValid) {
					openErrorDialog(XMLValidatePlugin.getString(_UI_VALIDATION_FAILED), XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_NOT_VALID));
				} else if (outcome.hasMessages) {
					// The + operator binds tighter than ?:, so the no-grammar note is appended
					// only to the well-formed message, when no grammar was found; the same holds
					// for the success message below.
					openWarningDialog(XMLValidatePlugin.getString(_UI_VALIDATION_SUCEEDED), outcome.isGrammarEncountered ? XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_VALID_WITH_WARNINGS) : XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_WELL_FORMED_WITH_WARNINGS) + XMLValidatePlugin.getString(_UI_NO_GRAMMAR_WARNING));
				} else {
					openValidDialog(XMLValidatePlugin.getString(_UI_VALIDATION_SUCEEDED), outcome.isGrammarEncountered ? XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_VALID) : XMLValidatePlugin.getString(_UI_THE_XML_FILE_IS_WELL_FORMED) + XMLValidatePlugin.getString(_UI_NO_GRAMMAR_WARNING));
				}
			}
		} catch (MessageLimitException exception) {
			// Without dialogs, the message-limit failure is passed on to the caller.
			if (!showDialog)
				throw exception;
			String formatString = XMLValidatePlugin.getString(_UI_MESSAGE_LIMITE_EXCEEDED);
			String message = formatString;
			openErrorDialog(XMLValidatePlugin.getString(_UI_VALIDATION_FAILED), message);
		} catch (CoreException exception) {
			// The failure is logged, and shown in an error dialog when dialogs are enabled.
			ResourcesPlugin.getPlugin().getLog().log(exception.getStatus());
			if (showDialog)
				openErrorDialog(XMLValidatePlugin.getString(_UI_VALIDATION_FAILED), exception.getLocalizedMessage());
		}
	}

	/**
	 * Encapsulates the outcome of a validation run.
	 */
	protected static class XMLValidationOutcome extends com.ibm.etools.validation.xmltools.ValidateAction.ValidationOutcome {
		/**
		 * The value of
		 * <code>XMLValidationReport.isGrammarEncountered</code>
		 */
		public boolean isGrammarEncountered;

		/**
		 * The action asociated with this outcome
		 */
		private final LXMLValidateAction validateAction;

		/**
		 * Grammar use starts false and is set from the report inside the runnable.
		 */
		protected XMLValidationOutcome(LXMLValidateAction parent) {
			super(parent);
			this.validateAction = parent;
			this.isGrammarEncountered = false;
		}
	}
}
