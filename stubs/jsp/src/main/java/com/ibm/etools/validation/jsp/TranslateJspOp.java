/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/** Translates the pages of the contexts: each JSP syntax error (JspSyntax) is a JspTranslationResult. */
public class TranslateJspOp implements IJspValidationOperation {
	protected final int jspLevel;
	private final List result = new ArrayList();

	public TranslateJspOp(int jspLevel) {
		this.jspLevel = jspLevel;
	}

	public int getType() {
		return 0;
	}

	public List getResult() {
		return result;
	}

	public void execute(Collection contexts, IProject project, String classpath, IReporter reporter, IValidator validator) {
		for (Iterator i = contexts.iterator(); i.hasNext();) {
			IFile file = ((JspValidationContext) i.next()).getFile();
			try (InputStream in = file.getContents()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					bytes.write(buffer, 0, n);
				for (Iterator e = JspSyntax.check(bytes.toString(file.getCharset())).iterator(); e.hasNext();) {
					Object[] error = (Object[]) e.next();
					result.add(new JspTranslationResult(2, file, (String) error[1], ((Integer) error[0]).intValue()));
				}
			} catch (Exception e) {
				result.add(e);
			}
		}
	}
}
