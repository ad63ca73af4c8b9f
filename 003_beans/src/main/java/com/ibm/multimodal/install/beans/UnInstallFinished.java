/*
 * Final uninstall panel that shows a success title and a message naming the product, in both
 * console and graphical modes. initialize builds the text components and must run before
 * consoleInteraction or createUI, which only use them. In console mode, consoleInitialize calls
 * initialize and consoleInteraction prints the title and message. In AWT mode, the components are
 * laid out in the content pane and createUI creates their peers. A success message is logged each
 * time initialize reaches its end.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Log;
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

public class UnInstallFinished extends ExtendedWizardPanel implements ConsoleWizardBean
{
  String resourceString = "com.ibm.multimodal.install.beans.MsgResources";
  String[] cmd = { "" };
  TextDisplayComponent UnInstallSuccessfulTitle = null;
  TextDisplayComponent UnInstallFinishedMsg = null;
  TextDisplayComponent NullText = null;
  TextDisplayComponent FinishTextAWT = null;

  public void consoleInitialize(WizardBeanEvent event)
  {
    try
    {
      initialize();
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }

  public void consoleInteraction(WizardBeanEvent event)
  {
    try 
    {
      // Only the title and message are printed; the blank spacer and the AWT-only finish text are
      // skipped in console mode.
      UnInstallSuccessfulTitle.consoleInteraction();
      UnInstallFinishedMsg.consoleInteraction();
    }
    catch (Exception ex) 
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }

  protected void initialize()
  {
    super.initialize();

    try
    {
      WizardUI ui = getWizard().getUI();

      if (ui instanceof AWTWizardUI)
        getContentPane().setLayout(new BorderLayout());

      Container contents = new Panel(new BorderLayout());
      // Four rows with one component each: title, message, blank spacer and, only under the AWT
      // UI, the finish hint.
      Container panel = new Panel(new GridLayout(4, 0));

      UnInstallSuccessfulTitle = new TextDisplayComponent(LocalizedStringResolver.resolve(resourceString, "UnInstallSuccessfulTitle"),true);
      // The ProductName string is resolved first and substituted into the finished message.
      UnInstallFinishedMsg = new TextDisplayComponent(LocalizedStringResolver.resolve(resourceString, "UnInstallFinishedMsg", new String[] {LocalizedStringResolver.resolve(resourceString, "ProductName")}),true);
      NullText = new TextDisplayComponent("",true);

      panel.add(UnInstallSuccessfulTitle);
      panel.add(UnInstallFinishedMsg);
      panel.add(NullText);

      if (ui instanceof AWTWizardUI)
      {
        FinishTextAWT = new TextDisplayComponent(LocalizedStringResolver.resolve(resourceString, "FinishTextAWT"),true);
        panel.add(FinishTextAWT);
      }

      contents.add(panel, BorderLayout.CENTER);

      // Console mode builds the components but never attaches them to a content pane.
      if (ui instanceof AWTWizardUI)
      {
        UnInstallSuccessfulTitle.setFont(new Font("Dialog", Font.BOLD, 12));
        getContentPane().add(contents, BorderLayout.CENTER);
      }

      logEvent(this, Log.MSG1, "MultiModal UnInstall was successful.");
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }

  protected void createUI(WizardBeanEvent event)
  {
    try
    {
      super.createUI(event);

      UnInstallSuccessfulTitle.createComponentUI();
      UnInstallFinishedMsg.createComponentUI();
      NullText.createComponentUI();
      FinishTextAWT.createComponentUI();
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }
}
