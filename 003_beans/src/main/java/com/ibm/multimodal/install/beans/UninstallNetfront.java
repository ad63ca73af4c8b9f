package com.ibm.multimodal.install.beans;

import com.installshield.util.Log;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.file.FileService;

/**
*  UninstallNetfront, deletes netfront browser
*  Microsoft windows
*/
public class UninstallNetfront extends WizardAction
{

  public void execute(WizardBeanEvent event)
  {
    try 
    {
      FileService fs = (FileService) this.getService("fileService");
      String installLocation = this.resolveString("$P(absoluteInstallLocation)");

      //remove netfront folder if exists
      if( fs.fileExists(installLocation + "\\netfront") )
      {
        fs.deleteDirectory(installLocation + "\\netfront", false, true);
      }
      // If the desktop shortcut exists, delete it
      String start = this.resolveString("$D(home)") + "\\Desktop\\NetFront.lnk";
      if( fs.fileExists(start) )
      {
        fs.deleteFile(start);
      }
      // If the quick launch shortcut exists, delete it
      String quick = this.resolveString("$D(home)") + "\\Application Data\\Microsoft\\Internet Explorer\\Quick Launch\\NetFront.lnk";
      if( fs.fileExists(quick) )
      {
        fs.deleteFile(quick);
      }

    } 
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }
}
