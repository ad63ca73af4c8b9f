/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the base of a
 * custom service's implementation, which reaches the wizard's services and log.
 */
package com.installshield.wizard.service.custom;

import com.installshield.wizard.service.WizardServices;

public abstract class AbstractCustomService implements CustomServiceImplementor {
    private WizardServices services;

    public void setServices(WizardServices services) {
        this.services = services;
    }

    public WizardServices getServices() {
        return services;
    }

    public void logEvent(Object source, String kind, Object message) {
        WizardServices.log(source, kind, message);
    }
}
