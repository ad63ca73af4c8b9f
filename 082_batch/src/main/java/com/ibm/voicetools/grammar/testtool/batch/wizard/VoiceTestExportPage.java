package com.ibm.voicetools.grammar.testtool.batch.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.WizardExportResourcesPage;

public class VoiceTestExportPage extends WizardExportResourcesPage {

	protected VoiceTestExportPage(String name, IStructuredSelection selection) {
		super(name, selection);
	}
	
	/**
	 * Left empty, so the page shows no destination controls.
	 */
	protected void createDestinationGroup(Composite parent) {}

	/**
	 * All events are ignored, so the base-class event handling never runs for this page.
	 */
	public void handleEvent(Event event) {
	}
}
