package com.ibm.multimodal.install.beans;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.platform.win32.Win32RegistryService;

/**
 * True when the Release value under SOFTWARE\IBM\Multimodal Browser can be read from the registry.
 * Any failure while getting the service or reading the registry is logged and counts as not
 * installed.
 */
public class MultimodalBrowserInstalledCondition 
extends WizardBeanCondition { 

	/**
	 * Returns true if the MultimodalBrowser is installed
	 *
	 * @return boolean Returns true if the String in the
	 * registry key SOFTWARE\IBM\Multimodal Browser is
	 * not null.
	 */
	public boolean evaluateTrueCondition() 
	{
		String releaseKey = null;

		// Get the WizardBean system
		try
		{
			Win32RegistryService registrySrv = 
				(Win32RegistryService)getWizardBean().getWizard().getServices().getService("win32RegistryService");

			// root 4 is the local machine hive
			boolean keyExists = registrySrv.valueExists(4,  
					"SOFTWARE\\IBM\\Multimodal Browser", "Release");

			// Read only when the value exists; otherwise releaseKey stays null and the result is
			// false.
			if (keyExists) {
				releaseKey  = registrySrv.getStringValue(4,
						"SOFTWARE\\IBM\\Multimodal Browser", "Release", false);
			}
		}catch(Exception ex){
			logEvent(this, "err", ex);
		}
		// Only presence matters: any non-null Release string, whatever its content, counts as
		// installed.
		if (releaseKey != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public String defaultName() {
		return "Multimodal Browser Installed Wizard Condition";
	}

	public String describe() {
		return "Returns true if the Multimodal Browser is installed.";
	}
}
