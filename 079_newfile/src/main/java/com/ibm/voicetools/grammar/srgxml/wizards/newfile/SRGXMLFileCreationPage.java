package com.ibm.voicetools.grammar.srgxml.wizards.newfile;

import com.ibm.voicetools.sed.wizards.newfile.VoiceFileCreationPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * The file page of the new SRGS XML grammar wizard: an SRGS XML grammar file (.grxml). The wizard
 * writes the grammar into the file the page creates.
 */
public class SRGXMLFileCreationPage extends VoiceFileCreationPage {
	public static int SRGXML_MODE = 0;

	public SRGXMLFileCreationPage(String pageName, IWorkbench workbench, IStructuredSelection selection, int mode) {
		super(pageName, workbench, selection, mode);
	}

	protected int editorUniqueGetFileExtensionsQuantity(int mode) {
		return 1;
	}

	protected String editorUniqueGetFileExtensions(int mode, int index) {
		return ".grxml";
	}

	protected String editorUniqueGetFileExtensions(int mode) {
		return ".grxml";
	}
}
