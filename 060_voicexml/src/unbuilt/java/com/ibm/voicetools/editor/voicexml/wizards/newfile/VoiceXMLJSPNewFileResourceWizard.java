/*
 * Supplies the editor-specific pieces of a new-file wizard built on VoiceNewFileResourceWizard: a
 * plugin id, a creation page in VOICEXML_JSP_MODE with a localized title and description, a
 * localized window title and an icon path.
 */
package com.ibm.voicetools.editor.voicexml.wizards.newfile;

import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

public class VoiceXMLJSPNewFileResourceWizard
	extends VoiceNewFileResourceWizard {
	/**
	 * Holds the page built by editorUniqueCreateMainPage and stays null until that method runs.
	 */
	protected VoiceXMLFileCreationPage mainPage;

	public VoiceXMLJSPNewFileResourceWizard() {
		super();
	}

	protected String editorUniqueGetPluginId() {
		return "com.ibm.voicetools.editor.voicexml";
	}

	protected VoiceFileCreationPage editorUniqueCreateMainPage() {
		mainPage = new VoiceXMLFileCreationPage( "newFilePage1", workbench, getSelection(), VoiceXMLFileCreationPage.VOICEXML_JSP_MODE);
    	mainPage.setTitle(VoiceXMLResourceHandler.getString("NewVoiceXMLJSPFileCreationWizard.title")); 
    	mainPage.setDescription(VoiceXMLResourceHandler.getString("NewVoiceXMLJSPFileCreationWizard.description")); 
		return mainPage;
	}

	protected String editorUniqueGetWindowTitle() {
		return VoiceXMLResourceHandler.getString("NewVoiceXMLJSPFileCreationWizard.windowtitle"); 
	}
	
	protected String editorUniqueGetIcon() {
		return "icons/VoiceXMLNewFile.gif";
	}

}
