/*
 * Forwards a button click to the dialog as the integer code stored in the clicked widget's data.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ButtonSelectionListener extends SelectionAdapter {
	final TestWithSpeechDialog test;

	ButtonSelectionListener(TestWithSpeechDialog test) {
		this.test = test;
	}

	public void widgetSelected(SelectionEvent e) {
			// Throws if the widget carries no Integer data.
			Integer value = (Integer) e.widget.getData();
			test.buttonPressed(value.intValue());
		}
	}
