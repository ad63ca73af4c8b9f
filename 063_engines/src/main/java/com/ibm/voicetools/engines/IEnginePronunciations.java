package com.ibm.voicetools.engines;

/**
 * The writers are typed Object because each engine defines its own, so callers cast to that type.
 */
public interface IEnginePronunciations
		 extends IEngineRecoPronunciations, IEngineSynthPronunciations
{
	/**
	 * Returns a Writer object of the type defined by the engine.
	 */
	public Object recoGetWriter();
	public Object synthGetWriter();
	
	
}
