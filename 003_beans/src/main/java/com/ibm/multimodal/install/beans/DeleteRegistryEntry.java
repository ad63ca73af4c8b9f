package com.ibm.multimodal.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

/**
 * Removes registry entries for the browsers marked for uninstall. If neither property is "true",
 * nothing is removed.
 */
public class DeleteRegistryEntry extends WizardAction
{
	public void build(WizardBuilderSupport support)
	{
		try
	    {
	      support.putRequiredService( "win32RegistryService" );
	    }
	    catch (Exception e)
	    {
	      logEvent(this, "err", e);
	    }
	}

	public void execute(WizardBeanEvent evt) 
	{
		try
		{
			Win32RegistryService win32RegistryService = (Win32RegistryService)getService( "win32RegistryService");
			String operaBrowserPresent =  resolveString("$P(operaBrowser.activeForUninstall)");
			String netfrontBrowserPresent =  resolveString("$P(netfrontBrowser.activeForUninstall)");
			
			// With both browsers going, the whole product key and NetFront's own key are removed.
			if( (operaBrowserPresent.equalsIgnoreCase("true")) && (netfrontBrowserPresent.equalsIgnoreCase("true")))
			{
				boolean special = false;
				//Delete Both Opera and Netfront Entries.
				win32RegistryService.deleteKey( 4,
										        "SOFTWARE\\IBM", "Multimodal Browser",
										        special );
										 
				//Delete All Registry Locations for NetFront Browser - including Version 3 Items.
				win32RegistryService.deleteKey( 3,
									            "Software\\access.co.jp\\XV", "NetFront v3.0",
									         	special );								
			}
			//Delete The OperaBrowser Value if NetFront Browser is Available.
			else if(operaBrowserPresent.equalsIgnoreCase("true"))
			{
				//Check to see if Netfront Browser is listed in the registry
				if( win32RegistryService.valueExists( 4,
						 							  "SOFTWARE\\IBM\\Multimodal Browser",
                                                      "NetFrontBrowser" ))
                {
					// The other browser is still registered, so only this value goes and the
					// shared key is kept.
					win32RegistryService.deleteValue( 4,  
			                                          "SOFTWARE\\IBM\\Multimodal Browser",
			                                          "OperaBrowser",
			                                          false );
				}
				else
				{
					//OperaBrowserLocation is the ONLY One. Just Cleanup The Registry Entry.
					boolean special = false;
					// This was the last browser listed, so the whole product key is removed.
					win32RegistryService.deleteKey( 4,
										            "SOFTWARE\\IBM", "Multimodal Browser",
										            special );
										            
				}
			}
			//Delete The NetFrontBrowser Value if OperaBrowser Value IS Available.
			else if(netfrontBrowserPresent.equalsIgnoreCase("true"))
			{
				//Check to see if Opera Browser is listed in the registry.
				if( win32RegistryService.valueExists( 4, 
													  "SOFTWARE\\IBM\\Multimodal Browser",
                                                      "OperaBrowser" ))
                {
						win32RegistryService.deleteValue( 4,
                                                          "SOFTWARE\\IBM\\Multimodal Browser",
                                                          "NetFrontBrowser",
                                                          false ); 
				}
				else
				{
					//NetFrontBrowserLocation is the ONLY One. Just Cleanup the Registry Entry.
					boolean special = false;
					
					win32RegistryService.deleteKey( 4, "SOFTWARE\\IBM",
										            "Multimodal Browser", special );
				}
					
					// NetFront's own key is removed whichever branch above ran.
					win32RegistryService.deleteKey( 3,
									            	"Software\\access.co.jp\\XV", "NetFront v3.0",
									         		false );									
			}
		}
		catch (ServiceException e)
	  		{
	      		// Only ServiceException is caught here. Any other exception propagates to the
	      		// caller.
	      		logEvent(this, "err", e);
	    	}
	}
}
