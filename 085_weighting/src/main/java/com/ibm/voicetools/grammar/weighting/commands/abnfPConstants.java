package com.ibm.voicetools.grammar.weighting.commands;

/**
 * Token kinds of the abnfP parser and their printable images (used in parse error messages).
 * Kinds 1 to 5 are white space, which the token manager skips.
 */
public interface abnfPConstants {

  int EOF = 0;
  /** "#ABNF", which opens a header line */
  int HEADER = 6;
  /** a version number in a header line */
  int VERSION = 7;
  int SEMICOLON = 8;
  /** a weight such as "/0.5/" before an alternative */
  int WEIGHT = 9;
  /** a repeat such as "<0-1>" or "<1-3 /0.8/>" after an item */
  int REPEAT = 10;
  /** a rule name, rule reference or word, such as "$main", "$<other.gram>" or "hello" */
  int NAME = 11;
  /** a tag such as "{ out = 1 }", which follows the items of an alternative */
  int TAG = 12;
  /** any other word of a header line, such as a character set */
  int HEADER_TEXT = 13;
  int EQUALS = 14;
  int PIPE = 15;
  int LPAREN = 16;
  int RPAREN = 17;
  int LBRACKET = 18;
  int RBRACKET = 19;

  String[] tokenImage = {
    "<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "\"\\f\"",
    "\"#ABNF\"", "<VERSION>", "\";\"", "<WEIGHT>", "<REPEAT>", "<NAME>", "<TAG>", "<HEADER_TEXT>",
    "\"=\"", "\"|\"", "\"(\"", "\")\"", "\"[\"", "\"]\"",
  };
}
