/*
 * Reports whether the installation was canceled, judged from the install status of the root of the
 * /product.xml software tree, and publishes the answer as the InstallCanceled environment variable
 * through the system utility service. A service lookup failure is logged, and the condition then
 * returns true without setting the variable.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.system.SystemUtilService;

public class InstallCanceledCondition extends WizardBeanCondition
{
	public boolean evaluateTrueCondition()
	{
		try
		{
			ProductService productService = (ProductService) getWizardBean().getServices().getService( "productService" );

			// /product.xml is the same tree path CustomDestinationPanel uses as its product bean
			// URL.
			GenericSoftwareObject soTree = (GenericSoftwareObject) productService.getSoftwareObjectTree( "/product.xml" ).getRoot();

			// any status other than 3 means the install did not complete
			if ( soTree.getInstallStatus() != 3 )
			{
				envSetAnswers ("InstallCanceled", "true");
				return true;
			}	
			else
		   {
				envSetAnswers ("InstallCanceled", "false");
				return false;
		   } 	
		}
		catch( ServiceException e )
		{
			logEvent( this, "err", e );
		}

		return true;
	}
	

	public String defaultName()
	{
		return "Installation Canceled Wizard Condition";
	}
	
	public String describe()
	{
		return "Returns true if the installation was canceled.";
	}
	
	
		/**
		 * Sets one environment variable through the wizard's systemUtilService; a failure is
		 * logged and not passed back, so the condition's result does not depend on it.
		 */
		public void envSetAnswers(String varname,String value) {
		try {
			WizardServices services = getWizardBean().getWizard().getServices();
			SystemUtilService service = (SystemUtilService)services.getService( "systemUtilService" );

			service.setEnvironmentVariable( varname, value );
		}
		catch (Exception e) {
			logEvent( this, "err", e );
		}
	}   
	
}
