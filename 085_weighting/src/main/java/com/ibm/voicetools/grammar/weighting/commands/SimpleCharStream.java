package com.ibm.voicetools.grammar.weighting.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The characters of the abnfP input, with the line and column of the last one read; one
 * character can be given back with backup().
 */
public class SimpleCharStream {

  private Reader reader;
  private int line, column;
  private int prevLine, prevColumn;
  private int last = -1;
  private boolean backedUp;

  public SimpleCharStream(InputStream stream, int startLine, int startColumn) {
    ReInit(stream, startLine, startColumn);
  }

  public SimpleCharStream(Reader stream, int startLine, int startColumn) {
    ReInit(stream, startLine, startColumn);
  }

  public void ReInit(InputStream stream, int startLine, int startColumn) {
    ReInit(new InputStreamReader(stream), startLine, startColumn);
  }

  public void ReInit(Reader stream, int startLine, int startColumn) {
    reader = stream;
    line = startLine;
    column = startColumn - 1;
    last = -1;
    backedUp = false;
  }

  /** The next character, or -1 at the end of the input. */
  public int readChar() throws IOException {
    if (backedUp) {
      backedUp = false;
    } else {
      last = reader.read();
    }
    prevLine = line;
    prevColumn = column;
    if (last == '\n') {
      line++;
      column = 0;
    } else {
      column++;
    }
    return last;
  }

  /** Gives back the character last read. */
  public void backup() {
    backedUp = true;
    line = prevLine;
    column = prevColumn;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }
}
