/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A JSP translator of a project: translates a page (jspFile) or, on a full build, every page of
 * the project into Java. Errors collect in getErrors() (JspCompilationResult), the translator's
 * output in getResults().
 */
public abstract class AJspTranslator {
	protected IProject project;
	protected File jspFile;
	protected boolean isFullBuild;
	protected int generatedTypes;
	protected int jspLevel;
	protected boolean precompilation;
	protected int serverVersion;
	private boolean isDebug;
	private ArrayList errors = new ArrayList();
	private StringBuffer results = new StringBuffer();

	protected AJspTranslator(IProject project, int jspLevel, boolean precompilation, int serverVersion) {
		this.project = project;
		this.jspLevel = jspLevel;
		this.precompilation = precompilation;
		this.serverVersion = serverVersion;
	}

	public IProject getProject() {
		return project;
	}

	public int getJSPLevel() {
		return jspLevel;
	}

	public boolean getPrecompilation() {
		return precompilation;
	}

	public int getServerVersion() {
		return serverVersion;
	}

	public void setJspFile(File jspFile) {
		this.jspFile = jspFile;
	}

	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void setIsFullBuild(boolean isFullBuild) {
		this.isFullBuild = isFullBuild;
	}

	/** Bit 1: keep the generated Java, bit 2: keep the class files. */
	public void setKeepGenerated(int generatedTypes) {
		this.generatedTypes = generatedTypes;
	}

	public ArrayList getErrors() {
		return errors;
	}

	public String getResults() {
		return results.toString();
	}

	protected void addResult(String line) {
		results.append(line).append('\n');
	}

	public void clearResults() {
		results.setLength(0);
		errors = new ArrayList();
	}

	public void terminateRegistry() throws Exception {
	}

	public abstract void translateJsp(JspTranslationContext context, String dependencyClasspath, String className, Hashtable taglibs, HashMap looseLibs, String jspFile, IPath resourcesPath) throws Exception, Throwable;
}
