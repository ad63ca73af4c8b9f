package com.ibm.voicetools.lexicon;

import javax.swing.text.PlainDocument;

/**
 * Text model of the Swing fields that show IPA pronunciations.
 */
public class LexiconDocument extends PlainDocument
{
}
