/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a block of
 * text of a panel (wrapped when asked); in the console it writes its text.
 */
package com.installshield.wizardx.ui;

public class TextDisplayComponent extends LabelComponent {
    public TextDisplayComponent(String text, boolean wrap) {
        super(text);
    }
}
