/*
 * Builds the welcome page of an uninstall wizard for both graphical and console modes: a title, a
 * message, a blank spacer and a continue prompt, each resolved from a resource bundle with the
 * product name filled in. initialize creates the four text components, and only under an AWT UI
 * places them in the content pane. createUI and consoleInteraction then use those same fields, so
 * initialize must run first or they hit null fields. Every failure is logged rather than thrown.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

public class WelcomeUnInstall extends ExtendedWizardPanel implements ConsoleWizardBean {

    /**
     * Bundle name used for every string lookup, including the product name inserted into each
     * message.
     */
    String resourceString = "com.ibm.multimodal.install.beans.MsgResources";

    TextDisplayComponent UnInstTitle = null;
    TextDisplayComponent UnInstMsg = null;
    TextDisplayComponent NullText = null;
    TextDisplayComponent UnInstContinue = null;

    public void consoleInitialize(WizardBeanEvent event) {
	try {
	    logEvent(this, "msg1", "Console Mode: Preparing to Initialize for panel ...");
	    initialize();
	} catch (Exception e) {
	    logEvent(this, "err", e);
	}
    }

    public void consoleInteraction(WizardBeanEvent event) {
	try {
	    logEvent(this, "msg1", "Console Mode: Preparing to display components ...");
	    // Console mode shows only the title and message; the spacer and continue prompt appear
	    // only in the graphical panel.
	    UnInstTitle.consoleInteraction();
	    UnInstMsg.consoleInteraction();
	} catch (Exception e) {
	    logEvent(this, "err", e);
	}
    }

    public void initialize() {
	logEvent(this, "msg1", "Creating UI panel ...");

	super.initialize();

	try {
	    WizardUI ui = getWizard().getUI();

	    // Other UI types still get the components built, but nothing is attached to the content
	    // pane.
	    if (ui instanceof AWTWizardUI) {
		getContentPane().setLayout(new BorderLayout());
	    }

	    Container panel = new Panel(new BorderLayout());
	    // Four rows with zero columns, so the four components stack in a single column in the
	    // order they are added.
	    Container textPanel = new Panel(new GridLayout(4, 0));
	    UnInstTitle = new TextDisplayComponent(LocalizedStringResolver.resolve(resourceString, "UnInstTitle", 
			    new String[] {LocalizedStringResolver.resolve(resourceString, "ProductName")}), true);
	    UnInstMsg = new TextDisplayComponent(LocalizedStringResolver.resolve(resourceString, "UnInstMsg", 
		new String[] {LocalizedStringResolver.resolve(resourceString, "ProductName")}), true);
	    // Empty text fills the third row as a gap before the continue prompt.
	    NullText = new TextDisplayComponent("", true);
	    UnInstContinue = new TextDisplayComponent(LocalizedStringResolver.resolve(resourceString, "UnInstContinue", 
		new String[] {LocalizedStringResolver.resolve(resourceString, "ProductName")}), true);

	    textPanel.add(UnInstTitle);
	    textPanel.add(UnInstMsg);
	    textPanel.add(NullText);
	    textPanel.add(UnInstContinue);
	    panel.add(textPanel, "Center");

	    if (ui instanceof AWTWizardUI) {
		UnInstTitle.setFont(new Font("Dialog", Font.BOLD, 12));
		getContentPane().add(panel, "Center");
	    }
	} catch (Exception e) {
	    logEvent(this, "err", e);
	}
    }

    protected void createUI(WizardBeanEvent event) {
	try {
	    logEvent(this, "msg1", "AWT Mode: Preparing to display components ...");

	    // The base class UI is created before each component builds its own.
	    super.createUI(event);

	    UnInstTitle.createComponentUI();
	    UnInstMsg.createComponentUI();
	    NullText.createComponentUI();
	    UnInstContinue.createComponentUI();
	} catch (Exception e) {
	    logEvent(this, "err", e);
	}
    }
}
