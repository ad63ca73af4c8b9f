/*
 * Wizard condition that is true only when the operaBrowser bean in /product.xml has its active
 * property set to Boolean true.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.Log;
import com.installshield.wizard.WizardBeanCondition;

public class OperaBrowserSelectedCondition extends WizardBeanCondition
{
  public boolean evaluateTrueCondition()
  {
    Boolean isOperaActive = null;
    String prop = "operaBrowser";

    try
    {
      ProductService ps = (ProductService)getWizardBean().getServices().getService( ProductService.NAME );
      // A missing property yields null, and a non-Boolean value throws a ClassCastException that
      // is caught and logged. Both cases fall through to false.
      isOperaActive = (Boolean) ps.getProductBeanProperty("/product.xml", prop, "active");
    }
    catch(Exception ex)
    {
      this.logEvent(this, Log.ERROR, ex);
    }
    // if bean property is not added then it's false
    if(isOperaActive != null && isOperaActive.booleanValue())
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
    return "Opera Browser Feature Selected Wizard Condition";
  }

  public String describe()
  {
    return "Returns true if the Opera Browser feature is selected.";
  }

}
