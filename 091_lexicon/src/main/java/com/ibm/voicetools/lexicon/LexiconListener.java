package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.lexicon.util.PronunciationListener;

/**
 * An editor or action that takes the pronunciations the lexicon dialog and the writers apply to
 * the file it shows.
 */
public interface LexiconListener extends PronunciationListener
{
}
