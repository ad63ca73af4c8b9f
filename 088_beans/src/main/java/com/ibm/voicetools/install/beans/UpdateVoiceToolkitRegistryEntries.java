package com.ibm.voicetools.install.beans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Writes the product registry keys to a temporary regupdate.reg file in the install destination,
 * imports it silently with regedit, then deletes the file.
 */
public class UpdateVoiceToolkitRegistryEntries extends WizardAction {
 
	String resourceString = "com.ibm.voicetools.install.beans.MsgResources";	
	String destName = "";
	String newDestName = "";    // destination with backslashes escaped for the .reg file.
	String newDestShortName = "";
	String productVersion = "";
	String productName = "";
	String newEnginePath = "";


/**
 * Writes the product registry entries to a .reg file and imports it with regedit.
 */
public void execute(WizardBeanEvent evt) {

		getState().setStatusDescription((String)LocalizedStringResolver.resolve(resourceString,"SystemUpdateMsg"));

        //Update the Version and Release keys in registry
		try {
		// Delay statement
		Thread.sleep(1000L); // 1sec
		GenericCustomService ProductInfo = (GenericCustomService)getWizard().getServices().getService("ProductInfo");

		destName = (String) ProductInfo.invokeMethod("getProductDestination",null,null);

		// Escape backslashes for the .reg file format.
		char[] src1 = destName.toCharArray();
		// Doubles each backslash, since .reg string values treat backslash as an escape; C:\WMT
		// becomes C:\\WMT. Appends to newDestName, so it relies on the field starting empty.
		for (int j = 0; j < destName.length(); j++) {
			newDestName = newDestName + src1[j];
			if (src1[j] == '\\') {
				newDestName = newDestName + '\\';
			}
		}
		productVersion = (String) ProductInfo.invokeMethod("getProductVersion",null,null);
		productName = (String) ProductInfo.invokeMethod("getProductName",null,null);
		//newDestName is used later for register Installdir.
		//newEnginePath is used for register engines path.
		String enginePath = destName + "\\eclipse\\plugins\\com.ibm.evtools.engines.evv_6.0.0\\os\\win32\\engines";
		
		// Escape backslashes for the .reg file format.
		char[] src2 = enginePath.toCharArray();
		for (int j = 0; j < enginePath.length(); j++) {
			newEnginePath = newEnginePath + src2[j];
			if (src2[j] == '\\') {
				newEnginePath = newEnginePath + '\\';
			}
		}
		Win32RegistryService serv = (Win32RegistryService) getService("win32RegistryService"); 
		} catch (Exception e) {logEvent(this, "err", e); return;}
	try {
       PrintStream regFile = new PrintStream(new BufferedOutputStream(new FileOutputStream(destName + "\\regupdate.reg")));
        // regedit expects this header as the first line of the file.
        regFile.println("REGEDIT4");
        regFile.println();
        regFile.println("[HKEY_LOCAL_MACHINE\\Software\\IBM\\" + productName +"]");
        regFile.println();
        //create the Version key and add the "Release" value to it.
        regFile.println("[HKEY_LOCAL_MACHINE\\Software\\IBM\\" + productName + "\\Version]");
        regFile.println("\"Release\"=\"" + productVersion + "\"");
        regFile.println();
        //create the Instalation Directory key.
		regFile.println("[HKEY_LOCAL_MACHINE\\Software\\IBM\\" + productName + "\\Installation Directory]");
        regFile.println("\"InstallDir\"=\"" + newDestName + "\"");
        regFile.println();
        
        //add key for Engines
        regFile.println("[HKEY_LOCAL_MACHINE\\Software\\IBM\\" + productName +"\\Engines]");
        //add key for EVV
        regFile.println();
        regFile.println("[HKEY_LOCAL_MACHINE\\Software\\IBM\\" + productName +"\\Engines\\EVV]");
        regFile.println("\"cb\"=\"emb\"");
        regFile.println("\"path\"=\"" + newEnginePath + "\"");
        regFile.println("\"serviceLevel\"=\"4.2.000\"");
        
        //add the DisplayIcon value to the Uninstall key.
		regFile.println();
		regFile.println("[HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\bdfe291677cbed6a550cba9e0d88f1b3]");
		regFile.println("\"DisplayIcon\"=\"" + newDestName + "\\\\uninstall_mm\\\\mm_wvt.ico" + "\"");
		
		//add the DisplayName value to the Uninstall key.
		regFile.println();
		// The same key is opened again; regedit adds DisplayName alongside DisplayIcon rather than
		// replacing the key.
		regFile.println("[HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\bdfe291677cbed6a550cba9e0d88f1b3]");
		regFile.println("\"DisplayName\"=\"IBM WebSphere Multimodal Toolkit 6.0.0\"" );
		
		
		regFile.println();

        
        regFile.println();
        // The file must be flushed and closed before regedit reads it.
        regFile.flush();
        regFile.close();
        // execute the regedit command to update the registry
        Runtime r = Runtime.getRuntime();
        // From here newDestName holds the quoted .reg path, not the escaped install directory; the
        // quotes keep a path with spaces as one argument.
        newDestName = "\"" + destName + "\\regupdate.reg\"";
        Process run = r.exec(new String[] {"regedit", "-s", newDestName});
        // Waiting keeps the file from being deleted before regedit has imported it.
        run.waitFor();
        FileService FS = (FileService) getService("fileService");
        FS.deleteFile(destName + "\\regupdate.reg");
        logEvent(this, "msg1", "Registry Updated ...");
    } catch (Exception e) {logEvent(this, "err", e);}
}// end execute method
}// end class UpdateVoiceToolkitRegistryEntries
