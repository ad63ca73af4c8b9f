/*
 * Reuses all merge and write logic of the base lexicon writer, but gives generated roots the
 * alphabet x-ibmtts and case-sensitive true, and accepts only files with that alphabet.
 */
package com.ibm.voicetools.editor.lxml.ui.internal.writer;

import com.ibm.voicetools.lexicon.LexiconManager;

public class TTSLexiconWriter extends ASRLexiconWriter
{
    public TTSLexiconWriter()
    {
        super();
    }

    public TTSLexiconWriter(LexiconManager ml)
    {
        super(ml);
    }

    protected boolean isLexiconTypeReco()
    {
        return false;
    }

    protected String getAlphabet()
    {
        return "x-ibmtts";
    }
    
}
