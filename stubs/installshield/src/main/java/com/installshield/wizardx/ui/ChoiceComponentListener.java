/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): hears the
 * changes of a ChoiceComponent's choice.
 */
package com.installshield.wizardx.ui;

public interface ChoiceComponentListener {
    void choiceComponentStateChanged(ChoiceComponentEvent event);
}
