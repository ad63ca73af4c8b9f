/*
 * Holds one audio quality test's results as public fields filled in by native code: four ints and
 * seven doubles.
 */
package com.ibm.voicetools.audio.analysis;

/**
 * Results of an audio quality test, filled in by the native JAudCtrl.GetAdvResults.
 */
public class JAdvResults {

	public int m_iQuality;
	public int m_iTestStatus;
	public int m_iGainValue;
	public int m_iMixerLevel;
	public double m_dTotalSeconds;
	public double m_dSpeechSeconds;
	public double m_dSilenceSeconds;
	public double m_dClipSeconds;
	public double m_dGainAdjustment;
	public double m_dSignalToNoise;
	public double m_dNoiseFloor;

	/**
	 * Sets every one of the eleven fields back to zero.
	 */
	public void Clear() {
		m_iQuality = 0;
		m_iTestStatus = 0;
		m_iGainValue = 0;
		m_iMixerLevel = 0;
		m_dTotalSeconds = 0;
		m_dSpeechSeconds = 0;
		m_dSilenceSeconds = 0;
		m_dClipSeconds = 0;
		m_dGainAdjustment = 0;
		m_dSignalToNoise = 0;
		m_dNoiseFloor = 0;
	}
}
