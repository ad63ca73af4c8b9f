/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

/**
 * Creates compiler services. newInstance loads the named manager class; this stand-in ships none, so callers get
 * ClassNotFoundException and go on without the local compiler.
 */
public abstract class CompilerServiceManager {

	public static CompilerServiceManager newInstance(String className)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		return (CompilerServiceManager) Class.forName(className).newInstance();
	}

	public abstract CompilerService createService(Object properties)
			throws CompilerServiceCreationException, CompilerServiceNotSupportedException;

	public abstract void releaseService(CompilerService service);
}
