package com.ibm.voicetools.grammar.weighting.commands;

/**
 * Yields whose lines each start with a weight: "weight sentence", e.g. "2.5 call home". The
 * weights of equal sentences add up.
 */
public class WeightedYields extends Yields {

  public WeightedYields(String file) throws Exception {
    super(file);
  }

  protected void add(String line) throws Exception {
    int space = line.indexOf(' ');
    if (space < 0) {
      throw new Exception("weighted yield without a sentence: " + line);
    }
    add(line.substring(space + 1).trim(), Double.parseDouble(line.substring(0, space)));
  }
}
