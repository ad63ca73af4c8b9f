/*
 * Gives the shared unknown-words selection manager its SRGS XML error texts, looked up by key
 * through SRGXMLResourceHandler, and shows them in a JFace error dialog.
 */
package com.ibm.voicetools.editor.srgxml.unknownwords;

import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.editor.unknownwords.UnknownWordsSelectionManagerImpl;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextViewer;

public class SRGXMLUnknownWordsSelectionManagerImpl
	extends
		UnknownWordsSelectionManagerImpl {

	public SRGXMLUnknownWordsSelectionManagerImpl(ITextViewer viewer) {
		super(viewer);
	}
	
	public String editorUniqueGetErrorTitle() {
		return SRGXMLResourceHandler.getString("VoicePronunciationErrorTitle");  //$NON-NLS-1$
	}
	
	public String editorUniqueGetErrorMessage() {
		return SRGXMLResourceHandler.getString("VoicePronunciationUnknownWordViewBadSelection");  //$NON-NLS-1$
	}
	
	public void editorUniqueDisplayErrorMessage() {
		// The dialog text comes from the two getters above, so overriding them changes what is
		// shown; the null parent leaves the dialog without an owning shell.
		MessageDialog.openError(null, editorUniqueGetErrorTitle(), editorUniqueGetErrorMessage());
	}
}
