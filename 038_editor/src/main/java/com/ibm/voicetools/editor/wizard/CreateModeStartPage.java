/*
 * Start page of the new-file wizard that, whenever it is shown, selects and focuses the radio
 * button at the index of the wizard's current create mode.
 */
package com.ibm.voicetools.editor.wizard;

import org.eclipse.swt.widgets.Composite;

class CreateModeStartPage extends NewFileWizard.StartPage {
    private final NewFileWizard wizard;

    CreateModeStartPage(NewFileWizard wizard, String intro, String labels[], String labelTips[]) {
        // StartPage is an inner class of NewFileWizard, so this qualified super call passes the
        // wizard as its enclosing instance.
        wizard.super(intro, labels, labelTips);
        this.wizard = wizard;
    }
    
    public void createControl(Composite parent) {
      super.createControl(parent);
    }
    
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        
        // initialize the selection for this page
        getRadioButtonAtIndex(wizard.getCreateMode()).setSelection(true);
        getRadioButtonAtIndex(wizard.getCreateMode()).setFocus();
    }
}
