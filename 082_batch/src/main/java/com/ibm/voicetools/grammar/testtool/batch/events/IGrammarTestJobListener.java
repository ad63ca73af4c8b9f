package com.ibm.voicetools.grammar.testtool.batch.events;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Single callback for every grammar test job event, whatever its subclass.
 */
public interface IGrammarTestJobListener extends EventListener {
/**
 * handle events fired by the grammar test engine
 * 
 * @param event
 */
public void handleEvent(EventObject event);


	
}
