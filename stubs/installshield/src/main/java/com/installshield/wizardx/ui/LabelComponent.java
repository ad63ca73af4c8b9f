/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a one-line
 * label of a panel; in the console it writes its text.
 */
package com.installshield.wizardx.ui;

import java.awt.Container;

public class LabelComponent extends Container {
    private final String text;

    public LabelComponent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void createComponentUI() {
    }

    public void consoleInteraction() {
        System.out.println(text);
    }
}
