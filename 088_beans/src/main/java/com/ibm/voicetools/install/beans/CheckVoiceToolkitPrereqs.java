package com.ibm.voicetools.install.beans;

import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ImagePanel;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This is the custom bean to check the users system meets the requirements 
 * for the installation to proceed, such as the correct OS, OS service pack, RX, OS Free space available 
 * and previous installed V-Tools Versions found. 
 * 
 * This bean also display a text message in the lower textdisplay area for that the user can scroll down on
 * to show the users overall result of the checks.  
 * 
 */
public class CheckVoiceToolkitPrereqs extends ExtendedWizardPanel implements
		ConsoleWizardBean {

	// Resource bundle name
	String  resourceString = "com.ibm.voicetools.install.beans.MsgResources";
	
	// OS constants for windows
	static final int OS2000PASS = 0;
	/**
	 * These codes are ordered by severity, and queryEnter and initialize compare them with <= and
	 * >=. 0 and 1 count as acceptable; 2 and above count as errors. A new code must keep that
	 * ordering.
	 */
	static final int OSXPWARN = 1;
	static final int NTERROR = 2;
	static final int SPERROR = 3;
	static final int OSERROR = 4;
	static final int WINERROR = 5;

	// OS information constants for user system 
	String ProductName = ""; 
	
	// for STK version installed check 
	String vtVersion = "";
	String winDrive = "";
	String osname;
	String osError = "";
	String sdkVersion = "";
	String mmbVersion;

	// for Rx, RAD, RSA Versions installed check 
	String rwdName = "";
	String radName = "";
	String rsaName = "";
	String rwdVersion = "";
	String radVersion = "";
	String rsaVersion = "";
	
	// for VTK version installed check 
	String strVerValue = "";
	/**
	 * Default shown in the VTK row; replaced whenever VTKInstalledChecker reads a Release value.
	 */
	String VtkVersionFound = "4.2.2"; 
	String VtkProductName = "Voice Toolkit";
	String vtkErrorText = "";
	String vtkInstallText = "";

	// installed flag values for checks
	int osTest;
	int spTest;
	int packLevel;
	boolean radInstalled = false;
	boolean rwdInstalled = false;
	boolean rsaInstalled = false;
	boolean warningFound = false;
	boolean errorFound = false;
	boolean osErrorFound = false;
	boolean osWarningFound = false;
	boolean spaceTest;
	boolean vtCheck;
	boolean vtkCheck;
	boolean mmbCheck;
	boolean vtkInstall = true;
	boolean rxInstalled  = false;

	// Space Check Variables
	int totalTempSpace = 75;
	long freeSpace;

	// Room for installation of V-Tools (temp) on the temp drive
	long VTTempSpace = 25;
	long kilo = 1024;
	/**
	 * Computed once, when the object is created: 25 * 1024 * 1024 = 26,214,400 bytes. Changing
	 * VTTempSpace or kilo afterwards does not change this value.
	 */
	long spaceNeeded = VTTempSpace * kilo * kilo;

	LabelComponent osResult = null;
	LabelComponent sdkInstallResult = null;
	LabelComponent vtInstallResult = null;
	LabelComponent vtkInstallResult = null;
	LabelComponent spaceResult = null;
	LabelComponent rxResult = null;
	LabelComponent mmbInstallResult = null;

	// Install check labels 
	LabelComponent test1msgLabel = null;
			
	LabelComponent osTextLabel = null;
	
	LabelComponent osnameLabel = null;
	LabelComponent test2msgLabel = null;
	LabelComponent test3msgLabel = null;

	LabelComponent vtTextLabel = null;
	LabelComponent vtInstallTextLabel = null;
	LabelComponent spaceTextLabel = null;
	LabelComponent freeSpaceTextLabel = null;
	LabelComponent test5msgLabel = null;
	
	LabelComponent vtkTextLabel = null;
	LabelComponent vtkInstallTextLabel = null;
	LabelComponent test6msgLabel = null;
	
	LabelComponent rxTextLabel = null;
	LabelComponent rxInstallTextLabel = null;

	LabelComponent mmbTextLabel = null;
	LabelComponent mmbInstallTextLabel = null;
	LabelComponent test7msgLabel = null;

	TextDisplayComponent flowTextDisplay = null;

	ImagePanel osIcon = null;
	ImagePanel rxIcon = null;
	ImagePanel prodIcon = null;
	ImagePanel spaceIcon = null;

	// Base container for scrolling through components 
	// and output labels
	Container baseContainer;	
	
	/**
	 * For the Console Mode Installer
	 * displays the set of labels in the installer 
	 * followed by a label giving the result found
	 * in the install check 
	 *
	 * @param event
	 */
	public void consoleInitialize(WizardBeanEvent event) {
		
		try {

			logEvent(this, "msg1","Console Mode: Preparing to Initialize for panel ...");
			// Console mode builds the same components. Exceptions are only logged, so a partly
			// built panel can still be shown.
			this.initialize();

		} catch (Exception e) {
			logEvent(this, "err", e);
		}

	}

	/**
	 * For the Console Mode Installer
	 * displays the set of labels in the installer 
	 * followed by a label giving the result found
	 * in the install check 
	 *
	 * @param event
	 */
	public void consoleInteraction(WizardBeanEvent event) {
		
		try {

			logEvent(this, "msg1","Console Mode: Preparing to display components ...");
			// These result labels are created only when the UI is a ConsoleWizardUI.
			osResult.consoleInteraction();
			rxResult.consoleInteraction();
			vtInstallResult.consoleInteraction();
			if (sdkInstallResult != null)
				sdkInstallResult.consoleInteraction();
			spaceResult.consoleInteraction();
			if (vtkInstallResult != null)
				vtkInstallResult.consoleInteraction();
			mmbInstallResult.consoleInteraction();
			flowTextDisplay.consoleInteraction();
		
		} catch (Exception e) {
			logEvent(this, "err", e);
		}

	}
	
	/**
	 * Initialize method to display the panel for the AWT GUI Mode
	 * This method checks that the OS, OS service Pack, RX, and Free
	 * Free disk space steps all passes before proceeding.  
	 * 
	 * Results are then output back on the panel, so the user can see
	 * whether the OS, RX and Free disk space checks all passed or if
	 * the pack or RX fails, then display an error message and disable
	 * next button, otherwise enable the next button to proceed with
	 * the Installation.  
	 */
	protected void initialize() {

		int hasSP = 0;
		
		logEvent(this, "msg1","Creating UI panel ...");

		super.initialize();

		try {

			String passTxt = LocalizedStringResolver.resolve(resourceString,
					"PASS");
			String failTxt = LocalizedStringResolver.resolve(resourceString,
					"FAIL");
			String warningTxt = LocalizedStringResolver.resolve(resourceString,
			"WARNING");
	
			// The layout code - starts here
			URL imageURL = getResource("pass_icon.gif");
			URL imageURLFail = getResource("fail_icon.gif");
			URL imageURLWarning = getResource("warn_icon.gif");

			String image_path = FileUtils.createTempFile(imageURL, "pass_icon.gif");
			String imagefailPath = FileUtils.createTempFile(imageURLFail, "fail_icon.gif");
			String imageWarningPath = FileUtils.createTempFile(imageURLWarning, "warn_icon.gif");

			// create icons
			ImageIcon icon = new ImageIcon(image_path);
			ImageIcon failicon = new ImageIcon(imagefailPath);
			ImageIcon warnicon = new ImageIcon(imageWarningPath);

			// Layout code - start here
			WizardUI myui = this.getWizard().getUI();
			if (myui instanceof AWTWizardUI) {
				// Only the AWT content pane gets a BorderLayout, because mainPanel and the scroll
				// pane are added to it by region.
				this.getContentPane().setLayout(new BorderLayout());
			}

			Panel mainPanel = new Panel(new BorderLayout(0, 50));
			mainPanel.setFont(new Font("Helvetica", Font.PLAIN, 11));

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;

			Panel checkListPanel = new Panel(layout);

			String SPText = "";
			String SPgetText = LocalizedStringResolver.resolve(resourceString,
					"SP");
			// Reads osTest, vtCheck, spaceTest, mmbCheck, freeSpace and winDrive, which queryEnter
			// sets. Before queryEnter runs they hold their defaults, and osTest 0 counts as
			// Windows 2000.
			switch (osTest) {
			case OS2000PASS: // normal pass - no action needed
				hasSP = 1;
				spTest = SPgetter();
				if (spTest > 0) {
					SPText = SPgetText + spTest;
				}
				break;
			case OSXPWARN: // pass with warning
				hasSP = 1;
				spTest = SPgetter();
				if (spTest > 0) {
					SPText = SPgetText + spTest;
				}
				break;
			case NTERROR: // pass with error
				osError = LocalizedStringResolver.resolve(resourceString,
						"instErrWin");
				spTest = SPgetter();

				hasSP = 1;
				// For NT the pack number is shown even when it is 0. For 2000 and XP it is shown
				// only when positive.
				SPText = SPgetText + spTest;
				break;
			case SPERROR: // NT, sp<6
				osError = LocalizedStringResolver.resolve(resourceString,
						"instErrWinNT");
				spTest = SPgetter();
				hasSP = 1;
				SPText = SPgetText + spTest;
				break;
			case OSERROR: // not win
				osError = LocalizedStringResolver.resolve(resourceString,
						"instErrNotWin");

				break;
			case WINERROR: // old win
				osError = LocalizedStringResolver.resolve(resourceString,
						"instErrWin");

				break;
			default:
				osError = LocalizedStringResolver.resolve(resourceString,
						"instErrUnknown");
			} // end switch

			String statusString = "";
			String statusMessage = null;
			
			// Operating System Prerequisite Check
			// =========================================================================
			if (osTest <= OSXPWARN) { // both/either xP or W2K

				osErrorFound = false;
				statusMessage = passTxt;

			} else if (osTest >= NTERROR) {
				osErrorFound = true;
				errorFound = true;
				warningFound = true;
				statusMessage = failTxt;

			} else {
				warningFound = true;
				statusMessage = warningTxt;
			}
			test1msgLabel = new LabelComponent(statusMessage);
			if(statusMessage.equals(passTxt))
			{
				test1msgLabel.setForeground(new Color(0, 127, 0)); // dark green for labels 
				osIcon = new ImagePanel(icon.getImage()); // pass icon	
			}else if (statusMessage.equals(warningTxt))
			  {			
				test1msgLabel.setForeground(new Color(64, 0, 255)); // dark blue for warning labels	
				osIcon = new ImagePanel(warnicon.getImage()); // warning icon	
			  } else {			
				test1msgLabel.setForeground(Color.red); // red for fail labels	
				osIcon = new ImagePanel(failicon.getImage()); // fail icon
			  }

			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.gridx = 0;
			gbc.gridy = 0;
			layout.setConstraints(osIcon, gbc);
			checkListPanel.add(osIcon);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.5;
			gbc.gridx = 1;
			gbc.gridy = 0;
			layout.setConstraints(test1msgLabel, gbc);
			checkListPanel.add(test1msgLabel);

			String opsyslabelGet = LocalizedStringResolver.resolve(
					resourceString, "opsyslabel");
			osTextLabel = new LabelComponent(opsyslabelGet);

			gbc.gridx = 2;
			gbc.gridy = 0;
			layout.setConstraints(osTextLabel, gbc);
			checkListPanel.add(osTextLabel);


			// Display the OS give *useful* information
			if (osname == null)
				osname = LocalizedStringResolver.resolve(resourceString,
						"NotSupported");

			statusString = osname;
			if (hasSP != 0)
				statusString = statusString + SPText;
			osnameLabel = new LabelComponent(statusString);

			gbc.gridx = 3;
			gbc.gridy = 0;
			layout.setConstraints(osnameLabel, gbc);
			checkListPanel.add(osnameLabel);
			
			logEvent(this, "msg2",
			"Prerequisite Check (OS) :  " + statusString);

			if (myui instanceof ConsoleWizardUI)
				osResult = new LabelComponent(test1msgLabel.getText() + "\t"
                + osTextLabel.getText() + "\t\t\t" + osnameLabel.getText());

			// WebSphere Studio Application Developer (Rx)	
			String WSADInstallText = "";
			String WSADtext = "";
			String WSADinstallError = "";

			// Reads the registry again. The Rx fields only change from false to true, so this
			// agrees with the result from queryEnter.
			if (CheckRxInstalled()) // one or more Rx's installed
			{
				statusMessage = passTxt;

				if ((rwdInstalled) && (radInstalled)
						&& (rsaInstalled)) // R4 Version check passed
				{
					WSADtext = LocalizedStringResolver.resolve(resourceString,
					"RxAllThreeInstalled");
					WSADInstallText = "RWD v" + rwdVersion + " & "
					+ "RAD v" + radVersion + " & " + "RSA v" + rsaVersion
					+ " Installed";

				} else if ((rwdInstalled) && (radInstalled)) // R4 Version check passed
				{
					WSADtext = LocalizedStringResolver.resolve(resourceString, "RWDRADInstalled");
					WSADInstallText = "RWD v" + rwdVersion + " & " + "RAD v" + radVersion + " Installed";

				} else if ((rwdInstalled) && (rsaInstalled)) // R4 Version check passed
				{
					WSADtext = LocalizedStringResolver.resolve(resourceString, "RWDRSAInstalled");
					WSADInstallText = "RWD v" + rwdVersion + " & " + "RSA v" + rsaVersion + " Installed";

				} else if ((radInstalled) && (rsaInstalled))  // R4 Version check passed
				{
					WSADtext = LocalizedStringResolver.resolve(resourceString,"RADRSAInstalled");
					WSADInstallText = "RAD v" + radVersion + " & " + "RSA v" + rsaVersion + " Installed";

				} else if (rwdInstalled) // R4 Version check passed
				{
					WSADtext = LocalizedStringResolver.resolve(resourceString,"RWDInstalled");
					WSADInstallText = LocalizedStringResolver.resolve(resourceString, "VersionInstalled", new String[] {rwdVersion });

				} else if (radInstalled) // R4 Version check passed
				{
					WSADtext = LocalizedStringResolver.resolve(resourceString,"RADInstalled");
					WSADInstallText = LocalizedStringResolver.resolve(resourceString, "VersionInstalled", new String[] {radVersion });

				} else if (rsaInstalled) // R4 Version check passed
				{
					WSADtext = LocalizedStringResolver.resolve(resourceString,"RSAInstalled");
					WSADInstallText = LocalizedStringResolver.resolve(resourceString, "VersionInstalled", new String[] {rsaVersion });
				}
				logEvent(this, "msg2", "Prerequisite Check (Rx) :  PASS");

			} else { // Rx version

				WSADtext = LocalizedStringResolver.resolve(resourceString,
				"RxNoneInstalled", new String[] { LocalizedStringResolver
						.resolve(resourceString, "RxVersionRequired") });
				WSADInstallText = LocalizedStringResolver.resolve(
						resourceString, "NotInstalled");
				WSADinstallError = LocalizedStringResolver.resolve(
						resourceString, "RxNotInstalled");
				errorFound = true;

				statusMessage = failTxt;
				logEvent(this, "wrn", "Prerequisite Check (Rx) :  FAIL");

			}
			test2msgLabel = new LabelComponent(statusMessage);
			if(rxInstalled) 
			{			
				test2msgLabel.setForeground(new Color(0, 127, 0)); // dark green for pass labels	
				rxIcon = new ImagePanel(icon.getImage()); // pass icon	
			} else {			
				test2msgLabel.setForeground(Color.red); // red for fail labels	
				rxIcon = new ImagePanel(failicon.getImage()); // fail icon
			}	
			
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.gridx = 0;
			gbc.gridy = 1;
			layout.setConstraints(rxIcon, gbc);
			checkListPanel.add(rxIcon);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.5;
			gbc.gridx = 1;
			gbc.gridy = 1;
			layout.setConstraints(test2msgLabel, gbc);
			checkListPanel.add(test2msgLabel);

			rxTextLabel = new LabelComponent(WSADtext);

			gbc.gridx = 2;
			gbc.gridy = 1;
			layout.setConstraints(rxTextLabel, gbc);
			checkListPanel.add(rxTextLabel);

			rxInstallTextLabel = new LabelComponent(WSADInstallText);

			gbc.gridx = 3;
			gbc.gridy = 1;
			layout.setConstraints(rxInstallTextLabel, gbc);
			checkListPanel.add(rxInstallTextLabel);
	
			if (myui instanceof ConsoleWizardUI)
				   rxResult = new LabelComponent(test2msgLabel.getText() + "\t"
	                    + rxTextLabel.getText()  + "\t" + rxInstallTextLabel.getText());			

			//======================================================================================================//

			// V-Tools Install Type Check
			// Check if V-Tools vtVersion installed
			String vtTxtMsg = ""; // Version Message
			String vtInstallTxtMsg = "";

			if (!vtCheck) // no V-Tool installed
			{
				statusMessage = passTxt; // no V-Tool install found
				vtInstallTxtMsg = LocalizedStringResolver.resolve(
						resourceString, "NotInstalled");

				logEvent(this, "msg2", "Prerequisite Check (VTK) :  "+ "Not Installed");
			} else {
				vtInstallTxtMsg = LocalizedStringResolver.resolve(
						resourceString, "VersionInstalled",
						new String[] { vtVersion });

				vtTxtMsg = LocalizedStringResolver.resolve(resourceString,
						"VTWarning", new String[] { ProductName });
				warningFound = true;
				statusMessage = warningTxt;
				logEvent(this, "msg2", "Prerequisite Check (VTK) :  "
						+ vtVersion + " Installed");

			}
			test3msgLabel = new LabelComponent(statusMessage);
			if(!vtCheck) 
			{			
				test3msgLabel.setForeground(new Color(0, 127, 0)); // dark green for pass labels	
				prodIcon = new ImagePanel(icon.getImage()); // pass icon	
			}else{			
				test3msgLabel.setForeground(new Color(64, 0, 255)); // dark bleu for warning labels	
				prodIcon = new ImagePanel(warnicon.getImage()); // warning icon	
			}	

			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.gridx = 0;
			gbc.gridy = 2;
			layout.setConstraints(prodIcon, gbc);
			checkListPanel.add(prodIcon);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.5;
			gbc.gridx = 1;
			gbc.gridy = 2;
			layout.setConstraints(test3msgLabel, gbc);
			checkListPanel.add(test3msgLabel);

			vtTextLabel = new LabelComponent(ProductName);

			gbc.gridx = 2;
			gbc.gridy = 2;
			layout.setConstraints(vtTextLabel, gbc);
			checkListPanel.add(vtTextLabel);

			vtInstallTextLabel = new LabelComponent(vtInstallTxtMsg);

			gbc.gridx = 3;
			gbc.gridy = 2;
			layout.setConstraints(vtInstallTextLabel, gbc);
			checkListPanel.add(vtInstallTextLabel);
			
			if (myui instanceof ConsoleWizardUI)
			   vtInstallResult = new LabelComponent(test3msgLabel.getText() + "\t"
                    + vtTextLabel.getText() + "\t" + vtInstallTextLabel.getText());

			//======================================================================================================//

			// Free Temp Disk Space Check
			// Check free space on the temp drive

			String TempSpaceErrorMsg = "";
			String FreeSpaceMsg = "";
			String RequiredSpaceTxt = "";
			String TotalSpaceTxt = "";
			String TotalSpacevalue = new Integer (totalTempSpace).toString();

			if (spaceTest) {
				statusMessage = passTxt;
				logEvent(this, "msg2", "Prerequisite Check (TEMPSPACE) :  PASS with "+ freeSpace + " Free");
			} else {
				// Needs winDrive from checkFreeDiskSpace; its first character is the drive letter,
				// so "c:" gives "C". An exception here ends the whole layout through this method's
				// catch.
				TempSpaceErrorMsg = LocalizedStringResolver.resolve(resourceString, "spaceRequired", new String[] { TotalSpacevalue, winDrive.substring(0, 1).toUpperCase() });
				errorFound = true;
				warningFound = true;
				statusMessage = failTxt;	
				logEvent(this, "wrn", "Prerequisite Check (TEMPSPACE) :  FAIL with "+ freeSpace + " Free");
			}

			// R4 Space Required to Install V-Tools Setup
			int freeSpaceCalculation;
			// Converts bytes to whole megabytes, truncated: 52,953,088 / 1,048,576 = 50.5, shown
			// as 50.
			freeSpaceCalculation = (int) (freeSpace / (kilo * kilo)); 
			Integer temp = new Integer(freeSpaceCalculation);
			String FreeSpacevalue = temp.toString();
			FreeSpaceMsg = LocalizedStringResolver.resolve(resourceString, "MegaBytesLabel", new String[] { FreeSpacevalue });
			TotalSpaceTxt = LocalizedStringResolver.resolve(resourceString, "MegaBytesLabel", new String[] { TotalSpacevalue });

			test5msgLabel = new LabelComponent(statusMessage);
			if(spaceTest) 
			{			
				test5msgLabel.setForeground(new Color(0, 127, 0)); // dark green for pass labels	
				spaceIcon = new ImagePanel(icon.getImage()); // pass icon	
			}else{			
				test5msgLabel.setForeground(Color.red); // red for fail labels	
				spaceIcon = new ImagePanel(failicon.getImage()); // fail icon
			}	

			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.gridx = 0;
			// Row 3 is left unused. GridBagLayout gives an empty row no height, so no gap shows.
			gbc.gridy = 4;
			layout.setConstraints(spaceIcon, gbc);
			checkListPanel.add(spaceIcon);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.5;
			gbc.gridx = 1;
			gbc.gridy = 4;
			layout.setConstraints(test5msgLabel, gbc);
			checkListPanel.add(test5msgLabel);

			RequiredSpaceTxt = LocalizedStringResolver.resolve(resourceString, "tempSpace");
			spaceTextLabel = new LabelComponent(RequiredSpaceTxt);

			gbc.gridx = 2;
			gbc.gridy = 4;
			layout.setConstraints(spaceTextLabel, gbc);
			checkListPanel.add(spaceTextLabel);

			freeSpaceTextLabel = new LabelComponent(FreeSpaceMsg);

			gbc.gridx = 3;
			gbc.gridy = 4;
			layout.setConstraints(freeSpaceTextLabel, gbc);
			checkListPanel.add(freeSpaceTextLabel);

			if (myui instanceof ConsoleWizardUI)
			   spaceResult = new LabelComponent(test5msgLabel.getText() + "\t"
                    + spaceTextLabel.getText()  + "\t\t\t\t" + freeSpaceTextLabel.getText());

			//======================================================================================================//	
			// Check if VTK Installed 
			if (vtkCheck) {

				vtkInstallText =  LocalizedStringResolver.resolve(resourceString, "VtkVersion", new String[] { VtkVersionFound });

				vtkErrorText = LocalizedStringResolver.resolve(resourceString,"VTReleaseError", new String[] { VtkProductName });
				errorFound = true;
				statusMessage = failTxt;

				logEvent(this, "msg2", "Prerequisite Check (VTK) :  " + vtVersion + " Installed");

				test6msgLabel = new LabelComponent(statusMessage);
				test6msgLabel.setForeground(Color.red); // red for fail labels	
				// prodIcon is reused for every product row. Each icon stays on the panel once
				// added, and the field ends up holding the last one created.
				prodIcon = new ImagePanel(failicon.getImage()); // fail icon

				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0;
				gbc.gridx = 0;
				gbc.gridy = 5;
				layout.setConstraints(prodIcon, gbc);
				checkListPanel.add(prodIcon);

				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 0.5;
				gbc.gridx = 1;
				gbc.gridy = 5;
				layout.setConstraints(test6msgLabel, gbc);
				checkListPanel.add(test6msgLabel);

				vtkTextLabel = new LabelComponent(LocalizedStringResolver.resolve( resourceString, "VtkProduct"));

				gbc.gridx = 2;
				gbc.gridy = 5;
				layout.setConstraints(vtkTextLabel, gbc);
				checkListPanel.add(vtkTextLabel);

				vtkInstallTextLabel = new LabelComponent(vtkInstallText);

				gbc.gridx = 3;
				gbc.gridy = 5;
				layout.setConstraints(vtkInstallTextLabel, gbc);
				checkListPanel.add(vtkInstallTextLabel);

				if (myui instanceof ConsoleWizardUI)
					   vtkInstallResult = new LabelComponent(test6msgLabel.getText() + "\t"
		                    + vtkTextLabel.getText() + "\t" + vtkInstallTextLabel.getText());					
			}	
			//======================================================================================================//		
			// MMB is required for VTK
			String mmbTxtMsg = null; // Version Message
			String mmbInstallTxtMsg = "";

			if (!mmbCheck) // required MMB installed
			{
				statusMessage = passTxt;
				// mmbCheck false means a version of at least "4.1.4" was read, so mmbVersion is
				// set here.
				mmbInstallTxtMsg = "Version " + mmbVersion + " Installed";
			} else {

				if (mmbVersion == null){
					mmbInstallTxtMsg = "Not Installed";
				}
				else{
					mmbInstallTxtMsg = "Version " + mmbVersion + " Installed";
				}

				mmbTxtMsg =  "WARNING: Multimodal Browser Version 4.1.4 is NOT installed\n\n" ;	
				warningFound = true;
				statusMessage = warningTxt;
				logEvent(this, "msg2", "Prerequisite Check (MMB) :  1.0.0  not Installed");
			}
			test7msgLabel = new LabelComponent(statusMessage);
			if(!mmbCheck) 
			{			
				test7msgLabel.setForeground(new Color(0, 127, 0)); // dark green for pass labels	
				prodIcon = new ImagePanel(icon.getImage()); // pass icon	
			}else{			
				test7msgLabel.setForeground(new Color(64, 0, 255)); // dark bleu for warning labels	
				prodIcon = new ImagePanel(warnicon.getImage()); // warning icon	
			}	

			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.gridx = 0;
			gbc.gridy = 6;
			layout.setConstraints(prodIcon, gbc);
			checkListPanel.add(prodIcon);

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.5;
			gbc.gridx = 1;
			gbc.gridy = 6;
			layout.setConstraints(test7msgLabel, gbc);
			checkListPanel.add(test7msgLabel);

			mmbTextLabel = new LabelComponent("Multimodal Browser");

			gbc.gridx = 2;
			gbc.gridy = 6;
			layout.setConstraints(mmbTextLabel, gbc);
			checkListPanel.add(mmbTextLabel);

			mmbInstallTextLabel = new LabelComponent(mmbInstallTxtMsg);

			gbc.gridx = 3;
			gbc.gridy = 6;
			layout.setConstraints(mmbInstallTextLabel, gbc);
			checkListPanel.add(mmbInstallTextLabel);
			
			if (myui instanceof ConsoleWizardUI)			
			    mmbInstallResult = new LabelComponent(test7msgLabel.getText() + "\t"
	                    + mmbTextLabel.getText() + "\t" + mmbInstallTextLabel.getText());			    
				
			//======================================================================================================//
		
			mainPanel.add(checkListPanel, BorderLayout.NORTH);

			//======= build message panel
			baseContainer = this.getPane();
			GridBagLayout msgLayout = new GridBagLayout();			
			baseContainer.setLayout(msgLayout);
			GridBagConstraints gbc2 = new GridBagConstraints();

			// Information Panel Display Result Messages 
			String infoDisplayText = "";
			String xOSerrorMsg = osError;
			String xRXerrorMsg = WSADinstallError;
			String xVTerrorMsg = vtTxtMsg;
			String xTSerrorMsg = TempSpaceErrorMsg;
			String xVTKerrorMsg = vtkErrorText; 
			// Null unless mmbCheck is true, and appended only under that same condition.
			String xMMBerrorMsg = mmbTxtMsg;
			
			// Messages are joined in row order, each only when its check failed or warned. For
			// Windows XP osWarningFound is true but osError is still empty, so nothing is added.
			if (osWarningFound) infoDisplayText += xOSerrorMsg;
			if (!rxInstalled) infoDisplayText += xRXerrorMsg;
			if (vtCheck) infoDisplayText += xVTerrorMsg;
			if (!spaceTest) infoDisplayText += xTSerrorMsg;
			if (vtkCheck) infoDisplayText += xVTKerrorMsg;
			if(mmbCheck) infoDisplayText += xMMBerrorMsg;
				
			flowTextDisplay = new TextDisplayComponent(infoDisplayText, true);

			gbc2.gridx = 0;
			gbc2.gridy = 0;			
			gbc2.weightx = .5;
			gbc2.weighty = .5;
			gbc2.fill = GridBagConstraints.BOTH;
			gbc2.insets = new Insets(5, 5, 5, 5);
		
			baseContainer.add(flowTextDisplay, gbc2);

			// An AWT component can have only one parent. So baseContainer goes into mainPanel only
			// in console mode; in AWT mode createUI places it in a ScrollPane instead.
			if (myui instanceof ConsoleWizardUI)
				mainPanel.add(baseContainer, BorderLayout.SOUTH);

			if (myui instanceof AWTWizardUI) {
				test1msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));
				test2msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));
				test3msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));
				// Must use the same vtkCheck condition under which test6msgLabel is created;
				// otherwise the label is null.
				if (vtkCheck)  test6msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));
				test7msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));
				test5msgLabel.setFont(new Font("Monospaced", Font.BOLD, 12));

				flowTextDisplay.setFont(new Font("Helvetica", Font.PLAIN, 11));
				this.getContentPane().add(mainPanel, BorderLayout.NORTH);
			}

		} catch (Exception e) {
			logEvent(this, "err", e);
		}

    }	

	/**
	 * Create the UI for the AWT Mode installer, such as the buttons and such,
	 * then be able to view the results of the scan check done in the 
	 * queryEnter method below. The next button is enabled or disabled
	 * depending on whether an error was found.
	 * 
	 * @param event
	 */	
	protected void createUI(WizardBeanEvent event) {

		try {

			logEvent(this, "msg1","AWT Mode: Preparing to display components ...");
			super.createUI(event);

 			// draw the objects
			test1msgLabel.createComponentUI();
			osTextLabel.createComponentUI();
			osnameLabel.createComponentUI();
			test2msgLabel.createComponentUI();
			rxTextLabel.createComponentUI();
			rxInstallTextLabel.createComponentUI();
			test3msgLabel.createComponentUI();
			vtTextLabel.createComponentUI();
			vtInstallTextLabel.createComponentUI();
			test5msgLabel.createComponentUI();
			spaceTextLabel.createComponentUI();
			freeSpaceTextLabel.createComponentUI();
			// Same condition as in initialize; the VTK labels exist only when vtkCheck was true
			// there.
			if (vtkCheck) {
				test6msgLabel.createComponentUI();;
				vtkTextLabel.createComponentUI();
				vtkInstallTextLabel.createComponentUI();
			}
			test7msgLabel.createComponentUI();;
			mmbTextLabel.createComponentUI();;
			mmbInstallTextLabel.createComponentUI();;

			ScrollPane sp = new ScrollPane();
			sp.add(baseContainer);
			this.getContentPane().add(sp, BorderLayout.CENTER);
			flowTextDisplay.createComponentUI();			

			// enable or disable the next button based on the pass
			// or fail of the checks
			if (errorFound)
				disableButtons(event);
			else
				enableButtons(event);

		} catch (Exception e) {
			logEvent(this, "err", e);
		}

	}

	/**
	 * queryEnter method which runs the checks on the system 
	 * for the OS Version, Service pack if applicable, OS RX,
	 * computer free disk space, computers previous vtVersion
	 * installs found and for MMB version before installation begins   
	 *
	 * @param event
	 * @return true if the panel should be shown, i.e. a warning or error was found 
	 */
	public boolean queryEnter(WizardBeanEvent event) {	
		
		try {		
						
			// Only warningFound is reset. errorFound, osWarningFound and the Rx flags keep any
			// true value from an earlier pass, so going back and re-entering cannot clear an
			// error.
			warningFound = false; //reset the value on queryEnter for the back button 

			GenericCustomService service =
				(GenericCustomService) getWizard().getServices().getService(
									"ProductInfo" );
			
			// Must run before VTInstalledChecker, which builds its registry path from ProductName.
			ProductName = (String) service.invokeMethod("getProductName", null, null);
		
			osTest = checkOS();

			// Only OSXPWARN (1) falls in this range. Every code from NTERROR (2) up sets
			// errorFound, which makes queryExit refuse to advance.
			if((osTest >= 1) && (osTest < 2))  
			{
				osWarningFound = true;
				warningFound = true;
			}else if(osTest >= 2) 
			{
				osWarningFound = true;
				osErrorFound = true;			
				errorFound = true;	
				warningFound = true;
			}
			
			//  Rx Check				
			if (!CheckRxInstalled()) { // no Rx Rational RX install found on system
				errorFound = true;
			}

			// V-Tools installed type	
			vtCheck = VTInstalledChecker(); 
			if(vtCheck){
				warningFound = true;
			}
			
			// MMB is required
			mmbCheck = MMBInstalledChecker();	
			if(mmbCheck){
				warningFound = true;
			}
					
			// V-Toolkit check is not run
			vtkCheck = false;
			if (vtkCheck) {
			   errorFound = true;
			} 
			else{
				logEvent(this, "msg1", "vtk Installed on user system not found ");
			}
			
			// Check that the temp drive is accessible
			// and that there's more than spaceNeeded free
			// on the drive for the portion of the install on the drive.
			// For this temp dir is used.
			spaceTest = checkFreeDiskSpace();	
			if (!spaceTest) { // here assume less than 25 MB free
				errorFound = true;
				warningFound = true;
			}

			
		} catch (Exception e) {
			logEvent(this, "err", e);
		}			
		
		// The panel is shown only when some check warned or failed. When everything passes, the
		// wizard moves on without it.
		if(warningFound || errorFound) return true;	
		return false;        
	}

	/**
	 * No error was found, so enable the back and next buttons. 
	 * 
	 * @param event the scanning system check result 
	 */	
	public void enableButtons(WizardBeanEvent event) {

		// Console mode has no buttons to change; there queryExit alone stops the wizard.
		if (event.getUserInterface() instanceof AWTWizardUI) {
			AWTWizardUI ui = (AWTWizardUI) event.getUserInterface();
			ui.getNavigationController().back().setEnabled(true);
			ui.getNavigationController().next().setEnabled(true);
		}
	}

	/**
	 * Any error would halt the install, so user can only cancel at this point. 
	 * Therefore disable the back and next buttons and focus the cancel button  
	 * 
	 * @param event the scanning system check result 
	 */		
	public void disableButtons(WizardBeanEvent event) {

		if (event.getUserInterface() instanceof AWTWizardUI) {
			AWTWizardUI ui = (AWTWizardUI) event.getUserInterface();
			ui.getNavigationController().back().setEnabled(false);
			ui.getNavigationController().next().setEnabled(false);
			// With Back and Next disabled, Cancel is the only way out, so it gets the focus.
			ui.getNavigationController().cancel().requestFocus();
		}
	}

	/**
	 * check the OS used: Windows2000, WindowsXP, Windows NT, Windows98  
	 * Windows ME, other Windows or not Windows before proceeding with the installation.
	 *
	 * @param nothing
	 * @return Record the OS found on the users system.   
	 */	
	protected int checkOS() {

		osname = System.getProperty("os.name");
		if (osname.startsWith("Windows 2000"))
			return OS2000PASS;
		if (osname.startsWith("Windows XP"))
			return OSXPWARN;
		if (osname.startsWith("Windows NT"))
			return NTERROR;
		if (osname.startsWith("Windows Me"))
			return WINERROR;
		if (osname.startsWith("Windows 98"))
			return WINERROR;
		if (!osname.startsWith("Windows"))
			return OSERROR;
		else
			return WINERROR;

	} // end checkOS

	/**
	 * read the service pack level for the OS used from the registry
	 * before proceeding with the installation.
	 *
	 * @param nothing
	 * @return Record the service pack level found found on the users system.   
	 */	
	protected int SPgetter() {

		try {
			String packLevelString = "";
			int cmpIdx = 0;
			Win32RegistryService regService = (Win32RegistryService) getService("win32RegistryService");

			// 4 is HKEY_LOCAL_MACHINE
			if (regService.valueExists(4,
					"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion","CSDVersion")) 
			{
				packLevelString = regService.getStringValue(4,"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion","CSDVersion",false);
				cmpIdx = packLevelString.indexOf("Pack");
			}
			// -1 means "Pack" was not found. With no CSDVersion value, cmpIdx stays 0. Both cases
			// report service pack 0.
			if (cmpIdx <= 0) {
				return 0;
			} else {
				// Skips "Pack" and the character after it. Example: "Service Pack 4" has "Pack" at
				// index 8, so parsing starts at 13 and yields 4. Only the leading digits are
				// parsed, so "6a" yields 6.
				String packDigits = packLevelString.substring(cmpIdx + 5, packLevelString.length());
				int digitEnd = 0;
				while (digitEnd < packDigits.length() && Character.isDigit(packDigits.charAt(digitEnd)))
					digitEnd++;
				packLevel = (digitEnd > 0) ? Integer.parseInt(packDigits.substring(0, digitEnd)) : 0;
				return packLevel;
			}

		} catch (ServiceException se) {
			logEvent(this, "err", se);
		}

		return 0;
	}

	/**
	 * check that the temp drive has spaceNeeded bytes free before proceeding with the installation.
	 *
	 * @param nothing
	 * @return true if space is available or false if not   
	 */
	public boolean checkFreeDiskSpace() {

		String LabelErrorMsg = LocalizedStringResolver.resolve(resourceString,"ErrorTitle");
		String OKLabel = LocalizedStringResolver.resolve(resourceString,"OKLabel");
		String buttons[] = new String[] {	"*" + OKLabel	};

		try {

			//Generate the winDrive with temp in it, such as [C:\\TEMP\\]		
			String tmpDirWin = resolveString("$"+"D"+"("+"temp"+")");
			logEvent(this, "msg1", "Users Temp Directory is set to: "+tmpDirWin);
			// Index just past the colon. For "C:\TEMP\" the colon is at 1, so this is 2 and
			// winDrive becomes "C:".
			int drvSepIdx = tmpDirWin.indexOf(':')+1; //offset past the drive letter		
			FileService fileService = (FileService) getService("fileService");
			winDrive = tmpDirWin.substring(0,drvSepIdx);
			freeSpace = fileService.getPartitionFreeSpace(winDrive);
	
			} catch (Exception e) {
			logEvent(this, "err", e);
		}			
		
		// If the lookup above threw, freeSpace keeps its earlier value. On a first run that is 0,
		// so the check fails.
		if (freeSpace < spaceNeeded) { //here assume less than 25 MB free

			return false;
		}
		return true;
	}

	/**
	 * check that the computer has no V-Tools previously installed before proceeding with the installation.
	 *
	 * @param nothing
	 * @return true if product installed is found or false if not   
	 */
	public boolean VTInstalledChecker() {

		try {

			Win32RegistryService regService = (Win32RegistryService) getService("win32RegistryService");

			// A Release value under this product's Version key counts as a previous install and
			// makes the product row a warning.
			if (regService.valueExists(4, "SOFTWARE\\IBM\\" + ProductName+"\\Version", "Release")) 
			{
				vtVersion = regService.getStringValue(4, "SOFTWARE\\IBM\\"+ ProductName+"\\Version", "Release", false);

				return true;
			}

		} catch (ServiceException se) {
			logEvent(this, "err", se);
		}
		return false;
	}

	/**
	 * check that the computer has at least MMB version 4.1.4 installed.
	 *
	 * @param nothing
	 * @return true if MMB is missing, has no readable version or is older than 4.1.4 
	 */
	public boolean MMBInstalledChecker() {

		String mmbname = null;

		/* MMB Application key
		 HKEY_LOCAL_MACHINE
		-- SOFTWARE
		------IBM
		------------Multimodal Browser (key only)
		---------------Release (value:4.1.4)
		 */

		try {

			Win32RegistryService regService = (Win32RegistryService) getService("win32RegistryService");

			// A missing key or a missing Release value counts as MMB absent, and mmbVersion stays
			// as it was.
			if (regService.keyExists(4,"SOFTWARE\\IBM\\Multimodal Browser")){
				if (regService.valueExists(4, "SOFTWARE\\IBM\\Multimodal Browser", "Release")) {
							
					String foundVersion = regService.getStringValue(4, "SOFTWARE\\IBM\\Multimodal Browser", "Release", false);
									
					logEvent(this, "msg1", "Multimodal Browser found is"+foundVersion);
					
					// Leaves mmbVersion unchanged, so the row shows "Not Installed" only if no
					// earlier call stored a version.
					if (foundVersion == null)
						return true;
					
					// Numeric comparison of each dot-separated part. "4.1.3" is below "4.1.4" and
					// gives a warning, and "4.2" and "4.1.10" pass.
					if (compareVersions(foundVersion, "4.1.4")<0) {
						mmbVersion = foundVersion;
						return true;
					}
					mmbVersion = foundVersion;
				}
				else
				{
					return true;
				}
			}
			else 
			{	
				return true;
			}
		} catch (ServiceException se) {
			logEvent(this, "err", se);
			// A registry failure is treated like a missing MMB, which gives a warning rather than
			// an error.
			return true;
		}

		return false;
	}
	
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = (i < pa.length) ? pa[i] : "0";
			String y = (i < pb.length) ? pb[i] : "0";
			int cmp;
			if (x.matches("\\d{1,18}") && y.matches("\\d{1,18}"))
				cmp = Long.valueOf(x).compareTo(Long.valueOf(y));
			else
				cmp = x.compareTo(y);
			if (cmp != 0)
				return cmp;
		}
		return 0;
	}

	/**
	 * check that the computer has no incompatible Voice Toolkit or Voice Application
	 * Access Toolkit previously installed before proceeding with the installation.
	 *
	 * @param nothing
	 * @return true if product installed is found or false if not   
	 */
	public boolean VTKInstalledChecker() {

		try {

			Win32RegistryService regService = (Win32RegistryService) getService("win32RegistryService");

			// Check for IBM Voice Toolkit v4.1 or higher	
			if ((!regService.keyExists(4,
					"SOFTWARE\\IBM\\Voice Toolkit")) || 
					(!regService.keyExists(4, "SOFTWARE\\IBM\\Voice Toolkit\\Version")) || 
					( !(regService.valueExists(4, "SOFTWARE\\IBM\\Voice Toolkit\\Version", "Release"))))
			{
				//failed check - continue and check for next product
			}else{ // check passed
									
				strVerValue = regService.getStringValue(4, "SOFTWARE\\IBM\\Voice Toolkit\\Version", "Release", false);
				// Overwritten even when the version is then accepted, so the field holds the last
				// Release value read.
				VtkVersionFound = strVerValue;
									
				// 4.1.0, and anything above 4.1.1, counts as incompatible and returns at once.
				// 4.1.1 is accepted but clears vtkInstall. The Voice Application Access Toolkit
				// key is examined only when this key is absent or its version is accepted.
				if (strVerValue.equals("4.1.0")) { 
					VtkProductName = "Voice Toolkit"+VtkVersionFound;
					return true;
				}						
				if(strVerValue.equals("4.1.1"))
				{
					vtkInstall = false;
				}	
				
				logEvent(this, "msg1", "Voice Toolkit version found is"+strVerValue);	
									
				if(strVerValue.substring(0,5).compareTo("4.1.1") > 0) {
					VtkProductName = "Voice Toolkit"+VtkVersionFound;
					return true;	
				}					
			}
			
			// Check for IBM Voice Applicaiton Access Toolkit	
			if ((!regService.keyExists(4,
					"SOFTWARE\\IBM\\Voice Application Access Toolkit")) || 
					(!regService.keyExists(4, "SOFTWARE\\IBM\\Voice Application Access Toolkit\\Version")) || 
					( !(regService.valueExists(4, "SOFTWARE\\IBM\\Voice Application Access Toolkit\\Version", "Release"))))
			{
				// failed check
			}else{ // check passed
									
				strVerValue = regService.getStringValue(4, "SOFTWARE\\IBM\\Voice Application Access Toolkit\\Version", "Release", false);
				VtkVersionFound = strVerValue;
									
				if(strVerValue.equals("4.1.0")) { 
					VtkProductName = "Voice Application Access Toolkit"+VtkVersionFound;
					return true;
				}						
				if(strVerValue.equals("4.1.1"))
				{
					vtkInstall = false;
				}	
				
				logEvent(this, "msg1", "Voice Application Access Toolkit version found is"+strVerValue);	
									
				if(strVerValue.substring(0,5).compareTo("4.1.1") > 0) {
					VtkProductName = "Voice Application Access Toolkit"+VtkVersionFound;
					return true;	
				}					
			}
			
		} catch (ServiceException se) {
			logEvent(this, "err", se);
		}
		return false;
	}


	/**
	 * This method checks which of the RX products :
	 * 
	 * 1. Web Developer (WDW)
	 * 2. Application Developer (ADW)
	 * 3. Software Architect (SAW)
	 * 
	 * are installed, each counting only at Version 6.0 or higher  
	 * 
	 * @return boolean true if there's at least one Rx product installed, false if no Rx product is installed
	 */
	public boolean CheckRxInstalled() {

		try {

			String winRegKey = LocalizedStringResolver.resolve(resourceString,
			"RxBaseRegKey");
			String RxVersionRequired = LocalizedStringResolver.resolve(
					resourceString, "RxVersionRequired");
			String RxVersionLimit = LocalizedStringResolver.resolve(
					resourceString, "RxVersionLimit");

			int radIndex;
			int rwdIndex;
			int rsaIndex;
			int rwdinstalled=0;
			int radinstalled=0;
			int rsainstalled=0;

			String regkeyrwd = "";
			String regkeyrad  = "";
			String regkeyrsa   = "";

			String[] winKeys = null;


			Win32RegistryService regService = (Win32RegistryService) getService("win32RegistryService");

			// The base key comes from the resource bundle. If it is missing, no product is found
			// and the method returns false, unless an earlier call already set a flag.
			if (regService.keyExists(4,winRegKey)) 
			{
	  String[] winSubKeys = regService.getSubkeyNames(4, winRegKey);

	     for (int i=0; i<winSubKeys.length;i++){
	        // Matches a substring of the subkey name. If several subkeys match one product, the
	        // last one in the list wins.
	        if (winSubKeys[i].indexOf("web.developer") != -1 ) {
	          rwdIndex = i;
	          regkeyrwd = winRegKey + "\\" + winSubKeys[rwdIndex];
	          rwdinstalled = 1;
	          logEvent(this, "msg1", "RWD Registry Key used is : HKLM\\"+regkeyrwd);
	        }	          
	        if (winSubKeys[i].indexOf("application.developer") != -1 ) {
	          radIndex = i;
	          regkeyrad = winRegKey + "\\" + winSubKeys[radIndex];
	          radinstalled = 1; 
	          logEvent(this, "msg1", "RAD Registry Key used is : HKLM\\"+regkeyrad);
	        }	          
	        if (winSubKeys[i].indexOf("software.architect") != -1 ) {
	          rsaIndex = i;
	          regkeyrsa = winRegKey + "\\" + winSubKeys[rsaIndex];
	          rsainstalled = 1;  
	          logEvent(this, "msg1", "RSA Registry Key used is : HKLM\\"+regkeyrsa);
	        }	       
	     } // end for
			} // end if
				
			// rwdinstalled means a matching key was found. rwdInstalled is set only when that
			// key's version is at least 6.0.
			if (rwdinstalled != 0) {
	  rwdName = regService.getStringValue(4, regkeyrwd,"name",false);
	  rwdVersion = regService.getStringValue(4, regkeyrwd,"version",false);
		
	   if (rwdName.endsWith("(Windows)")){
	      // 9 is the length of "(Windows)", so "Web Developer (Windows)" becomes "Web Developer".
	      rwdName = rwdName.substring(0,rwdName.length()-9).trim();
	   }
	   // Numeric comparison. "6.0", "6.0.1", "7.0" and "10.0" pass and "5.1" fails.
	   if (compareVersions(rwdVersion, "6.0") >= 0){
	      rwdInstalled = true;     
	   }
	   logEvent(this, "msg1", "RWD Name: "+rwdName);
	   logEvent(this, "msg1", "RWD Version: "+rwdVersion);
			}

			if (radinstalled != 0) {
	  radName = regService.getStringValue(4, regkeyrad,"name",false);
	  radVersion = regService.getStringValue(4, regkeyrad,"version",false);
		
	   if (radName.endsWith("(Windows)")){
	      radName = radName.substring(0,radName.length()-9).trim();
	   }
	   if (compareVersions(radVersion, "6.0") >= 0) {
	      radInstalled = true;     
	   }
	   logEvent(this, "msg1", "RAD Name: "+radName);
	   logEvent(this, "msg1", "RAD Version: "+radVersion);
			}

			if (rsainstalled != 0) {
	  rsaName = regService.getStringValue(4, regkeyrsa,"name",false);
	  rsaVersion = regService.getStringValue(4, regkeyrsa,"version",false);
		
	   if (rsaName.endsWith("(Windows)")){
	      rsaName = rsaName.substring(0,rsaName.length()-9).trim();
	   }
	   if (compareVersions(rsaVersion, "6.0") >= 0){
	      rsaInstalled = true;    
	   }
	   logEvent(this, "msg1", "RSA Name: "+rsaName);
	   logEvent(this, "msg1", "RSA Version: "+rsaVersion);
			}
			
		} catch (Exception e) {
			logEvent(this, "err", e);
		}

		// In this class rxInstalled and the three product flags are only ever set to true. A later
		// call cannot undo an earlier positive result.
		if (rwdInstalled || radInstalled || rsaInstalled) 
		{
			rxInstalled = true;
			return true;		
		} else {
			return false;
		}
	}

	/**
	 * QueryExit Method anyway to not process further and return back
	 * to the previous panel, otherwise the next button will do nothing.  
	 * 
	 * @param event 
	 * 
	 * @return result user requests to be able to continue 
	 */		
	public boolean queryExit(WizardBeanEvent event) {	
		
		// Pairs with disableButtons. The buttons are disabled only in AWT mode, but this refusal
		// also holds in console mode, so any error stops the wizard here in both.
		if (errorFound) 
			return false;

		return true;
	}


	/**
	 * Build method to build custom components required during installation
	 *
	 *@param support
	 */

	public void build(WizardBuilderSupport support) {

		try {
			String buildRoot= resolveString("$A("+ "BUILD_ROOT"+")");
			String SRCLOC = resolveString("$A("+ "SRCLOC"+")");
			System.out.println("MESSAGE:        $A(BUILD_ROOT) alias is set to: " +buildRoot);
			
			System.out.println("Adding Resource Icons...");
			// Registered at build time under the names that initialize later loads with
			// getResource.
			support.putResource(buildRoot+"\\"+SRCLOC+"\\install\\install\\images"+"\\"+"pass_icon.gif", "pass_icon.gif");
			support.putResource(buildRoot+"\\"+SRCLOC+"\\install\\install\\images"+"\\"+"fail_icon.gif", "fail_icon.gif");
			support.putResource(buildRoot+"\\"+SRCLOC+"\\install\\install\\images"+"\\"+"warn_icon.gif", "warn_icon.gif");
			System.out.println("Finished Adding Resource Icons");
			
		} catch (IOException e) {
			logEvent(this, "err", e);	
		}
	}
}
