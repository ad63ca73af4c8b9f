/*
 * Callback with one method receiving the Recognition passed to listeners.
 */
package com.ibm.voicetools.analysis.model.recognition;

public interface RecognitionChangedListener 
{

	void recognitionChanged(Recognition reco);
}
