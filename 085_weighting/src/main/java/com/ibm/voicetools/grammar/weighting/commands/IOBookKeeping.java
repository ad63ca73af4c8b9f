package com.ibm.voicetools.grammar.weighting.commands;

/*
 * An IOBookKeeping contains all the information for the inside-outside algorithm
 */

public class IOBookKeeping {
  public Production production;         // production
  public int        leftI, leftJ;       // left  substring of production's RHS
  public int        rightI, rightJ;     // right substring of production's RHS

  /**
   * Records one split of a production's RHS into a left and a right substring; a cell keeps one
   * record per split it finds.
   */
  public IOBookKeeping(
   Production _production,
   int _leftI,  int _leftJ,
   int _rightI, int _rightJ) 
  {
    production= _production;
    leftI= _leftI; leftJ= _leftJ;
    rightI= _rightI; rightJ= _rightJ;
  }
}
