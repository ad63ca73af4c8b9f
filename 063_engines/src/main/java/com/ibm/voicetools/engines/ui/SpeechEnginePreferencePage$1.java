package com.ibm.voicetools.engines.ui;

import com.ibm.voicetools.engines.registry.EngineDescriptor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SpeechEnginePreferencePage$1 extends SelectionAdapter {
	private final EngineDescriptor descriptor;
	private final SpeechEnginePreferencePage page;

	SpeechEnginePreferencePage$1(SpeechEnginePreferencePage page, EngineDescriptor descriptor) {
		this.page = page;
		this.descriptor = descriptor ;
	}

	/**
	 * Only records the choice; nothing is applied until performOk.
	 */
	public void widgetSelected( SelectionEvent event ) {
		page.engineSelection = descriptor;
	}
}
