/*
 * Forwards each radio-button selection to the shared recorder's radioSelected, passing the Integer
 * id stored as the widget's data.
 */
package com.ibm.voicetools.lexicon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Radio listener
 */
final class RadioListener extends SelectionAdapter {
	final LexiconRecorder recorder;

/**
 * RadioListener constructor.
 */
RadioListener(LexiconRecorder recorder) {
	super();
	this.recorder = recorder;
}
/**
 * @param event org.eclipse.swt.events.SelectionEvent
 */
public void widgetSelected(SelectionEvent event) {
	// The data must be a non-null Integer, or the cast or unboxing throws.
	recorder.radioSelected(((Integer)event.widget.getData()).intValue());
}
}
