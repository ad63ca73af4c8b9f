/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.etools.validate.LocalizedMessage;
import com.ibm.etools.validation.IFileDelta;
import com.ibm.etools.validation.IHelper;
import com.ibm.etools.validation.IMessage;
import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;
import com.ibm.etools.validation.ValidationException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * The JSP validator of the validation framework: "translates" each changed page (the stand-in
 * translator checks the JSP syntax, see JspSyntax) and reports its errors on the page.
 */
public class JspValidator implements IValidator {
	protected IReporter _reporter;
	protected IHelper _helper;

	public void validate(IHelper helper, IReporter reporter, IFileDelta[] deltas) throws ValidationException {
		_helper = helper;
		_reporter = reporter;
		if (deltas != null && deltas.length > 0)
			validateDelta(deltas);
		else
			validateFull();
	}

	public void validateDelta(IFileDelta[] deltas) {
		IProject project = helperProject();
		validateDelta(deltas, project);
	}

	protected void validateDelta(IFileDelta[] deltas, IProject project) {
		List contexts = new java.util.ArrayList();
		for (int i = 0; i < deltas.length; i++) {
			if (deltas[i].getDeltaType() == IFileDelta.DELETED)
				continue;
			JspValidationContext context = getJspContext(deltas[i].getFileName());
			if (context != null)
				contexts.add(context);
		}
		validateJsps(contexts, project);
	}

	public void validateFull() {
		Collection contexts = (Collection) _helper.loadModel("helpFullBuildContext", null);
		if (contexts != null)
			validateJsps(contexts);
	}

	private IProject helperProject() {
		return _helper instanceof com.ibm.etools.validate.AWorkbenchHelper ? ((com.ibm.etools.validate.AWorkbenchHelper) _helper).getProject() : null;
	}

	protected JspValidationContext getJspContext(String name) {
		return (JspValidationContext) _helper.loadModel("getJspContext", new Object[] {name});
	}

	protected void addError(String bundleName, String messageKey, String[] params, Object target) {
		StringBuffer text = new StringBuffer(messageKey);
		for (int i = 0; params != null && i < params.length; i++)
			text.append(i == 0 ? ": " : ", ").append(params[i]);
		_reporter.addMessage(this, new LocalizedMessage(IMessage.HIGH_SEVERITY, text.toString(), target));
	}

	protected void validateJsps(Collection contexts) {
		validateJsps(contexts, helperProject());
	}

	protected void validateJsps(Collection contexts, IProject project) {
		for (Iterator i = contexts.iterator(); i.hasNext();) {
			IFile file = ((JspValidationContext) i.next()).getFile();
			_reporter.removeAllMessages(this, file);
			try {
				List errors = JspSyntax.check(read(file));
				for (Iterator e = errors.iterator(); e.hasNext();) {
					Object[] error = (Object[]) e.next();
					LocalizedMessage message = new LocalizedMessage(IMessage.HIGH_SEVERITY, (String) error[1], file);
					message.setLineNo(((Integer) error[0]).intValue());
					_reporter.addMessage(this, message);
				}
			} catch (Exception e) {
				addError("WebTooling", "ERROR_JSP_VALIDATION_FAILED", new String[] {file.getFullPath().toString()}, file);
			}
		}
	}

	static String read(IFile file) throws Exception {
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

	public void cleanup(IReporter reporter) {
		_reporter = null;
		_helper = null;
	}
}
