/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

import java.io.OutputStream;

/** The local compiler: loads a grammar (returns its public rule names) and compiles one rule into an FSG. */
public interface IBMCompilerService extends CompilerService {
	void setProperty(String name, String value) throws CompilerServiceException;

	Object loadGrammar(String uri, GrammarDocumentService documents) throws CompilerServiceException;

	void compileRule(String rule, OutputStream out) throws CompilerServiceException;
}
