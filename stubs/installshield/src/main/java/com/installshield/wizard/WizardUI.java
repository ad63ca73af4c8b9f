/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the wizard's user interface (AWT or console).
 */
package com.installshield.wizard;

public interface WizardUI {
}
