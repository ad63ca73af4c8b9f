package com.ibm.multimodal.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

/**
 * Copies the NetFront Start Menu shortcut to the desktop and to Quick Launch. Nothing is needed at
 * build time.
 */
public class CreateNetfrontQuickLaunch extends ProductAction
{

	public void build(WizardBuilderSupport support)
	{
	}

	//COPY THE NETFRONT START MENU SHORTCUT TO THE DESKTOP AND QUICK LAUNCH.
	public void install(ProductActionSupport support)
	{
		try
		{
			String startMenuIconLocation =  new StringBuffer().append(resolveString("$D(home)"))
															  .append("\\Start Menu\\Programs\\NetFront\\NetFront.lnk").toString();
			
			//Get the Windows Desktop.
			String desktopIconLocation = new StringBuffer().append(resolveString("$D(home)"))
														   .append("\\Desktop\\NetFront.lnk").toString();
			
			FileService fileService = (FileService)getService( "fileService" );
			
			//COPY ICON TO THE WINDOWS DESKTOP.
			if(fileService.fileExists(startMenuIconLocation))
			{
				// Existing shortcuts are overwritten. If this copy throws, the Quick Launch copy
				// is skipped too, since both share one try.
				fileService.copyFile(startMenuIconLocation, desktopIconLocation, true);	
			}
			
			String quickLaunchIconLocation = new StringBuffer().append(resolveString("$D(home)"))
															   .append("\\Application Data\\Microsoft\\Internet Explorer\\Quick Launch\\NetFront.lnk").toString();
			
			//CREATE AN ICON - in Quick Launch Pane of Taskbar
			if(fileService.fileExists(startMenuIconLocation))
			{
				//Icon exists so copy it to Quick Launch.
				fileService.copyFile(startMenuIconLocation, quickLaunchIconLocation, true);
			}
		}
		catch (Exception e)
	  		{
	      		logEvent(this, "err", e);
	    	}
	}
}
