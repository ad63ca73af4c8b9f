/*
 * Implements both IRecognitionListener callbacks as empty methods, so a subclass can override only
 * the recognition or compile notification it needs and silently ignore the other.
 */
package com.ibm.voicetools.engines.mrcp.spi;

import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;

public class RecognitionAdapter implements IRecognitionListener {

	/**
	 * @see com.ibm.voicetools.engines.services.IRecognitionListener#recognitionCompleted(com.ibm.voicetools.engines.services.IRecognitionResult)
	 */
	public void recognitionCompleted(IRecognitionResult result) {
	}

	/**
	 * @see com.ibm.voicetools.engines.services.IRecognitionListener#compileCompleted(com.ibm.voicetools.engines.services.ICompileResult)
	 */
	public void compileCompleted(ICompileResult result) {
	}

}
