/*
 * Reports, as a wizard condition, whether the user running the installer has administrator rights
 * by asking the wizard's security service. build declares that service so the builder includes it,
 * and describe gives the rule in words, phrased in the negative when the condition's evaluate mode
 * is negated.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.SecurityService;

public class AdminWizardBeanCondition extends WizardBeanCondition
{
	public boolean evaluateTrueCondition()
	{
		boolean result = false;
	
		try
		{
			SecurityService securityService = (SecurityService) getWizardBean().getWizard().getServices().getService( "securityService" ); 
			result = securityService.isCurrentUserAdmin();
		}
		catch( ServiceException e )
		{
			// A failed service lookup or query is only logged; result stays false, so the
			// condition then reads as not admin.
			logEvent( this, "err", e );
		}

		logEvent( this, "msg1", "Is the current user an Administrator?  " + result ); 
			
		return result;
	}
	
	public String defaultName()
	{
		return "Admin Condition";
	}
	
	public String describe()
	{
		String description = "User must ";
		
		// condition is negated
		if ( getEvaluate() == 2 )
			description += "not ";	
	
		description += "have administrative/root privileges.";	
		
		return description;
	}
	
	public void build( WizardBuilderSupport builder )
	{
		 builder.putRequiredService( "securityService" );
	}   
}
