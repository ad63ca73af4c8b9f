/*
 * Reminder panel showing a title and a message from the MsgResources bundle. initialize builds
 * four texts into a four-row grid, and only under AWT bolds the title and attaches the grid to the
 * content pane; console mode prints just the title and message. initialize must run before
 * createUI or consoleInteraction, which use the fields it sets.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * User displayable panel which reminds the user to install
 * the Multimodal Browser.
 */

public class MMBrowserNotInstalledPanel extends ExtendedWizardPanel 
      implements  ConsoleWizardBean {

String resourceString = "com.ibm.voicetools.install.beans.MsgResources";
  TextDisplayComponent MMNotInstalledTitle = null;
  TextDisplayComponent MMNotInstalledMsg = null;
  TextDisplayComponent NullText = null;
  TextDisplayComponent NextTextAWT = null;

  /**
   * Console entry point; runs initialize so the fields exist, logging any exception.
   */
  public void consoleInitialize(WizardBeanEvent evt) {
    try {
      initialize();
    } catch(Exception e) {
      logEvent(this, "err", e);
    }
    return;
  }

  /**
   * The empty spacer and the Next hint are built but not printed here, so the console shows only
   * title and message.
   */
  public void consoleInteraction(WizardBeanEvent evt) {
    try {
 
    MMNotInstalledTitle.consoleInteraction();
    MMNotInstalledMsg.consoleInteraction();

    } catch(Exception e) {
      logEvent(this, "err", e);
    }
    return;
  }


  protected void initialize() {
    super.initialize();
    try {

      // Initialize variables
 	WizardUI wizUI = getWizard().getUI();

      if (wizUI instanceof AWTWizardUI) {
        getContentPane().setLayout(new BorderLayout());
      }

      Panel errPanel = new Panel(new BorderLayout());
      Panel errPanel2 = new Panel(new GridLayout(4,0));

 
      // show Multimodal Browser reminder message panel
         MMNotInstalledTitle = new TextDisplayComponent(
                                  LocalizedStringResolver.resolve(resourceString, 
                                     "MMNotInstalledTitle"), true);
         MMNotInstalledMsg = new TextDisplayComponent(
                                  LocalizedStringResolver.resolve(resourceString, 
                                     "MMNotInstalledMsg"), true);
        
	
	  // The empty-text component fills the third grid row so the Next hint sits in the fourth.
	  NullText = new TextDisplayComponent("", true);
	  NextTextAWT = new TextDisplayComponent( LocalizedStringResolver.resolve(
	                                      resourceString, "NextTextAWT"), true);
 	  errPanel2.add(MMNotInstalledTitle);
        errPanel2.add(MMNotInstalledMsg);
	  errPanel2.add(NullText);
	  errPanel2.add(NextTextAWT);

      
      errPanel.add(errPanel2, BorderLayout.CENTER);
	  // Only AWT gets the panel and the bold title; under the console the components are built but
	  // never attached.
	  if (wizUI instanceof AWTWizardUI) {

		  MMNotInstalledTitle.setFont(new Font("Dialog", Font.BOLD, 12));
        	  getContentPane().add(errPanel, BorderLayout.CENTER);
       }


    } catch (Exception e) {
	logEvent(this, "err", e);
     } 

 }

/**
 * Creates each text's UI after the base panel's; exceptions are logged rather than stopping the
 * wizard.
 */
protected void createUI(WizardBeanEvent evt) {
    try {
      super.createUI(evt);
      MMNotInstalledTitle.createComponentUI();
	MMNotInstalledMsg.createComponentUI();
	NullText.createComponentUI();
	NextTextAWT.createComponentUI();	
    } catch(Exception e) {
      logEvent(this, "err", e);
    }
return;

}


}
