/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a condition on a bean: the
 * wizard runs the bean only when the condition holds.
 */
package com.installshield.wizard;

public abstract class WizardBeanCondition {
    private WizardBean bean;

    public void setWizardBean(WizardBean bean) {
        this.bean = bean;
    }

    public WizardBean getWizardBean() {
        return bean;
    }

    /** 1 when the condition must hold, 2 when it must not. */
    public int getEvaluate() {
        return 1;
    }

    public abstract boolean evaluateTrueCondition();

    public abstract String defaultName();

    public abstract String describe();

    public void build(WizardBuilderSupport support) {
    }

    public void logEvent(Object source, String kind, Object message) {
        com.installshield.wizard.service.WizardServices.log(source, kind, message);
    }
}
