/*
 * Shared string constants for LXML element names, the src attribute, and the delimiters that mark
 * comments, CDATA sections and start, end and empty tags.
 */
package com.ibm.voicetools.editor.lxml.ui.internal;

/**
 * Predefined tag names for LXML.
 */
public interface LXMLTag {

  public final static String lexicon_LEXICON = "lexicon"; //$NON-NLS-1$
  public final static String lexicon_LEXEME = "lexeme"; //$NON-NLS-1$
  public final static String lexicon_SPELLING = "spelling"; //$NON-NLS-1$
  public final static String lexicon_PHONEME = "phoneme"; //$NON-NLS-1$
  /**
   * The element name keeps its hyphen, but the constant name drops it.
   */
  public final static String lexicon_SOUNDSLIKE = "sounds-like"; //$NON-NLS-1$
  public final static String lexicon_ALPHABET = "alphabet"; //$NON-NLS-1$
  public final static String lexicon_SRC_ATTR = "src"; //$NON-NLS-1$
  /**
   * Comment and CDATA delimiters come in opening/closing pairs, and text between a pair is not
   * parsed as elements.
   */
  public final static String lexicon_OPENING_COMMENT= "<!--"; //$NON-NLS-1$
  public final static String lexicon_CLOSING_COMMENT = "-->"; //$NON-NLS-1$
  public final static String lexicon_OPENING_CDATA= "<![CDATA["; //$NON-NLS-1$
  public final static String lexicon_CLOSING_CDATA = "]]>"; //$NON-NLS-1$
  public final static String lexicon_NORMAL_TAG_START = "<"; //$NON-NLS-1$
  public final static String lexicon_NORMAL_TAG_END = ">"; //$NON-NLS-1$
  /**
   * A tag ending in this two-character sequence is self-closed and has no separate closing tag.
   */
  public final static String lexicon_EMPTY_TAG_END = "/>"; //$NON-NLS-1$
}
