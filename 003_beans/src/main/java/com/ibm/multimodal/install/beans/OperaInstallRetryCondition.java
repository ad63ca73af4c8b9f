/*
 * Reports whether the marker file operainstallretry.tmp exists in the installer's temp directory.
 * OperaRunningMessagebox creates that file when the user picks its first button.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.Log;
import com.installshield.wizard.WizardBeanCondition;

import java.io.File;

/**
*  OperaInstallRetryCondition
*  Returns true if user selects retry installation of Opera
*/
public class OperaInstallRetryCondition extends WizardBeanCondition
{
  public boolean evaluateTrueCondition()
  {
    File operaInstallRetry;
    boolean retValue = false;

    try
    {
      String tempPath = getWizardBean().getWizard().getServices().resolveString("$D(temp)");
      operaInstallRetry = new File(tempPath + "\\" + "operainstallretry.tmp");
      if( operaInstallRetry.exists() )
      {
        retValue = true;
        // The marker is consumed on read, so the condition is true once per dialog choice. A
        // failed delete is ignored, and the next check would then be true again.
        operaInstallRetry.delete();
      }
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
    return( retValue );
  }

  public String defaultName()
  {
    return "Opera Install Retry Condition";
  }

  public String describe()
  {
    return "Returns true if the user chooses to retry opera install.";
  }

}
