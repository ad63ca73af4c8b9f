/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate.xml;

import com.ibm.etools.validation.IMessage;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolverPlugin;

/**
 * Validates one XML file: its messages become problem markers of the file (through the reporter),
 * and, when asked, a dialog tells the result.
 */
public abstract class ValidateAction {
	public static final String MARKER_TYPE = "com.ibm.etools.validation.problemmarker";

	/** The input of a validation: the file and the resolver of the resources it names. */
	public static class ValidatorInput {
		private final IFile file;

		public ValidatorInput(IFile file) {
			this.file = file;
		}

		public URIResolver getIdResolver() {
			return createIdResolver(file);
		}
	}

	/** Reporter that turns messages into problem markers on their files. */
	public static class MarkerReporter implements IReporter {
		private final List messages = new ArrayList();

		public void addMessage(IValidator origin, IMessage message) {
			messages.add(message);
			if (!(message.getTargetObject() instanceof IResource))
				return;
			try {
				IMarker marker = ((IResource) message.getTargetObject()).createMarker(MARKER_TYPE);
				marker.setAttribute(IMarker.MESSAGE, message.getText(Locale.getDefault()));
				marker.setAttribute(IMarker.SEVERITY, message.getSeverity() == IMessage.HIGH_SEVERITY ? IMarker.SEVERITY_ERROR : message.getSeverity() == IMessage.NORMAL_SEVERITY ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
				if (message.getLineNumber() > 0)
					marker.setAttribute(IMarker.LINE_NUMBER, message.getLineNumber());
				if (message.getOffset() >= 0) {
					marker.setAttribute(IMarker.CHAR_START, message.getOffset());
					marker.setAttribute(IMarker.CHAR_END, message.getOffset() + message.getLength());
				}
			} catch (CoreException e) {
				com.ibm.sed.editor.Logger.log(e);
			}
		}

		public void removeAllMessages(IValidator origin) {
			messages.clear();
		}

		public void removeAllMessages(IValidator origin, Object object) {
			for (Iterator i = messages.iterator(); i.hasNext();) {
				if (object == null || ((IMessage) i.next()).getTargetObject() == object)
					i.remove();
			}
			if (object instanceof IResource) {
				try {
					((IResource) object).deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_ZERO);
				} catch (CoreException e) {
					com.ibm.sed.editor.Logger.log(e);
				}
			}
		}

		public void removeMessageSubset(IValidator origin, Object object, String groupName) {
			removeAllMessages(origin, object);
		}

		public List getMessages() {
			return messages;
		}

		public boolean isCancelled() {
			return false;
		}
	}

	protected final IFile file;
	protected final boolean showDialog;
	protected ValidatorInput validatorInput;
	private IValidator validator;
	private IReporter reporter;

	protected ValidateAction(IFile file, boolean showDialog) {
		this.file = file;
		this.showDialog = showDialog;
		this.validatorInput = new ValidatorInput(file);
	}

	public static URIResolver createIdResolver(IFile file) {
		return URIResolverPlugin.createResolver();
	}

	public void setValidator(IValidator validator) {
		this.validator = validator;
	}

	public IValidator getValidator() {
		return validator;
	}

	public void setReporter(IReporter reporter) {
		this.reporter = reporter;
	}

	public IReporter getOrCreateReporter() {
		if (reporter == null)
			reporter = new MarkerReporter();
		return reporter;
	}

	protected String getContent() throws Exception {
		InputStream in = file.getContents(true);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString(file.getCharset());
		} finally {
			in.close();
		}
	}

	public void run() {
		try {
			validate(file.getLocationURI().toString(), getContent(), file);
		} catch (Exception e) {
			com.ibm.sed.editor.Logger.log(e);
		}
	}

	/** Validates the content of the file (known by the uri), reports the messages and tells the result. */
	protected void validate(String uri, String content, IFile prefFile) throws Exception {
		Validator xmlValidator = new Validator();
		xmlValidator.setIdResolver(validatorInput.getIdResolver());
		xmlValidator.validate(uri, content, prefFile);
		clearMarkers(prefFile);
		createMarkers(prefFile, content, xmlValidator.getWarningList(), 2);
		createMarkers(prefFile, content, xmlValidator.getErrorList(), 1);
		if (showDialog)
			showResult(xmlValidator);
	}

	protected void showResult(Validator xmlValidator) {
		ValidateXMLPlugin strings = ValidateXMLPlugin.getInstance();
		if (xmlValidator.getErrorList().isEmpty()) {
			String message = xmlValidator.isGrammarEncountered() ? strings.getString("_UI_THE_XML_FILE_IS_VALID") : strings.getString("_UI_THE_XML_FILE_IS_WELL_FORMED") + strings.getString("_UI_NO_GRAMMAR_WARNING");
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), strings.getString("_UI_VALIDATION_SUCEEDED"), message);
		} else {
			MessageDialog.openError(Display.getDefault().getActiveShell(), strings.getString("_UI_VALIDATION_FAILED"), strings.getString("_UI_THE_XML_FILE_IS_NOT_VALID"));
		}
	}

	public void clearMarkers(IResource resource) {
		getOrCreateReporter().removeAllMessages(getValidator(), resource);
	}

	public void createMarkers(IResource resource, String content, List messages) {
		createMarkers(resource, content, messages, 1);
	}

	private void createMarkers(IResource resource, String content, List messages, int severity) {
		for (Iterator i = messages.iterator(); i.hasNext();) {
			ValidationMessage next = (ValidationMessage) i.next();
			com.ibm.etools.validate.LocalizedMessage message = new com.ibm.etools.validate.LocalizedMessage(com.ibm.etools.xml.tools.validation.Helper.getValidationFrameworkSeverity(severity), next.getMessage(), resource);
			message.setLineNo(next.getLineNumber());
			message.setOffset(com.ibm.etools.b2b.util.SourceLocationHelper.lineColumnToOffset(content, next.getLineNumber(), next.getColumnNumber()));
			message.setLength(1);
			getOrCreateReporter().addMessage(getValidator(), message);
		}
	}
}
