/*
 * Holds one cell's inside and outside scores, keyed by symbol string, summing repeated additions
 * for a symbol into its stored value. It also keeps a list of IOBookKeeping entries, each
 * recording a production and the two right-hand-side spans behind it.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class IOCell {
  public HashMap alpha= new HashMap();
  public HashMap beta= new HashMap();
  /**
   * Tracks the size of the alpha map only; addBeta never changes it.
   */
  public int numNonTerminals= 0;

  public Vector ioBK= new Vector();

  public IOCell() {}

  public double getAlpha(String s) {
    if (alpha.containsKey(s)) return ((Double)alpha.get(s)).doubleValue();
    else return -1.0;
  }

  public double getBeta(String s) {
    if (beta.containsKey(s)) return ((Double)beta.get(s)).doubleValue();
    else return -1.0;
  }

  public Set alphaKeySet() {return alpha.keySet();}

  public Set betaKeySet() {return beta.keySet();}

  /**
   * Adds to any existing score, so adding 0.2 and then 0.3 for one symbol stores 0.5.
   */
  public void addAlpha(String s, double a) {
    if (alpha.containsKey(s)) { 
      a+= ((Double)alpha.get(s)).doubleValue();
      alpha.put(s, new Double(a));
      numNonTerminals= alpha.size();
    } else {
      alpha.put(s, new Double(a));
      numNonTerminals= alpha.size();
    }
  } 

  public void addBeta(String s, double b) {
    if (beta.containsKey(s)) {
      b+= ((Double)beta.get(s)).doubleValue();
      beta.put(s, new Double(b));
    } else {
      beta.put(s, new Double(b));
    }
  } 

  public void addIOBookKeepingInfo(Production p, int li, int lj, int ri, int rj) {
    IOBookKeeping ioBKI= new IOBookKeeping(p, li, lj, ri, rj); 
    ioBK.add(ioBKI);
  }
}
