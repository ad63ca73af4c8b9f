/*
 * Collects parse errors and warnings, each stored with its start and end line and column as a
 * GramSyntax entry in one shared list, and records which kinds were added. Callers add entries
 * with addError or addWarning, check hasErrors or hasWarnings, and read entries through getList.
 */
package com.ibm.voicetools.grammar.converter;

import java.util.Vector;

public class SyntaxException extends Exception {
	public Vector syntaxList = null;
	boolean fErrors = false;
	boolean fWarnings = false;	
	
	SyntaxException() {
		super();
	}
	
	public void addError(String message,int startLine, int startCol, int endLine, int endCol) {
		if(syntaxList==null) {
			syntaxList = new Vector();
		}
		fErrors = true;
		syntaxList.add(new GramSyntax(message,startLine,startCol,endLine,endCol,false));
	}
	
	public void addWarning(String message,int startLine, int startCol, int endLine, int endCol) {
		if(syntaxList==null) {
			syntaxList = new Vector();
		}
		fWarnings = true;		
		syntaxList.add(new GramSyntax(message,startLine,startCol,endLine,endCol,true));
	}
	
	public boolean hasErrors() {
		return fErrors;
	}
	
	public boolean hasWarnings() {
		return fWarnings;
	}
	
	/**
	 * syntaxList is created only by addError or addWarning, so call this after at least one;
	 * entries come back in the order they were added.
	 */
	public GramSyntax[] getList() {
		GramSyntax[] a = null;
		int size = syntaxList.size();
		if(size > 0) {
			a = new GramSyntax[size];
			for(int i = 0; i < size; i++) {
				a[i] = (GramSyntax)syntaxList.get(i);
			}
		}
		return a;
	}
}
