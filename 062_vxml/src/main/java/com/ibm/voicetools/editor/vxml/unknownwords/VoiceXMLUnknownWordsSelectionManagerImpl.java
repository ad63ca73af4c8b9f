/*
 * Supplies the VoiceXML error title and message to the inherited unknown-words selection manager
 * and shows them in an error dialog. Both strings are looked up by key through
 * VoiceXMLResourceHandler.
 */
package com.ibm.voicetools.editor.vxml.unknownwords;

import com.ibm.voicetools.editor.unknownwords.UnknownWordsSelectionManagerImpl;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextViewer;

/**
 * This class snags the UI messages for VoiceXML
 * 
 */
public class VoiceXMLUnknownWordsSelectionManagerImpl extends UnknownWordsSelectionManagerImpl {


	public VoiceXMLUnknownWordsSelectionManagerImpl(ITextViewer iTextViewer) {
		super(iTextViewer);
	}
	
	public String editorUniqueGetErrorTitle() { return VoiceXMLResourceHandler.getString("VoicePronunciationErrorTitle"); }
	public String editorUniqueGetErrorMessage() {  return VoiceXMLResourceHandler.getString("VoicePronunciationUnknownWordViewBadSelection"); }
	
	/**
	 * Passes a null parent shell to MessageDialog.openError, so the dialog is not tied to any
	 * editor window. Its title and text come from the two getters above.
	 */
	public void editorUniqueDisplayErrorMessage() { MessageDialog.openError(null, editorUniqueGetErrorTitle(), editorUniqueGetErrorMessage()); }

}
