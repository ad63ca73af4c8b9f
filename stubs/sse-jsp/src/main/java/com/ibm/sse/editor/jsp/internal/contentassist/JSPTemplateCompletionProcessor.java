/*
 * Stand-in for the host IDE's JSP editor (com.ibm.sse.editor.jsp, com.ibm.sse.javascript; WTP's JSP tools, JST, are not
 * installed): only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sse.editor.jsp.internal.contentassist;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

/** JSP templates: the JSP tools' template store is not installed, so there are none. */
public class JSPTemplateCompletionProcessor extends TemplateCompletionProcessor {
	protected Template[] getTemplates(String contextTypeId) {
		return new Template[0];
	}

	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		return new TemplateContextType("jsp_new"); //-NLS-1$
	}

	protected Image getImage(Template template) {
		return null;
	}
}
