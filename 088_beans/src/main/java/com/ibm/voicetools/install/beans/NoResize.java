package com.ibm.voicetools.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;

/**
 * Makes the wizard frame non-resizable when running in AWT mode and
 * logs whether the install is running in AWT or console mode.
 */
public class NoResize extends WizardAction
{

   public NoResize() {
   }

   public void execute(WizardBeanEvent event) {
	   WizardUI wui = getWizard().getUI();
	   // Only the AWT UI has a frame to lock. Console mode has no window, so it only gets logged.
	   if (wui instanceof AWTWizardUI) {
	   		AWTWizardUI ui = (AWTWizardUI) wui;
			// Keeps the user from resizing the wizard window, which holds the fixed panel layouts.
			ui.getFrame().setResizable(false);
			logEvent(this,"msg1","Install is running in AWT Mode ...");
	   } else {
			logEvent(this,"msg1","Install is running in Console Mode ...");
	   }
   }
}
