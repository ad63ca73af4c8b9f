/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a panel that
 * builds its components in initialize() and has a pane of its own below its content.
 */
package com.installshield.wizardx.panels;

import java.awt.Container;

import com.installshield.wizard.WizardPanel;

public class ExtendedWizardPanel extends WizardPanel {
    private Container pane;

    protected void initialize() {
    }

    public Container getPane() {
        if (pane == null)
            pane = new Container();
        return pane;
    }
}
