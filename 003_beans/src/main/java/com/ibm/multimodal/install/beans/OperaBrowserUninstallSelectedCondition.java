/*
 * Wizard condition that is true only when the operaBrowser bean in /product.xml has
 * activeForUninstall set to Boolean true. It mirrors the install-time check, which reads the
 * active property instead.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.Log;
import com.installshield.wizard.WizardBeanCondition;

public class OperaBrowserUninstallSelectedCondition extends WizardBeanCondition
{
  public boolean evaluateTrueCondition()
  {
    Boolean isOperaActiveForUninstall = null;
    String prop = "operaBrowser";

    try
    {
      ProductService ps = (ProductService)getWizardBean().getServices().getService( ProductService.NAME );
      // Any exception, including a failed cast of a non-Boolean value, leaves the variable null.
      // The condition then falls back to false rather than failing the wizard.
      isOperaActiveForUninstall = (Boolean) ps.getProductBeanProperty("/product.xml", prop, "activeForUninstall");
    }
    catch(Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
    // if bean property is not added then it's false
    if(isOperaActiveForUninstall != null && isOperaActiveForUninstall.booleanValue())
    {
      return(true);
    }
    else
    {
      return(false);
    }

  }

  public String defaultName()
  {
    return "Opera Browser Uninstall Feature Selected Wizard Condition";
  }

  public String describe()
  {
    return "Returns true if the Opera Browser Uninstall feature is selected.";
  }

}
