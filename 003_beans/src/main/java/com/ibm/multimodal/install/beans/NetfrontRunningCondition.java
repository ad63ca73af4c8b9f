package com.ibm.multimodal.install.beans;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.service.file.FileService;

import java.io.File;

/**
 * Treats NetFront as running when netfront3.exe under the install location exists but cannot be
 * deleted, taking the failed delete to mean the file is locked.
 */
public class NetfrontRunningCondition
	extends WizardBeanCondition
{

    /**
     * Returns true if netfront browser is currently running
     *
     * @return boolean Returns true if the netfront exe exists and cannot be deleted
     */
    public boolean evaluateTrueCondition()
    {
        // Stays false when the exe is missing, when the delete succeeds, or when an exception is
        // logged. A check that finds the browser not running restores netfront3.exe.
        boolean fail = false;

        // Get the WizardBean system
        try
        {
            // absolute install location
            String absoluteLoc = getWizardBean().getWizard().getServices().resolveString("$P(absoluteInstallLocation)");
            // exe path
            String exeLoc = absoluteLoc+"\\netfront\\netfront3.exe";
            // get the exe file
            File ie3File = new File(exeLoc);                

            // check the exe file exists
            if(ie3File.exists())
            {
				// keep a copy, so that a successful delete can be undone
				FileService fileserv = (FileService) getWizardBean().getServices().getService("fileService");
				fileserv.copyFile(exeLoc, exeLoc + ".bak", true);
				// delete the file
				boolean rename=ie3File.delete();
				
				// if file could not be deleted assume it is in use
				if(!rename)
				{
            		fail = true;
				}
				else
				{
					// restore the original file
					fileserv.moveFile(exeLoc + ".bak", exeLoc, true);
				}
            }
            
        }
        catch (Exception ex)
        {
            logEvent(this, "err", ex);
        }

        return (fail);
    }

    public String defaultName()
    {
        return "NetFront Running Wizard Condition";
    }

    public String describe()
    {
        return "Returns true if netfront browser is currently running.";
    }
}
