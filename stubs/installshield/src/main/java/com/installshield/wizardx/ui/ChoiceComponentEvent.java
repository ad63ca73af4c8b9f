/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a change of
 * the choice of a ChoiceComponent.
 */
package com.installshield.wizardx.ui;

public class ChoiceComponentEvent extends java.util.EventObject {
    public ChoiceComponentEvent(ChoiceComponent source) {
        super(source);
    }
}
