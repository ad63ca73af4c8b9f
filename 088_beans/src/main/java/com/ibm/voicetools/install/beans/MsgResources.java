/*
 * Holds the installer's English texts and a few settings as key/value pairs in a
 * ListResourceBundle. The panels in this package look them up by key through
 * LocalizedStringResolver, with this class's name as the bundle base name. Texts with {0} or {1}
 * take arguments passed with the lookup; InstallFinished, for instance, passes the resolved
 * ProductName as {0} of InstFinishedMsgAWT. Likewise VersionInstalled with the argument "6.0"
 * reads "Version 6.0 installed", and MegaBytesLabel with 512 reads "512 MBytes". The only behavior
 * is getContents handing the static table to the bundle machinery.
 */
package com.ibm.voicetools.install.beans;

import java.util.ListResourceBundle;

/**
 * Resource bundle for text messages.
 */
public class MsgResources extends ListResourceBundle {

  /**
   * Public no-argument constructor, which ResourceBundle.getBundle needs to create a class-based
   * bundle by name; it sets no state of its own.
   */
  public MsgResources() {
    // Nothing is stored per instance; all data lives in the static contents array.
    super();
  }

  /**
   * ListResourceBundle calls getContents to build its key lookup; the base declares it protected
   * and this override widens it to public, which Java allows.
   */
  @Override
public Object[][] getContents() {
    // Returns the shared static array itself, not a copy, so every instance and caller sees the
    // same rows.
    return contents;
  }

  /**
   * Each row is a {String key, value} pair. Most values are display text, but some hold data
   * instead: Version, VTKVersionRequired, RxVersionRequired and RxVersionLimit hold version
   * strings, and RxBaseRegKey holds a path in registry form. Leading \n sequences, as in
   * FinishTextAWT, add blank lines above the text. The panels here look up ProductName,
   * InstallCanceledTitle, InstallSuccessfulTitle, the four InstCanceled and InstFinished message
   * variants, InstFinishedAdditionalMsg, FinishTextAWT, NextTextAWT, MMNotInstalledTitle and
   * MMNotInstalledMsg, so renaming any of these keys breaks those lookups.
   */
  static final Object[][] contents = {
	// Common items

    {"IBMCopyright", "(c) Copyright IBM Corporation 2000, 2005. All" +
    		" Rights Reserved. Note to U.S." +
    		"Government Users Restricted Rights - Use, duplication or disclosure restricted by" +
    		" GSA ADP Schedule Contract with IBM Corp."},
    
    {"ProductName","IBM WebSphere Multimodal Toolkit"},         

    {"OKLabel"," OK "},	
	{"Version","6.0.0"},
    {"ErrorTitle", "ERROR"}, 

    {"instWarnWinXP",
     "WARNING: You are running on Microsoft Windows XP.  " +
     "Although the installation can continue, the {0} is not supported " +
     "on Microsoft Windows XP.\n\n"
     },

    {"instErrNotWin",
     "FAIL: You are running a non-supported operating system. Installation "+
     "will not continue. See the README for more information.\n\n"
     },

    {"instErrWin",
     "FAIL: You are running a non-supported Microsoft Windows operating system. "+
     "Installation will not continue. See the README for more information.\n\n"
     },

    {"instErrUnknown", 
     "FAIL: You are running a non-supported operating system. Installation "+
     "will not continue. See the README for more information.\n\n"
     },

	{"IBMEvvSDK", "IBM Embedded ViaVoice SDK"}, 
 	// VERIFYOPSYS
    {"NotInstalled", "Not Installed"}, // VERIFYVERSION
    {"VersionInstalled", "Version {0} installed"},

	// VTKVERIFY
	{"VTWarning",
	 "WARNING: The {0} is already installed on your system. " +
	 	"If you continue, this installation will overwrite it.\n\n"
	 },

	{"VTReleaseError",
	 "FAIL: An installed version of the {0} has been detected.  " +
	 "You must first uninstall that version before you can install this version.\n\n"
	 },

	{"VtkProduct", "Voice Toolkit"},
	{"VtkVersion", "Version {0} "},

    {"SDKInstalled", "IBM Embedded ViaVoice SDK is installed."},

    {"SDKNotInstalledWarning", 
     "WARNING: Required IBM Embedded ViaVoice SDK is not installed. " +
     "See the README for more information.\n\n"
     },

	{"SP", " SP "},
	{"tempSpace", "Temp Space"},
    {"spaceRequired", "FAIL: Insufficient temporary space. You need to have " +
     "at least {0} megabytes of space on the {1} drive.\n\n"
     },

    {"WarningInstMsg",
     "NOTICE:  It is strongly recommended that you close all other applications "+
     "before continuing with this installation."
     },

    {"IBMLegalMsg","This Program is licensed under the terms of the license "+
     "agreement accompanying the Program.  This license agreement will be " +
     "located in a \"\\License_mm\" program directory or provided as a printed " +
     "license agreement."
     },

    // MM WelcomePanel

    // MMWELCOME
    {"WelcomePanelWarning",
	 "WARNING: This program is protected by copyright law and international treaties.\n "+
     "Unauthorized reproduction or distribution of this program, or any portion of it, may "+
     "result in severe civil and criminal penalties, and will be prosecuted to the maximum "+
     "extent possible under law.\n"
     },

    // common finished messages
    {"InstCanceledMsgAWT",
     "The installation for the {0} was canceled.\n\nClick Finish to exit " +
     "the installation wizard."
     },

    {"InstCanceledMsgConsole",
     "The installation for the {0} was canceled.\n\n\n\n"
     },

    {"InstFinishedMsgAWT", "Thank you for installing the {0}."},

    {"InstFinishedMsgConsole", "Thank you for installing the {0}.\n"
    },

	{"InstFinishedAdditionalMsg", "\n\nWhen you exit the installation "
		+ "wizard, Rational SDP will run to update the configuration. This "
		+ "will take a few minutes. Once the workspace is available the "
		+ "installation is complete and you may exit Rational SDP."
		},


    // messages for console
    {"SystemUpdateMsg", "Performing system updates..."},
    {"PASS", "PASS!   "},
    {"FAIL", "FAIL!   "},
    {"WARNING", "WARNING!"},
    {"NotSupported", "Not Supported"},
    {"SpaceError", "Not enough space on your temp drive!"},
    {"opsyslabel", "Operating System"},
    {"MBytesLabel", "MBytes"},
    {"MegaBytesLabel", "{0} MBytes"},

    // Pre Light Rational
    // destination and other messages
    {"PreDestinationTitle", "Destination Directory"},
    {"PreDestinationDirectory",
     "The {0} must be installed into the IBM WebSphere Studio " +
     "directory, which Setup has found at the following location:" +
     "\n\n\n{1}"},
	
     {"PreDestinationContinue", "\n\n\n\nClick Next to continue installation."},


	// Common error
	{"NotAnAdminMsg", "Setup has detected that you do not have Administrator rights. "+
	 "You must have Administrator rights to install the {0}. Contact your system Administrator.\n\n" +
	 "Please refer to the README for other installation information."
	 },
	{"NotAnAdminTitle", "The installation cannot continue!"},

	{"NextTextAWT", "\n\n\n\nClick Next to continue."},
	{"FinishTextAWT", "\n\n\n\nClick Finish to exit the installation wizard."},

        // Used to check version of VTK installed against
      	{"VTKVersionRequired", "4.1"},
	
	// NRV
	{"NotRequiredVersionMsg", 
	  "Setup has detected that you do not have the IBM WebSphere Voice Toolkit {0} installed.  "
	+ "You must first install the IBM WebSphere Voice Toolkit {0} "
	+ "in order to continue installation of the {1}.\n\n" 
	+ "Please refer to the {1} README for other installation information."},

	{"NotRequiredVersionTitle", "IBM WebSphere Voice Toolkit {0} not detected!"},

	{"MMNotInstalledTitle", "Multimodal Browser Reminder"},
 	{"MMNotInstalledMsg", 
 	"As a reminder, you should install the Multimodal Browser before you create any " +
 	"Multimodal applications.  Failure to install the Multimodal Browser " +
 	"will inhibit your ability to test your Multimodal applications in a Web " +
 	"simulator.\n\n" +
 	"See the README for more information."},


	{"InstallCanceledTitle", "Installation Canceled"},
      {"InstallSuccessfulTitle", "Installation Successful"},
	 
	// Prompt for amount of freespace
	{"FreespaceError",
	 "There is not enough space available on the {0} drive to install the {1}.\n" +
	 " \nYou have {2} available. Please consult the README file for disk space requirements."
	 },

	{"ErrorTitle", "Error"},

	// UnInstaller prompt and completion messages 
	{"UnInstTitle", "Welcome to the InstallShield Wizard for the {0}"},
     {"UnInstMsg", "The InstallShield Wizard will uninstall the {0} " +
			 "from your computer."},
	{"UnInstContinue", "\n\n\n\nClick Next to uninstall the {0}."},

	{"UnInstallSuccessfulTitle", "Uninstall Successful"},
      {"UnInstallFinishedMsg", "The {0} has been uninstalled successfully."},

    {"RxBaseRegKey", "SOFTWARE\\IBM\\Rational\\Software Development Platform\\"
                +"products"},

    {"RxAllThreeInstalled", "RWD & RAD & RSA"},

    {"RWDRADInstalled", "RWD & RAD"},

    {"RWDRSAInstalled", "RWD & RSA"},

    {"RADRSAInstalled", "RAD & RSA"},

    {"RADInstalled", "Rational Application Developer"},

    {"RWDInstalled", "Rational Web Developer"},

    {"RSAInstalled", "Rational Software Architect"},

    {"RxNotInstalled", 
     "FAIL: You must have a compatible Rational IDE installed. " 
     +"See the README for more information.\n\n"
     },
	  
    {"RxNoneInstalled", "RWD {0} or RAD {0} or RSA {0}"},

// remember to check similar entries below

    {"RxVersionRequired", "6.0"},


    {"RxVersionLimit", "6.0"},

    {"DestTitle",
     "The {1} must be installed into the {0} directory, " +
     "which Setup has found at the following location:" +
     "\n\n\n"},

    {"NextTextAWT", "Click the Next button to continue."},

    {"InstallNote", "Install {0} on directory:"},

    {"RationalRunningTitle", "Warning: Rational SDP is in use"},

    {"RationalRunningMessage", "Rational SDP is currently in use." +
     "\nPlease close the Rational SDP application and click OK to continue."}

	
};
}
