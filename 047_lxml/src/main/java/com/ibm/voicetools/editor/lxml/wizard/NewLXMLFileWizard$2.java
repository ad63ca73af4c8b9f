package com.ibm.voicetools.editor.lxml.wizard;

import com.ibm.voicetools.editor.wizard.NewFileWizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener tied to one wizard; any selection rebuilds that wizard's detail text.
 */
final class NewLXMLFileWizard$2 extends SelectionAdapter {
	final NewLXMLFileWizard wizard;

	NewLXMLFileWizard$2(NewLXMLFileWizard owner) {
		wizard=owner;
	}

	public void widgetSelected(SelectionEvent evt) {
		// Ok, it's time to refresh the detail text
		//
		((NewFileWizard)wizard).refreshDetailText();
	}
}
