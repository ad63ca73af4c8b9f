/*
 * Supplies the lexicon settings for the generic voice new-file wizard: the plugin id, window
 * title, icon path and an LXMLFileCreationPage in LXML_MODE.
 */
package com.ibm.voicetools.editor.lxml.wizards.newfile;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;

public class LXMLNewFileResourceWizard extends VoiceNewFileResourceWizard {

	protected LXMLFileCreationPage mainPage;

	protected String  editorUniqueGetPluginId(){
		return "com.ibm.voicetools.editor.lxml"; //$NON-NLS-1$
	}

	protected VoiceFileCreationPage editorUniqueCreateMainPage(){
		// The base addPages also stores this page, so both mainPage fields refer to the same
		// object; workbench was set earlier by the base init.
		mainPage = new LXMLFileCreationPage("newFilePage1", workbench, getSelection(), LXMLFileCreationPage.LXML_MODE); //$NON-NLS-1$
		mainPage.setTitle(LXMLResourceHandler.getString("NewLXMLFileCreationWizard.title"));
		mainPage.setDescription(LXMLResourceHandler.getString("NewLXMLFileCreationWizard.description"));
		return mainPage;
	}
	
	protected String editorUniqueGetWindowTitle(){
		return LXMLResourceHandler.getString("NewLXMLFileCreationWizard.windowtitle");
	}

	protected String editorUniqueGetIcon(){
		return "icons/LXMLNewFile.gif"; //$NON-NLS-1$
	}
}
