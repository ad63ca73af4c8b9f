package com.ibm.voicetools.engines;

/**
 * Both SNLK conversions return arrays, unlike the single-string IPA conversions.
 */
public interface IEngineSNLKPhonologyConversion extends IEngineSNLK, IEnginePhonologyConversion {

public String[] convertSNLKtoSPR (String snlk); 
public String[] convertSNLKtoBSF (String snlk);	// converts snlk into array bsf; returns null if unsuccessful
}
