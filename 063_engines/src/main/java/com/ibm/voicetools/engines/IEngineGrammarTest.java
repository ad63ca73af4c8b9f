package com.ibm.voicetools.engines;

/**
 * Adds grammar testing to IEngineReco; callers check instanceof before casting, as EngineInterface
 * does for reco and synth.
 */
public interface IEngineGrammarTest extends IEngineReco {

/**
 * This method is used to start a grammar test with a listener.
 * 
 * <P>The engine can not be learning and runing grammar test.
 * It can do one or the other and only one of either at a time.</P>
 *
 * @param grammarFileNames the grammar files to test.
 * @param listener a <code>{@link EngineGrammarTestListener}</code> object.
 * @return the <code>{@link EngineGrammarTestInterface}</code> controlling the test.
 */
public abstract EngineGrammarTestInterface recoTestGrammars( String [] grammarFileNames , EngineGrammarTestListener listener) throws EngineNotFoundException;
}
