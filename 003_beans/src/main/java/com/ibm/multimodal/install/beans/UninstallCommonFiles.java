/*
 * Uninstall action that removes the files shared by the Opera and NetFront browsers when no
 * installed browser will remain after the uninstall. It combines the activeForUninstall product
 * properties of both browsers with the OperaBrowser and NetFrontBrowser registry values under
 * SOFTWARE\IBM\Multimodal Browser, which the code treats as showing which browser is installed. It
 * then deletes the shared readme and directories and marks the shared product beans active for
 * uninstall.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.Log;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.file.FileService;

/**
* If both Opera and NetFront are active for uninstall, uninstall the common files.
*/
public class UninstallCommonFiles extends WizardAction
{

  public void build( WizardBuilderSupport builder )
  {
    try
    {
      // Declares the registry service as required at build time, since execute reads the registry
      // through it.
      builder.putRequiredService("win32RegistryService");
    }
    catch (Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }

  public void execute(WizardBeanEvent event)
  {
    String installLocation;
    try {

      ProductService ps = (ProductService)getServices().getService(ProductService.NAME);
      Win32RegistryService winreg = null;
      winreg = (Win32RegistryService) this.getService(Win32RegistryService.NAME);
      
      int ROOT_KEY = 4;
      String productRegistryKey = "SOFTWARE\\IBM\\Multimodal Browser";

      // Properties resolve to strings, so the flags are compared as text with equalsIgnoreCase.
      String opIsActive = this.resolveString("$P(operaBrowser.activeForUninstall)");
      String nfIsActive = this.resolveString("$P(netfrontBrowser.activeForUninstall)");
      boolean opRegKey = winreg.valueExists(ROOT_KEY, productRegistryKey, "OperaBrowser");
      boolean nfRegKey = winreg.valueExists(ROOT_KEY, productRegistryKey, "NetFrontBrowser");
      
      // If both Opera and NetFront are selected for uninstall, common files will be deleted
      // If one browser is selected for uninstall and the other has no registry entry, common files will be deleted
      if ((
           (opIsActive.equalsIgnoreCase("true") && nfIsActive.equalsIgnoreCase("true"))
          )
          ||
          (
           (opIsActive.equalsIgnoreCase("true") && !nfRegKey)
          )
          ||
          (
           (nfIsActive.equalsIgnoreCase("true") && !opRegKey)
          )
        )
      {
        // Example: Opera is marked for uninstall, and NetFront is not marked but its
        // NetFrontBrowser registry value is present. All three clauses are false, so NetFront
        // keeps the shared files and this block does not run.
        installLocation = this.resolveString("$P(absoluteInstallLocation)");
        FileService fs = (FileService)this.getService(FileService.NAME);
        // Each item is checked first, so a missing file or directory is skipped rather than passed
        // to the delete call.
        if ( fs.fileExists(installLocation + "\\mm_readme.htm") )
        {
          fs.deleteFile(installLocation + "\\mm_readme.htm");
        }
        if ( fs.fileExists(installLocation + "\\icon") )
        {
          fs.deleteDirectory(installLocation + "\\icon", false, true);
        }
        if ( fs.fileExists(installLocation + "\\sample") )
        {
          fs.deleteDirectory(installLocation + "\\sample", false, true);
        }
        if ( fs.fileExists(installLocation + "\\License_mm") )
        {
          fs.deleteDirectory(installLocation + "\\License_mm", false, true);
        }
        
        // After deleting, six product beans, including the shared components, get
        // activeForUninstall set to true. An exception before this point skips these updates and
        // is only logged.
        ps.setProductBeanProperty("/product.xml", "bean5", "activeForUninstall", "true");
        ps.setProductBeanProperty("/product.xml", "commonFiles", "activeForUninstall", "true");
        ps.setProductBeanProperty("/product.xml", "filesComponentCommon", "activeForUninstall", "true");
        ps.setProductBeanProperty("/product.xml", "lapComponentCommon", "activeForUninstall", "true");
        ps.setProductBeanProperty("/product.xml", "filesComponent", "activeForUninstall", "true");
        ps.setProductBeanProperty("/product.xml", "lapComponent", "activeForUninstall", "true");
      }
    }
    catch( Exception ex )
    {
      this.logEvent(this, Log.ERROR, ex);
    }
  }
}
