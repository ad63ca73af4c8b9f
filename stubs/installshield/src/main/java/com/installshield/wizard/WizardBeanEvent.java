/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the event a bean is called with.
 */
package com.installshield.wizard;

public class WizardBeanEvent {
    private final WizardUI ui;

    public WizardBeanEvent(WizardUI ui) {
        this.ui = ui;
    }

    public WizardUI getUserInterface() {
        return ui;
    }
}
