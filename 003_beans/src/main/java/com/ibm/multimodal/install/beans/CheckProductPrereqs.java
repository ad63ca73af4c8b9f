package com.ibm.multimodal.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Panel that checks free space on the temp drive and looks for a recorded release in the registry.
 * An error blocks navigation; a warning only adds a message.
 */
public class CheckProductPrereqs extends ExtendedWizardPanel implements ConsoleWizardBean
{
	String resourceString = "com.ibm.multimodal.install.beans.MsgResources" ;
	String winDrive = "";
	
	boolean warningFound = false;
	boolean errorFound = false;
	boolean spaceTest;
	boolean mtCheck;
	String mtVersion = null;
	
	long freeSpace;  
	/**
	 * Only mmTempSpace is tested: spaceNeeded = 40 * 1024 * 1024 = 41,943,040 bytes.
	 * totalTempSpace, 50, is only the figure shown in the message, so the two must be changed
	 * together.
	 */
	long mmTempSpace = 40;
	long kilo = 1024;
	int totalTempSpace = 50;  //This is for Message.
	long spaceNeeded =  (mmTempSpace) * kilo * kilo ;
	
	//DISPLAY BEANS
	//LINE 1.
	LabelComponent test2msgLabel = null; //Display Pass or Fail at Far Left.
	LabelComponent mtTextLabel = null;
	
	//LINE 2.
	LabelComponent mtInstallTextLabel = null;
	
	//LINE 3
	LabelComponent test4msgLabel = null;
	LabelComponent spaceTextLabel = null;
	
	//LINE 4
	LabelComponent freeSpaceTextLabel = null; 

	//LINE 5.
	TextDisplayComponent flowTextDisplay = null;
	
	/**
	 * Console mode builds the same components but shows none of them in consoleInteraction.
	 */
	public void consoleInitialize(WizardBeanEvent evt)
	{
		try
		{
			logEvent(this, "msg1", "Console Mode: Preparing to Initialize for panel ...");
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
			logEvent(this, "msg1", "Console Mode: Preparing to display components ...");
		}
		catch (Exception e)
		{
			logEvent(this, "err", e);
		}
	}

	/**
	 * Reads spaceTest, mtCheck and mtVersion, which queryEnter sets. Before queryEnter has run,
	 * spaceTest is false, so the space row shows FAIL.
	 */
	protected void initialize()
	{
		logEvent(this, "msg1", "Creating UI panel ...");

		super.initialize();

		try
		{
			String passText = LocalizedStringResolver.resolve( resourceString, "PASS" );
			String failText = LocalizedStringResolver.resolve(resourceString, "FAIL" );
	    	String warningText = LocalizedStringResolver.resolve(resourceString, "WARNING" );
	    
	    	WizardUI ui = getWizard().getUI();
			if(ui instanceof AWTWizardUI)
			{
				getContentPane().setLayout( new BorderLayout() );
			}
			
			//Setup MAIN PANEL FOR ALL COMPONENTS.
			Container mainPanel = new Panel(new BorderLayout());
			
		    //HOLDS ALL COMPONENTS IN GRID FORMAT. STARTING AT TOP LEFT.
	    	Container resultsPanel = new Panel(new GridLayout(0, 2));
	    	resultsPanel.setFont(new Font("Helvetica", Font.PLAIN, 11 ));
	    
	    	String test2Text = "";
	    	String mtInstallText = "";
			String freeSpaceText = "";
			
			String mtWarningText = "";
			String spaceMessage = "";
			
			// A recorded release is only a warning. errorFound is left alone, so navigation stays
			// enabled.
			if(!mtCheck)
			{
				mtInstallText = LocalizedStringResolver.resolve(resourceString, "MTNotInstalled" );
				test2Text = passText;
				
			}
			else
			{
				mtInstallText = LocalizedStringResolver.resolve(resourceString, "MTInstalled", new String[] {mtVersion} );
				mtWarningText = LocalizedStringResolver.resolve(resourceString, "MTWarning" );
				warningFound = true;
				test2Text = warningText;
			}
			
			//Create Panel for Test 2 MT Check.
			Container test2Panel = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
			test2msgLabel = new LabelComponent( test2Text );
			if(!mtCheck)
			{
				test2msgLabel.setForeground( new Color(0, 127, 0) );
			}
			else
			{
				test2msgLabel.setForeground( new Color(64, 0, 255) );
			}
			test2Panel.add( test2msgLabel );
			
			String mtText = LocalizedStringResolver.resolve(resourceString, "MultimodalToolkit" );
			mtTextLabel = new LabelComponent(mtText);
			test2Panel.add(mtTextLabel);
		
	    	resultsPanel.add(test2Panel);
	    	
			//Create Panel for Test MT Installed Message  Check.
			Container mtPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));
			mtInstallTextLabel = new LabelComponent( mtInstallText );
			mtPanel.add( mtInstallTextLabel );
		
			resultsPanel.add(mtPanel);
			
			//Test 4 - Test the Temp Directory Free Space
			String test4Text = "";
			
			spaceMessage = "";
			String tempSpace = new Integer(totalTempSpace).toString();
			
			if(spaceTest)
			{ 
				test4Text = passText;
				logEvent(this, "msg2", "Prerequisite Check (TEMPSPACE) :  PASS with " + freeSpace + " Free");
			}
			else 
			{ 
				// Only the drive letter is shown, e.g. "C:" gives "C". If winDrive is still empty,
				// the drive is shown empty.
				spaceMessage =  LocalizedStringResolver.resolve(resourceString, "spaceRequired", new String[] {tempSpace, winDrive.length() > 0 ? winDrive.substring(0, 1).toUpperCase() : winDrive} );
	   		
				//Set Warning and Error.
				errorFound = true;
				warningFound = true;
				
				test4Text = failText; 
				logEvent(this, "wrn", "Prerequisite Check (TEMPSPACE) :  FAIL with " + freeSpace + " Free");
			}	
			
				
			//Get the Free Space and Format Specific Bytes to Decimal Megs.
			int freeMegabytes = (int)(freeSpace / (kilo * kilo));
			Integer megabytes = new Integer(freeMegabytes);
			freeSpaceText = LocalizedStringResolver.resolve(resourceString,"MegaBytesLabel", new String[] {megabytes.toString()} );
			LocalizedStringResolver.resolve(resourceString,"MegaBytesLabel", new String[] {tempSpace} );
			
			//Create Panel for Test 4 - Free Temp Space
			Container spacePanel = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));
			test4msgLabel = new LabelComponent( test4Text);
			if(spaceTest)
			{
				test4msgLabel.setForeground( new Color(0, 127, 0) );
			}
			else
			{
				test4msgLabel.setForeground( Color.red );
			}
			spacePanel.add( test4msgLabel );
			
			String spaceTextTemp =  LocalizedStringResolver.resolve(resourceString, "tempSpace" );
			spaceTextLabel = new LabelComponent( spaceTextTemp );
			spacePanel.add(spaceTextLabel);
		
			resultsPanel.add(spacePanel);
			
			//LINE 4
			//Create Panel for Message. 
			Container freespacePanel = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));
			freeSpaceTextLabel = new LabelComponent(freeSpaceText);
			freespacePanel.add(freeSpaceTextLabel);
			resultsPanel.add(freespacePanel);
					
			//ADD RESULTS PANEL TO MAIN PANEL.
			mainPanel.add(resultsPanel, "North");
			
			//CREATE MESSAGE OBJECTS
			String instOKMessage =  "";
			
			//MESSAGE OBJECT
			flowTextDisplay = new TextDisplayComponent(" ", true);
			
			//CREATE SOUTH PANEL
			Container southPanel = new Panel(new BorderLayout());
			
			//CREATE Center PANEL
			Container envPanel = new Panel(new BorderLayout());
			
			//LINE 6
			if( !warningFound )
			{
				instOKMessage =  LocalizedStringResolver.resolve( resourceString,"instOKMessage");
				flowTextDisplay = new TextDisplayComponent(instOKMessage , true);
			}	
			else
			{
				/**
					Because warnings/errors found, do the following:
					1) Set wrapping for Text associated with the Warning
					2) create a new FlowTextDiplay component to replace this one.
				 */
				String messageToDisplay =  "";
				String localWarningMessage =  spaceMessage;
				String serverWarningMessage =  mtWarningText;
				
				//Combine the free space and toolkit warnings.
				if( !spaceTest )
				{
					messageToDisplay += localWarningMessage;
				}
				
				if( mtCheck )
				{ 
					// When the space check passed, the message starts with this newline.
					messageToDisplay += "\n" + serverWarningMessage;
				}		
			
			    // This replaces the blank display made above. Only this instance is added to the
			    // panel and later realised in createUI.
			    flowTextDisplay = new TextDisplayComponent( messageToDisplay, true );
			}	
		
		//Handle Messages.
		envPanel.add(flowTextDisplay, "Center");
		southPanel.add(envPanel, "South");
	
		//LINE 6 - END OF STEP
		mainPanel.add(southPanel, "South");
			
	 	//IF AWT MODE Enable Panels
	 	if( ui instanceof AWTWizardUI )
	 	{
	 		//SET FONTS
    	  	test2msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));
    	  
    	  	// Fonts are set and the main panel attached only under AWT; the console UI has no
    	  	// content pane to fill.
    	  	test4msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));
    	  
    	  	flowTextDisplay.setFont(new Font("Helvetica", Font.PLAIN, 11 ) );
			
			//ADD MAIN PANEL TO UI
			getContentPane().add(mainPanel, "Center");
		}
	}
	catch(Exception e)
	{
		logEvent(this, "err", e);
	}
}
	
	/**
	 * Every component must already exist from initialize. If initialize failed partway, the first
	 * null label throws here and the exception is only logged.
	 */
	protected void createUI(WizardBeanEvent evt)
	{
		try
		{
			logEvent(this, "msg1", "AWT Mode: Preparing to display components ...");
      		super.createUI(evt);
      		test2msgLabel.createComponentUI();
      		mtTextLabel.createComponentUI();
			mtInstallTextLabel.createComponentUI();
			test4msgLabel.createComponentUI();
			spaceTextLabel.createComponentUI();
			freeSpaceTextLabel.createComponentUI();
      		flowTextDisplay.createComponentUI();
      	
      		// The buttons are disabled only for errors, not warnings, leaving Cancel as the way
      		// out.
      		if (errorFound == true)
      		{
			  //Disable Next Back buttons
			  disableButtons(evt);
			}
			else
			{
				//Enabled Next Back buttons
				enableButtons(evt);
			}
		} 
		catch (Exception e) 
		{
	  		logEvent(this, "err", e);
		}
	}
	
	/**
	 * Returning false skips the panel, so it appears only when there is a warning or an error to
	 * report.
	 */
	public boolean queryEnter(WizardBeanEvent evt)
	{
		// Only warningFound is cleared here. errorFound stays true once set, so queryExit keeps
		// refusing.
		warningFound = false;
		
	      spaceTest = checkFreeDiskSpace();
    	  if(spaceTest == false)
    	  {
    	  	errorFound = true;
    	  	warningFound = true;
    	  }
    	  
    	  mtCheck = MTInstalledChecker();
    	  if(mtCheck == true)
    	  {
    	  	warningFound  = true;
    	  }
    	  
		if(warningFound == false)
		{
			return false;
		}
		else
		{	
			return true;
		}
	}
	
	//Enable Back and Next Button when no Errors Found.
	public void enableButtons(WizardBeanEvent evt)
	{
			//enable buttons
			if(evt.getUserInterface() instanceof AWTWizardUI )
			{
				AWTWizardUI ui = (AWTWizardUI)evt.getUserInterface();
				
				ui.getNavigationController().back().setEnabled(true);
			
				ui.getNavigationController().next().setEnabled(true);
			}
	}
	
	//Disable Back and Next Button if Errors Found.
	public void disableButtons(WizardBeanEvent evt)
	{
			if(evt.getUserInterface() instanceof AWTWizardUI )
			{
				//disable buttons
				AWTWizardUI ui = (AWTWizardUI)evt.getUserInterface();
				
				ui.getNavigationController().back().setEnabled(false);
			
				ui.getNavigationController().next().setEnabled(false);
			
			
		  	// Next and Back are disabled, so focus moves to Cancel.
		  	ui.getNavigationController().cancel().requestFocus();
			}
	}
	
	//CHECK TO SEE IF ENOUGH FREE DISK SPACE IS AVAILABLE.
	public boolean checkFreeDiskSpace()
	{	
		LocalizedStringResolver.resolve(resourceString,"ErrorTitle");
		String okLabel = "*" + LocalizedStringResolver.resolve(resourceString,"OKLabel");
		String[] choices = {okLabel};
	
		try
		{
			// The drive is taken from the temp directory, because that is where the space is
			// needed.
			String userTempDir = resolveString("$D(temp)");	
			logEvent(this, "msg1", "Users Temp Directory is set to: " + userTempDir);
			
			//Parse out DriveLetter + :
			int charLocation = userTempDir.indexOf(':') + 1;
			
			//OBTAIN ISHIELD FILESERVICE
			FileService fileService = (FileService)getService( "fileService" );
		
			//Get Free Space Based on Users Temp Dir:  C:, D:, etc
			//Also Copy Just The Drive Letter:.
			winDrive = userTempDir.substring(0, charLocation);
			// winDrive is everything up to and including the first colon: "C:\Temp" gives index 2
			// and "C:". Without a colon, indexOf gives -1 + 1 = 0 and winDrive is empty.
			freeSpace = fileService.getPartitionFreeSpace(winDrive);
			
		}	
		catch (Exception e)
		{
			logEvent(this, "err", e);
		}
	//Check Windows Specific Disk Space.
	if(freeSpace < spaceNeeded)
	  {
	  	// If anything above threw, freeSpace keeps its earlier value, 0 on the first call, so the
	  	// check fails.
	  	return false;
	  }
	  else
	  {
	  	return true;
	  }
	}
	
	//CHECK FOR AN EXISTING MULTIMODAL BROWSER RELEASE IN THE REGISTRY.
	public boolean MTInstalledChecker()
	{		
		try
		{
			boolean Specialinstall = false;
			
			//Get Win32Service Reference.
			Win32RegistryService win32RegistryService = (Win32RegistryService)getService( "win32RegistryService" );
			mtVersion = null;
			
			//CHECK TO SEE IF KEY EXISTS BEFORE READING.
			if( win32RegistryService.valueExists( 4,
												  "SOFTWARE\\IBM\\Multimodal Browser",
										 		  "Release" ) )
		 	{
		 		mtVersion = win32RegistryService.getStringValue( 4,
												  				 "SOFTWARE\\IBM\\Multimodal Browser", 
												  				 "Release",
												 				 Specialinstall );
			}
			
			// mtVersion is cleared on each call, so only a value present now counts.
			if(mtVersion == null || mtVersion.equals(""))
	  		{
	  			return false;
	  		}
	  		else
	  		{
	  			return true;
	  		}
		}
		catch(ServiceException se)
		{
			logEvent(this, "err", se);
			return false;
		}
	}
	
	
	/**
	 * This blocks leaving the panel on errors in console mode as well, where no buttons are
	 * disabled.
	 */
	public boolean queryExit(WizardBeanEvent evt)
	{
		if(errorFound == false)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
