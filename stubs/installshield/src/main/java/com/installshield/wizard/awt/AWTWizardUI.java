/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): the wizard's AWT user
 * interface: its frame and its Back, Next and Cancel buttons.
 */
package com.installshield.wizard.awt;

import java.awt.Button;
import java.awt.Frame;

import com.installshield.wizard.WizardUI;

public class AWTWizardUI implements WizardUI {

    /** The navigation buttons. */
    public static class NavigationController {
        private final Button back = new Button("< Back"), next = new Button("Next >"), cancel = new Button("Cancel");

        public Button back() {
            return back;
        }

        public Button next() {
            return next;
        }

        public Button cancel() {
            return cancel;
        }
    }

    private final Frame frame = new Frame();
    private final NavigationController navigation = new NavigationController();

    public Frame getFrame() {
        return frame;
    }

    public NavigationController getNavigationController() {
        return navigation;
    }
}
