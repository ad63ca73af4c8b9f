/*
 * Computes expected production counts for a grammar from a file of yields. The grammar is reduced
 * in stages, each into a new PCFG: interpretations removed, unreachable then unproductive
 * productions discarded, epsilon and unit productions eliminated, and finally converted to CNF.
 * The IO algorithm runs over each unique yield on the CNF grammar, and the resulting counts are
 * carried back stage by stage to the original grammar, which writes them out.
 */
package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.util.ArrayList;

/**
  * Test function for grammar statistics.
  *
  */
public class testCounts {

  private static void usage()
  {
    Logger.log( "", "Usage: ./testStats <in-grammar-file> <root-word> ");
    Logger.log( "", "<in-yield-file> <out-counts>" );
    Logger.log( "", "" );
  }


  private static ArrayList parseInput( String [] args )
  	throws Exception
  {
    int i;

    // Requires exactly four arguments: grammar, root word, yield file, counts file.
    if( args.length != 4 ) {
      usage();
      throw new Exception();
    }

    ArrayList input = new ArrayList( args.length );
    for( i=0; i<args.length; i++ )
        input.add( args[i] );

    return input;
  }


  // manual test
  public static void main(String[] args)
  	throws Exception
  {
    ArrayList input = parseInput( args );
    String in_grammar_file = (String) input.get( 0 );
    String rootWord = (String) input.get( 1 );
    String yield_file = (String) input.get( 2 );
    String counts_file = (String) input.get( 3 );

    //load grammar
    PCFG cfgInput = new PCFG( in_grammar_file );
    cfgInput.setRootWord( rootWord );
    cfgInput.setName( "cfgIn" );

    // discard grammar interpretations
    Logger.log( "", "discarding (top down) dangling productions....." );
    CFGSimplify f0 = new CFGSimplify();
    PCFG intCFG0 = new PCFG();
    intCFG0.setName( "interimCFG0" );
    f0.removeInterpretations( cfgInput, intCFG0 );

    //discard unreachable productions (top down)
    Logger.log( "", "discarding (top down) dangling productions....." );
    CFGSimplify filter = new CFGSimplify();
    PCFG intCFG = new PCFG();
    intCFG.setName( "interimCFG1" );
    filter.discardTopDown( intCFG0, intCFG );

    //discard unproducable productions (bottom up)
    Logger.log( "", "discarding (bottom up) dangling productions....." );
    CFGSimplify filter1 = new CFGSimplify();
    PCFG nodangCFG = new PCFG();
    nodangCFG.setName( "noDanglingProductions" );
    filter1.discardBottomUp( intCFG, nodangCFG );

    //load yields
    Logger.log( "", "loading yields....." );
    Yields yields = new Yields( yield_file );

    Logger.log( "", "IO....." );

    Logger.log( "", "eliminating epsilon productions....." );
    CFGSimplify f2 = new CFGSimplify();
    PCFG epsCFG = new PCFG();
    epsCFG.setName( "noEpsilonProductions" );
    f2.eliminateEpsilonProductions( nodangCFG, epsCFG, "<__epsilon__>" );

    Logger.log( "", "eliminating unit productions....." );
    CFGSimplify f3 = new CFGSimplify();
    PCFG unitCFG = new PCFG();
    unitCFG.setName( "noUnitProductions" );
    f3.eliminateUnitProductions( epsCFG, unitCFG );

    Logger.log( "", "converting to CNF....." );
    CFGSimplify cnf_f = new CFGSimplify();
    PCFG cnfCFG = new PCFG();
    cnfCFG.setName( "cnf" );
    cnf_f.toCNF( unitCFG, cnfCFG );

    // IO runs on the CNF grammar, so counts first appear in cnfCFG; the reset just below clears
    // any counts it held before the loop.
    IO ecf = new IO( cnfCFG );
    ArrayList myYield;
    double llh = 0.0;
    cnfCFG.resetCounts();
    yields.resetPosition();
    // getNextUnique returns a list holding the yield string and its Double weight, and returns
    // null once all yields are used. The values io returns are summed into llh.
    while( ( myYield = yields.getNextUnique() ) != null ) {
        llh += ecf.io( (String)myYield.get(0), ((Double)myYield.get(1)).doubleValue() );
    }
    Logger.log( "", "\tllh = " + llh);

    // The transfers run in the reverse order of the transformations, because each one needs counts
    // already present in its output grammar; for example, f3 can only fill unitCFG after cnf_f
    // has.
    cnf_f.transferCounts( unitCFG, cnfCFG );     // squeeze back
    f3.transferCounts( epsCFG, unitCFG );        // squeeze back
    f2.transferCounts( nodangCFG, epsCFG );      // squeeze back
    filter1.transferCounts( intCFG, nodangCFG ); // squeeze back
    filter.transferCounts( intCFG0, intCFG );    // squeeze back
    f0.transferCounts( cfgInput, intCFG0 );      // squeeze back
    // After all six transfers, the original grammar holds the counts that are written to the file.
    cfgInput.dumpCounts( counts_file );

    Logger.log( "", "DONE - testCounts" );
  }
}
