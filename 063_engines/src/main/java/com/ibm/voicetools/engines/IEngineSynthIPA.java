package com.ibm.voicetools.engines;

/**
 * Combines a synth with IEngineIPA's example list and IPA table.
 */
public interface IEngineSynthIPA extends IEngineSynth, IEngineIPA {

public void synthSayIPA (String ipa) throws EngineNotFoundException;	// synthesize the given ipa
public String synthGetPhoneme (String ipa) throws EngineNotFoundException;	// returns the phoneme for the given ipa
}
