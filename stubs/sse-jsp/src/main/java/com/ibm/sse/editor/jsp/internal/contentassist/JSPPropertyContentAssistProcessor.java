/*
 * Stand-in for the host IDE's JSP editor (com.ibm.sse.editor.jsp, com.ibm.sse.javascript; WTP's JSP tools, JST, are not
 * installed): only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sse.editor.jsp.internal.contentassist;

import org.eclipse.core.resources.IResource;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLContentAssistProcessor;

/**
 * Attribute assist for a jsp: action: the XML content assist of its content model (the JSP tools'
 * bean introspection is not installed).
 */
public class JSPPropertyContentAssistProcessor extends XMLContentAssistProcessor {
	public void initialize(IResource resource) {
	}
}
