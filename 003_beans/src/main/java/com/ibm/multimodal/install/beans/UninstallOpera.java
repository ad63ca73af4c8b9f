/*
 * Uninstall action that runs UNWISE.EXE from the opera\UnInst folder under the install location,
 * waits for it to finish, then deletes the whole opera folder.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.Log;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.file.FileService;

import java.io.File;

/**
*  UninstallOpera, calls uninstaller and deletes opera folder
*/
public class UninstallOpera extends WizardAction
{

  public void execute(WizardBeanEvent event)
  {
    try 
    {
      String installLocation = this.resolveString("$P(absoluteInstallLocation)");

      File unInstDir = new File(installLocation + "\\opera\\UnInst");

      String[] cmd = {installLocation + "\\opera\\UnInst\\UNWISE.EXE", "/s", "Install.log"};

      logEvent(this, Log.MSG2, "workingDirectory: " + installLocation + "\\opera\\UnInst");

      // waitFor blocks until the uninstaller exits, so the folder is not deleted while it still
      // runs.
      Runtime.getRuntime().exec(cmd, null, unInstDir).waitFor();
    }
    catch (Exception e)
    {
      this.logEvent(this, Log.ERROR, e);
    }
    // Resolved again outside the first try, so the folder is removed even if launching the
    // uninstaller failed.
    String installLocation = this.resolveString("$P(absoluteInstallLocation)");
    try 
    {
      FileService fs = (FileService)this.getService(FileService.NAME);
      //remove opera folder if exists
      if( fs.fileExists(installLocation + "\\opera") )
      {
        fs.deleteDirectory(installLocation + "\\opera", false, true);
      }
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }
}
