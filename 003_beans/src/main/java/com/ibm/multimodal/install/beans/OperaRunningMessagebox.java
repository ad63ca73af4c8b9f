/*
 * Shows a warning dialog built from the OperaRunning strings, with retry and ignore buttons. When
 * the first button is chosen, it creates an empty operainstallretry.tmp in the installer's temp
 * directory. OperaInstallRetryCondition later checks for and deletes that file, so this action
 * must run before the condition is evaluated.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Log;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JOptionPane;

/**
*  OperaRunningMessagebox OptionDialog
*/
public class OperaRunningMessagebox extends WizardAction
{

  public void execute(WizardBeanEvent event)
  {
    int defaultOpt = 0;
    String resourceString = "com.ibm.multimodal.install.beans.MsgResources";
    String dialogTitle = LocalizedStringResolver.resolve(resourceString, "OperaRunningTitle");
    String dialogMsg   = LocalizedStringResolver.resolve(resourceString, "OperaRunningMessage");
    String labelOpt1   = LocalizedStringResolver.resolve(resourceString, "OperaInstallRetryButtonText");
    String labelOpt2   = LocalizedStringResolver.resolve(resourceString, "OperaInstallIgnoreButtonText");

    Object labels[] = {labelOpt1, labelOpt2};

    // Gives 0 for the first label, 1 for the second and -1 if the window is closed, so closing
    // counts as not retrying.
    int opt = JOptionPane.showOptionDialog(null,
                                  dialogMsg,
                                  dialogTitle,
                                  JOptionPane.OK_CANCEL_OPTION,
                                  JOptionPane.WARNING_MESSAGE,
                                  null,
                                  labels,
                                  labels[defaultOpt]);
    try 
    {
      String tempPath = this.resolveString("$D(temp)");
      if(opt == 0)
      {
        String fileName = tempPath + "\\operainstallretry.tmp";
        PrintStream output = new PrintStream ( new BufferedOutputStream(
                                             new FileOutputStream ( fileName ) ) );
        // Closing right away leaves an empty file. An IO failure here is logged, and no marker
        // exists.
        output.close();
      }  
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }
}
