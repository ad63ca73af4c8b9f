package com.ibm.voicetools.grammar.testtool;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Routes every button press of the speech test to buttonPressed by the Integer id in the widget's data.
 */
final class ButtonSelectionListener extends SelectionAdapter {
	private final TestWithSpeechDialog dialog;

	ButtonSelectionListener(TestWithSpeechDialog dialog) {
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		dialog.buttonPressed(((Integer) e.widget.getData()).intValue());
	}
}
