package com.ibm.voicetools.grammar.weighting.commands;

/**
 * One token of the abnfP input: its kind (see abnfPConstants), its text and where it starts.
 * The parser links the tokens it has read through next.
 */
public class Token {

  public int kind;
  public int beginLine, beginColumn;
  public String image;
  public Token next;

  public String toString() {
    return image;
  }
}
