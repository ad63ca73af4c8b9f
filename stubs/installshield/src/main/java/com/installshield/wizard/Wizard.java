/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the running wizard, with its user
 * interface and its services.
 */
package com.installshield.wizard;

import com.installshield.wizard.service.WizardServices;

public class Wizard {
    private final WizardUI ui;
    private final WizardServices services;

    public Wizard(WizardUI ui, WizardServices services) {
        this.ui = ui;
        this.services = services;
    }

    public WizardUI getUI() {
        return ui;
    }

    public WizardServices getServices() {
        return services;
    }
}
