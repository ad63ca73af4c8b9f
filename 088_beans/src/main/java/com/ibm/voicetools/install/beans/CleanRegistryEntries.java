/*
 * Removes the product's own registry key, SOFTWARE\IBM\<product name>, from both registry roots it
 * checks, deleting it only where keyExists finds it. The product name comes from the ProductInfo
 * custom service.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.custom.GenericCustomService;

public class CleanRegistryEntries extends WizardAction
{

 public void execute(WizardBeanEvent ev)
 {

     String pName = "";
    try
    {
        WizardServices services = getWizard().getServices();
        Win32RegistryService reg = (Win32RegistryService) services.getService("win32RegistryService");
        GenericCustomService serv = (GenericCustomService) services.getService( "ProductInfo" );

        //
        // Get the product information
        //
        pName = (String) serv.invokeMethod("getProductName", null, null);
        String pVersion = (String) serv.invokeMethod("getProductVersion", null, null);
        String pDestination = (String) serv.invokeMethod("getProductDestination", null, null);

        // The product name is read before any key is touched, so the key path is built from the
        // name reported by ProductInfo.
        logEvent(this, "msg1", "Removing registry entries ...");

        //
        // in HKLM
        //
        if (reg.keyExists( 4, "SOFTWARE\\IBM\\" + pName))
            reg.deleteKey( 4, "SOFTWARE\\IBM", pName, false);

        //
        // in HKCU
        //
        if (reg.keyExists( 3, "SOFTWARE\\IBM\\" + pName))
            reg.deleteKey( 3, "SOFTWARE\\IBM", pName, false);


    }
    catch (Exception es)
    {
        // Any failure, such as a missing service or a failed delete, is logged and the action
        // returns normally, so the wizard continues past it.
        logEvent(this, "err", es);
    }
 }

}
