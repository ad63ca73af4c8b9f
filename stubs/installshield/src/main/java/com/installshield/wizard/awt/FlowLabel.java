/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a label whose text flows over
 * several lines.
 */
package com.installshield.wizard.awt;

import java.awt.Container;

public class FlowLabel extends Container {
    private final String text;

    public FlowLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
