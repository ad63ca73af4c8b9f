/*
 * Stand-in for the host IDE's J2EE validation framework (com.ibm.etools.j2ee.validation), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.j2ee.validation;

import com.ibm.etools.validate.WorkbenchFileDelta;
import com.ibm.etools.validate.AWorkbenchHelper;
import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.IHelper;
import com.ibm.etools.validation.IMessage;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;
import com.ibm.etools.validation.Message;
import com.ibm.etools.validation.ValidationException;
import com.ibm.etools.validation.jsp.JspCompilationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.ValidatorMessage;

/**
 * A validator of the J2EE validation framework, run by WTP's validation framework (a validatorV2
 * extension whose class is "VALIDATOR:HELPER", HELPER the class of its helper). Each file WTP
 * validates is handed to validate(helper, reporter, deltas) as a changed file; the messages
 * reported (their text from the properties file named by their bundle, found by the validator's
 * class loader) become WTP's markers on their target's file and line.
 */
public abstract class J2EEValidator extends AbstractValidator implements IValidator, IExecutableExtension {
	protected IHelper _helper;
	protected IReporter _reporter;
	private String helperClass;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// Eclipse passes as data the text after the colon of the extension's class attribute, here
		// the helper's class name.
		helperClass = (String) data;
	}

	public void validate(IHelper helper, IReporter reporter, IFileDelta[] deltas) throws ValidationException {
		_helper = helper;
		_reporter = reporter;
	}

	public void cleanup(IReporter reporter) {
		_reporter = null;
	}

	protected void addError(String baseName, String messageId, String[] params) {
		addError(baseName, messageId, params, null, null);
	}

	protected void addError(String baseName, String messageId, String[] params, Object target) {
		addError(baseName, messageId, params, target, null);
	}

	protected void addError(String baseName, String messageId, String[] params, Object target, String groupName) {
		_reporter.addMessage(this, new Message(baseName, IMessage.HIGH_SEVERITY, messageId, params, target, groupName));
	}

	protected void addWarning(String baseName, String messageId, String[] params, Object target) {
		_reporter.addMessage(this, new Message(baseName, IMessage.NORMAL_SEVERITY, messageId, params, target, null));
	}

	public ValidationResult validate(IResource resource, int kind, ValidationState state, final IProgressMonitor monitor) {
		final ValidationResult result = new ValidationResult();
		if (!(resource instanceof IFile))
			return result;
		final IResource validated = resource;
		IReporter reporter = new IReporter() {
			private final List messages = new ArrayList();

			public void addMessage(IValidator origin, IMessage message) {
				messages.add(message);
				result.add(toMarker(message, validated));
			}

			// WTP removes this validator's markers of a file before it validates the file again
			public void removeAllMessages(IValidator origin) {
			}

			public void removeAllMessages(IValidator origin, Object object) {
			}

			public void removeMessageSubset(IValidator origin, Object object, String groupName) {
			}

			public List getMessages() {
				return messages;
			}

			public boolean isCancelled() {
				return monitor != null && monitor.isCanceled();
			}
		};
		try {
			// The helper is made anew for each file and loaded through this validator's class
			// loader; a class that cannot be loaded lands in the catch below.
			AWorkbenchHelper helper = (AWorkbenchHelper) Class.forName(helperClass, true, getClass().getClassLoader()).newInstance();
			helper.setProject(resource.getProject());
			validate(helper, reporter, new IFileDelta[] {new WorkbenchFileDelta(resource.getFullPath().toString(), IFileDelta.CHANGED, resource)});
		} catch (Exception e) {
			// Any failure becomes one message on the file; an exception without a message gives
			// the text "null".
			result.add(ValidatorMessage.create(String.valueOf(e.getMessage()), resource));
		} finally {
			cleanup(reporter);
		}
		return result;
	}

	ValidatorMessage toMarker(IMessage message, IResource validated) {
		Object target = message.getTargetObject();
		IResource resource = validated;
		int line = 0;
		if (target instanceof JspCompilationResult) {
			if (((JspCompilationResult) target).file != null)
				resource = ((JspCompilationResult) target).file;
			line = ((JspCompilationResult) target).lineNo;
		} else if (target instanceof IResource) {
			resource = (IResource) target;
		} else if (target instanceof String) {
			IFile file = validated.getWorkspace().getRoot().getFile(new Path((String) target));
			if (file.exists())
				resource = file;
		}
		String text = message instanceof Message ? ((Message) message).getText(Locale.getDefault(), J2EEValidator.class.getClassLoader()) : message.getText(Locale.getDefault());
		ValidatorMessage marker = ValidatorMessage.create(text, resource);
		// HIGH maps to error, NORMAL to warning, and every other severity to info.
		int severity = message.getSeverity() == IMessage.HIGH_SEVERITY ? IMarker.SEVERITY_ERROR : message.getSeverity() == IMessage.NORMAL_SEVERITY ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO;
		marker.setAttribute(IMarker.SEVERITY, severity);
		// A line of 0 or less, as for targets that are not a JspCompilationResult, adds no line
		// attribute.
		if (line > 0)
			marker.setAttribute(IMarker.LINE_NUMBER, line);
		return marker;
	}
}
