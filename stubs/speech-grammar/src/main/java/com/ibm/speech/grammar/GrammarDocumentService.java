/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

import java.io.InputStream;

/** Hands the compiler the grammar documents it loads (the main grammar and the ones it imports). */
public interface GrammarDocumentService {
	InputStream getDocument(String uri) throws GrammarDocumentServiceException;

	InputStream getDocument(String uri, String name) throws GrammarDocumentServiceException;

	InputStream getDocument(String uri, String name, String media) throws GrammarDocumentServiceException;

	void releaseDocument(String uri, InputStream input);

	void setMetaData(String context, String uri, String key, String value);
}
