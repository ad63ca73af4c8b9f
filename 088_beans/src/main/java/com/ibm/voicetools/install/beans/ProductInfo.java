/*
 * Reads product metadata and detects an earlier install for the install wizard. The three product
 * getters fetch the productService on each call and read one property of the product bean in
 * /product.xml. On failure they log the error and return the value cached in the field from the
 * last good read, which starts out empty. getInstalledVersion looks up the IBMVS environment
 * variable, reads a version from envsetup.properties in that directory, and records both the
 * directory and the version in fields. isServerInstalled skips its check once "0" is recorded, and
 * getPreviousProductInstallDir returns whichever directory was last recorded, so the order of
 * calls matters.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.custom.AbstractCustomService;

/***********************************************************
*  This class is used to retrieve the product name and version from
*  the product.xml file so that we don't have to hard code it in different
*  places.
***************************************************************************/

public class ProductInfo extends AbstractCustomService implements com.installshield.wizard.service.custom.CustomServiceImplementor
{
    /**
     * Re-fetched on every getter call; the field only keeps the most recent one obtained.
     */
    ProductService service;
    private String productName = "";
    private String productDestination = "";
    private String productVersion = "";
    /**
     * The IBMVS directory last seen by getInstalledVersion or isServerInstalled; it stays empty
     * until one of them finds the variable non-empty.
     */
    private String ibmvsValue = "";   
    /**
     * "0" means no earlier install was found. The field stays empty until getInstalledVersion
     * runs, and while it is empty isServerInstalled still performs its own check.
     */
    private String installedVersion = "";

    // Access our XML to get the product name

    /**
     * Retrieve the Product name
     *
     * @return product Name
     *
     */
    public String getProductName()
    {
        try
        {
            service = (ProductService)getServices().getService("productService");
            productName = (String)service.getProductBeanProperty("/product.xml", "product", "displayName");
        }
        catch(ServiceException se)
        {
          // The field keeps its previous value, so a failed lookup returns the last successful
          // name or the initial empty string.
          logEvent(this, "err", se);
        }
        return productName;
    }
    
    public void setProductName(String productName)
    {
        try
        {
            service = (ProductService)getServices().getService("productService");
            // Writes displayName back to the product bean; a failure is only logged, so callers
            // get no signal that the name was not set.
            service.setProductBeanProperty("/product.xml", "product", "displayName", productName);
        }
        catch(ServiceException se)
        {
          logEvent(this, "err", se);
        }
    }

    // Access our XML to get the product version

    /**
     * Retrieve the Product Version
     *
     * @return product version
     *
     */
    public String getProductVersion()
    {
        try
        {
            service = (ProductService)getServices().getService("productService");
            productVersion = (String)service.getProductBeanProperty("/product.xml", "product", "productNumber");
        }
        catch(ServiceException se)
        {
          logEvent(this, "err", se);
        }
        return productVersion;
    }
    
    public String getProductDestination()
    {
        try
        {
            service = (ProductService)getServices().getService("productService");
            productDestination = (String)service.getProductBeanProperty("/product.xml", "product", "installLocation");
        }
        catch(Exception se)
        {
          // Catches any Exception, unlike the other getters, so even a failed cast ends here and
          // the last cached location is returned.
          logEvent(this, "err", se);
        }
        
        return productDestination;
    }


   /* ******************************************************************************
     *  Method checks to see if IBMVS is set and if so, gets the 
     *  version from the envsetup.properties file
     *  @return the installed version, or "0" if none was found
     * ***************************************************************************/
    public String getInstalledVersion() { 
      java.util.Properties envset = new java.util.Properties();
      String tmpStr = "";
      try {
        com.installshield.wizard.service.WizardServices wizardServices = this.getServices();
        com.installshield.wizard.service.system.SystemUtilService systemUtil = (com.installshield.wizard.service.system.SystemUtilService)wizardServices.getService("systemUtilService");

        tmpStr = (String)systemUtil.getEnvironmentVariable("IBMVS"); 
       
        // An empty variable means no earlier install. A null from the lookup makes the first
        // equals call throw, and the catch below turns that into "0" as well.
        if (tmpStr.equals("") || tmpStr.equals(null)) {
            installedVersion = "0";
        } else {
            ibmvsValue = tmpStr;
            com.installshield.wizard.service.file.FileService fileService = (com.installshield.wizard.service.file.FileService)wizardServices.getService("fileService");
            // Example: with IBMVS set to C:\vt, this checks C:\vt\envsetup.properties and, if the
            // file is present, returns its version property.
            if ( fileService.fileExists(tmpStr + "\\envsetup.properties") ) {
                java.io.FileInputStream envIn = new java.io.FileInputStream(ibmvsValue + "\\envsetup.properties");
                try {
                    envset.load(envIn);
                } finally {
                    // Closes the stream even when load throws; the exception then reaches the
                    // outer catch, and the result is "0".
                    envIn.close();
                }
                // If the file has no version key, this yields null rather than "0".
                installedVersion = envset.getProperty("version");
            } else { 
                installedVersion = "0"; 
            }
        }
      } catch (Exception e) {
          installedVersion = "0";
          logEvent(this, "err", e);
      }
      return installedVersion;
    }
    
    /* ******************************************************************************
     *  Method checks to see if the server is installed
     * ***************************************************************************/
    public boolean isServerInstalled() {
        java.util.Properties serverProp = new java.util.Properties();
        String tmpStr = "";
        boolean installed = false;
        
        // Returns false without checking when getInstalledVersion has already found no install;
        // before that method has run, installedVersion is empty and the check still runs.
        if (!"0".equals(installedVersion)) {
	        try {
	            com.installshield.wizard.service.WizardServices wizardServices = this.getServices();
	            com.installshield.wizard.service.system.SystemUtilService systemUtil = (com.installshield.wizard.service.system.SystemUtilService)wizardServices.getService("systemUtilService");
	    
	            tmpStr = (String)systemUtil.getEnvironmentVariable("IBMVS"); 
	            
	            if (tmpStr.equals("") || tmpStr.equals(null)) {
	                installed = false;
	            } else {
	                ibmvsValue = tmpStr;
	                com.installshield.wizard.service.file.FileService fileService = (com.installshield.wizard.service.file.FileService)wizardServices.getService("fileService");
	                // The presence of cfg\sysmgmt.properties under the IBMVS directory alone
	                // decides the result; its contents are never read.
	                if ( fileService.fileExists(tmpStr + "\\cfg\\sysmgmt.properties") ) {
	                  installed = true;
	                } else { 
	                  installed = false;
	                }
	            }
	        } catch (Exception e) {
	          installed = false;
	            logEvent(this, "err", e);
	        }
        }
        return installed;
    }
    
    

    
    public String getPreviousProductInstallDir()
    {
        // Returns the directory recorded by the last getInstalledVersion or isServerInstalled
        // call, or an empty string if neither has found the variable set.
        return ibmvsValue;
    }
    
    
}
