/*
 * Reports, as a wizard condition, whether the feature with the bean id "netfrontBrowser" is marked
 * active in the product tree, and yields false on any lookup failure or on any value that is not
 * true.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanCondition;

public class NetfrontBrowserSelectedCondition 
extends WizardBeanCondition { 

	/**
	 * Returns true if the NetFront Browser  is selected
	 */
	public boolean evaluateTrueCondition() 
	{
		final String feature = "netfrontBrowser";
		Boolean active = null;

		// Get the WizardBean system
		try
		{
			ProductService myService = (ProductService)getWizardBean().getServices().getService("productService");
			// The property comes back as Object, and a value that is not a Boolean throws
			// ClassCastException, which the catch logs, leaving active null and the result false.
			active = (Boolean)myService.getProductBeanProperty("/product.xml", feature, "active");

		}
		catch (Exception ex)
	    {
			logEvent(this, "err", ex);
	    }
		if (active != null && active.booleanValue()) {
			return true;
		}
		else {
			return false;
		}
	}

	public String defaultName() {
		return "NetFront Browser Feature Selected Wizard Condition";
	}

	public String describe() {
		return "Returns true if the NetFront Browser feature is selected.";
	}
}
