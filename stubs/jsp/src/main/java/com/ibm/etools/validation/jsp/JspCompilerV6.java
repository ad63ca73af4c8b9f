/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.wsspi.jsp.tools.JspTools;
import com.ibm.wsspi.jsp.tools.JspToolsFactoryHelper;

import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** The JSP 2.0 translator: hands the page, or on a full build the project, to the JSP tools. */
public class JspCompilerV6 extends AJspTranslator {
	public JspCompilerV6(IProject project, boolean precompilation, int serverVersion) throws Exception {
		super(project, 1, precompilation, serverVersion);
	}

	public void translateJsp(JspTranslationContext context, String dependencyClasspath, String className, Hashtable taglibs, HashMap looseLibs, String jspFile, IPath resourcesPath) throws Exception, Throwable {
		JspTools tools = JspToolsFactoryHelper.getJspToolsFactory().createJspTools(jspFile);
		tools.setLogger(new JspValidationLogger("com.ibm.ws.jsp", null, project, jspFile, getErrors()));
		String root = project.getLocation().toOSString();
		if (isFullBuild || this.jspFile == null)
			tools.compileApp(root);
		else
			tools.compileFile(root, this.jspFile.getAbsolutePath().substring(root.length() + 1));
	}
}
