/*
 * Plugs SRGS XML details into the shared unknown-words page: the element names grammar and choice
 * to compare against, and the names of the verify, play and create pronunciation actions. Each
 * getter builds a new array on every call.
 */
package com.ibm.voicetools.editor.srgxml.unknownwords;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import com.ibm.voicetools.editor.unknownwords.VoiceEditorUnknownWordsPage;

public class SRGXMLEditorUnknownWordsPage extends VoiceEditorUnknownWordsPage {

    /**
     * Constructor for SRGXMLEditorUnknownWordsPage.
     */
    public SRGXMLEditorUnknownWordsPage(StructuredTextEditor editor) {
        super(editor);
    }

    protected String[] editorUniqueGetTagsToCompare() {
        String[] toReturn = {"grammar", "choice"};
        return toReturn;
    }

    protected String[] editorUniqueGetActionNames() {
        String[] toReturn = {
            "SRGXMLVerifyPronunciationActionUserAction",
            "SRGXMLPlayPronunciationAction",
            "SRGXMLCreatePronunciationAction"};
        return toReturn;
    }

}
