package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Writes a PCFG as GSL text: one rule per nonterminal that is not an introduced one. Introduced
 * nonterminals are expanded inline as *, +, ? or [ ] groups. A weight is written only when it
 * differs from the uniform share of its alternatives.
 */
public class CFG2GSL {

  public void convert(String CFGFile, String GSLFile, String root, String LHSRoot) throws Exception {
    // The grammar file is read before the root is checked, so a null root still costs a full parse
    // before it is rejected.
    PCFG pcfg = new PCFG(CFGFile);
    if (root == null) {
      Logger.log(this, "CFG2GSL: ERROR: null rootWord not accepted");
      throw new Exception();
    }
    
    pcfg.setRootWord(root);
    convert(pcfg, GSLFile, LHSRoot);
  }
  
  private void printHeader(BufferedWriter bw) {
  }
  
  /**
   * The root word must have exactly one production, and its RHS must be one original,
   * non-introduced nonterminal. Any other shape throws, so callers never see null.
   */
  private String getRootNT(HashSet rhss, String rootWord, BufferedWriter bw, HashSet introducedNT, HashSet NT) throws Exception {
    
    if (rhss.size() != 1) {
      Logger.log(this, "CFG2GSL: ERROR: root=" + rootWord + " has 0 or more than one productions");
      throw new Exception();
    }
    
    Production p = (Production)rhss.iterator().next();
    String[] rhs = p.rhs();

    // The root production must have exactly one symbol on its RHS
    if (!(rhs.length == 1)) {
      Logger.log(this, "CFG2GSL: ERROR: improper root production " + p.str());
      throw new Exception();
    }
    
    // The RHS nt of the root production must not be an introduced non terminal
    if (introducedNT.contains(rhs[0])) {
      Logger.log(this, "CFG2GSL: ERROR: root production contains an introduced non-term " + p.str());
      throw new Exception();
    }
    
    // The RHS symbol of the root production must be a nt, not a terminal symbol
    if (!NT.contains(rhs[0])) {
      Logger.log(this, "CFG2GSL: ERROR: root production contains a terminal " + p.str());
      throw new Exception();
    }
    
    return rhs[0];
  }
  
  /**
   * True only for names that start with "__NT__" and whose first token parses as an integer. The
   * tokenizer splits on each of the characters '_', 'N' and 'T', not on the string. "__NT__7"
   * gives "7" and is introduced; "__NT__x" is not.
   */
  private boolean isIntroduced(String nt) {
    if (nt.indexOf("__NT__") != 0) return false;
    
    String oid = (new StringTokenizer(nt, "_NT")).nextToken();
    try {
        Integer.parseInt(oid);
    } catch (NumberFormatException nfe) {
        return false;
    }

    return true;
  }
  
  /**
   * Recognises a two-production set where one alternative has lhs exactly once, at its first or
   * last position. Returns [weight of that recursive production, repeat count, its other symbols],
   * or null. Example: X -> X a b and X -> a b gives count 1 (one or more).
   */
  private ArrayList nOrMore(String lhs, HashSet rhss, String LHSRoot) throws Exception {
    Production epsilon = null;
    
    Iterator itr = rhss.iterator();
    
    while (itr.hasNext()) {
      Production p = (Production)itr.next();
      String[] rhs = p.rhs();
      
      int n=0;
      for (int i=0; i<rhs.length; i++) {
        if (lhs.equals(rhs[i])) {
          // An occurrence strictly inside the RHS cannot be written as a repetition, so the whole
          // set is rejected.
          if ((i == 0) || (i == (rhs.length - 1))) n++;
          else {  // lhs symbol not on the left or right endpoint of p
            Logger.log(this, "CFG2GSL: nOrMore: WARNING: pset = " + rhss.toString());
            return null;
          }
        }
      }
      
      if (n > 1) {  // rhs has > 1 occurrence of lhs
        Logger.log(this, "CFG2GSL: nOrMore: WARNING: pset = " + rhss.toString());
        return null;
      }
      
      if (n == 1) { // we have our guy !
        if (!(rhss.size() == 2)) {  // it has to be only two rhs's
          Logger.log(this, "CFG2GSL: nOrMore: WARNING: pset = " + rhss.toString());
          return null;
        }
          
        // get the other rhs and check its length
        String[] others = new String[rhs.length - n];
        int m=0;
        for (int i=0; i<rhs.length; i++) {
          if (!lhs.equals(rhs[i])) {
            others[m] = rhs[i];
            m++;
          }
        }
        
        Iterator itr2 = rhss.iterator();
        // The set holds exactly two productions here, so the next one that is not p is the other
        // alternative.
        Production epsilon2 = (Production)itr2.next();
        if (epsilon2.equals(p)) epsilon2 = (Production)itr2.next();
        
        // A second RHS equal to LHSRoot is treated as the empty alternative, giving count 0 (zero
        // or more).
        if (epsilon2.rhsstr().equals(LHSRoot)) { // special case (found a * pattern: allow zero or more)
          ArrayList rv = new ArrayList();
          rv.add(0, new Double(p.weight()));
          rv.add(1, new Integer(0));
          rv.add(2, others);
          return rv;
        }
        
        // count how many times the other symbols repeat in the second rhs
        String[] rhs2 = epsilon2.rhs();
        int c = 0;
        int i = 0;
        // rhs2 must be whole copies of others laid end to end. Example: others [a b] with rhs2 [a
        // b a b] gives c=2. A partial copy or any mismatch returns null.
        while (i < rhs2.length) {
          for (int j=0; j<others.length; j++) {
            if (i >= rhs2.length) { // length tests
              Logger.log(this, "CFG2GSL: nOrMore: WARNING: pset = " + rhss.toString());
              return null;
            }
            
            if (!others[j].equals(rhs2[i])) {  // mismatch
              Logger.log(this, "CFG2GSL: nOrMore: WARNING: pset = " + rhss.toString());
              return null;
            }
            i++;
          }
          c++;
        }
        
        // This is reached only when rhs2 is empty.
        if (c == 0) {
          Logger.log(this, "CFG2GSL: nOrMore: ERROR: n should be > 0");
          throw new Exception();
        }
        
        ArrayList rv = new ArrayList();
        rv.add(0, new Double(p.weight()));
        rv.add(1, new Integer(c));
        rv.add(2, others);
        return rv;
      }
    }
    
    return null;
  }
  
  /**
   * Recognises exactly two productions where one RHS equals LHSRoot and the other never mentions
   * lhs. Returns [weight of the non-empty alternative, its RHS].
   */
  private ArrayList zeroOrOne(String lhs, HashSet rhss, String LHSRoot) {
    Production epsilon = null;
    
    Iterator itr = rhss.iterator();
    while (itr.hasNext()) {
      Production p = (Production)itr.next();
      
      if (p.rhsstr().equals(LHSRoot)) {
        if (!(rhss.size() == 2)) {
          Logger.log(this, "CFG2GSL: zeroOrOne: WARNING: pset = " + rhss.toString());
          return null;
        }
          
        Iterator itr2 = rhss.iterator();
        Production p2 = (Production)itr2.next();
        if (p2.equals(p)) p2 = (Production)itr2.next();
        
        String[] rhs2 = p2.rhs();
        
        for (int i=0; i<rhs2.length; i++) {
          if (lhs.equals(rhs2[i])) {
            Logger.log(this, "CFG2GSL: zeroOrOne: WARNING: pset = " + rhss.toString());
            return null;
          }
        }
        
        // it has passed both tests !
        ArrayList rv = new ArrayList();
        rv.add(0, new Double(p2.weight()));
        rv.add(rhs2);
        return rv;
      }
    }

    return null;
  }
  
  /**
   * Terminals and original nonterminals are written by name. Only introduced nonterminals are
   * expanded, trying the repetition form first, then the optional form, then plain alternatives.
   */
  private void recursivePrint(String nt, BufferedWriter bw, HashSet t, HashSet nt2, HashSet introdNT, PCFG pcfg, String LHSRoot) throws Exception {
    // 1. base Case
    // 2. look up rhss
    // 3. nOrMore Check
    // 4. zeroOrOne Check
    // else: recursively print
    
    try {
      // 1. Base Case
      // Check if nt is a terminal word
      if (t.contains(nt)) {
        bw.write(" " + nt);
        return;
      }
      if (!introdNT.contains(nt)) {
        bw.write(" " + nt);
        return;
      }
      
      // 2. look up RHS's
      HashSet rhss = pcfg.getRHSs(nt);
      
      boolean f = false;

      // 3. nOrMore (* or +) - weight = 1/2
      if (!f) {
        ArrayList al = nOrMore(nt, rhss, LHSRoot);
        if (al != null) {
          double d = ((Double)al.get(0)).doubleValue();
          int n = ((Integer)al.get(1)).intValue();
          // GSL here has only * (count 0) and + (count 1), so a count of 2 or more stops the
          // conversion.
          if (n > 1) {
            Logger.log(this, "CFG2GSL: ERROR: nOrMore not handling n=" + n);
            Logger.log(this, "lhs = " + nt);
            Iterator itrP = rhss.iterator();
            while (itrP.hasNext()) Logger.log(this, ((Production)itrP.next()).str());
            throw new Exception();
          }
          String[] rhs = (String[])al.get(2);
          
          if (n==0) bw.write(" *(");
          else if (n==1) bw.write(" +(");

          for (int i=0; i<rhs.length; i++) recursivePrint(rhs[i], bw, t, nt2, introdNT, pcfg, LHSRoot);
          // A weight of exactly 0.5 is left implicit. Any other value is written with Java's
          // default double formatting, not the 10-digit format used for alternatives.
          if (d == 0.5) {
            bw.write(" )");
          }
          else
            bw.write(" )~" + d);

          f = true;
        }
      }

      // 4. zeroOrOne (?) - weight = 1/2
      if (!f) {
        ArrayList al = zeroOrOne(nt, rhss, LHSRoot);
        if (al != null) {
          double d = ((Double)al.get(0)).doubleValue();
          String[] rhs = (String[])al.get(1);
          
          bw.write(" ?(");
          for (int i=0; i<rhs.length; i++) recursivePrint(rhs[i], bw, t, nt2, introdNT, pcfg, LHSRoot);
          if (d == 0.5) {
            bw.write(" )");
          }
          else
            bw.write(" )~" + d);

          f = true;
        }
      }

      // 5. recursively print
      if (!f) {
        boolean paren = false;  // if more than one production, enclose in []
        int count = 0;
        if (rhss.size() > 1) {
          bw.write(" [");
          paren = true;
        }
        
        Iterator itr2 = rhss.iterator();
        while (itr2.hasNext()) {
          count++;
          Production p = (Production)itr2.next();
          boolean paren2 = false; // if more than one word on the rhs, enclose in ()
          String[] rhs = p.rhs();
          if (rhs.length > 1) {
            bw.write(" (");
            paren2 = true;
          }
          for (int i=0; i<rhs.length; i++) recursivePrint(rhs[i], bw, t, nt2, introdNT, pcfg, LHSRoot);
          if (paren2)
            bw.write(" )");

          // Weights are compared exactly with 1/size. Example: three alternatives at 1/3 each
          // print no suffix, while 0.3333 prints "~0.3333333333". The separators follow the
          // US locale.
          double myWeight = 1.0/(double)rhss.size();
          if (p.weight() != myWeight) {
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setMinimumFractionDigits(10);
            nf.setMaximumFractionDigits(10);
            String str = nf.format(p.weight());
            bw.write("~" + str);
          }

          // Breaks the output line after every fourth alternative.
          if ((count % 4) == 0) {
            count = 0;
            bw.write("\n");
          }
        }
        
        if (paren)
          bw.write(" ] ");

        f = true;
      }
    }
    catch (IOException ex) {Logger.log(this, ex); throw ex;}
  }
  
  /**
   * Writes one alternative: multi-symbol RHSs go in ( ), and the weight is suffixed only when it
   * differs from myWeight.
   */
  private void printProduction(Production p, double myWeight, BufferedWriter bw, HashSet t, HashSet nt, HashSet introdNT, PCFG pcfg, String LHSRoot) throws Exception {
    try {
      boolean paren = false;
      String[] rhs = p.rhs();
      if (rhs.length > 1) {
        bw.write(" (");
        paren = true;
      }

      for (int i=0; i<rhs.length; i++) recursivePrint(rhs[i], bw, t, nt, introdNT, pcfg, LHSRoot);

      if (paren)
        bw.write(" )");
      
      if (p.weight() != myWeight) {
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMinimumFractionDigits(10);
        nf.setMaximumFractionDigits(10);
        String str = nf.format(p.weight());
        bw.write("~" + str);
      }
    }
    catch (IOException ex) {Logger.log(this, ex); throw ex;}
  }
  
  private void printRule(String nt, BufferedWriter bw, HashSet t, HashSet nt2, HashSet introdNT, PCFG pcfg, String LHSRoot) throws Exception {
  
    // skip printing the root word
    if (nt.equals(pcfg.rootWord())) return;
    
    try {
      bw.write(nt + " ");
      HashSet rhss = pcfg.getRHSs(nt);
      double myWeight = 1.0/(double)rhss.size();
      
      boolean paren = false;  // if more than one production, enclose in []
      if (rhss.size() > 1) {
        bw.write("[\n");
        paren = true;
      }
      
      Iterator itr = rhss.iterator();
      while (itr.hasNext()) {
        Production p = (Production)itr.next();
        printProduction(p, myWeight, bw, t, nt2, introdNT, pcfg, LHSRoot);
        bw.write("\n");
      }
      
      if (paren)
        bw.write(" ]\n\n");
      else
        bw.write("\n\n");
    }
    catch (IOException ex) {Logger.log(this, ex); throw ex;}
  }  
  
  /**
   * Output order: the rootNT rule first, then every other non-introduced nonterminal in set
   * iteration order. Introduced nonterminals appear only inline inside those rules.
   */
  public void convert(PCFG pcfg, String gslFile, String LHSRoot) throws Exception {
    // NOTE - Right now the root word is mandatory - You cannot generate any GSl without it !
    
    if (pcfg.rootWord() == null) {
      Logger.log(this, "CFG2GSL: ERROR: null rootWord not accepted");
      throw new Exception();
    }
    
    BufferedWriter bw = null;
    try{
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(gslFile), abnfPreProcess.getEncoding()));
    }
    catch(FileNotFoundException ex) {
      Logger.log(this, ex);
      throw ex;
    } catch (IOException e) {
      Logger.log(this, e);
      throw e;
    }
    
    printHeader(bw);
    
    String rootWord = pcfg.rootWord();
    HashSet introdNT = new HashSet();
    // Get this in order to eliminate from the list those nt's (term symbols) that
    // are introduced during the Chomskization process
    HashSet NT = pcfg.getNonTermSymbolSet();
    Iterator itrNT = NT.iterator();
    while (itrNT.hasNext()) {
      String nt = (String)itrNT.next();
      if (isIntroduced(nt)) introdNT.add(nt);
    }
    
    pcfg.getProductionSet();
    
    HashSet T = pcfg.getTermSymbolSet();
    
    // 1. get the RHSs of root.  Root production should have only one symbol, fail otherwise
    //    That one symbol is rootNT -> must be the lhs of one production.  Start from there.
    HashSet rhss = pcfg.getRHSs(rootWord);
    try {
    // Throws on a malformed root, so rootNT is non-null past this point.
    String rootNT = getRootNT(rhss, rootWord, bw, introdNT, NT);
    
    // 2. print the rules of the nt's that are not introduced, starting with rootNT
    if (rootNT != null) {
      // print out rootNT specially
      printRule(rootNT, bw, T, NT, introdNT, pcfg, LHSRoot);
    }
    
    itrNT = NT.iterator();
    while (itrNT.hasNext()) {
      String nt = (String)itrNT.next();
      // rootNT is excluded here so its rule is not written twice.
      if (!introdNT.contains(nt) && !nt.equals(rootNT)) {
        printRule(nt, bw, T, NT, introdNT, pcfg, LHSRoot);
      }
    }
    } catch (Exception e) {
      try {
        bw.close();
      }
      catch(IOException ce) {
        Logger.log(this, ce);
      }
      throw e;
    }
    
    try {
      bw.close();
    } 
    catch(IOException ex) {
      Logger.log(this, ex);
    }
  }
}
