/*
 * Forwards a button selection to the lexicon dialog, passing the Integer stored as the widget's
 * data as the button id.
 */
package com.ibm.voicetools.lexicon;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener
	extends SelectionAdapter {
		
	private final LexiconDialog dialog;
	
	ButtonSelectionListener(final LexiconDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * overrides super.widgetSelected(SelectionEvent)
	 */
	public void widgetSelected(final SelectionEvent event) {
		// Widget data must be a non-null Integer, or the cast or unboxing throws.
		dialog.buttonPressed(((Integer)event.widget.getData()).intValue());
	}

}
