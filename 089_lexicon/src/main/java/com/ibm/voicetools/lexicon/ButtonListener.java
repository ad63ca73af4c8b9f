/*
 * Forwards each selection of a button to the shared recorder's buttonPressed, passing the Integer
 * id stored as the widget's data.
 */
package com.ibm.voicetools.lexicon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for Button widgets.
 */
final class ButtonListener extends SelectionAdapter {
	final LexiconRecorder recorder;

/**
 * ButtonListener constructor.
 */
 ButtonListener(LexiconRecorder recorder) {
	super();
	this.recorder = recorder;
}
/**
 * @param event org.eclipse.swt.events.SelectionEvent
 */
public void widgetSelected(SelectionEvent event) {
	// Widget data must be an Integer; null or any other type throws at this cast or unboxing.
	recorder.buttonPressed(((Integer)event.widget.getData()).intValue());
}
}
