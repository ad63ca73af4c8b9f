/*
 * Wizard start page of radio buttons that, whenever it is shown or hidden, selects and focuses the
 * button whose index equals the wizard's current create mode.
 */
package com.ibm.voicetools.editor.wizard;

import org.eclipse.swt.widgets.Composite;

final class CreateModePage extends NewFileWizard.StartPage {

	private final NewFileWizard wizard;
	
	CreateModePage(NewFileWizard wizard, String groupName, String[] buttonTitles,
			String[] buttonValues) {
		// StartPage is an inner class of NewFileWizard, so the superclass constructor is invoked
		// on the wizard instance to bind its enclosing instance.
		wizard.super(groupName, buttonTitles, buttonValues);
		this.wizard = wizard;
	}
	
	public void createControl(Composite parent) {
		super.createControl(parent);
	}
	
	// select and focus the radio button matching the wizard's current create mode
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		getRadioButtonAtIndex(wizard.getCreateMode()).setSelection(true);
		getRadioButtonAtIndex(wizard.getCreateMode()).setFocus();
	}

}
