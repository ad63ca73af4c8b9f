/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the wizard's message box. This
 * stand-in runs without a window system: it writes the message and its buttons to the console.
 */
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Frame;

public class MessageDialog {
    private final String message, title;
    private final String[] buttons;

    public MessageDialog(Frame parent, String message, String title, String[] buttons) {
        this.message = message;
        this.title = title;
        this.buttons = buttons;
    }

    /** The frame that holds the component, or null. */
    public static Frame getParentFrame(Component c) {
        for (Component p = c == null ? null : c.getParent(); p != null; p = p.getParent())
            if (p instanceof Frame)
                return (Frame) p;
        return null;
    }

    public void setVisible(boolean visible) {
        if (visible)
            System.out.println("  message box \"" + title + "\": " + message + " " + java.util.Arrays.toString(buttons));
    }
}
