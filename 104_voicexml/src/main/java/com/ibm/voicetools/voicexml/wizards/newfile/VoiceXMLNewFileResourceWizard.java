/*
 * Builds the new-file wizard for plain VoiceXML files. Its page runs in VOICEXML_MODE, so ".vxml"
 * is the default extension, there is no fragment button and pre-validation is skipped. The page
 * title, description and window title come from the VoiceXML resource strings.
 */
package com.ibm.voicetools.voicexml.wizards.newfile;

import com.ibm.voicetools.sed.wizards.newfile.VoiceFileCreationPage;
import com.ibm.voicetools.sed.wizards.newfile.VoiceNewFileResourceWizard;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

public class VoiceXMLNewFileResourceWizard extends VoiceNewFileResourceWizard {
	/**
	 * Holds the page made by editorUniqueCreateMainPage; it stays null until that method runs.
	 */
	protected VoiceXMLFileCreationPage mainPage;
	protected String editorUniqueGetPluginId(){
		return "com.ibm.voicetools.voicexml.editor";
	}
  
  protected VoiceFileCreationPage editorUniqueCreateMainPage(){
    // Apart from the mode and the resource keys, this matches the JSP wizard, and it shares the
    // same page id and icon.
    mainPage =
      new VoiceXMLFileCreationPage(
       "newFilePage1", //$NON-NLS-1$
       super.workbench, 
       (getSelection()), VoiceXMLFileCreationPage.VOICEXML_MODE );
      mainPage.setTitle(VoiceXMLResourceHandler.getString("NewVoiceXMLFileCreationWizard.title")); //$NON-NLS-1$
      mainPage.setDescription(VoiceXMLResourceHandler.getString("NewVoiceXMLFileCreationWizard.description")); //$NON-NLS-1$
    return mainPage;
  }

  
  protected String editorUniqueGetWindowTitle() {
    return (VoiceXMLResourceHandler.getString("NewVoiceXMLFileCreationWizard.windowtitle")); //$NON-NLS-1$
  }

  
  protected String editorUniqueGetIcon() {
    return "icons/VoiceXMLNewFile.gif"; //$NON-NLS-1$
  }
}
