package com.ibm.voicetools.install.beans;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.platform.win32.Win32RegistryService;

import java.io.File;

/**
 * Condition bean to detect if Rational SDP is currently running
 */
public class RationalRunningCondition extends WizardBeanCondition {

	/**
	 * Do the actual condition test.  The way this works is a bit strange.  We do some file operations
	 * on the startup.jar file which is locked (by windows) if Rational is currently running.  We try to
	 * rename file, if we cant, Rational is running.
	 */
	public boolean evaluateTrueCondition() {
		boolean result = false;
		try {
			String rationalPath = null;

			Win32RegistryService reg = (Win32RegistryService) getWizardBean().getWizard().getServices().getService("win32RegistryService");

			// get the install location of Rational Application Developer (4 = local machine hive)
			String rationalKey = "SOFTWARE\\IBM\\Rational\\Software Development Platform\\products\\com.ibm.rational.application.developer";
			// Only the Rational Application Developer key is checked.
			if (reg.keyExists( 4, rationalKey))
			{
				if (reg.valueExists( 4, rationalKey, "location" ))
					rationalPath = reg.getStringValue( 4, rationalKey, "location", false );
			}

			// When the key or its location value is missing, rationalPath is null and this yields
			// "null\eclipse\". That relative path normally does not exist, so the result is false.
			String rationalPathEclipse = rationalPath + "\\eclipse\\";
			File origFile = new File(rationalPathEclipse + "startup.jar");
			File newFile  = new File(rationalPathEclipse + "startup.jar.backup");

			if (origFile.exists() == false) {
				result = false;
			} else {
				// Any failed rename counts as Rational running, whatever the cause.
				boolean success = origFile.renameTo(newFile);
				if (success == false) {
					result = true;
				} else {
					// Rename back to original name
					newFile.renameTo(origFile);
					// Between the two renames, startup.jar exists only under the backup name.
					result = false;
				}
			}
		} catch (Exception e) {
			// On any exception the result stays false.
			logEvent(this, "err", e);
		}

		return result;
	}

	/**
	 * default Name for this bean
	 */
	public String defaultName() {
		return("Rational Running Wizard Condition");
	}

	/**
	 * summary of this bean
	 */
	public String describe() {
		return("Returns true if Rational SDP is currently running.");
	}
}
