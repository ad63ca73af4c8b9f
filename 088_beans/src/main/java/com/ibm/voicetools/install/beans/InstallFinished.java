/*
 * Builds the wizard's closing panel, choosing canceled or successful texts by whether the
 * InstallCanceled environment variable reads "true", and AWT or console variants by the wizard's
 * UI type. initialize creates every text field and must run before createUI or consoleInteraction,
 * which use those fields; consoleInitialize calls it for console runs. The canceled flag is
 * deleted once the panel is built. exited reads the installation directory from the Windows
 * registry and runs an executable there, waiting for it to finish.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardBean;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.system.SystemUtilService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.TextDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.io.File;

/**
 * User displayable panel following the install
 * that displays a finished message.
 * If the install was canceled, the variable
 * InstallCanceled is set true, and a different
 * message is displayed.
 */
public class InstallFinished extends ExtendedWizardPanel 
      implements  ConsoleWizardBean {

  /**
   * Bundle base name for every resolve call here; each key used below must exist in MsgResources.
   */
  String resourceString =
          "com.ibm.voicetools.install.beans.MsgResources";
  String[] cmd = { "" };

  TextDisplayComponent installFinishedTitle = null;
  TextDisplayComponent installFinishedMsg = null;
  TextDisplayComponent InstFinishedAdditionalMsg = null;
  TextDisplayComponent FinishTextAWT = null;

  /**
   * Console entry point: runs the same initialize as the AWT path so the fields exist before
   * consoleInteraction; exceptions are logged, not thrown.
   */
  public void consoleInitialize(WizardBeanEvent evt) {
    try {
      initialize();
    } catch(Exception e) {
      logEvent(this, "err", e);
    }
    return;
  }

  /**
   * Prints title, message and additional text in that order; the Finish hint is skipped because
   * only AWT builds it.
   */
  public void consoleInteraction(WizardBeanEvent evt) {
    try {
      installFinishedTitle.consoleInteraction();
      installFinishedMsg.consoleInteraction();
      InstFinishedAdditionalMsg.consoleInteraction();
    } catch(Exception e) {
      logEvent(this, "err", e);
    }
    return;
  }


  protected void initialize() {
    super.initialize();

    try {
      WizardUI wizUI = getWizard().getUI();

      if (wizUI instanceof AWTWizardUI) {
        getContentPane().setLayout(new BorderLayout());
      }

      Panel finishedPanel = new Panel(new BorderLayout());
      // GridLayout(4,0) gives four rows and as many columns as needed; AWT adds four texts (title,
      // message, additional, Finish hint), the console three.
      Panel finishedPanel2 = new Panel(new GridLayout(4,0));
      // Only the exact value "true" selects the canceled texts; any other value, or a failed
      // lookup, selects the successful ones.
      if ( checkEnvAnswer("InstallCanceled") ) {

	installFinishedTitle = new TextDisplayComponent(
                                LocalizedStringResolver.resolve(
	                          resourceString, "InstallCanceledTitle"),
 		                  		true); 

        // The AWT canceled message tells the user to click Finish, while the console one ends in
        // blank lines; both get the resolved ProductName as {0}.
        if (wizUI instanceof AWTWizardUI) {
		installFinishedMsg = new TextDisplayComponent(
	                          LocalizedStringResolver.resolve(
			              resourceString, "InstCanceledMsgAWT",
					new String[] { LocalizedStringResolver.resolve(
 		                          resourceString, "ProductName"),
 						} ), true);
		} 
	  else if (wizUI instanceof ConsoleWizardUI) { 						
        	installFinishedMsg = new TextDisplayComponent(
		                         LocalizedStringResolver.resolve(
			                    resourceString, "InstCanceledMsgConsole",
						new String[] { LocalizedStringResolver.resolve(
	        	                    resourceString, "ProductName"),
					} ), true); 		
		}
              finishedPanel2.add(installFinishedTitle);
		finishedPanel2.add(installFinishedMsg);
		logEvent(this, "msg1", "Multimodal VoiceToolkit Install was canceled.");
	}
	else {
	  installFinishedTitle = new TextDisplayComponent(
                                LocalizedStringResolver.resolve(
 			                  resourceString, "InstallSuccessfulTitle"),
                    			true);

        if (wizUI instanceof AWTWizardUI) {
		installFinishedMsg = new TextDisplayComponent(
 			                   LocalizedStringResolver.resolve(
			                     resourceString, "InstFinishedMsgAWT",
					new String[] {LocalizedStringResolver.resolve(
                       		           resourceString, "ProductName"),
						} ), true);
		} 
  	  else if (wizUI instanceof ConsoleWizardUI) {	
        	installFinishedMsg = new TextDisplayComponent(
			                   LocalizedStringResolver.resolve(
                                         resourceString, "InstFinishedMsgConsole",
					new String[] { LocalizedStringResolver.resolve(
                 	            resourceString, "ProductName"),
					} ), true); 		
		}
              finishedPanel2.add(installFinishedTitle);
		finishedPanel2.add(installFinishedMsg);
		logEvent(this, "msg1", "MultiModal VoiceToolkit Install was successful.");
	}
 	   // Built after either branch, so both outcomes show it; its text announces the program run
 	   // that exited starts.
 	   InstFinishedAdditionalMsg = new TextDisplayComponent(
	     		                  LocalizedStringResolver.resolve(
                                      resourceString, "InstFinishedAdditionalMsg",
                                      new String[] { LocalizedStringResolver.resolve(
                                      resourceString, "ProductName"),
                                      } ), true);
	    finishedPanel2.add(InstFinishedAdditionalMsg);

      // Only AWT gets the Finish hint in the fourth grid row; under the console this field stays
      // null.
      if (wizUI instanceof AWTWizardUI) {
		  FinishTextAWT = new TextDisplayComponent(LocalizedStringResolver.resolve(
                                 		  resourceString, "FinishTextAWT"), true);
        	finishedPanel2.add(FinishTextAWT);
      } 

	finishedPanel.add(finishedPanel2, BorderLayout.CENTER);

      // set the fonts
      if (wizUI instanceof AWTWizardUI) {
 		// Only AWT sets the bold fonts and attaches the panel; console texts reach the user
 		// through consoleInteraction instead.
 		installFinishedTitle.setFont(new Font("Dialog", Font.BOLD, 12));
		InstFinishedAdditionalMsg.setFont(new Font("Dialog", Font.BOLD, 12));
		getContentPane().add(finishedPanel, BorderLayout.CENTER);
      }
      SystemUtilService systemUtilService = null;
      systemUtilService = (SystemUtilService)this.getService(
 				       "systemUtilService");
      // The flag is cleared once it has been read, so it cannot pick the canceled texts on a later
      // pass. All steps above share one catch that only logs errors, so any exception before this
      // point skips the delete too.
      systemUtilService.deleteEnvironmentVariable("InstallCanceled");
	
	} catch (Exception e) {
      logEvent(this, "err", e);
    }
  }

/**
 * Creates each text component's UI after the base panel's; it touches all four fields, including
 * the AWT-only Finish hint.
 */
protected void createUI(WizardBeanEvent evt) {
    try {
      super.createUI(evt);
      installFinishedTitle.createComponentUI();
	  installFinishedMsg.createComponentUI();
	  InstFinishedAdditionalMsg.createComponentUI();
	  FinishTextAWT.createComponentUI();	
    } catch(Exception e) {
      logEvent(this, "err", e);
    }
return;

}

/**
 * Launches the executable in the installed directory with -clean, using that directory as the
 * working directory, and waits; any exception is logged and the wizard goes on.
 */
public void exited(WizardBeanEvent evt) {

	try {

	Win32RegistryService registryService = null;
      registryService = (Win32RegistryService)this.getService(
 				         "win32RegistryService");
	// InstallDir under this key supplies the directory used for both the executable path and the
	// working directory.
	String productInstallDir = registryService.getStringValue(4,
                        "SOFTWARE\\IBM\\IBM WebSphere Multimodal Toolkit\\Installation Directory", 
						"InstallDir", false);
      File rsdpDirectory = new File(productInstallDir);
	String workingDirectory = productInstallDir; 
	String productExe = productInstallDir + "\\rationalsdp.exe"; 
      logEvent(this, "msg2", "workingDirectory: " + workingDirectory);
	// The array form of exec passes each element as one argument, so a path with spaces is not
	// split; the null environment makes the child inherit this process's environment.
	String[] command = { productExe, "-clean" };
	Runtime rt = Runtime.getRuntime();
	Process proc = rt.exec(command, null, rsdpDirectory);

	// Blocks until the launched process ends; its exit code is not checked.
	proc.waitFor();	
 
	} catch (Exception e) { 
		logEvent(this, "err", e);
}
}	


/* Returns true if the named environment variable is set to "true". */
public boolean checkEnvAnswer(String name) {

      // The empty default makes a failed service lookup compare unequal to "true", so the method
      // returns false.
      String checkEnvValue = "";
        SystemUtilService systemUtilService = null;
	try {
	systemUtilService = (SystemUtilService)this.getService(
                                    "systemUtilService");
     	checkEnvValue = systemUtilService.getEnvironmentVariable(name);
	} catch(Exception e) {
      logEvent(this, "err", e);
    }
	// Exact, case-sensitive match: "true" gives true, "TRUE" gives false.
	if ( checkEnvValue.equals("true") )
		return true;
	else
		return false;
   }


}
