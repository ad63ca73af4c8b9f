/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a bean that also runs in the
 * console user interface.
 */
package com.installshield.wizard.console;

import com.installshield.wizard.WizardBeanEvent;

public interface ConsoleWizardBean {
    void consoleInitialize(WizardBeanEvent event);

    void consoleInteraction(WizardBeanEvent event);
}
