/*
 * Defines integer identifiers, the builtin reference prefix and string parameter keys as public
 * static constants. Every integer value below is distinct, but declaration order does not follow
 * numeric order, so check a new value against the whole list.
 */
package com.ibm.voicetools.grammar.testtool.batch.tabitems.grammarTest;

public class GrammarTestConstants {
	/**
	 * The values in this block run from 38 to 102, leaving 39, 42, 44, 53 and 54 unused.
	 */
	static public final int ID_PAUSE 				= 38;
	static public final int ID_CLEAR				= 40;
	static public final int ID_SAVEAS				= 41;
	static public final int ID_ENUMERATE			= 43;
	static public final int ID_REMOVEGRAMMAR		= 45;
	static public final int ID_TESTGRAMMAR			= 46;
	static public final int ID_SHOWDETAILS			= 47;
	static public final int ID_CONFIDENCESCORE		= 48;
	static public final int ID_SEMANTICINTERPRETATION	= 49;
	static public final int ID_MAXNBESTNUMBER		= 50;
	static public final int ID_EDIT					= 51;
	static public final int ID_ADDAUDIO				= 55;
	static public final int ID_REMOVE				= 56;
	static public final int ID_OPEN					= 57;
	static public final int ID_SAVE					= 58;
	static public final int ID_FAILURESONLY			= 59;
	static public final int ID_STATISTICS			= 60;
	static public final int ID_BROWSE				= 70;
	static public final int ID_DEFAULTS				= 71;
	static public final int ID_SPEEDVSACCURACY		= 72;
	static public final int ID_SPEECHCOMPLETETIMEOUT= 73;
	static public final int ID_SPEECHINCOMPLETETIMEOUT= 74;
	static public final int ID_DELETERESULTS		= 80;
	static public final int ID_SHOWACCEPTS			= 81;
	static public final int ID_SHOWCORRECTACCEPTS	= 82;
	static public final int ID_SHOWFALSEACCEPTSIN	= 83;
	static public final int ID_SHOWREJECTS			= 84;
	static public final int ID_SHOWCORRECTREJECTS	= 85;
	static public final int ID_SHOWFALSEREJECTS		= 86;
	static public final int ID_SHOWFAILURES			= 87;
	static public final int ID_SHOWMATCHINGRESULTS	= 88;
	static public final int ID_RUNINBACKGROUND		= 89;
	static public final int ID_RETEST				= 90;
	static public final int ID_AUTOSAVE				= 91;
	static public final int ID_EDITXCR				= 92;
	static public final int ID_RECALCULATE			= 93;
	static public final int ID_VOICETEST			= 94;
	static public final int ID_RESULTS_TAB_ON_RUN	= 95;
	static public final int ID_NUMSESSIONS			= 96;
	static public final int ID_RESUME               = 97;
	static public final int ID_SHOWFALSEACCEPTSOUT  = 98;
    static public final int ID_REVEAL               = 99;
    static public final int ID_DISPLAY_TRANSCRIPTION = 100;
    static public final int ID_PLOT_CAFA            = 101;
    static public final int ID_PLOT_FRFA            = 102;
    
	static public final int ID_EDITMANIFEST			= 200;
	
	static public final int ID_CONFIDENCE			= 6111;
	static public final int ID_SENSITIVITY			= 6222;
    /**
     * The values from here on are out of order: 480, 490 and 500 to 699 sit apart, while
     * ID_MAXWORDS takes 52, inside the 38 to 102 block above.
     */
    static public final int ID_VALIDATE             = 480;
    static public final int ID_SELECTALL            = 500;
    static public final int ID_DESELECTALL          = 600;
    static public final int ID_ADDROW               = 601;
    static public final int ID_ADDGRAMMARURI        = 490;
    static public final int ID_RANDOMSENTENCES      = 510;
    static public final int ID_MAXWORDS             = 52;
    static public final int ID_ADDAUDIOURI          = 699;
    
    /**
     * Same text as the prefix that GrammarItem.isBuiltinReference tests with its own literal, so
     * the two must change together.
     */
    static public final String BUILTIN              = "builtin:";

    // Parameter keys
    static public final String FILENAME       = "filename";
    /**
     * Constant names and values differ in spelling and case; for example, PACKAGENAME is "pkgName"
     * and STATUSMSG is "StatusMessage", so use the constants rather than retyping the text.
     */
    static public final String PACKAGENAME    = "pkgName";
    static public final String STATUS         = "status";
    static public final String PACKAGE        = "package";
    static public final String STATUSMSG      = "StatusMessage";
    static public final String SESSIONID      = "sessionID";
}
