/*
 * Reports whether the "netfrontBrowser" feature is marked for removal by reading its
 * activeForUninstall property from the product tree, and counts errors and missing values as not
 * selected.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanCondition;

public class NetfrontBrowserUninstallSelectedCondition 
extends WizardBeanCondition 
{ 

	/**
	 * Returns true if the Netfront Browser Uninstall feature is selected
	 */
	public boolean evaluateTrueCondition() 
	{
		final String feature = "netfrontBrowser";
		Boolean activeForUninstall = null;

		// Get the WizardBean system
		try
		{
			ProductService myService = (ProductService)getWizardBean().getServices().getService("productService");
			activeForUninstall = (Boolean)myService.getProductBeanProperty("/product.xml", feature, "activeForUninstall");
		}
		catch (Exception ex)
	    {
			logEvent(this, "err", ex);
	    }
		// Boolean.TRUE.equals accepts a null property, which a failed or empty lookup leaves
		// behind, and returns false without a separate null check.
		if (Boolean.TRUE.equals(activeForUninstall)) {
			return true;
		}
		else {
			return false;
		}
	}

	public String defaultName() {
		return "Netfront Browser Uninstall Feature Selected Wizard Condition";
	}

	public String describe() {
		return "Returns true if the Netfront Browser Uninstall feature is selected.";
	}
}
