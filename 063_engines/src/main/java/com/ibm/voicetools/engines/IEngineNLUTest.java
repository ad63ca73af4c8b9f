package com.ibm.voicetools.engines;

/**
 * The listener receives recognized results and engine state; the returned controller connects and
 * starts the test.
 */
public interface IEngineNLUTest extends IEngineReco {

/**
 * This method is used to start an NLU test with a listener.
 * 
 * <P>The engine can not be learning and runing grammar test.
 * It can do one or the other and only one of either at a time.</P>
 *
 * @param listener a <code>{@link EngineNLUTestListener}</code> object.
 * @return the <code>{@link EngineNLUTestInterface}</code> controlling the test.
 */
public abstract EngineNLUTestInterface recoNLUTest( EngineNLUTestListener listener) throws EngineNotFoundException;
}
