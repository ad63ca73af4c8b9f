package com.ibm.voicetools.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

public class WelcomeInstall extends ExtendedWizardPanel implements ConsoleWizardBean {
	String resourceString = "com.ibm.voicetools.install.beans.MsgResources";
	TextDisplayComponent nameLabel = null;
	TextDisplayComponent copyrightLabel = null;
	TextDisplayComponent noticemsgLabel = null;
	TextDisplayComponent warningmsgLabel = null;

	/**
	 * This method is called in the Console Driver to Initialize a panel.
	 */
	public void consoleInitialize(WizardBeanEvent event) {
		try {
			logEvent(this, "msg1", "Console Mode: Preparing to Initialize for panel ...");
			// Delegates to initialize, so console mode builds the same components as the AWT
			// panel.
			initialize();
		} catch (Exception e){logEvent(this,"err",e);}
	}

	/**
	 * This method is called in the Console Driver if we are in the Console mode. 
	 */
	public void consoleInteraction(WizardBeanEvent event) {
		try {
			logEvent(this, "msg1", "Console Mode: Preparing to display components ...");
			nameLabel.consoleInteraction();
			copyrightLabel.consoleInteraction();
			noticemsgLabel.consoleInteraction();
			warningmsgLabel.consoleInteraction();
		} catch (Exception e) {logEvent(this,"err",e);}
	}

	/**
	 * This method is called in the AWTDriver to initialize a panel.
	 */
	public void initialize() {
		logEvent(this, "msg1", "Creating UI panel ...");
		super.initialize();
		try {
			// Sets the installdir system property to an empty string every time this panel
			// initializes, clearing any earlier value.
			System.setProperty("installdir", ""); //init "installdir.
			String productName;
			String productVersion;
			String copyright;
			String warningInst;
			String welcomeWarning;
			GenericCustomService ProductInfo = (GenericCustomService)getWizard().getServices().getService("ProductInfo");
			productName = (String) ProductInfo.invokeMethod("getProductName",null,null);
			productVersion = (String) ProductInfo.invokeMethod("getProductVersion",null,null);
			copyright=(String)LocalizedStringResolver.resolve(resourceString,"IBMCopyright");
			warningInst=(String)LocalizedStringResolver.resolve(resourceString,"WarningInstMsg");
			welcomeWarning=(String)LocalizedStringResolver.resolve(resourceString,"WelcomePanelWarning");
			WizardUI userInterface = getWizard().getUI();
			// The layout here, and the font and pane attachment below, apply only under the AWT
			// UI. In console mode the panels are built but never added to the content pane.
			if (userInterface instanceof AWTWizardUI) {
				getContentPane().setLayout(new BorderLayout());
			}
			Panel panel3 = new Panel(new BorderLayout());
			Panel panel2 = new Panel(new GridLayout(3, 0));
			Panel panel4 = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));
			nameLabel = new TextDisplayComponent( productName, true);
			panel4.add(nameLabel);
			copyrightLabel = new TextDisplayComponent(copyright, true);
			panel4.add(copyrightLabel);
			panel2.add(panel4);
			noticemsgLabel = new TextDisplayComponent( warningInst, true);
			panel2.add(noticemsgLabel);
			warningmsgLabel = new TextDisplayComponent( welcomeWarning, true);
			panel2.add(warningmsgLabel);
			panel3.add(panel2, BorderLayout.CENTER);
			if (userInterface instanceof AWTWizardUI) {
				nameLabel.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
				getContentPane().add(panel3, BorderLayout.CENTER);
			}
		} catch (Exception e){logEvent(this,"err",e);}
	}

	/**
	 * This method is called in the AWT Driver if we are in the AWT mode.
	 */
	protected void createUI(WizardBeanEvent event) {
		try {
			logEvent(this, "msg1", "AWT Mode: Preparing to display components ...");
			super.createUI(event);
			// Runs after super.createUI and gives each text component its AWT rendering.
			nameLabel.createComponentUI();
			copyrightLabel.createComponentUI();
			noticemsgLabel.createComponentUI();
			warningmsgLabel.createComponentUI();
		} catch (Exception e) {logEvent(this,"err",e);}
	}

	
	/**
	 * Registers the services this panel needs at build time.
	 */
	public void build(WizardBuilderSupport builder) {
		try {
			super.build(builder);
			// Registering ProductInfo here is what lets initialize look it up by that name at run
			// time.
			builder.putCustomService("ProductInfo", "com.ibm.voicetools.install.beans.ProductInfo");
			builder.putRequiredService("win32RegistryService");
		} catch (Exception e) {logEvent(this,"err",e);}
	}
}
