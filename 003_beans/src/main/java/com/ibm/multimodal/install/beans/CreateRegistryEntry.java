/*
 * Writes the product's registry entries at install time. A release string from the message
 * resources and the absolute install location go under the product key, then an icon path and
 * display name go under an uninstall key. Browser-specific values are written only when the
 * matching browser property resolves to "true". build declares the registry service as required,
 * which is what lets execute fetch it with getService. Any exception in execute is logged and ends
 * the remaining steps, and values already written stay in place.
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.file.FileService;

public class CreateRegistryEntry extends WizardAction
{
	/**
	 * Registers the registry service as required when the installer is built; execute depends on
	 * it being available.
	 */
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
		boolean special = false;
		String absoluteInstallLocation = resolveString("$P(absoluteInstallLocation)");
		
		try
		{
			String releaseVersion = LocalizedStringResolver.resolve("com.ibm.multimodal.install.beans.MsgResources","ProductVersion");
			Win32RegistryService win32RegistryService = (Win32RegistryService)getService( "win32RegistryService");
			// If the VisualBrowser value already exists, only that value is removed and the
			// product key is taken to exist. Otherwise both levels of the key are created.
			if( win32RegistryService.valueExists( 4,
							 					"SOFTWARE\\IBM\\Multimodal Browser",
                                                "VisualBrowser" ))
            {
            	win32RegistryService.deleteValue(4,  
                                                 "SOFTWARE\\IBM\\Multimodal Browser",
                                                 "VisualBrowser",
                                                 special );
            }
            else
            {
				String softwareKey = "SOFTWARE";
				String ibmSubKey = "IBM";
				String mmtSubKey = "Multimodal Browser";
				
				// The parent key is created before the child, because each createKey call takes a
				// parent path and a single subkey name.
				win32RegistryService.createKey( 4,
							 					softwareKey, ibmSubKey );
							 					 
				win32RegistryService.createKey( 4,
							 					softwareKey + "\\" + ibmSubKey,
							 					mmtSubKey );
			}
												 
			String browserKey = "SOFTWARE\\IBM\\Multimodal Browser";
		
			String releaseString = "Release";
			String installDirString = "InstallDir";
			
			//Store Values
			win32RegistryService.setStringValue(4, browserKey, releaseString, false, releaseVersion);
			// Both values are written under the same key that the branch above either found or
			// created.
			win32RegistryService.setStringValue(4, browserKey, installDirString, false, absoluteInstallLocation);
			
			//Store the icon and display name of the uninstall entry.
			String configStringLocation = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\ed1a8cfd89a9f7b472773b9855cf727f";
			// The icon path is the install location plus a fixed suffix; for example, an install
			// location of "C:\MMB" gives "C:\MMB\icon\mmt.ico".
			win32RegistryService.setStringValue(4, configStringLocation, "DisplayIcon",
			false, new StringBuffer().append(absoluteInstallLocation).append("\\icon\\mmt.ico").toString());
			String displayName = "IBM Multimodal Browser 4.1.4";
			win32RegistryService.setStringValue(4, configStringLocation,
			                             		"DisplayName", false,  displayName );
			                             
			// equalsIgnoreCase means "TRUE" also enables this branch; any other value, including
			// an empty one, skips it.
			if((resolveString("$P(operaBrowser.active)")).equalsIgnoreCase("true"))
			{
				String operaBrowserLocation = new StringBuffer().append(absoluteInstallLocation).append("\\opera\\opera.exe").toString();
				win32RegistryService.setStringValue(4, browserKey, "OperaBrowser", 
				false, operaBrowserLocation);
				
				String absoluteLocation = resolveString("$P(absoluteInstallLocation)");
				String absoluteLocationFile =  new StringBuffer().append(absoluteLocation).append("\\opera\\OUsr600key.dat").toString();
				
				//OBTAIN ISHIELD FILESERVICE
				FileService fileService = (FileService)getService( "fileService" );
				
				// The key file is copied over the .dat file with overwrite, then deleted, so only
				// the .dat copy remains. If the copy throws, the delete is skipped and the key
				// file is kept.
				if(fileService.fileExists(absoluteLocationFile))
				{	
					//COPY KEY FILE BACK TO OUsr600.dat.
					String absoluteLocationFileNew =  new StringBuffer().append(absoluteLocation).append("\\opera\\OUsr600.dat").toString();
					fileService.copyFile(absoluteLocationFile, absoluteLocationFileNew, true);
					
					//Delete Old File.
					fileService.deleteFile(absoluteLocationFile);	
				}	
			}
			
			if((resolveString("$P(netfrontBrowser.active)")).equalsIgnoreCase("true"))
			{
				String netfrontBrowserLocation = new StringBuffer().append(absoluteInstallLocation).append("\\netfront\\netfront3.exe").toString();
				win32RegistryService.setStringValue(4, browserKey, "NetFrontBrowser",
				false, netfrontBrowserLocation);
				
				String netfrontSubKey = "SOFTWARE\\access.co.jp\\XV";
				String netfrontVersion = "NetFront v3.0";
				// These keys go under root 3 rather than 4. They are created in two steps, the
				// version key first and then BrowserPref inside it, so the value set below has a
				// key to live in.
				win32RegistryService.createKey( 3,
							 					netfrontSubKey, netfrontVersion );
				//Get New SubKey
				String browserPrefSubKey = "BrowserPref";
				win32RegistryService.createKey( 3,
							 					netfrontSubKey + "\\" + netfrontVersion,
							 					browserPrefSubKey );
				
				
				
				String netfrontBrowserPref = "Software\\access.co.jp\\XV\\NetFront v3.0\\BrowserPref";
				String netfrontURL = "StartPageURL";
				String netfrontURLString = "http://browser-home.example/start";
				
				// The path here spells "Software" differently from the "SOFTWARE" used in
				// createKey; Windows registry key names are case-insensitive, so both refer to the
				// same key.
				win32RegistryService.setStringValue(3, netfrontBrowserPref, netfrontURL,
				false, netfrontURLString);
			}
			
		}
		catch (Exception e)
	  		{
	      		// Logging is the only handling, so a failure part way through leaves the registry
	      		// partly written.
	      		logEvent(this, "err", e);
	    	}
	}
}
