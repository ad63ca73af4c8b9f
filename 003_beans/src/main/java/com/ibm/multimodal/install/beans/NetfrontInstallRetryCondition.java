package com.ibm.multimodal.install.beans;

import com.installshield.wizard.WizardBeanCondition;

import java.io.File;

/**
 * One-shot check driven by a marker file, netfrontinstallretry.tmp, in the wizard's temp
 * directory. The path is joined with a literal backslash, so it is formed for Windows.
 */
public class NetfrontInstallRetryCondition
	extends WizardBeanCondition
{

    /**
     * Returns true if user decided to retry
     *
     * @return boolean Returns true if the retry file exists
     */
    public boolean evaluateTrueCondition()
    {
        boolean retry = false;

        // Get the WizardBean system
        try
        {
            // get the temp dir
            String tempDir = getWizardBean().getWizard().getServices().resolveString("$D(temp)");  
            // retry file name
            File failFile = new File(tempDir+"\\netfrontinstallretry.tmp");               

            // The marker is consumed on the first true result, so each retry choice answers true
            // once. Later checks are false until the file is written again, and any exception is
            // logged and also gives false.
            if (failFile.exists())
            {
                // delete file so next check works
                failFile.delete();
                retry = true;
            }
            
        }
        catch (Exception ex)
        {
            logEvent(this, "err", ex);
        }

        return (retry);
    }

    public String defaultName()
    {
        return "NetFront Install Retry Condition";
    }

    public String describe()
    {
        return "Returns true if the user chooses to retry netfront install.";
    }
}
