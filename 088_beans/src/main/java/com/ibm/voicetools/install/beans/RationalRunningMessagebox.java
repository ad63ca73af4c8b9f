package com.ibm.voicetools.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import javax.swing.JOptionPane;

/**
 * Display a message box with the RationalRunningMessage msg.  
 * This InstallShield bean is used to display the message to the user
 * if it is discovered that Rational is running.
 */
public class RationalRunningMessagebox extends WizardAction
{
    /**
     * Constructor for this action does nothing
     */
    public RationalRunningMessagebox()
    {
    }

    /**
     * Display a modal dialog box with the RationalRunning message
     */
    public void execute(WizardBeanEvent event) {
        try {
            String strResource = "com.ibm.voicetools.install.beans.MsgResources";
            // Both keys must exist in the MsgResources bundles.
            String titleStr = LocalizedStringResolver.resolve(strResource, "RationalRunningTitle");
            String messageStr = LocalizedStringResolver.resolve(strResource, "RationalRunningMessage");

            // The parent is null, so the dialog is not tied to the wizard frame. The call blocks
            // until the user dismisses it with OK.
            JOptionPane.showMessageDialog(null,messageStr,titleStr,JOptionPane.WARNING_MESSAGE);
        } catch (Exception e) { 
            logEvent(this, "err", e);
        }
    }
}
