package com.ibm.multimodal.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Log;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

public class WelcomeInstall extends ExtendedWizardPanel implements ConsoleWizardBean
{
  String resourceString = "com.ibm.multimodal.install.beans.MsgResources";
  TextDisplayComponent nameLabel = null;
  TextDisplayComponent copyrightLabel = null;
  TextDisplayComponent noticemsgLabel = null;
  TextDisplayComponent legalmsgLabel = null;
  TextDisplayComponent warningmsgLabel = null; 

  public void consoleInitialize(WizardBeanEvent event)
  {
    try 
    {
      logEvent(this, Log.MSG1, "Console Mode: Preparing to Initialize for panel ..." );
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
      logEvent(this, Log.MSG1, "Console Mode: Preparing to display components ..." );
      nameLabel.consoleInteraction();
      copyrightLabel.consoleInteraction();
      noticemsgLabel.consoleInteraction();
      legalmsgLabel.consoleInteraction();
      warningmsgLabel.consoleInteraction();
    } catch (Exception ex) {
      this.logEvent(this, Log.ERROR, ex);
    }
  }

  public void initialize()
  {
    logEvent(this, Log.MSG1, "Creating UI panel ..." );
    super.initialize();
    try
    {
      // Sets the JVM-wide installdir system property to an empty string before the panel is built.
      System.setProperty("installdir", "");
      getWizard().getServices();
      String header = LocalizedStringResolver.resolve(resourceString, "ProductName");
      LocalizedStringResolver.resolve(resourceString, "ProductVersion");
      String copyrightStr = LocalizedStringResolver.resolve(resourceString, "IBMCopyright");

      String line0 = LocalizedStringResolver.resolve(resourceString, "WarningInstMsg");
      String line1 = LocalizedStringResolver.resolve(resourceString, "IBMLegalMsg");
      String line3 = LocalizedStringResolver.resolve(resourceString, "WelcomePanelWarning"); 

      WizardUI ui = getWizard().getUI();

      if (ui instanceof AWTWizardUI)
        getContentPane().setLayout(new BorderLayout());

      Container contents = new Panel(new BorderLayout());
      Container panel = new Panel (new GridLayout (4,0) );
      Container panel1 = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));

      nameLabel = new TextDisplayComponent( header,true);
      panel1.add(nameLabel);
      copyrightLabel = new TextDisplayComponent( copyrightStr,true);
      panel1.add(copyrightLabel);
      panel.add(panel1);
      noticemsgLabel = new TextDisplayComponent( line0,true);
      panel.add(noticemsgLabel);
      legalmsgLabel = new TextDisplayComponent( line1,true);
      panel.add(legalmsgLabel);
      warningmsgLabel = new TextDisplayComponent( line3,true);
      panel.add(warningmsgLabel);

      contents.add(panel,BorderLayout.CENTER);

      // In console mode the grid is built but never attached; only under AWT does the name get a
      // bold font.
      if (ui instanceof AWTWizardUI)
      {
        nameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        getContentPane().add(contents, BorderLayout.CENTER);
      }
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }

  /**
   * Relies on initialize having filled the five fields. If it failed partway, a null field makes
   * this throw, and the exception is only logged.
   */
  protected void createUI(WizardBeanEvent event)
  {
    try
    {
      logEvent(this, Log.MSG1, "AWT Mode: Preparing to display components ..." );
      super.createUI(event);
      nameLabel.createComponentUI();
      copyrightLabel.createComponentUI();
      noticemsgLabel.createComponentUI();
      legalmsgLabel.createComponentUI();
      warningmsgLabel.createComponentUI();
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }

  public void build(WizardBuilderSupport builder)
  {
    try
    {
       super.build(builder);
       builder.putRequiredService("win32RegistryService");
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }
}
