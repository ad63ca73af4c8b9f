package com.ibm.voicetools.engines.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AbstractEnginePreferencePage$1 extends SelectionAdapter {
	private final AbstractEnginePreferencePage page;

	AbstractEnginePreferencePage$1(AbstractEnginePreferencePage page) {
		this.page = page;
	}

	/**
	 * Runs on each combo selection and forwards the chosen locale to the page's localeChanged.
	 */
	public void widgetSelected(SelectionEvent event) {
		page.localeChanged(page.getSelectedLocale());
	}
}
