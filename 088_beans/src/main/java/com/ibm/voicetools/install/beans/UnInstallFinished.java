/*
 * Shows the closing screen of an uninstall. initialize builds the title, the success message with
 * the product name filled in as {0}, a blank spacer and, in AWT mode only, the finish prompt. It
 * stacks these in a four-row grid, which is added to the content pane only under AWT. Console mode
 * prints just the title and message through consoleInteraction. initialize has to run before
 * createUI or consoleInteraction, because the component fields are null until then.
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
 * Congratulations panel for uninstall
 */
public class UnInstallFinished extends ExtendedWizardPanel implements ConsoleWizardBean {

  // strings used for internationalization
  String resourceString = "com.ibm.voicetools.install.beans.MsgResources";
  String[] cmd = {""};

  TextDisplayComponent UnInstallSuccessfulTitle = null;
  TextDisplayComponent UnInstallFinishedMsg  = null;
  /**
   * Empty text whose only job is to hold a row of the grid between the message and the finish
   * prompt.
   */
  TextDisplayComponent NullText  = null;
  TextDisplayComponent FinishTextAWT = null;


  /**
   * for console access
   * @param evt InstallShield event for this bean
   */
  public void consoleInitialize(WizardBeanEvent evt) {
    try {
      initialize();
    } catch (Exception e) {
      logEvent(this, "err", e);
    }
  }

  /**
   * for console access
   * @param evt InstallShield event for this bean
   */
  public void consoleInteraction(WizardBeanEvent evt) {
    try {
      UnInstallSuccessfulTitle.consoleInteraction();
      UnInstallFinishedMsg.consoleInteraction();
    } catch (Exception e) {
      logEvent(this, "err", e);
    }
  }

  /**
   * Called just after the bean is instantiated, instead of the constructor
   */
  protected void initialize() {
    super.initialize();

    try {

      WizardUI wui = getWizard().getUI();
      if (wui instanceof AWTWizardUI) {
        getContentPane().setLayout(new BorderLayout());
      }

      Panel p = new Panel(new BorderLayout());
      // Four rows and zero columns let the column count follow from the components, so each of the
      // four AWT components gets its own row.
      Panel p1 = new Panel(new GridLayout(4,0));

      UnInstallSuccessfulTitle = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString, "UnInstallSuccessfulTitle"), true);
      // initialize the argument strings for the message formatting placeholders
      String[] subString  = { LocalizedStringResolver.resolve(resourceString, "ProductName")  };
      UnInstallFinishedMsg = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString, "UnInstallFinishedMsg",  subString), true);

      NullText = new TextDisplayComponent( "", true);


      p1.add( UnInstallSuccessfulTitle );
      p1.add( UnInstallFinishedMsg );
      p1.add( NullText );

      if (wui instanceof AWTWizardUI) {

        FinishTextAWT = new TextDisplayComponent(  LocalizedStringResolver.resolve(resourceString, "FinishTextAWT"), true);
        p1.add( FinishTextAWT );
      }

      p.add(p1, "Center");

      if (wui instanceof AWTWizardUI) {
        UnInstallSuccessfulTitle.setFont(new Font("Dialog",Font.BOLD,12));
        getContentPane().add(p, "Center");
      }

     
      // Logged when the panel is initialized, not when the user clicks Finish.
      logEvent(this,"msg1","MultiModal UnInstall was successful.");

    } catch (Exception e) {
      logEvent(this, "err", e);
    }

  }

  /**
   * creates the ui for this bean
   * @param evt InstallShield event for this bean
   */
  protected void createUI(WizardBeanEvent evt) {
    try{
      super.createUI(evt);

      //panel
      UnInstallSuccessfulTitle.createComponentUI();
      UnInstallFinishedMsg.createComponentUI();
      NullText.createComponentUI();

      // FinishTextAWT exists only when initialize ran under AWT; otherwise this call throws, and
      // the catch logs the exception.
      FinishTextAWT.createComponentUI();

    } catch (Exception e) {
      logEvent(this, "err", e);
    }

  }

}
