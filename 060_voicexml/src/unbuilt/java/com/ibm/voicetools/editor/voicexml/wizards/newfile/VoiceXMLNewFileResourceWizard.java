/*
 * Supplies the editor-specific pieces of a new-file wizard built on VoiceNewFileResourceWizard: a
 * creation page in VOICEXML_MODE, texts from the NewVoiceXMLFileCreationWizard resource keys, a
 * plugin id and an icon path.
 */
package com.ibm.voicetools.editor.voicexml.wizards.newfile;

import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

public class VoiceXMLNewFileResourceWizard
	extends VoiceNewFileResourceWizard {
	protected VoiceXMLFileCreationPage mainPage;

	public VoiceXMLNewFileResourceWizard() {
		super();
	}

	protected String editorUniqueGetPluginId() {
		return "com.ibm.voicetools.editor.voicexml";
	}

	protected VoiceFileCreationPage editorUniqueCreateMainPage() {
		// Each call replaces the page kept in mainPage with a new one built from the inherited
		// workbench and the current selection.
		mainPage = new VoiceXMLFileCreationPage( "newFilePage1", workbench, getSelection(), VoiceXMLFileCreationPage.VOICEXML_MODE);
    	mainPage.setTitle(VoiceXMLResourceHandler.getString("NewVoiceXMLFileCreationWizard.title")); 
    	mainPage.setDescription(VoiceXMLResourceHandler.getString("NewVoiceXMLFileCreationWizard.description")); 
		return mainPage;
	}

	protected String editorUniqueGetWindowTitle() {
		return VoiceXMLResourceHandler.getString("NewVoiceXMLFileCreationWizard.windowtitle"); 
	}
	
	protected String editorUniqueGetIcon() {
		return "icons/VoiceXMLNewFile.gif";
	}

}
