package com.ibm.voicetools.engines;

/**
 * Each conversion returns null on failure, so check the result before converting onward or
 * displaying it.
 */
public interface IEngineIPAPhonologyConversion extends IEngineIPA, IEnginePhonologyConversion {

public String convertIPAtoBSF (String ipa);	// converts ipa into bsf; returns null if unsuccessful
public String convertIPAtoSPR (String ipa);	// converts ipa into spr; returns null if unsuccessful
public String convertBSFtoIPA (String bsf);	// converts bsf into ipa; returns null if unsuccessful
public String convertSPRtoIPA (String spr);	// converts spr into ipa; returns null if unsuccessful
}
