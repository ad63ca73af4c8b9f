/*
 * Supplies the CCXML specifics to the generic new-file wizard: its plugin id, window title, icon
 * and main creation page.
 */
package com.ibm.voicetools.editor.ccxml.wizards.newfile;

import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

public class CCXMLNewFileResourceWizard extends VoiceNewFileResourceWizard {
	protected CCXMLFileCreationPage mainPage;

	protected String editorUniqueGetPluginId(){
		return "com.ibm.voicetools.editor.ccxml";
	}

	protected VoiceFileCreationPage editorUniqueCreateMainPage(){
		// VOICEXML_MODE and CCXML_MODE are both 0, so the page's mode-indexed tables use their
		// first rows, for example ".ccxml" as the default extension.
		mainPage = new CCXMLFileCreationPage("newFilePage1", workbench, getSelection(), VoiceFileCreationPage.VOICEXML_MODE);
		mainPage.setTitle(CCXMLResourceHandler.getString("NewCCXMLFileCreationWizard.title"));
		mainPage.setDescription(CCXMLResourceHandler.getString("NewCCXMLFileCreationWizard.description"));
		return mainPage;
	}
	protected String editorUniqueGetWindowTitle(){
		return CCXMLResourceHandler.getString("NewCCXMLFileCreationWizard.windowtitle");
	}	
	protected String editorUniqueGetIcon() {
		return "icons/CCXMLNewFile.gif";
	}
}
