package com.ibm.voicetools.grammar.weighting.commands;

import java.io.IOException;

/**
 * Splits the abnfP input into tokens (kinds in abnfPConstants). White space is skipped. A
 * header line runs from "#ABNF" to ";" and holds version numbers and other words; elsewhere
 * "/.../" is a weight, "<...>" a repeat, "{...}" a tag (nested braces included), and any other
 * run of characters up to white space or one of ; = | ( ) [ ] { } / < is a name. A name starting
 * with "$<" runs to its ">", a quoted name to its closing quote. Like the parser, the token
 * manager is static: one input at a time.
 */
public class abnfPTokenManager implements abnfPConstants {

  private static SimpleCharStream input_stream;
  private static boolean inHeader;

  public abnfPTokenManager(SimpleCharStream stream) {
    ReInit(stream);
  }

  public static void ReInit(SimpleCharStream stream) {
    input_stream = stream;
    inHeader = false;
  }

  public static Token getNextToken() {
    try {
      return nextToken();
    } catch (IOException e) {
      throw new Error("abnfP: cannot read the input: " + e.getMessage());
    }
  }

  private static Token nextToken() throws IOException {
    int c = input_stream.readChar();
    while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
      c = input_stream.readChar();
    }
    Token t = new Token();
    t.beginLine = input_stream.getLine();
    t.beginColumn = input_stream.getColumn();
    if (c == -1) {
      t.kind = EOF;
      t.image = "";
      return t;
    }
    StringBuffer image = new StringBuffer();
    image.append((char) c);
    switch (c) {
    case ';':
      inHeader = false;
      return make(t, SEMICOLON, image);
    case '=':
      return make(t, EQUALS, image);
    case '|':
      return make(t, PIPE, image);
    case '(':
      return make(t, LPAREN, image);
    case ')':
      return make(t, RPAREN, image);
    case '[':
      return make(t, LBRACKET, image);
    case ']':
      return make(t, RBRACKET, image);
    case '/':
      readThrough(image, '/');
      return make(t, WEIGHT, image);
    case '<':
      readThrough(image, '>');
      return make(t, REPEAT, image);
    case '{':
      int depth = 1;
      while (depth > 0 && (c = input_stream.readChar()) != -1) {
        image.append((char) c);
        if (c == '{') depth++;
        else if (c == '}') depth--;
      }
      return make(t, TAG, image);
    case '"':
      readThrough(image, '"');
      return make(t, NAME, image);
    }
    boolean ruleUri = false;
    for (;;) {
      c = input_stream.readChar();
      if (c == '<' && image.length() == 1 && image.charAt(0) == '$') {
        ruleUri = true;
      }
      if (ruleUri) {
        if (c == -1) break;
        image.append((char) c);
        if (c == '>') ruleUri = false;
        continue;
      }
      if (c == -1 || " \t\n\r\f;=|()[]{}/<".indexOf(c) >= 0) {
        if (c != -1) input_stream.backup();
        break;
      }
      image.append((char) c);
    }
    String text = image.toString();
    if (text.equals("#ABNF")) {
      inHeader = true;
      return make(t, HEADER, image);
    }
    if (inHeader) {
      return make(t, text.matches("[0-9.]+") ? VERSION : HEADER_TEXT, image);
    }
    return make(t, NAME, image);
  }

  /** Appends characters up to and including the closing one (or to the end of the input). */
  private static void readThrough(StringBuffer image, char close) throws IOException {
    int c;
    while ((c = input_stream.readChar()) != -1) {
      image.append((char) c);
      if (c == close) return;
    }
  }

  private static Token make(Token t, int kind, StringBuffer image) {
    t.kind = kind;
    t.image = image.toString();
    return t;
  }
}
