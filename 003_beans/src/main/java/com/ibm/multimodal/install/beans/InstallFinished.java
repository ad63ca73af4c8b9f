/*
 * Final wizard panel. initialize builds a grid of localized messages: a title, a finish message
 * worded for the AWT or console interface, an additional message, and in AWT mode a closing hint.
 * It then clears the InstallCanceled environment variable. consoleInteraction and createUI call
 * methods on the components that initialize creates, so initialize has to run first.
 * checkEnvAnswer reads a named environment variable and reports whether it is exactly "true".
 */
package com.ibm.multimodal.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.system.SystemUtilService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

//FINAL PANEL SHOWN AFTER A SUCCESSFUL INSTALLATION.
public class InstallFinished extends ExtendedWizardPanel implements ConsoleWizardBean
{
	String resourceString = "com.ibm.multimodal.install.beans.MsgResources" ;
	
	String[] cmd = {""};
	
	TextDisplayComponent installFinishedTitle = null;
	TextDisplayComponent installFinishedMsg = null;
	TextDisplayComponent InstFinishedAdditionalMsg = null ;
	TextDisplayComponent FinishTextAWT = null;
	
	/**
	 * In console mode, runs the same initialize so the message components exist before
	 * consoleInteraction prints them.
	 */
	public void consoleInitialize(WizardBeanEvent evt)
	{
		try
		{
			initialize();
		}
		catch (Exception e)
		{
			logEvent(this, "err", e);
		}
	}
	
	public void consoleInteraction(WizardBeanEvent evt)
	{
		try
		{
			// Prints the three messages in order; FinishTextAWT is not printed because it is only
			// built for AWT.
			installFinishedTitle.consoleInteraction();
			installFinishedMsg.consoleInteraction();
			InstFinishedAdditionalMsg.consoleInteraction();
		}
		catch (Exception e)
		{
			logEvent(this, "err", e);
		}
	}
	
	protected void initialize()
	{
		super.initialize();

		try
		{
			WizardUI ui = getWizard().getUI();
			if(ui instanceof AWTWizardUI)
			{
				getContentPane().setLayout( new BorderLayout() );
			}
	
			Container mainPanel = new Panel(new BorderLayout());
			// Four rows with the column count derived; AWT mode adds four components, console mode
			// adds three.
			Container messagePanel = new Panel(new GridLayout(4, 0));

			installFinishedTitle = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString,"InstallSuccessfulTitle" ), true );
			
			// If the UI is neither AWT nor console, installFinishedMsg stays null. Adding it below
			// then throws, and the catch logs the failure.
			if(ui instanceof AWTWizardUI)
			{
				// The product name is resolved first and passed as the single argument of the
				// finish message.
				installFinishedMsg = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString,"InstFinishedMsgAWT", new String[] {LocalizedStringResolver.resolve(resourceString, "ProductName" )} ), true);    
			}
			else if(ui instanceof ConsoleWizardUI)
			{
				installFinishedMsg = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString, "InstFinishedMsgConsole", new String[] {LocalizedStringResolver.resolve(resourceString, "ProductName" )} ), true);    
			}
		
			messagePanel.add(installFinishedTitle);
			messagePanel.add(installFinishedMsg);
			
			logEvent(this, "msg1", "VoiceToolkit Install was successful.");
			InstFinishedAdditionalMsg = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString, "InstFinishedAdditionalMsg", new String[] {LocalizedStringResolver.resolve(resourceString, "ProductName" )} ), true);
			messagePanel.add(InstFinishedAdditionalMsg);
	
			if( ui instanceof AWTWizardUI )
			{
				//LINE  - END OF STEP
				FinishTextAWT = new TextDisplayComponent( LocalizedStringResolver.resolve(resourceString,"FinishTextAWT" ), true);
					
				messagePanel.add(FinishTextAWT);
			}
			
			mainPanel.add(messagePanel, "Center");
	
			if( ui instanceof AWTWizardUI )
			{
				// Only the title gets a bold font; the other messages keep the panel defaults.
				installFinishedTitle.setFont(new Font("Dialog", Font.BOLD, 12));
		
				//ADD MAIN PANEL TO UI
				getContentPane().add(mainPanel, "Center"); 
			}
			
			//CLEAN UP FLAG ENVIRONMENT VARIABLE.
			SystemUtilService systemUtilService = (SystemUtilService)getService( "systemUtilService" );
			// Clears the InstallCanceled flag once this panel is reached. If any earlier step in
			// this try throws, the flag is left set and the exception is logged.
			systemUtilService.deleteEnvironmentVariable("InstallCanceled");
				
		}
		catch(Exception e)
		{
			logEvent(this, "err", e);
			
		}
	}
	
	protected void createUI(WizardBeanEvent evt)
	{
		try
		{
			super.createUI(evt);
			
			installFinishedTitle.createComponentUI();
			// If initialize failed before assigning a component, the call on it throws, and the
			// calls after it are skipped and logged.
			installFinishedMsg.createComponentUI();
			InstFinishedAdditionalMsg.createComponentUI();
			FinishTextAWT.createComponentUI();
		}
		catch (Exception e)
	  	{
	      	logEvent(this, "err", e);
	    }
	}
	
	public boolean checkEnvAnswer(String name)
	{
		String propertyName = "";
		try
	    {
	      	// If the service lookup or read fails, propertyName keeps its empty default and the
	      	// method returns false.
	      	SystemUtilService systemUtilService = (SystemUtilService)getService( "systemUtilService" );
	      	propertyName = systemUtilService.getEnvironmentVariable(name);
	    }
	    catch (Exception e)
	    {
	      logEvent(this, "err", e);
	    }

	    // Only the exact lowercase "true" matches; "TRUE" returns false, unlike the
	    // equalsIgnoreCase checks in CreateRegistryEntry.
	    if(propertyName.equals("true"))
	    	{
        	return true;
	    	}

		return false;
	}
}
