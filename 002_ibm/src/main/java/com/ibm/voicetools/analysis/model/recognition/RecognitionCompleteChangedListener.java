/*
 * Callback with one method receiving the RecognitionComplete passed to listeners.
 */
package com.ibm.voicetools.analysis.model.recognition;

public interface RecognitionCompleteChangedListener 
{

	void recoCompleteChanged(RecognitionComplete reco);
}
