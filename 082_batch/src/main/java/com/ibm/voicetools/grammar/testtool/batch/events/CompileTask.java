/*
 * Tracks one grammar compilation: the grammar file to compile, optionally the DOM node it came
 * from, a package file name, and the last recorded result with a count of recording attempts.
 * Tasks are equal and hash by grammar file name, so a set or map of tasks holds at most one task
 * per file.
 */
package com.ibm.voicetools.grammar.testtool.batch.events;

import com.ibm.voicetools.grammar.testtool.batch.IDocumentConstants;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompileTask implements IDocumentConstants {
	private Node node;

	private CompileResult result;
	private int attempts = 0;
	
	private String grammarFilename ;
	private String packageFilename ;
	
	/**
	 * The file name is read from the node's file attribute, so node must be an Element; the String
	 * constructor leaves node null.
	 */
	public CompileTask(Node node) {
		super();
		setNode(node);
		setGrammarFilename(getFile(node));
	}

	public CompileTask(String file) {
		super();
		setGrammarFilename(file);
	}
	
	public CompileResult getResult() {
		return result;
	}

	public void setResult(CompileResult result) {
		// Every call counts as an attempt, including null results, which are replaced by an ERROR
		// result so getResult is non-null after the first call.
		attempts++;
		if (result != null) {
			this.result = result;
		}
		else {
			this.result = new CompileResult(
					new Status(
							IStatus.ERROR,
							"com.ibm.voicetools.grammar.testtool.batch",
							IStatus.ERROR,
							MRCPTestToolPlugin.getResourceString("RecognizerManager.NULLCompileResult"),
							null));
		}
	}

	private String getFile(Node node) {
		return ((Element)node).getAttribute("file");
	}

	public String getFile() {
		return getGrammarFilename();
	}
	
	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public boolean equals(Object object) {
		if (object instanceof CompileTask) {
			return getFile().equals(((CompileTask)object).getFile());
		}
		// Objects that are not CompileTask instances fall back to identity comparison.
		return super.equals(object);
	}
	
	public int hashCode() {
		return getFile().hashCode();
	}

	public int getAttempts() {
		return attempts;
	}

	public String getGrammarFilename() {
		return grammarFilename;
	}

	private void setGrammarFilename(String grammarFilename) {
		this.grammarFilename = grammarFilename;
	}

	public String getPackageFilename() {
		return packageFilename;
	}

	public void setPackageFilename(String packageFilename) {
		this.packageFilename = packageFilename;
	}

}
