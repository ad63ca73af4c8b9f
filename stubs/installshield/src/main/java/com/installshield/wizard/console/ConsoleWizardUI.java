/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the wizard's console user
 * interface (the panels write their text to standard output).
 */
package com.installshield.wizard.console;

import com.installshield.wizard.WizardUI;

public class ConsoleWizardUI implements WizardUI {
}
