/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a bean that does its work
 * when the wizard reaches it.
 */
package com.installshield.wizard;

public abstract class WizardAction extends WizardBean {

    /** The progress the action shows. */
    public static class State {
        public void setStatusDescription(String text) {
            System.out.println("  status: " + text);
        }
    }

    private final State state = new State();

    public abstract void execute(WizardBeanEvent event);

    public State getState() {
        return state;
    }
}
