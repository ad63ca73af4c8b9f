/*
 * Wizard condition that reads a release value from the Windows registry and reports true only when
 * the value exists and is not below "4.1" in string order. Any exception is logged and leaves the
 * result false.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.platform.win32.Win32RegistryService;

/**
 * This wizard condition returns true if the 
 * MMBrowser is installed.
 */
public class MMBrowserInstalledCondition
	extends WizardBeanCondition {
      
	/**
	 * A description of this condition.
	 */
	public String describe() {
		return "Returns true if the Multimodal Browser is installed." ;
	}

	/**
	 * The condition logic.
	 */
	public boolean evaluateTrueCondition() {
                
            // null stands for not installed; it stays null if the value is absent, too old, or the
            // lookup throws.
            String version = null;

            try {
         
            Win32RegistryService registryService =
               (Win32RegistryService)getWizardBean().getWizard().getServices().getService(
				   "win32RegistryService");

		if (registryService.valueExists(
		   4,
		   "SOFTWARE\\IBM\\Multimodal Browser","Release")) { 
		       version = registryService.getStringValue(
		        4, 
                        "SOFTWARE\\IBM\\Multimodal Browser", 
                         "Release", false);  
			 // compareTo is a string comparison: "4.0" sorts before "4.1" and is discarded, while
			 // "4.1" or "5.0" is kept and makes the condition true.
			 if ( version.compareTo(
                         "4.1") < 0 ) version = null;}
            } catch(Exception e)
                      { logEvent(this, "err", e); }

            if (version != null) 
                return true;
            else
        	 return false;
	}
        
	/**
	 * The name of this condition.
	 */
	public String defaultName() {
		return "Multimodal Browser Installed Wizard Condition";
	}
}
