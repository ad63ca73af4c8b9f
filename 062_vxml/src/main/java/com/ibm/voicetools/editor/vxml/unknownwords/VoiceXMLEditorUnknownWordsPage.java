package com.ibm.voicetools.editor.vxml.unknownwords;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;

/**
 * Supplies the VoiceXML tags to compare and the action names used by
 * the unknown words page
 * 
 */
public class VoiceXMLEditorUnknownWordsPage extends VoiceEditorUnknownWordsPage {

	
	public VoiceXMLEditorUnknownWordsPage(StructuredTextEditor textEditor) {
		super(textEditor);
	}
	
	/**
	 * Only grammar and choice elements are passed as tags to compare; a new array is built on
	 * every call.
	 */
	protected String[] editorUniqueGetTagsToCompare() { return new String[]{ "grammar", 
															"choice"}; }

	/**
	 * Returns the VoiceXML-specific action names as a new array on each call, always in the order
	 * verify, play, create.
	 */
	protected String[] editorUniqueGetActionNames() {
		return new String[]{ "VoiceXMLVerifyPronunciationActionUserAction", "VoiceXMLPlayPronunciationAction", "VoiceXMLCreatePronunciationAction"};
	}
	
}
