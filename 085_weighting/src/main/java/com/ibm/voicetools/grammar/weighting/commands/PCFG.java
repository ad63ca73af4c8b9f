package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Manages a production set with probabilities. Probabilities can be fractional
 * when constructing input data from tagged corpus, and can be integers
 * for sentences parsed to all positive-count parses.
 * A name is attached to these symbol-string sets to differentiate
 * between multiple sets. Also attached is the start symbol.
 */

public class PCFG {
  private String    name= null;
  private HashSet   productionSet= null;
  private HashSet   termSymbolSet= null;
  private HashSet   nonTermSymbolSet= null;
  private HashMap   rhsMap= null;
  private HashMap   lhsMap= null;
  private String    rootWord= null;
  /**
   * -1 means not yet computed; isCNF() fills it in on demand, after which it holds 0 or 1.
   */
  private int       isCNF= -1;     // do work only when asked

  public PCFG() { productionSet= new HashSet(); }
  
  /**
   * copy constructor makes a copy of a named PCFG symbol-string set
   */

  public PCFG(PCFG pcfg) throws Exception{ 
    productionSet= new HashSet();
    copyGrammar(pcfg);
    // auxUpdate must follow loading: until it runs, the symbol sets and maps are null and lookups
    // such as getRHSs fail.
    auxUpdate();
  }

  /**
   * constructs a PCFG grammar from a production file
   */

  public PCFG(String filename) throws Exception { 
    productionSet= new HashSet();
    loadGrammar(filename);
    auxUpdate();
  }

  /**
   * adds production strings to a named symbol-string set
   */
  
  public void loadGrammar(String filename) throws Exception{ 
    BufferedReader reader= null;
    try {
      reader= new BufferedReader(
        new InputStreamReader(
          new FileInputStream(filename),
          abnfPreProcess.getEncoding()
        )
      );
      
      String prod= null;

      while ((prod= reader.readLine()) != null) {
         // skip comment lines
         if (prod.indexOf("#") != 0)  addProduction(prod);   
       }
       reader.close();
    } 
    catch (FileNotFoundException e) { Logger.log(this, e); throw new Exception(); }
    catch (IOException e) { Logger.log(this, e); throw new Exception(); }
    finally {
      if (reader != null) {
        try { reader.close(); } catch (IOException e) { Logger.log(this, e); }
      }
    }
  }
  
  /**
   * dump grammar
   */
  
  public void dumpGrammar(String filename) {
    BufferedWriter bw = null;
    try {
      bw = new BufferedWriter (
        new OutputStreamWriter(
          new FileOutputStream (filename), 
          abnfPreProcess.getEncoding()
       )
      );
      // Output order follows HashSet iteration, not load order; write failures are logged, not
      // thrown.
      for (Iterator s= productionSet.iterator(); s.hasNext();) { 
        Production prod= (Production)s.next();
        bw.write(prod.str()); bw.newLine();
      }
      bw.close();
    } catch (FileNotFoundException f) {
      Logger.log(this, f);
    } catch (IOException i) {
      Logger.log(this, i);
    }
  }

  /**
   * copies another CFG grammar to itself
   */
  
  public void copyGrammar(PCFG pcfg) throws Exception { 
    // Each production is added again as a new Production, and a duplicate in the target throws;
    // the name is not copied, only the root word.
    for (Iterator p= pcfg.getProductionSet().iterator(); p.hasNext();) {
      Production prod= (Production)p.next();
      addProduction(prod);
    }
    if (pcfg.rootWord() != null) rootWord= new String(pcfg.rootWord());
  }

  /**
   * performs auxiliary update actions after grammar has been established
   */

  public void auxUpdate() throws Exception {
    // Order matters: normalizeWeights reads nonTermSymbolSet and lhsMap, and setCNFBit reads both
    // symbol sets, so these must be rebuilt first.
    makeSymbolSets();
    makeMaps();
    normalizeWeights();
    setCNFBit();
  }  
  
  /**
   * sets the name of a symbol-string set
   */ 
  public void setName(String n) { this.name= new String(n); } 

  /**
   * returns name of a grammar
   */
  public String name() { return name; }

  /**
   * returns start/root word
   */
  public String rootWord() { return rootWord; }

  /** 
   * sets the start symbol
   */
  public void setRootWord(String st) { 
    // Requires makeMaps to have run; an unknown symbol is only warned about and still becomes the
    // root.
    if (getRHSs(st) == null) {
      Logger.log(this, "PCFG: WARNING: no production with LHS = " + st);
    }
    rootWord= st; 
  }

  /**
   * prints a symbol-string set
   */
  public void printGrammar() {
    Logger.log(this, "'" + name + "':");
    Logger.log(this, " root word = '" + rootWord + "'");
    for (Iterator p= productionSet.iterator(); p.hasNext();) {
      Logger.log(this, "\t" + ((Production)p.next()).str());
    }
  }

  /**
   * returns set of productions with RHS= X where X is list of terminals
   * and/or non terminals
   */

  public HashSet getLHSs(String s) { return (HashSet)rhsMap.get(s); }

  /**
   * return set of productions with LHS= X where X is a non terminal
   */
  public HashSet getRHSs(String s) { return (HashSet)lhsMap.get(s); }

  /**
   * checks whether a symbol is a terminal
   */

  public boolean isTerminal(String s) { return (termSymbolSet.contains(s)); }

  /**
   * checks whether a symbol is a non terminal 
   */

  public boolean isNonTerminal(String s) { return (nonTermSymbolSet.contains(s)); }

  /**
   * returns a set of productions
   */
  
  public HashSet getProductionSet() { return productionSet; }
  
  /** 
   * gets a set of terminal symbols
   */
  public HashSet getTermSymbolSet() { return termSymbolSet; } 

  /**
   * gets a set of non terminal symbols
   */
  public HashSet getNonTermSymbolSet() { return nonTermSymbolSet; }

  /**
   * returns 1 if the grammar is in Chomsky normal form, 0 otherwise
   */
   
  public int isCNF() { if (isCNF<0) setCNFBit(); return isCNF; }
  
  /**
   * A production passes if its RHS is one terminal or two non-terminals. A longer RHS, a single
   * non-terminal, or a terminal in a pair fails, e.g. A -> B c. An empty RHS is not rejected.
   */
  public void setCNFBit() {
    isCNF= 0;
    for (Iterator p= productionSet.iterator(); p.hasNext();) {
      Production prod= (Production)p.next(); 
      if (prod.rhsLen() > 2) return;
      else if (prod.rhsLen() == 1) {
        if (nonTermSymbolSet.contains(prod.rhs()[0])) return;
      } else if (prod.rhsLen() == 2) {
        if (termSymbolSet.contains(prod.rhs()[0])) return;
        if (termSymbolSet.contains(prod.rhs()[1])) return;
      }
    }
    isCNF= 1;
  }
  
  /**
   * resets count values for all productions
   */
   
  public void resetCounts() {
    for (Iterator p= productionSet.iterator(); p.hasNext();)
      ((Production)p.next()).setCount(0.0);
  } 

  /**
   * adds a copy of a production to a symbol set
   */

  public Production addProduction(Production prod) throws Exception {
    // Duplicate detection depends on Production equality; the stored object, not the argument, is
    // returned, so later changes must go through the returned one.
    Production proc= new Production(prod);
    if (productionSet.contains(proc)) {
      Logger.log(this, "PCFG: ERROR: duplicate production " + proc.str());
      throw new Exception();
    }  
    else productionSet.add(proc); 
    return proc;
  } 

  /**
   * convert a production string to a production and add it to a
   * symbol set
   */

  public Production addProduction(String prod) throws Exception{
    Production proc= new Production(prod);
    if (productionSet.contains(proc)) {
      Logger.log(this, "PCFG: ERROR: duplicate production " + proc.str());
      throw new Exception();
    }
    else productionSet.add(proc); 
    return proc;
  }

  /**
   * makes terminal and non terminal symbol sets from the productions
   */

  public void makeSymbolSets() {
    // A symbol is a non-terminal exactly when it is the LHS of some production; every other RHS
    // symbol is a terminal. The LHS pass must finish before the RHS pass classifies.
    if (termSymbolSet == null) termSymbolSet= new HashSet();
    else termSymbolSet.clear();
    if (nonTermSymbolSet == null) nonTermSymbolSet= new HashSet();
    else nonTermSymbolSet.clear();
    for (Iterator p= productionSet.iterator(); p.hasNext();) {
      Production prod= (Production)p.next();
      nonTermSymbolSet.add(prod.lhs());
    }
    for (Iterator p= productionSet.iterator(); p.hasNext();) {
      Production prod= (Production)p.next();
      String[] rhs= prod.rhs();
      for (int i= 0; i<rhs.length; i++)
        if (!nonTermSymbolSet.contains(rhs[i])) termSymbolSet.add(rhs[i]);
    }
  }

  /**
   * makes RHS and LHS maps from the productions
   */

  public void makeMaps() {
    if (rhsMap == null) rhsMap= new HashMap();
    else rhsMap.clear();
    if (lhsMap == null) lhsMap= new HashMap();
    else lhsMap.clear();

    for (Iterator p= productionSet.iterator(); p.hasNext();) {
      Production prod= (Production)p.next();

      // rhsMap is keyed by rhsstr and lhsMap by lhsstr; each value holds every production sharing
      // that key.
      String prodstr= prod.rhsstr();
      
      if (rhsMap.containsKey(prodstr)) 
        ((HashSet)rhsMap.get(prodstr)).add(prod);
      else {
        HashSet hset= new HashSet();
        hset.add(prod);
        rhsMap.put(prodstr, hset);
      }

      prodstr= prod.lhsstr();

      if (lhsMap.containsKey(prodstr))
        ((HashSet)lhsMap.get(prodstr)).add(prod);
      else {
        HashSet hset= new HashSet();
        hset.add(prod);
        lhsMap.put(prodstr, hset);
      }
    }      
  }

  /** 
   * normalizes probabilities of productions for distinct nonterminals
   * Do NOT do unless weights came from abnf or loaded from file
   */

  public void normalizeWeights() throws Exception{
    // Scales each LHS's weights to sum to 1, e.g. 2 and 6 become 0.25 and 0.75. getRHSs is never
    // null here, since every non-terminal is some production's LHS.
    for (Iterator nt= nonTermSymbolSet.iterator(); nt.hasNext();) {
      double totalweight= 0.0;
      String nont= (String)nt.next();
      HashSet prods= getRHSs(nont);
      for (Iterator p= prods.iterator(); p.hasNext();)  
        totalweight+= ((Production)p.next()).weight();
      if (totalweight == 0.0) {
        Logger.log(this, "PCFG: WARNING: productions of "+ nont+" have 0.0 total weight"); 
        // With a zero total the divisor becomes 1, leaving the weights as they were.
        totalweight= 1.0;
      }
      for (Iterator p= prods.iterator(); p.hasNext();) {
        Production prod= (Production)p.next();
        prod.setWeight(prod.weight()/totalweight);
      }
    }
  }

  public boolean checkNormalization() {
     for (Iterator nt= nonTermSymbolSet.iterator(); nt.hasNext();) {
       double totalweight= 0.0;
       String nont= (String)nt.next();
       HashSet prods= getRHSs(nont);
       for (Iterator p= prods.iterator(); p.hasNext();)  
         totalweight+= ((Production)p.next()).weight();
     // Sums within 1e-5 of 1 count as normalized, allowing for rounding.
     if (Math.abs(totalweight - 1.0) > 1e-5) return false;
    }
    return true;
  }

  /**
   * Depth-first search along unit productions. path holds the non-terminals on the current chain;
   * reaching one already on it closes a cycle. lhs only names the start in the warning, and path
   * is restored before each return.
   */
  private boolean checkCycle(HashSet unitprods, HashSet path, String lhs, String rhs) throws Exception {

    HashSet rhsset= getRHSs(rhs);
    // should not ever be the case
    if (rhsset.size() <= 0) {
      Logger.log(this, "PCFG: checkCycles: ERROR: non terminal " + rhs + " has 0 productions");
      throw new Exception();
    }
    for(Iterator p= rhsset.iterator(); p.hasNext();) {
      Production rhsprod= (Production)p.next();
      if (unitprods.contains(rhsprod)) {
        String rhss= rhsprod.rhsstr();
        if (path.contains(rhss)) {
           // print out the path
           Logger.log(this, "PCFG: WARNING: cyclic: lhs=" + lhs + ", final-rhs=" + rhs); 
           Logger.log(this, "\tpath non-terms:");
           for (Iterator k= path.iterator(); k.hasNext();) {
             String ss= (String)k.next(); Logger.log(this, " " + ss);
           }
           Logger.log (this, "");
           return true; 
        } else {
          // recurse if could not find cycle and continue
          path.add(rhss);
          if (checkCycle(unitprods, path, lhs, rhss)) {
            path.remove(rhss);
            return true;
          }
          path.remove(rhss);
        }        
      }
    }
    return false;
  } 

  /**
   * checks if a grammar has a cycle in its unit productions
   */

  public boolean hasUnitProductionCycle() throws Exception {
    HashSet unitprods= new HashSet();
    for (Iterator p= productionSet.iterator(); p.hasNext();) {
      Production prod= (Production)p.next();
      // A unit production has a single RHS symbol that is a non-terminal, e.g. A -> B.
      if (prod.rhsLen() == 1 && nonTermSymbolSet.contains(prod.rhsstr()))
        unitprods.add(prod);
    }

    // recursing from each nonterminal
    for (Iterator nt= nonTermSymbolSet.iterator(); nt.hasNext();) {
     String nonterm= (String)nt.next(); 

     // Each start gets a fresh path containing itself, so a self-loop A -> A is found at once.
     HashSet path= new HashSet();
     path.add(nonterm);
     if (checkCycle(unitprods, path, nonterm, nonterm)) return true;
    }
    return false;
  } 
   
  /**
   * converts production counts to probabilities when grammar is not in 
   * CNF and top-down-left-right parsing of each input string produces
   * all parses. The above cond. ensures no spurious counting of con-
   * texts and hence need for smoothing.
   */

  public void countsToProbs() throws Exception {
    // Relative frequency per LHS: counts 3 and 1 give 0.75 and 0.25. A zero total sets all weights
    // to 0, not to a uniform split.
    for (Iterator i= nonTermSymbolSet.iterator(); i.hasNext();) {
      double totalweight= 0.0;
      String nt= (String)i.next();
      HashSet prods= getRHSs(nt);
      for (Iterator p= prods.iterator(); p.hasNext();) {
         totalweight+= ((Production)p.next()).count();
      }
      if (totalweight == 0.0) {
         Logger.log(this, "PCFG: WARNING: productions of ");
         Logger.log(this, nt+" have 0.0 total count");
         for (Iterator p= prods.iterator(); p.hasNext();)
           ((Production)p.next()).setWeight(0.0);
      } else {
         for (Iterator p= prods.iterator(); p.hasNext();) {
           Production prod= (Production)p.next();
           prod.setWeight(prod.count()/totalweight);
         } 
      }
    }
  }

  /**
   * converts production counts to probabilities when grammar is not in
   * CNF and top-down-left-right parsing of each input string produces
   * all parses. add-one smoothing is for nonterminals and smoothing constant
   * determines amount of 'prob mass' given to the productions with zero counts.
   */

  public void countsToProbsSmooth1(double smoothing) throws Exception {
    for (Iterator i= nonTermSymbolSet.iterator(); i.hasNext();) {
      String nt= (String)i.next();
      HashSet prods= getRHSs(nt);
      double totalweight= 0;
      for (Iterator p= prods.iterator(); p.hasNext();)
        totalweight+= ((Production)p.next()).count();

     // The prior is the current weights scaled by smoothing*(total+1). Example: counts 3 and 0,
     // weights 0.5 and 0.5, smoothing 0.1: smooth is 0.4, numerators 3.2 and 0.2, giving about
     // 0.941 and 0.059.
     double smooth= smoothing*(totalweight+1);
     totalweight= 0.0;

     for (Iterator p= prods.iterator(); p.hasNext();) {
      Production prod= (Production)p.next();
      totalweight+= prod.count() + smooth*prod.weight();
     }
    
     if (totalweight == 0.0) {
        Logger.log(this, "PCFG: WARNING: productions of ");
        Logger.log(this, nt+" have 0.0 total count");
        for (Iterator p= prods.iterator(); p.hasNext();)
           ((Production)p.next()).setWeight(0.0);
     } else {
       for (Iterator p= prods.iterator(); p.hasNext();) {
         Production prod= (Production)p.next();
         prod.setWeight((prod.count() + smooth*prod.weight())/totalweight);
       }
     }
    }
  }

  public void countsToProbsSelectiveSmooth1(HashSet nts, double smoothing) throws Exception {
    for (Iterator i= nts.iterator(); i.hasNext();) {
     String nt= (String)i.next();
     // if nt is in training window but has no occurences in training data
     HashSet prods= getRHSs(nt);
     // A requested symbol that is no production's LHS is logged and skipped.
     if (prods == null) 
       Logger.log(this, "WARNING: PCFG: cfg=" + name + " nt="+ nt + " null RHS");
     else {
       double totalweight= 0;
       for (Iterator p= prods.iterator(); p.hasNext();)
         totalweight+= ((Production)p.next()).count();
       double smooth= smoothing*(totalweight+1);
       totalweight= 0.0;
       for (Iterator p= prods.iterator(); p.hasNext();) {
         Production prod= (Production)p.next();
         totalweight+= prod.count() + smooth*prod.weight();
       }

       if (totalweight == 0.0) {
         Logger.log(this, "PCFG: WARNING: productions of ");
         Logger.log(this, nt+" have 0.0 total count");
         for (Iterator p= prods.iterator(); p.hasNext();)
           ((Production)p.next()).setWeight(0.0);
       } else {
         for (Iterator p= prods.iterator(); p.hasNext();) {
           Production prod= (Production)p.next();
           prod.setWeight((prod.count() + smooth*prod.weight())/totalweight);
         }
       }
     }
    }
  }

  /**
   * converts production counts to relative frequencies; productions with
   * zero counts get 1% of the smallest non-zero frequency of their
   * nonterminal, and the weights are then renormalized.
   */

  public void countsToProbsSmooth2() throws Exception {
    for (Iterator i= nonTermSymbolSet.iterator(); i.hasNext();) {
      String nt= (String)i.next();
      HashSet prods= getRHSs(nt);
      double totalcount= 0;
      for (Iterator p= prods.iterator(); p.hasNext();) 
        totalcount+= ((Production)p.next()).count();

    if (totalcount == 0.0) {
       Logger.log(this, "PCFG: WARNING: productions of ");
       Logger.log(this, nt+" have 0.0 total count");
       for (Iterator p= prods.iterator(); p.hasNext();)
         ((Production)p.next()).setWeight(0.0);
    } else {
      // Starts above any relative frequency, so the first non-zero one replaces it; a positive
      // total guarantees one exists.
      double minlaplaceprobmass= 1.1;
      for (Iterator p= prods.iterator(); p.hasNext();) {
        Production prod= (Production)p.next();
        double mle= prod.count()/totalcount;
        prod.setWeight(mle);
        if (mle > 0.0 && mle < minlaplaceprobmass) 
          minlaplaceprobmass= mle;
      }
      
      totalcount= 0.0;
      for (Iterator p= prods.iterator(); p.hasNext();) {
        Production prod= (Production)p.next();
        if (prod.weight() == 0.0) {
          // Example: counts 9, 1, 0 give 0.9, 0.1, 0; the zero gets 0.01*0.1 = 0.001, and dividing
          // by 1.001 yields about 0.8991, 0.0999 and 0.000999.
          prod.setWeight(0.01*minlaplaceprobmass);
          totalcount+=0.01*minlaplaceprobmass;
        } else totalcount+= prod.weight();
      }

      for (Iterator p= prods.iterator(); p.hasNext();) {
        Production prod= (Production)p.next();
	prod.setWeight(prod.weight()/totalcount);
      }
    }
   }
  }

  /**
   * dumps out grammar counts to a textfile
   */
  public void dumpCounts(String filename) {
    BufferedWriter bw= null;
    try {
      bw= new BufferedWriter (
        new FileWriter (filename)
      );
      for (Iterator s= productionSet.iterator(); s.hasNext();) {
        Production prod= (Production)s.next();
        // NumberFormat.getInstance uses the default locale, so decimal and grouping separators
        // vary; this file also uses the platform default encoding, unlike dumpGrammar.
        NumberFormat nf= NumberFormat.getInstance();
        nf.setMinimumFractionDigits(7);
        nf.setMaximumFractionDigits(7);
        String count= nf.format(prod.count());
        bw.write(count + "\t" + prod.str()); bw.newLine();
      }
      bw.close();
    } catch (FileNotFoundException f) {
      Logger.log(this, f);
    } catch (IOException i) {
      Logger.log(this, i);
    }
  }
}
