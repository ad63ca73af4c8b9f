package com.ibm.voicetools.grammar.weighting.commands;

/**
 * One weighted rule of a context-free grammar, "lhs --> rhs1 rhs2 ...", with the count the
 * inside-outside passes collect for it. Its text form, as abnfP writes it and as PCFG files hold
 * it, is "weight lhs --> rhs1 rhs2 ...". Two productions are equal when their left and right
 * sides are; weight and count do not matter.
 */
public class Production {

  private String lhs;
  private String[] rhs;
  private double weight;
  private double count;

  public Production(String lhs, String[] rhs, double weight) {
    this.lhs = lhs;
    this.rhs = rhs.clone();
    this.weight = weight;
  }

  public Production(Production p) {
    this(p.lhs, p.rhs, p.weight);
    count = p.count;
  }

  /** Reads the text form "weight lhs --> rhs1 rhs2 ...". */
  public Production(String str) throws Exception {
    String[] tokens = str.trim().split("\\s+");
    if (tokens.length < 3 || !tokens[2].equals("-->")) {
      throw new Exception("not a production: " + str);
    }
    weight = Double.parseDouble(tokens[0]);
    lhs = tokens[1];
    rhs = new String[tokens.length - 3];
    System.arraycopy(tokens, 3, rhs, 0, rhs.length);
  }

  public String lhs() { return lhs; }

  public String lhsstr() { return lhs; }

  public String[] rhs() { return rhs; }

  public int rhsLen() { return rhs.length; }

  /** The right side, its symbols separated by single spaces. */
  public String rhsstr() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < rhs.length; i++) {
      if (i > 0) buf.append(' ');
      buf.append(rhs[i]);
    }
    return buf.toString();
  }

  public double weight() { return weight; }

  public void setWeight(double weight) { this.weight = weight; }

  public double count() { return count; }

  public void setCount(double count) { this.count = count; }

  public void addCount(double count) { this.count += count; }

  public String str() {
    return weight + " " + lhs + " --> " + rhsstr();
  }

  public String toString() {
    return str();
  }

  public boolean equals(Object o) {
    if (!(o instanceof Production)) return false;
    Production p = (Production) o;
    return lhs.equals(p.lhs) && java.util.Arrays.equals(rhs, p.rhs);
  }

  public int hashCode() {
    return lhs.hashCode() * 31 + java.util.Arrays.hashCode(rhs);
  }
}
