package com.ibm.voicetools.grammar.weighting.commands;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A corpus of yields: the sentences of a file, one a line (blank lines are skipped), read in the
 * encoding of the grammar abnfPreProcess read last. They are walked one by one with getNext, or
 * once each, in the order first seen, with getNextUnique, which also gives how often a sentence
 * occurs.
 */
public class Yields {

  private ArrayList lines = new ArrayList();
  private ArrayList unique = new ArrayList();
  private Map weights = new LinkedHashMap();
  private int position, uniquePosition;

  public Yields(String file) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(file), abnfPreProcess.getEncoding()));
    try {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        line = line.trim();
        if (line.length() > 0) {
          add(line);
        }
      }
    } finally {
      reader.close();
    }
    for (java.util.Iterator i = weights.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      ArrayList item = new ArrayList(2);
      item.add(e.getKey());
      item.add(e.getValue());
      unique.add(item);
    }
  }

  /** Takes one line of the file: a sentence that counts once. */
  protected void add(String line) throws Exception {
    add(line, 1.0);
  }

  protected void add(String sentence, double weight) {
    sentence = sentence.replaceAll("\\s+", " ");
    lines.add(sentence);
    Double sum = (Double) weights.get(sentence);
    weights.put(sentence, new Double(sum == null ? weight : sum.doubleValue() + weight));
  }

  /** The next sentence, or null after the last. */
  public String getNext() {
    return position < lines.size() ? (String) lines.get(position++) : null;
  }

  /** The next distinct sentence and its total weight (a Double), or null after the last. */
  public ArrayList getNextUnique() {
    return uniquePosition < unique.size() ? (ArrayList) unique.get(uniquePosition++) : null;
  }

  public void resetPosition() {
    position = 0;
    uniquePosition = 0;
  }
}
