/*
 * Supplies the installer's user-facing text as a java.util.ListResourceBundle, a fixed table of
 * key and message pairs that ResourceBundle.getBundle loads under this class's fully qualified
 * name and serves through getString. Callers look up labels, panel text, warnings and error
 * messages by key, and entries carrying {0} or {1} are patterns that the caller must fill. The
 * class keeps no state beyond the static table. The _en bundle in the same package carries the
 * same keys, so this base table is the last fallback in the getBundle search and answers only when
 * no matching locale bundle exists.
 */
package com.ibm.multimodal.install.beans;

import java.util.ListResourceBundle;

/**
 * Must stay public with a public no-argument constructor, here the implicit one, because
 * ResourceBundle.getBundle builds the class name from the base name and creates the instance by
 * reflection. Renaming or moving the class changes the base name that every caller has to pass to
 * getBundle.
 */
public class MsgResources extends ListResourceBundle {
	/**
	 * ListResourceBundle calls this lazily on the first lookup and copies each row into a hash
	 * map, so row order does not matter and every later lookup goes through that map. A row whose
	 * key or value is null makes that first load throw NullPointerException. For example,
	 * getString("ErrorTitle") returns "ERROR", while a key absent from this table and from any
	 * parent bundle makes getString throw MissingResourceException.
	 */
	public Object[][] getContents() {
		// Every instance returns the same static array, so the rows are built once per class load
		// and shared. The base class reads them only during its first lookup, so changing the
		// array after that does not alter answers an instance already serves.
		return contents;
	}

	/**
	 * Each inner array is one {key, value} row: the key must be a String, and the value is handed
	 * back unchanged, so getString works because every value here is a String. Parts joined with +
	 * are folded into one constant at compile time, and embedded \n runs print as line breaks or
	 * blank lines. For example, MessageFormat.format applied to the "spaceRequired" pattern with
	 * the arguments "50" and "C:" yields "...at least 50 megabytes of space on the C: drive.".
	 * Unformatted, the braces show literally, and MessageFormat treats an apostrophe as a quote,
	 * so a new apostrophe in a pattern must be doubled.
	 */
	static final Object[][] contents = { {

			"IBMCopyright",
			"Copyright (c) IBM Corporation 2000, 2005" },

	{
		"OKLabel",
		" OK " },

	{
		"ErrorTitle",
		"ERROR" },
		
	{
		"NoPathEntered",
		"You need to enter a product destination path."},

	{
		"InvalidPath",
		"This is an invalid destination path."},

	{
		"NoDirInPath",
		"The destination path must contain the destination directory\nin which you want to install the product."},

	{
		"PathTooLong",
		"The destination path is too long.\nThe maximum length is 100 characters."},

	{
		"DirLevelError",
		"The destination path has too many (more than 5) subdirectory levels."},

	{
		"DriveError",
		"The drive specified is not a fixed local hard drive.\nPlease select a fixed local hard drive."},

	{
		"instOKMessage",
		"All requirements have been met.  Click Next to continue with installation."},

	{
		"instWarnWinXP",
		"WARNING: You are running on Microsoft Windows XP.  Although the installation can continue, the WebSphere Voice Toolkit is not supported on Microsoft Windows XP.\n"},	
	{
		"instErrNotWin",
		"FAIL: You are running a non-supported operating system. Installation will not continue. See the README for more information.\n"},

	{
		"instErrWin",
		"FAIL: You are running a non-supported Microsoft Windows operating system. Installation will not continue. See the README for more information.\n"},

	{
		"instErrUnknown",
		"FAIL: You are running a non-supported operating system. Installation will not continue. See the README for more information.\n"},


	{
		"ProductName",
		"Multimodal Browser"},

	{
	"ProductVersion",
	"4.1.4"},

	{
		"VoiceServerSDK",
		"WebSphere Voice Server SDK"},

	{
		"MultimodalToolkit",
		"Multimodal Browser"	},

	{
		"MTNotInstalled",
		"Not Installed" },

	{
		"MTInstalled",
		"Version {0} installed"},

	{
		"MTWarning",
		"WARNING: The Multimodal Browser is already installed on your system. If you continue, this installation will overwrite it.\n" },
	{
		"VoiceToolkit",
		"Voice Toolkit"},
		
	{
		"VTNotInstalled",
		"Not Installed"},
		
	{
		"VTOldVersionInstalled",
		"Old Version Installed"
	},
	{
		"VTOldVersionError",
		"WARNING: The version of the IBM WebSphere Voice Toolkit installed on your system is older than 3.1.\n"},
	{
		"VTNotInstalledError",
		"WARNING: The IBM Websphere Voice Toolkit is recommended for this install.\n"},	

	{
		"VTGoodVersionInstalled",
		"Version {0} installed"
	},
	{	
		"MultimodalUpdate",
		"Multimodal Toolkit"
	},
	{
		"MUNotInstalled",
		"Not Installed" },
	{
		
		"MUInstalled",
		"Version {0} installed"},

	{
		"MUNotInstalledError",
		"WARNING: The Multimodal Toolkit is recommended for this install.\n"},

	{
		"SDKVersionRequired",
		"3.1"
	},

	{
		"SDKInstalled",
		"WebSphere Voice Server SDK is installed." },

	{
		"SDKNotInstalled",
		"Not Installed"
	},
	{
		"SDKInstalled",
		"Version {0} installed"
	},

	{
		"SDKPreInstalled",
		"Version {0} installed"
	},


	{
		"SDKPreWarning",
		"WARNING: The installed version of the WebSphere Voice Server SDK is not supported by the WebSphere Voice Toolkit. See the README for more information.\n" },

	{
		"SDKNotInstalledWarning",
		"WARNING: The WebSphere Voice Server SDK is not installed. See the README for more information.\n"},
	{
		"SDKProblemInstall",
		"Corrupt or missing envsetup.properties file"
	},
	{
		"SDKProblemWarning",
		"WARNING: The WebSphere Voice Server SDK file \"envsetup.properties\" is corrupt or missing. It needs to be uninstalled and reinstalled to work properly.\n" },

	{
		"SP",
		" SP " },

	{
		"tempSpace",
		"Temp Space"},

	{
		"spaceRequired",
		"FAIL: Insufficient temporary space. You need to have at least {0} megabytes of space on the {1} drive.\n"},

		{
			"instErrFreespace",
			"There is not enough space available on the {0} drive to install the WebSphere Voice Toolkit.\n \n"+
			"You have {1} available. Please consult the README file for disk space requirements."},

	{
		"WarningInstMsg",
		"NOTICE:  It is strongly recommended that you close all other applications before continuing with this installation."},

	{
                "IBMLegalMsg",
                "This Program is licensed under the terms of the license " +
                "agreement accompanying the Program.  This license agreement will " +
                "be located in a \"\\License_mm\" program directory or provided as a " +
                "printed license agreement."},


	{
                "WelcomePanelWarning",
                "WARNING: This program is protected by copyright law " +
                "and international treaties.\n" +
                " Unauthorized reproduction or distribution of this " +
                "program, or any portion of it, may result in " +
                "severe civil and criminal penalties, and will be " +
                "prosecuted to the maximum extent possible under " +
                "law.\n"},


	{	"InstCanceledMsgAWT",
		"The installation for the {0} was canceled.\n\n" +
		"Click Finish to exit the installation wizard."
		},

   	{	"InstCanceledMsgConsole",
		"The installation for the {0} was canceled.\n\n" +
		"\n\n"
		},

	{	"InstFinishedMsgAWT",
		"Thank you for installing the {0}."},

	{	"InstFinishedMsgConsole",
		"Thank you for installing the {0}.\n"},

	{	"InstFinishedAdditionalMsg",
		""
	},
	
	{ "InstCompleteError",
		"Installation Completed with Errors"
	},

	{	"SystemUpdateMsg",
		"Performing system updates..."},


	{	"PASS",
		"PASS!   "},


	{	"FAIL",
		"FAIL!   "},


	{	"WARNING",
		"WARNING!"},


	{	"NotSupported",
		"Not Supported"},


	{	"SpaceError",
		"Not enough space on your temp drive!"},


	{	"opsyslabel",
		"Operating System"},


	{	"MBytesLabel",
		"MBytes"},


	{		"MegaBytesLabel",
		"{0} MBytes"},

	{		"SpaceWarning",
		"\n\n" +
		"\n\n" +
		"NOTE: The installation progress bar may remain at 0% or 1%" +
		" for several minutes while the image file is being unpacked."
		},
		
	{		"PreDestinationDirectory",
			"\n\nThe Multimodal Browser will be installed at\n {0}."
		},
	
	{		"KeepOrRemoveTitle",
			"Keep or remove project files and Reusable Dialog Components"
		},
		
		{		"ExplainProject",
			"\n\nKeep your voice project directories and files if you plan to re-install" +
			" the IBM WebSphere Voice Toolkit and continue working with them.\n"
		},

		{		"ExplainRDC",
			"Reusable Dialog Components are a basic set of subdialogs and templates" +
			" that provide VoiceXML source code for common functions." +
			" Keep the Reusable Dialog Components only if you modified the source " +
			"files and want to continue using them when you re-install the "+
			"IBM WebSphere Voice Toolkit.\n"
		},
		
		{		"ExplainBackupRDC",
			"\n\n\n\nReusable Dialog Components are a basic set of subdialogs and templates" +
			" that provide VoiceXML source code for common functions. " +
			"Back up the Reusable Dialog Components only if you modified the source " +
			"files and want to continue using them when you re-install the "+
			"IBM WebSphere Voice Toolkit. Back ups will be saved in:\n{0}.\n" 
		},	
		
		{		"RemoveProjectFilesQuestion",
			"Keep project directories and files CREATED BY YOU."
		},	
		
		{		"RemoveRDCFilesQuestion",
			"Keep Reusable Dialog Component directories and files."
		},	

		{		"BackupRDCFilesQuestion",
			"Back up Reusable Dialog Component files."
		},

		{		"PreSDKInstalled",
				"You have the WebSphere Voice Server SDK version {0} installed on your machine. Certain features of the WebSphere Voice Toolkit rely on functionality that is "+
				"provided by the WebSphere Voice Server SDK version {1}. For information about the functions that are affected and how you can get the WebSphere Voice Server SDK version {1}, see the Readme document from this product."

		},
		{		"NoSDKWarning",
				"The WebSphere Voice Server SDK version {0} is not installed on your machine. Certain features of the WebSphere Voice Toolkit rely on functionality that is "+
				"provided by the WebSphere Voice Server SDK version {0}. For information about the functions that are affected and how you can get the WebSphere Voice Server SDK version {0}, see the Readme document from this product."

		},
		{		"SDKCorruptWarning",
				"The WebSphere Voice Server SDK installed on your machine appears to be corrupt. Please try to uninstall and then reinstall the WebSphere Voice Server SDK version {0} on your machine. "+
				"For information on how you can get the WebSphere Voice Server SDK version {0}, see the Readme document from this product."
		},
		{		"CharError",
				" is not a valid character for a directory name."
		},	
		{		"NotAnAdminMsg",
				"The system has detected that you do not have Administrator rights. You must have Administrator rights to install the IBM WebSphere " +
				"Voice Toolkit. Contact your system Administrator.\n\nPlease refer to the README for other installation information."
		},
		{		"NotAnAdminTitle",
				"The installation cannot continue!"
		},					
		{
				"NextTextAWT",
				"\n\n\nClick Next to continue."
		},
		{
				"BackupRemoveQuestion",
				"A backup directory already exists. Do you want to delete it?"
		},
		{
				"DeleteDirectory",
				 "Delete the directory"
		},
		{
				"FinishTextAWT",
				 "\n\n\n\nClick Finish to exit the installation wizard."
		},
		{
				"InstallCanceledTitle",
				"Installation Canceled"
		},
		{
				"InstallSuccessfulTitle",
				"Installation Successful"
		},
		{
			"UnInstTitle",
			"Welcome to the InstallShield Wizard for the {0}"
		},
		{
			"UnInstMsg",
			"The InstallShield Wizard will uninstall the {0} from your computer."
		},
		{
			"UnInstContinue",
			"\n\n\n\nClick Next to uninstall the {0}."
		},
		{
			"UnInstallSuccessfulTitle",
			"Uninstall Successful"
		},
		{
			"UnInstallFinishedMsg",
			"The {0} has been uninstalled successfully."
		},
		{
            "OperaRunningTitle",
            "Warning: Opera is in use"
		},
		{
            "OperaRunningMessage",
            "The opera browser is currently in use.\n"+
            "Please close the opera browser window and retry."
		},
		{
            "OperaInstallRetryButtonText",
            "Retry"
		},
		{
            "OperaInstallIgnoreButtonText",
            "Ignore"
		},
		{
         "NetfrontRunningTitle",
         "Warning: NetFront is in use"
		},
		{
         "NetfrontRunningMessage",
         "The netfront browser is currently in use and cannot be installed.\n"+
         "Please close the netfront browser window and retry."
		},
		{
         "NetfrontInstallRetryButtonText",
         "Retry"
		},
		{
         "NetfrontInstallIgnoreButtonText",
         "Ignore"
		}
	};


}
