/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

/** A grammar compiler created by a CompilerServiceManager. */
public interface CompilerService {
}
