/*
 * Detects a running Opera by trying to delete opera.exe under the install location. If the file
 * exists and cannot be deleted, it is taken as locked and the condition is true. A missing
 * executable or any exception gives false.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.Log;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.service.file.FileService;

import java.io.File;

public class OperaRunningCondition extends WizardBeanCondition
{
  public boolean evaluateTrueCondition()
  {
    boolean operaRunning = false;
    File operaExe;
    FileService fileserv;
    String installLocation;
    String operaExePath;

    try
    {
      installLocation = getWizardBean().getWizard().getServices().resolveString("$P(absoluteInstallLocation)");
      operaExePath = installLocation + "\\opera\\opera.exe";
      operaExe = new File( operaExePath );
      if( operaExe.exists() )
      {
        // a locked executable cannot be deleted, so a failed delete means opera is running
        fileserv = (FileService) getWizardBean().getServices().getService("fileService");
        // The backup copy is made first because a successful delete really removes opera.exe, and
        // the file must then be put back.
        fileserv.copyFile(operaExePath, installLocation + "\\opera\\opera.exe.bak", true);
        if( !operaExe.delete() )
        {
          operaRunning = true;
        }
        else
        {
          // The delete succeeded, so Opera was not running. Moving the backup back restores the
          // original executable and removes the .bak file.
          fileserv.moveFile(installLocation + "\\opera\\opera.exe.bak", operaExePath, true);
        }
      }
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
    return( operaRunning );
  }

  public String defaultName()
  {
    return "Opera Running Wizard Condition";
  }

  public String describe()
  {
    return "Returns true if opera browser is currently running.";
  }
}
