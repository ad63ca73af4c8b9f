package com.ibm.voicetools.model.lxml;

/**
 * LXML Tags for editor modeling.
 *
 */
public interface LXMLTag {

	/**
	 * Values are the literal lowercase names written in the markup, so editing one changes the
	 * markup text itself, not just the constant.
	 */
	public final static String  lexicon_LEXICON            = "lexicon";          //$NON-NLS-1$
	public final static String  lexicon_LEXEME             = "lexeme";           //$NON-NLS-1$
	public final static String  lexicon_SPELLING           = "spelling";         //$NON-NLS-1$
	public final static String  lexicon_PHONEME            = "phoneme";          //$NON-NLS-1$
	/**
	 * The tag text is hyphenated while the constant name is not.
	 */
	public final static String  lexicon_SOUNDSLIKE         = "sounds-like";      //$NON-NLS-1$
	public final static String  lexicon_ALPHABET           = "alphabet";         //$NON-NLS-1$
	/**
	 * Despite the shared prefix, this is an attribute name rather than an element name.
	 */
	public final static String  lexicon_SRC_ATTR           = "src";              //$NON-NLS-1$
	
	
	/**
	 * constant for opening xml comments
	 */
	public static final String 	lexicon_OPENING_COMMENT				= "<!--"; //$NON-NLS-1$
	/**
	 * constant for closing xml comments
	 */
	public static final String  lexicon_CLOSING_COMMENT				= "-->";	//$NON-NLS-1$
	 /**
     * constant for opening xml Cdata
     */
	public static final String 	lexicon_OPENING_CDATA				= "<![CDATA["; //$NON-NLS-1$
    /**
     * constant for closing xml Cdata
     */
	public static final String  lexicon_CLOSING_CDATA				= "]]>";	//$NON-NLS-1$
	/**
	 * constant for angled bracket opening tag
	 */
	public final static String lexicon_NORMAL_TAG_START			= "<"; //$NON-NLS-1$
	/**
	 * constant for angled bracket closing tag
	 */
	public final static String lexicon_NORMAL_TAG_END				= ">"; //$NON-NLS-1$
	/**
	 * constant for slash + angled bracket closing tag
	 */
	public final static String lexicon_EMPTY_TAG_END				= "/>"; //$NON-NLS-1$
	
}
