/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a panel of the wizard.
 */
package com.installshield.wizard;

import java.awt.Container;

public class WizardPanel extends WizardBean {
    private Container contentPane;
    private String description;

    public Container getContentPane() {
        if (contentPane == null)
            contentPane = new Container();
        return contentPane;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    protected void createUI(WizardBeanEvent event) {
    }

    /** Whether the panel is to be shown. */
    public boolean queryEnter(WizardBeanEvent event) {
        return true;
    }

    /** Whether the wizard may leave the panel. */
    public boolean queryExit(WizardBeanEvent event) {
        return true;
    }
}
