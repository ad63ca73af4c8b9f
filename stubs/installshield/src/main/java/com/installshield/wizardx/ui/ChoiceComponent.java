/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a list of
 * choices of a panel, one of them chosen.
 */
package com.installshield.wizardx.ui;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class ChoiceComponent extends Container {
    private int selected = -1;
    private final List<ChoiceComponentListener> listeners = new ArrayList<ChoiceComponentListener>();

    public ChoiceComponent(String[] choices, boolean exclusive, int rows) {
    }

    public void setSelectedIndex(int index) {
        selected = index;
        for (ChoiceComponentListener l : listeners)
            l.choiceComponentStateChanged(new ChoiceComponentEvent(this));
    }

    public boolean isSelectedIndex(int index) {
        return selected == index;
    }

    public void addChoiceComponentListener(ChoiceComponentListener listener) {
        listeners.add(listener);
    }

    public void createComponentUI() {
    }
}
