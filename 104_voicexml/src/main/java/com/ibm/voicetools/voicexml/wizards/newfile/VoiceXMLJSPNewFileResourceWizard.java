/*
 * Builds the new-file wizard for VoiceXML JSP files. Its page runs in VOICEXML_JSP_MODE, so it
 * offers ".jsv" and ".jsvf", the fragment button and the web content pre-validation. The page
 * title, description and window title come from the VoiceXML resource strings.
 */
package com.ibm.voicetools.voicexml.wizards.newfile;

import com.ibm.voicetools.sed.wizards.newfile.VoiceFileCreationPage;
import com.ibm.voicetools.sed.wizards.newfile.VoiceNewFileResourceWizard;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

public class VoiceXMLJSPNewFileResourceWizard extends VoiceNewFileResourceWizard {
	/**
	 * Holds the page made by editorUniqueCreateMainPage; it stays null until that method runs.
	 */
	protected VoiceXMLFileCreationPage mainPage;
	protected String editorUniqueGetPluginId(){
		return "com.ibm.voicetools.voicexml.editor";
	}
  
  protected VoiceFileCreationPage editorUniqueCreateMainPage(){
    // The workbench and selection come from the superclass, so they must be set before this is
    // called.
    mainPage =
      new VoiceXMLFileCreationPage(
       "newFilePage1", //$NON-NLS-1$
       super.workbench, 
       (getSelection()), VoiceXMLFileCreationPage.VOICEXML_JSP_MODE );
      mainPage.setTitle(VoiceXMLResourceHandler.getString("NewVoiceXMLJSPFileCreationWizard.title")); //$NON-NLS-1$
      mainPage.setDescription(VoiceXMLResourceHandler.getString("NewVoiceXMLJSPFileCreationWizard.description")); //$NON-NLS-1$
    return mainPage;
  }

  
  protected String editorUniqueGetWindowTitle() {
    return (VoiceXMLResourceHandler.getString("NewVoiceXMLJSPFileCreationWizard.windowtitle")); //$NON-NLS-1$
  }

  
  protected String editorUniqueGetIcon() {
    return "icons/VoiceXMLNewFile.gif"; //$NON-NLS-1$
  }
}
