/*
 * Recognition engine contract; EngineInterface calls recoInitialize when initializing engines and
 * recoClose when closing them.
 */
package com.ibm.voicetools.engines;

import java.util.Locale;

public interface IEngineReco {

public abstract void recoClose();
public abstract Locale recoGetLocale(Locale locale);
	public abstract boolean recoInitialize() throws EngineNotFoundException;
	public abstract boolean recoIsAvailable();
}
