package com.ibm.voicetools.engines;

/**
 * Joins reco and synth phonology; both conversions return null on failure.
 */
public interface IEnginePhonologyConversion extends IEngineRecoPhonology, IEngineSynthPhonology {

public String convertBSFtoSPR (String bsf);	// converts bsf into spr; returns null if unsuccessful
public String convertSPRtoBSF (String spr);	// converts spr into bsf; returns null if unsuccessful
}
