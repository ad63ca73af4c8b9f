/*
 * Shows the uninstall welcome panel and, during initialize, decides whether the VTKFeatureBean
 * feature stays active. Four text components (title, message, blank spacer and continue prompt)
 * are built from MsgResources strings, each formatted with the localized ProductName. AWT mode
 * adds and renders all four, while consoleInteraction prints only the title and message. After the
 * UI is built, initialize reads Release values under two IBM toolkit registry keys and writes the
 * VTKFeatureBean "active" property in /product.xml. The console path reaches this through
 * consoleInitialize.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

public class WelcomeUnInstall extends ExtendedWizardPanel implements ConsoleWizardBean {
	String resourceString = "com.ibm.voicetools.install.beans.MsgResources";
	TextDisplayComponent UnInstTitle = null;
	TextDisplayComponent UnInstMsg = null;
	TextDisplayComponent NullText = null;
	TextDisplayComponent UnInstContinue = null;

	/**
	 * This method is called in the Console Driver to Initialize a panel.
	 */
	public void consoleInitialize(WizardBeanEvent event) {
		try {
			logEvent(this, "msg1", "Console Mode: Preparing to Initialize for panel ...");
			initialize();
		} catch (Exception e){logEvent(this,"err",e);}
	}

	/**
	 * This method is called in the Console Driver if we are in the Console mode. 
	 */
	public void consoleInteraction(WizardBeanEvent event) {
		try {
			logEvent(this, "msg1", "Console Mode: Preparing to display components ...");
			UnInstTitle.consoleInteraction();
			UnInstMsg.consoleInteraction();
		} catch (Exception e) {logEvent(this,"err",e);}
	}

	/**
	 * This method is called in the AWTDriver to initialize a panel.
	 */
	public void initialize() {
		logEvent(this, "msg1", "Creating UI panel ...");
		super.initialize();
		try {
			WizardUI userInterface = getWizard().getUI();
			if (userInterface instanceof AWTWizardUI) {
				getContentPane().setLayout(new BorderLayout());
			}
			Panel panel3 = new Panel(new BorderLayout());
			// Four rows; NullText holds an empty string, so the third row is a blank line between
			// the message and the continue prompt.
			Panel panel2 = new Panel(new GridLayout(4, 0));
			// The inner resolve fetches ProductName and passes it as the substitution argument for
			// the outer message; the next three messages use the same pattern.
			UnInstTitle = new TextDisplayComponent( (String)LocalizedStringResolver.resolve(resourceString,"UnInstTitle",new String[]{(String)LocalizedStringResolver.resolve(resourceString,"ProductName")}), true);
			UnInstMsg = new TextDisplayComponent( (String)LocalizedStringResolver.resolve(resourceString,"UnInstMsg",new String[]{(String)LocalizedStringResolver.resolve(resourceString,"ProductName")}), true);
			NullText = new TextDisplayComponent( "", true);
			UnInstContinue = new TextDisplayComponent( (String)LocalizedStringResolver.resolve(resourceString,"UnInstContinue",new String[]{(String)LocalizedStringResolver.resolve(resourceString,"ProductName")}), true);
			panel2.add(UnInstTitle);
			panel2.add(UnInstMsg);
			panel2.add(NullText);
			panel2.add(UnInstContinue);
			panel3.add(panel2, BorderLayout.CENTER);
			if (userInterface instanceof AWTWizardUI) {
				UnInstTitle.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
				getContentPane().add(panel3, BorderLayout.CENTER);
			}
		} catch (Exception e) {logEvent(this,"err",e);}
           		// These lines sit outside the first try, so the registry check and feature toggle
           		// still run even when building the UI failed and was logged.
           		String getWVTspeech = "";
			// Starts at 1 (enable). Only an exact "4.1.0" or "4.1.1" match sets it to 0, and
			// nothing sets it back. For example, Voice Toolkit "5.0" with Voice Application Access
			// Toolkit "4.1.1" gives 0, and the feature becomes "false".
			int enableTools = 1;
			// If Voice Toolkit is registered and it, or the Voice Application Access Toolkit,
			// is at release 4.1.0 or 4.1.1, disable the Voice Toolkit engines feature;
			// otherwise enable it. Registry root 4 is HKEY_LOCAL_MACHINE.
			try{
				Win32RegistryService serv = (Win32RegistryService) getService("win32RegistryService"); 
				// The Voice Application Access Toolkit check is nested here, so without the Voice
				// Toolkit key neither release is read and the tools stay enabled.
				if (serv.keyExists(4, "SOFTWARE\\IBM\\Voice Toolkit")) {

					// The key and value checks guard getStringValue; a missing key or value leaves
					// enableTools unchanged. equals is exact, so "4.1" or "4.1.0 " does not match.
					if (serv.keyExists(4, "SOFTWARE\\IBM\\Voice Toolkit\\Version") && serv.valueExists(4,"SOFTWARE\\IBM\\Voice Toolkit\\Version","Release")) {
						getWVTspeech = serv.getStringValue(4, "SOFTWARE\\IBM\\Voice Toolkit\\Version", "Release",false);
	                    		if ((getWVTspeech.equals("4.1.0")) ||
	                        		(getWVTspeech.equals("4.1.1")))
	        					enableTools = 0;
	                	}

                		// All three conditions must hold before the release is read; getWVTspeech
                		// is reused, replacing the Voice Toolkit value.
                		if (serv.keyExists(4, "SOFTWARE\\IBM\\Voice Application Access Toolkit") && serv.keyExists(4, "SOFTWARE\\IBM\\Voice Application Access Toolkit\\Version") && serv.valueExists(4,"SOFTWARE\\IBM\\Voice Application Access Toolkit\\Version","Release")) {
		                    getWVTspeech = serv.getStringValue(4, "SOFTWARE\\IBM\\Voice Application Access Toolkit\\Version", "Release",false);
                    		if ((getWVTspeech.equals("4.1.0")) ||
		                        (getWVTspeech.equals("4.1.1")))
    		    			enableTools = 0;
                		}
			    }
			}catch (ServiceException e) { logEvent(this,"err",e); }
			// A ServiceException in the registry block is logged above, and this block still runs
			// with enableTools as it stood: 1 unless a match occurred before the failure.
			try {
				ProductService prodServ = (ProductService)this.getService("productService");
				if (enableTools != 0) {
					// enable Voice Toolkit Engines
					prodServ.setProductBeanProperty("/product.xml", "VTKFeatureBean", "active", "true");
				} else {
					// disable Voice Toolkit Engines
					prodServ.setProductBeanProperty("/product.xml", "VTKFeatureBean", "active", "false");
				}
			}catch (ServiceException e) { logEvent(this,"err",e); }
	}

	/**
	 * This method is called in the AWT Driver if we are in the AWT mode.
	 */
	protected void createUI(WizardBeanEvent event) {
		try {
			logEvent(this, "msg1", "AWT Mode: Preparing to display components ...");
			// Unlike consoleInteraction, AWT mode renders all four components, including the
			// spacer.
			super.createUI(event);
			UnInstTitle.createComponentUI();
			UnInstMsg.createComponentUI();
			NullText.createComponentUI();
			UnInstContinue.createComponentUI();
		} catch (Exception e) {logEvent(this,"err",e);}
	}	
}
