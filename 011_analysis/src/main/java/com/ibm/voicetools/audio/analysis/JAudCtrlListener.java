package com.ibm.voicetools.audio.analysis;

/**
 * Told by JAudCtrl when the native side has finished a quality test.
 */
public interface JAudCtrlListener {

	void onTestCompleted();
}
