/*
 * Synthesis engine contract; EngineInterface.initializeEngines calls synthInitialize only when a
 * locale is set and messages are requested, and closeEngines calls synthClose.
 */
package com.ibm.voicetools.engines;

import java.util.Locale;

public interface IEngineSynth {
public abstract void synthClose();
public abstract Locale synthGetLocale( Locale locale );
	public abstract boolean synthInitialize() throws EngineNotFoundException;
	public abstract boolean synthIsAvailable();
	public abstract void synthSayText(String text) throws EngineNotFoundException;
}
