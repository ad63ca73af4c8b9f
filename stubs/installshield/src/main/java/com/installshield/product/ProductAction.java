/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): an action of
 * the product tree, run when the product is installed; it reaches the wizard's services as a
 * wizard bean does.
 */
package com.installshield.product;

import com.installshield.wizard.WizardBean;

public abstract class ProductAction extends WizardBean {
    public abstract void install(ProductActionSupport support);
}
