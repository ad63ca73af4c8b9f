package com.ibm.voicetools.engines;

/**
 * Speaks SNLK text; pair it with getSNLKPronunciations for the same word.
 */
public interface IEngineSynthSNLK extends IEngineSynth, IEngineSNLK {

public void synthSaySNLK (String snlk) throws EngineNotFoundException;	// synthesize the given snlk
}
