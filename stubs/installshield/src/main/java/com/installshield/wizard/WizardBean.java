/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a bean of the wizard, which
 * reaches the wizard's services, resolves its strings, finds its resources and logs.
 */
package com.installshield.wizard;

import java.net.URL;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

public class WizardBean {
    private Wizard wizard;

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    public Wizard getWizard() {
        return wizard;
    }

    public WizardServices getServices() {
        return wizard.getServices();
    }

    public Object getService(String name) throws ServiceException {
        return getServices().getService(name);
    }

    public String resolveString(String text) {
        return getServices().resolveString(text);
    }

    /** A resource the installer carries (the running installer's archive). */
    public URL getResource(String name) {
        return Thread.currentThread().getContextClassLoader().getResource(name);
    }

    public void build(WizardBuilderSupport support) {
    }

    public void logEvent(Object source, String kind, Object message) {
        WizardServices.log(source, kind, message);
    }
}
